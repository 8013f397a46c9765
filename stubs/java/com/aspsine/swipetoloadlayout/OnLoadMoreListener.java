// Stand-in for com.aspsine:swipetoloadlayout (not served here): the load-more callback.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
	void onLoadMore();
}
