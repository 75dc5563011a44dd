/*
 * Shows one channel: a title, a photo and up to three buttons whose targets come from the ini file
 * section named by the cvsID extra. onCreate reads the extras, lays out the views and resolves the
 * directories. Each onResume re-enables the buttons, sends a screen view and, when the section
 * exists, runs fetchData, which resolves the links and then lets initBtns wire the buttons. Play
 * either unzips a package into the external cache on an AsyncTask and starts AREL for a result, or
 * starts VideoStreamPlayer after a two-second Timer. While play is running, both back paths do
 * nothing, and onPause, onStop and onDestroy cancel the task and the timer.
 */
package com.vallevia.HootuuDev;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import tools.Decompressor;
import tools.IniFileIO;
import tools.Size;

public class ChannelPage extends Activity {
	//Buttons
	private ImageView btnBack;
	
	//Items
	private ImageView imageviewFoto;
	private ImageView imageviewBtnPlay;
	private ImageView imageviewBtnWeb;
	private ImageView imageviewBtnCart;
	private ProgressBar pbarInfin;
	private ProgressBar pbarDownload;
	
	private TextView textviewTitle;
	
	//VARIABLES
	private String TT;
	/**
	 * Path of the photo passed in the intent. It is decoded into imageviewFoto, passed on to AREL,
	 * or copied as foto.png into the channel folder.
	 */
	private String FotoPath;
	/**
	 * Name of the ini section to read. It is also the channel's folder name under channelsDir and
	 * is sent back in the exit result.
	 */
	private String cvsID;
	
	/**
	 * Screen name sent to the analytics tracker on each onResume.
	 */
	private static final String SCREEN_NAME = "Screen_PlayMain";
	
	//Identifies this activity in the result intent
	public static final String ACTIVITY_NAME = "ACTIVITY_CHANNELPAGE";
		
	//ACTIVITY RESULTS return para
	public static final int ACTIVITY_FOR_RESULT_CODE_ChannelPage = 2222;
	/**
	 * Request code for AREL. onActivityResult matches it to empty the cache and finish.
	 */
	private static final int ACTIVITY_FOR_RESULT_CODE_LOAD_AREL = 95;
	
	/**
	 * Set only while a play click is unzipping, and null otherwise. Each stop callback cancels it
	 * and clears the field, so a cancelled unzip doesn't go on to start AREL.
	 */
	private AsyncDecompress asyncDecompress = null;
	/**
	 * True from a play click until onResume or AsyncDecompress.onCancelled resets it. While it is
	 * true, both back paths are ignored.
	 */
	private boolean isBtnPlayPressed = false;
		
	//FILES PATH
	private String zipnameAREL;
	/**
	 * fetchData fills these three links from the "<cvsID>-Link" section. Each stays null when its
	 * key is absent, and a null link leaves its button unwired.
	 */
	private String linkWebPage;
	private String linkEC;
	private String linkVideoStream;
	/**
	 * Set once in initDIRs from FileHandles. iniFile sits in dataDir and is named after
	 * Global.getTel().
	 */
	private File channelsDir;
	private File cacheDir;
	private File dataDir;
	private File iniFile;
	
	//Timer
	private Timer videostreamplayerTimer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name at run time through getIdentifier, the same way as every
		// view, drawable and animation id in this class.
		int id = getResources().getIdentifier("activity_channel_page", "layout", getPackageName());
		setContentView(id);
		
		Log.v("ChannelPage", "onCreate");
		
		Intent intent = getIntent();
		//Contents 
		cvsID = intent.getStringExtra(getPackageName() + Global.INTENT_EXTRA_KEY_CVSID);
		
		// initUI reads TT and FotoPath from the same intent on its own. initDIRs must have set
		// iniFile before onResume reads it.
		initUI();
		
