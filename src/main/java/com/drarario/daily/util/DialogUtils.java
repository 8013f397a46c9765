/*
 * Builds and shows the app's custom dialogs: yes/no alerts, action menus for posts and comments,
 * share and login sheets, comment and reply input bars, loading spinners, a text edit box and a
 * blurred "more" menu. Each method makes a new Dialog from one of the private style factories,
 * inflates a layout into it, wires click and touch listeners, and then shows it; the loading
 * builders return the dialog unshown instead. Most menu clicks dismiss the dialog and report the
 * choice through one of the nested listener interfaces, and a null listener just means the dialog
 * closes. No state is kept between calls: every dialog, view and listener is local and is held
 * only by the anonymous callbacks that capture it.
 */
package com.drarario.daily.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.AppLinkHandler;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.ViewUtils;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.danmaku.v2.DanmakuManager;
import com.drarario.daily.ui.user.UserInterestReasonView;
import com.drarario.daily.ui.web.FSpopupView;
import com.drarario.daily.util.image.ImageBlur;
import com.drarario.daily.view.CommentInputBar;
import com.drarario.daily.view.MenuPopupWindow;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * 自定义的提示框和菜单操作框.
 */
public class DialogUtils {
	/** 不用动画的对话框，风格见DialogWithOutAnimation定义 */
	private static Dialog createDialogWithoutAnimation(Context context) {
		// Default factory used by nearly every builder below; it is also the non-fullscreen choice
		// in the login, loading and alert builders.
		return new Dialog(context, R.style.DialogWithOutAnimation);
	}

	/** 不用动画的全屏对话框 */
	private static Dialog createFullScreenDialog(Context context) {
		// Full-screen variant, picked by showImageAlert and by the login, loading and alert
		// builders when their fullscreen flag is true.
		return new Dialog(context, R.style.FullScreenDialogWithOutAnimation);
	}

	/** iphone风格的对话框 */
	@SuppressWarnings("unused")
	private static Dialog createIphoneDialog(Context context) {
		return new Dialog(context, R.style.IphoneDialog);
	}

	// 对话框的种类
	public static final int OPERATE_SHARE = 0;
	/**
	 * OPERATE_SHARE is reported by the report, delete, master and master-me menus, while
	 * OPERATE_REPORT comes only from showReportDialog.
	 */
	public static final int OPERATE_REPORT = 1;
	/**
	 * OPERATE_DELETE is reported by showDeleteDialog and showMasterMeDialog.
	 */
	public static final int OPERATE_DELETE = 2;
	/**
	 * OPERATE_MASTER is reported by showMasterDialog and showMasterMeDialog.
	 */
	public static final int OPERATE_MASTER = 3;
	/**
	 * OPERATE_REPLY and OPERATE_COMMENT_DELETE come only from showCommentOperateDialog, which does
	 * not send OPERATE_SHARE.
	 */
	public static final int OPERATE_REPLY = 4;
	public static final int OPERATE_COMMENT_DELETE = 5;

	/** 回调事件给创建界面 */
	public static interface OperateListener {
		/**
		 * @param type {@link #OPERATE_SHARE}/{@link #OPERATE_REPORT}/{@link #OPERATE_DELETE}
		 */
		public void onOperate(int type, String tag);
	}

	/** 回调两个动作给创建界面 */
	public static interface DualActionListener {
		/** 第一个动作 */
		public void onFirstAction();

		/** 第二个动作 */
		public void onSecondAction();
	}

	/**
	 * Same idea as OperateListener, but the callback receives a MenuPopupWindow.MenuItem in place
	 * of the item's label text.
	 */
	public static interface ViewOperateListener {
		/**
		 * @param type {@link #OPERATE_SHARE}/{@link #OPERATE_REPORT}/{@link #OPERATE_DELETE}
		 */
		public void onViewOperate(int type, MenuPopupWindow.MenuItem menuItem);
	}

	/** 回调事件给创建界面 */
	public static interface ReasonResultListener {
		/**
		 * @param resultOk 提交成功
		 */
		public void onReasonResult(Post post, boolean resultOk);
	}

	/** 回调请求结果给创建界面 */
	public static interface ResultDialogListener {
		/** 点击了确定 */
		public void onResultConfirm(Dialog dialog, boolean confirm, String msg);

		/** 点击取消 */
		public void onResultCancel(Dialog dialog);
	}
	
	/**
	 * 回调输入结果给创建界面.
	 */
	public static interface DialogInputListener {
		/** 点击确定 */
		public void onInputConfirm(Dialog dialog, String inputMsg);

		/** 点击取消 */
		public void onInputCancel(Dialog dialog);
	}
	
	/** 对话框按钮的点击回调 */
	public static interface DialogButtonListener {

		/**
		 * 点击确定.
		 * @param dialog 当前对话框
		 */
		public void onPositiveClick(Dialog dialog);

		/**
		 * 点击中间.
		 * @param dialog 当前对话框
		 */
		public void onNeutralClick(Dialog dialog);

