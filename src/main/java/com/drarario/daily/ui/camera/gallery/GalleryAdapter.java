/*
 * Adapter for a three-column grid of photo thumbnails, each a square whose side is worked out from
 * the screen width. getView loads every bitmap asynchronously through ImageLoader2 at that size.
 * The path is stored as the image's tag, so a callback that arrives after the cell has been
 * recycled for another photo is ignored. setData supplies the list and a mode string; in "post" or
 * "comment" mode each cell's check icon and overlay follow PhotoItem.isSelected. getCount reads
 * photos directly, so setData must come before the grid asks for items.
 */
package com.drarario.daily.ui.camera.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.model.PhotoItem;
import com.drarario.daily.logic.image.DisplayOptions;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.logic.image.ImageLoader2;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	private List<PhotoItem> photos;
	private Context context;
	public static GalleryHolder holder;
	/**
	 * An empty mode hides both the check icon and the overlay.
	 */
	private String mode = "";
	private int itemWidth;
	private int padding;
	/**
	 * Decoded once here and shown whenever a load returns no bitmap.
	 */
	private Bitmap defaultBitmap;
	
	private DisplayOptions displayOptions = new DisplayOptions.OptionsBuilder()
													.setFailResId(R.drawable.cover_default_140)
													.setLoadingResId(R.drawable.cover_default_140).build();
	
	public GalleryAdapter(Context context) {
		this.context = context;
		
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover_default_170);
		// Worked example: screen 1080 px, spacing 10, LR padding 15 gives padding = 15*2 + 10*2 =
		// 50 and itemWidth = (1080 - 50) / 3 = 343, truncated from 343.33.
		int horizontalSpace = this.context.getResources().getDimensionPixelSize(R.dimen.album_content_gridview_padding_horizontal);
		int numColumns = 3;
		int horizontalSpaceTotal = horizontalSpace * (numColumns - 1);
		
		padding = this.context.getResources().getDimensionPixelSize(R.dimen.album_content_fragment_padding_LR) * 2 + horizontalSpaceTotal;
		
		itemWidth = (ScreenUtils.getScreenWidth(this.context) - padding) / numColumns;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, and doesn't notify the grid; the caller must
	 * call notifyDataSetChanged.
	 */
	public void setData(List<PhotoItem> photos, String mode) {
		this.photos = photos;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return photos.size();
	}
	
	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class GalleryHolder {
		ImageView image;
		ImageView albumIcon;
		ImageView checkIcon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery, null);
			
			holder = new GalleryHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.gallery_sample_image);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			holder.image.setLayoutParams(params);
			
			// The overlay gets the same square size as the thumbnail so it covers the whole image.
			holder.albumIcon = (ImageView)convertView.findViewById(R.id.item_album);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
			holder.albumIcon.setLayoutParams(params1);
			
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.check);
			
			convertView.setTag(holder);
		} else {
			holder = (GalleryHolder) convertView.getTag();
		}
		
		final PhotoItem photo = (PhotoItem) getItem(position);
		
		final GalleryHolder holder1 = holder;
		final String imagePath = photo.getImagePath();
		// Tags the view with this cell's path before the load starts; the callback compares
		// against it.
		holder1.image.setTag(imagePath);
		
		ImageLoader2.loadBitmap(context, Uri.parse("file://" + imagePath), itemWidth, itemWidth, new ImageLoader2.ImageLoadCallback() {
			@Override
			public void onLoaded(Bitmap loadedBitmap) {
				// Compares by reference: once a recycled cell is retagged with another String,
				// this result is dropped. An equal path held in a different String object also
				// counts as different.
				if (holder1.image.getTag() != imagePath) {
					return;
				}
				if (loadedBitmap != null) {
					holder1.image.setImageBitmap(loadedBitmap);
				} else {
					holder1.image.setImageBitmap(defaultBitmap);
				}
			}
		});
		
		// selection marks are shown only when picking for a post or a comment
		if (!StringUtils.isEmpty(mode)) {
			if (mode.equals("post") || mode.equals("comment")) {
				// A selected photo shows the "on" check icon and the overlay; otherwise the "off"
				// icon with the overlay gone.
				if (photo != null && photo.isSelected()) {
					holder.checkIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_interest_on));
					holder.albumIcon.setVisibility(View.VISIBLE);
				} else {
					holder.checkIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.ic_interest_off));
					holder.albumIcon.setVisibility(View.GONE);
				}
			} else {
				// Any other non-empty mode hides both icons.
				holder.checkIcon.setVisibility(View.GONE);
				holder.albumIcon.setVisibility(View.GONE);
			}
		} else {
			holder.checkIcon.setVisibility(View.GONE);
			holder.albumIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
}
