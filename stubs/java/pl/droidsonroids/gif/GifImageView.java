// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), so that the whole
// served artifact (whose GifDrawable needs JNI) can be left out: an ImageView that shows the
// GifDrawable it is given.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
