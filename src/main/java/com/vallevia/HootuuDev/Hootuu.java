/*
 * Shows a splash screen while the app's bundled assets are extracted, then works out the user ID
 * before handing over to VisualSearch. After extraction succeeds, ToLogin runs one second later on
 * a Timer thread. If a stored ID file exists, ToLogin launches VisualSearch at once. Otherwise it
 * fetches an ID online through AsyncGenUserIDOnline, which saves the ID as a file and then
 * launches VisualSearch, or it shows the offline notice. The fields assetsExtracter,
 * asyncGenUserIDOnline, timer and noticeDialog are shared by the tasks and the lifecycle methods:
 * onStop cancels the work, onRestart schedules it again, and launching VisualSearch clears the
 * handles. Whatever VisualSearch returns is passed back to this activity's caller in
 * onActivityResult.
 */
package com.vallevia.HootuuDev;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.metaio.sdk.MetaioDebug;
import com.metaio.tools.io.AssetsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import tools.Size;

public class Hootuu extends Activity {

	/**
	 * KEY_USER_ID is copied from the launching intent to VisualSearch, and KEY_SCANNED_ID carries
	 * the scanned ID back to this activity's caller.
	 */
	public static final String KEY_USER_ID = "KEY_USER_ID";
	public static final String KEY_SCANNED_ID = "KEY_SCANNED_ID";
	/**
	 * onStop cancels these three background handles, and they are set to null once VisualSearch is
	 * launched. A non-null timer is what tells onRestart to schedule ToLogin again.
	 */
	private AssetsExtracter assetsExtracter;
	private AsyncGenUserIDOnline asyncGenUserIDOnline;
	private Timer timer;
	/**
	 * This is set when a notice is shown and is never cleared, so onRestart stops rescheduling
	 * after any notice.
	 */
	private Dialog noticeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
		// ToLogin is scheduled only from a successful onPostExecute, so the extraction always
		// finishes before any login step runs.
		assetsExtracter = new AssetsExtracter();
		assetsExtracter.execute();
	}

	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... arg0) {
			if (isCancelled())
				return false;

			// Extract all assets and overwrite existing files
			try {
				// Passing true overwrites files that were already extracted, so every launch
				// rewrites them.
				AssetsManager.extractAllAssets(getApplicationContext(), true);
			} catch (IOException e) {
				MetaioDebug.printStackTrace(Log.ERROR, e);
				return false;
			}

			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// This is reached when onStop cancels a running extraction, and it closes the splash
			// instead of going on to ToLogin.
			finish();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (isCancelled())
				finish();

			if (result) {
				timer = new Timer();
				// ToLogin runs after a one-second delay on the Timer's own thread, not on the UI
				// thread.
				timer.schedule(new ToLogin(), 1000);
			} else {
				MetaioDebug
						.log(Log.ERROR,
								"Error extracting assets, closing the application...");
				finish();
			}
		}
	}

	/**
	 * ToLogin chooses the next step. A stored ID file means going straight to VisualSearch; with
	 * no file, it fetches an ID when online or shows the offline notice when not.
	 */
	class ToLogin extends TimerTask {
		@Override
		public void run() {

			// The return value is ignored; this call only creates an empty recomm.ini in the data
			// directory when none exists.
			isRecommIniExist();// make sure the recommended INI exists

			if (isIniExist()) {
				Log.v("INIFile", "Exist");
				Intent i = new Intent(getApplicationContext(), VisualSearch.class);
				// The user ID, diner ID and token from the launching intent are passed on
				// unchanged, and a missing extra arrives as null.
				i.putExtra(KEY_USER_ID, getIntent().getStringExtra(KEY_USER_ID));
				i.putExtra("dinerId", getIntent().getStringExtra("dinerId"));
				i.putExtra("token", getIntent().getStringExtra("token"));

				startActivityForResult(i, VisualSearch.INDEX);
				overridePendingTransition(0, 0);

				// Clearing these handles, above all timer, stops onRestart from scheduling another
				// ToLogin when the user comes back from VisualSearch.
				if (assetsExtracter != null) {
					assetsExtracter.cancel(true);
					assetsExtracter = null;
				}
				if (asyncGenUserIDOnline != null) {
					asyncGenUserIDOnline.cancel(true);
					asyncGenUserIDOnline = null;
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

			} else if (Global.isOnline(getApplicationContext())) {
				// An AsyncTask must be created and executed on the main thread, so the fetch is
				// posted there from the Timer thread.
				runOnUiThread(new Runnable() {
					public void run() {
						asyncGenUserIDOnline = new AsyncGenUserIDOnline();
						asyncGenUserIDOnline.execute();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						// Stuff that updates the UI
						Log.v("msg", "getString()_debug44444");
						// The dialog also needs the main thread. The message is looked up by
						// resource name, and showNoticeDialog finishes the activity on OK because
						// the message matches offline_tc.
						int _offline_tc_id = getResources().getIdentifier(
								"offline_tc", "string", getPackageName());
						String msg = getString(_offline_tc_id);
						showNoticeDialog(msg);
					}
				});
			}
		}
	}

	/************************************************************************************************
	 * 
	 * @Description: at Splash page, fetch a new USER ID from the server. @Param: void
	 * 
	 */
	class AsyncGenUserIDOnline extends AsyncTask<Void, Void, Void> {
		/**
		 * The endpoint is read from the hootuu.userservice system property, with a fixed default
		 * when the property is unset.
		 */
		private String URL = System.getProperty("hootuu.userservice", "http://www.userservice.example/json/genuserid");
		private JSONObject jsonObj;
		private String userID;

		@Override
		protected Void doInBackground(Void... arg0) {
			// The request is posted with an empty body, and only the first line of the response is
			// read, so the reply must be a one-line JSON object. Any exception, including a null
			// line, leaves jsonObj null.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(URL);
			jsonObj = null;
			if (!isCancelled()) {

				try {

					HttpResponse httpResponse = httpclient.execute(httppost);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent(), "UTF-8"));
					String json = reader.readLine();
					jsonObj = new JSONObject(json);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The connection manager is shut down even when the task was cancelled, which releases
			// the client's connections.
			httpclient.getConnectionManager().shutdown();

			return null;

		}// end doInBackground

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// A null here means the task was cancelled before the request or the request failed.
			// The user then sees the network notice, and its OK button finishes the activity.
			if (jsonObj == null) {
				// create a custom dialog to support multiple languages
				int _errorNetwork_tc_id = getResources().getIdentifier(
						"error_network_tc", "string", getPackageName());
				String msg = getString(_errorNetwork_tc_id);
				showNoticeDialog(msg);
			} else {
				try {
					// getString throws JSONException when ID is absent, and the catch below turns
					// that into the same network notice. An empty ID is rejected here.
					if (jsonObj.getString("ID")!=null &&!jsonObj.getString("ID").equals("")) {
						userID = jsonObj.getString("ID");

						Log.v("fetched assigned ID", userID);
						Global.setTel(userID);
						// Writing <ID>.ini lets isIniExist find this ID on the next launch, so no
						// new fetch is needed.
						createIni(userID);
						sendGuestGA();
						Intent i = new Intent(getApplicationContext(),
								VisualSearch.class);
						i.putExtra(KEY_USER_ID,
								getIntent().getStringExtra(KEY_USER_ID));
						i.putExtra("dinerId", getIntent().getStringExtra("dinerId"));
						i.putExtra("token", getIntent().getStringExtra("token"));
						startActivityForResult(i, VisualSearch.INDEX);
						int _hold_id = getResources().getIdentifier("hold",
								"anim", getPackageName());
						int _push_aside_id = getResources().getIdentifier(
								"push_aside_out_totop", "anim", getPackageName());
						// The hold and push_aside_out_totop animations are resolved by name and
						// applied to this transition.
						Hootuu.this.overridePendingTransition(_hold_id,
								_push_aside_id);

						// This is the same cleanup as on the stored-ID path, so onRestart will not
						// schedule ToLogin again.
						if (assetsExtracter != null) {
							assetsExtracter.cancel(true);
							assetsExtracter = null;
						}
						if (asyncGenUserIDOnline != null) {
							asyncGenUserIDOnline.cancel(true);
							asyncGenUserIDOnline = null;
						}
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					} else {
						Log.v("onPostExecute", "userID, JSON file result Error");
						// create a custom dialog to support multiple languages
						int _errorNetwork_tc_id = getResources()
								.getIdentifier("error_network_tc", "string",
										getPackageName());
						String msg = getString(_errorNetwork_tc_id);
						showNoticeDialog(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("onPostExecute", "can't read JSON file result");
					// create a custom dialog to support multiple languages
					int _errorNetwork_tc_id = getResources().getIdentifier(
							"error_network_tc", "string", getPackageName());
					String msg = getString(_errorNetwork_tc_id);
					showNoticeDialog(msg);
				}
			}

		}// end onPostExecute
	}

	private void initUI() {

		// Layouts, views, strings and animations throughout this class are resolved by name
		// through getIdentifier rather than through R constants.
		int _layout_id = this.getResources().getIdentifier("activity_splash",
				"layout", this.getPackageName());

		setContentView(_layout_id);

		// This stores the default locale as a string such as zh_CN. Any value other than zh_CN
		// switches the splash image below to hootuu_logo_tc.
		Lang.setLang(Locale.getDefault().toString());
		Log.v("Lang", Lang.getLang());

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The screen size in pixels is stored in the static Size holder, and the splash image size
		// below is derived from its width.
		Size.setWidth(size.x);
		Size.setHeight(size.y);
		Log.v("ScreenSize/Scale:", Size.getWidth() + "  " + Size.getHeight());

		int splashimg = getResources().getIdentifier("imageview_splashimg",
				"id", this.getPackageName());
		ImageView backgroundImage = (ImageView) findViewById(splashimg);
		if (Lang.getLang() != null && !Lang.getLang().equals("zh_CN")) {
			Log.v("msg", "_debug22222");
			_layout_id = this.getResources().getIdentifier("hootuu_logo_tc",
					"drawable", this.getPackageName());
			backgroundImage.setImageResource(_layout_id);
		}

		Log.v("msg", "_debug33333");
		final int versionID = getResources().getIdentifier("textview_version",
				"id", this.getPackageName());

		TextView tv = (TextView)findViewById(versionID);
		try {
			// versionName is appended to whatever text the layout already gives this view. If the
			// package lookup fails, the view is hidden.
			tv.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {			
			e1.printStackTrace();
			Log.v("Splash", "Failed to fetch version name");
			tv.setVisibility(View.GONE);
		}
		
		// resize splash image
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Size.getWidth() / 3 * 2, Size.getWidth() / 3 * 2);
		// The params above make the image a square two thirds of the screen width, with the
		// division done first. A width of 1080 gives 1080/3*2 = 720; a width of 1000 gives 333*2 =
		// 666.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		backgroundImage.setLayoutParams(params);
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cancelled the delay or the ID fetch: start the delay again, unless a notice is up.
		if (timer != null && noticeDialog == null) {
			// timer is non-null only while ToLogin has not yet launched VisualSearch. A new Timer
			// is needed because onStop cancelled the old one, and a cancelled Timer cannot
			// schedule again.
			timer = new Timer();
			timer.schedule(new ToLogin(), 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("onPause", "onPause");

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each handle is cancelled but not set to null, which leaves timer non-null so that
		// onRestart can restart the one-second delay.
		if (assetsExtracter != null) {
			assetsExtracter.cancel(true);
		}
		if (timer != null) {
			timer.cancel();
		}
		if (asyncGenUserIDOnline != null) {
			asyncGenUserIDOnline.cancel(true);
		}
		Log.v("onStop", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("onDestroy", "onDestroy");

	}

	private void sendGuestGA() {
		// When Global.SendAnalytic() allows it, this sends a Guest event labelled with the ID that
		// Global.setTel has just stored.
		if (Global.SendAnalytic()) {
			Tracker t = ((__HootuuApplication) getApplication())
					.getTracker(__HootuuApplication.TrackerName.APP_TRACKER);
			t.send(new HitBuilders.EventBuilder()
					.setCategory("Guest")
					// Category
					.setLabel(Global.getTel()).build());
		}

	}

	/**
	 * Returns true when recomm.ini already exists or was just created, and false when creation
	 * fails or throws.
	 */
	private boolean isRecommIniExist() {
		File dataDirFile = FileHandles.getDataDirFile(this
				.getApplicationContext());
		File recommIniFile = new File(dataDirFile, "recomm.ini");
		boolean result = true;
		if (!recommIniFile.exists()) {
			result = false;
			try {
				result = recommIniFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Log.v("recommINIFile not exists, create one...", "" + result);
		}

		return result;
	}

	/**
	 * Scans the data directory for a .ini file whose name marks a stored user ID and passes the
	 * part before the first dot to Global.setTel. The first match in list() order wins.
	 */
	private boolean isIniExist() {

		boolean result = false;

		// check if the .INI filename = USER ID exist
		File dataDirFile = FileHandles.getDataDirFile(this
				.getApplicationContext());

		String[] listFile = dataDirFile.list();
		Log.v("listFile.length", "" + listFile.length);
		for (int i = 0; i < listFile.length; i++) {
			if (listFile[i].lastIndexOf(".") >= 0) {
				if (listFile[i].substring(listFile[i].lastIndexOf("."))
						.equals(".ini")) {
					// For example, "12345678901.ini" is 15 characters and gives the ID
					// 12345678901. "U_abc.ini" passes the U_ rule and gives U_abc. "recomm.ini"
					// has 10 characters and no U_ prefix, so it is skipped.
					if (listFile[i].length() == 15) {
						// set User ID from the file name
						Global.setTel(listFile[i].split("\\.")[0]);
						result = true;
						break;
					} else if (listFile[i].length() >= 3
							&& listFile[i].substring(0, 2).equals("U_")) {
						// set User ID(which is U_xxxxxxxxx)
						Global.setTel(listFile[i].split("\\.")[0]);
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The dialog cannot be cancelled, so only its button closes it. The OK handler finishes the
	 * activity only when the message is the network or offline string; for any other message the
	 * user stays on the splash.
	 */
	private void showNoticeDialog(String _msg) {

		int _confirm_id = this.getResources().getIdentifier("confirm_tc",
				"string", this.getPackageName());
		final String yup = this.getResources().getString(_confirm_id);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(yup,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// exit when click OK on a network or offline error

						int _errorNetwork_tc_id = getResources()
								.getIdentifier("error_network_tc", "string",
										getPackageName());
						int _offline_tc_id = getResources().getIdentifier(
								"offline_tc", "string", getPackageName());
						if (_msg.equals(getString(_errorNetwork_tc_id))
								|| _msg.equals(getString(_offline_tc_id))) {
							finish();
						}
					}
				});

		// Keeping the dialog in noticeDialog stops onRestart from scheduling ToLogin again behind
		// it.
		noticeDialog = builder.create();
		noticeDialog.setCanceledOnTouchOutside(false);
		noticeDialog.show();
	}

	/**
	 * Creates an empty <id>.ini only if it is absent. A failure is only logged, so with no file
	 * the next launch goes through the ID fetch again.
	 */
	private void createIni(String _id) {

		File dataDirFile = FileHandles.getDataDirFile(this
				.getApplicationContext());

		File iniFile = new File(dataDirFile, _id + ".ini");
		if (!iniFile.exists()) {
			boolean withSuccess;
			try {
				withSuccess = iniFile.createNewFile();
				Log.v("File not exist..Create new one, isSuccessful?", ""
						+ withSuccess);
			} catch (IOException e) {

				e.printStackTrace();
				Log.v("File", "IOException");
			}

		} else {
			Log.v("iniFile Exist", "iniFile Exist");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("Hootu---->resultCode------->", resultCode + "");

		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();
			// The scanned ID is read from the <package>.CUSTOMID extra and returned under
			// KEY_SCANNED_ID.
			intent.putExtra(
					KEY_SCANNED_ID,
					data.getStringExtra(getPackageName() + ".CUSTOMID"));
			Log.e("value:",
					data.getStringExtra(getPackageName() + ".CUSTOMID"));
			setResult(RESULT_OK, intent);
			finish();

		} else if (resultCode == 100) {
			// Result code 100 passes the result extra through under the same code.
			Intent intent = new Intent();
			String result = data.getStringExtra("result");
			intent.putExtra("result", result);
			setResult(100, intent);
			finish();

		} else {
			// Any other code returns RESULT_CANCELED with an empty scanned ID.
			Intent intent = new Intent();
			intent.putExtra(KEY_SCANNED_ID, "");
			setResult(RESULT_CANCELED, intent);
			finish();
		}

	}

}
