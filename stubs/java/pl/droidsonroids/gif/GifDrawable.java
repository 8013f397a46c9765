// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif): the served one decodes
// through its JNI library, which the JVM (Robolectric) cannot load. This one decodes the first
// frame with BitmapFactory and shows it; start/stop only switch the playing state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {

	private boolean running;
	private boolean recycled;

	public GifDrawable(String filePath) throws IOException {
		super(Resources.getSystem(), decode(filePath));
	}

	private static Bitmap decode(String filePath) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) {
			throw new IOException("cannot decode " + filePath);
		}
		return bitmap;
	}

	@Override
	public void start() {
		if (!recycled) {
			running = true;
		}
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public boolean isPlaying() {
		return running;
	}

	public void recycle() {
		running = false;
		recycled = true;
		getBitmap().recycle();
	}

	public boolean isRecycled() {
		return recycled;
	}
}
