/*
 * Shows one image-post entry of a feed list. initView inflates the layout and wires the click
 * handlers, and setData binds a Transform's Post into those views through applyItemTransformTo.
 * The bound Post is kept in mPost, which the click handlers and onAttachedToWindow read.
 * applyItemTransformTo derives the image size from the post's pixel sizes and stores it in
 * imageWidth and imageHeight, and reattachment outside a list reuses those values. A more button
 * toggles a tool state with a fade. The operate bar's danmaku button opens or closes overlay
 * comments through DanmakuHelper and mirrors that state back into the bar.
 */
package com.drarario.daily.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Active;
import com.drarario.daily.api.model.Comments;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.api.model.Transform;
import com.drarario.daily.ui.FSLinkConfig;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.danmaku.CommentsListener;
import com.drarario.daily.ui.danmaku.DanmakuListener;
import com.drarario.daily.ui.danmaku.v2.DanmakuHelper;
import com.drarario.daily.ui.danmaku.v2.DanmakuLayout;
import com.drarario.daily.ui.danmaku.v2.DanmakuManager;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.download.file.DownloadManager2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.view.OperateItemBar;

import in.srain.cube.image.CubeImageView;

/**
 * [图片帖子]类型消息项布局
 */
public class TransformItemImagePhotoView extends TransformItemView {

	/**
	 * Also serves as the key under which DanmakuHelper loads and stores this item's comments.
	 */
	private static final String TAG = TransformItemImagePhotoView.class.getSimpleName();

	private LinearLayout mOperateItemBarBox;
	private OperateItemBar mOperateItemBar;
	private TextView mStickTopView; // 置顶

    private TextView activeTagTextView; // 活动
    private TextView operateTagTextView; // 推送（运营）

	private TextView mExcerptTextView; // 标题
	private CubeImageView mTopicImg; // 主题图片;
	private in.srain.cube.image.ImageLoader mImageLoader;
	private ViewGroup mImageBox; //图片盒子，长方体
	private DanmakuLayout mDanmakuView;
	private DanmakuHelper mDanmakuHelper;
	/**
	 * The more button fades in and out via triggleTool, save downloads the post image, and get
	 * opens the camera flow for the post's frame.
	 */
	private View mPhotoImgMore, mPhotoImgSave, mPhotoImgGet;
	private View mActiveTagTopDivider;

	/**
	 * Last post bound by applyItemTransformTo; stays null until a transform with a non-null post
	 * arrives, so most handlers check it first.
	 */
	private Post mPost;
	private boolean mInit = false;
	/**
	 * Pixel size the image is displayed at; a height of 0 means the post had no usable ratio.
	 */
	private int imageHeight, imageWidth;

	/**
	 * Tool state last set by triggleTool; it changes before any animation starts, so toolUsing()
	 * reports the new state at once.
	 */
	private boolean mToolUsing = false;
	/**
	 * Height/width ratio of the bound post, or -1 when its sizes are missing; the box then wraps
	 * its content.
	 */
	private float mScale = -1;

	public TransformItemImagePhotoView(Context context) {
		super(context);
	}

