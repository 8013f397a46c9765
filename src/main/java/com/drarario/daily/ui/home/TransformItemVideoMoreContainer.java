/*
 * Vertical container that shows a header, up to three video rows and an expand footer built from a
 * list of transforms. Callers fill mTransforms with addToBeforeFlush or addToTail and then call
 * notifyDataSetChanged, which rebuilds all children in buildView; adding data alone changes
 * nothing on screen. Each non-null transform gets a row, but only the first MAX_ITEMS rows are
 * visible until the footer is tapped, which reveals them all and hides itself. Row clicks go to
 * the listener set through setAdapterItemViewClickListener, along with the row and the transform's
 * post.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.util.Logger;

public class TransformItemVideoMoreContainer extends LinearLayout {

	private static final String TAG = TransformItemVideoMoreContainer.class.getSimpleName();

	/**
	 * Created here and never reassigned in this class; addToTail locks on it while appending.
	 */
	private Transforms mTransforms = new Transforms();

	private final int MAX_ITEMS = 3;
	/**
	 * Rows visible before expanding: the list size capped at MAX_ITEMS.
	 */
	private int mRealItems = 0;
	private TransformAdapter2.OnPostClickListener onAdapterItemViewClickListener;

	public TransformItemVideoMoreContainer(Context context) {
		this(context, null);
	}

	public TransformItemVideoMoreContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		setOrientation(LinearLayout.VERTICAL);
		// The container starts empty and hidden until data is built.
		removeAllViews();
		setVisibility(View.GONE);
	}

	private void addChildViewTo(View child) {
		addView(child);
	}

	private void addChildViewIndexTo(View child, int index) {
		addView(child, index);
	}

	private void buildView() {
		removeAllViews();
		setVisibility(View.GONE);
		// An empty list leaves the container empty and hidden.
		if (mTransforms != null && mTransforms.size() > 0) {
			// Example: 5 transforms give 3, and 2 transforms give 2.
			mRealItems = mTransforms.size() >= MAX_ITEMS ? MAX_ITEMS : mTransforms.size();
			setVisibility(View.VISIBLE);
			// inner view header
			TransformItemVideoMoreViewHeader headerView = buildInnerHeaderView();
			// The header goes at index 0, above every row.
			addChildViewIndexTo(headerView, 0);
			for (final Transform transform : mTransforms) {
				// A null transform yields no row, so rows are counted by type, not by position.
				TransformItemVideoMoreView itemView = buildInnerItemView(transform);
				if (itemView != null) {
					addChildViewTo(itemView);
				}
			}
			// inner view footer
			final View footer = LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_inner_view_footer_expand, null);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the footer reveals every row.
					updateItemMoreVideoVisible(mTransforms.size());
					footer.setVisibility(View.GONE);
				}
			});
			addChildViewTo(footer);
			// Example: with 5 rows, rows 1 to 3 are shown, rows 4 and 5 are hidden, and the footer
			// stays visible.
			updateItemMoreVideoVisible(mRealItems);
			// The footer shows only when there are more than 3 items, so some are hidden.
			footer.setVisibility(mTransforms.size() > mRealItems ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Walks all children but counts only video rows, with j starting at 1, so the header and
	 * footer keep their own visibility.
	 */
	private void updateItemMoreVideoVisible(int visibleItems) {
		int itemCount = getChildCount();
		if (itemCount > 0) {
			int i = 0;
			int j = 1;
			while (i < itemCount) {
				View view = getChildAt(i);
				if (view instanceof TransformItemVideoMoreView) {
					if (j <= visibleItems) {
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
					j++;
				}
				i++;
			}
		}
	}

	private TransformItemVideoMoreViewHeader buildInnerHeaderView() {
		TransformItemVideoMoreViewHeader headerView = new TransformItemVideoMoreViewHeader(getContext());
		return headerView;
	}

	private TransformItemVideoMoreView buildInnerItemView(final Transform transform) {
		// A null transform returns null, and buildView skips it.
		TransformItemVideoMoreView itemView = null;
		if (transform != null) {
			itemView = new TransformItemVideoMoreView(getContext());
			itemView.setData(transform);
			// A final copy lets the listener pass this row as the clicked view.
			final TransformItemVideoMoreView author = itemView;
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onAdapterItemViewClickListener != null) {
						// Clicks are ignored when no listener is set or the transform has no post.
						if (transform.post != null) {
							onAdapterItemViewClickListener.onPostClick(author, transform.post);
						}
					}
				}
			});
		}
		return itemView;
	}

	public void notifyDataSetChanged() {
		buildView();
	}

	public void releaseView() {
		// Removes the children only; mTransforms keeps its data, so a later notifyDataSetChanged
		// rebuilds the same rows.
		removeAllViews();
	}

	public void addToBeforeFlush(Transforms transforms) {
		Logger.debug(TAG, "addToBeforeFlush");
		if (mTransforms != null) {
			// Always clears the list first, so null or empty input leaves it empty.
			mTransforms.clear();
		}
		if (transforms != null && !transforms.isEmpty()) {
			addToTail(transforms);
		}
	}

	public void addToTail(Transforms appends) {
		Logger.debug(TAG, "addToTail");
		if (mTransforms != null) {
			// The append happens while holding the list's lock.
			synchronized (mTransforms) {
				if (appends != null && !appends.isEmpty()) {
					mTransforms.addAll(appends);
				}
			}
		}
	}

	public void setAdapterItemViewClickListener(TransformAdapter2.OnPostClickListener listener) {
		onAdapterItemViewClickListener = listener;
	}

}
