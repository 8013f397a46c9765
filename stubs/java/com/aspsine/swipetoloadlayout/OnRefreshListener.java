// Stand-in for com.aspsine:swipetoloadlayout (not served here): the refresh callback.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
	void onRefresh();
}
