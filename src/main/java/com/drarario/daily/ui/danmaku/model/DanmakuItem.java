package com.drarario.daily.ui.danmaku.model;

/**
 * One line of danmaku: its text and the avatar shown before it.
 */
public class DanmakuItem {
	public String text;
	public String imageUrl;
}
