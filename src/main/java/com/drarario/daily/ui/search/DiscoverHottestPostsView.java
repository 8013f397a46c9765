/*
 * Loads hot post boxes from the API and stacks one DiscoverHottestPostBoxView per box vertically.
 * load sends the request with the current user token. On success or failure it stores the result,
 * or null, rebuilds the children through buildView and then notifies the listener. The view starts
 * hidden and becomes visible only when a response supplies a non-null box list.
 */
package com.drarario.daily.ui.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.HotPostBox;
import com.drarario.daily.api.model.HotPostBoxes;
import com.drarario.daily.api.model.HotPostBoxesResult;
import com.drarario.daily.logic.account.UserManager;

public class DiscoverHottestPostsView extends LinearLayout {

	private static final String TAG = DiscoverHottestPostsView.class.getSimpleName();
	private PostsLoadListener onResultListener;

	/**
	 * Null means no data, which keeps the view hidden.
	 */
	private HotPostBoxes mHotPostBoxes;

	public DiscoverHottestPostsView(Context context) {
		this(context, null);
	}

	public DiscoverHottestPostsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	protected void initView() {
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		setVisibility(View.GONE);
	}

	private void addChildViewTo(View view) {
		addView(view);
	}

	public void setActive(HotPostBoxes hotPostBoxes) {
		this.mHotPostBoxes = hotPostBoxes;
	}

	public void releaseView() {
		removeAllViews();
	}

	/**
	 * Every rebuild first removes all children, so repeated loads do not pile up boxes. A null
	 * list hides the view; a non-null but empty list shows it with no children.
	 */
	public void buildView() {
		if (null == mHotPostBoxes) {
			removeAllViews();
			setVisibility(View.GONE);
		} else {
			removeAllViews();
			setVisibility(View.VISIBLE);

			if (null != mHotPostBoxes && !mHotPostBoxes.isEmpty()) {
				for (HotPostBox hotPostBox : mHotPostBoxes) {
					// Each box view is created in code with this view's context and added in list
					// order.
					DiscoverHottestPostBoxView itemView = new DiscoverHottestPostBoxView(getContext());
					itemView.setHotPostBox(hotPostBox);
					addChildViewTo(itemView);
				}
			}
		}
	}

	public void load() {
		DailyApi.getHotAreas(UserManager.getInstance().getToken(), new ApiCallback<HotPostBoxesResult>() {

			@Override
			public void onSuccess(HotPostBoxesResult result) {
				// Resetting to null first means a response without boxes clears the previous ones
				// instead of keeping them on screen.
				setActive(null);
				if (null != result && null != result.hotPostBoxes) {
					setActive(result.hotPostBoxes);
				}
				buildView();
				
				// The listener is told only after the view has been rebuilt, so the page status
				// changes once the content is in place.
				if (null != onResultListener) {
					onResultListener.onLoaded();
				}
			}
			
			@Override
			public void onFailure(VolleyError error) {
				setActive(null);
				buildView();
				
				if (null != onResultListener) {
					// Failures are reported with an empty message; the Volley error is not passed
					// on.
					onResultListener.onLoadFailed("");
				}
			}
		});
	}

	public void setOnResultListener(PostsLoadListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	public interface PostsLoadListener {
		
		public void onLoaded();
		
		public void onLoadFailed(String errMsg);
	}

}
