/*
 * Binds one DanmakuLayout to one post. loadComments requests COMMENT_COUNT (50) comments and hands
 * them to a CommentsListener, and setComments turns comments into items for the layout. open,
 * close and toggleDanmaku start or stop the layout's animator and keep the enabled flag; pause and
 * resume respect that flag, so a closed display stays closed. Each open or close notifies the
 * listener passed in and then every registered update listener, and release drops the layout,
 * after which every layout call is skipped.
 */
package com.drarario.daily.ui.danmaku.v2;

import com.android.volley.VolleyError;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Comments;
import com.drarario.daily.api.model.CommentsResult;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.danmaku.CommentsListener;
import com.drarario.daily.ui.danmaku.DanmakuListener;
import com.drarario.daily.ui.danmaku.model.DanmakuItem;

import java.util.ArrayList;

/**
 * Drives one DanmakuLayout for one post: loads the post's comments, turns them into danmaku items
 * and opens or closes the display. Listeners hear every open or close.
 */
public class DanmakuHelper {

	private static final int COMMENT_COUNT = 50;

	private DanmakuLayout layout;
	/**
	 * Whether the display should be shown; pause and resume only act while this is true.
	 */
	private boolean enabled = false;
	private Post post;
	private String tag;
	private CommentsListener commentsListener;
	private final ArrayList<DanmakuListener> updateListeners = new ArrayList<DanmakuListener>();

	public DanmakuHelper(DanmakuLayout layout) {
		this.layout = layout;
	}

	public void loadComments(String tag, final Post post, final CommentsListener listener) {
		this.tag = tag;
		this.post = post;
		this.commentsListener = listener;
		// The tag, post and listener are stored before the null check, so a null post still
		// replaces what reload would use, and reload then does nothing.
		if (post == null) {
			return;
		}
		DailyApi.getComments(UserManager.getInstance().getToken(), post.id, COMMENT_COUNT, 0, 0, 0, new ApiCallback<CommentsResult>() {
			@Override
			public void onSuccess(CommentsResult result) {
				// The reference check drops replies that arrive after loadComments was called for
				// another post or clearDanmaku reset the post, so a slow reply for an old post
				// never reaches the listener.
				if (listener != null && result != null && result.comments != null && post == DanmakuHelper.this.post) {
					listener.onComments(result.comments);
				}
			}

			@Override
			public void onError(VolleyError error) {
			}
		});
	}

	/**
	 * Loads the comments of the current post again through the last listener given.
	 */
	public void reload() {
		if (post != null) {
			loadComments(tag, post, commentsListener);
		}
	}

	public boolean isShowing(Post other) {
		// Matches by id, not by reference, so a different Post object for the same post counts as
		// shown.
		return post != null && other != null && post.id == other.id;
	}

	public void setComments(String tag, Comments comments) {
		ArrayList<DanmakuItem> items = new ArrayList<DanmakuItem>();
		if (comments != null) {
			for (Comment comment : comments) {
				DanmakuItem item = new DanmakuItem();
				item.text = comment.content;
				item.imageUrl = comment.authorAtatar;
				items.add(item);
			}
		}
		if (layout != null) {
			layout.setDanmakuItemsData(items);
		}
	}

	/**
	 * Takes the comments and shows them at once.
	 */
	public void addComments(String tag, Comments comments) {
		setComments(tag, comments);
		// Passing null means only the registered update listeners hear about this open.
		open(null);
	}

	public void open(DanmakuListener listener) {
		enabled = true;
		if (layout != null) {
			layout.startAnimator();
		}
		notifyUpdate(listener);
	}

	public void close(DanmakuListener listener) {
		enabled = false;
		if (layout != null) {
			layout.stopAnimator();
		}
		notifyUpdate(listener);
	}

	public void toggleDanmaku(DanmakuListener listener) {
		if (enabled) {
			close(listener);
		} else {
			open(listener);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Closes the display and forgets its items and post, for a view bound to another post.
	 */
	public void clearDanmaku() {
		enabled = false;
		post = null;
		if (layout != null) {
			layout.stopAnimator();
			layout.setDanmakuItemsData(null);
		}
	}

	public void pause() {
		if (enabled && layout != null) {
			layout.stopAnimator();
		}
	}

	public void resume() {
		if (enabled && layout != null) {
			layout.startAnimator();
		}
	}

	public void release() {
		clearDanmaku();
		updateListeners.clear();
		commentsListener = null;
		DanmakuManager.getInstance().unregister(this);
		// The layout is nulled last because clearDanmaku, above, still needs it to stop the
		// animator and clear the items.
		layout = null;
	}

	public void addUpdateListener(DanmakuListener listener) {
		// Null and duplicate listeners are ignored, so each registered listener hears an update
		// once.
		if (listener != null && !updateListeners.contains(listener)) {
			updateListeners.add(listener);
		}
	}

	public void removeUpdateListener(DanmakuListener listener) {
		updateListeners.remove(listener);
	}

	public void setUpdateListener(DanmakuListener listener) {
		updateListeners.clear();
		addUpdateListener(listener);
	}

	private void notifyUpdate(DanmakuListener listener) {
		if (listener != null) {
			listener.onUpdate();
		}
		// Iterating over a copy lets a listener add or remove listeners from inside onUpdate
		// without a ConcurrentModificationException.
		for (DanmakuListener l : new ArrayList<DanmakuListener>(updateListeners)) {
			l.onUpdate();
		}
	}
}
