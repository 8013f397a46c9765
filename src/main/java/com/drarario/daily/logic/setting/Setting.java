package com.drarario.daily.logic.setting;

import java.io.Serializable;

/**
 * The user's settings as SettingManager keeps and AppConfigManager stores them. Flags are ints, 1
 * for on.
 */
public class Setting implements Serializable {

	private static final long serialVersionUID = 4187252061392818734L;

	public int autoDanmaku = 1;
	public int nightMode = 0;
	/** 1 male, anything else female. */
	public int sex = 0;

	@Override
	public String toString() {
		return "autoDanmaku=" + autoDanmaku + ", nightMode=" + nightMode + ", sex=" + sex;
	}
}
