/*
 * Static view helpers: one toggles fake-bold drawing on a TextView's paint, and one walks a view
 * tree releasing backgrounds, image bitmaps, adapters and child views.
 */
package com.drarario.daily.ui;

import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {
	
	// Properties
	private static final String TAG = ViewUtils.class.getSimpleName();

	public static void setFakeBold(TextView txt, boolean bold) {
		if (txt != null) {
			TextPaint tp = txt.getPaint();
			tp.setFakeBoldText(bold);
		}
	}
	
	public static void unbindDrawables(View view) {
		if (view != null) {
			Log.i(TAG, "unbindDrawables invoke: "+view.getClass().getSimpleName());
			// Clearing the drawable's callback stops it from keeping a reference back to this
			// view.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ImageView) {
				ImageView iv = (ImageView) view;
				iv.setImageBitmap(null);
				iv.setBackgroundDrawable(null);
			}
			boolean isViewGroup = view instanceof ViewGroup;
			boolean isAdapterView = view instanceof AdapterView;
			// AdapterView does not support removeAllViews, so it only has its adapter cleared, and
			// its children are not visited.
			if (isAdapterView) {
				((AdapterView<?>) view).setAdapter(null);
			} else if (isViewGroup) {
				// Children are released depth-first before removeAllViews detaches them.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
