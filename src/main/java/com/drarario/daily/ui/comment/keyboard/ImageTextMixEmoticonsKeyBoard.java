/*
 * A keyboard bar built on XhsEmoticonsKeyBoard with an add-images button, a text field, an
 * emoticon panel and an apps panel. It overrides the layout hooks to inflate its own bar and panel
 * and keeps references to both for showNothing. A text watcher on the chat field tracks whether
 * there is text and calls updateButtonSend. That method also asks an optional attached fragment
 * whether images are selected. onClick sends each button id to its action: -1 toggles the emoticon
 * panel, -2 toggles the apps panel at a fixed height, and the voice button swaps between text and
 * voice input.
 */
package com.drarario.daily.ui.comment.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.drarario.daily.R;
import com.drarario.daily.ui.comment.EmoticonKeyBoardInputFragment;

import sj.keyboard.XhsEmoticonsKeyBoard;

public class ImageTextMixEmoticonsKeyBoard extends XhsEmoticonsKeyBoard {

	/**
	 * The add-images button, exposed through getAddImageView; its clicks are routed to this
	 * class's onClick.
	 */
	private ImageView imageView;
	
	private View mInputOperateBarView;
	private View mInputOperateFuncView;
	
	/**
	 * Given in dp and converted with dip2px each time it is used; at a density of 2.0, 120 dp
	 * becomes 240 px.
	 */
	public final int APPS_HEIGHT = 120;//dp

	public ImageTextMixEmoticonsKeyBoard(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Optional. When it is null, the send button is enabled only by text input.
	 */
	private EmoticonKeyBoardInputFragment mEKInputFragment;

	public void setEmoticonImputFragment(EmoticonKeyBoardInputFragment fragment) {
		this.mEKInputFragment = fragment;
	}

	@Override
	protected void inflateKeyboardBar() {
		// Inflated with this view as root, so the bar is attached directly, and its children are
		// looked up on the returned view.
		final View view = mInflater.inflate(R.layout.view_keyboard_emoticon_image_text, this);
		if (view != null) {
			imageView = (ImageView) view.findViewById(R.id.add_images);
			imageView.setOnClickListener(this);
			mInputOperateBarView = view.findViewById(R.id.input_operate_bar);
		}
	}

	@Override
	protected View inflateFunc() {
		// Inflated with no root and returned, so the caller attaches it; the reference is kept so
		// showNothing can hide it.
		final View view = mInflater.inflate(R.layout.view_keyboard_emoticon_func_image_text, null);
		if (view != null) {
			view.findViewById(R.id.btn_emoticon_delete).setOnClickListener(this);
		}
		mInputOperateFuncView = view;
		return view;
	}

	@Override
	protected void initEditView() {
		super.initEditView();

		if (null != mEtChat) {
			mEtChat.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable edit) {
					// Both branches keep send visible and multimedia hidden and differ only in
					// hasTextInput. updateButtonSend then resets the background, so with images
					// present it stays enabled even when the text is empty.
					if (!TextUtils.isEmpty(edit)) {
						mBtnSend.setVisibility(View.VISIBLE);
						mBtnMultimedia.setVisibility(View.GONE);
						mBtnSend.setBackgroundResource(R.drawable.btn_send_bg);
						
						hasTextInput = true;
						updateButtonSend();
					} else {
						mBtnMultimedia.setVisibility(View.GONE);
						mBtnSend.setVisibility(View.VISIBLE);
						mBtnSend.setBackgroundResource(R.drawable.btn_send_bg_disable);
						
						hasTextInput = false;
						updateButtonSend();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			});
		}
	}

	@Override
	public void reset() {
		// Closes the soft keyboard, hides every panel, and restores the face icon and the hint
		// text.
		sj.keyboard.utils.EmoticonsKeyboardUtils.closeSoftKeyboard(this.getContext());
		mLyKvml.hideAllFuncView();
		mBtnFace.setImageResource(R.drawable.chatting_emoticons);
		getEtChat().setHint(getResources().getString(R.string.s_comment_hint));
	}

