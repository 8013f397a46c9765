// Stand-in for the modified jiecao player's JCVideoPlayerStandard (fm.jiecao.jcvideoplayer_lib):
// the player with its cover image (thumbImageView), title (id "title"), start button, back and
// more buttons and a bottom progress bar. The cover and the start button start playback; the
// cover comes back when playback ends.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

	public ImageView thumbImageView;
	public TextView titleTextView;
	protected ImageView startButton;
	protected ImageView backButton;
	protected ImageView moreButton;
	protected ProgressBar bottomProgressBar;
	private boolean bottomProgressBarEnabled;

	public JCVideoPlayerStandard(Context context) {
		this(context, null);
	}

	/**
	 * The views are built in code with platform icons, where the real player inflates them from
	 * its own layout resources.
	 */
	public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		int button = (int) (40 * density);

		thumbImageView = new ImageView(context);
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumbImageView.setBackgroundColor(Color.BLACK);
		addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		startButton = new ImageView(context);
		startButton.setImageResource(android.R.drawable.ic_media_play);
		addView(startButton, new LayoutParams(button * 3 / 2, button * 3 / 2, Gravity.CENTER));

		backButton = new ImageView(context);
		backButton.setImageResource(android.R.drawable.ic_menu_revert);
		backButton.setVisibility(GONE);
		addView(backButton, new LayoutParams(button, button, Gravity.TOP | Gravity.LEFT));

		titleTextView = new TextView(context);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setId(getResources().getIdentifier("title", "id", context.getPackageName()));
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, button, Gravity.TOP);
		titleParams.leftMargin = button;
		titleParams.rightMargin = button;
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		addView(titleTextView, titleParams);

		moreButton = new ImageView(context);
		moreButton.setImageResource(android.R.drawable.ic_menu_more);
		moreButton.setVisibility(GONE);
		addView(moreButton, new LayoutParams(button, button, Gravity.TOP | Gravity.RIGHT));

		bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bottomProgressBar.setVisibility(GONE);
		addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * density), Gravity.BOTTOM));

		OnClickListener start = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlaying();
			}
		};
		thumbImageView.setOnClickListener(start);
		startButton.setOnClickListener(start);
	}

	public static void setJcBuriedPointStandard(JCBuriedPointStandard standard) {
		buriedPoint = standard;
	}

	@Override
	public boolean setUp(String url, Object... objects) {
		if (!super.setUp(url, objects)) {
			return false;
		}
		titleTextView.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
		return true;
	}

	public void requestStartPlay() {
		startPlaying();
	}

	public void bottomProgressBarEnable(boolean enable) {
		this.bottomProgressBarEnabled = enable;
	}

	public void overrideBackButton(int visibility, OnClickListener listener) {
		backButton.setVisibility(visibility);
		backButton.setOnClickListener(listener);
	}

	public void overrideMoreButton(int visibility, OnClickListener listener) {
		moreButton.setVisibility(visibility);
		moreButton.setOnClickListener(listener);
	}

	@Override
	protected void onStateChanged(boolean playing) {
		thumbImageView.setVisibility(playing ? GONE : VISIBLE);
		startButton.setVisibility(playing ? GONE : VISIBLE);
		// The bar only spins indeterminately here; the real player fills it with the playback
		// position.
		bottomProgressBar.setVisibility(playing && bottomProgressBarEnabled ? VISIBLE : GONE);
		if (playing && bottomProgressBarEnabled) {
			bottomProgressBar.setIndeterminate(true);
		}
	}
}
