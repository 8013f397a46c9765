/*
 * Copies bundled frame and skin assets into the storage directories given by CameraPaths, and
 * wraps a copied frame file as an offline Material. loadOfflineFrame only finds a frame after
 * extractFrame has copied that same file name, and returns null until then. A failed copy prints
 * its stack trace and does not reach the caller.
 */
package com.drarario.daily.logic.camera;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.api.model.Frame;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.util.FileUtils;

import java.io.File;

public class CameraMaterials {
	public static final String TAG = CameraMaterials.class.getSimpleName();
	
	public static final String FRAME_BASE_FILE = "frame_base.png";
	public static final String SKIN_NIGHT_MODE_FILE = "skin_night_mode.skin";
	
	public static void extractFrame(String frameFile) {
		try {
			// The asset is read from the "materials/" folder and written under the same file name
			// into the extra-material directory, which is where loadOfflineFrame looks for it.
			String sourceFile = "materials/" + frameFile;
			String targetDir = CameraPaths.getExtraMaterialDir().getAbsolutePath();
			FileUtils.copyAssetFile(AppContextHolder.getContext(), sourceFile, targetDir, frameFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Material loadOfflineFrame(String frameFile) {
		Material frame = null;
		File extraDir = CameraPaths.getExtraMaterialDir();
		File extraFile = new File(extraDir, frameFile);
		// Returns null when the file is missing, so callers must handle a null frame.
		if (extraDir != null && extraFile.exists()) {
			frame = new Frame();
			frame.type = "frame";
			frame.id = 0L;
			frame.isOffline = true;
			frame.offlineUri = "file://" + extraFile.getAbsolutePath();
		}
		return frame;
	}
	
	public static void extractSkin(String skinFile) {
		try {
			String sourceFile = "skins/" + skinFile;
			String targetDir = CameraPaths.getSkinsDir().getAbsolutePath();
			// Unlike a frame, a skin is copied as a whole asset folder from "skins/"; getSkinsDir
			// creates the target directory first.
			FileUtils.copyAssetDir(AppContextHolder.getContext(), sourceFile, targetDir, skinFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
