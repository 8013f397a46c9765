package com.drarario.daily.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BannersResult {

	public BannerData data;

	public static class BannerData implements Serializable {

		private static final long serialVersionUID = 1L;

		public ArrayList<Banner> banners;
		public Size size;
	}

	public static class Banner implements Serializable {

		private static final long serialVersionUID = 1L;

		public String title;
		public String image;
		/** An app link or a web page. */
		public String url;
	}

	/** Width and height of the banner images. */
	public static class Size implements Serializable {

		private static final long serialVersionUID = 1L;

		public int width;
		public int height;
	}
}
