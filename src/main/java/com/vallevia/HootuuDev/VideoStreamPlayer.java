/*
 * Plays the stream URL given in the launching intent in a VideoView with media controls, and sends
 * an analytics event and a screen view for it. The URL and the cvsID arrive as extras keyed by the
 * package name. Playback starts once the stream is prepared. Completion, an error or the back
 * button all go through toExit, which returns RESULT_OK with this screen's name and the cvsID. If
 * the URL is missing, only a toast is shown and the player is never set up.
 */
package com.vallevia.HootuuDev;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class VideoStreamPlayer extends Activity{
	
	private VideoView videoview;
	private ProgressBar pBar;
	public final static int ACTIVITY_FOR_RESULT_CODE_VSPlayer = 1111;
	public static final String ACTIVITY_NAME = "ACTIVITY_VIDEOSTREAMPLAYER";
	private static final String SCREEN_NAME = "Screen_StreamingVideo";
	private String streamingURL;
	private String cvsID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int layout_id = getResources().getIdentifier("activity_video_stream_player",
					"layout", getPackageName());
		setContentView(layout_id);
		
		// Both extras are keyed by the package name plus a suffix, and only a non-null URL leads
		// to sendGA and initUI.
		streamingURL = getIntent().getStringExtra(getPackageName()+".STREAMINGURL");
		cvsID = getIntent().getStringExtra(getPackageName()+".INITCVSID");
		if(streamingURL!=null){
			Log.v("getIntent() value:",streamingURL); 
			sendGA();
			initUI();
		}else{
			Toast.makeText(this,"invalid URL", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void sendGA(){
		// cvsID goes into the analytics category as Entry_Video_<cvsID>, with the URL as the
		// action and the user ID as the label.
		Log.v("cvsID",cvsID);
		Log.v("streamingURL",streamingURL);
		Log.v("Global.getTel()",Global.getTel());
		if(Global.SendAnalytic()){
		Tracker t = ((__HootuuApplication) getApplication()).getTracker(__HootuuApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder()
	     .setCategory("Entry_Video_"+cvsID) //Category
	     .setAction(streamingURL)
	     .setLabel(Global.getTel())
	     .build());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A screen view under Screen_StreamingVideo is sent on every resume while analytics is
		// enabled.
		if(Global.SendAnalytic()){
	    Tracker t = ((__HootuuApplication) getApplication()).getTracker(__HootuuApplication.TrackerName.APP_TRACKER);
		t.setScreenName(SCREEN_NAME);
		t.send(new HitBuilders.AppViewBuilder().build());
		}
		
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.v("onConfigurationChanged","onConfigurationChanged");
	
		super.onConfigurationChanged(newConfig);
		// Reads the playback position, seeks back to it and starts again, so the video keeps
		// playing from the same point after the configuration change.
		int c = videoview.getCurrentPosition();
		Log.v("getCurrentPosition",""+c); 
		videoview.seekTo(c);
		videoview.start();
	
	}
	
	private void initUI(){
		
		int id_pBar = getResources().getIdentifier("pbar", "id", getPackageName());
		int id_videoview = getResources().getIdentifier("videoview", "id", getPackageName());
		
		pBar = (ProgressBar)findViewById(id_pBar);
		videoview = (VideoView) findViewById(id_videoview);
		videoview.setMediaController(new MediaController(this));
		
			
		// The progress bar stays visible from here until onPrepared fires.
		videoview.setVideoURI(Uri.parse(streamingURL));
		videoview.requestFocus();
		
		
		
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {			
			@Override
			public void onPrepared(MediaPlayer mp) {
										
				 pBar.setVisibility(View.GONE);
				 // Playback starts only once the stream is prepared.
				 mp.start();
			
			}
		});	
		
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				
				// Reaching the end returns to the caller in the same way as the back button.
				toExit();
			}
		});
		
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				// what and extra are checked separately, so one error can show two toasts.
				// MEDIA_ERROR_SERVER_DIED with MEDIA_ERROR_IO shows "server died" and then "io
				// error", and any extra outside the four listed adds "unknown error".
				if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN){
					Toast.makeText(getApplicationContext(), "unknown error", Toast.LENGTH_SHORT).show();
				}else if(what==MediaPlayer.MEDIA_ERROR_SERVER_DIED){
					Toast.makeText(getApplicationContext(), "server died", Toast.LENGTH_SHORT).show();
				}
				if(extra==MediaPlayer.MEDIA_ERROR_IO){
					Toast.makeText(getApplicationContext(), "io error", Toast.LENGTH_SHORT).show();
				}else if(extra==MediaPlayer.MEDIA_ERROR_MALFORMED){
					Toast.makeText(getApplicationContext(), "malformed error", Toast.LENGTH_SHORT).show();
				}else if(extra==MediaPlayer.MEDIA_ERROR_UNSUPPORTED){
					Toast.makeText(getApplicationContext(), "unsupport error", Toast.LENGTH_SHORT).show();
				}else if(extra==MediaPlayer.MEDIA_ERROR_TIMED_OUT){
					Toast.makeText(getApplicationContext(), "time out error", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(), "unknown error", Toast.LENGTH_SHORT).show();
				}
				toExit();
				// Returning true keeps VideoView's own error dialog off this finishing screen.
				return true;
			}
		});
	}
	
	@Override
    public void onBackPressed() {	
		// Back returns a result instead of the default finish, so the caller still gets the cvsID.
		toExit();
	
	}
	
	/**
	 * Returns RESULT_OK with this screen's name and the cvsID it was started with, so the caller
	 * can tell where it has returned from.
	 */
	private void toExit(){
		Intent intent = new Intent();
		intent.putExtra(getPackageName()+".FROMACTIVITY", ACTIVITY_NAME);
		intent.putExtra(getPackageName()+".INITCVSID", cvsID);
		setResult(RESULT_OK,intent);
		finish();
		int id_hold = getResources().getIdentifier("hold", "anim", getPackageName());
		int id_fade_out = getResources().getIdentifier("fade_out", "anim", getPackageName());
		// This is called after finish so that the hold and fade_out animations apply to this exit.
		overridePendingTransition(id_hold, id_fade_out);
	}

}
