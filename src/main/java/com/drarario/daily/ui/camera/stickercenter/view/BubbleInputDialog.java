/*
 * A dialog that edits the text of one bubble. show fills the input field from the bubble's current
 * text. The done button passes the bubble and the typed text to the callback, then closes the
 * dialog. The bubble and the callback must both be set before done is tapped, or the text is
 * dropped and the dialog simply closes.
 */
package com.drarario.daily.ui.camera.stickercenter.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.drarario.daily.R;

/**
 * Asks for the text of a bubble. The bubble's current text is offered for editing; "done" hands
 * the new text to the callback together with the bubble.
 */
public class BubbleInputDialog extends Dialog {

	public interface TextInputCallback {
		void onTextInput(View bubbleText, String content);
	}

	private TextInputCallback inputCallback;
	private BubbleTextView bubbleTextView;
	private EditText input;

	public BubbleInputDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_bubble_input);
		// The field is only found here, so it exists only once onCreate has run. For a Dialog that
		// happens during the first show.
		input = (EditText) findViewById(R.id.bubble_input_text);
		findViewById(R.id.bubble_input_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputCallback != null && bubbleTextView != null) {
					inputCallback.onTextInput(bubbleTextView, input.getText().toString());
				}
				// Closes on done even when nothing was passed on.
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// super.show runs first so onCreate has already set up input before it is filled.
		super.show();
		String text = bubbleTextView == null ? "" : bubbleTextView.getText();
		// The bubble's default text is offered as an empty field, so the user types fresh text
		// instead of editing that default. With no bubble set, the field is also empty.
		input.setText(BubbleTextView.DEFAULT_TEXT.equals(text) ? "" : text);
		// The cursor goes to the end of the text.
		input.setSelection(input.getText().length());
	}

	public void setInputCallback(TextInputCallback callback) {
		this.inputCallback = callback;
	}

	public void setBubbleTextView(BubbleTextView view) {
		this.bubbleTextView = view;
	}
}