		initDIRs();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	
		Log.v("ChannelPage", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		Log.v("ChannelPage", "onRestart");
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        Log.v("ChannelPage", "onResume");

        // Reset on each return, for example when AREL or VideoStreamPlayer comes back. A play
        // click disables play and back, and in the video path nothing else turns them back on.
        isBtnPlayPressed = false;
        
        //re-enable back button
        btnBack.setClickable(true);
    	btnBack.setAlpha(1f);
    	
    	//enable player button
    	imageviewBtnPlay.setClickable(true);
    	imageviewBtnPlay.setEnabled(true);
	    imageviewBtnPlay.setAlpha(1f);
        
        //ANALYTICS
		if (Global.SendAnalytic()) {
			//Get tracker.
	    	Tracker t = ((__HootuuApplication) this.getApplication()).getTracker(
	        __HootuuApplication.TrackerName.APP_TRACKER);
	    	// Set screen name.
	    	t.setScreenName(this.SCREEN_NAME);
	    	// Send a screen view.
	    	t.send(new HitBuilders.AppViewBuilder().build());
		}
        
        //GET INDEX INFO, only if the cvsID has a section in the ini file
        if (cvsID != null && isFetchedCvsIDExist(cvsID)) {
        	// fetchData runs on every resume, so button targets follow any change made to the ini
        	// file between visits.
        	Log.v("_cvsID exist", "fetchData()");
        	fetchData();
        }
    }
	
	@Override
    protected void onPause() {
		Log.v("ChannelPage", "onPause");
    	// Cancelling here leads to AsyncDecompress.onCancelled, which deletes the partly unzipped
    	// folder and re-enables the buttons. onStop and onDestroy repeat the same checks, which do
    	// nothing once the fields are null.
    	if (asyncDecompress != null) {
    		asyncDecompress.cancel(true);
    		asyncDecompress = null;
    	}
    	//streaming video
		if (videostreamplayerTimer != null) {
			videostreamplayerTimer.cancel();
			videostreamplayerTimer = null;
			// The spinner shown by a video click is hidden here because the cancelled timer task
			// will no longer hide it.
			pbarInfin.setVisibility(View.GONE);
		}
        super.onPause();
    }
	
