/*
 * Builds a row of three OperateView buttons (like, comment and author avatar) from an inflated
 * layout and forwards each click, without animation, to a single listener. Like and comment start
 * with a count of "0" that setLikeCount and setCommentCount replace. The avatar starts with a
 * default drawable, and setAuthorAvatar later passes an image url to ImageCacheManager for that
 * same icon view. All icons are set during construction, so no setup call is needed before
 * display.
 */
package com.drarario.daily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.logic.image.ImageCacheManager;

/**
 * 所在Topic卡片的操作用户头像条（评论、点赞、头像）
 * 
 */
public class OperateTopicItemBar extends RelativeLayout {

	private static final String TAG = "OperateItemBar";

	private Context mContext;

	private OperateView mOperateLike;
	private OperateView mOperateComment;
	private OperateView mOperateAvatar;

	public static int mSelectedTab = 0;

	// 回调的接口
	public interface OperateTabItemClickListener {
		public void onLikeClick();

		public void onCommentClick();

		public void onAvatarClick();
	}

	private OperateTabItemClickListener mOperateTabItemClickListener;

	public OperateTopicItemBar(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public OperateTopicItemBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public OperateTopicItemBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	/**
	 * Inflates with this view as parent, attaches the result, and finds each button by id; a
	 * listener set later still takes effect because each handler reads the field at click time.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.view_item_bar_topic_operate, this, true);

		mOperateLike = (OperateView) view.findViewById(R.id.tab_like);
		mOperateLike.setIcon(R.drawable.drawable_item_operate_like);
		mOperateLike.setTitle("0");
		mOperateLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mOperateTabItemClickListener) {
					mOperateTabItemClickListener.onLikeClick();
				}
			}
		});

		mOperateComment = (OperateView) view.findViewById(R.id.tab_comment);
		mOperateComment.setIcon(R.drawable.drawable_item_operate_comment);
		mOperateComment.setTitle("0");
		mOperateComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mOperateTabItemClickListener) {
					mOperateTabItemClickListener.onCommentClick();
				}
			}
		});

		mOperateAvatar = (OperateView) view.findViewById(R.id.tab_avatar);
		mOperateAvatar.setIcon(R.drawable.avatar_default_50);
		mOperateAvatar.setTitle("");
		// The avatar shows no text; INVISIBLE keeps the title's slot, and enableTitle also shrinks
		// it to one em.
		mOperateAvatar.enableTitle(false, View.INVISIBLE);
		mOperateAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mOperateTabItemClickListener) {
					mOperateTabItemClickListener.onAvatarClick();
				}
			}
		});
	}

	/**
	 * Hands the url and the avatar's icon ImageView to ImageCacheManager.displayImage; before this
	 * call the icon holds the default avatar set in initViews.
	 */
	public void setAuthorAvatar(String url) {
		ImageCacheManager.displayImage(url, mOperateAvatar.getIconImageView());
	}

	/**
	 * Sets selected on the whole like button, which as a ViewGroup passes the state to its
	 * children, unlike setTabSelected, which marks only the inner box.
	 */
	public void setLike(boolean enableLike) {
		mOperateLike.setSelected(enableLike);
	}

	/**
	 * Negative counts are shown as "0", so -1 gives "0" and 12 gives "12"; setCommentCount clamps
	 * the same way.
	 */
	public void setLikeCount(int likeCount) {
		mOperateLike.setTitle("" + (likeCount < 0 ? 0 : likeCount));
	}

	public void setCommentCount(int commentCount) {
		mOperateComment.setTitle("" + (commentCount < 0 ? 0 : commentCount));
	}

	/**
	 * Replaces the previous listener; with null, clicks do nothing.
	 */
	public void setOnOperateBarItemClickListener(OperateTabItemClickListener clickListener) {
		mOperateTabItemClickListener = clickListener;
	}

}
