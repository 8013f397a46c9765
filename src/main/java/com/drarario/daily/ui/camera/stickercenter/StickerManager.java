/*
 * Process-wide singleton that keeps stickers, text bubbles and a background image inside a host
 * RelativeLayout. attachContainer must run before anything is added. It detaches the tracked views
 * and background from the previous container, adopts the new one, re-adds the views and inserts
 * the background ImageView at index 0 behind them. The background id goes in materialId and
 * sticker ids in materialIds, and getMaterialIds joins them. A delete tap only notifies
 * StickerListener; the host removes the view by calling removeSticker or removeText. release tears
 * everything down and clears the singleton, so the next getInstance builds a fresh manager.
 */
package com.drarario.daily.ui.camera.stickercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.R;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.ui.camera.stickercenter.view.BubbleTextView;
import com.drarario.daily.ui.camera.stickercenter.view.StickerView;
import com.drarario.daily.util.Logger;
import com.drarario.daily.logic.image.ImageLoader2;

import java.util.ArrayList;

public class StickerManager {
	
	private Context context;
	
	private RelativeLayout container;
	private ImageView background;
	
	/**
	 * -1 means no background id; getMaterialIds includes the value only when it is greater than 0.
	 */
	private long materialId = -1;
	/**
	 * Ids are stored as strings, so removeSticker can drop them with List.remove(Object); that
	 * removes only the first copy of a duplicate.
	 */
	private ArrayList<String> materialIds = new ArrayList<String>();
	/**
	 * Every sticker and bubble in the order added; onTop moves a view to the end.
	 */
	private ArrayList<View> views;
	
	private StickerView currentSticker;
	private BubbleTextView currentText;
	
	/**
	 * Edit flags recorded by saveEditState for restoreEditState.
	 */
	private boolean savedStickerEdit = false;
	private boolean savedTextEdit = false;
	
	private static StickerManager instance;
	
