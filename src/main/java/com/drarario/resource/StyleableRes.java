package com.drarario.resource;

import com.drarario.daily.R;

/**
 * The app's styleable attribute sets, grouped by the view that reads them.
 */
public class StyleableRes {

	/** NineGridImageView's attributes (values/attrs_view.xml) */
	public static class NineGridStyleable {
		public static final int[] ATTRS = R.styleable.NineGridImageView;
		public static final int GAP = R.styleable.NineGridImageView_ngl_gap;
		public static final int SINGLE_IMG_SIZE = R.styleable.NineGridImageView_ngl_singleImgSize;
		public static final int SHOW_STYLE = R.styleable.NineGridImageView_ngl_showStyle;
		public static final int MAX_SIZE = R.styleable.NineGridImageView_ngl_maxSize;
	}
}
