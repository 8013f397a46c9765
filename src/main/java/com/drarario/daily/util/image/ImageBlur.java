package com.drarario.daily.util.image;

import android.graphics.Bitmap;

/**
 * Blur for backgrounds: the bitmap is scaled down by downSample (1 keeps the size), blurred by two
 * passes of a box of the given radius in each direction, and returned at the reduced size. The
 * source bitmap is left as it is.
 */
public class ImageBlur {

	public static Bitmap blur(Bitmap source, int radius, int downSample) {
		int w = Math.max(1, source.getWidth() / Math.max(1, downSample));
		int h = Math.max(1, source.getHeight() / Math.max(1, downSample));
		Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, tmp, w, h, radius, 1, w);
			boxBlur(tmp, pixels, h, w, radius, w, 1);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours along one direction: lines of length len, step apart
	 * in the array, lineStep between lines. Edges repeat the border pixel.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int c = in[base + clamp(i, len) * step];
				a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int cOut = in[base + clamp(i - radius, len) * step];
				int cIn = in[base + clamp(i + radius + 1, len) * step];
				a += (cIn >>> 24) - (cOut >>> 24);
				r += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
				g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
				b += (cIn & 0xff) - (cOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
