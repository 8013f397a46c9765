package com.drarario.daily.ui.photopicker;

import com.drarario.daily.BaseFragmentActivity;
import com.drarario.daily.ui.photopicker.model.PhotoModel;

import java.util.List;

/**
 * Picture picker; the album named ALL_ALBUM_NAME stands for every picture on the device.
 */
public class PhotoSelectorActivity extends BaseFragmentActivity {

	public static final String ALL_ALBUM_NAME = "所有图片";

	public interface OnPhotosSelectedListener {
		void onPhotosSelected(List<PhotoModel> photos);
	}
}
