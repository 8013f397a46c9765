/*
 * Maps a group index to color resource names, cycling the three border and three background names
 * in step. Index 4 gives color_group_border_1 and color_group_background_1.
 */
package com.drarario.daily.ui.home;

/**
 * 推荐分组的配色：按分组序号轮流取边框色与背景色（颜色资源名）
 */
public class GroupColors {

	private static final String[] BORDER_COLOR_NAMES = { "color_group_border_0", "color_group_border_1", "color_group_border_2" };

	private static final String[] BACKGROUND_COLOR_NAMES = { "color_group_background_0", "color_group_background_1", "color_group_background_2" };

	public static String borderColorName(int groupIndex) {
		// Math.abs brings negative indices into range; for example, -2 maps to entry 2.
		return BORDER_COLOR_NAMES[Math.abs(groupIndex) % BORDER_COLOR_NAMES.length];
	}

	public static String backgroundColorName(int groupIndex) {
		return BACKGROUND_COLOR_NAMES[Math.abs(groupIndex) % BACKGROUND_COLOR_NAMES.length];
	}
}
