package com.drarario.daily.api.model;

/**
 * A write that may award coins; data.tip describes the award.
 */
public class VideoCoinResult extends BooleanResult {

	public Data data;

	public static class Data {
		public Tip tip;
	}

	public static class Tip {
		public String message;
		public String detail;
	}
}
