/*
 * Abstract base fragment that puts a subclass's content view above an emoticon keyboard, lets the
 * user type text and attach album images, and sends the result as a comment on the current post.
 * Pressing send runs checkImageCount, commitComment, doCompress and then doCommit, which
 * configures the shared PublishDispatcher and QiniuStorageManager singletons and starts the
 * upload. Listeners for publish status and album results are registered in onViewCreated and
 * removed in onDestroyView. Publish events from the singleton are filtered by this fragment's
 * runtime class name, so each subclass reacts only to its own publish. imageModels holds the
 * images shown in the row, and uploadPaths is rebuilt from it on each send.
 */
package com.drarario.daily.ui.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.model.Comment;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.ImageCompressor;
import com.drarario.daily.logic.InvokerManager;
import com.drarario.daily.logic.account.InteractionManager;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.upload.QiniuStorageManager;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.comment.keyboard.EmoticonsKeyboardHelper;
import com.drarario.daily.ui.comment.keyboard.ImageTextMixEmoticonsKeyBoard;
import com.drarario.daily.ui.comment.keyboard.KeyboardItemType;
import com.drarario.daily.ui.danmaku.v2.DanmakuManager;
import com.drarario.daily.ui.post.ImageURLModel;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.zxy.tiny.callback.FileBatchCallback;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Collections;

import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

/**
 * 带表情，图片输入的基础FRAGMENT
 */
public abstract class EmoticonKeyBoardInputFragment extends SlidingBackFragment implements FuncLayout.OnFuncKeyBoardListener {

	private static final String TAG = EmoticonKeyBoardInputFragment.class.getSimpleName();
	/**
	 * Runtime subclass name, set in onViewCreated. It is stored as the configuration's target UI
	 * in doCommit and compared in publishCallback, so it must be set before any commit.
	 */
	private String simpleClassName = "";
	
	/**
	 * Created lazily by showCommentLoading and nulled by dismissCommentLoading, so each publish
	 * gets a fresh dialog.
	 */
	protected Dialog commentLoadingDialog;
	/**
	 * 键盘
	 */
	private ImageTextMixEmoticonsKeyBoard keyboard;
	
	/**
	 * 复合键盘及图片输入
	 */
	private ViewGroup keyboardInnerBox, imagesInputBox;
	protected ViewGroup operateItemBar;
	private View dividerLine;//分割线
	
	/**
	 * Comment being replied to, or null for a top-level comment; passed as the target when
	 * sending.
	 */
	protected Comment replyComment;
	
