/*
 * Plays a bundled video full screen in a loop, behind a placeholder that is hidden once the player
 * is prepared. A button records that the video was shown in MarkSettingManager and moves on to the
 * topic-subscription screen before finishing this activity. Playback is stopped in onPause, and
 * onResume sets the URI again and restarts it.
 */
package com.drarario.daily;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class FSVideoShowActivity extends BaseFragmentActivity {
	private VideoView video;
	private FrameLayout placeholder;
	private Button start_app_btn;
	private String uri =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fsvideo_show);	
		uri = "android.resource://" + getPackageName() + "/2131165198";
		
		// uri must be built before initViews, which hands it to the VideoView.
		initViews();
	}
	
	private void initViews(){
		video = (VideoView) findViewById(R.id.start_video_player);
		placeholder = (FrameLayout) findViewById(R.id.placeholder);
		video.setVideoURI(Uri.parse(uri));
		
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Starting again on completion makes the video loop until the activity pauses.
			video.start();
		}
	 });
			
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			  @Override
			  public void onPrepared(MediaPlayer mp) {
			   // The placeholder covers the video area until the player reports it is prepared.
			   placeholder.setVisibility(View.GONE);
			  }
			 });
		
		start_app_btn = (Button) findViewById(R.id.start_app_btn);
		start_app_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shown flag is saved before navigating, and this activity finishes right
				// after starting the next screen.
				MarkSettingManager.getInstance().setVideoShow(true);
				startAppAndFinish();
			}
		});
	}
	
	private void startAppAndFinish() {
		AppNavigator.startSubscribeTopic(this.activity);
		this.finish();
	}
	
	/**
	 * Playback starts in onStart, is stopped with stopPlayback in onPause and restarts in onResume.
	 */
	@Override
	public void onStart() {
		video.start();
		video.requestFocus();
		super.onStart();
	}
	
	@Override
	public void onPause() {
		video.stopPlayback();
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		// stopPlayback in onPause releases the player, so the URI is set again before start here.
		video.setVideoURI(Uri.parse(uri));
		video.start();
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