	@Override
	public void onFuncChange(int key) {
		// Key -1 is the emoticon panel, as toggled in onClick; while it is open the face button
		// shows the keyboard icon.
		if (-1 == key) {
			mBtnFace.setImageResource(R.drawable.chatting_softkeyboard);
		} else {
			mBtnFace.setImageResource(R.drawable.chatting_emoticons);
		}
		checkVoice();
	}

	@Override
	public void OnSoftClose() {
		super.OnSoftClose();
		// If the soft keyboard closes while the apps panel (-2) is active, the panel height is set
		// back to APPS_HEIGHT.
		if (mLyKvml.getCurrentFuncKey() == -2) {
			setFuncViewHeight(sj.keyboard.utils.EmoticonsKeyboardUtils.dip2px(getContext(), APPS_HEIGHT));
		}
	}
	
	/**
	 * Hides the bar and the panel, makes the field unfocusable, then resets; nothing in this class
	 * shows them again.
	 */
	public void showNothing(){
		if (null != mInputOperateBarView) {
			mInputOperateBarView.setVisibility(View.GONE);
		}
		if (null != mInputOperateFuncView) {
			mInputOperateFuncView.setVisibility(View.GONE);
		}
		if (null != getEtChat()) {
			getEtChat().setFocusable(false);
		}
		
		reset();
	}

	@Override
	protected void showText() {
		mEtChat.setVisibility(View.VISIBLE);
		mBtnFace.setVisibility(View.VISIBLE);
		mBtnVoice.setVisibility(View.GONE);
	}

	@Override
	protected void showVoice() {
		mEtChat.setVisibility(View.GONE);
		mBtnFace.setVisibility(View.GONE);
		mBtnVoice.setVisibility(View.VISIBLE);
		// Resetting closes the keyboard and panels, since the text field is now hidden.
		this.reset();
	}

	@Override
	protected void checkVoice() {
		// The icon is chosen by whether the voice button is currently on screen.
		if (mBtnVoice.isShown()) {
			mBtnVoiceOrText.setImageResource(R.drawable.chatting_softkeyboard);
		} else {
			mBtnVoiceOrText.setImageResource(R.drawable.chatting_vodie);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// A visible text field means a switch to voice; otherwise text input returns and the soft
		// keyboard opens on it.
		if (id == R.id.btn_voice_or_text) {
			// 语音文字切换按钮
			if (mEtChat.isShown()) {
				mBtnVoiceOrText.setImageResource(R.drawable.chatting_softkeyboard);
				showVoice();
			} else {
				showText();
				mBtnVoiceOrText.setImageResource(R.drawable.chatting_vodie);
				sj.keyboard.utils.EmoticonsKeyboardUtils.openSoftKeyboard(mEtChat);
			}
		} else if (id == R.id.btn_face) {
			// 表情按钮
			toggleFuncView(-1);
		} else if (id == R.id.btn_multimedia) {
			// 更多按钮
			toggleFuncView(-2);
			// The height is set after toggling, so the apps panel always opens at APPS_HEIGHT.
			setFuncViewHeight(sj.keyboard.utils.EmoticonsKeyboardUtils.dip2px(getContext(), APPS_HEIGHT));
		} else if (id == R.id.btn_emoticon_delete) {
			// 删除按钮
			EmoticonsKeyboardHelper.deleteEmoticon(getEtChat());
		}
	}

	public View getAddImageView() {
		return imageView;
	}
	
	/**
	 * Updated only by the text watcher in initEditView.
	 */
	private boolean hasTextInput = false;
	public boolean hasInputText() {
		return hasTextInput;
	}

	/**
	 * Enabled when there is text or the fragment reports images; for example, empty text with one
	 * image attached gives an enabled button with the normal background.
	 */
	public void updateButtonSend() {
		if (null != mBtnSend) {
			boolean enabled = hasInputText();
			if (null != mEKInputFragment) {
				enabled = enabled || mEKInputFragment.hasImages();
			}
			mBtnSend.setEnabled(enabled);
			if (enabled) {
				mBtnSend.setBackgroundResource(R.drawable.btn_send_bg);
			} else {
				mBtnSend.setBackgroundResource(R.drawable.btn_send_bg_disable);
			}
		}
	}
	
}
