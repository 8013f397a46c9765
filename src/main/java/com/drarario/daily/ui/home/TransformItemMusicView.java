/*
 * Renders one feed entry backed by the Post inside a Transform. initView inflates the layout and
 * caches its child views. setData forwards to applyItemTransformTo, which fills the title, cover,
 * topic tag, read count, date and like bar from the post and wires the click handlers. The post is
 * kept in mPost, so later callbacks (the cover reload on attach, the play button and the
 * not-interested button) act on the most recently bound post. The cached views must exist before
 * binding, because applyItemTransformTo writes to them without null checks, and setImageLoader
 * should come first because covers are drawn through mImageLoader.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

public class TransformItemMusicView extends TransformItemView {

	private final static String TAG = "PostItemArticleView";

	/**
	 * Loader handed in through setImageLoader and used for every cover draw in this view.
	 */
	private in.srain.cube.image.ImageLoader mImageLoader;
	/**
	 * Most recently bound post; null until the first binding that carries a post, and read by the
	 * click listeners and onAttachedToWindow.
	 */
	private Post mPost;

	private TextView titleTextView;
	private CubeImageView coverImageView;
	private ImageView mVideoPlay;
	private TextView operateTagTextView;
	private TextView mCreateTime;
	private TextView createTimeTextView;
	private TextView mReadCountTextView;
	private View mReadCountDividerCenter;
	private OperateItemBar mOperateItemBar;
	private View mUnInterestView;

	private LinearLayout mOperateItemBarBox;
	private ImageView mMarkStickTop;
	/**
	 * Type of the last bound post, starting as "article"; only a case-insensitive "music" changes
	 * anything here, by showing the play button.
	 */
	private String postType = "article";

	public TransformItemMusicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TransformItemMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransformItemMusicView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Outside a list view the cover is redrawn on attach; if nothing is bound yet, mPost is
		// null, and the resulting NullPointerException is caught and only logged.
		if (!isItemViewInnerListView()) {
			try {
				displayItemImage(mPost.image4X3, coverImageView, 0, 0, mImageLoader);
				Logger.debug(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
			} catch (Exception e) {
				Logger.debug(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader loader) {
		mImageLoader = loader;
		// Each call also installs the named shape handler on the loader passed in, so that loader
		// object itself is changed.
		mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	@Override
	public void setData(Transform data) {
		applyItemTransformTo(data);
	}

	@Override
	public void applyItemTransformTo(Transform transform) {
		// A null transform, or one without a post, leaves the view showing whatever it showed
		// before.
		Post post = (transform == null) ? null : transform.post;
		if (post != null) {
			mPost = post;
			postType = post.type;
			// stick top mark
			mMarkStickTop.setVisibility(post.isStickTop() ? View.VISIBLE : View.GONE);
			// title
			titleTextView.setText(post.title);
			// Read history drives the title's selected state; see setBeenRead.
			setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));
			displayItemImage(post.image4X3, coverImageView, 0, 0, mImageLoader);
			// A null or empty image4X3 hides the cover, although the display call above is still
			// made.
			coverImageView.setVisibility(TextUtils.isEmpty(post.image4X3) ? View.GONE : View.VISIBLE);
			// tactics and topic tag
			operateTagTextView.setTag(null);
			String tactics = post.tactics;
			String topicDesc = "";
			// Example: tagName "travel" with tagId 12 gives the text "#travel" and the tag
			// "12#travel"; a tagId of 0 or an empty name leaves the text empty and the tag null.
			if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
				topicDesc = "#" + post.tagName;
				operateTagTextView.setTag(new String(String.valueOf(post.tagId) + "#" + post.tagName));
			}
			operateTagTextView.setText(topicDesc);
			final Post currentPost = post;
			operateTagTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Object originalTag = operateTagTextView.getTag();
					String currentTag = new String(String.valueOf(currentPost.tagId) + "#" + currentPost.tagName);
					// Navigation happens only when a tag is present and matches this post's
					// id#name, ignoring case, so taps on a post without a topic do nothing.
					if (originalTag != null && currentTag.equalsIgnoreCase((String) originalTag)) {
						AppNavigator.showTopicPage(currentPost.tagId, null);
					}
				}
			});
			// read cnt // create time
			mReadCountDividerCenter.setVisibility(TextUtils.isEmpty(topicDesc) ? View.GONE : View.VISIBLE);
			mReadCountTextView.setText(getReadCount(post.readCnt));
			mCreateTime.setText(DateUtils.formatDate(post.date));
			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
			boolean isArticle = "article".equalsIgnoreCase(postType);
			boolean isMusic = "music".equalsIgnoreCase(postType);
			mVideoPlay.setVisibility(isMusic ? View.VISIBLE : View.GONE);
			if (isMusic) {
				mVideoPlay.setImageResource(R.drawable.ic_post_play);
			}
			// The click uses mPost, the latest bound post, and passes its direct URL when
			// metaExtra reports it valid, otherwise an empty string.
			mVideoPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPost != null) {
						String directUrl = (mPost != null && mPost.metaExtra != null && mPost.metaExtra.isDirectUrlValid()) ? mPost.metaExtra.directUrl
								: "";
						String title = mContext.getString(R.string.s_ui_title_post_detail);
						AppNavigator.showWebPostPage(mPost, directUrl, title, true);
					}
				}
			});
			// Reapplied on every binding as well as in initView, so the button follows the current
			// value of mUnInterestReportEnable.
			mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setBeenRead(boolean beenRead) {
		// Read state is expressed only through the title's selected flag.
		titleTextView.setSelected(beenRead);
	}

	@Override
	protected View initView() {
		// Inflated without a parent; the view is returned to the caller after its children are
		// looked up.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_music, null, false);
		mMarkStickTop = (ImageView) view.findViewById(R.id.post_mark_stick_top);
		titleTextView = (TextView) view.findViewById(R.id.post_list_title);
		operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		mCreateTime = (TextView) view.findViewById(R.id.createTime);
		mReadCountDividerCenter = view.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) view.findViewById(R.id.post_read_count);
		createTimeTextView = (TextView) view.findViewById(R.id.create_time);
		coverImageView = (CubeImageView) view.findViewById(R.id.post_list_cover);
		mVideoPlay = (ImageView) view.findViewById(R.id.post_list_video_play);
		mOperateItemBarBox = (LinearLayout) view.findViewById(R.id.operateItemBarBox);
		mOperateItemBar = new OperateItemBar(mContext);
		mOperateItemBar.iconsize(2).enableAll(false);
		mUnInterestView = view.findViewById(R.id.post_list_item_no_interest);
		mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
		mUnInterestView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemViewClickListener != null) {
					// Passes mPost and TAG so the listener knows what was dismissed; mPost is
					// still null if this is tapped before any binding.
					mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
				}
			}
		});
		return view;
	}

	/**
	 * Likes are handed to InteractionManager with the application instance and this view; nothing
	 * happens before a post is bound.
	 */
	private void doLikeClick() {
		Logger.debug(TAG, "doLikeClick");
		if (mPost != null) {
			InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
		}
	}

}