	private RecyclerView recyclerView;
	private ImageListAdapter imageAdapter;
	/** 用户选择的图片uri  */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	/** 图片画廊  */
	private ArrayList<ImageURLModel> imageModels = new ArrayList<ImageURLModel>();
	/** 压缩后待上传的图片  */
	private ArrayList<String> uploadPaths = new ArrayList<String>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			post = (Post) getArguments().getSerializable("param_object_post");
		}
	}
	
	protected Post post;
	
	@Override
	public View createContentView(ViewGroup parent, Bundle savedInstanceState) {
		super.createContentView(parent, savedInstanceState);
		View myView = layoutInflater.inflate(R.layout.fragment_emoticon_keyboard_input, null);
		
		keyboardInnerBox = (ViewGroup) myView.findViewById(R.id.keyboard_inner_box);
		imagesInputBox = (ViewGroup) myView.findViewById(R.id.comment_images_input);
		// A new list on every view creation, because onDestroyView clears and nulls it.
		imageModels = new ArrayList<ImageURLModel>();
		
		updateImagesVisibility(false);

		operateItemBar = (ViewGroup) myView.findViewById(R.id.operateItemBarBox);
		// The empty listener makes the bar clickable, so taps on it are consumed by the bar
		// instead of reaching views behind it.
		operateItemBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		dividerLine = myView.findViewById(R.id.keyboard_input_view_above_line_divider);//顶部分割线
		
		initKeyboard(myView);
		
		View contentView = createInnerContentView(parent, savedInstanceState);
		// Index 0 places the subclass content before the children already in keyboardInnerBox.
		keyboardInnerBox.addView(contentView, 0);
		
		recyclerView = (RecyclerView) myView.findViewById(R.id.recycler_view);
		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(llm);
		imageAdapter = new ImageListAdapter(context);
		recyclerView.setAdapter(imageAdapter);
		imageAdapter.setCommentAdapter(new ImageListAdapter.OnImageOperatorListener() {
			@Override
			public void onImageClick(View v) {
				
			}
			
			@Override
			public void onImageOperate(View v, ImageURLModel model) {
				// The list is nulled in onDestroyView, so a late delete click is ignored.
				if (!viewCreated || imageModels == null) {
					return;
				}
				
				// Walks backwards so that removing an entry does not shift unvisited ones, and
				// every entry with the same URL is removed; for example, a path added twice
				// disappears with one delete.
				for (int i = imageModels.size() - 1; i >= 0; i--) {
					if (model.getImgUrl().equals(imageModels.get(i).getImgUrl())) {
						imageModels.remove(i);
					}
				}
				
				// When the last image is removed the whole image row is hidden instead of showing
				// an empty adapter.
				if (imageModels.size() == 0) {
					updateImagesVisibility(false);
				} else {
					imageAdapter.setImages(imageModels);
				}
				
				updateSendButton();
			}
		});
		

		return myView;
	}
	
	protected abstract View createInnerContentView(ViewGroup container, Bundle savedInstanceState);
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		simpleClassName = this.getClass().getSimpleName();
		Logger.debug(TAG , "TAG = " + TAG + ", TAG_REAL = " + simpleClassName);
		// 注册评论发布状况回调
		PublishDispatcher.getInstance().addListener(publishCallback);
		// 注册相册图片选择回调
		InvokerManager.getInstance().registerCallback(10003, activityResultListener);
		
		// initKeyboard runs in createContentView, so keyboard is normally set by the time this
		// runs.
		if (null != keyboard) {
			keyboard.setEmoticonImputFragment(this);
		}
		updateSendButton();
	}
	
	@Override
	public void onDestroyView() {
		// Unregisters the singleton callbacks first, then detaches listeners and drops view
		// references; later callbacks rely on viewCreated and null checks to do nothing.
		super.onDestroyView();
		
		// 注销评论发布状况回调
		PublishDispatcher.getInstance().removeListener(publishCallback);
		// 注销相册图片选择回调
		InvokerManager.getInstance().unregisterCallback(10003);
		if (isNotNull(recyclerView)) {
			recyclerView.setAdapter(null);
			recyclerView = null;
		}
		
		if (isNotNull(keyboard)) {
			keyboard.removeOnFuncKeyBoardListener(this);
			keyboard.setEmoticonImputFragment(null);
			if (null != keyboard.getEtChat()) {
				keyboard.getEtChat().setOnSizeChangedListener(null);
			}
			if (null != keyboard.getBtnSend()) {
				keyboard.getBtnSend().setOnClickListener(null);
			}
			if (null != keyboard.getAddImageView()) {
				keyboard.getAddImageView().setOnClickListener(null);
			}
			keyboard  = null;
		}
		if (keyboardInnerBox != null) {
			keyboardInnerBox = null;
		}
		if (imagesInputBox != null) {
			imagesInputBox = null;
		}
		if (isNotNull(operateItemBar)) {
			operateItemBar.setOnClickListener(null);
			operateItemBar = null;
		}
		if (isNotNull(imageAdapter)) {
			imageAdapter.setCommentAdapter((ImageListAdapter.OnImageOperatorListener) null);
			imageAdapter = null;
		}
		
		if (imageModels != null) {
			imageModels.clear();
			imageModels = null;
		}
		
		if (selectedPaths != null) {
			selectedPaths.clear();
			selectedPaths = null;
		}
	}
	
	@Override
	protected void loadData() {
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != keyboard) {
			// Collapses the keyboard panel whenever the fragment leaves the foreground.
			keyboard.reset();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		setReplyTarget(null);
		resetComment();
		if (isNotNull(publishCallback)) {
			publishCallback = null;
		}
	}
	
	/**
	 * When activity is null the login check is skipped and the commit goes ahead. uploadPaths must
	 * already be filled by checkImageCount.
	 */
	protected void commitComment(String pContent, Comment pTarget) {
		if (null != activity) {
			if (!AppNavigator.isUserLoggedIn()) {
				AppNavigator.showShareDialog(activity, false);
				return;
			}
		}
		
		Logger.debug(TAG, "notifyCommitComment: " + pContent);
		doCompress(pContent, pTarget, uploadPaths);
	}
	
	private void doCompress(final String pContent, final Comment pTarget, ArrayList<String> paths) {
		Logger.debug(TAG, "doCompress: " + pContent);
		// Only a non-empty path list triggers compression; null or empty goes straight to doCommit
		// as a text-only comment.
		if (null != paths && paths.size() > 0) {
			String dialogMsg = getString(R.string.s_dialog_image_doing);
			final Dialog dialog = DialogUtils.createLoadingDialog(activity, dialogMsg, false, false);
			dialog.show();
			ImageCompressor.getInstance().compress(paths, null, new FileBatchCallback() {
				@Override
				public void callback(boolean isSuccess, String[] outfile) {
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					// A result that arrives after the view is gone is dropped. Nothing is sent.
					if (!viewCreated) {
						return;
					}
					if (isSuccess) {
						// Copies the compressor's output array into a list, and a null array gives
						// an empty list, which doCommit treats as content mode.
						ArrayList<String> out = new ArrayList<String>();
						if (outfile != null) {
							for (final String file: outfile) {
								out.add(file);
							}
						}
						doCommit(pContent, pTarget, out);
						
					} else {
						// On compression failure the comment loading dialog is closed and nothing
						// is published.
						dismissCommentLoading();
						ToastUtil.show(getString(R.string.s_compress_image_fail));
					}
				}
			});
		} else {
			doCommit(pContent, pTarget, paths);
		}
	}
	
	private void doCommit(String pContent, Comment pTarget, ArrayList<String> paths) {
		Logger.debug(TAG, "doCommit: , inputText = " + pContent + ", paths = " + (paths != null ? paths.toString() : "NULL"));
		// Without a post there is no id to attach the comment to, so nothing is published.
		if (null == post) {
			return;
		}
		long postId = post.id;
		Configuration.Builder builder = PublishDispatcher.getInstance().newConfigurationBuilder();
		// The target UI set here is this fragment's class name; publishCallback later uses it to
		// recognise its own publish events.
		builder.setPostId(postId).setCameraFrom(Configuration.FROM_COMMENT_IMAGES).setTargetUIBack(simpleClassName);
		Configuration configuration = builder.build();
		PublishDispatcher.getInstance().setConfiguration(configuration);
		
		QiniuStorageManager qiniuStorageIns = QiniuStorageManager.getInstance();
		// The storage manager is a shared singleton, so it is reset before this comment's fields
		// and tasks are set.
		qiniuStorageIns.reset();
		qiniuStorageIns.setUploadType(4);
		qiniuStorageIns.setOwnerId(pContent);
		qiniuStorageIns.setSourceId(post.id);
		// The reply id is the replied comment's userId, or 0 for a top-level comment.
		qiniuStorageIns.setReplyId(pTarget != null ? pTarget.userId : 0L);
		
		if (paths != null) {
			// Reverses the list in place, so tasks are queued in the opposite order of selection:
			// selected [a, b, c] gives tasks c, b, a.
			Collections.reverse(paths);
			Logger.debug(TAG, "reversed paths: " + paths);
		}
		// Content mode means no image tasks are queued, and startUpload is told so.
		boolean isContentMode = (null == paths || paths.isEmpty()) ? true : false;
		if (!isContentMode) {
			for (String uri: paths) {
				QiniuStorageManager.RequestTask task = new QiniuStorageManager.RequestTask();
				task.key = qiniuStorageIns.generateKey();
				task.path = uri;
				qiniuStorageIns.addTask(task);
			}
		}
		qiniuStorageIns.startUpload(isContentMode);
		
		// Fires onPublishRequest on all listeners; the one whose class name matches shows the
		// loading dialog.
		PublishDispatcher.getInstance().notifyPublishRequest();
	}
	
	/**
	 * Only a successful result changes anything. It adds the post to DanmakuManager, closes the
	 * keyboard, runs the subclass hook, clears the reply target, text and images, and resets the
	 * keyboard.
	 */
	protected void notifyCommitCommentCallback(boolean result) {
		Logger.debug(TAG, "notifyCommitCommentCallback: result = " + result);

		if (result) {
			if (result) {
				DanmakuManager.getInstance().addPost(post);
			}
			
			toggleInputKeyboard(false);
			onCommentCommitted();
			setReplyTarget(null);
			resetComment();
			if (result) {
				resetInput(false);
			}
		}
	}
	
	protected void notifyDeleteCommentCallback(boolean result) {
		Logger.debug(TAG, "notifyDeleteCommentCallback: result = " + result);
		if (result) {
			toggleInputKeyboard(false);
		}
	}
	
	/**
	 * Hook for subclasses, called after a successful commit and before the input is cleared.
	 */
	protected void onCommentCommitted() {
		
	}
	
	protected void notifyOnCommentReplyRequestClick(final Comment comment) {
		Logger.debug(TAG, "notifyOnCommentReplyRequestClick");
		// Opens the input before setting the reply target, so the hint shows the replied author.
		toggleInputKeyboard(true);
		setReplyTarget(comment);
	}
	
	protected void notifyOnCommentRequestClick() {
		Logger.debug(TAG, "notifyOnCommentRequestClick");
		toggleInputKeyboard(true);
		String hintStr = getString(R.string.s_comment_hint);
		if (keyboard != null) {
			keyboard.getEtChat().setHint(hintStr);
		}
		setReplyTarget(null);
	}
	
	/**
	 * The second assignment decides the result: the box is visible only when the operate bar is
	 * not VISIBLE and at least one image is selected. For example, 2 images with the bar INVISIBLE
	 * shows it, and 0 images hides it whatever show is.
	 */
	protected void updateImagesVisibility(boolean show) {
		if (null != imagesInputBox) {
			imagesInputBox.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		boolean isOpItemBarShowing = operateItemBar != null && operateItemBar.getVisibility() == View.VISIBLE ? true : false;
		boolean isImagesSelected = imageModels != null && imageModels.size() > 0;
		if (null != imagesInputBox) {
			imagesInputBox.setVisibility(isOpItemBarShowing || !isImagesSelected ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * 显示或隐藏与软键盘相关的View
	 * @param isShow true 表示软键盘相关的View将显示出来，操作按钮组件将被隐藏
	 * 					  false 表示软键盘相关的View将被隐藏，操作按钮组件将显示出来
	 */
	protected void toggleInputKeyboard(boolean isShow) {
		// The operate bar is hidden first so that updateImagesVisibility sees the new bar state.
		setOperateBarVisible(!isShow);
		updateImagesVisibility(isShow);
		if (null != keyboard) {
			// Focus follows the keyboard state, so the edit text can't take focus while the input
			// is closed.
			keyboard.getEtChat().setFocusable(isShow);
			if (isShow) {
				sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(keyboard.getEtChat());
				updateSendButton();
			} else {
				sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(keyboard.getContext());
			}
		}
	}
	
	/**
	 * 隐藏或显示操作底部操作栏
	 * @param show
	 */
	protected void setOperateBarVisible(boolean show) {
		if (null != operateItemBar) {
			// INVISIBLE instead of GONE keeps the bar's space in the layout; the divider copies
			// whichever state the bar ends in.
			operateItemBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			
			if (null != dividerLine) {
				dividerLine.setVisibility(operateItemBar.getVisibility());
			}
		}
	}
	
	protected void hideInputPanel() {
		if (null != keyboard) {
			keyboard.showNothing();
		}
		
		if (null != operateItemBar) {
			// Unlike setOperateBarVisible, this uses GONE, so the bar also gives up its layout
			// space.
			operateItemBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * true only collapses the keyboard panel; false also closes the soft keyboard and shows the
	 * operate bar again.
	 */
	protected void resetInput(boolean isSoftKeyBoard) {
		if (isSoftKeyBoard) {
			if (null != keyboard) {
				keyboard.reset();
			}
		} else {
			toggleInputKeyboard(false);
			if (null != keyboard) {
				keyboard.reset();
			}
		}
	}


	/**
	 * 表情listener
	 */
	sj.keyboard.interfaces.EmoticonClickListener emoticonListener = new sj.keyboard.interfaces.EmoticonClickListener() {

		@Override
		public void onEmoticonClick(Object object, int actionType, boolean isDel) {

			// Delete is handled before the object check, so it works even when object is null.
			if (isDel) {// 删除动作
				EmoticonsKeyboardHelper.deleteEmoticon(keyboard.getEtChat());
				return;
			}

			// Items of IMAGE_TYPE are ignored here; only Emojicon and EmoticonEntity items produce
			// text.
			if (null != object && actionType != KeyboardItemType.IMAGE_TYPE) {
				String content = null;// 文本内容
				if (object instanceof Emojicon) {
					Emojicon emojicon = (Emojicon) object;
					content = emojicon.getEmoji();
				} else if (object instanceof sj.keyboard.data.EmoticonEntity) {
					sj.keyboard.data.EmoticonEntity faceText = (sj.keyboard.data.EmoticonEntity) object;
					content = faceText.getContent();
				}
				if (!TextUtils.isEmpty(content)) {// 输入文本
					// Inserts at the selection start, so any selected text is left in place and
					// the emoticon goes before it.
					int index = keyboard.getEtChat().getSelectionStart();
					keyboard.getEtChat().getText().insert(index, content);
				}
			}
		}
	};

	/**
	 * 初始化表情键盘控件
	 * @param myView
	 */
	private void initKeyboard(View myView) {
		keyboard = (ImageTextMixEmoticonsKeyBoard) myView.findViewById(R.id.ek_bar);// 自定义控件
		EmoticonsKeyboardHelper.initEditText(keyboard.getEtChat());
		keyboard.setAdapter(EmoticonsKeyboardHelper.createAdapter(context, emoticonListener));// 添加表情Adapter
		keyboard.addOnFuncKeyBoardListener(this);

		keyboard.getAddImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the number of images already in the row to the album screen, under
				// request code 10003.
				AppNavigator.startAlbumListForResult(FSMain.getInstance(), imageModels.size(), "comment", 10003);
			}
		});
		
		keyboard.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
			
			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
			}
		});
		
		keyboard.getBtnSend().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!viewCreated) {
					return;
				}
				// Reads the text at click time, so edits up to the moment of sending are included.
				final String pContent = keyboard.getEtChat().getText().toString();
				if (AppConfig.DEBUG) {
					ToastUtil.show("OnSendBtnClick: " + pContent);
				}
				
				// checkImageCount also rebuilds uploadPaths, which commitComment passes on to
				// doCompress.
				if (checkImageCount()) {
					updateImagesVisibility(false);
					commitComment(pContent, replyComment);
				}
			}
		});
	}
	
	private void deleteComment(Post post, final Comment comment) {
		// The loading dialog passes true where the comment loading dialog passes false.
		final Dialog dialog = DialogUtils.createLoadingDialog(activity, "", false, true);
		dialog.show();
		InteractionManager.getInstance().deleteComment(post, comment, new InteractionManager.ActionCallback() {
			
			@Override
			public void onResult(boolean result) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The result is forwarded whether true or false; notifyDeleteCommentCallback only
				// acts on true.
				notifyDeleteCommentCallback(result);
			}
		});
	}
	
	@Override
	public void OnFuncPop(int height) {
		Logger.debug(TAG, "OnFuncPop: " + height);
	}

	@Override
	public void OnFuncClose() {
		Logger.debug(TAG, "OnFuncClose");
		// When the panel closes, the operate bar comes back; the image row then stays hidden
		// because the bar is VISIBLE; the reply target is cleared.
		setOperateBarVisible(true);
		updateImagesVisibility(false);
		setReplyTarget(null);
	}
	
	/**
	 * Besides answering, this closes the input whenever the bar is found hidden, so a caller that
	 * gets true finds the input already closed.
	 */
	public boolean isInputBarHidden() {
		boolean hidden = operateItemBar != null && (operateItemBar.getVisibility() != View.VISIBLE);
		if (hidden) {
			toggleInputKeyboard(false);
		}
		return hidden;
	}
	
	private boolean checkImageCount() {
		// 每次提交重新收集待上传图片
		if (uploadPaths != null) {
			// Cleared first so that a second press of send does not add the same paths twice.
			uploadPaths.clear();
		}
		if (imageModels != null && imageModels.size() > 0) {
			for (final ImageURLModel model: imageModels) {
				// Entries of type "add" and entries with a null URL are not uploaded.
				if (model.getImgUrl() != null && !"add".equals(model.getType())) {
					uploadPaths.add(model.getImgUrl());
				}
			}
		}
		
		// More than 6 paths rejects the send with a toast; for example 7 images returns false and
		// nothing is committed, while 6 passes.
		if (uploadPaths != null && uploadPaths.size() > 6) {
			ToastUtil.show("图片数量不能大于6张");
			return false;
		}
		return true;
	}
	
	private void addImagePath(final String path) {
		ImageURLModel model = new ImageURLModel();
		model.setImgUrl(path);
		// No duplicate check, so the same path picked twice appears twice.
		imageModels.add(model);
	}
	
	public void showCommentLoading() {
		if (viewCreated && null != activity) {
			// The dialog is created once and reused until dismissCommentLoading nulls it.
			if (commentLoadingDialog == null) {
				String loadingStr = activity.getString(R.string.s_comment_doing);
				commentLoadingDialog = DialogUtils.createLoadingDialog(activity, loadingStr, false, false);
			}
			if (null != commentLoadingDialog && !commentLoadingDialog.isShowing()) {
				commentLoadingDialog.show();
			}
		}
	}
	
	public void dismissCommentLoading() {
		// Does nothing after the view is gone, so a dialog that is still open stays referenced.
		if (viewCreated && null != commentLoadingDialog && commentLoadingDialog.isShowing()) {
			commentLoadingDialog.dismiss();
			commentLoadingDialog = null;
		}
	}
	
	public boolean hasImages() {
		return imageModels != null && imageModels.size() > 0;
	}
	
	private void updateSendButton() {
		if (null != keyboard) {
			keyboard.updateButtonSend();
		}
	}
	
	protected void setReplyTarget(final Comment comment) {
		// Ignored before the view exists or after it is destroyed, since the hint needs the
		// keyboard.
		if (!viewCreated) {
			return ;
		}
		
		replyComment = comment;
		if (keyboard != null) {
			if (comment != null) {
				// The reply hint is filled with the author's name.
				String strFormat = String.format(getString(R.string.s_comment_reply_at), comment.authorName);
				keyboard.getEtChat().setHint(strFormat);
			} else {
				keyboard.getEtChat().setHint(getResources().getString(R.string.s_comment_hint));
			}
		}
	}
	
	private void resetComment() {
		// Both onDestroy and a successful commit call this; after the view is gone it returns at
		// once.
		if (!viewCreated) {
			return;
		}
		
		replyComment = null;
		if (keyboard != null) {
			keyboard.getEtChat().setText("");
		}
		if (imageModels != null && imageModels.size() > 0) {
			imageModels.clear();
			// Clears the adapter as well, so the row does not keep showing images that were
			// removed from the list.
			imageAdapter.clearImages();
		}
		if (uploadPaths != null && uploadPaths.size() > 0) {
			uploadPaths.clear();
		}
	}
	
	protected CommentAdapter.OnCommentClickListener itemClickListener = new CommentAdapter.OnCommentClickListener() {
		
		@Override
		public void onCommentClick(View v, Comment comment, long postId) {
			// Clicks from a different post, or before the post is loaded, are ignored.
			if (!viewCreated || post == null || post.id != postId) {
				return;
			}
			notifyOnCommentReplyRequestClick(comment);
		}

		@Override
		public void onCommentAction(View v, final Comment comment, long postId) {
			if (!viewCreated || post == null || post.id != postId) {
				return;
			}
			DialogUtils.showCommentOperateDialog(FSMain.getInstance(), comment, new DialogUtils.OperateListener() {
				
				@Override
				public void onOperate(int operate, String title) {
					Logger.debug(TAG, "operate onItemClick position = " + operate + ", title = " + title);
					switch (operate) {
					// Operate 4 opens the reply input for this comment.
					case 4:
						if (AppConfig.DEBUG) {
							Logger.debug(TAG, "REPLY: " + title);
						}
						notifyOnCommentReplyRequestClick(comment);
						break;
					// Operate 5 asks for confirmation, and only the positive button calls
					// deleteComment.
					case 5:
						DialogUtils.showSimpleAlertDialog(FSMain.getInstance(), 2, context.getString(R.string.s_msg_delete_comment), true, new DialogUtils.DialogButtonListener() {
							
							@Override
							public void onPositiveClick(Dialog dialog) {
								deleteComment(post, comment);
							}
							
							@Override
							public void onNeutralClick(Dialog dialog) {
							}
							
							@Override
							public void onNegativeClick(Dialog dialog) {
							}
						});
						break;
					}
				}
			});
		}
	};

	/** 侦听发布状态 */
	private PublishDispatcher.PublishListener publishCallback = new PublishDispatcher.PublishListener() {
		@Override
		public void onImageChooseFinished(final String tag) {
			if (!viewCreated) {
				return;
			}
		}
		
		@Override
		public void onPublishRequest(final String tag, final Configuration configuration) {
			if (!viewCreated) {
				return;
			}
			
			// Several fragments may listen to the singleton; only the one whose class name matches
			// the configuration shows its dialog.
			if (PublishDispatcher.getInstance().isMatchingKey(configuration, simpleClassName)) {
				Logger.debug(PublishDispatcher.TAG , "callback.onPublishRequest：" + simpleClassName);
				showCommentLoading();
			}
		}
		
		@Override
		public void onPublishStarted(final String tag, final Configuration configuration) {
			if (!viewCreated) {
				return;
			}
		}

		@Override
		public void onPublishFinished(final String tag, final Configuration configuration) {
			if (!viewCreated) {
				return;
			}
			
			// Finish and failure both only close the loading dialog; the success handling is in
			// notifyCommitCommentCallback.
			if (PublishDispatcher.getInstance().isMatchingKey(configuration, simpleClassName)) {
				Logger.debug(PublishDispatcher.TAG , "callback.onPublishFinished：" + simpleClassName);
				
				dismissCommentLoading();
			}
		}
		
		@Override
		public void onPublishFailed(final String tag, final Configuration configuration) {
			if (!viewCreated) {
				return;
			}
			
			if (PublishDispatcher.getInstance().isMatchingKey(configuration, simpleClassName)) {
				Logger.debug(PublishDispatcher.TAG , "callback.onPublishFaild：" + simpleClassName);
				
				dismissCommentLoading();
			}
		}
	};
	
	InvokerManager.InvokerCallback activityResultListener = new InvokerManager.InvokerCallback() {
		@Override
		public void onInvokeSuccess(final int requestCode, final int resultCode, final Intent data) {
			// 非RESULT_OK时不处理
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			
			switch (requestCode) {
			case 10003:
				if (null != data) {
					// The "select_pic_count" extra holds the selected path list, and it replaces
					// selectedPaths.
					selectedPaths = data.getStringArrayListExtra("select_pic_count");
				}
				
				// New picks are appended after the images already in imageModels, not substituted
				// for them.
				for (int i = 0; selectedPaths != null && i < selectedPaths.size(); i++) {
					addImagePath(selectedPaths.get(i));
				}
				
				// imageModels is null after onDestroyView, so a result that arrives then skips the
				// UI update.
				if (imageModels != null) {
					updateImagesVisibility(true);
					imageAdapter.setImages(imageModels);
					updateSendButton();
				}
				break;
			}
		}

		@Override
		public void onInvokeFailure(int requestCode, int resultCode, Intent data) {
			
		}
	};

}
