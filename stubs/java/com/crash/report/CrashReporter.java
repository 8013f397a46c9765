// Stand-in for the crash reporting SDK com.crash.report (not served here): init() installs an
// uncaught-exception handler that keeps the last crash in memory and then hands it on to the
// handler that was there before.
package com.crash.report;

import android.app.Application;

public class CrashReporter {

	public static volatile Throwable lastCrash;

	public static void init(Application application) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous != null && previous.getClass().getName().startsWith(CrashReporter.class.getName())) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				lastCrash = e;
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}
}
