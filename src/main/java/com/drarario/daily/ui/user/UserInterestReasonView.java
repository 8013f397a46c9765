/*
 * A vertical panel that fetches the tags of one post, lists them in a grid for the user to check,
 * and sends the checked ones as blocked tags. load stores the post and requests its tag list,
 * replaces the adapter contents on success or failure, and then tells the ReasonListener
 * onComplete or onError. The report button calls report with the stored post, notifies the adapter
 * and signals onDismiss(false), while touching the blank area signals onDismiss(true). onRelease
 * removes the child views and drops the adapter and image loader references.
 */
package com.drarario.daily.ui.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Topics;
import com.drarario.daily.api.model.TopicsResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.view.NoScrollGridView;

import java.util.ArrayList;

public class UserInterestReasonView extends LinearLayout {

	private static final String TAG = UserInterestReasonView.class.getSimpleName();

	private in.srain.cube.image.ImageLoader mImageLoader;
	private Post mPost;
	private UserInterestReasonAdapter mPostAdapter;
	private ReasonListener onResultListener;

	public UserInterestReasonView(Context context) {
		this(context, null);
	}

	public UserInterestReasonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	/**
	 * Both constructors reach this through chaining. The layout is inflated with attachToRoot
	 * true, so its views become children of this panel and rootView is the panel itself.
	 */
	protected void initView() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);

		this.mPostAdapter = new UserInterestReasonAdapter(this.getContext());

		View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_user_interest_reason, this, true);
		NoScrollGridView gridView = (NoScrollGridView) rootView.findViewById(R.id.gridview);
		gridView.setAdapter(this.mPostAdapter);
		// The order is fixed: the block request reads the checked ids first, then the adapter is
		// told of the dislike, then the listener is dismissed with false, meaning not a blank-area
		// tap.
		rootView.findViewById(R.id.topic_uninterest_report).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserInterestReasonView.this.mPost != null) {
					UserInterestReasonView.this.report(UserInterestReasonView.this.mPost);
				}
				if (mPostAdapter != null) {
					mPostAdapter.reportDislike();
				}
				if (UserInterestReasonView.this.onResultListener != null) {
					UserInterestReasonView.this.onResultListener.onDismiss(false);
				}
			}
		});
		// The touch is consumed by returning true, so nothing under the blank area receives it.
		// There is no check on the action, so each event of one gesture, such as down, move and
		// up, calls onDismiss(true) again.
		rootView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (UserInterestReasonView.this.onResultListener != null) {
					UserInterestReasonView.this.onResultListener.onDismiss(true);
				}
				return true;
			}
		});
	}

	public void setImageLoader(in.srain.cube.image.ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
	}

	/**
	 * This only acts when the adapter already has a topic list. A null argument clears the grid,
	 * and anything else replaces its contents.
	 */
	private void setPosts(Topics topics) {
		if (this.mPostAdapter.getTopics() != null) {
			this.mPostAdapter.clearTopics();
			if (topics != null) {
				this.mPostAdapter.addTopics(topics);
			}
			this.mPostAdapter.notifyDataSetChanged();
		}
	}

	public void load(Post post) {
		// A null post only forgets the stored post; the grid keeps its old tags and no request is
		// sent.
		if (post == null) {
			this.mPost = null;
		} else {
			this.mPost = post;
			String token = UserManager.getInstance().getToken();
			DailyApi.getBlockTagsList(token, post.id, new ApiCallback<TopicsResult>() {

				@Override
				public void onError(VolleyError error) {
					// On failure the grid is emptied and the listener gets onError with an empty
					// message.
					setPosts(null);
					if (UserInterestReasonView.this.onResultListener != null) {
						UserInterestReasonView.this.onResultListener.onError("");
					}
				}

				@Override
				public void onSuccess(TopicsResult topicsResult) {
					// The grid is cleared before refilling, so a null result or null topic list
					// leaves it empty, but onComplete is still called.
					setPosts(null);
					if (topicsResult != null && topicsResult.topics != null) {
						setPosts(topicsResult.topics);
					}
					if (UserInterestReasonView.this.onResultListener != null) {
						UserInterestReasonView.this.onResultListener.onComplete();
					}
				}
			});
		}
	}

	/**
	 * A null post sends nothing. Otherwise the checked ids go out together with the post id, and
	 * the outcome is only toasted in debug builds.
	 */
	public void report(Post post) {
		if (post != null) {
			ArrayList ids = mPostAdapter.getCheckedTopicIds();
			if (AppConfig.DEBUG) {
				ToastUtil.show("选择: " + ids.size() + " 个");
			}
			String token = UserManager.getInstance().getToken();
			DailyApi.blockTags(token, post.id, ids, new ApiCallback<BooleanResult>() {
				@Override
				public void onError(VolleyError error) {
					if (AppConfig.DEBUG) {
						ToastUtil.show(UserInterestReasonView.this.getContext().getString(
								R.string.s_user_interest_reason_submit_fail));
					}
				}

				@Override
				public void onSuccess(BooleanResult booleanResult) {
					if (AppConfig.DEBUG) {
						if (booleanResult != null && booleanResult.isSuccess()) {
							ToastUtil.show(UserInterestReasonView.this.getContext().getString(
									R.string.s_user_interest_reason_submit_success));
						} else {
							ToastUtil.show(UserInterestReasonView.this.getContext().getString(
									R.string.s_user_interest_reason_submit_fail));
						}
					}
				}
			});
		}
	}

	/**
	 * Children are removed and the adapter reference dropped. setPosts and the report click both
	 * use mPostAdapter, so this belongs at the end of the panel's use.
	 */
	public void onRelease() {
		this.removeAllViews();
		if (mImageLoader != null) {
			mImageLoader = null;
		}
		if (mPostAdapter != null) {
			mPostAdapter = null;
		}
	}

	public void setOnResultListener(ReasonListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	/**
	 * onDismiss gets true for a blank-area touch and false after a report. onComplete follows a
	 * successful tag fetch, and onError follows a failed one.
	 */
	public interface ReasonListener {
		public void onDismiss(boolean isBlank);

		public void onComplete();

		public void onError(String message);
	}
}
