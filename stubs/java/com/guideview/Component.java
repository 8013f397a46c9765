// Stand-in for binIoter's GuideView (the app imports it as com.guideview; not served here): a
// view shown beside the highlighted target, placed by anchor, fit position and offsets (dp).
package com.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
	int FIT_START = 32;
	int FIT_END = 48;
	int FIT_CENTER = 16;

	int ANCHOR_LEFT = 1;
	int ANCHOR_RIGHT = 2;
	int ANCHOR_BOTTOM = 3;
	int ANCHOR_TOP = 4;
	int ANCHOR_OVER = 5;

	View getView(LayoutInflater inflater);

	int getAnchor();

	int getFitPosition();

	int getXOffset();

	int getYOffset();
}
