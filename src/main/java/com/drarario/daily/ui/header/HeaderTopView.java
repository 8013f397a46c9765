/*
 * Shows a tag's pinned posts as a short list above other content. load stores the HeaderParam and
 * requests the posts for param.tag.tagId; the callback stores the result (or null) and calls
 * buildView. buildView either hides the view or inflates a layout whose list is bound to a new
 * TransformAdapter built from the posts, and registers an interaction listener that keeps those
 * items current. mTransformAdapter is shared by the click and dialog callbacks, the interaction
 * listener and refreshPosts, and releaseView drops it and unregisters the listener. setImageLoader
 * must come before the build for the adapter to receive the loader.
 */
package com.drarario.daily.ui.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.PostMetas;
import com.drarario.daily.api.model.Posts;
import com.drarario.daily.api.model.PostsResult;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.api.model.Transforms;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.cache.PostCacheReader;
import com.drarario.daily.ui.home.TransformBuilder;
import com.drarario.daily.ui.home.TransformItemView;
import com.drarario.daily.ui.home.optimize.EmptyTransformListener;
import com.drarario.daily.ui.home.optimize.TransformAdapter;
import com.drarario.daily.ui.home.optimize.TransformDispatcher;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.FixHeightListview;

import in.srain.cube.image.ImageLoader;

import java.util.ArrayList;

public class HeaderTopView extends LinearLayout implements HeaderView {
	private static final String TAG = HeaderTopView.class.getSimpleName();
	/**
	 * Created anew on each non-empty build and nulled by releaseView; each user checks for null,
	 * because interaction events and dialog results can arrive before a build or after a release.
	 */
	private TransformAdapter mTransformAdapter;
	private PostClickListener onHeaderTopViewClickListener;
	
	private ImageLoader mImageLoader;
	private HeaderParam mHeaderParam;
	
	private Posts mPosts;
	
	public HeaderTopView(Context context) {
		this(context, null);
	}

	public HeaderTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Starts empty and hidden so nothing shows until a load finishes with posts.
	 */
	protected void initView() {
		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();
		setVisibility(View.GONE);
	}
	
	private void addChildViewTo(View childView) {
		this.addView(childView);
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
	}
	
	/**
	 * Widens the display range to all items (0 to getCount), turns on binding when scrolling is
	 * idle, and hands the displayed posts to the post cache; does nothing before a build.
	 */
	public void refreshPosts() {
		if (mTransformAdapter != null) {
			mTransformAdapter.setDisplayRange(0, mTransformAdapter.getCount());
			mTransformAdapter.setBindOnScrollStateIdle(true, TAG);
			ArrayList<Post> postList = mTransformAdapter.getDisplayingPosts();
			if (postList != null && !postList.isEmpty()) {
				PostCacheReader.getInstance().cachePosts(postList, TAG);
			}
		}
	}

	public void setPosts(Posts posts) {
		this.mPosts = posts;
	}
	
	@Override
	public void releaseView() {
		removeAllViews();
		if (mImageLoader != null) {
			mImageLoader = null;
		}
		// Unregisters the listener that buildView added so that InteractionManager stops calling
		// into this view.
		InteractionManager.getInstance().removeListener(mOperateChangeListener);
		if (mOperateChangeListener != null) {
			mOperateChangeListener = null;
		}
		if (mTransformAdapter != null) {
			mTransformAdapter = null;
		}
	}
	
