/*
 * Sticker-editing screen that places one sticker and one text bubble over rootLayout. onCreate
 * sets up the input dialog, then schedules two main-looper jobs. After 1 s it adds the sticker and
 * the bubble; after 6 s it takes every tracked view out of rootLayout and re-adds it inside a
 * newly inflated layout appended to rootLayout. The stickers list holds the tracked views in
 * order, and each view's listener updates that list and the view's current parent. currentSticker
 * and currentText record which views are in edit mode, and the select methods clear both before
 * marking the new one.
 */
package com.drarario.daily.ui.camera.stickercenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.R;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.ui.camera.stickercenter.util.StickerComposer;
import com.drarario.daily.ui.camera.stickercenter.view.BubbleInputDialog;
import com.drarario.daily.ui.camera.stickercenter.view.BubbleTextView;
import com.drarario.daily.ui.camera.stickercenter.view.StickerView;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity {
	private StickerView currentSticker;
	private BubbleTextView currentText;
	private RelativeLayout rootLayout;
	/**
	 * Stickers and bubbles in the order added; onTop moves a view to the end, and the 6 s job
	 * re-parents exactly these views.
	 */
	private ArrayList<View> stickers;
	/**
	 * One dialog shared by all bubbles; onClick points it at the tapped bubble, and the callback
	 * writes the text back into the view it is given.
	 */
	private BubbleInputDialog inputDialog;
	private RelativeLayout layout;
	private View sparA;
	private View sparB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content_main);
		
		rootLayout = (RelativeLayout) findViewById(R.id.rl_content_root);
		stickers = new ArrayList<View>();
		
		inputDialog = new BubbleInputDialog(this);
		inputDialog.setInputCallback(new BubbleInputDialog.TextInputCallback() {
			@Override
			public void onTextInput(View view, String text) {
				((BubbleTextView) view).setText(text);
			}
		});
		
		// Delay of 1000 ms.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				addSticker();
				addText();
			}
		}, 1000);
		
		// moves the added views into a freshly inflated layout
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each view must leave rootLayout first, because a View with a parent can't be
				// added to another ViewGroup.
				for (View tmp : stickers) {
					rootLayout.removeView(tmp);
				}
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(appContext).inflate(R.layout.content_main2, null);
				
				for (View tmp : stickers) {
					layout.addView(tmp);
				}
				
				// Appended as rootLayout's last child, so it draws above the children already
				// there.
				rootLayout.addView(layout);
			}
		}, 1000 * 6);
		
	}
	
	private void addSticker() {
		final StickerView sticker = new StickerView(this);
		sticker.setImageResource(R.drawable.sticker7);
		sticker.setOperationListener(new StickerView.StickerOperationListener() {
			@Override
			public void onDeleteClick() {
				// Removes the view from the list, then from whatever parent it has now: rootLayout
				// before the 6 s move, the inflated layout after it.
				stickers.remove(sticker);
				if (sticker.getParent() instanceof ViewGroup) {
					((ViewGroup) sticker.getParent()).removeView(sticker);
				}
			}
			
			@Override
			public void onEdit(StickerView view) {
				if (currentText != null) {
					currentText.setInEdit(false);
				}
				
				// currentSticker is non-null here because selectSticker ran when the sticker was
				// added.
				currentSticker.setInEdit(false);
				currentSticker = view;
				currentSticker.setInEdit(true);
			}
			
			@Override
			public void onTop(StickerView view) {
				// Example: with stickers [sticker, text], calling onTop on the sticker finds idx
				// 0, which isn't 1, so the list becomes [text, sticker]. Only the list order
				// changes; the views' order in their parent stays the same.
				int idx = stickers.indexOf(view);
				if (idx != stickers.size() - 1) {
					StickerView tmp = (StickerView) stickers.remove(idx);
					stickers.add(stickers.size(), tmp);
				}
			}
		});
		
		// MATCH_PARENT makes each overlay span the whole root.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(sticker, params);
		stickers.add(sticker);
		// The newly added sticker becomes the one in edit mode.
		selectSticker(sticker);
	}
	
	private void addText() {
		final BubbleTextView text = new BubbleTextView(this, Color.WHITE, 0);
		text.setImageResource(R.drawable.bubble_7_rb);
		text.setOperationListener(new BubbleTextView.TextOperationListener() {
			@Override
			public void onDeleteClick() {
				stickers.remove(text);
				if (text.getParent() instanceof ViewGroup) {
					((ViewGroup) text.getParent()).removeView(text);
				}
			}
			
			@Override
			public void onEdit(BubbleTextView view) {
				if (currentSticker != null) {
					currentSticker.setInEdit(false);
				}
				
				// currentText is non-null because selectText ran in addText.
				currentText.setInEdit(false);
				currentText = view;
				currentText.setInEdit(true);
			}
			
			@Override
			public void onClick(BubbleTextView view) {
				inputDialog.setBubbleTextView(view);
				inputDialog.show();
			}
			
			@Override
			public void onTop(BubbleTextView view) {
				int idx = stickers.indexOf(view);
				if (idx != stickers.size() - 1) {
					BubbleTextView tmp = (BubbleTextView) stickers.remove(idx);
					stickers.add(stickers.size(), tmp);
				}
			}
		});
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(text, params);
		stickers.add(text);
		selectText(text);
	}
	
	/**
	 * Turns edit mode off on both current views before turning it on for the chosen one.
	 */
	private void selectSticker(StickerView view) {
		if (currentSticker != null) {
			currentSticker.setInEdit(false);
		}
		if (currentText != null) {
			currentText.setInEdit(false);
		}
		currentSticker = view;
		currentSticker.setInEdit(true);
	}
	
	private void selectText(BubbleTextView view) {
		if (currentSticker != null) {
			currentSticker.setInEdit(false);
		}
		if (currentText != null) {
			currentText.setInEdit(false);
		}
		currentText = view;
		currentText.setInEdit(true);
	}
	
	private void exportCollage() {
		// rootLayout must already be laid out: Bitmap.createBitmap throws when its width or height
		// is 0.
		Bitmap saveBm = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(saveBm);
		rootLayout.draw(canvas);
		// The path returned by StickerComposer is shown as a toast.
		String savePath = StickerComposer.saveToFile(saveBm, this);
		ToastUtil.show(savePath);
	}
	
}
