/*
 * Feeds a ListView with a flat list of comments in which header rows and the empty-state row are
 * ordinary Comment objects marked by mItemType. setHotComments must run before setComments for a
 * hot section to appear. setHotComments keeps the hot list, with its own header, in hotComments.
 * setComments then rebuilds items as that hot section, followed by an all-comments header and the
 * rest. setEmptyState replaces everything with one placeholder row. getItemViewType maps mItemType
 * to one of four views so that recycled rows match their kind, and getView binds each row and
 * routes taps to the listener according to the user's rights.
 */
package com.drarario.daily.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarario.daily.FSMain;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Comments;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.util.Logger;

public class CommentAdapter extends BaseAdapter {

	private static final String TAG = CommentAdapter.class.getSimpleName();

	private Context context;
	private Comments comments = new Comments();
	/**
	 * Rows actually displayed, including the synthetic header and empty rows; every position-based
	 * method reads this list, and the list-building methods change it without calling
	 * notifyDataSetChanged, so the caller must do that.
	 */
	private Comments items = new Comments();
	/**
	 * Hot comments with their header row at index 0, kept apart so they can be put back on top and
	 * left out of getCommentCount.
	 */
	private Comments hotComments = new Comments();

	private Post post;

	public CommentAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final int TYPE_HOT_HEAD = 0;
	private final int TYPE_ALL_HEAD = 1;
	private final int TYPE_EMPTY = 2;
	private final int TYPE_COMMENT = 3;
	public final int TYPE_COUNT = 4;

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		Comment comment = (Comment) getItem(position);
		// Any other mItemType, including null, is drawn as a regular comment.
		if ("comment_hot_head".equals(comment.mItemType)) {
			type = TYPE_HOT_HEAD;
		} else if ("comment_all_head".equals(comment.mItemType)) {
			type = TYPE_ALL_HEAD;
		} else if ("comment_empty".equals(comment.mItemType)) {
			type = TYPE_EMPTY;
		} else {
			type = TYPE_COMMENT;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		CommentViewHolder viewHolder;
		View view;
		// A recycled convertView is reused as is because getViewTypeCount and getItemViewType make
		// the list hand back only a view of the same type; the cast below requires every view from
		// createItemView to be a TransformExItemView.
		if (convertView == null) {
			viewHolder = new CommentViewHolder();
			view = createItemView(type);
			viewHolder.itemView = (TransformExItemView) view;
			viewHolder.itemView.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (CommentViewHolder) view.getTag();
		}

		final Comment comment = items.get(position);
		viewHolder.itemView.setData(post, comment);
		// A new listener is set on every bind so that a tap acts on the comment now in this row,
		// not on the one the recycled view showed before.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				MainFragment fragment = MainFragment.getInstance();
				if (fragment == null || FSMain.getInstance() == null) {
					return;
				}
				// Guests are sent to the login screen and no listener method runs.
				if (!fragment.isUserLogin()) {
					fragment.openLogin(FSMain.getInstance());
					return;
				}

				boolean isCommentAction = false;
				// Only the regular comment view counts as a comment action; header and empty rows
				// arrive here with isCommentAction false.
				if (view != null && view instanceof CommentItemView) {
					isCommentAction = true;
				}
				if (listener == null || isCommentAction) {
					if (comment != null) {
						User currentUser = UserManager.getInstance().getUser();
						User actionUser = null;
						if (comment.user != null) {
							actionUser = comment.user;
						}
						boolean isCurrentCommentUser = false;
						if (actionUser != null) {
							isCurrentCommentUser = UserManager.getInstance().isCurrentUser(actionUser.id);
						}
						// Admins and the comment's own author get onCommentAction, and everyone
						// else gets onCommentClick; the post id is 0 when no post has been set.
						if ((currentUser != null && currentUser.isAdmin()) || isCurrentCommentUser) {
							listener.onCommentAction(view, comment, (post != null ? post.id : 0));
						} else {
							listener.onCommentClick(view, comment, (post != null ? post.id : 0));
						}
					}
				}
			}
		});
		return view;
	}

	private View createItemView(int type) {
		View view;
		{
			if (type == TYPE_HOT_HEAD) {
				view = new CommentItemHotHeadView(context);
			} else if (type == TYPE_ALL_HEAD) {
				view = new CommentItemAllHeadView(context);
			} else if (type == TYPE_EMPTY) {
				view = new CommentItemEmptyView(context);
			} else {
				view = new CommentItemView(context);
			}
		}
		return view;
	}

	public void setPost(Post post) {
		this.post = post;
	}

	/**
	 * Counts real comments by dropping the hot section and one all-comments header. For example, a
	 * hot header, 2 hot comments, an all header and 5 comments make 9 rows, and 9 - 3 - 1 = 5. In
	 * the empty state the single placeholder row gives 1 - 1 = 0.
	 */
	public int getCommentCount() {
		int size = items.size();
		if (hotComments != null && hotComments.size() > 0) {
			size -= hotComments.size();
		}
		if (size > 0) {
			size--;
		}
		Logger.debug(TAG, "size() = " + size);
		return size;
	}

	public int getTotalSize() {
		int size = items.size();
		Logger.debug(TAG, "size() = " + size);
		return size;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	public void clear() {
		items.clear();
	}

	public Comments getItems() {
		return items;
	}

	/**
	 * Leaves exactly one row, typed comment_empty, so the list shows the empty view instead of
	 * nothing.
	 */
	public void setEmptyState() {
		Logger.debug(TAG, "addEmptyToBeforeFlush");
		if (items != null) {
			items.clear();
		}

		if (items != null) {
			Comment emptyComment = new Comment();
			emptyComment.mItemType = "comment_empty";
			items.add(emptyComment);
		}
	}

	/**
	 * Inserts the hot header at index 0 of the caller's own list and then copies it, so hot itself
	 * gains an entry. Null or empty input leaves hotComments empty, and no hot section is shown.
	 */
	public void setHotComments(Comments hot) {
		Logger.debug(TAG, "addHotToBeforeFlush");
		if (hotComments != null) {
			hotComments.clear();
		}

		if (hot != null && !hot.isEmpty()) {
			Comment hotComment = new Comment();
			hotComment.mItemType = "comment_hot_head";
			hot.add(0, hotComment);

			hotComments.addAll(hot);
		}
	}

	/**
	 * Rebuilds items from scratch: the hot section from the last setHotComments call comes first,
	 * then an all-comments header and others. The header is inserted into others itself; when
	 * others is null or empty, no header is added and only the hot section remains.
	 */
	public void setComments(Comments others) {
		Logger.debug(TAG, "addToBeforeFlush");
		if (items != null) {
			items.clear();
		}

		if (hotComments != null && !hotComments.isEmpty()) {
			prependComments(hotComments);
		}

		if (others != null && !others.isEmpty()) {
			Comment allComment = new Comment();
			allComment.mItemType = "comment_all_head";
			others.add(0, allComment);

			appendComments(others);
		}
	}

	/**
	 * Order matters: the all-comments header goes on top of the current rows first, and then the
	 * hot section is placed above it. Calling this on a list that already has these headers adds
	 * them again.
	 */
	public void addHotCommentToHead() {
		Logger.debug(TAG, "addHotCommentToHead");
		if (items != null && !items.isEmpty()) {
			Comment allComment = new Comment();
			allComment.mItemType = "comment_all_head";
			items.add(0, allComment);
		}

		if (hotComments != null && !hotComments.isEmpty()) {
			prependComments(hotComments);
		}
	}

	public void appendComments(Comments others) {
		Logger.debug(TAG, "addToTail");
		if (items != null) {
			synchronized (items) {
				if (others != null && !others.isEmpty()) {
					items.addAll(others);
				}
			}
		}
	}

	public void prependComments(Comments others) {
		Logger.debug(TAG, "addToHead");
		if (items != null) {
			synchronized (items) {
				if (others != null && !others.isEmpty()) {
					items.addAll(0, others);
				}
			}
		}
	}

	/**
	 * Returns 0 when the list is empty, because get(-1) throws and the exception is only printed.
	 */
	public long getLastCommentId() {
		long id = 0;
		try {
			id = items.get(getCount() - 1).id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Also returns 0 when the list is empty; after setComments adds any header, index 0 holds a
	 * header row, not a real comment.
	 */
	public long getFirstCommentId() {
		long id = 0;
		try {
			id = items.get(0).id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Applies a like or unlike to every displayed copy of comment id. updateHotUpStatus changes
	 * the hot copy, and the loop changes the others, skipping entries that hotComments contains so
	 * the hot copy is not counted twice. hadHot is the number of matches to expect: 2 for a hot
	 * comment, 1 otherwise. For example, a hot id first matches its hot row, which is skipped,
	 * then its full-list row, which is updated, and the loop stops.
	 */
	public void updateUpStatusInList(TransformItemView sender, long id, boolean isUp) {
		if (items != null) {
			boolean refresh = false;
			// a hot comment is listed twice: once in the hot section, once in the full list
			int hadHot = 1;
			boolean isHot = updateHotUpStatus(id, isUp);
			if (isHot) {
				hadHot++;
			}
			synchronized (items) {
				for (Comment comment : items) {
					if (comment != null && id == comment.id) {
						if (!(isHot && hotComments.contains(comment))) {
							comment.isUp = isUp ? 1 : 0;
							if (isUp) {
								comment.upCnt++;
							} else {
								comment.upCnt--;
							}
						}
						refresh = true;
						hadHot--;
						if (hadHot == 0) {
							break;
						}
					}
				}
			}
			// The list is redrawn only when some row matched id.
			if (refresh) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Updates only the first hot entry with this id and reports whether one was found; it does not
	 * redraw the list.
	 */
	public boolean updateHotUpStatus(long id, boolean isUp) {
		boolean isHot = false;
		if (hotComments != null && !hotComments.isEmpty()) {
			synchronized (hotComments) {
				for (Comment comment : hotComments) {
					if (comment != null && id == comment.id) {
						comment.isUp = isUp ? 1 : 0;
						if (isUp) {
							comment.upCnt++;
						} else {
							comment.upCnt--;
						}
						isHot = true;
						break;
					}
				}
			}
		}
		return isHot;
	}

	/**
	 * Empties both lists, so a later setComments shows no hot section until setHotComments is
	 * called again.
	 */
	public void clearAllComments() {
		if (items != null && !items.isEmpty()) {
			items.clear();
		}
		if (hotComments != null && !hotComments.isEmpty()) {
			hotComments.clear();
		}
	}

	private OnCommentClickListener listener;

	public void setOnCommentClickListener(OnCommentClickListener listener) {
		this.listener = listener;
	}

	public interface OnCommentClickListener {
		public void onCommentClick(View view, Comment comment, long postId);

		public void onCommentAction(View view, Comment comment, long postId);
	}

	public class CommentViewHolder {
		TransformExItemView itemView;
	}
}
