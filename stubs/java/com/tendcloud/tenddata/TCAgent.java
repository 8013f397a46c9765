// Stand-in for TalkingData's TCAgent (com.tendcloud.tenddata, not served here): keeps its settings
// in memory and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

	public static Context context;
	public static boolean reportUncaughtExceptions = true;

	public static void init(Context context) {
		TCAgent.context = context;
	}

	public static void setReportUncaughtExceptions(boolean report) {
		reportUncaughtExceptions = report;
	}
}
