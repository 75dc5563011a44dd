/*
 * Runs an augmented-reality view on top of the metaio ARELActivity. Until a model is tracked or
 * rendered, it shows a semi-transparent target photo and an instruction text. onCreate reads the
 * cvsID and the cache directory from intent extras, sends an analytics event built from an ini
 * lookup, then sizes the overlay views from Size. On each frame, onDrawFrame checks tracking and
 * getRenderState and posts the overlay's visibility to the UI thread. Leaving goes through toExit,
 * which returns the cache path. URLs sent by the scene either open a dial confirmation or finish
 * the activity with result code 10.
 */
package com.vallevia.HootuuDev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.metaio.sdk.ARELActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.tools.io.AssetsManager;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import tools.IniFileIO;
import tools.Size;

public class AREL extends ARELActivity {
	public final static String ACTIVITY_NAME = "ACTIVITY_AREL";
	private final static String SCREEN_NAME = "Screen_AREL";
	
	private ImageView imageviewFoto;
	private TextView textviewInstr;
	
	/**
	 * Path received through the intent and handed back unchanged in toExit's result. It stays null
	 * when the extra is absent, and toExit calls getPath on it directly.
	 */
	private File cacheDirAREL;
	
	private String cvsID;
	
	/**
	 * Holds the most recent confirmation dialog built by showTelNoticeDialog.
	 */
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("AREL", "onCreate");
		
		// Every extra key is the package name plus a suffix, for example "<package>.INITCVSID".
		// cvsID becomes the ini section used in sendGA.
		cvsID = getIntent().getStringExtra(getPackageName() + ".INITCVSID");
		
		String cacheDirARELString = getIntent().getStringExtra(getPackageName() + ".AREL_CACHEDIRPATH");
		if (cacheDirARELString != null)
			cacheDirAREL = new File(cacheDirARELString);
		
