/*
 * Renders one followed topic as a title and a rounded cover image. The cover is loaded through
 * ImageLoader2, with one placeholder drawable used for both loading and failure. The host must
 * call setImageLoader before setData, because setData passes the stored loader into the display
 * config used for every bind. The layout is inflated into this view once at construction, and
 * applyItemDivider shows or hides the divider by item position.
 */
package com.drarario.daily.ui.follow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.view.image.RoundedImageView;

import in.srain.cube.image.ImageLoader;

public class FollowHeaderItemView extends RelativeLayout {

	private static final String TAG = FollowHeaderItemView.class.getSimpleName();

	private TextView titleTextView;
	private RoundedImageView coverImageView;
	public View itemDivider;

	private ImageLoader mImageLoader;
	private Context mContext;

	/**
	 * Shared placeholder resource, passed to mDisplayConfig as both the loading and the failure
	 * image.
	 */
	private int holder = R.drawable.cover_default_120;
	private final int mode = 1;
	protected ImageLoader2.DisplayConfig mDisplayConfig = new ImageLoader2.DisplayConfig(mode, holder, holder);
	protected DisplayOptions options = new DisplayOptions.OptionsBuilder()
			.setLoadingResId(R.drawable.cover_default_120).setFailResId(R.drawable.cover_default_120)
			.build();

	public FollowHeaderItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public FollowHeaderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public FollowHeaderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setImageLoader(ImageLoader imageloader) {
		this.mImageLoader = imageloader;
		// The shape handler is set on the caller's loader object itself, so every view sharing
		// that loader gets it too.
		this.mImageLoader.setImageLoadHandler(ImageShapes.get("createpostitemshape"));
	}

	public void setData(Topic tag) {
		// A null topic leaves the previous title and cover in place, which matters when views are
		// recycled.
		if (tag != null) {
			titleTextView.setText(tag.name);
			// The same config object is overwritten on each bind, and the class name is used as
			// the load tag.
			mDisplayConfig.tag = this.getClass().getName();
			mDisplayConfig.url = tag.cover;
			mDisplayConfig.imageView = coverImageView;
			mDisplayConfig.imageLoader = mImageLoader;
			mDisplayConfig.options = options;
			ImageLoader2.display(getContext(), mDisplayConfig);
		}
	}

	protected void applyItemDivider(boolean isLastItem) {
		if (itemDivider != null) {
			// The divider shows only for the last item and is removed from layout (GONE) for every
			// other item.
			itemDivider.setVisibility(isLastItem ? VISIBLE : GONE);
		}
	}

	protected void initView() {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		// With attachToRoot set to true, inflate returns this view, so the lookups below search
		// its newly added children.
		View contentView = inflater.inflate(R.layout.view_item_header_follow_topic, this, true);

		titleTextView = (TextView) contentView.findViewById(R.id.topic_name);
		coverImageView = (RoundedImageView) contentView.findViewById(R.id.topic_icon);
		itemDivider = contentView.findViewById(R.id.item_view_divider);
	}

}
