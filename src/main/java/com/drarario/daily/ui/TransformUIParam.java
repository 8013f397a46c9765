/*
 * Serializable set of UI switches for back handling, title bars, inner mode, list title and
 * unread-message refresh. By default, back, sliding back and both title bars are on and the rest
 * are off.
 */
package com.drarario.daily.ui;

import java.io.Serializable;

public class TransformUIParam implements Serializable {

	private static final long serialVersionUID = 341105205315306879L;

	public boolean UIBack = true;

	public boolean UISlidingBack = true;

	public boolean UIWithTitlebar = true;

	public boolean UIWithInnerTitlebar = true;

	public boolean UIConfirmBack = false;
	public boolean UIInner = false;
	
	public boolean UIListTitleEnable = false;
	public String UIListTitle = "";
	
	public boolean UIForceRefreshUnReadMsg = false;

	@Override
	public String toString() {
		// Only five flags are printed; the inner titlebar, list title and unread refresh fields
		// are left out.
		StringBuilder sb = new StringBuilder();
		sb.append("===================Print TransformUIParam==========================").append("\n");
		sb.append("UIBack = ").append(UIBack).append("\n");;
		sb.append("UISlidingBack = ").append(UISlidingBack).append("\n");
		sb.append("UIWithTitlebar = ").append(UIWithTitlebar).append("\n");
		sb.append("UIConfirmBack = ").append(UIConfirmBack).append("\n");
		sb.append("UIInner = ").append(UIInner).append("\n");
		return sb.toString();
	}
	
}
