/*
 * Row for a liked post that is not a photo. It inflates view_item_user_liked_post_topic into
 * itself, shows the post title, and loads the small image and the author avatar through
 * ImageLoader2 with one reused display config. The operate tag shows the tag name when the post
 * has a tag and the tactics text otherwise, and tapping it shows a toast of the tag. Tapping the
 * avatar opens the author's home page. The row needs setImageLoader before setData, because the
 * loader is placed into the display config on each bind.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.StringUtils;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

public class UserTabLikedPostItemView extends RelativeLayout {

	private TextView titleTextView;
	private TextView operateTagTextView;
	private TextView createTimeTextView;
	private CubeImageView coverImageView;
	// 头像-view
	private ImageView mAuthorAvatar;
	private Context mContext;

	private int mode = 1;
	private int holder = R.drawable.cover_default_140;
	/**
	 * Built once per row, with mode and the cover placeholder passed for both placeholder
	 * arguments; setData overwrites its url, view and options for each image.
	 */
	private ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);

	private Post mPost;
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_140)
			.setLoadingResId(R.drawable.cover_default_140).build();
	/**
	 * The avatar has its own drawable, avatar_default_76, set as both the failure and the loading
	 * resource.
	 */
	private DisplayOptions avatarOptions = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.avatar_default_76)
			.setLoadingResId(R.drawable.avatar_default_76).build();
	private ImageLoader mImageLoader;

	public UserTabLikedPostItemView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public UserTabLikedPostItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public UserTabLikedPostItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
	}

	/**
	 * A null post is ignored and the row keeps its previous content; mPost is kept for the avatar
	 * click handler.
	 */
	public void setData(final Post post) {
		if (null != post) {
			this.mPost = post;

			this.titleTextView.setText(post.title);

			// The tag is this class's name, so every row of this type uses the same tag value.
			mDisplayConfig.tag = this.getClass().getName();
			mDisplayConfig.imageLoader = this.mImageLoader;
			mDisplayConfig.url = post.imageSmall;
			mDisplayConfig.imageView = coverImageView;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);

			// The same config object serves the avatar: url, imageView and options are
			// overwritten, while tag and imageLoader carry over from the cover call.
			mDisplayConfig.url = post.authorAvatar;
			mDisplayConfig.imageView = mAuthorAvatar;
			mDisplayConfig.options = avatarOptions;
			ImageLoader2.display(getContext(), mDisplayConfig);

			// Cleared first because rows are reused, so a post without a tag does not keep the
			// previous post's tag.
			operateTagTextView.setTag(null);
			String tactics = post.tactics;
			// For tagId 12 and tag name Food, the text becomes Food and the tag "12#Food"; a tagId
			// of zero or less falls back to the tactics text.
			if (StringUtils.isNotEmpty(post.tagName) && post.tagId > 0) {
				tactics = post.tagName;
				operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
			}
			operateTagTextView.setText(tactics);
			// Replaced on each bind; the toast appears only when the stored tag equals, ignoring
			// case, the id and name of the captured post.
			operateTagTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = operateTagTextView.getTag();
					String info = new String(post.tagId + "#" + post.tagName);
					if (null != obj && info.equalsIgnoreCase((String) obj)) {
						ToastUtil.show("tag: " + info);
					}
				}
			});
		}
	}

	protected void initView() {
		View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_item_user_liked_post_topic, this, true);
		titleTextView = (TextView) view.findViewById(R.id.post_list_title);
		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		createTimeTextView = (TextView) view.findViewById(R.id.create_time);
		coverImageView = (CubeImageView) view.findViewById(R.id.post_list_cover);
		// 头像
		mAuthorAvatar = (ImageView) view.findViewById(R.id.post_author_avatar);
		// 添加头像点击事件，进入用户中心
		mAuthorAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no post bound yet, the tap does nothing.
				if (null != mPost) {
					AppNavigator.showUserHomeById(mPost.authorId, true, false);
				}
			}
		});
	}

}
