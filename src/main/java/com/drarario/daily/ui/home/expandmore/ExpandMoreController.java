/*
 * Contract for an expandable panel: one call builds its view, and two others open and close it.
 */
package com.drarario.daily.ui.home.expandmore;

import android.view.View;

/**
 * 展开面板的创建、打开与关闭
 */
public interface ExpandMoreController {

	View instanceExpandMoreView();

	void openExpandMoreView();

	void closeExpandMoreView();
}
