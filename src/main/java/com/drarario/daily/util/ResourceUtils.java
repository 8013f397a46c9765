package com.drarario.daily.util;

import android.content.Context;

/**
 * Resource ids looked up by name.
 */
public class ResourceUtils {

	/** 0 when the app has no drawable of that name. */
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
