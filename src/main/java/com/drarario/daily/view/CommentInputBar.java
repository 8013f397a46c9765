package com.drarario.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarario.daily.R;

/**
 * A comment edit line with cancel and send. Send hands over the typed text when there is any.
 */
public class CommentInputBar extends LinearLayout {

	public interface InputListener {
		void onSend(String content);

		void onCancel();
	}

	private EditText mEditText;
	private InputListener mInputListener;

	public CommentInputBar(Context context) {
		super(context);
		initView();
	}

	public CommentInputBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_comment_input_bar, this, true);
		mEditText = (EditText) findViewById(R.id.comment_input_edit);
		findViewById(R.id.comment_input_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditText.getText().toString().trim();
				if (content.length() > 0 && mInputListener != null) {
					mInputListener.onSend(content);
				}
			}
		});
		findViewById(R.id.comment_input_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInputListener != null) {
					mInputListener.onCancel();
				}
			}
		});
	}

	public void setOnInputListener(InputListener listener) {
		mInputListener = listener;
	}

	/** true puts the cursor into the edit line, false takes it out. */
	public void requestFocusToEdit(boolean focus) {
		if (focus) {
			mEditText.requestFocus();
		} else {
			mEditText.clearFocus();
		}
	}

	/** Empties the edit line; true also takes the cursor out of it. */
	public void cleanInput(boolean clearFocus) {
		mEditText.setText("");
		if (clearFocus) {
			mEditText.clearFocus();
		}
	}

	public void setHintText(String hint) {
		mEditText.setHint(hint);
	}

	public void setHintTextColor(int color) {
		mEditText.setHintTextColor(color);
	}
}
