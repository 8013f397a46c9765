/*
 * Draws one photo post row: its creation month and day, its excerpt, a small cover image drawn
 * through ImageShapes with the cube image loader, and a tag label. setImageLoader must be called
 * before setData, because setData passes the stored loader on to ImageShapes. The adapter does
 * this once, when it creates the view.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.StringUtils;

import in.srain.cube.image.CubeImageView;

import java.util.Calendar;

public class UserTabPublishedPostItemPhotoView extends RelativeLayout {

	private Context mContext;
	private Post mPost;

	private CubeImageView coverImageView;
	private TextView titleTextView;
	private TextView operateTagTextView;
	private TextView createMonthTextView;
	private TextView createDayTextView;
	private in.srain.cube.image.ImageLoader mImageLoader;
	private DisplayOptions options = new DisplayOptions.OptionsBuilder().setFailResId(R.drawable.cover_default_140).setLoadingResId(R.drawable.cover_default_140).build();

	public UserTabPublishedPostItemPhotoView(Context context) {
		super(context);
		this.mContext = context;
		this.initView();
	}

	public UserTabPublishedPostItemPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.initView();
	}

	public UserTabPublishedPostItemPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.initView();
	}

	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
	}

	public void setData(final Post post) {
		// A null post leaves the previous contents in place.
		if (null != post) {
			this.mPost = post;

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(post.dateMills);
			// Calendar.MONTH is zero-based, so a post from March gives 2, which
			// DateUtils.formatMonth formats for display.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			String displayMonth = DateUtils.formatMonth(Integer.valueOf(month));

			this.createMonthTextView.setText(displayMonth);
			this.createDayTextView.setText(day + "");

			this.titleTextView.setText(post.excerpt);
			ImageShapes.display(post.imageSmall, this.coverImageView, this.mImageLoader);

			// The view tag is reset on each bind so a recycled row does not keep a previous post's
			// tag. The label shows tactics unless the post has a non-empty tagName and a positive
			// tagId; then it shows tagName, and the tag holds id#name, for example 12#Food for
			// tagId 12 and tagName Food.
			this.operateTagTextView.setTag(null);
			String key = post.tactics;
			String tag = null;
			if (StringUtils.isNotEmpty(post.tagName) && post.tagId > 0) {
				key = post.tagName;
				tag = post.tagId + "#" + post.tagName;
				this.operateTagTextView.setTag(new String(tag));
			}
			this.operateTagTextView.setText(key);

			this.operateTagTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toast appears only when a tag was stored and it equals this post's
					// id#name ignoring case, so posts without a valid tag do nothing on click.
					Object object = operateTagTextView.getTag();
					String tmpStr = post.tagId + "#" + post.tagName;
					tmpStr = new String(tmpStr);
					if (null != object) {
						String txt = (String) object;
						if (tmpStr.equalsIgnoreCase(txt)) {
							ToastUtil.show("tag: " + tmpStr);
						}
					}
				}
			});
		}
	}

	protected void initView() {
		// Inflates the photo row layout into this view and keeps its child views for setData.
		View view = LayoutInflater.from(this.mContext).inflate(R.layout.view_item_user_published_post_photo, this, true);
		this.titleTextView = (TextView) view.findViewById(R.id.post_list_title);
		this.operateTagTextView = (TextView) view.findViewById(R.id.operateTag);
		this.createDayTextView = (TextView) view.findViewById(R.id.create_day);
		this.createMonthTextView = (TextView) view.findViewById(R.id.create_month);
		this.coverImageView = (CubeImageView) view.findViewById(R.id.post_list_cover);
	}
}