	public TransformItemImagePhotoView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public TransformItemImagePhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	/**
	 * Outside a list, re-displays the image with the cached sizes; if nothing is bound yet,
	 * mPost.image throws a NullPointerException, which is caught and only logged.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isItemViewInnerListView()) {
			try {
				displayItemImage(mPost.image, mTopicImg, imageWidth, imageHeight, mImageLoader);
				Logger.debug(getClass().getSimpleName(), "onAttachedToWindow set image completed.");
			} catch (Exception e) {
				Logger.debug(getClass().getSimpleName(), "onAttachedToWindow exception occurred.");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setImageLoader(in.srain.cube.image.ImageLoader il) {
		// The shape handler is set on the passed loader object itself, so it also applies to
		// anything else using that loader.
		this.mImageLoader = il;
		this.mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	public boolean toolUsing() {
		return mToolUsing;
	}

	/**
	 *
	 * @param useDur 为 true 时直接切换显示状态，不使用动画
	 */
	public void triggleTool(final boolean using, boolean useDur) {
		mToolUsing = using;
		if (useDur) {
			mPhotoImgMore.setVisibility(using ? VISIBLE : View.GONE);
		} else {
			try {
				com.nineoldandroids.animation.AnimatorSet animSet = new com.nineoldandroids.animation.AnimatorSet();
				if (using) {
					animSet.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(mPhotoImgMore, "alpha", 1.0f, 0f, 1.0f));
				} else {
					animSet.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(mPhotoImgMore, "alpha", 1.0f, 1.0f, 0f));
				}
				animSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
					@Override
					public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
					}
					@Override
					public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
						mPhotoImgMore.setVisibility(using ? VISIBLE : View.GONE);
					}
					@Override
					public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
						mPhotoImgMore.setVisibility(using ? VISIBLE : View.GONE);
					}
					@Override
					public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
					}
				});
				animSet.setDuration(500).start();
			} catch (Exception e) {
				mPhotoImgMore.setVisibility(using ? VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void setData(Transform t) {
		// The base class handles the transform first, then the post is bound, then the header's
		// bottom line is updated from the bound state.
		super.setData(t);
		applyItemTransformTo(t);
		applyUpdateItemHeaderViewLineBottom();
	}

	@Override
	public void applyItemTransformTo(Transform t) {
		// A null transform or post leaves every view showing whatever was bound before.
		final Post post = t == null ? null : t.post;
		if (post != null) {
			mPost = post;

			if (post.isStickTop()) {
				mStickTopView.setVisibility(VISIBLE);
			} else {
				mStickTopView.setVisibility(GONE);
			}

			mStickTopView.setVisibility(post.isStickTop() ? View.GONE : View.GONE);

			// 顶部的 tools 设置
			triggleTool(false, true);

			// 活动
            activeTagTextView.setTag(null);
            activeTagTextView.setText("");
            activeTagTextView.setOnClickListener(null);
            activeTagTextView.setVisibility(post.hasActive() ? View.VISIBLE : View.GONE);
            boolean applyActive = post.hasActive() && post.id > 0L;
            if (applyActive) {
                activeTagTextView.setTag(post.active);
                activeTagTextView.setText("#" + post.active.title);

                activeTagTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the Active back from the view tag; a null or non-Active tag makes
                        // the click do nothing.
                        Object tag = activeTagTextView.getTag();
                        if (tag != null && tag instanceof Active) {
                            Active active = (Active) tag;
                            AppNavigator.showActiveDetail(active, true, true);
                        }
                    }
                });
            }
            activeTagTextView.setVisibility(applyActive ? View.VISIBLE : View.GONE);
            mActiveTagTopDivider.setVisibility(applyActive ? View.VISIBLE : View.GONE);

            // 推送（运营工具）
            operateTagTextView.setTag(null);
            String tactics = post.tactics;
            // Text and key are set only for a non-empty tagName with tagId > 0. For example, tagId
            // 12 and "Food" give the text "#Food" and the key "12#Food". Otherwise the tag stays
            // null and the label is hidden.
            String operateTag = "";
            if (!StringUtils.isEmpty(post.tagName) && post.tagId > 0) {
                operateTag = "#" + post.tagName;
                operateTagTextView.setTag(new String(post.tagId + "#" + post.tagName));
            }
            operateTagTextView.setText(operateTag);
            operateTagTextView.setVisibility(StringUtils.isEmpty(operateTag) ? View.GONE : View.VISIBLE);
            final Post tagPost = post;
            operateTagTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = operateTagTextView.getTag();
                    // Rebuilds the key from the captured post and navigates only if it matches the
                    // stored tag, ignoring case, so a null tag never opens a topic.
                    String targetTag = new String(tagPost.tagId + "#" + tagPost.tagName);
                    if (tag != null && targetTag.equalsIgnoreCase((String) tag)) {
                        AppNavigator.showTopicPage(tagPost.tagId, null);
                    }
                }
            });

            // 设置头部
            mItemViewAboveHeader.setItemAboveHeadType(mItemAboveHeadType);
            // Fills the header created in onCreateItemHeaderView with the transform and head type
            // held by the base class.
            mItemViewAboveHeader.setData(mItemTransform);

            // 帖子标题、内容
			String postExcerpt = post.excerpt;
			mExcerptTextView.setText(postExcerpt);
			mExcerptTextView.setVisibility(!StringUtils.isEmpty(postExcerpt) ? View.VISIBLE : View.GONE);

			// operate bar
			updateOperateItemBar(post);

			// danmaku 弹幕相关
			mDanmakuHelper.clearDanmaku();
			// Clears overlay comments from the previous binding, then syncs the bar's danmaku
			// button with the helper's state.
			updateDanmaku();


			// The ratio is height over width. For example, imageHeight 1200 and imageWidth 800
			// give mScale 1.5. A missing or non-positive size gives -1.
			int itemImageHeight = post.imageHeight;
			int itemImageWidth = post.imageWidth;
			if (itemImageHeight > 0 && itemImageWidth > 0) {
				//根据帖子原图，设置宽、高缩放值
				mScale = (float)itemImageHeight/(float)itemImageWidth;
			} else {
				mScale = -1;
			}

			imageWidth = getUIAvailableMaxWidth();
			// With an available width of 720 and mScale 1.5, the height becomes 1080. Without a
			// ratio it is 0, and the box wraps its content instead.
			imageHeight = mScale > 0 ? (int)(imageWidth * mScale) : 0;
			// Fixing the box height from the ratio makes its size independent of the image that
			// loads into it.
			ViewGroup.LayoutParams params = mImageBox.getLayoutParams();
			params.width = imageWidth;
			params.height = imageHeight > 0 ? imageHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
			mImageBox.setLayoutParams(params);

			Logger.debug("scale", "params image: h*w = " + post.imageHeight + "*" + post.imageWidth);
			Logger.debug("scale", "params item: h*w = " + itemImageHeight + "*" + itemImageWidth);
			Logger.debug("scale", "params image = " + post.image);
			// Uses the same sizes that onAttachedToWindow reuses later.
			displayItemImage(mPost.image, mTopicImg, imageWidth, imageHeight, mImageLoader);

		}
	}

	/**
	 * Image posts show no read state, so this is a no-op.
	 */
	@Override
	public void setBeenRead(boolean beenRead) {
	}

	@Override
	public void updateOperateItemBar(Post post) {
		// Extra fields are filled after the base update; a null post or missing bar skips them.
		super.updateOperateItemBar(post);
		if (mOperateItemBar != null && post != null) {
			mOperateItemBar.setAuthorAvatar(post.authorAvatar);
			mOperateItemBar.setLikeCount(post.likeCnt);
			mOperateItemBar.setLike(post.isLiked());
			mOperateItemBar.setCommentCount(post.commentCnt);
		}
	}

	@Override
	protected View onCreateItemHeaderView() {
		// Keeps the header reference that applyItemTransformTo fills on each bind.
		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.view_item_transform_header, null, false);
		mItemViewAboveHeader = (TransformItemAboveHeader) headerView.findViewById(R.id.item_top_header_view);
		return headerView;
	}


	@Override
	protected View initView() {
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.view_item_transform_image_photo, null, false);

		// 置顶
		mStickTopView = (TextView) itemView.findViewById(R.id.stick_top);

		// 弹幕
		mDanmakuView = (DanmakuLayout) itemView.findViewById(R.id.danmakuView);
		// Every overlay operation in this view goes through this helper around the layout.
		mDanmakuHelper = new DanmakuHelper(mDanmakuView);

		mActiveTagTopDivider = (View) itemView.findViewById(R.id.activetag_top_divider);

		// 图片
		// More...
		mPhotoImgMore = itemView.findViewById(R.id.image_more);
		mPhotoImgMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the current state with animation.
				triggleTool(!toolUsing(), false);
			}
		});

		// Save
		mPhotoImgSave = itemView.findViewById(R.id.photo_save);
		mPhotoImgSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the post and its image URL to the download manager; with no post bound,
				// an error toast is shown instead.
				if (mPost != null) {
					String url = mPost.image;
					String saveUrl = url;
					DownloadManager2.getInstance().downloadImage(mPost, saveUrl, 1);
				} else {
					ToastUtil.showToast(getContext().getString(R.string.s_error_post_image_get));
				}
			}
		});

		// Get
		mPhotoImgGet = itemView.findViewById(R.id.photo_get);
		mPhotoImgGet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the post's extra metadata has a frame. It builds a link config
				// from the frame ids and a camera configuration (topic id 8, normal source, return
				// to the main fragment) and dispatches both.
				if (mPost != null && mPost.metaExtra != null && mPost.metaExtra.hasFrame()) {
					FSLinkConfig config = FSLinkConfig.fromIds(mPost.metaExtra.frame);

					Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
					builder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL).setTargetUIBack(Configuration.UIMainFragment);
					Configuration config2 = builder.build();

					AppNavigator.dispatchLink(FSMain.getInstance(), config, config2);
				}
			}
		});

		// 图片
		mTopicImg = (CubeImageView) itemView.findViewById(R.id.image);

		// 长方形盒子，放 mTopicImg
		mImageBox = (ViewGroup) itemView.findViewById(R.id.image_box);

		// tag
        activeTagTextView = (TextView) itemView.findViewById(R.id.activeTag);
        operateTagTextView = (TextView) itemView.findViewById(R.id.operateTag);

		// 标题
		mExcerptTextView = (TextView) itemView.findViewById(R.id.excerpt);

		// 操作条盒子
		mOperateItemBarBox = (LinearLayout) itemView.findViewById(R.id.operateItemBarBox);
		// 操作条
		mOperateItemBar = (OperateItemBar) itemView.findViewById(R.id.operateItemBar);
		// All bar items are disabled first; then only like, danmaku and share are enabled without
		// titles, plus the comment request hint.
		mOperateItemBar.iconsize(2).enableAll(false);
		mOperateItemBar.enableLike(true).enableLikeTitle(false, View.GONE);
		mOperateItemBar.enableDanmaku(true).enableDanmakuTitle(false, View.GONE);
		mOperateItemBar.enableShare(true).enableShareTitle(false, View.GONE);
		mOperateItemBar.enableCommentRequest(true);
		mOperateItemBar.setOnOperateBarItemClickListener(new OperateItemBar.OnOperateBarItemClickListener() {

			@Override
			public void onLikeClick() {
				if (mPost != null) {
					doLikeClick();
				}
			}

			@Override
			public void onCommentClick() {
				if (mPost != null) {
					String shareUrl = mPost.url;
					String title = mContext.getString(R.string.s_ui_title_post_detail);
					AppNavigator.showWebPostPage(mPost, shareUrl, title, true);
				}
			}

			@Override
			public void onAvatarClick() {
				if (mPost != null) {
					AppNavigator.showUserHomeById(mPost.authorId, true, false);
				}
			}

			@Override
			public void onShareClick() {
				if (FSMain.getInstance() != null && mPost != null) {
					ShareHelper.getInstance().showShareDialog(FSMain.getInstance(), mPost);
				}
			}

			@Override
			public void onCommentHintClick() {
				if (mPost != null) {
					doCommentRequest();
				}
			}

			@Override
			public void onDanmaClick() {
				// If the overlay is on, it is closed; otherwise comments are loaded under TAG,
				// stored and then opened. The bar button is updated only inside these callbacks,
				// after the helper reports back.
				if (mPost != null || mDanmakuHelper != null) {
					if (mDanmakuHelper.isEnabled()) { // 如果弹幕可见
						mDanmakuHelper.close(new DanmakuListener() {
							@Override
							public void onUpdate() {
								updateDanmaku();
							}
						});
					} else {
						// 开启弹幕显示
						mDanmakuHelper.loadComments(TAG, mPost, new CommentsListener() {
							@Override
							public void onComments(Comments item) {
								mDanmakuHelper.setComments(TAG, item);
								// 更新到界面显示
								mDanmakuHelper.open(new DanmakuListener() {
									@Override
									public void onUpdate() {
										updateDanmaku();
									}
								});
							}
						});

					}
				}
			}

		});

		applyItemDivider(itemView.findViewById(R.id.item_view_divider), true);

		// 默认隐藏标签
		activeTagTextView.setVisibility(View.GONE);
		operateTagTextView.setVisibility(View.GONE);

		return itemView;
	}


	private void doCommentRequest() {
		// Does nothing when no MainFragment instance exists. Without login it opens the login flow
		// instead of the dialog.
		MainFragment mf = MainFragment.getInstance();
		if (mf != null) {
			if (!mf.isUserLogin()) {
				mf.openLogin(FSMain.getInstance());
			} else {
				if (mPost != null) {
					// 注册弹幕
					DanmakuManager.getInstance().register(mDanmakuHelper);
					DialogUtils.showCommentInputDialog(FSMain.getInstance(), mPost);
				}
			}
		}
	}

	private void doUserClick() {
		Logger.debug(TAG, "doUserClick");
		if (mPost != null) {
			AppNavigator.showUserHomeById(mPost.authorId, true, false);
		}
	}

	private void doLikeClick() {
		Logger.debug(TAG, "doLikeClick");
		if (mPost != null) {
			// Passes this view along with the post so the interaction manager can act on both.
			InteractionManager.getInstance().onPostLikeClicked(FSMain.getInstance(), this, mPost);
		}
	}

	private void updateDanmaku() {
		// Sets the bar's danmaku button from whether the overlay is currently enabled.
		mOperateItemBar.setDanmaku(mDanmakuHelper.isEnabled());
	}

}
