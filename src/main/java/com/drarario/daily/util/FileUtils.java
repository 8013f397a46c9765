package com.drarario.daily.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File moves and copies out of the app's assets.
 */
public class FileUtils {

	public static boolean renameFile(String source, String target) {
		File file = new File(source);
		return file.exists() && file.renameTo(new File(target));
	}

	/** Copies the asset file at assetPath to targetDir/fileName, creating targetDir. */
	public static void copyAssetFile(Context context, String assetPath, String targetDir, String fileName) throws IOException {
		File dir = new File(targetDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = context.getAssets().open(assetPath);
		try {
			copy(in, new File(dir, fileName));
		} finally {
			in.close();
		}
	}

	/**
	 * Copies the asset at assetPath to targetDir/name: a folder with everything below it, or a single
	 * file.
	 */
	public static void copyAssetDir(Context context, String assetPath, String targetDir, String name) throws IOException {
		String[] children = context.getAssets().list(assetPath);
		if (children == null || children.length == 0) {
			copyAssetFile(context, assetPath, targetDir, name);
			return;
		}
		String dir = targetDir + File.separator + name;
		new File(dir).mkdirs();
		for (String child : children) {
			copyAssetDir(context, assetPath + "/" + child, dir, child);
		}
	}

	public static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
		}
	}
}
