/*
 * Shows a comment input screen for one post, taken from the fragment arguments, and sends the
 * typed text through PostActionManager. The input bar's send callback calls sendComment. It checks
 * for empty text and for a network connection before calling addComment. Success comes back
 * through mPostActionListener, which clears the bar and shows a toast. The listener is registered
 * in onViewCreated and removed in onDestroyView, and the keyboard opens 200 ms after the view is
 * created. The danmaku path does not post a comment: it hands the post to DanmakuManager and
 * closes the screen.
 */
package com.drarario.daily.ui.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.action.PostActionManager;
import com.drarario.daily.ui.danmaku.v2.DanmakuHelper;
import com.drarario.daily.ui.danmaku.v2.DanmakuManager;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.NetworkUtils;
import com.drarario.daily.view.CommentInputBar;

public class CommentInputFragment extends BaseFragment {

	private static final String TAG = CommentInputFragment.class.getSimpleName();

	public static final String ARG_POST_OBJECT = "param_object_post";

	/**
	 * Post to comment on; stays null when no arguments were given, and then sendComment hides the
	 * keyboard but sends nothing.
	 */
	private Post mPost;
	// 发送评论，点赞等操作的监听器
	private PostActionManager.PostActionListener mPostActionListener = new PostActionManager.PostActionListener() {

		@Override
		public void onLikePostStart(String postId, boolean like) {
		}

		@Override
		public void onLikePostSuccess(String postId, Post like) {
		}

		@Override
		public void onLikePostFailure(String postId, boolean like, String tipMessage) {
		}

		@Override
		public void onAddCommentStart(String postId, String content) {
		}

		@Override
		public void onAddCommentSuccess(String postId, String content, String tipMsg) {
			if (mCommentInputBar != null) {
				mCommentInputBar.cleanInput(true);
			}
			Toast.makeText(FSMain.getInstance(), "发送成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAddCommentFailure(String postId, String tipMessage) {
		}
	};

	CommentInputBar mCommentInputBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The post must arrive as a Serializable under ARG_POST_OBJECT; any other key leaves
			// mPost null.
			mPost = (Post) getArguments().getSerializable(ARG_POST_OBJECT);
		}
	}

	@Override
	public View createContentView(ViewGroup inflater, Bundle savedInstanceState) {
		super.createContentView(inflater, savedInstanceState);
		final View v = layoutInflater.inflate(R.layout.dialog_comment_input, null);
		// A tap on the root layout, outside the input bar, closes the screen through the back
		// handler.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressedHandle();
			}
		});
		mCommentInputBar = (CommentInputBar) v.findViewById(R.id.comment_send_bar);
		mCommentInputBar.setOnInputListener(new CommentInputBar.InputListener() {

			@Override
			public void onSend(String content) {
				CommentInputFragment.this.sendComment(content);
			}

			@Override
			public void onCancel() {
			}

			// Danmaku send closes the screen after queuing the post instead of posting a comment.
			public void onSendInputDanmaku(String postId, String content) {
				CommentInputFragment.this.showDanmakuComment(content);
			}

			public void onLikeClick(String postId, final boolean like) {

			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		PostActionManager.getInstance().addListener(mPostActionListener);
		if (null != mCommentInputBar) {
			mCommentInputBar.requestFocusToEdit(true);
			// The keyboard is shown 200 ms later, after focus was requested on the edit field just
			// above.
			mCommentInputBar.postDelayed(new Runnable() {
				@Override
				public void run() {
					FSMain.getInstance().showKeyboardAtView(mCommentInputBar);
				}
			}, 200);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isNotNull(mCommentInputBar)) {
			mCommentInputBar = null;
		}
		// The field is kept until onDestroy, so a view created again registers the same
		// listener.
		PostActionManager.getInstance().removeListener(mPostActionListener);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the DanmakuManager registration and drops the listener for good; onDestroyView
		// has already unregistered it from PostActionManager.
		DanmakuManager.getInstance().register(null);
		if (isNotNull(mPostActionListener)) {
			mPostActionListener = null;
		}
	}

	protected void initTitleBar() {
	}

	final void sendComment(String input) {
		// Empty input and a missing network each end with a toast, and nothing is sent.
		if (StringUtils.isEmpty(input)) {
			Toast.makeText(activity, "请输入评论", Toast.LENGTH_SHORT).show();
		} else {
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				Toast.makeText(activity, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			} else {
				// Hides the keyboard that was opened in onViewCreated before sending.
				hideKeyboard();
				if (mPost != null) {
					// 提交评论
					final String currentDate = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
					final String commentContent = input;
					// The result reaches the screen through
					// mPostActionListener.onAddCommentSuccess; the per-call callback given here
					// ignores it.
					PostActionManager.getInstance().addComment(mPost.id, commentContent, new PostActionManager.OnCommentInputSend() {
						@Override
						public void onCommentReply(String error, Post post) {
						}
					});
				}
			}
		}
	}

	@Override
	protected void loadData2() {
	}

	final void showDanmakuComment(String input) {
		// Adds the whole post, not the typed input, to DanmakuManager, then closes the screen.
		DanmakuManager.getInstance().addPost(mPost);
		onBackPressedHandle();
	}

}
