// Stand-in that shadows gpuimage-library 1.4.0's GPUImageView (jp.co.cyberagent.android.gpuimage):
// the served one draws through a GLSurfaceView and reads the frame back with glReadPixels, which
// Robolectric lacks. This one shows the image in an ImageView and capture() hands back the image
// itself; the filter is kept but, without GL, not applied to the pixels.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageView extends FrameLayout {

	private final ImageView imageView;
	private Bitmap bitmap;
	private GPUImageFilter filter;

	public GPUImageView(Context context) {
		this(context, null);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setScaleType(GPUImage.ScaleType scaleType) {
		imageView.setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP ? ImageView.ScaleType.CENTER_CROP
				: ImageView.ScaleType.FIT_CENTER);
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
	}

	public void setImage(Uri uri) {
		try {
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			try {
				setImage(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("cannot read " + uri, e);
		}
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public Bitmap capture() throws InterruptedException {
		if (bitmap == null) {
			throw new IllegalStateException("no image set");
		}
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}
}
