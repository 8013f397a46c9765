// Stand-in for droidwolf's NativeSubprocess (com.droidwolf.nativesubprocess, not served here): the
// real one forks a native process that runs the given class as a watchdog. No native process is
// started here; create() only records the class it was asked to run.
package com.droidwolf.nativesubprocess;

import android.content.Context;

public abstract class Subprocess {

	public static volatile Class<?> created;

	public static void create(Context context, Class<?> clazz) {
		created = clazz;
	}
}
