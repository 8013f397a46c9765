// Stand-in for the modified jiecao video player the app was built with (fm.jiecao.jcvideoplayer_lib;
// no served version has the members the app calls): a FrameLayout around android.widget.VideoView.
// One player plays at a time; releaseAllVideos() stops it and isRunning() tells whether one plays.
// Events go to the JCBuriedPointStandard set with JCVideoPlayerStandard.setJcBuriedPointStandard.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

public abstract class JCVideoPlayer extends FrameLayout {

	private static JCVideoPlayer current;
	static JCBuriedPointStandard buriedPoint;

	protected boolean mIfCurrentIsFullscreen;
	protected String url;
	protected Object[] objects = new Object[0];
	protected final VideoView videoView;
	private boolean playing;

	public JCVideoPlayer(Context context) {
		this(context, null);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				report('b');
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlaying();
				report(mIfCurrentIsFullscreen ? 'e' : 'd');
			}
		});
	}

	public static void releaseAllVideos() {
		if (current != null) {
			JCVideoPlayer player = current;
			player.videoView.stopPlayback();
			player.stopPlaying();
			player.report('c');
		}
	}

	public static boolean isRunning() {
		return current != null && current.playing;
	}

	/** Sets the source; false when the url is empty. */
	public boolean setUp(String url, Object... objects) {
		if (url == null || url.length() == 0) {
			return false;
		}
		this.url = url;
		this.objects = objects;
		return true;
	}

	protected void startPlaying() {
		if (url == null) {
			return;
		}
		if (current != null && current != this) {
			releaseAllVideos();
		}
		current = this;
		playing = true;
		report('a');
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		onStateChanged(true);
	}

	private void stopPlaying() {
		playing = false;
		if (current == this) {
			current = null;
		}
		onStateChanged(false);
	}

	/** Called when playback starts (true) or ends (false), to update the controls. */
	protected void onStateChanged(boolean playing) {
	}

	void report(char event) {
		JCBuriedPointStandard bp = buriedPoint;
		if (bp == null) {
			return;
		}
		switch (event) {
		case 'a':
			bp.a(url, objects);
			break;
		case 'b':
			bp.b(url, objects);
			break;
		case 'c':
			bp.c(url, objects);
			break;
		case 'd':
			bp.d(url, objects);
			break;
		default:
			bp.e(url, objects);
			break;
		}
	}
}
