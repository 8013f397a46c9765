/*
 * Shows and adds comments for one post passed in the fragment arguments, with a list of comments,
 * a row of user avatars and a text box for writing a new comment. Loading and sending go out
 * through ApiClient and OperateManager, but the list on screen changes only inside
 * mCommentListener. That listener swaps in a freshly loaded list or appends a newly sent comment,
 * then refreshes the adapter, the load status container and the title count. The listener is
 * registered in onViewCreated and removed in onDestroyView, so results that arrive outside that
 * window are not applied. A TextWatcher keeps the input within mMaxInputLength.
 */
package com.drarario.daily.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.ApiClient;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Comments;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.user.OperateManager;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.JsonUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.NetworkUtils;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.LoadStatusContainer;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

public class CommentFragment extends SlidingBackFragment {
	private static final String TAG = CommentFragment.class.getSimpleName();

	public static final String ARG_POST = "param_object_post";

	private static final Interpolator INTERPOLATOR = new LinearInterpolator();
	
	Post mPost;
	CommentAdapter mAdapter;
	/**
	 * Starts empty rather than null, so the adapter and updateTitle can read its size before the
	 * first load finishes.
	 */
	Comments mComments = new Comments();
	private int mPageIndex = 0;
	private static final int PAGE_SIZE = 50;

	LoadMoreListViewContainer mLoadMoreContainer;
	private ListView mCommentList;
	private UserAvatarsView mAvatarsView;
	EditText mInputComment;
	private TextView mSendButton;
	private ImageView mItemIcon;
	private Animation mRotateAnimation = null;

	private static final int ANIMATION_DURATION = 1200;

	/**
	 * Limit compared against StringUtils.getLength of the input, not against String.length.
	 */
	private int mMaxInputLength = 300;
	private int mLoadCount = 0;

	private CommentInputWatcher mInputWatcher = new CommentInputWatcher();

