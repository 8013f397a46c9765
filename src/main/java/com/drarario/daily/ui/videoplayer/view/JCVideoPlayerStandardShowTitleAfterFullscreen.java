/*
 * Shows the player's title only in fullscreen. After a successful setUp the title becomes visible
 * in fullscreen and INVISIBLE otherwise, so it keeps its layout space.
 */
package com.drarario.daily.ui.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class JCVideoPlayerStandardShowTitleAfterFullscreen extends JCVideoPlayerStandard {

	public JCVideoPlayerStandardShowTitleAfterFullscreen(Context context) {
		super(context);
	}

	public JCVideoPlayerStandardShowTitleAfterFullscreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean setUp(String url, Object... objects) {
		// A failed setUp leaves the title's visibility unchanged and returns false.
		if (super.setUp(url, objects)) {
			if (mIfCurrentIsFullscreen) {
				titleTextView.setVisibility(View.VISIBLE);
			} else {
				titleTextView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		return false;
	}

}