	@Override
	protected void onStop() {
		Log.v("ChannelPage", "onStop");
		
		if (asyncDecompress != null) {
			asyncDecompress.cancel(true);
			asyncDecompress = null;
		}
		
		//streaming video
		if (videostreamplayerTimer != null) {
			videostreamplayerTimer.cancel();
			videostreamplayerTimer = null;
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.v("ChannelPage", "onDestroy");
		
		if (asyncDecompress != null) {
			asyncDecompress.cancel(true);
			asyncDecompress = null;
		}
		
		//streaming video
		if (videostreamplayerTimer != null) {
			videostreamplayerTimer.cancel();
			videostreamplayerTimer = null;
		}
		
		super.onDestroy();
	}
	
	private void initUI() {
		//logo
		int id = getResources().getIdentifier("imageview_logo", "id", getPackageName());
		ImageView imageviewLogo = (ImageView) findViewById(id);
		// The default logo stays for zh_CN and when Lang.getLang() is null. Any other value swaps
		// in the hootuu_logo_tc drawable.
		if (Lang.getLang() != null && !Lang.getLang().equals("zh_CN")) {
			id = this.getResources().getIdentifier("hootuu_logo_tc", "drawable" , getPackageName());
			imageviewLogo.setImageResource(id);
		}
		
		Intent intent = getIntent();
		//Contents UI 
		TT = intent.getStringExtra(getPackageName() + Global.INTENT_EXTRA_KEY_TT);
		FotoPath = intent.getStringExtra(getPackageName() + Global.INTENT_EXTRA_KEY_FOTOPATH);
		
		int id_textviewTitle = getResources().getIdentifier("textview_title", "id", getPackageName());
		int id_btnBack = getResources().getIdentifier("imageview_btnback", "id", getPackageName());
		int id_imageviewFoto = getResources().getIdentifier("imageview_foto", "id", getPackageName());
		int id_imageviewBtnPlay = getResources().getIdentifier("imageview_btnplay", "id", getPackageName());
		int id_imageviewBtnWeb = getResources().getIdentifier("imageview_btnweb", "id", getPackageName());
		int id_imageviewBtnCart = getResources().getIdentifier("imageview_btncart", "id", getPackageName());
		int id_pbarInfin = getResources().getIdentifier("pbar_infin", "id", getPackageName());
		int id_pbarDownload = getResources().getIdentifier("pbar_download", "id", getPackageName());
		
		textviewTitle = (TextView) findViewById(id_textviewTitle);
		btnBack = (ImageView) findViewById(id_btnBack);
		imageviewFoto = (ImageView) findViewById(id_imageviewFoto);
		imageviewBtnPlay = (ImageView) findViewById(id_imageviewBtnPlay);
		imageviewBtnWeb = (ImageView) findViewById(id_imageviewBtnWeb);
		imageviewBtnCart = (ImageView) findViewById(id_imageviewBtnCart);
		pbarInfin = (ProgressBar) findViewById(id_pbarInfin);
		pbarDownload = (ProgressBar) findViewById(id_pbarDownload);
		
		//FIT sizes
		//Foto
		Bitmap bmpFoto = BitmapFactory.decodeFile(FotoPath);
		// A null bitmap from decodeFile, when the photo can't be decoded, leaves the image view
		// empty.
		imageviewFoto.setImageBitmap(bmpFoto);
		imageviewFoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageviewFoto.setAdjustViewBounds(true);
		//setMargin
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageviewFoto.getLayoutParams();
		// The vertical margins are a twentieth of the screen width, so a 1080-wide screen gives 54
		// px above and below.
		params.setMargins(0, (int) (Size.getWidth()/20f), 0, (int) (Size.getWidth()/20f));
		imageviewFoto.setLayoutParams(params);
		
		//DownloadProgress bar
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(Size.getHeight()/150f));
		// The bar spans the full width at the top, with a height of screen height / 150. For
		// example, 1920 / 150 = 12.8, which is cast to 12 px.
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		pbarDownload.setLayoutParams(params1);
		
		//ButtonBack
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)((Size.getHeight()/8f)*0.5f), (int)((Size.getHeight()/8f)*0.5f));
		// The back button is a square of half an eighth of the screen height: 1920 / 8 = 240,
		// times 0.5 gives 120 px.
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.addRule(RelativeLayout.CENTER_VERTICAL);
		params2.setMargins((int) (Size.getWidth()/20f), 0, 0, 0);
		btnBack.setLayoutParams(params2);
		
		//buttonWEB
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int)((Size.getHeight()/8f)*0.6f), (int)((Size.getHeight()/8f)*0.6f));
		// The web, play and cart buttons share a square of 0.6 of an eighth of the height (144 px
		// at 1920) and a bottom margin of width / 20. They sit left, centre and right.
		params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		params3.setMargins((int) (Size.getWidth()/20f), 0, 0, (int) (Size.getWidth()/20f));
		imageviewBtnWeb.setLayoutParams(params3);
		
		//buttonPlay
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int)((Size.getHeight()/8f)*0.6f), (int)((Size.getHeight()/8f)*0.6f));
		params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		params4.setMargins(0, 0, 0, (int) (Size.getWidth()/20f));
		imageviewBtnPlay.setLayoutParams(params4);
		
		//buttonCart
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((int)((Size.getHeight()/8f)*0.6f), (int)((Size.getHeight()/8f)*0.6f));
		params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params5.addRule(RelativeLayout.CENTER_VERTICAL);
		params5.setMargins(0, 0, (int) (Size.getWidth()/20f), (int) (Size.getWidth()/20f));
		imageviewBtnCart.setLayoutParams(params5);
		
		//set contents
		if (TT != null) {
			textviewTitle.setText(TT);
		}
		
	}
	
	private void initDIRs() {
		channelsDir = FileHandles.getChannelsDirFile(getApplicationContext());
		cacheDir = FileHandles.getCacheDirFile(getApplicationContext());
		dataDir = FileHandles.getDataDirFile(getApplicationContext());
		
		// String concatenation turns a TEL that was never set into the name "null.ini".
		iniFile = new File(dataDir, Global.getTel() + ".ini");
	}
	
	private void fetchData() {
		//Read the values under the section named cvsID
		IniFileIO iniFileIO;
		try {
			// The file is parsed again on each call. If parsing fails, the links and button wiring
			// from the previous fetch are kept.
			iniFileIO = new IniFileIO(iniFile.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("toIni", "iniFileIO IOException");
			return;
		}
		
		// Cleared first, so a key removed from the ini since the last resume leaves its field
		// null.
		zipnameAREL = null;
		linkEC = null;
		linkWebPage = null;
		linkVideoStream = null;
		
		// AF is used directly as the zip base name. The values of VS, WP and PY are key names that
		// are looked up again in the "<cvsID>-Link" section; for example, WP=site plus site=<url>
		// in that section sets linkWebPage, and PY feeds the cart link.
		String AF = iniFileIO.getValue(cvsID, "AF");
		String VS = iniFileIO.getValue(cvsID, "VS");
		String WP = iniFileIO.getValue(cvsID, "WP");
		String EC = iniFileIO.getValue(cvsID, "PY");

		//Get link from LINK Section
		if (WP != null) {
			linkWebPage = iniFileIO.getValue(cvsID + "-Link", WP);	
		}
		if (EC != null) {
			linkEC = iniFileIO.getValue(cvsID + "-Link", EC);	
		}
		
		//get essence
		zipnameAREL = AF;
		if (VS != null) {
			linkVideoStream = iniFileIO.getValue(cvsID + "-Link", VS);
		}
		
		initBtns();
	}
	
	private void initBtns() {
		// A non-empty AF wins: the video link is wired to play only when there is no zip name.
		if (zipnameAREL != null && !zipnameAREL.equals("")) {
			int id = this.getResources().getIdentifier("btn_fullscreen_avail", "drawable" , getPackageName());
			imageviewBtnPlay.setImageResource(id);
			// A click unzips <channelsDir>/<cvsID>/<AF>.zip into the external cache. For
			// AF=scene1, AREL is then pointed at cacheDir/scene1/index.xml.
			imageviewBtnPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Disabling play and back first stops a second tap from starting another task
					// and blocks leaving during the unzip. onCancelled or onResume undo this.
					imageviewBtnPlay.setClickable(false);
					imageviewBtnPlay.setEnabled(false);
					imageviewBtnPlay.setAlpha(0.5f);
					isBtnPlayPressed = true;
					btnBack.setClickable(false);
			    	btnBack.setAlpha(0.5f);
				
					File channelMainDir = new File(channelsDir, cvsID);
					File zipAREL = new File(channelMainDir, zipnameAREL + ".zip");
					File cacheDirAREL = new File(cacheDir, zipnameAREL);
					File fileFoto = new File(FotoPath);
					
					// A folder left by an earlier run is removed so the new unzip doesn't mix with
					// stale files.
					if (cacheDirAREL.exists()) {
						DeleteFolderRecursive(cacheDirAREL);
					} 
					// Kept in the field so the lifecycle callbacks can cancel it.
					asyncDecompress = new AsyncDecompress(cacheDirAREL, zipAREL, fileFoto);
					asyncDecompress.execute();
				}
			});
			
		} else if (linkVideoStream != null) {
			int id = this.getResources().getIdentifier("btn_fullscreen_avail", "drawable" , getPackageName());
			imageviewBtnPlay.setImageResource(id);
			imageviewBtnPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imageviewBtnPlay.setClickable(false);
					imageviewBtnPlay.setEnabled(false);
					imageviewBtnPlay.setAlpha(0.5f);
					isBtnPlayPressed = true;
					btnBack.setClickable(false);
			    	btnBack.setAlpha(0.5f);
				
					File channelMainDir = new File(channelsDir, cvsID);
					if (!channelMainDir.isDirectory()) {
						// The mkdir result is only logged. If it fails, the photo copy below fails
						// and is logged too.
						Log.v("DIR brlongs to channel:" + cvsID + " not exist, Now create one...", channelMainDir.mkdir() + "");
					}
					
					//Copy foto to mainDir
					File fotoFile = new File(FotoPath);
					// Always saved as foto.png whatever the source format. The copy overwrites an
					// existing file, but not the photo itself: VisualSearch passes this very file,
					// and copying it onto itself would empty it.
					File newFotoFile = new File(channelMainDir, "foto.png");
					try {
						// createNewFile leaves an existing foto.png alone, and copy then
						// overwrites its contents.
						newFotoFile.createNewFile();
						if (!newFotoFile.equals(fotoFile)) {
							copy(fotoFile, newFotoFile);
						}
					} catch (IOException e) {
						e.printStackTrace();
						Log.v("copy foto", "failed");
					}
					
					//show loading, then start videostream after 2 seconds
					pbarInfin.setVisibility(View.VISIBLE);
					
					// The Timer runs on its own thread, so the task moves to the UI thread with
					// runOnUiThread before starting the player. Cancelling the timer in onPause
					// within the 2000 ms stops the start.
					videostreamplayerTimer = new Timer();
					videostreamplayerTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									//Start the Activity
				    				Intent intent = new Intent(getApplicationContext(), VideoStreamPlayer.class);
				    				intent.putExtra(getPackageName() + Global.INTENT_EXTRA_KEY_STREAMINGURL, linkVideoStream);
				    				intent.putExtra(getPackageName() + Global.INTENT_EXTRA_KEY_INITCVSID, cvsID);
				    				startActivity(intent);
				    				int id0 = getResources().getIdentifier("hold", "anim", getPackageName());
				    				int id1 = getResources().getIdentifier("fade_out", "anim" , getPackageName());
				    				overridePendingTransition(id0, id1);
				    				
				    				// The spinner is hidden only after the player is started.
				    				pbarInfin.setVisibility(View.GONE);
								}
							});
						}
					}, 2000);
					
				}
			});
		}
		
		// The web and cart buttons send their link with the platform VIEW action, so whichever app
		// handles that URI opens it.
		if (linkWebPage != null) {
			int id = this.getResources().getIdentifier("btn_web_avail", "drawable" , getPackageName());
			imageviewBtnWeb.setImageResource(id);
			imageviewBtnWeb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(linkWebPage));
					startActivity(browserIntent);
					int id0 = getResources().getIdentifier("push_aside_in_toleft", "anim", getPackageName());
					int id1 = getResources().getIdentifier("push_aside_out_toleft", "anim" , getPackageName());
	    			overridePendingTransition(id0, id1);
				}
			});
		}
		
		if (linkEC != null) {
			int id = this.getResources().getIdentifier("btn_ec_avail", "drawable" , getPackageName());
			imageviewBtnCart.setImageResource(id);
			imageviewBtnCart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(linkEC));
					startActivity(browserIntent);
					int id0 = getResources().getIdentifier("push_aside_in_toleft", "anim", getPackageName());
					int id1 = getResources().getIdentifier("push_aside_out_toleft", "anim" , getPackageName());
	    			overridePendingTransition(id0, id1);
				}
			});
		}

	}
	
	private void DeleteFolderRecursive(File fileOrDirectory) {
	    // Children are deleted first because File.delete fails on a non-empty directory. The
	    // delete results are not checked.
	    if (fileOrDirectory.isDirectory()) {
	        for (File child : fileOrDirectory.listFiles()) {
	        	DeleteFolderRecursive(child);
	        }
	    }
	    fileOrDirectory.delete();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 	   super.onActivityResult(requestCode, resultCode, data);
 	   pbarInfin.setVisibility(View.GONE);
 	   // Any result hides the spinner. Only the AREL request code empties the whole cache folder
 	   // and finishes with result code 100, with no extras, instead of the RESULT_OK intent that
 	   // toExit sends.
 	   if (requestCode == ACTIVITY_FOR_RESULT_CODE_LOAD_AREL) {
	        	//After loading AREL, go out now...
				Global.CleanFolderRecursive(cacheDir);
	        	setResult(100);
	        	finish();
	    }
	}
	//////call from UI
	public void onBtnBackPressed(View _view) {
		// Between a play click and the reset in onResume or onCancelled, this button and
		// onBackPressed both do nothing.
		if (!this.isBtnPlayPressed) {
			toExit();
		}
    }
	@Override
	public void onBackPressed() {
		if (!this.isBtnPlayPressed) {
			toExit();
		}
	}
	private void toExit() {
		Intent intent = new Intent();
		// Keys carry the package-name prefix, for example <package>.FROMACTIVITY =
		// ACTIVITY_CHANNELPAGE, plus the cvsID under the INITCVSID key.
		intent.putExtra(getPackageName() + Global.INTENT_EXTRA_FROMACTIVITY, ACTIVITY_NAME);
		intent.putExtra(getPackageName() + Global.INTENT_EXTRA_KEY_INITCVSID, cvsID);
		setResult(RESULT_OK, intent);
		
		finish();
		// The exit animation is set right after finish, which is where overridePendingTransition
		// must be called.
		int id0 = getResources().getIdentifier("push_aside_in_toright", "anim", getPackageName());
		int id1 = getResources().getIdentifier("push_aside_out_toright", "anim" , getPackageName());
		overridePendingTransition(id0, id1);
	}
	
	/**
	 * Unzips on a background thread with the spinner shown, then starts AREL for a result. If
	 * cancelled, it deletes the partly written folder and re-enables play and back instead.
	 */
	class AsyncDecompress extends AsyncTask<Void, Void, Void> {
		private File cacheDirAREL;
		private File zipAREL;
		private File foto;
		
		public AsyncDecompress(File _cacheDirAREL, File _zipAREL, File _foto) {
			Log.v("AsyncDecompress", "Constructor");
			cacheDirAREL = _cacheDirAREL;
			zipAREL = _zipAREL;
			foto = _foto;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbarInfin.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The target folder is the parent of cacheDirAREL, which is cacheDir itself.
			new Decompressor(cacheDirAREL.getParentFile(), zipAREL).unzip();
			return null;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			Log.v("ChannelPage", "onStop, stop action");
			pbarInfin.setVisibility(View.GONE);
			
			// The path is rebuilt from the zip name, so scene1.zip gives cacheDir/scene1, the same
			// folder as cacheDirAREL. replace removes every ".zip" in the name, not only the
			// ending.
			File file = new File(cacheDirAREL.getParentFile(), zipAREL.getName().replace(".zip", ""));
			if (file.exists()) {
				Log.v("unused cache exist", "now delete...");
				DeleteFolderRecursive(file);
			}
			
			//enable player button
	    	imageviewBtnPlay.setClickable(true);
	    	imageviewBtnPlay.setEnabled(true);
		    imageviewBtnPlay.setAlpha(1f);
		    isBtnPlayPressed = false;
		    btnBack.setClickable(true);
		    btnBack.setAlpha(1f);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//start activity after decompress
			Intent intent = new Intent(getApplicationContext(), AREL.class);
			intent.putExtra(getPackageName() + Global.INTENT_EXTRA_KEY_INITCVSID, cvsID);
            intent.putExtra(getPackageName() + Global.INTENT_EXTRA_KEY_AREL_CACHEDIRPATH, cacheDirAREL.getPath());
        	intent.putExtra(getPackageName() + Global.INTENT_EXTRA_KEY_FOTOPATH, foto.getPath());
            intent.putExtra(getPackageName() + Global.INTENT_EXTRA_KEY_AREL_SCENE, (new File(cacheDirAREL, "index.xml")).getPath());
            // AREL starts only if the task wasn't cancelled.
            if (!isCancelled()) {
            	startActivityForResult(intent, ACTIVITY_FOR_RESULT_CODE_LOAD_AREL);
            }
		}
	
	}
	
	/**
	 * Copies src to dst in 1024-byte chunks, writing only the len bytes that each read filled. The
	 * loop ends when read returns -1 at end of file.
	 */
	public void copy(File src, File dst) throws IOException {
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    
	    while ((len = in.read(buf)) > 0) {
	    	out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
    }
	
	private boolean isFetchedCvsIDExist(String fetched_cvsID) {
		IniFileIO iniFileIO = null;
		try {
			iniFileIO = new IniFileIO(iniFile.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("toIni", "iniFileIO IOException");
			// A failed read reports the section as present. onResume then still calls fetchData,
			// which fails on its own read and returns early.
			return true;
		}
		return (iniFileIO.isSectionExist(fetched_cvsID));
	}
}