	/**
	 * Cuts the input back to mMaxInputLength whenever a change makes it reach that limit.
	 */
	public class CommentInputWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The length comes from StringUtils.getLength and is cast to int before it is compared
			// with the limit.
			int curInputLength = (int) StringUtils.getLength(s.toString());
			// The check uses >=, so text that reaches exactly 300 also shows the toast and is
			// rewritten through cutOff.
			if (curInputLength >= mMaxInputLength) {
				// The watcher detaches itself before calling setText, because setText fires
				// onTextChanged again and would re-enter this method on text it just wrote.
				mInputComment.removeTextChangedListener(mInputWatcher);
				ToastUtil.show("达到最大输入长度");
				String cutOffString = StringUtils.cutOff(s.toString(), mMaxInputLength);
				mInputComment.setText(cutOffString);
				// Puts the cursor at the end of the cut text; without this, setText would leave
				// the cursor at the start.
				mInputComment.setSelection(cutOffString.length());
				mInputComment.addTextChangedListener(mInputWatcher);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// If there are no arguments, mPost stays null; updateAvatars and both listener events
			// then do nothing for this fragment.
			mPost = (Post) getArguments().getSerializable(ARG_POST);
		}
	}

	@Override
	public View onCreateView(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(container, savedInstanceState);
		View layoutView = mInflater.inflate(R.layout.fragment_comment, null);

		mLoadMoreContainer = (LoadMoreListViewContainer) layoutView.findViewById(R.id.load_more_list_view_container);
		mLoadMoreContainer.loadMoreFinish(false, true);
		mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
			}
		});

		mLoadStatusContainer = (LoadStatusContainer) layoutView.findViewById(R.id.loadstatus);
		mLoadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry reloads from the start, with no cursor and the default page size.
				loadComments(false, true, false);
			}
		});

		mAvatarsView = (UserAvatarsView) layoutView.findViewById(R.id.avatars_view);
		mItemIcon = (ImageView) layoutView.findViewById(R.id.itemIcon);
		mItemIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mAvatarsView != null) {
					// The null check is needed because onDestroyView sets mAvatarsView to null
					// while this click listener can still be attached.
					mAvatarsView.showForwardUsersFgmt();
				}
			}
		});

		mCommentList = (ListView) layoutView.findViewById(R.id.pro_comment_list);

		mInputComment = (EditText) layoutView.findViewById(R.id.input_comment);
		// 监听输入最大长度
		mInputComment.addTextChangedListener(mInputWatcher);

		mSendButton = (TextView) layoutView.findViewById(R.id.send_comment);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});

		mAdapter = new CommentAdapter();
		mCommentList.setAdapter(mAdapter);

		// rotate animation
		mRotateAnimation = new RotateAnimation(0.0f, 360.0f * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(INTERPOLATOR);
		mRotateAnimation.setDuration(ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The title bar button starts enabled; mCommentListener later disables it when a load or
		// add leaves the list empty.
		mTitleBar.setButtonEnable(true, false);

		// The first call shows a count of 0, because mComments is still the empty list created
		// with the field.
		updateTitle();

		// Paired with removeListener in onDestroyView; both comment events reach this fragment
		// only while it has a view.
		OperateManager.getInstance().addListener(mCommentListener);
	}

	/***
	 * 更新标题
	 */
	final void updateTitle() {
		int count = mComments.size();
		String titleFormat = getString(R.string.s_comment_page_title);
		// The count is turned into a string and put into the resource format, so 12 loaded
		// comments give the format with "12" filled in.
		String title = String.format(titleFormat, count + "");
		mTitleBar.setTitle(title);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isNotNull(mAvatarsView)) {
			mAvatarsView = null;
		}

		OperateManager.getInstance().removeListener(mCommentListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRefresh() {
		// Reloads the comments and then resets the avatar row with the same post.
		loadComments(false, true, false);
		updateAvatars();
	}

	private void updateAvatars() {
		if (mPost != null) {
			// Converts 33 dp to pixels, for example 33 × 3.0 = 99 px on a density-3.0 screen.
			int height = (int) (ScreenUtils.getDensity(mContext) * 33.0f);
			mAvatarsView.setPost(2, mPost, height);
		}
	}

	/***
	 * 加载评论
	 */
	private void loadComments(boolean isRefresh, boolean loadMore, boolean force) {
		// Both callers in this file pass isRefresh = false and force = false, so requests go out
		// with hasTime = 0 and pageSize = 20.
		int size = mComments.size();
		long hasTime = 0;
		// 从最后一条评论的 id 之后继续加载
		if (isRefresh && size > 0) {
			Comment comment = mComments.get(size - 1);
			// The cursor is the last comment's id, even though the variable is named hasTime.
			hasTime = comment.id;
		}
		// 强制拉评论
		int pageSize = 20;
		if (!mComments.isEmpty() && force) {
			// A forced reload asks for one more than the current count so that the whole list is
			// covered; with 35 comments on screen it requests 36.
			pageSize = mComments.size() + 1;
		}
		showLoading();
		ApiClient.getComments(mPost.id, pageSize, hasTime, new ApiClient.Callback() {
			@Override
			public void onResponse(boolean removed, String what, String data) {
				// Loading is hidden before the result is checked, so it is hidden on success, on
				// error and on a parse failure.
				hideLoading();
				if (removed) {
					if (isNotNull(mCommentList)) {
						Comments comments = null;
						if (!StringUtils.isEmpty(data)) {
							try {
								// A parse failure is only logged; comments stays null, nothing is
								// passed on and the status container is not updated.
								comments = JsonUtils.fromJson(data, Comments.class);
							} catch (Exception e) {
								Logger.e(TAG, e);
							}
						}
						if (comments != null) {
							// The parsed list goes to OperateManager rather than to the adapter,
							// so it reaches the screen only through commentLoadEvent below.
							OperateManager.getInstance().notifyCommentsLoaded(mPost.id, comments);
						}
					}
				} else {
					// On failure, the message from the API goes to the status container, which
					// shows the error state.
					mLoadStatusContainer.onError(what);
				}
			}
		});
	}

	/***
	 * 发送评论
	 */
	final void sendComment() {
		String content = mInputComment.getEditableText().toString();
		// Blank input and a missing network each stop the send with a toast, before the keyboard
		// is hidden or a request is made.
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(mContext, "请输入评论", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			return;
		}
		hideInputMethod();
		if (mPost != null) {
			DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
			// The result comes back through commentAddEvent, which clears the input and appends
			// the comment only when the send succeeds.
			OperateManager.getInstance().sendComment(mPost.id, content);
		}
	}

	/***
	 * 隐藏输入法
	 */
	public void hideInputMethod() {
		if (null != mActivity) {
			InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the decor view's window token so the keyboard is hidden whichever view has
			// focus; HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
			inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reads the outer mComments on every call, so when a listener replaces that field,
	 * notifyDataSetChanged is all the list needs.
	 */
	public class CommentAdapter extends BaseAdapter {
		private DisplayOptions mOptions = new DisplayOptions.OptionsBuilder().setLoadingResId(R.drawable.avatar_default_76).build();

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Object getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id does not stay with its comment after the list is
			// replaced.
			return position;
		}

		public class CommentViewHolder {
			public ImageView avatarView;
			public TextView contentView;
			public TextView nameView;
			public TextView timeView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder viewHolder = null;
			// A recycled row reuses the holder stored in its tag, so the four findViewById lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_comment_item, null, false);
				viewHolder = new CommentViewHolder();
				viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.user_img);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.comment_title);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.user_name);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.comment_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CommentViewHolder) convertView.getTag();
			}

			// Any exception while binding is printed and swallowed; the row is still returned,
			// showing whatever it held before.
			try {
				final Comment comment = mComments.get(position);
				if (comment != null) {
					viewHolder.contentView.setText(comment.content);
					viewHolder.nameView.setText(comment.authorName);
					viewHolder.timeView.setText(DateUtils.getFriendlyTime(comment.date));

					// The click listener is set again on each bind, so a recycled row opens the
					// author of the comment it now shows.
					viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserProfileActivity.showProfile(mContext, comment.authorId, comment.authorName, false, comment.authorAtatar);
						}
					});

					// 设置头像
					ImageCacheManager.displayImage(comment.authorAtatar, viewHolder.avatarView, mOptions);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	private OperateManager.OperateListener mCommentListener = new OperateManager.OperateListener() {
		@Override
		public void commentLoadEvent(boolean removed, long id, final int postId, final Comments comments, String what) {
			// Events for other posts are ignored, because the listener is registered with a shared
			// OperateManager.
			if (mPost != null && mPost.id == postId) {
				hideLoading();
				if (removed) {
					if (comments != null) {
						// A null list keeps the current one, so a success without data still
						// refreshes the status and title from the old list.
						mComments = comments;
					}
					// An empty list shows the empty state and disables the title bar button; a
					// non-empty list shows success and enables it again.
					if (mComments != null && mComments.isEmpty()) {
						mLoadStatusContainer.onEmpty(what);
						mTitleBar.setButtonEnable(false, false);
					} else {
						mLoadStatusContainer.onSuccess();
						mTitleBar.setButtonEnable(true, false);
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					updateTitle();
				} else if (StringUtils.isEmpty(what)) {
					// 没有错误信息时不提示
				} else {
					mLoadStatusContainer.onError(what);
				}
			}
		}

		@Override
		public void commentAddEvent(boolean removed, long id, int postId, Comment comment, String what) {
			if (mPost != null && mPost.id == postId) {
				if (removed) {
					ToastUtil.show("发送评论成功");
					mInputComment.setText("");
					// The new comment goes at the end of the list, which matches the order where
					// loadComments takes its cursor from the last item.
					mComments.add(comment);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					updateTitle();
					// After an append the list is never empty, so this path always ends in
					// onSuccess and an enabled button.
					if (mComments != null && mComments.isEmpty()) {
						mLoadStatusContainer.onEmpty(what);
						mTitleBar.setButtonEnable(false, false);
					} else {
						mLoadStatusContainer.onSuccess();
						mTitleBar.setButtonEnable(true, false);
					}
				} else {
					ToastUtil.show("发送评论失败:" + what);
				}
			}
		}

	};
}