	/**
	 * Creates the shared instance on the first call; release() clears it, so a later call creates
	 * a new one.
	 */
	public static StickerManager getInstance() {
		if (instance == null) {
			synchronized (StickerManager.class) {
				if (instance == null) {
					instance = new StickerManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 
	 * 初始化变量
	 * 
	 */
	private StickerManager() {
		context = AppContextHolder.getContext();
		views = new ArrayList<View>();
	}
	
	private Resources resources() {
		return context.getResources();
	}
	
	private void initState() {
	}
	
	private void resetState() {
	}
	
	/**
	 * 
	 * 
	 * 关联容器
	 */
	public void attachContainer(RelativeLayout container, boolean rotateUsable, int degree) {
		// A null container fails at once with an explicit NullPointerException.
		if (container == null) {
			throw new NullPointerException("param is must not null.");
		}
		
		if (!(container instanceof RelativeLayout)) {
			throw new NullPointerException("param is must RelativeLayout.");
		}
		
		// Detaching has to happen before the field changes, since removeViews and removeBackground
		// act on this.container.
		removeViews();
		removeBackground();
		
		this.container = container;
		
		// The same View objects are reused; they can join the new container only because
		// removeViews just took them out of the old one.
		addViews();
		setupBackground(rotateUsable, degree);
	}
	
	public RelativeLayout getContainer() {
		return this.container;
	}
	
	public boolean hasStickers() {
		// Counts every child, the background ImageView added by attachContainer included.
		return container != null && container.getChildCount() > 0;
	}
	
	public void addDefaultSticker() {
		Bitmap bitmap = BitmapFactory.decodeResource(resources(), R.drawable.ic_launcher);
		// The default sticker uses id -1 and isn't recorded in materialIds.
		createSticker(-1, bitmap);
	}
	
	public void addSticker(long materialId, Bitmap sticker) {
		// The id is recorded on every call, so adding the same material twice stores it twice.
		materialIds.add("" + materialId);
		createSticker(materialId, sticker);
	}
	
	private void createSticker(long materialId, Bitmap sticker) {
		final StickerView view = new StickerView(context);
		view.materialId = materialId;
		view.setBitmap(sticker);
		view.enableTop(false);
		view.bringTopOnFocus(true);
		view.setOperationListener(new StickerView.StickerOperationListener() {
			@Override
			public void onDeleteClick() {
				// Only notifies; the view stays until the listener calls removeSticker.
				if (listener != null) {
					listener.onStickerRemoved(view);
				}
			}
			
			@Override
			public void onEdit(StickerView view) {
				if (currentText != null) {
					currentText.setInEdit(false);
				}
				// currentSticker is non-null because createSticker ran selectSticker.
				currentSticker.setInEdit(false);
				currentSticker = view;
				currentSticker.setInEdit(true);
			}
			
			@Override
			public void onTop(StickerView view) {
				int idx = views.indexOf(view);
				// indexOf returns -1 for a view that isn't tracked, and the range check skips it.
				if (idx >= 0 && idx < views.size()) {
					StickerView tmp = (StickerView) views.remove(idx);
					views.add(views.size(), tmp);
				}
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Needs an attached container; with container null this call throws.
		container.addView(view, params);
		views.add(view);
		selectSticker(view);
		container.invalidate();
	}
	
	/** Comma-separated ids of the background and all added stickers. */
	public String getMaterialIds() {
		StringBuilder sb = new StringBuilder();
		// Example: background id 12 and stickers added with ids 5 and 7 build "12,5,7,", which is
		// returned as "12,5,7"; ids -1 and 0 are left out of the background slot.
		if (materialId > 0) {
			sb.append(materialId).append(",");
		}

		if (!materialIds.isEmpty()) {
			for (String id : materialIds) {
				sb.append(id).append(",");
			}
		}
		
		Logger.debug("", "materials -> " + materialIds.size());
		Logger.debug("", "materials -> " + materialIds.toString());
		
		// drop the trailing comma
		boolean trim = sb.length() > 0 ? true : false;
		// With no ids at all the result is an empty string.
		return trim == true ? sb.substring(0, sb.length() - 1) : "";
	}
	
	private void resetMaterials() {
		materialId = -1;
		materialIds.clear();
	}
	
	public void addDefaultText() {
		Bitmap bitmap = BitmapFactory.decodeResource(resources(), R.drawable.bubble_7_rb);
		createText(bitmap, null);
	}
	
	public void addText(Bitmap bubble) {
		createText(bubble, null);
	}
	
	public void addText(Bitmap bubble, Typeface typeface) {
		createText(bubble, typeface);
	}
	
	private void createText(Bitmap bubble, Typeface typeface) {
		final BubbleTextView view = new BubbleTextView(context, Color.BLACK, 0);
		view.setBitmap(bubble);
		view.enableTop(false);
		view.bringTopOnFocus(true);
		view.setTypeFace(typeface);
		view.setOperationListener(new BubbleTextView.TextOperationListener() {
			@Override
			public void onDeleteClick() {
				if (listener != null) {
					listener.onTextRemoved(view);
				}
			}
			
			@Override
			public void onEdit(BubbleTextView view) {
				if (currentSticker != null) {
					currentSticker.setInEdit(false);
				}
				currentText.setInEdit(false);
				currentText = view;
				currentText.setInEdit(true);
			}
			
			@Override
			public void onClick(BubbleTextView view) {
				// A tap on a bubble is passed to the listener so the host can edit its text.
				if (listener != null) {
					listener.onTextEdit(view);
				}
			}

			@Override
			public void onTop(BubbleTextView view) {
				int idx = views.indexOf(view);
				// Example: views [sticker, bubble], onTop on the sticker at idx 0 turns the list
				// into [bubble, sticker]; a view already last is left where it is.
				if (idx != views.size() - 1) {
					BubbleTextView tmp = (BubbleTextView) views.remove(idx);
					views.add(views.size(), tmp);
				}
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(view, params);
		views.add(view);
		selectText(view);
	}
	
	@SuppressLint("NewApi")
	public void setBackgroundBitmap(long materialId, Bitmap bitmap) {
		// A null bitmap resets the id to -1 so getMaterialIds leaves it out; the image changes
		// only once attachContainer has created the background view.
		this.materialId = bitmap == null ? -1 : materialId;
		if (this.background != null) {
			this.background.setImageBitmap(bitmap);
		}
	}
	
	public void removeSticker(StickerView view) {
		try {
			// Removes the first matching id string; any exception, such as one from a null
			// container, is caught and printed.
			materialIds.remove("" + view.materialId);
			views.remove(view);
			container.removeView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void removeText(BubbleTextView view) {
		try {
			views.remove(view);
			container.removeView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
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
	
	/**
	 * Records each current view's edit flag, then clears it; restoreEditState reapplies the
	 * recorded flags. Calls must pair: a second save reads the already-cleared flags and
	 * overwrites both with false.
	 */
	public void saveEditState() {
		savedStickerEdit = false;
		savedTextEdit = false;
		
		if (currentSticker != null) {
			savedStickerEdit = currentSticker.isInEdit();
			currentSticker.setInEdit(false);
		}
		
		if (currentText != null) {
			savedTextEdit = currentText.isInEdit();
			currentText.setInEdit(false);
		}
	}
	
	public void restoreEditState() {
		if (currentSticker != null) {
			currentSticker.setInEdit(savedStickerEdit);
		}
		
		if (currentText != null) {
			currentText.setInEdit(savedTextEdit);
		}
	}
	
	public void release() {
		// clearAll runs first, while container is still set, so the views and background are taken
		// out of it before anything is recycled.
		clearAll();
		
		if (background != null) {
			background.setImageBitmap(null);
			background = null;
		}
		
		if (container != null) {
			container.setOnTouchListener(null);
			// recycleView empties the container of every remaining child.
			recycleView(container);
			container = null;
		}
		
		if (currentSticker != null) {
			recycleView(currentSticker);
			currentSticker = null;
		}
		
		if (currentText != null) {
			recycleView(currentText);
			currentText = null;
		}
		
		if (this.container != null) {
			recycleView(this.container);
			this.container = null;
		}
		
		if (views != null) {
			for (View v : views) {
				if (v != null) {
					recycleView(v);
				}
			}
			
			views.clear();
			// views is null afterwards, so this object must not be used again; getInstance builds
			// a new one once instance is cleared.
			views = null;
		}
		
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * Walks the tree depth-first, dropping each background drawable's callback; a group's children
	 * are removed only after all of them have been visited.
	 */
	public void recycleView(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			
			if (view instanceof ViewGroup) {
				int childCount = ((ViewGroup) view).getChildCount();
				for (int i = 0; i < childCount; i++) {
					recycleView(((ViewGroup) (view)).getChildAt(i));
				}
				
				((ViewGroup) (view)).removeAllViews();
			}
		}
	}
	
	/**
	 * removeViews needs the list contents, so it runs before clearViews; the background view is
	 * detached but kept for reuse.
	 */
	public void clearAll() {
		removeViews();
		clearViews();
		
		removeBackground();
		resetMaterials();
	}
	
	private void clearViews() {
		if (views != null && !views.isEmpty()) {
			views.clear();
		}
	}
	
	private void removeViews() {
		if (container != null) {
			for (View view : views) {
				container.removeView(view);
			}
		}
	}
	
	private void removeBackground() {
		if (container != null) {
			try {
				container.removeView(background);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void addViews() {
		if (container != null) {
			for (View view : views) {
				container.addView(view);
			}
		}
	}
	
	/**
	 * Reuses any existing background ImageView and stretches its image with FIT_XY. Rotation
	 * happens only when rotateUsable is true, the processor's degree is above 0, a drawable is set
	 * and degree isn't 0. It rotates by the degree parameter, not the processor's value.
	 */
	private void setupBackground(boolean rotateUsable, int degree) {
		if (container != null) {
			if (background == null) {
				this.background = new ImageView(context);
			}
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			background.setScaleType(ImageView.ScaleType.FIT_XY);
			background.setLayoutParams(layoutParams);
			// The rule is added to the params object already set on the view, and addView receives
			// that same object.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Index 0 puts the background beneath every overlay.
			container.addView(background, 0, layoutParams);
			
			int rotateDegree = ImageProcessor.getInstance().getStickerRotateDegree();
			Logger.debug("rotate degree", "degree = " + rotateDegree);
			if (rotateUsable && rotateDegree > 0) {
				Drawable drawable = background.getDrawable();
				if (drawable != null && degree != 0) {
					// The cast expects the drawable to be a BitmapDrawable, as setImageBitmap
					// produces.
					Bitmap raw = ((BitmapDrawable) drawable).getBitmap();
					background.setImageBitmap(ImageLoader2.rotateBitmap(raw, degree));
				}
			}
		}
	}
	
	public void updateBackgroundSize() {
		if (background != null) {
			ViewGroup.LayoutParams params = background.getLayoutParams();
			// Resizes the background to the ImageProcessor's current width and height.
			params.width = ImageProcessor.getInstance().getProcessorWidth();
			params.height = ImageProcessor.getInstance().getProcessorHeight();
			background.setLayoutParams(params);
		}
	}
	
	/**
	 * Of these callbacks, this class itself calls only onStickerRemoved, onTextRemoved and
	 * onTextEdit.
	 */
	public interface StickerListener {
		public void onStickerSelected(StickerView view);
		
		public void onStickerRemoved(StickerView view);

		public void onStickerMovedToTop(StickerView view);
		
		public void onTextSelected(BubbleTextView view);
		
		public void onTextRemoved(BubbleTextView view);

		public void onTextMovedToTop(BubbleTextView view);
		
		public void onTextEdit(BubbleTextView view);
	}
	
	/**
	 * May be null; every call site checks it first.
	 */
	private StickerListener listener;
	
	public void setListener(StickerListener listener) {
		this.listener = listener;
	}
	
}
