/*
 * A bubble sticker built on EditableOverlayView. It writes its text over the bubble bitmap, inside
 * the same matrix, so the text moves, scales and turns with the bubble. Text size and wrap width
 * come from the bitmap's size, not the screen size. Delete, edit, to-top and tap requests from the
 * base class are passed on unchanged to one TextOperationListener. With no listener set, they are
 * ignored.
 */
package com.drarario.daily.ui.camera.stickercenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * A speech bubble sticker with text written inside it. A tap on it asks for new text.
 */
public class BubbleTextView extends EditableOverlayView {

	public interface TextOperationListener {
		void onDeleteClick();

		void onEdit(BubbleTextView view);

		void onClick(BubbleTextView view);

		void onTop(BubbleTextView view);
	}

	/**
	 * The text a new bubble starts with; BubbleInputDialog shows an empty field instead of it.
	 */
	public static final String DEFAULT_TEXT = "点击输入文字";

	public long materialId;

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String text = DEFAULT_TEXT;
	private TextOperationListener operationListener;

	public BubbleTextView(Context context, int textColor, long materialId) {
		super(context);
		this.materialId = materialId;
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOperationListener(TextOperationListener listener) {
		this.operationListener = listener;
	}

	public void setText(String text) {
		// A null text is stored as empty, which makes onDrawContent draw nothing.
		this.text = text == null ? "" : text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	public void setTypeFace(Typeface typeface) {
		textPaint.setTypeface(typeface);
		invalidate();
	}

	/** The text is centred in the middle 70% of the bubble, wrapped to its width. */
	@Override
	protected void onDrawContent(Canvas canvas) {
		if (bitmap == null || text.length() == 0) {
			return;
		}
		float width = bitmap.getWidth() * 0.7f;
		// Size comes from the bitmap and is set on every draw. A 400 by 300 bubble gets 50-pixel
		// text wrapped at 280 pixels.
		textPaint.setTextSize(bitmap.getHeight() / 6f);
		List<String> lines = new ArrayList<String>();
		int start = 0;
		while (start < text.length()) {
			// Takes as many characters as fit in the width. Stopping when none fit ends the loop
			// instead of spinning forever on a glyph wider than the bubble.
			int count = textPaint.breakText(text, start, text.length(), true, width, null);
			if (count <= 0) {
				break;
			}
			lines.add(text.substring(start, start + count));
			start += count;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		// Centres the lines as a block on the bubble's middle. ascent is negative, so subtracting
		// it moves the first line down from the block's top to its baseline.
		float y = bitmap.getHeight() / 2f - lineHeight * lines.size() / 2f - fm.ascent;
		for (String line : lines) {
			canvas.drawText(line, bitmap.getWidth() / 2f, y, textPaint);
			y += lineHeight;
		}
	}

	@Override
	protected void onDeleteRequested() {
		if (operationListener != null) {
			operationListener.onDeleteClick();
		}
	}

	@Override
	protected void onEditRequested() {
		if (operationListener != null) {
			operationListener.onEdit(this);
		}
	}

	@Override
	protected void onTopRequested() {
		if (operationListener != null) {
			operationListener.onTop(this);
		}
	}

	@Override
	protected void onTapped() {
		if (operationListener != null) {
			operationListener.onClick(this);
		}
	}
}
