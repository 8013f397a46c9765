/*
 * A history-list row for a video post. initView inflates the layout, caches the child views and
 * wires the "no interest" button so that it reports mPost to mOnItemViewClickListener. setData
 * passes the Transform to applyItemTransformTo, which stores the post and fills in the title, read
 * state, cover, like and play counts, and a play button that opens the post's web page.
 * applyItemTransformTo uses the cached views without null checks, so initView must run first. When
 * the row is not inside a list view, onAttachedToWindow loads the cover again.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.util.Logger;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;

public class TransformItemHistoryVideoView extends TransformItemView {

	private static final String TAG = TransformItemHistoryVideoView.class.getSimpleName();
	
	private String postType = "article";
	private Post mPost;
	
	private View mUnInterestView;
	private ImageView mMarkStickTop;
	private TextView titleTextView;
	private TextView operateTagTextView;
	private View mReadCountDividerCenter;
	private TextView mReadCountTextView;
	private TextView mLikeCountTextView;
	private TextView mDurationTextView;
	private TextView createTimeTextView;
	private LinearLayout mOperateItemBarBox;

	private CubeImageView coverImageView;
	private ImageView mVideoPlay;
	
	private ImageLoader mImageLoader;
	
	public TransformItemHistoryVideoView(Context context) {
		super(context);
	}
	
	public TransformItemHistoryVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TransformItemHistoryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mPost stays null until a post has been applied, so an attach before that throws. The
        // exception is caught and only logged.
        if (!isItemViewInnerListView()) {
        	try {
        		displayItemImage(mPost.image4X3, coverImageView, 0, 0, mImageLoader);
        		Logger.log(this.getClass().getSimpleName(), "onAttachedToWindow set image completed.");
			} catch (Exception e) {
				Logger.log(this.getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
			}
        }
    }
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setData(Transform data) {
		super.setData(data);
		applyItemTransformTo(data);
		applyItemViewLineBottom(true);
	}
	
	@Override
	public void applyItemTransformTo(Transform data) {
		Post post = data == null ? null : data.post;
		// Null data or a null post leaves every view showing whatever it showed before.
		if (null != post) {
			mPost = post;
			postType = post.type;

			mMarkStickTop.setVisibility(post.isStickTop() ? View.VISIBLE : View.GONE);
			
			String title = post.title;
			// A non-empty htmlTitle is used instead of title. Either string goes through
			// Html.fromHtml, so markup in a plain title is rendered as HTML.
			if (!TextUtils.isEmpty(post.htmlTitle)) {
				title = post.htmlTitle;
			}
			titleTextView.setText(Html.fromHtml(title));
			// Read state comes from ReadHistoryManager by post id and is carried by the title's
			// selected flag.
			setBeenRead(ReadHistoryManager.getInstance().isRead(post.id));
			
			displayItemImage(mPost.image4X3, coverImageView, 0, 0, mImageLoader);
			// The display call runs even for an empty image4X3, but the cover is then hidden.
			coverImageView.setVisibility(TextUtils.isEmpty(post.image4X3) ? View.GONE : View.VISIBLE);
			
			operateTagTextView.setTag(null);
			String opTag = post.tactics;
			operateTagTextView.setText("");
			final Post finalPost = post;
			operateTagTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap opens the topic only when the view's tag equals "tagId#tagName",
					// ignoring case. A null tag never matches.
					Object tag = operateTagTextView.getTag();
					String nTag = new String(finalPost.tagId + "#" + finalPost.tagName);
					if (null != tag && nTag.equalsIgnoreCase((String) tag)) {
						AppNavigator.showTopicPage(finalPost.tagId, null);
					}
				}
			});
			operateTagTextView.setOnClickListener(null);
			
			String tplLikeCount = getResources().getString(R.string.s_post_liked_count);
			// likeCnt is turned into a string and filled into the s_post_liked_count template, so
			// a count of 12 is inserted as "12".
			String likeCount = String.format(tplLikeCount, "" + post.likeCnt);
			mLikeCountTextView.setText(likeCount);
			
			// readCnt is shown as the play count, using getPlayCount's formatting.
			String readCount = getPlayCount(post.readCnt);
			mReadCountTextView.setText(readCount);
			
			boolean durationUsable = durationUsable(post);
			String duration = durationUsable ? post.metaExtra.duration : "";
			mDurationTextView.setText(duration);
			mDurationTextView.setVisibility(durationUsable ? View.VISIBLE : View.GONE);
			
			mVideoPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mPost is read at tap time, so the tap opens the post applied most recently.
					// directUrl stays empty unless metaExtra exists and reports a direct URL.
					if (mPost != null) {
						String directUrl = "";
						if (mPost != null && mPost.metaExtra != null && mPost.metaExtra.hasDirectUrl()) {
							directUrl = mPost.metaExtra.directUrl;
						}
						String tip = mContext.getString(R.string.s_ui_title_post_detail);
						AppNavigator.showWebPostPage(mPost, directUrl, tip, true);
					}
				}
			});
			
			// The no-interest button's visibility is applied again for each post, as well as once
			// in initView.
			mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
		}
	}
	
	// The duration is checked but always reported as unusable, so it stays hidden.
	private boolean durationUsable(Post post) {
		boolean durationUsable = false;
		// Both the post and its metaExtra are checked before the duration is read, so a missing
		// object yields an empty duration instead of a crash.
		boolean metaUable = null != post && null != post.metaExtra;
		String duration = metaUable ? post.metaExtra.duration : "";
		durationUsable = metaUable && !TextUtils.isEmpty(duration);
		return false;
	}
	
	@Override
	public void setBeenRead(boolean isBeenRead) {
		// The selected state marks the title as already read.
		titleTextView.setSelected(isBeenRead);
	}
	
	@Override
	protected View initView() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_item_transform_history_video, null, false);
		
		mMarkStickTop = (ImageView) rootView.findViewById(R.id.post_mark_stick_top);
		titleTextView = (TextView) rootView.findViewById(R.id.post_list_title);
		operateTagTextView = (TextView) rootView.findViewById(R.id.operateTag);
		mReadCountDividerCenter = rootView.findViewById(R.id.tag_divider_center);
		mReadCountTextView = (TextView) rootView.findViewById(R.id.post_read_count);
		mLikeCountTextView = (TextView) rootView.findViewById(R.id.post_like_count);
		mDurationTextView = (TextView) rootView.findViewById(R.id.duration);
		createTimeTextView = (TextView) rootView.findViewById(R.id.create_time);
		
		coverImageView = (CubeImageView) rootView.findViewById(R.id.post_list_cover);
		mVideoPlay = (ImageView) rootView.findViewById(R.id.post_list_video_play);
		
		mOperateItemBarBox = (LinearLayout) rootView.findViewById(R.id.operateItemBarBox);
		
		mUnInterestView = rootView.findViewById(R.id.post_list_item_no_interest);
		mUnInterestView.setVisibility(mUnInterestReportEnable ? View.VISIBLE : View.GONE);
		mUnInterestView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored when no listener is set. Otherwise the current mPost and this
				// class's TAG are passed, so the listener can tell which row type sent the tap.
				if (null != mOnItemViewClickListener) {
					mOnItemViewClickListener.onItemClickFrom(v, mPost, TAG);
				}
			}
		});
		
		applyItemDivider(rootView.findViewById(R.id.item_view_divider), true);
		
		// This row never shows the create time.
		createTimeTextView.setVisibility(View.GONE);
		applyItemViewSpaceBottom(false).applyItemViewLineBottom(true);
		
		return rootView;
	}
}
