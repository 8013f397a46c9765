/*
 * Each action first tells every listener it has started, then calls DailyApi with the user's
 * token, and its ApiCallback reports success or failure. A reply counts as success only when it is
 * present and isSuccess is true. A failed reply passes its message, or null when there is no
 * reply, and a network error passes the text ErrorMessages makes from it. Comments also answer the
 * optional OnCommentInputSend of that one request.
 */
package com.drarario.daily.logic.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.drarario.daily.AppContextHolder;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.callback.ErrorMessages;
import com.drarario.daily.api.model.BooleanResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;

import java.util.ArrayList;

/**
 * Likes and comments sent from the post items and the comment sheet. Each request tells the
 * registered listeners when it starts and how it ended, with the server's message.
 */
public class PostActionManager {

	public interface PostActionListener {
		void onLikePostStart(String postId, boolean like);

		void onLikePostSuccess(String postId, Post post);

		void onLikePostFailure(String postId, boolean like, String tipMessage);

		void onAddCommentStart(String postId, String content);

		void onAddCommentSuccess(String postId, String content, String tipMsg);

		void onAddCommentFailure(String postId, String tipMessage);
	}

	/** The outcome of one comment: error is null on success. */
	public interface OnCommentInputSend {
		void onCommentReply(String error, Post post);
	}

	private static PostActionManager instance;

	/**
	 * Listeners are notified in registration order; nulls and duplicates are never kept.
	 */
	private final ArrayList<PostActionListener> listeners = new ArrayList<PostActionListener>();

	public static synchronized PostActionManager getInstance() {
		if (instance == null) {
			instance = new PostActionManager();
		}
		return instance;
	}

	public void addListener(PostActionListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(PostActionListener listener) {
		listeners.remove(listener);
	}

	/** Likes the post, or takes the like back when the post is liked already. */
	public void like(final Context context, final Post post) {
		// The direction is decided from the post's state at call time: an unliked post is liked
		// and a liked one is unliked. The post itself is not changed here.
		final boolean like = !post.isLiked();
		final String postId = String.valueOf(post.id);
		for (PostActionListener l : copy()) {
			l.onLikePostStart(postId, like);
		}
		ApiCallback<BooleanResult> callback = new ApiCallback<BooleanResult>() {
			@Override
			public void onSuccess(BooleanResult result) {
				if (result != null && result.isSuccess()) {
					UmengReporter.onEvent(like ? "Action_Like" : "Action_UNLike");
					for (PostActionListener l : copy()) {
						// Hands back the same Post object that was passed to like.
						l.onLikePostSuccess(postId, post);
					}
				} else {
					for (PostActionListener l : copy()) {
						l.onLikePostFailure(postId, like, result == null ? null : result.message);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				String tip = ErrorMessages.getMessage(error, context);
				for (PostActionListener l : copy()) {
					l.onLikePostFailure(postId, like, tip);
				}
			}
		};
		// The same callback serves both endpoints; only the request differs.
		if (like) {
			DailyApi.likePost(UserManager.getInstance().getToken(), post.id, callback);
		} else {
			DailyApi.unlikePost(UserManager.getInstance().getToken(), post.id, callback);
		}
	}

	public void addComment(long postId, final String content, final OnCommentInputSend send) {
		final String id = String.valueOf(postId);
		for (PostActionListener l : copy()) {
			l.onAddCommentStart(id, content);
		}
		DailyApi.postComment(UserManager.getInstance().getToken(), postId, content, null, 0, new ApiCallback<BooleanResult>() {
			@Override
			public void onSuccess(BooleanResult result) {
				if (result != null && result.isSuccess()) {
					UmengReporter.onEvent("Action_Comment");
					for (PostActionListener l : copy()) {
						l.onAddCommentSuccess(id, content, result.message);
					}
					if (send != null) {
						send.onCommentReply(null, null);
					}
				} else {
					failed(result == null ? null : result.message);
				}
			}

			@Override
			public void onError(VolleyError error) {
				// Uses the application context, since no context is passed to addComment.
				failed(ErrorMessages.getMessage(error, AppContextHolder.getContext()));
			}

			private void failed(String tip) {
				for (PostActionListener l : copy()) {
					l.onAddCommentFailure(id, tip);
				}
				if (send != null) {
					// Maps a null message to an empty string, because a null error means success
					// to OnCommentInputSend.
					send.onCommentReply(tip == null ? "" : tip, null);
				}
			}
		});
	}

	/**
	 * Callbacks loop over a snapshot, so a listener may add or remove listeners while being
	 * notified without disturbing the loop.
	 */
	private ArrayList<PostActionListener> copy() {
		return new ArrayList<PostActionListener>(listeners);
	}
}