		/**
		 * 点击取消.
		 * @param dialog 当前对话框
		 */
		public void onNegativeClick(Dialog dialog);
	}
	
	/** 显示更多操作框的回调 */
	public static interface MoreOperateListener {

		/**
		 * Each method runs after the dialog has already been dismissed, when the matching option
		 * (more_images_post, more_image or more_material) is clicked.
		 */
		public void onPostImages();

		public void onPickImage();

		public void onPickMaterial();

	}
	
	/** 回调对话框事件给创建界面 */
	public static interface DialogTimeListener {
		/**
		 * @param dialog 创建信息的dialog
		 */
		public void onDialogReady(Dialog dialog);
		
		/**
		 * @param dialog 创建信息的dialog
		 */
		public void onDialogDelay(Dialog dialog, long delayTimes);
	}
	
	/** 回调登录或分享的点击事件给创建界面 */
	public static interface ShareActionListener {
		/**
		 * Used both by the share sheet and by the login sheet; the login sheet calls only
		 * onShareWeixin, onShareWeibo and onShareQq.
		 */
		public void onShareFriend();
		
		public void onShareWeixin();
		
		public void onShareWeibo();
		
		public void onShareQzone();
		
		public void onShareQq();
		
		public void onShareCopyLink();
	}
	
	/**
	 * Full-screen picture notice that closes only when the image itself is clicked or the dialog
	 * is cancelled; touches elsewhere on the sheet do nothing.
	 */
	public static void showImageAlert(Context ctx) {
		final Dialog dialog = createFullScreenDialog(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_release_images_alert, null);
		
		((ImageView) menuView.findViewById(R.id.image_alert)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Consuming every touch without dismissing keeps taps on the blank area from closing the
		// notice. The menu dialogs below do the opposite and dismiss on the same view.
		menuView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // 屏蔽ROOT-VIEW的触控事件
			}
		});
		dialog.setContentView(menuView);
		dialog.show();
	}
	
	/**
	 * 显示更多操作框，高斯模糊效果.
	 * 
	 * @param bmp2Blur 模糊处理的背景图片数据
	 */
	public static void showMoreOperateDialog(Context ctx, Bitmap bmp2Blur, final MoreOperateListener moreOperateListener) {
		// The option views start invisible and are revealed by two delayed animations. The blurred
		// copy of bmp2Blur becomes the sheet's backdrop, and its drawables are released when the
		// dialog closes.
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_more_operate, null);
		ImageView root_image = (ImageView) menuView.findViewById(R.id.root_image);
		// With a null bitmap, or a null result from ImageBlur.blur, root_image keeps whatever
		// drawable the layout gives it.
		if (bmp2Blur != null) {
			Bitmap bmpBlurred = ImageBlur.blur(bmp2Blur, 5, 5);
			if (bmpBlurred != null) {
				root_image.setImageBitmap(bmpBlurred);
			}
		}
		
		// INFO 黑色背景区域拦截触控事件，并关掉对话框
		menuView.findViewById(R.id.root_blank).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		menuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Kept final so the click handlers, the dismiss listener and the delayed animation
		// runnables can all reach the same three views.
		final View more_images_post = menuView.findViewById(R.id.more_images_post);
		final View more_image = menuView.findViewById(R.id.more_image);
		final View more_material = menuView.findViewById(R.id.more_material);

		more_images_post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal comes first, so the dialog is already closing when the listener starts
				// its own screen or picker.
				dialog.dismiss();
				if (moreOperateListener != null) {
					moreOperateListener.onPostImages();
				}
			}
		});
		more_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (moreOperateListener != null) {
					moreOperateListener.onPickImage();
				}
			}
		});
		more_material.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (moreOperateListener != null) {
					moreOperateListener.onPickMaterial();
				}
			}
		});
		// All three options are hidden before show(); the runnables below make more_image and
		// more_material visible again from their animator callbacks.
		more_images_post.setVisibility(View.INVISIBLE);
		more_image.setVisibility(View.INVISIBLE);
		more_material.setVisibility(View.INVISIBLE);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();// 消失事件交给创建者处理
			}
		});
		// Cleanup is done on dismiss, not on cancel, because a cancelled dialog is also dismissed.
		// It stops any running option animation and unbinds the blurred backdrop and the whole
		// menu tree.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				more_images_post.clearAnimation();
				more_image.clearAnimation();
				more_material.clearAnimation();
				
				ViewUtils.unbindDrawables(root_image);
				ViewUtils.unbindDrawables(menuView);
			}
		});

		// Lets the back key cancel the sheet, and the cancel listener above then dismisses it.
		dialog.setCancelable(true);
		dialog.setContentView(menuView);
		dialog.show();
		
		// Posted to the main looper 10 ms after show() returns. It slides more_image from an
		// offset of (400, 400) back to (0, 0) over 150 ms while alpha dips 1 → 0.5 → 1.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					AnimatorSet animSetXY = new AnimatorSet();
		            ObjectAnimator x = ObjectAnimator.ofFloat(more_image, "translationX", 400F, 0F);
		            ObjectAnimator y = ObjectAnimator.ofFloat(more_image, "translationY", 400F, 0F);
		            ObjectAnimator alpha = ObjectAnimator.ofFloat(more_image, "alpha", 1F, 0.5F, 1F);
		            animSetXY.playTogether(x, y, alpha);
		            animSetXY.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationRepeat(Animator arg0) {
						}
						@Override
						public void onAnimationCancel(Animator arg0) {
							more_image.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationEnd(Animator arg0) {
							more_image.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationStart(Animator arg0) {
							// Making the view visible at start means it is seen during the slide.
							// Cancel and end set it again, so the view ends up visible however the
							// animation stops.
							more_image.setVisibility(View.VISIBLE);
						}
					});
		            animSetXY.setDuration(150).start();
				} catch (Exception e) {
					// If building or starting the animator throws, the option is still shown, just
					// without motion.
					more_image.setVisibility(View.VISIBLE);
				}
			}
		}, 10);

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					AnimatorSet animSetXY = new AnimatorSet();
		            // more_material moves only vertically: X stays at 0 and Y drops from 600 to 0,
		            // a longer travel than more_image's 400 with the same timing.
		            ObjectAnimator x = ObjectAnimator.ofFloat(more_material, "translationX", 0F, 0F);
		            ObjectAnimator y = ObjectAnimator.ofFloat(more_material, "translationY", 600F, 0F);
		            ObjectAnimator alpha = ObjectAnimator.ofFloat(more_material, "alpha", 1F, 0.5F, 1F);
		            animSetXY.playTogether(x, y, alpha);
		            animSetXY.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationRepeat(Animator arg0) {
						}
						@Override
						public void onAnimationCancel(Animator arg0) {
							more_material.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationEnd(Animator arg0) {
							more_material.setVisibility(View.VISIBLE);
						}
						@Override
						public void onAnimationStart(Animator arg0) {
							more_material.setVisibility(View.VISIBLE);
						}
					});
		            animSetXY.setDuration(150).start();
				} catch (Exception e) {
					more_material.setVisibility(View.VISIBLE);
				}
			}
		}, 10);
	}
	
	/**
	 * 内容选择理由的对话框.
	 */
	public static void showInterestReasonDialog(Context ctx, final Post post, final ReasonResultListener reasonResultListener) {
		// The dialog is not shown here. interestReason.load(post) runs last, and the dialog
		// appears only when the view reports onComplete, so a load that never completes shows
		// nothing.
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		final UserInterestReasonView interestReason = new UserInterestReasonView(ctx);
		interestReason.setOnResultListener(new UserInterestReasonView.ReasonListener() {
			
			@Override
			public void onError(String msg) {
				dialog.dismiss();
			}
			
			@Override
			public void onDismiss(boolean isReasonView) {
				dialog.dismiss();
				if (!isReasonView) {
					ToastUtil.showToast(R.string.s_user_interest_reason_submit_ok_tip);
				}
				if (reasonResultListener != null) {
					reasonResultListener.onReasonResult(post, isReasonView);
				}
			}
			
			@Override
			public void onComplete() {
				dialog.show();
			}
		});
		// The reason view is released on every path that closes the dialog, whether onError,
		// onDismiss or a back-key cancel.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				interestReason.onRelease();
			}
		});
		dialog.setContentView(interestReason);
		interestReason.load(post);
	}
	
	/** 显示FSpopupView的对话框 */
	public static void showFsPopupDialog(final Context ctx, final String url) {
		// Shows a pop-up web view for url. An app-link tap inside it hands off to AppLinkHandler
		// and then closes the dialog, and onRelease runs whenever the dialog closes.
		Logger.logDebug("DialogUtils", url);
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		final FSpopupView fsView = new FSpopupView(ctx);
		fsView.setOnUserOperatorListener(new FSpopupView.OnUserOperatorListener() {
			
			@Override
			public void onClose() {
				dialog.dismiss();
			}
			
			@Override
			public void onOpenNativeApp(String appLink) {
				// ctx must be an Activity here, because handleCallApp receives it cast to
				// Activity. The configuration carries a fixed topic id, normal camera source and
				// the main fragment as the return target.
				if (ctx != null) {
					final Configuration.Builder configurationBuilder = PublishDispatcher.getInstance().newConfigurationBuilder();
					configurationBuilder.setTopicId(8L).setCameraFrom(Configuration.FROM_NORMAL)
							.setTargetUIBack(Configuration.UIMainFragment);
					Configuration configuration = configurationBuilder.build();
		        	AppLinkHandler.getInstance().handleCallApp((Activity) ctx, appLink, null, configuration);
				}
				dialog.dismiss();
			}
		});
		fsView.setUrl(url);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				fsView.onRelease();
			}
		});
		dialog.setContentView(fsView);
		dialog.show();
	}
	
	/** 显示文本输入框 */
	public static void showCommentInputDialog(final Activity act, final Post post) {
		// With a null post nothing is built or shown.
		if (post == null) {
			return;
		}
		final Dialog dialog = createDialogWithoutAnimation(act);
		View menuView = LayoutInflater.from(act).inflate(R.layout.dialog_comment_input, null);
		final CommentInputBar commentInput = (CommentInputBar) menuView.findViewById(R.id.comment_send_bar);
		commentInput.setOnInputListener(new CommentInputBar.InputListener() {

			@Override
			public void onSend(String content) {
				if (post != null) {
					// Submits with an empty attachment list and 0L as the reply target. The dialog
					// is dismissed only on success, so after a failure the bar stays open with the
					// typed text.
					InteractionManager.getInstance().submitComment(act, post.id, content,
					new ArrayList<String>(), 0L, new InteractionManager.ActionCallback() {
								@Override
								public void onResult(boolean suc) {
									if (suc) {
										DanmakuManager.getInstance().addPost(post);
										dialog.dismiss();
									}
								}
							});
				}
			}

			@Override
			public void onCancel() {
			}
		});
		// Focus and the soft keyboard are requested before show(), so the input bar opens ready
		// for typing.
		commentInput.requestFocusToEdit(true);
		if (FSMain.getInstance() != null) {
			FSMain.getInstance().showKeyboardAtView(commentInput);
		}
		// INFO 蒙层的点击事件取消对话框并不拦截事件
		menuView.findViewById(R.id.comment_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// Closing by mask tap, back key or a successful send always drops edit focus and reapplies
		// MainFragment.currentTab to the main fragment.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				commentInput.requestFocusToEdit(false);
				if (MainFragment.getInstance() != null) {
					MainFragment.getInstance().setCurrentTab(MainFragment.currentTab);
				}
			}
		});
		dialog.setCancelable(true);
		dialog.setContentView(menuView);
		dialog.show();
	}
	
	/** 显示回复类型文本输入框, 带有回复人昵称 */
	public static void showReplyInputDialog(final Activity act, final Post post, final Comment reply) {
		// reply must be non-null: its authorName builds the hint and its userId is the reply
		// target sent with the comment.
		if (post == null) {
			return;
		}
		final Dialog dialog = createDialogWithoutAnimation(act);
		View menuView = LayoutInflater.from(act).inflate(R.layout.dialog_comment_input, null);
		final CommentInputBar commentInput = (CommentInputBar) menuView.findViewById(R.id.comment_send_bar);
		commentInput.setOnInputListener(new CommentInputBar.InputListener() {

			@Override
			public void onSend(String content) {
				if (post != null) {
					InteractionManager.getInstance().submitComment(act, post.id, content,
							new ArrayList<String>(), reply.userId, new InteractionManager.ActionCallback() {
										@Override
										public void onResult(boolean suc) {
											if (suc) {
												DanmakuManager.getInstance().addPost(post);
												// On success the hint is cleared and the tab is
												// reapplied before dismiss(); the dismiss listener
												// below then reapplies the tab a second time.
												commentInput.setHintText("");
												if (MainFragment.getInstance() != null) {
													MainFragment.getInstance().setCurrentTab(MainFragment.currentTab);
												}
												dialog.dismiss();
											}
										}
									});
				}
			}

			@Override
			public void onCancel() {
			}
		});
		// For an author named "A" the hint reads "回复@A:".
		String hintText = "回复@" + reply.authorName + ":";
		commentInput.setHintText(hintText);
		// The hint colour is the grey given by the hex string.
		commentInput.setHintTextColor(Color.parseColor("#7c7c7c"));
		
		commentInput.requestFocusToEdit(true);
		if (FSMain.getInstance() != null) {
			FSMain.getInstance().showKeyboardAtView(commentInput);
		}
		// INFO 蒙层的点击事件取消对话框并不拦截事件
		menuView.findViewById(R.id.comment_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentInput.setHintText("");
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				commentInput.requestFocusToEdit(false);
				if (MainFragment.getInstance() != null) {
					MainFragment.getInstance().setCurrentTab(MainFragment.currentTab);
				}
			}
		});
		dialog.setCancelable(true);
		dialog.setContentView(menuView);
		dialog.show();
	}
	
	/** 显示举报对话框 */
	public static void showReportDialog(Context ctx, final OperateListener operateListener) {
		// Share and report items dismiss first and then report their type together with the item's
		// displayed label as the tag. Cancel, back key and any touch on the blank area just close
		// the menu.
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_operate_report, null);
		final TextView shareItem = (TextView) menuView.findViewById(R.id.item_share);
		shareItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_SHARE, shareItem.getText().toString());
				}
			}
		});
		final TextView reportItem = (TextView) menuView.findViewById(R.id.item_report);
		reportItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_REPORT, reportItem.getText().toString());
				}
			}
		});
		TextView cancelItem = (TextView) menuView.findViewById(R.id.cancel);
		cancelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// INFO 空白区域拦截触控事件，并关掉对话框
		menuView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on the first MotionEvent of any kind, so the touch-down alone closes the
				// menu before any click could form.
				dialog.dismiss();
				return true; // 屏蔽DialogWithOutAnimation的ROOT-VIEW的触控事件
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();// 消失事件交给创建者处理
			}
		});
		dialog.setContentView(menuView);
		dialog.show();
	}

	/** 显示删除对话框 */
	public static void showDeleteDialog(Context ctx, final OperateListener operateListener) {
		// Same flow as showReportDialog, with the delete item reporting OPERATE_DELETE and its
		// label.
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_operate_delete, null);
		final TextView shareItem = (TextView) menuView.findViewById(R.id.item_share);
		shareItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_SHARE, shareItem.getText().toString());
				}
			}
		});
		final TextView deleteItem = (TextView) menuView.findViewById(R.id.item_del);
		deleteItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_DELETE, deleteItem.getText().toString());
				}
			}
		});
		TextView cancelItem = (TextView) menuView.findViewById(R.id.cancel);
		cancelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();// 消失事件交给创建者处理
			}
		});
		// INFO 空白区域拦截触控事件，并关掉对话框
		menuView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return true; // 屏蔽DialogWithOutAnimation的ROOT-VIEW的触控事件
			}
		});
		dialog.setContentView(menuView);
		dialog.show();
	}

	/** 显示主题对话框 */
	public static void showMasterDialog(Context ctx, final OperateListener operateListener) {
		// Same flow as showReportDialog, with the master item reporting OPERATE_MASTER.
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_operate_master, null);
		final TextView shareItem = (TextView) menuView.findViewById(R.id.item_share);
		shareItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_SHARE, shareItem.getText().toString());
				}
			}
		});
		final TextView masterItem = (TextView) menuView.findViewById(R.id.item_master);
		masterItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_MASTER, masterItem.getText().toString());
				}
			}
		});
		TextView cancelItem = (TextView) menuView.findViewById(R.id.cancel);
		cancelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();// 消失事件交给创建者处理
			}
		});
		// INFO 空白区域拦截触控事件，并关掉对话框
		menuView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return true; // 屏蔽DialogWithOutAnimation的ROOT-VIEW的触控事件
			}
		});
		dialog.setContentView(menuView);
		dialog.show();
	}

	/** 显示"我的"主题对话框 */
	public static void showMasterMeDialog(Context ctx, final OperateListener operateListener) {
		// Three-action version combining delete and master. Each item dismisses and then reports
		// its own type with its label.
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_operate_master_me, null);
		final TextView shareItem = (TextView) menuView.findViewById(R.id.item_share);
		shareItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_SHARE, shareItem.getText().toString());
				}
			}
		});
		final TextView deleteItem = (TextView) menuView.findViewById(R.id.item_del);
		deleteItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_DELETE, deleteItem.getText().toString());
				}
			}
		});
		final TextView masterItem = (TextView) menuView.findViewById(R.id.item_master);
		masterItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_MASTER, masterItem.getText().toString());
				}
			}
		});
		TextView cancelItem = (TextView) menuView.findViewById(R.id.cancel);
		cancelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();// 消失事件交给创建者处理
			}
		});
		// INFO 空白区域拦截触控事件，并关掉对话框
		menuView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return true; // 屏蔽DialogWithOutAnimation的ROOT-VIEW的触控事件
			}
		});
		dialog.setContentView(menuView);
		dialog.show();
	}

	/** 显示评论的操作对话框 */
	public static void showCommentOperateDialog(Context ctx, Comment comment, final OperateListener operateListener) {
		// comment must be non-null, since its authorName and content fill the s_comment_reply_text
		// format shown as the menu title. This menu has no root_blank touch handler, so it closes
		// through its items or the back key.
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_operate_comment, null);
		String replyMsg = String.format(ctx.getString(R.string.s_comment_reply_text), comment.authorName, comment.content);
		TextView replyMsgText = (TextView) menuView.findViewById(R.id.item_reply_title);
		replyMsgText.setText(replyMsg);
		final TextView replyItem = (TextView) menuView.findViewById(R.id.item_reply);
		replyItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_REPLY, replyItem.getText().toString());
				}
			}
		});
		final TextView deleteItem = (TextView) menuView.findViewById(R.id.item_del);
		deleteItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (operateListener != null) {
					operateListener.onOperate(OPERATE_COMMENT_DELETE, deleteItem.getText().toString());
				}
			}
		});
		TextView cancelItem = (TextView) menuView.findViewById(R.id.cancel);
		cancelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();// 消失事件交给创建者处理
			}
		});
		dialog.setContentView(menuView);
		dialog.show();
	}
	
	/**
	 * 显示推荐推送对话框
	 */
	public static void showPushNoticeDialog(Context ctx, int positon, String dialogContent, String negativeMsg,
			String neutralMsg, String positiveMsg, boolean dismiss, boolean isNew,
			final DialogButtonListener buttonListener) {
		// Only the negative and positive buttons get listeners, and each dismisses before calling
		// back. top_view is shown only when isNew is true, and any empty text argument leaves the
		// layout's own text in place.
		final Dialog dialog = createDialogWithoutAnimation(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_push_notice_view, null);
		LinearLayout top_view = (LinearLayout) menuView.findViewById(R.id.top_view);
		top_view.setVisibility(isNew ? View.VISIBLE : View.GONE);
		
		TextView push_dialog_desc = (TextView) menuView.findViewById(R.id.push_dialog_desc);
		if (!TextUtils.isEmpty(dialogContent)) {
			push_dialog_desc.setText(dialogContent);
		}
		TextView not_open_push_notice = (TextView) menuView.findViewById(R.id.not_open_push_notice);
		if (!TextUtils.isEmpty(negativeMsg)) {
			not_open_push_notice.setText(negativeMsg);
		}
		not_open_push_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (buttonListener != null) {
					buttonListener.onNegativeClick(dialog);
				}
			}
		});
		TextView open_push_notice = (TextView) menuView.findViewById(R.id.open_push_notice);
		if (!TextUtils.isEmpty(positiveMsg)) {
			open_push_notice.setText(positiveMsg);
		}
		open_push_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (buttonListener != null) {
					buttonListener.onPositiveClick(dialog);
				}
			}
		});
		// INFO 黑色背景区域拦截触控事件，并关掉对话框
		menuView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return true; // 屏蔽DialogWithOutAnimation的ROOT-VIEW的触控事件
			}
		});
		dialog.setContentView(menuView);
		dialog.show();
	}

	/** 显示登录对话框 */
	public static void showLoginDialog(Context ctx, final ShareActionListener shareListener) {
		// Windowed login sheet; see createLoginDialog.
		createLoginDialog(ctx, false, shareListener);
	}

	/** 显示全屏登录对话框 */
	public static void showFullScreenLoginDialog(Context ctx, final ShareActionListener shareListener) {
		// Full-screen login sheet; see createLoginDialog.
		createLoginDialog(ctx, true, shareListener);
	}

	private static void createLoginDialog(Context ctx, boolean isScreen, final ShareActionListener shareListener) {
		// isScreen picks the full-screen style. Unlike the operate menus, the login buttons call
		// the listener first and dismiss afterwards.
		final Dialog dialog = isScreen ? createFullScreenDialog(ctx) : createDialogWithoutAnimation(ctx);
		View menuView = LayoutInflater.from(ctx).inflate(R.layout.dialog_login, null);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();// 消失事件交给创建者处理
			}
		});

		// Same object as dialog, held in a separate final variable for the anonymous listeners
		// below.
		final Dialog loginDialog = dialog;
		menuView.findViewById(R.id.login_to_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareListener != null) {
					shareListener.onShareWeixin();
				}
				loginDialog.dismiss();
			}
		});
		
		menuView.findViewById(R.id.login_to_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareListener != null) {
					shareListener.onShareWeibo();
				}
				loginDialog.dismiss();
			}
		});
		
		menuView.findViewById(R.id.login_to_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareListener != null) {
					shareListener.onShareQq();
				}
				loginDialog.dismiss();
			}
		});
		
		menuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
			}
		});

		// INFO 空白区域拦截触控事件，并关掉对话框
		menuView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						loginDialog.dismiss();
						return true; // 屏蔽ROOT-VIEW的触控事件
					}
				});
		dialog.setContentView(menuView);
		dialog.show();
	}
	
	/**
	 * 显示分享对话框.
	 * [gif: gif]
	 */
	public static void showShareDialog(Context ctx, boolean gif, final ShareActionListener shareListener) {
		// Opposite to the operate menus, each share target calls the listener and then dismisses.
		final Dialog shareDialog = createDialogWithoutAnimation(ctx);
		
		// Both layouts must contain every id looked up below (six targets, cancel and root_blank);
		// a missing one makes findViewById return null and the setOnClickListener call throw.
		int resId = gif ? R.layout.dialog_share_gif : R.layout.dialog_share;
		View menuView = LayoutInflater.from(ctx).inflate(resId, null);
		shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();// 消失事件交给创建者处理
			}
		});
		
		// 分享到微信
		menuView.findViewById(R.id.share_to_weixin).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareListener != null) {
							shareListener.onShareWeixin();
						}
						shareDialog.dismiss();
					}
				});
		
		// 分享朋友圈
		menuView.findViewById(R.id.share_to_friend).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareListener != null) {
							shareListener.onShareFriend();
						}
						shareDialog.dismiss();
					}
				});
		
		// 分享到微博
		menuView.findViewById(R.id.share_to_weibo).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareListener != null) {
							shareListener.onShareWeibo();
						}
						shareDialog.dismiss();
					}
				});
		
		// 复制链接
		View shareCopyLinkView = menuView.findViewById(R.id.share_copy_link);
		shareCopyLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareListener != null) {
					shareListener.onShareCopyLink();
				}
				shareDialog.dismiss();
			}
		});
		
		// 分享到QQ
		menuView.findViewById(R.id.share_to_qq).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareListener != null) {
							shareListener.onShareQq();
						}
						shareDialog.dismiss();
					}
				});
		
		// 分享到空间
		menuView.findViewById(R.id.share_to_qzone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareListener != null) {
							shareListener.onShareQzone();
						}
						shareDialog.dismiss();
					}
				});
		
		// 取消
		menuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (shareDialog != null) {
							shareDialog.dismiss();
						}
					}
				});

		// INFO 空白区域拦截触控事件，并关掉对话框
		menuView.findViewById(R.id.root_blank).setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						shareDialog.dismiss();
						return true; // 屏蔽DialogWithOutAnimation的ROOT-VIEW的触控事件
					}
				});
		shareDialog.setContentView(menuView);
		shareDialog.show();
	}

	/**
	 * 创建数据加载对话框.
	 */
	public static Dialog createLoadingDialog(Activity act, String msg, boolean clipNavi, boolean cancel) {
		// Returns the dialog unshown; the caller owns show() and dismiss(). cancel governs both
		// the back key and outside touches.
		return loadingDialog(act, msg, cancel, false);
	}
	
	/** 全屏的Loading对话框 */
	public static Dialog createFullScreenLoadingDialog(Activity act, String msg, boolean clipNavi, boolean cancel) {
		// Same as createLoadingDialog, but built with the full-screen style.
		return loadingDialog(act, msg, cancel, true);
	}
	
	/**
	 * Shared body of the two loading builders. Only the style differs between them, chosen by
	 * fullscreen.
	 */
	private static Dialog loadingDialog(final Activity act, String mesg, boolean cancel, boolean fullscreen) {
		Dialog dialog = null;
		
		if (fullscreen) {
			dialog = createFullScreenDialog(act);
		}else {
			dialog = createDialogWithoutAnimation(act);
		}
		
		View loading = LayoutInflater.from(act).inflate(R.layout.dialog_loading, null);
		// A null or empty message keeps the layout's default text.
		if (!TextUtils.isEmpty(mesg)) {
			TextView msg = (TextView) loading.findViewById(R.id.msg);
			msg.setText(mesg);
		}
		
		dialog.setContentView(loading);
		// The same flag is applied to back-key cancel and to touch-outside cancel, so both are on
		// or both are off.
		dialog.setCancelable(cancel);
		dialog.setCanceledOnTouchOutside(cancel);
		return dialog;
	}
	
	/** 创建不可见的Loading对话框 */
	public static Dialog createInvisibleLoadingDialog(final Activity act, String mesg, boolean clipNavi, boolean cancel) {
		// Matches loadingDialog except that the whole content view is GONE. Callers get a dialog
		// with the same cancel rules but no visible spinner or text.
		Dialog dialog = createDialogWithoutAnimation(act);

		View loading = LayoutInflater.from(act).inflate(R.layout.dialog_loading, null);
		loading.setVisibility(View.GONE);
		
		if (!TextUtils.isEmpty(mesg)) {
			TextView msg = (TextView) loading.findViewById(R.id.msg);
			msg.setText(mesg);
		}
		
		dialog.setContentView(loading);
		dialog.setCancelable(cancel);
		dialog.setCanceledOnTouchOutside(cancel);
		return dialog;
	}
	
	/** 编辑对话框 */
	public static void showEditDialog(final Activity act, int inputType, String defaultMsg, final DialogInputListener inputListener) {
		// Neither button dismisses the dialog: the listener receives it and must call dismiss()
		// itself. With a null listener, both buttons do nothing.
		final Dialog dialog = createDialogWithoutAnimation(act);
		LayoutInflater plateInflater = LayoutInflater.from(act);
		View view = plateInflater.inflate(R.layout.dialog_alert_edit, null);
		final EditText editText = (EditText) view.findViewById(R.id.msg_edit);
		editText.setText(defaultMsg);
		// Puts the cursor after the default text, so "abc" gives selection 3, while null or empty
		// gives 0.
		editText.setSelection(TextUtils.isEmpty(defaultMsg) ? 0 : defaultMsg.length());
		// -1 is the sentinel for keeping the input type set by the layout.
		if (inputType != -1) {
			editText.setInputType(inputType); //用户输入类型，-1的时候用自定义的输入类型就行
		}
		dialog.setContentView(view);
		
		// 拦截事件，不让在对话框外的其他控件响应事件
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// 确定
		TextView positive = (TextView) view.findViewById(R.id.positive);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputListener != null) {
					inputListener.onInputConfirm(dialog, editText.getText().toString());
				}
			}
		});
		// 取消
		TextView neutral = (TextView) view.findViewById(R.id.negative);
		neutral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputListener != null) {
					inputListener.onInputCancel(dialog);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示信息对话框.
	 * 
	 * @param buttonId
	 *            按钮样式：1只显示中间按钮，2不显示中间按钮，3全部显示，其他同2
	 * @param msg
	 *            提示信息.
	 * @param dismiss
	 *            点击按钮后是否关闭对话框
	 * @param buttonListener
	 *            对话框的按钮监听回调
	 */
	public static void showAlertDialogWithButtons(final Activity act, int buttonId, String msg, String positive, String neutral, String negative, final boolean dismiss,
			final DialogButtonListener buttonListener) {
		// The parameter order here (positive, neutral, negative) is the same as
		// buildAlertDialog's, and the dialog is never fullscreen.
		buildAlertDialog(act, buttonId, msg, positive, neutral, negative, dismiss, false, buttonListener);
	}
	
	public static void showAlertDialogWithButtons(final Activity act, int buttonId, String msg, String negative, String neutral, String positive, final boolean dismiss,
			boolean fullscreen, final DialogButtonListener buttonListener) {
		// Its caller (PushReminder) hands the button texts in the order negative, neutral, positive.
		buildAlertDialog(act, buttonId, msg, positive, neutral, negative, dismiss, fullscreen, buttonListener);
	}

	/** 简单的弹出Alert框 */
	public static void showSimpleAlertDialog(final Activity act, int buttonId, String msg, final boolean dismiss,
			final DialogButtonListener buttonListener) {
		// Empty strings leave all three buttons with the labels from dialog_alert.
		buildAlertDialog(act, buttonId, msg, "", "", "", dismiss, false, buttonListener);
	}
	
	/** 显示全屏的对话框 */
	public static void showFullScreenAlertDialog(final Activity act, int buttonId, String msg, final boolean dismiss,
			final DialogButtonListener buttonListener) {
		// Same as showSimpleAlertDialog but with the full-screen style.
		buildAlertDialog(act, buttonId, msg, "", "", "", dismiss, true, buttonListener);
	}
	
	/**
	 * 构建对话框.
	 * 
	 * @param fullscreen
	 *            是否全屏
	 */
	private static void buildAlertDialog(final Activity act, int buttonId, String msg, String positive,
			String neutral, String negative, final boolean dismiss, boolean fullscreen, final DialogButtonListener buttonListener) {
		// Builds, configures and shows the alert in one go, so callers never get the Dialog back
		// except through the button callbacks.
		Dialog dialog = null;
		
		if (fullscreen) {
			dialog = createFullScreenDialog(act);
		}else {
			dialog = createDialogWithoutAnimation(act);
		}
		
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_alert, null);
		TextView msgTextView = (TextView) view.findViewById(R.id.msg);
		msgTextView.setText(msg);
		dialog.setContentView(view);

		// Final copy of the chosen dialog, needed because dialog is assigned in an if/else and
		// cannot be captured by the listeners.
		final Dialog alertDialog = dialog;

		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截事件，不让在对话框外的其他控件响应事件
				return true;
			}
		});

		// 分隔条
		final View leftDivider = view.findViewById(R.id.button_view_divider_left);
		final View rightDivider = view.findViewById(R.id.button_view_divider_right);
		
		// 确定
		final TextView positiveText = (TextView) view.findViewById(R.id.positive);
		if (!TextUtils.isEmpty(positive)) {
			positiveText.setText(positive);
		}
		positiveText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss is checked before the callback runs. When it is false the alert stays
				// open and the listener must close it through the Dialog argument.
				if (dismiss) {
					alertDialog.dismiss();
				}
				if (buttonListener != null) {
					buttonListener.onPositiveClick(alertDialog);
				}
			}
		});
		// 中间
		final TextView neutralText = (TextView) view.findViewById(R.id.neutral);
		if (!TextUtils.isEmpty(neutral)) {
			neutralText.setText(neutral);
		}
		neutralText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dismiss) {
					alertDialog.dismiss();
				}
				if (buttonListener != null) {
					buttonListener.onNeutralClick(alertDialog);
				}
			}
		});
		// 取消
		final TextView negativeText = (TextView) view.findViewById(R.id.negative);
		if (!TextUtils.isEmpty(negative)) {
			negativeText.setText(negative);
		}
		negativeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dismiss) {
					alertDialog.dismiss();
				}
				if (buttonListener != null) {
					buttonListener.onNegativeClick(alertDialog);
				}
			}
		});

		// Tracing the cases: 1 shows only the neutral button with the centred background. 3 shows
		// all three buttons and both dividers. 2 and any other value (0, 4, -1) hide the neutral
		// button and the left divider, leaving the positive button, right divider and negative
		// button.
		switch (buttonId) {
		case 1: // 隐藏左/右边按钮，只显示中间按钮
			leftDivider.setVisibility(View.GONE);
			rightDivider.setVisibility(View.GONE);
			positiveText.setVisibility(View.GONE);
			negativeText.setVisibility(View.GONE);
			// With the side buttons gone, the neutral button alone takes the centred button
			// background.
			neutralText.setBackgroundResource(R.drawable.bt_dialog_button_center);
			break;
		case 2: // 隐藏中间按钮和左边分隔条
			leftDivider.setVisibility(View.GONE);
			neutralText.setVisibility(View.GONE);
			break;
		case 3: // 都显示
			break;
		default: // 不填或者超出范围默认，隐藏左边分隔条和中间按钮，也是最普通的模式
			leftDivider.setVisibility(View.GONE);
			neutralText.setVisibility(View.GONE);
			break;
		}
		
		// Shown only after the switch, so hidden buttons never appear even briefly.
		dialog.show();
	}
}
