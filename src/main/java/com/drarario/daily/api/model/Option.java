/*
 * Switches read from JSON with Gson, where each nested object maps to its own class. A nested
 * object missing from the JSON stays null, and hasSwitchOption and hasXueyuanOption test exactly
 * that before callers read those toggles.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * App switches from the server.
 */
public class Option implements Serializable {

	private static final long serialVersionUID = 1L;

	public int createPostLevel;
	public String mainLandingTab;
	/** How a paid material package is unlocked, e.g. "share". */
	public String unLock;
	public ShareData shareData;
	public ExtraOption extraOption;
	public TagRedots redotTags;
	public Toggle switchOption;
	public Toggle xueyuanOption;

	public static class ShareData implements Serializable {

		private static final long serialVersionUID = 1L;

		public String shareAppUrl;
		public String imageUrl;
	}

	public static class Toggle implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * A toggle is on only when enable is exactly 1; isOn and isEnabled always give the same
		 * answer, and a missing enable reads as off.
		 */
		public int enable;
		public String value;

		public boolean isOn() {
			return enable == 1;
		}

		public boolean isEnabled() {
			return enable == 1;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return "Toggle{enable=" + enable + ", value=" + value + "}";
		}
	}

	public boolean hasSwitchOption() {
		return switchOption != null;
	}

	public boolean hasXueyuanOption() {
		return xueyuanOption != null;
	}
}