		sendGA();
		// initUI looks up views in the inherited mGUIView, so it must run after super.onCreate.
		initUI();
	}
	
	/**
	 * Opens the ini file named after Global.getTel() in the data directory. It reads "AF" under
	 * cvsID to get a link id, then reads that id under section cvsID + "-Link" to get the link
	 * text, which becomes the event action. If the ini cannot be opened, the method returns and no
	 * event is sent.
	 */
	private void sendGA() {
		// Get Link from ini 
		File dataDir = FileHandles.getDataDirFile(getApplicationContext());
		File iniFile = new File(dataDir, Global.getTel() + ".ini" );
		IniFileIO iniFileIO;
		try {
			iniFileIO = new IniFileIO(iniFile.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("toIni", "iniFileIO IOException");
			return;
		}
		String stringARELinkID = iniFileIO.getValue(cvsID, "AF");
		String stringARELink = iniFileIO.getValue(cvsID + "-Link", stringARELinkID);
		Log.v("ARELLinkID/Link", stringARELinkID + " / " + stringARELink);
		Log.v("cvsID", cvsID);
		Log.v("Global.getTel()", Global.getTel());
		
		// ga
		if (Global.SendAnalytic()) {
			Tracker t = ((__HootuuApplication)this.getApplication()).getTracker(__HootuuApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
		      .setCategory("Entry_Video_" + cvsID)
		      .setAction(stringARELink)
		       .setLabel(Global.getTel())
		      .build());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// ga
		if (Global.SendAnalytic()) {
			Tracker t = ((__HootuuApplication)this.getApplication()).getTracker(__HootuuApplication.TrackerName.APP_TRACKER); 
			t.setScreenName(SCREEN_NAME);
		    t.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("AREL", "onDestroy");
	}
	
	private void initUI() {
		// Ids are resolved by name at runtime; getIdentifier returns 0 when no resource matches.
		int id_imageviewBtnExit = getResources().getIdentifier("imageview_btnexit", "id", getPackageName());
		int id_imageviewBtnScreenShot = getResources().getIdentifier("imageview_btnscreenshot", "id", getPackageName());
		int id_imageviewFoto = getResources().getIdentifier("imageview_foto", "id", getPackageName());
		int id_textviewInstr = getResources().getIdentifier("textview_instr", "id", getPackageName());
		
		ImageView imageviewBtnExit = (ImageView) mGUIView.findViewById(id_imageviewBtnExit);
		ImageView imageviewBtnScreenShot = (ImageView) mGUIView.findViewById(id_imageviewBtnScreenShot);
		imageviewFoto = (ImageView) mGUIView.findViewById(id_imageviewFoto);
		textviewInstr = (TextView) mGUIView.findViewById(id_textviewInstr);
		
		imageviewFoto.setAlpha(0.6f);
		textviewInstr.setAlpha(0.8f);
		
		String fotoPath = getIntent().getStringExtra(getPackageName() + ".FOTOPATH");
		
		if (fotoPath != null) {
			Bitmap bmp = BitmapFactory.decodeFile(fotoPath);
			if (bmp != null) {
				imageviewFoto.setImageBitmap(bmp);
				imageviewFoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageviewFoto.setAdjustViewBounds(true);
			} else
				Log.v("imageviewFoto", "bmp=null");
		} else
			Log.v("fotoPath", "=null");
		
		// Both buttons are squares with a side of height/8*0.5, and they sit a margin of width/20
		// from the top corners. For example, height 1920 gives 120 px and width 1080 gives a 54 px
		// margin.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(Size.getHeight()/8f*0.5f), (int)(Size.getHeight()/8f*0.5f));
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins((int)(Size.getWidth()/20f), (int)(Size.getWidth()/20f), 0, 0);
		imageviewBtnExit.setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams((int)(Size.getHeight()/8f*0.5f), (int)(Size.getHeight()/8f*0.5f));
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.setMargins(0, (int)(Size.getWidth()/20f), (int)(Size.getWidth()/20f), 0);
		imageviewBtnScreenShot.setLayoutParams(params);
		
		// The photo is a centered square two thirds of the screen width, for example 720 px when
		// the width is 1080.
		params = new RelativeLayout.LayoutParams((int)(Size.getWidth()/3f*2f), (int)(Size.getWidth()/3f*2f));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		imageviewFoto.setLayoutParams(params);
		
		// Only a non-null language other than zh_CN swaps in the targetfoto_tc string. Otherwise
		// the text set in the layout stays.
		if (Lang.getLang() != null) {
			if (!Lang.getLang().equals("zh_CN")) {
				int id = getResources().getIdentifier("targetfoto_tc", "string", getPackageName());
				textviewInstr.setText(getString(id));
			}
		}
		
		// Reuses the view's existing layout params, so attributes from the layout are kept and
		// only the centering and top margin are added.
		params = (RelativeLayout.LayoutParams)textviewInstr.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(0, (int)(Size.getHeight()/20f), 0, 0);
		textviewInstr.setLayoutParams(params);
		
		// Text size scales as 20 at a width of 1200. For example, a width of 1080 gives
		// (20*1080)/1200 = 18, and the int cast drops any fraction.
		textviewInstr.setTextSize((int)((float)(20*Size.getWidth())/1200f));
	}
	
	@Override
	protected int getGUILayout() {
		int id = getResources().getIdentifier("activity_arel", "layout", getPackageName());
		return id;
	}
	
	/**
	 * Goes through onBackPressed so the exit button takes the same toExit path as the back key.
	 */
	public void onBtnExitClick(View v) {
		Log.v("onBtnExitClick", "onBtnExitClick");
		onBackPressed();
	}
	
	public void onBtnScreenShotClick(View v) {
		Log.v("onBtnScreenShotClick", "onBtnScreenShotClick");
		
		// Create Directory
		File dir = new File(Environment.getExternalStorageDirectory() + "/HootuuScreenShot");
		if (!dir.exists()) {
		    dir.mkdir();
		}
		
		// The name has one-second resolution, so two taps in the same second target the same file;
		// createNewFile then returns false and the existing file is reused.
		long unixTime = System.currentTimeMillis() / 1000L;
		final File screenshotFile = new File(dir, "Hootuu" + unixTime + ".jpg");
		try {
			screenshotFile.createNewFile();
		} catch (IOException e) {
			Log.v("createFile", "failed");
			e.printStackTrace();
		}
		Log.v("screenshotFile", screenshotFile.getPath());
		
		metaioSDK.requestScreenshot(screenshotFile.getPath());
		
		// metaioSDK need times to onSaveScreenshot, so just delay to scan the image file.
		Timer t = new Timer();
		// This is a one-shot task that runs after 1000 ms on the timer's own thread. scanFile
		// registers the screenshot with the media store so galleries can list it, and t.cancel
		// ends the timer thread after that single run.
		t.schedule(new TimerTask() {
		  @Override
		  public void run() {
			  	MediaScannerConnection.scanFile(getApplicationContext(), new String[] {screenshotFile.getPath()}, new String[] {"image/jpg"}, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {}
				});
			  	t.cancel();
		  }
		}, 1000);
	}
	
	@Override
	public void onBackPressed() {
		Log.v("onBackPressed", "onBackPressed");
		
		// toExit sets the result and calls finish before super.onBackPressed, so the cache path
		// result is in place when the activity closes.
		toExit();
		
		super.onBackPressed();
	}
	
	@Override
	protected void loadARELScene() {
		super.loadARELScene();
		
		/** Load environment map */
		String path = AssetsManager.getAssetPath(getApplicationContext(), "env_map.zip");
		if (path != null)
		{
			boolean loaded = metaioSDK.loadEnvironmentMap(path);
			MetaioDebug.log("Environment map loaded: " + loaded);
		}
		else
		{
			MetaioDebug.log(Log.ERROR, "Environment map not found at: " + path);
		}
	}
	
	@Override
	protected void fromAREL(String url) {
		super.fromAREL(url);
		
		if (url != null && !url.equals("")) {
			if (url.contains("tel:")) {
				Log.v("fromAREL()", url);
				onTelCodeReceived(url);
				return;
			}
			
			if (!url.contains("tel:")) {
				Log.v("fromAREL()", url);
				onCodeReceived(url);
				return;
			}
		}
	}
	
	private void onTelCodeReceived(String url) {
		showTelNoticeDialog(url);
	}
	
	private void onCodeReceived(String url) {
		showNoticeDialog(url);
	}
	
	/**
	 * Strings use the traditional (_tc) resources unless the language is null or zh_CN, in which
	 * case the simplified (_sc) ones are used. With the number 12345, the message is visitA +
	 * "12345" + " ?".
	 */
	private void showTelNoticeDialog(final String _website) {
		String visitA = "";
		String visitB = " ?";
		String yup = "";
		String nope = "";
		int id = 0;
		
		if (Lang.getLang() != null && !Lang.getLang().equals("zh_CN")) {
			id = getResources().getIdentifier("call_a_tc", "string", getPackageName());
			visitA = getResources().getString(id);
			id = getResources().getIdentifier("confirm_tc", "string", getPackageName());
			yup = getResources().getString(id);
			id = getResources().getIdentifier("cancel_tc", "string", getPackageName());
			nope = getResources().getString(id);
		} else {
			id = getResources().getIdentifier("call_a_sc", "string", getPackageName());
			visitA = getResources().getString(id);
			id = getResources().getIdentifier("confirm_sc", "string", getPackageName());
			yup = getResources().getString(id);
			id = getResources().getIdentifier("cancel_sc", "string", getPackageName());
			nope = getResources().getString(id);
		}
		// Removes every "tel:" only for display. The untouched URL is still given to ACTION_DIAL,
		// so the dialer receives a tel: URI.
		String tel = _website.replace("tel:", "");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(visitA + tel + visitB);
		// Combined with setCanceledOnTouchOutside(false) below, neither back nor an outside tap
		// can dismiss the dialog; the user must pick a button.
		builder.setCancelable(false);
		builder.setPositiveButton(yup, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Log.v("Website", "yup");

					// Call
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(_website));
					startActivity(intent);
					
					int id0 = getResources().getIdentifier("push_aside_in_toleft", "anim", getPackageName());
					int id1 = getResources().getIdentifier("push_aside_out_toleft", "anim", getPackageName());
					overridePendingTransition(id0, id1);
				}
			});
		builder.setNegativeButton(nope, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Log.v("Tel", "nope");
				}
			});
		dialog = builder.create();
		
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.show();
	}

	/**
	 * Ignores the URL and finishes with result code 10 and no data.
	 */
	private void showNoticeDialog(String _website) {
		setResult(10);
		finish();
	}
	
	private void toExit(){
		Intent intent = new Intent();
		// The result extra uses the same key the path arrived under, so the caller can read it
		// back the same way it sent it.
		intent.putExtra(getPackageName() + ".AREL_CACHEDIRPATH", cacheDirAREL.getPath());
		setResult(RESULT_OK, intent);
		finish();
		
		// The transition is overridden after finish so the closing animation is hold/fade_out
		// instead of the default.
		int id0 = getResources().getIdentifier("hold", "anim", getPackageName());
		int id1 = getResources().getIdentifier("fade_out", "anim", getPackageName());
		overridePendingTransition(id0, id1);
	}
	
	@Override
	public void onDrawFrame() {
		super.onDrawFrame();
		
		// Reads the tracking values for coordinate system 1. The overlay is shown only when that
		// system is not tracking and no geometry is rendered; either condition alone hides it.
		TrackingValues trackingValues = metaioSDK.getTrackingValues(1);
		
		boolean t_isRendered = getRenderState();

		if (!trackingValues.isTrackingState() && !t_isRendered) {
			
			// onDrawFrame runs on the render thread, so view changes are posted to the UI thread,
			// one runnable per frame.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageviewFoto.setVisibility(View.VISIBLE);
					textviewInstr.setVisibility(View.VISIBLE);
				}
			});
			
		} else {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageviewFoto.setVisibility(View.GONE);
					textviewInstr.setVisibility(View.GONE);
				}
			});
			
		}
	}
	
	// Checks whether any loaded model is really rendered.
	private boolean getRenderState() {
		IGeometryVector models = metaioSDK.getLoadedGeometries();
		int t_cnt=0;
		boolean t_isRendered = false;
		for (int i=0 ; i<models.size() ; i++) {
			IGeometry model = models.get(i);
			if (model != null) {
				t_cnt++;
				t_isRendered = model.getIsRendered();
				if (t_isRendered) {
					return t_isRendered;
				}
			}
		}
		return t_isRendered;
	}
}
