/*
 * Queries the external-storage image table for file paths, sorted by date added with the newest
 * first, and hands them to the listener as PhotoModel objects. The query runs on the calling
 * thread, and the listener is called before either load method returns.
 */
package com.drarario.daily.ui.photopicker.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drarario.daily.ui.photopicker.PhotoSelectorActivity;
import com.drarario.daily.ui.photopicker.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's pictures from the media store, newest first.
 */
public class AlbumManager {

	private final Context context;

	public AlbumManager(Context context) {
		this.context = context;
	}

	public void loadAllPhotos(PhotoSelectorActivity.OnPhotosSelectedListener listener) {
		// A null selection and null arguments match every image.
		listener.onPhotosSelected(query(null, null));
	}

	public void loadAlbumPhotos(String album, PhotoSelectorActivity.OnPhotosSelectedListener listener) {
		// The album name is bound as a query argument and matched against the bucket display name.
		listener.onPhotosSelected(query(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { album }));
	}

	private List<PhotoModel> query(String selection, String[] args) {
		List<PhotoModel> photos = new ArrayList<PhotoModel>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list rather than an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhotoModel photo = new PhotoModel();
				// Only the DATA column is projected, so column 0 is the file path.
				photo.setPath(cursor.getString(0));
				photos.add(photo);
			}
			cursor.close();
		}
		return photos;
	}
}