	@Override
	public void buildView() {
		// Null or empty posts hide the view; this is also where a failed request ends up.
		if (mPosts == null || mPosts.isEmpty()) {
			this.removeAllViews();
			this.setVisibility(GONE);
		} else {
			// Old children are removed first so that repeated builds don't stack header layouts.
			this.removeAllViews();
			this.setVisibility(VISIBLE);
			View headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_header_top, null);
			FixHeightListview listView = (FixHeightListview) headerView.findViewById(R.id.listview);
			
			mTransformAdapter = new TransformAdapter(getContext(), mImageLoader);
			mTransformAdapter.setUnInterestReportEnable(false);
			// Reads mHeaderParam, which load sets before sending the request, so the build depends
			// on a prior load.
			mTransformAdapter.setItemAboveHeadType(mHeaderParam.itemAboveHeadType);
			mTransformAdapter.setListener(new EmptyTransformListener() {
				@Override
				public void onTransformClick(View view, Transform transform) {
					if (view != null && transform != null) {
						String readFrom = mHeaderParam.mReadFrom;
						String uiType = mHeaderParam.mUIType;
						// An empty read-from source is reported as the fallback label 其他 before
						// the click is dispatched.
						readFrom = TextUtils.isEmpty(readFrom) ? "其他" : readFrom;
						UmengReporter.setReadFrom(readFrom);
						TransformDispatcher.dispatchItem(FSMain.getInstance(), view, transform, uiType);
					}
				}

				@Override
				public void onTransformBound(View view, Transform transform) {
				}

				@Override
				public void onPostItemAction(View hintView, View actionView, final Post post, String postItemType) {
					if (FSMain.getInstance() != null) {
						DialogUtils.showInterestReasonDialog(FSMain.getInstance(), post, new DialogUtils.ReasonResultListener() {
							@Override
							public void onReasonResult(Post post, boolean isInterest) {
								// Only a not-interested answer removes the post; the null check
								// covers a release that happens while the dialog is open.
								if (mTransformAdapter != null && !isInterest) {
									mTransformAdapter.removePost(post.id);
								}
							}
						});
					}
				}
			});
			
			Transforms headerTransform = TransformBuilder.postsToTransforms(mPosts, true);
			mTransformAdapter.resetTransforms(headerTransform);
			listView.setAdapter(mTransformAdapter);
			
			addChildViewTo(headerView);
			// The listener is registered only once posts are shown, so that like, delete and meta
			// events update the visible items.
			InteractionManager.getInstance().addListener(mOperateChangeListener);
		}
	}
	
	/**
	 * Maps a post type string to a view type code: for example, video gives 3, gif 5 and
	 * pull_down_more 6. A null or unrecognised type falls back to 1.
	 */
	public int getItemViewType(Post post) {
		String type = post.type;
		if ("pull_down_more".equals(type)) {
			return 6;
		} else if ("photo".equals(type)) {
			return 0;
		} else if ("album".equals(type)) {
			return 2;
		} else if ("video".equals(type)) {
			return 3;
		} else if ("music".equals(type)) {
			return 4;
		} else if ("gif".equals(type)) {
			return 5;
		}
		return 1;
	}

	@Override
	public void load(HeaderParam param) {
		// Without a tag there is nothing to query, so no request is made and the current content
		// stays as it is.
		if (param == null || param.tag == null) { 
			return;
		}
		mHeaderParam = param;
		
		DailyApi.getZhidingPosts(UserManager.getInstance().getToken(), param.tag.tagId, new ApiCallback<PostsResult>() {

			@Override
			public void onResponse(PostsResult result) {
				// Cleared first so that a response lacking data or data.posts leaves the view
				// hidden rather than showing the previous posts.
				setPosts(null);
				if (result != null && result.data != null && result.data.posts != null) {
					setPosts(result.data.posts);
				}
				buildView();
			}

			@Override
			public void onErrorResponse(VolleyError e) {
				setPosts(null);
				buildView();
			}
		});
	}
	
	/**
	 * Keeps the shown items in step with likes, praises, deletions and meta loads reported
	 * elsewhere through InteractionManager.
	 */
	private InteractionManager.InteractionListenerAdapter mOperateChangeListener = new InteractionManager.InteractionListenerAdapter() {

		@Override
		public void onLikeChanged(TransformItemView view, long postId, boolean isLike) {
			if (mTransformAdapter != null) {
				mTransformAdapter.updateLikeState(view, postId, isLike);
			}
		}

		@Override
		public void onPraiseChanged(TransformItemView view, long postId, boolean isPraise) {
			// Praise changes reuse the like-state update, passing isPraise as the like flag.
			if (mTransformAdapter != null) {
				mTransformAdapter.updateLikeState(view, postId, isPraise);
			}
		}

		@Override
		public void onCommentAdded(long postId, long commentId) {
			if (mTransformAdapter != null) {
			}
		}
		
		@Override
		public void onPostPublished(long postId) {
		}

		@Override
		public void onPostDeleted(long postId) {
			if (mTransformAdapter != null) {
				mTransformAdapter.removePost(postId);
			}
		}
		
		@Override
		public void onPostMetasLoaded(final PostMetas postMetas) {
			Logger.d(TAG, "onMetaInfoUpdate");
			if (mTransformAdapter != null && postMetas != null) {
				mTransformAdapter.updatePostMetas(postMetas);
			}
		}
	};
	
	
	public static interface PostClickListener {
		public void onPostClick(View view, Post post);
	}
	
	public void setHeaderTopViewClickListener(PostClickListener postClickListener) {
		this.onHeaderTopViewClickListener = postClickListener;
	}
	
}
