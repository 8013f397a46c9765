/*
 * Starts the preview from intent extras in one of two ways. Either a serialized photo list, with
 * an optional post and a start index, is shown at once, or an album name makes AlbumManager load
 * that album's photos (or all photos) and hand them to onPhotosSelected, which then sets up the
 * pager.
 */
package com.drarario.daily.ui.photopicker;

import android.os.Bundle;

import com.drarario.daily.api.model.Post;
import com.drarario.daily.ui.photopicker.album.AlbumManager;
import com.drarario.daily.ui.photopicker.util.TextUtil;
import com.drarario.daily.ui.photopicker.model.PhotoModel;

import java.util.List;

public class PhotoPreviewActivity extends BasePhotoPreviewActivity
		implements PhotoSelectorActivity.OnPhotosSelectedListener {

	public static final String EXTRA_PHOTOS = "photos";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_POST = "post";

	private AlbumManager albumManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		albumManager = new AlbumManager(getApplicationContext());
		Bundle arguments = getIntent().getExtras();
		handleArguments(arguments);

		// The second flag depends on whether a post came with the extras.
		previewTitleBar.setButtonEnable(true, null == post ? false : true);
	}

	@SuppressWarnings({ "unchecked" })
	protected void handleArguments(Bundle arguments) {
		// Without extras no photos are set and the pager stays empty.
		if (null == arguments) {
			return;
		}
		
		if (arguments.containsKey(EXTRA_PHOTOS)) {
			photos = (List<PhotoModel>) arguments.getSerializable(EXTRA_PHOTOS);
			post = (Post) arguments.getSerializable(EXTRA_POST);
			// The start index defaults to page 0.
			position = arguments.getInt(EXTRA_POSITION, 0);
			updatePositionText();
			setupPager();
		} else if (arguments.containsKey("album")) {
			String album = arguments.getString("album");
			// Without a position extra this reads 0.
			position = arguments.getInt(EXTRA_POSITION);
			// The special all-albums name loads every photo; any other name loads that album.
			if (!TextUtil.isEmpty(album) && album.equals(PhotoSelectorActivity.ALL_ALBUM_NAME)) {
				albumManager.loadAllPhotos(this);
			} else {
				albumManager.loadAlbumPhotos(album, this);
			}
		}
	}

	@Override
	public void onPhotosSelected(List<PhotoModel> photos) {
		// Replaces the list, then refreshes the label and rebuilds the pager at the stored
		// position.
		this.photos = photos;
		updatePositionText();
		setupPager();
	}

}
