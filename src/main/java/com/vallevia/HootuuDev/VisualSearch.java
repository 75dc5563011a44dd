/*
 * Runs a camera screen that recognises printed targets through the Metaio SDK's visual search and
 * turns a hit into downloaded channel content. While the scan button is held, onDrawFrame requests
 * searches, and a hit starts AsyncResourcesQuery, which may chain through
 * AsyncLuckyDrawResultQuery and AsyncLuckyDrawResourcesQuery before processFetchedInfo decides
 * what to fetch. AsyncUpdateChannel then downloads a picture and a zip, regToINI records ids,
 * links and versions in an ini file named after Global.getTel(), and loadHootuuContent opens
 * ChannelPage or VideoStreamPlayer or lights up the link buttons. QR payloads arriving through
 * onTrackingEvent lead instead to a dialog offering to open the address. The flags SEARCH,
 * isBtnPressed, isAsyncResourcesQuery, isQRDialogOpened and isDownloading are shared by SDK
 * callbacks, AsyncTasks, timers and UI listeners and gate which step may run, with view changes
 * posted through runOnUiThread.
 */
package com.vallevia.HootuuDev;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ht.client.http.Config;
import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.jni.ETRACKING_STATE;
import com.metaio.sdk.jni.EVISUAL_SEARCH_STATE;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.IVisualSearchCallback;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.metaio.sdk.jni.VisualSearchResponseVector;

import des.Des;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.IniFileIO;
import tools.Size;

/**
 * ARViewActivity supplies metaioSDK, mGUIView and the frame loop; this subclass plugs in through
 * getGUILayout, getMetaioSDKCallbackHandler, loadContents and onDrawFrame.
 */
public class VisualSearch extends ARViewActivity
{
    /**
     * Sent as the .FROMACTIVITY extra whenever this screen starts ChannelPage or
     * VideoStreamPlayer.
     */
    public static final String ACTIVITY_NAME = "ACTIVITY_VISUALSEARCH";
    public static final int INDEX = 1119;

    /**
     * Screen name reported to the analytics tracker in onCreate, only when Global.SendAnalytic()
     * returns true.
     */
    private static final String SCREEN_NAME = "Screen_CVS";

    /**
     * Links behind the video, web and EC buttons; setButtons enables a button only when its link
     * is non-null and non-empty, and the web and EC click handlers read these fields at click
     * time, not when the listener was attached.
     */
    private String LinkVS = null;
    private String LinkWP = null;
    private String LinkEC = null;

    private boolean isShowingInfo = false;
    /**
     * Gate for acting on search and tracking results: cleared while a hit is handled, when
     * offline, or when a link button leaves for another screen, and set again on failures, on the
     * QR dialog's cancel, on lost tracking and by onBtnBackClick.
     */
    private boolean SEARCH = false;
    /**
     * True while the five-second instruction overlay from startInitInstr is visible; a visual
     * search hit or onBtnBackClick ends it early.
     */
    private boolean isShowingInitInstr = false;
    /**
     * Once true, onResume no longer shows the instruction overlay; set when the overlay timer
     * fires, when it is dismissed, or by checkInitCond for a known source activity.
     */
    private boolean isInitInstrTimesUp = false;
    /**
     * Mirrors whether the scan button is held: set on ACTION_DOWN, cleared on ACTION_UP and by
     * disableBtnCVS; onDrawFrame and both SDK callbacks do nothing while it is false.
     */
    private boolean isBtnPressed = false;

    /**
     * True while a server query task is pending; onTrackingEvent ignores QR hits while it is set.
     * The task constructors set it, so it is already true before execute is called.
     */
    private boolean isAsyncResourcesQuery = false;
    /**
     * Set while the QR address dialog is open so onVisualSearchResult drops results meanwhile.
     */
    private boolean isQRDialogOpened = false;
    /**
     * True from AsyncUpdateChannel.onPreExecute until its onPostExecute; while it holds, the back
     * key is ignored and onResume makes the scan button transparent.
     */
    private boolean isDownloading = false;




    /**
     * Holds the TT value of the last resource reply and is cleared when a visual search fails.
     */
    private String boardTT = null;
    /**
     * Metadata name of the last visual search hit; a new hit with a different name unloads mModel
     * first.
     */
    private String targetedCode = "";
    /**
     * Lucky draw result from AsyncLuckyDrawResultQuery, returned under the "result" extra when a
     * child activity ends with result code 100.
     */
    private String reportResult = "";


    private Dialog noticeDialog;
    private Dialog QRNoticeDialog;

    /**
     * Resolved by initDIRs on every resume: channelsDir holds one subfolder per channel id,
     * cacheDir is handed to Global.CleanFolderRecursive on return from a child screen, and dataDir
     * holds the ini file.
     */
    private File channelsDir;
    private File cacheDir;
    private File dataDir;
    /**
     * Every read and write of channel data opens this path through a new IniFileIO instead of
     * keeping one open.
     */
    private File iniFile;

    /**
     * Timer for the instruction overlay; cancelled early by onBtnBackClick or by a visual search
     * hit.
     */
    private Timer timer;
    /**
     * Pending two-second delay before VideoStreamPlayer opens; onPause, onStop and onDestroy
     * cancel it so the launch does not fire after the screen is left.
     */
    private Timer videostreamplayerTimer = null;
    /**
     * Current resources query; the pause, stop and destroy handlers cancel it and drop the
     * reference.
     */
    private AsyncResourcesQuery asyncResourcesQuery = null;
    private AsyncLuckyDrawResultQuery asyncLuckyDrawResultQuery = null;
    private AsyncLuckyDrawResourcesQuery asyncLuckyDrawResourcesQuery = null;


    /**
     * Views found in initUI; layout_info is the instruction overlay and layout_processing holds
     * two bars, the determinate one for zip downloads and the indeterminate one otherwise.
     */
    private RelativeLayout layout_info;
    private LinearLayout layout_processing;
    private ProgressBar pbarProcessing;
    private ProgressBar pbarProcessingInfin;
    private TextView textviewHint;
    private ImageButton btnCVS;

    /**
     * Scan button animations built in initAnime: 01 and 02 grow it on press, 03 shrinks it on
     * release, 04 zooms and fades it out when disabled and 05 restores it at once when enabled.
     */
    private AnimationSet animationSet01;
    private AnimationSet animationSet02;
    private AnimationSet animationSet03;
    private AnimationSet animationSet04;
    private AnimationSet animationSet05;

    private Paint mPaint;
    private ImageView imageviewBtnWeb;
    private ImageView imageviewBtnVideoStreaming;
    private ImageView imageviewBtnEC;

    /**
     * When true and the scan button is held, the next onDrawFrame requests a visual search; set by
     * onSDKReady and on lost tracking, cleared after each request.
     */
    private boolean m_request;
    TrackingValues m_trackingValues;
    /**
     * Created anew on each online onResume and released with delete() in onDestroy.
     */
    private MetaioSDKCallbackHandler mCallbackHandler;
    private VisualSearchCallbackHandler mVSCallback;
    private IGeometry mModel;

    /**
     * Device details read in onCreate: mtype is Build.MODEL, mtyb is Build.BRAND and imei the
     * TelephonyManager device id; all three go into the lucky draw request.
     */
    private Activity activity;
    private String mtype;
    private String mtyb;
    private String imei;
    private String dinerId;

    private static final String databaseID = "";
    /**
     * DC value of the last resource reply; onActivityResult passes it back to the caller under the
     * .CUSTOMID extra.
     */
    private String DCString;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initUI looks every view up in mGUIView, the overlay whose layout getGUILayout names, so
        // it is called only after super.onCreate.
        super.onCreate(savedInstanceState);

        Log.v("VisualSearch", "onCreate");
        // Kept so AsyncResourcesQuery can reach getApplication() for the analytics tracker.
        activity = this;
        initAnime();
        initUI();

        mPaint = new Paint();
        // Lets the first frame with the button held issue a visual search.
        m_request = true;

        TelephonyManager mTm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission at run time; the value is sent as imei
        // with the lucky draw request.
        imei = mTm.getDeviceId();
        mtype = Build.MODEL;
        mtyb = Build.BRAND;

        if(Global.SendAnalytic())
        {
            Log.v("msg", "_debug_tracker");
            Tracker t = ((__HootuuApplication) getApplication()).
                    getTracker(__HootuuApplication.TrackerName.APP_TRACKER);
            // Set screen name.
            t.setScreenName(SCREEN_NAME);

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    protected void onRestart()
    {
        super.onRestart();
        Log.v("VisualSearch", "onRestart");
    }

    protected void onStart()
    {
        super.onStart();
        Log.v("VisualSearch", "onStart");
    }

    protected void onResume()
    {
        super.onResume();
        Log.v("VisualSearch", "onResume");

        // If AsyncUpdateChannel is still downloading when the screen comes back, the scan button
        // is made fully transparent.
        if(isDownloading)
        {
            btnCVS.setAlpha(0f);
        }
        // Paths are resolved again on each resume because Global.getTel() decides the ini file
        // name.
        initDIRs();
        // Offline, scanning is blocked and a notice is shown, using the tc string when
        // Lang.getLang() is non-null and non-empty and the sc string otherwise. Online, scanning
        // is allowed, the intro overlay shows once, and new callback handlers are created with the
        // visual search one registered.
        if(!isOnline())
        {
            Log.v("onResume()", "isOnline() = false");
            SEARCH = false;
            int id = 0;
            String msg;
            if(Lang.getLang() != null && !Lang.getLang().equals(""))
            {
                id = getResources().getIdentifier("offline_vs_tc", "string", getPackageName());
                msg = getResources().getString(id);
            }

            else
            {
                id = getResources().getIdentifier("offline_vs_sc", "string", getPackageName());
                msg = getResources().getString(id);
            }
            showNoticeDialog(msg);
        }
        else
        {
            Log.v("onResume()", "isOnline() = true");
            SEARCH = true;



            // Shown only until it has timed out or been dismissed once.
            if(!isInitInstrTimesUp)
            {
                Log.v("startInitInstr", "startInitInstr");
                startInitInstr();
            }


            // getMetaioSDKCallbackHandler hands this object to the base class; each online resume
            // replaces it.
            mCallbackHandler = new MetaioSDKCallbackHandler();
            Log.v("", "");

            mVSCallback = new VisualSearchCallbackHandler();
            metaioSDK.registerVisualSearchCallback(mVSCallback);
        }
    }

    /**
     * Cleans the cache folder, and when a source activity name is given marks the intro as done
     * and, for a non-empty channel id, restores that channel's link buttons from the ini file.
     */
    private void checkInitCond(String fromActivity, String cvsID)
    {
        Log.v("checkInitCond", "checkInitCond");

        Global.CleanFolderRecursive(cacheDir);

        if(fromActivity != null && !fromActivity.equals(""))
        {
            Log.v("fromActivity:", fromActivity);
            isInitInstrTimesUp = true;


            if(cvsID != null && !cvsID.equals(""))
            {
                Log.v("", cvsID);
                reloadHuutooContents(cvsID);
            }
        }
    }

    /**
     * Reads the ids of the video, web and EC resources from the channel's section, resolves each
     * one to its link in the section named cvsID + "-Link", then lets setButtons enable the
     * matching buttons; a missing id leaves the old link field as it was.
     */
    private void reloadHuutooContents(String cvsID)
    {
        IniFileIO iniFileIO = null;
        try
        {
            iniFileIO = new IniFileIO(iniFile.getPath());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.v("toIni", "iniFileIO IOException");
        }

        String ID_VS = iniFileIO.getValue(cvsID, "");
        String ID_WP = iniFileIO.getValue(cvsID, "");
        String ID_EC  = iniFileIO.getValue(cvsID, "");

        if(ID_VS != null)
        {
            LinkVS = iniFileIO.getValue(cvsID + "-Link", ID_VS);  //LinkVS
        }

        if(ID_WP != null)
        {
            LinkWP = iniFileIO.getValue(cvsID + "-Link", ID_WP);  //LinkWP
        }

        if(ID_EC != null)
        {
            LinkEC = iniFileIO.getValue(cvsID + "-Link", ID_EC);  //LinkEC
        }

        setButtons(cvsID);
    }

    /**
     * A network that is connected or still connecting counts as online; no active network means
     * offline.
     */
    public boolean isOnline()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Scales pivot on the button's centre (0.5, 0.5 of itself), and setFillAfter(true) makes each
     * set keep its end state, so the button stays at its last size or transparency until the next
     * animation starts.
     */
    private void initAnime()
    {
        animationSet01 = new AnimationSet(true);
        animationSet02 = new AnimationSet(true);
        animationSet03 = new AnimationSet(true);
        animationSet04 = new AnimationSet(true);
        animationSet05 = new AnimationSet(true);

        ScaleAnimation touched01 = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        touched01.setDuration(200);

        ScaleAnimation touched02 = new ScaleAnimation(1.5f, 1.2f, 1.5f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        touched02.setDuration(100);

        animationSet01.addAnimation(touched01);
        animationSet02.addAnimation(touched02);

        animationSet01.setFillAfter(true);
        animationSet02.setFillAfter(true);

        ScaleAnimation touched03 = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        touched03.setDuration(100);
        animationSet03.addAnimation(touched03);
        animationSet03.setFillAfter(true);

        // Zooms from 1.2 to 4 while fading from alpha 1 to 0 over 400 ms, so a disabled button
        // ends up hidden.
        ScaleAnimation scaning = new ScaleAnimation(1.2f, 4f, 1.2f, 4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);  //MAXIM ZOOM =4.0
        AlphaAnimation hide_ani = new AlphaAnimation(1f, 0f);
        animationSet04.addAnimation(scaning);
        animationSet04.addAnimation(hide_ani);
        animationSet04.setDuration(400);
        animationSet04.setFillAfter(true);

        // Duration 0 jumps straight to scale 1 and alpha 1; the pivot makes no difference because
        // the end scale is 1.
        ScaleAnimation scaning2 = new ScaleAnimation(4f, 1f, 4f, 1f); //MAXIM ZOOM =4.0
        AlphaAnimation hide_ani2 = new AlphaAnimation(0f, 1f);
        animationSet05.addAnimation(scaning2);
        animationSet05.addAnimation(hide_ani2);
        animationSet05.setDuration(0);
        animationSet05.setFillAfter(true);
    }

    /**
     * Resolves every view id by name through getIdentifier, finds the views in mGUIView, wires the
     * scan button and sizes everything from Size.getWidth() and Size.getHeight().
     */
    private void initUI()
    {
        int id_layout_info = getResources().getIdentifier("layout_info" , "", getPackageName());
        int id_layout_processing = getResources().getIdentifier("layout_processing" , "", getPackageName());
        int id_imageviewBracketUp = getResources().getIdentifier("imageview_bracketup", "", getPackageName());
        int id_imageviewBracketDown = getResources().getIdentifier("imageview_bracketdown", "", getPackageName());
        int id_imageviewBtnWeb = getResources().getIdentifier("imageview_btnweb", "", getPackageName());
        int id_imageviewBtnVideoStreaming = getResources().getIdentifier("imageview_btnfullscreen", "", getPackageName());
        int id_imageviewBtnEC = getResources().getIdentifier("imageview_btnec", "", getPackageName());
        int id_imageviewBtnExit = getResources().getIdentifier("imageview_btnexit", "", getPackageName());
        int id_imageviewInstr = getResources().getIdentifier("imageview_instr", "", getPackageName());
        int id_pbarProcessing  = getResources().getIdentifier("pbar_processing", "", getPackageName());
        int id_pbarProcessingInfin  = getResources().getIdentifier("pbar_processing_infin", "", getPackageName());
        int id_textviewProcessing = getResources().getIdentifier("textview_processing", "", getPackageName());
        int id_textviewHint = getResources().getIdentifier("textview_hint", "", getPackageName());
        int id_btnCVS = getResources().getIdentifier("", "", getPackageName());


        Log.v("VisualSearchOnCreate()","InitUI");
        layout_info = (RelativeLayout) mGUIView.findViewById(id_layout_info);
        layout_processing = (LinearLayout) mGUIView.findViewById(id_layout_processing);
        ImageView imageviewBracketUp = (ImageView) mGUIView.findViewById(id_imageviewBracketUp);
        ImageView imageviewBracketDown = (ImageView) mGUIView.findViewById(id_imageviewBracketDown);
        imageviewBtnWeb = (ImageView) mGUIView.findViewById(id_imageviewBtnWeb);
        imageviewBtnVideoStreaming = (ImageView) mGUIView.findViewById(id_imageviewBtnVideoStreaming);
        imageviewBtnEC = (ImageView) mGUIView.findViewById(id_imageviewBtnEC);
        ImageView imageviewBtnExit = (ImageView) mGUIView.findViewById(id_imageviewBtnExit);
        ImageView imageviewInstr = (ImageView) mGUIView.findViewById(id_imageviewInstr);
        pbarProcessing = (ProgressBar) mGUIView.findViewById(id_pbarProcessing);
        pbarProcessingInfin = (ProgressBar) mGUIView.findViewById(id_pbarProcessingInfin);
        TextView textviewProcessing = (TextView) mGUIView.findViewById(id_textviewProcessing);
        textviewHint = (TextView) mGUIView.findViewById(id_textviewHint);
        btnCVS = (ImageButton) mGUIView.findViewById(id_btnCVS);
        // Holding the button resumes SDK tracking and releasing it pauses tracking, so searches
        // only run while it is pressed; isBtnPressed keeps repeated DOWN or UP events from
        // restarting the animations or tracking calls.
        btnCVS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if(!isBtnPressed)
                    {
                        isBtnPressed = true;
                        int id = getResources().getIdentifier("scanning_tc", "string", getPackageName());
                        textviewHint.setText(id);

                        btnCVS.startAnimation(animationSet01);
                        btnCVS.startAnimation(animationSet02);

                        metaioSDK.resumeTracking();
                        Log.v("onTouch", "onPress");
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(isBtnPressed)
                    {
                        isBtnPressed = false;
                        int id = getResources().getIdentifier("press_to_scan_tc", "string", getPackageName());
                        textviewHint.setText(id);
                        btnCVS.startAnimation(animationSet03);

                        metaioSDK.pauseTracking();
                        Log.v("onTouch", "onRelease");
                    }
                }
                // Returning false leaves the event unconsumed, so the ImageButton's own touch
                // handling runs too.
                return false;
            }
        });

        // The tc label replaces the layout's own text only when Lang.getLang() is non-null and
        // non-empty.
        if(Lang.getLang() != null && !Lang.getLang().equals(""))
        {
            int id = getResources().getIdentifier("processing_tc", "string", getPackageName());
            textviewProcessing.setText(id);
        }

        // Link buttons start with their disabled drawables until setButtons runs.
        int id = getResources().getIdentifier("btn_ec_disable", "drawable", getPackageName());
        imageviewBtnEC.setImageResource(id);

        id = getResources().getIdentifier("btn_web_disable", "drawable", getPackageName());
        imageviewBtnWeb.setImageResource(id);

        id = getResources().getIdentifier("btn_fullscreen_disable", "drawable", getPackageName());
        imageviewBtnVideoStreaming.setImageResource(id);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textviewHint.getLayoutParams();
        // Bottom margin is a sixth of the screen height, e.g. 1280 px high gives 213 px.
        params.setMargins(0, 0, 0, (int) (Size.getHeight()/6f));
        textviewHint.setLayoutParams(params);


        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) btnCVS.getLayoutParams();
        // Button side is 0.8 of an eighth of the height and it sits above the hint: for a height
        // of 1280 the side is 128 px and the bottom margin 213.3 + 71.1 = 284 px.
        params1.width = (int) ((Size.getHeight()/8f)*0.8f);
        params1.height = (int) ((Size.getHeight()/8f)*0.8f);
        params1.bottomMargin = (int) ((Size.getHeight()/6f) + (Size.getHeight()/18f));
        btnCVS.setLayoutParams(params1);

        // Bracket images span the width with a 720:100 ratio, e.g. 1080 px wide gives 150 px high.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Size.getWidth(), (int) ((Size.getWidth()/720f)*100));
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageviewBracketUp.setLayoutParams(params2);
        Log.v("Screen Width/Height", imageviewBracketUp.getLayoutParams().width + "/" + imageviewBracketUp.getLayoutParams().height);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Size.getWidth(), (int) ((Size.getWidth()/720f)*100));
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageviewBracketDown.setLayoutParams(params3);

        // The three link buttons are squares of 0.6 of an eighth of the height (96 px for 1280)
        // placed left, centre and right, with side margins of a twentieth of the width.
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) ((Size.getHeight() / 8f) * 0.6f), (int) ((Size.getHeight() / 8f) * 0.6f));
        params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params4.addRule(RelativeLayout.CENTER_VERTICAL);
        params4.setMargins((int) (Size.getWidth()/20f), 0, 0, 0);
        imageviewBtnWeb.setLayoutParams(params4);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((int) ((Size.getHeight()/8f)*0.6f), (int) ((Size.getHeight()/8f)*0.6f));
        params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params5.addRule(RelativeLayout.CENTER_VERTICAL);
        imageviewBtnVideoStreaming.setLayoutParams(params5);

        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((int) ((Size.getHeight()/8f)*0.6f), (int) ((Size.getHeight()/8f)*0.6f));
        params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params6.addRule(RelativeLayout.CENTER_VERTICAL);
        params6.setMargins(0, 0, (int)(Size.getWidth()/20f), 0);
        imageviewBtnEC.setLayoutParams(params6);

        // Exit button is half an eighth of the height (80 px for 1280), in the top right corner
        // with margins of a twentieth of the width.
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams((int) ((Size.getHeight()/8f)*0.5f), (int) ((Size.getHeight()/8f)*0.5f));
        params7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params7.setMargins(0, (int)(Size.getWidth()/20f), (int)(Size.getWidth()/20f), 0);
        imageviewBtnExit.setLayoutParams(params7);

        // Instruction image is a centred square half the screen width across.
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams((int) (Size.getWidth()/2f), (int) (Size.getWidth()/2f));
        params8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params8.addRule(RelativeLayout.CENTER_VERTICAL);
        imageviewInstr.setLayoutParams(params8);

        if(Lang.getLang() != null && !Lang.getLang().equals(""))
        {
            id = getResources().getIdentifier("instr_tc", "drawable", getPackageName());
            imageviewInstr.setImageResource(id);
        }

        // Progress bar spans two thirds of the width, is a hundredth of the height tall, and sits
        // an eighth of the height above the bottom.
        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams((int) (Size.getWidth()*2/3f), (int) (Size.getHeight()/100f));
        params9.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params9.setMargins(0, 0, 0, (int)(Size.getHeight()/8f));
        pbarProcessing.setLayoutParams(params9);

        RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) textviewProcessing.getLayoutParams();
        params10.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params10.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params10.setMargins(0, (int)(Size.getHeight()/8f), 0, 0);
        textviewProcessing.setLayoutParams(params10);
        // Text size scales with width, e.g. 720 px wide gives 18.
        textviewProcessing.setTextSize((int)((Size.getWidth() * 30)/1200f));


        // Instruction overlay starts hidden; startInitInstr shows it.
        layout_info.setVisibility(View.GONE);
    }

    /**
     * Only resolves paths; the Log lines report whether the folders and ini file exist, and
     * nothing is created here.
     */
    private void initDIRs()
    {
        channelsDir = FileHandles.getChannelsDirFile(getApplicationContext());
        cacheDir = FileHandles.getCacheDirFile(getApplicationContext());
        dataDir = FileHandles.getDataDirFile(getApplicationContext());
        iniFile = new File(dataDir, Global.getTel() + ".ini");
        Log.v("isChannelsDirExist", "" + channelsDir.isDirectory());
        Log.v("isCacheDirExist", "" + cacheDir.isDirectory());
        Log.v("isDataDirExist", "" + dataDir.isDirectory());
        Log.v("isIniFileExist", "" + iniFile.exists());
    }

    /**
     * Shows the instruction overlay for 5000 ms with the link buttons unclickable; the TimerTask
     * runs on the Timer's own thread, so the view changes are posted to the UI thread while the
     * two flags are set from the timer thread.
     */
    private void startInitInstr()
    {
        isShowingInitInstr = true;

        imageviewBtnWeb.setClickable(false);
        imageviewBtnVideoStreaming.setClickable(false);
        imageviewBtnEC.setClickable(false);
        layout_info.setVisibility(View.VISIBLE);

        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        layout_info.setVisibility(View.GONE);
                        imageviewBtnWeb.setClickable(true);
                        imageviewBtnVideoStreaming.setClickable(true);
                        imageviewBtnEC.setClickable(true);

                    }
                });

                isShowingInitInstr = false;
                isInitInstrTimesUp = true;
            }
        }, 5000);
    }

    /**
     * Dismisses the intro early: cancels the pending timer so it cannot fire later, marks the
     * intro as done so onResume skips it, then re-enables the link buttons and scanning on the UI
     * thread.
     */
    public void onBtnBackClick(View view)
    {
        Log.v("onBtnBackClick", "onClick");
        if(isShowingInitInstr)
        {
            if(timer != null)
            {
                timer.cancel();
                timer = null;
            }
            isShowingInitInstr = false;
            isInitInstrTimesUp = true;
        }
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v("runOnUiThread", "run");
                layout_info.setVisibility(View.GONE);
                imageviewBtnWeb.setClickable(true);
                imageviewBtnVideoStreaming.setClickable(true);
                imageviewBtnEC.setClickable(true);
                SEARCH = true;

            }
        });
    }

    @Override
    protected void onPause()
    {
        // Stops a pending VideoStreamPlayer launch and cancels the resources query; cancel(true)
        // may interrupt the worker, and the query's onCancelled clears isAsyncResourcesQuery.
        super.onPause();
        Log.v("VisualSearch", "OnPause");
        if(videostreamplayerTimer!= null)
        {
            videostreamplayerTimer.cancel();
            videostreamplayerTimer = null;
        }

        if(asyncResourcesQuery != null)
        {
            asyncResourcesQuery.cancel(true);
            asyncResourcesQuery = null;
        }
    }

    @Override
    protected void onStop()
    {
        // Repeats the onPause clean-up; each step does nothing when its field is already null.
        super.onStop();
        Log.v("VisualSearch", "onStop");
        if(videostreamplayerTimer!= null)
        {
            videostreamplayerTimer.cancel();
            videostreamplayerTimer = null;
        }

        if(asyncResourcesQuery != null)
        {
            asyncResourcesQuery.cancel(true);
            asyncResourcesQuery = null;
        }

    }
    /**
     * Set first thing in onDestroy; the launches in loadHootuuContent check it and skip starting
     * ChannelPage or VideoStreamPlayer once destruction has begun.
     */
    private boolean isDes = false;
    @Override
    protected void onDestroy()
    {
        isDes = true;
        super.onDestroy();
        Log.v("VisualSearch", "onDestroy");
        if(videostreamplayerTimer!= null)
        {
            videostreamplayerTimer.cancel();
            videostreamplayerTimer = null;
        }

        if(asyncResourcesQuery != null)
        {
            asyncResourcesQuery.cancel(true);
            asyncResourcesQuery = null;
        }

        // delete() releases the SDK callback objects, and nulling the fields keeps a repeated
        // clean-up from touching them again.
        if (mCallbackHandler != null)
        {
            mCallbackHandler.delete();
            mCallbackHandler = null;
        }

        if (mVSCallback != null)
        {
            mVSCallback.delete();
            mVSCallback = null;
        }
    }

    @Override
    protected int getGUILayout()
    {
        // The overlay layout is resolved by name, like every resource in this class.
        int id = getResources().getIdentifier("activity_visual_search", "layout", getPackageName());
        return id;
    }

    @Override
    protected IMetaioSDKCallback getMetaioSDKCallbackHandler()
    {
        return mCallbackHandler;
    }

    public void onButtonClick(View v)
    {

        // Closes the screen without setting a result here.
        finish();
    }

    @Override
    protected void loadContents()
    {
        // Starts with the QR code tracking configuration; a visual search hit later replaces it
        // with the configuration from the response. The boolean is only logged.
        boolean result = metaioSDK.setTrackingConfiguration("QRCODE");
        Log.v("loadContents() result", result + "");
    }

    /**
     * Runs once per rendered frame: with the button held, a search is requested when m_request is
     * set or coordinate system 1 reports no tracking, so while nothing is tracked a request goes
     * out on every frame; clearing m_request keeps a tracked frame from asking again.
     */
    @Override
    public void onDrawFrame()
    {
        m_trackingValues = metaioSDK.getTrackingValues(1);

        if (isBtnPressed && (m_request || !m_trackingValues.isTrackingState()) )
        {
            metaioSDK.requestVisualSearch("", true);
            m_request = false;
        }

        super.onDrawFrame();
    }

    /**
     * Touches on geometry are ignored.
     */
    @Override
    protected void onGeometryTouched(IGeometry geometry)
    {
    }

    private void onCodeInfoReceived(String website)
    {
        if(website.contains("http://"))
        {
            isQRDialogOpened = true;
            showQRNoticeDialog(website);
        }
    }

    /**
     * Non-cancelable dialog with one confirm button; neither the back key nor a touch outside
     * closes it.
     */
    private void showNoticeDialog(String _msg)
    {
        String yup = "";
        if (Lang.getLang() != null && !Lang.getLang().equals(""))
        {
            int id = getResources().getIdentifier("confirm_tc", "string", getPackageName());
            yup = getResources().getString(id);
        }

        else
        {
            int id = getResources().getIdentifier("confirm_sc", "string", getPackageName());
            yup = getResources().getString(id);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(yup, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        noticeDialog = builder.create();
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }

    /**
     * Asks whether to open the scanned address, with the message built as visitA + address + " ?".
     * Confirm opens it with ACTION_VIEW and leaves SEARCH false; cancel sets SEARCH to true so
     * scanning resumes. Both clear isQRDialogOpened.
     */
    private void showQRNoticeDialog(String _website)
    {
        final String website = _website;

        String visitA = "";
        String visitB = " ?";
        String yup = "";
        String nope = "";
        if (Lang.getLang() != null && !Lang.getLang().equals(""))
        {
            int id = getResources().getIdentifier("visit_website_a_tc", "string", getPackageName());
            visitA = getResources().getString(id);

            id = getResources().getIdentifier("confirm_tc", "string", getPackageName());
            yup = getResources().getString(id);

            id = getResources().getIdentifier("cancel_tc", "string", getPackageName());
            nope = getResources().getString(id);
        }

        else
        {
            int id = getResources().getIdentifier("visit_website_a_sc", "string", getPackageName());
            visitA = getResources().getString(id);

            id = getResources().getIdentifier("confirm_sc", "string", getPackageName());
            yup = getResources().getString(id);

            id = getResources().getIdentifier("cancel_sc", "string", getPackageName());
            nope = getResources().getString(id);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(visitA + _website + visitB);
        builder.setCancelable(false);
        builder.setPositiveButton(yup, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Log.v("Website", "");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                startActivity(browserIntent);

                // overridePendingTransition has to follow startActivity directly to apply to that
                // launch.
                int id0 = getResources().getIdentifier("push_aside_in_toleft", "anim", getPackageName());
                int id1 = getResources().getIdentifier("push_aside_out_toleft", "anim", getPackageName());
                overridePendingTransition(id0, id1);
                isQRDialogOpened = false;
            }
        });
        builder.setNegativeButton(nope, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Log.v("Website", "nope");
                SEARCH = true;
                isQRDialogOpened = false;
            }
        });

        QRNoticeDialog = builder.create();
        QRNoticeDialog.setCanceledOnTouchOutside(false);
        QRNoticeDialog.show();
    }

    /**
     * Posts to the UI thread so it can be called from any thread; restores the hint text and plays
     * animationSet05 to undo the hidden, enlarged state left by animationSet04.
     */
    private void enableBtnCVS()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int id = getResources().getIdentifier("press_to_scan_tc", "string", getPackageName());
                textviewHint.setText(id);
                textviewHint.setVisibility(View.VISIBLE);
                btnCVS.startAnimation(animationSet05);
                btnCVS.setClickable(true);
                btnCVS.setEnabled(true);

            }
        });

    }

    /**
     * Also reached from the query task constructors; clearing isBtnPressed inside the posted
     * runnable stops onDrawFrame from requesting more searches once it runs.
     */
    private void disableBtnCVS()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                textviewHint.setText("");
                textviewHint.setVisibility(View.GONE);
                btnCVS.startAnimation(animationSet04);
                btnCVS.setClickable(false);
                btnCVS.setEnabled(false);
                isBtnPressed = false;
            }
        });
    }

    /**
     * Decides what to download for a channel; RS rows are [version, id, link, key] with the
     * version parsed as int. A channel with no ini section takes the picture and zip links
     * straight from the rows; a known one fetches the picture only if foto.png is missing or
     * older, and the zip if its id changed and the file is absent, or if it is missing or older.
     * Once the ini opens, AsyncUpdateChannel always runs, even with nothing to fetch.
     */
    private void processFetchedInfo(String cvsID, String TP_String, String DC_String, String CUSTOMID_String, String TT_String, String[][] RS_StringArray)
    {
        String fotoToDownload_URL = null;
        String arelToDownload_URL = null;
        String localARELID = null;
        IniFileIO iniFileIO;

        // One folder per channel id under channelsDir; the result of mkdir is only logged.
        File channelMainDir = new File(channelsDir, cvsID);
        if(!channelMainDir.isDirectory())
        {
            Log.v("DIR brlongs to channel:" + cvsID + " not exist, Now create one...", "" + channelMainDir.mkdir());
        }

        // If the ini file cannot be opened, scanning is re-enabled and no download starts.
        try
        {
            iniFileIO = new IniFileIO(iniFile.getPath());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.v("toIni", "iniFileIO IOException");
            SEARCH = true;
            enableBtnCVS();
            return;
        }

        // First scan of this channel: links are taken from the rows with no version checks and the
        // task is started immediately.
        if(!iniFileIO.isSectionExist(cvsID))
        {
            for (int i = 0; i < RS_StringArray.length; i++)
            {
                if (RS_StringArray[i][3].equals(""))
                {
                    fotoToDownload_URL = RS_StringArray[i][2];
                }

                if (RS_StringArray[i][3].equals(""))
                {
                    arelToDownload_URL = RS_StringArray[i][2];
                    localARELID = RS_StringArray[i][1];
                }
            }

            new AsyncUpdateChannel(cvsID, channelMainDir, fotoToDownload_URL, arelToDownload_URL, localARELID, TP_String, DC_String, CUSTOMID_String, TT_String, RS_StringArray).execute();
            return;
        }

        else
        {
            for (int i = 0; i < RS_StringArray.length; i++)
            {
                if (RS_StringArray[i][3].equals(""))
                {
                    File foto = new File(channelMainDir, "foto.png");
                    if (!foto.exists())
                    {
                        fotoToDownload_URL = RS_StringArray[i][2];
                    }

                    else
                    {
                        // Example: stored version 2 against online 3 is out of date, so foto.png
                        // is deleted and fetched again; an equal or higher local version keeps the
                        // file.
                        int onlineVer = Integer.parseInt(RS_StringArray[i][0]);
                        int localVer = -1;

                        String localFotoID = iniFileIO.getValue(cvsID, "");
                        if(localFotoID != null)
                        {
                            // A non-numeric stored version makes parseInt throw
                            // NumberFormatException, which this method does not catch.
                            localVer = Integer.parseInt(iniFileIO.getValue(cvsID + "-Version", localFotoID));
                        }

                        if (!isUptodate(localVer, onlineVer))
                        {
                            foto.delete();
                            fotoToDownload_URL = RS_StringArray[i][2];
                        }

                    }
                }

                if (RS_StringArray[i][3].equals(""))
                {
                    localARELID = iniFileIO.getValue(cvsID, "");
                    if(localARELID != null)
                    {
                        // A different id means a new zip named after the online id; it is fetched
                        // only when that file is not yet in the folder, with no version check.
                        if(!localARELID.equals(RS_StringArray[i][1]))
                        {
                                localARELID = RS_StringArray[i][1];
                                File cfgFile = new File(channelMainDir, localARELID + ".zip");
                                if (!cfgFile.exists())
                                {
                                    arelToDownload_URL = RS_StringArray[i][2];
                                }
                        }
                        else
                        {
                            File cfgFile = new File(channelMainDir, localARELID + ".zip");
                            if (!cfgFile.exists())
                            {
                                arelToDownload_URL = RS_StringArray[i][2];
                            }

                            else
                            {
                                int onlineVer = Integer.parseInt(RS_StringArray[i][0]);
                                int localVer = Integer.parseInt(iniFileIO.getValue(cvsID + "-Version", localARELID));

                                if (!isUptodate(localVer, onlineVer))
                                {
                                    // The old zip is deleted only when its canonical path lies
                                    // inside the channel folder; the download still goes ahead
                                    // either way.
                                    if (isInsideDir(channelMainDir, cfgFile))
                                    {
                                        cfgFile.delete();
                                    }
                                    arelToDownload_URL = RS_StringArray[i][2];
                                }
                            }
                        }
                    }

                    else
                    {
                        // No stored id: the online id and link are used as they are.
                        arelToDownload_URL = RS_StringArray[i][2];
                        localARELID = RS_StringArray[i][1];
                    }
                }
            }
        }

        // Runs even when both links are null; then only the ini update and the content loading
        // take place.
        new AsyncUpdateChannel(cvsID, channelMainDir, fotoToDownload_URL, arelToDownload_URL, localARELID, TP_String, DC_String, CUSTOMID_String, TT_String, RS_StringArray).execute();
    }

    /**
     * Out of date only when the local version is lower: 2 vs 3 gives false, 3 vs 3 and 4 vs 3 give
     * true. processFetchedInfo passes -1 when no id is stored, so any online version of 0 or more
     * counts as newer.
     */
    private boolean isUptodate(int localVer, int onlineVer)
    {
        if(localVer < onlineVer)
        {
            return false;
        }

        return true;
    }

    /**
     * Records a channel in the ini file: TT, CUSTOMID and the other header values in the channel's
     * section, two defaults written only when absent, and three entries per RS row. Row {"3",
     * "A7", link, k} writes k=A7 in section cvsID, A7=link in cvsID-Link and A7=3 in
     * cvsID-Version. Failing to open returns quietly; failing to flush is only logged.
     */
    private void regToINI(String cvsID, String TP_String, String DC_String, String CUSTOMID_String, String TT_String, String[][] RS_StringArray)
    {
        IniFileIO iniFileIO;
        try
        {
            iniFileIO = new IniFileIO(iniFile.getPath());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.v("toIni", "iniFileIO IOException");
            return;
        }

        iniFileIO.putValue(cvsID, "TT", TT_String);
        iniFileIO.putValue(cvsID, "", TP_String);
        iniFileIO.putValue(cvsID, "", DC_String);
        iniFileIO.putValue(cvsID, "CUSTOMID", CUSTOMID_String);

        if(iniFileIO.getValue(cvsID, "")==null)
        {
            iniFileIO.putValue(cvsID, "", "0");
        }

        if(iniFileIO.getValue(cvsID, "")==null)
        {
            iniFileIO.putValue(cvsID, "", "1");
        }



        // This per-row layout is what processFetchedInfo, reloadHuutooContents and
        // loadHootuuContent read back later.
        for(int i=0;i<RS_StringArray.length;i++)
        {
            iniFileIO.putValue(cvsID, RS_StringArray[i][3], RS_StringArray[i][1]);
            iniFileIO.putValue(cvsID + "-Link", RS_StringArray[i][1], RS_StringArray[i][2]);
            iniFileIO.putValue(cvsID + "-Version", RS_StringArray[i][1], RS_StringArray[i][0]);
        }

        try
        {
            iniFileIO.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
            Log.v("iniFileIO.flush()", "Error");
        }

    }

    /**
     * Acts on a freshly recorded channel: if the channel section yields a stored id, the cached
     * folder for it is cleared and ChannelPage opens; otherwise a video link opens
     * VideoStreamPlayer after two seconds, and failing that the web and EC links are put on the
     * buttons.
     */
    private void loadHootuuContent(String cvsID, String TT)
    {
        LinkWP = null;
        LinkVS = null;

        IniFileIO iniFileIO;
        try
        {
            iniFileIO = new IniFileIO(iniFile.getPath());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.v("toIni", "iniFileIO IOException");
            SEARCH = true;
            enableBtnCVS();
            return;
        }
        String stringARELinkID = iniFileIO.getValue(cvsID, "");
        if(stringARELinkID != null)
        {
            File channelMainDir = new File(channelsDir, cvsID);
            // All links are cleared and the buttons greyed before leaving for ChannelPage.
            LinkEC = null; LinkWP=null; LinkVS = null;
            setButtons(cvsID);

            File foto = new File(channelMainDir, "foto.png");
            File cacheDirAREL = new File(cacheDir, stringARELinkID);
            // Deletion is limited to a folder whose canonical path lies inside cacheDir.
            if(cacheDirAREL.exists() && isInsideDir(cacheDir, cacheDirAREL))
            {
                DeleteFolderRecursive(cacheDirAREL);
            }

            // ChannelPage receives the source screen, the channel id, the picture path and TT; its
            // result comes back through onActivityResult.
            Intent intent = new Intent(getApplicationContext(), ChannelPage.class);
            intent.putExtra(getPackageName() + ".FROMACTIVITY", VisualSearch.ACTIVITY_NAME);
            intent.putExtra(getPackageName() + ".CVSID", cvsID);
            intent.putExtra(getPackageName() + ".FOTOPATH", foto.getPath());
            intent.putExtra(getPackageName() + "", TT);
            // This path can run after onDestroy has begun, e.g. when a download finishes late, so
            // the launch is skipped then.
            if(isDes)
            {
                Log.v("Visual Search", "onDestroy, stop action");
            }
            else
            {
                startActivityForResult(intent, ChannelPage.ACTIVITY_FOR_RESULT_CODE_ChannelPage);

                int id0 = getResources().getIdentifier("push_aside_in_toleft", "anim", getPackageName());
                int id1 = getResources().getIdentifier("push_aside_out_toleft", "anim", getPackageName());
                overridePendingTransition(id0, id1);
            }

        }

        else
        {
            String ID_VS = iniFileIO.getValue(cvsID, "");
            String ID_WP = iniFileIO.getValue(cvsID, "");
            String ID_EC  = iniFileIO.getValue(cvsID, "");

            if(ID_VS != null)
            {
                LinkVS = iniFileIO.getValue(cvsID + "-Link", ID_VS);  //LinkVS
            }

            if(LinkVS != null && !LinkVS.equals(""))
            {
                // Copied into a final local because the fields are cleared on the next line and
                // the timer reads the link two seconds later.
                final String cacheLinkVS = LinkVS;
                LinkEC = null; LinkWP = null; LinkVS = null;
                setButtons(cvsID);
                // The delay runs on a Timer thread and posts the launch to the UI thread; onPause,
                // onStop and onDestroy cancel it through videostreamplayerTimer.
                videostreamplayerTimer = new Timer();
                videostreamplayerTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Intent intent = new Intent(getApplicationContext(), VideoStreamPlayer.class);
                                intent.putExtra(getPackageName() + ".FROMACTIVITY", VisualSearch.ACTIVITY_NAME);
                                intent.putExtra(getPackageName() + ".INITCVSID", cvsID);
                                intent.putExtra(getPackageName() + ".STREAMINGURL", cacheLinkVS);
                                if(isDes)
                                {
                                    Log.v("Visual Search", "onDestroy, stop action");
                                }
                                else
                                {
                                    Log.v("//3", "startActivityForResult: VideoStreamPlayer");
                                    startActivityForResult(intent, VideoStreamPlayer.ACTIVITY_FOR_RESULT_CODE_VSPlayer);
                                    int id0 = getResources().getIdentifier("hold", "anim", getPackageName());
                                    int id1 = getResources().getIdentifier("fade_out", "anim", getPackageName());
                                    overridePendingTransition(id0, id1);
                                }

                            }
                        });

                    }
                }, 2000);
            }

            else
            {
                if(ID_WP != null)
                {
                    LinkWP = iniFileIO.getValue(cvsID + "-Link", ID_WP);  //LinkWP
                }

                if(ID_EC != null)
                {
                    LinkEC = iniFileIO.getValue(cvsID + "-Link", ID_EC);  //LinkEC
                }
                setButtons(cvsID);
            }
        }
    }

    /**
     * For each of the web, video and EC links: a non-empty link gives the highlight drawable, full
     * alpha and a click handler, while a null or empty link gives the default drawable, alpha 0.7,
     * no handler and no clicks. cvsID is used only by the video handler.
     */
    private void setButtons(String cvsID)
    {
        int id = 0;
        if(LinkWP != null && !LinkWP.equals(""))
        {
            id = getResources().getIdentifier("btn_web_highlight", "drawable", getPackageName());
            imageviewBtnWeb.setImageResource(id);
            imageviewBtnWeb.setAlpha(1.0f);
            imageviewBtnWeb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Log.v("imageviewBtnWeb", "onClick");
                    // Leaving for the browser stops search results from being acted on; SEARCH
                    // stays false until another step sets it.
                    SEARCH = false;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinkWP));
                    startActivity(browserIntent);

                    int id0 = getResources().getIdentifier("push_aside_in_toleft", "anim", getPackageName());
                    int id1 = getResources().getIdentifier("push_aside_out_toleft", "anim", getPackageName());
                    overridePendingTransition(id0, id1);
                }
            });
            imageviewBtnWeb.setClickable(true);
        }

        else
        {
            id = getResources().getIdentifier("btn_web_default", "drawable", getPackageName());
            imageviewBtnWeb.setImageResource(id);
            imageviewBtnWeb.setAlpha(0.7f);
            imageviewBtnWeb.setClickable(false);
            imageviewBtnWeb.setOnClickListener(null);
        }

        if(LinkVS != null && !LinkVS.equals(""))
        {
            id = getResources().getIdentifier("btn_fullscreen_highlight", "drawable", getPackageName());
            imageviewBtnVideoStreaming.setImageResource(id);
            imageviewBtnVideoStreaming.setAlpha(1.0f);

            // Shows the indeterminate bar, stops searching, and two seconds later opens
            // VideoStreamPlayer with LinkVS as read when the timer fires.
            imageviewBtnVideoStreaming.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Log.v("imageviewBtnVideoStreaming", "onClick");
                    showProcessingLayout(false);
                    SEARCH = false;

                    videostreamplayerTimer = new Timer();
                    videostreamplayerTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Intent intent = new Intent(getApplicationContext(), VideoStreamPlayer.class);
                                    intent.putExtra(getPackageName() + ".FROMACTIVITY", VisualSearch.ACTIVITY_NAME);
                                    intent.putExtra(getPackageName() + ".INITCVSID", cvsID);
                                    intent.putExtra(getPackageName() + ".STREAMINGURL", LinkVS);
                                    Log.v("//5", "startActivityForResult: VideoStreamPlayer");
                                    startActivityForResult(intent, VideoStreamPlayer.ACTIVITY_FOR_RESULT_CODE_VSPlayer);
                                    int id0 = getResources().getIdentifier("hold", "anim", getPackageName());
                                    int id1 = getResources().getIdentifier("fade_out", "anim", getPackageName());
                                    overridePendingTransition(id0, id1);
                                }
                            });
                        }
                    }, 2000);

                }
            });
            imageviewBtnVideoStreaming.setClickable(true);
        }

        else
        {
            id = getResources().getIdentifier("btn_fullscreen_default", "drawable", getPackageName());
            imageviewBtnVideoStreaming.setImageResource(id);
            imageviewBtnVideoStreaming.setAlpha(0.7f);
            imageviewBtnVideoStreaming.setClickable(false);
            imageviewBtnVideoStreaming.setOnClickListener(null);
        }

        if(LinkEC != null && !LinkEC.equals(""))
        {
            id = getResources().getIdentifier("btn_ec_highlight", "drawable", getPackageName());
            imageviewBtnEC.setImageResource(id);
            imageviewBtnEC.setAlpha(1.0f);
            imageviewBtnEC.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Log.v("imageviewBtnEC", "onClick");
                    SEARCH = false;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LinkEC));
                    startActivity(browserIntent);
                    int id0 = getResources().getIdentifier("push_aside_in_toleft", "anim", getPackageName());
                    int id1 = getResources().getIdentifier("push_aside_out_toleft", "anim", getPackageName());
                    overridePendingTransition(id0, id1);

                }
            });
            imageviewBtnEC.setClickable(true);
        }

        else
        {
            id = getResources().getIdentifier("btn_ec_default", "drawable", getPackageName());
            imageviewBtnEC.setImageResource(id);
            imageviewBtnEC.setAlpha(0.7f);
            imageviewBtnEC.setClickable(false);
            imageviewBtnEC.setOnClickListener(null);
        }

        Log.v("setButtons()", "Done");
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first; the base gets a trailing
     * separator so "/d/A" contains "/d/A/x.zip" but not "/d/AB/x.zip". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File baseDir, File file)
    {
        try
        {
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Deletes children before their folder because File.delete() fails on a non-empty directory;
     * failed deletes are ignored.
     */
    private void DeleteFolderRecursive(File fileOrDirectory)
    {
        if (fileOrDirectory.isDirectory() )
        {
            for (File child : fileOrDirectory.listFiles())
            {
                DeleteFolderRecursive(child);
            }

        }

        fileOrDirectory.delete();
    }

    /**
     * true shows the determinate bar that downloadAREL's progress fills; false resets it to 0 and
     * shows the indeterminate one. In both cases the link buttons stop taking clicks.
     */
    private void showProcessingLayout(final boolean isPbarShown)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v("runOnUiThread", "run");
                imageviewBtnWeb.setClickable(false);
                imageviewBtnVideoStreaming.setClickable(false);
                imageviewBtnEC.setClickable(false);
                layout_processing.setVisibility(View.VISIBLE);

                if(isPbarShown)
                {
                    pbarProcessingInfin.setVisibility(View.GONE);
                    pbarProcessing.setVisibility(View.VISIBLE);
                }
                else
                {
                    pbarProcessing.setProgress(0);
                    pbarProcessing.setVisibility(View.GONE);
                    pbarProcessingInfin.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Touches views directly without runOnUiThread, so it must run on the UI thread, as it does
     * from AsyncUpdateChannel.onPostExecute.
     */
    private void hideProcessingLayout()
    {
        layout_processing.setVisibility(View.GONE);
        imageviewBtnWeb.setClickable(true);
        imageviewBtnVideoStreaming.setClickable(true);
        imageviewBtnEC.setClickable(true);
        pbarProcessing.setProgress(0);
        pbarProcessing.setVisibility(View.GONE);
        pbarProcessingInfin.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while a download runs; otherwise the screen closes with RESULT_CANCELED.
        if(!isDownloading)
        {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Called when ChannelPage or VideoStreamPlayer returns. The cache folder is cleaned first;
        // RESULT_OK passes the child's data on with DCString added as .CUSTOMID and closes this
        // screen, and code 100 closes it with reportResult under "result". Other codes leave this
        // screen open.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("VisualSearch---->resultCode", resultCode + "");
        Global.CleanFolderRecursive(cacheDir);
        if(resultCode == RESULT_OK)
        {
            // The channel id is read only for the log line.
            String cvsID = data.getStringExtra(getPackageName() + ".INITCVSID");
            Log.e("", cvsID + "     DCString-->:" + DCString);
            data.putExtra(getPackageName() + ".CUSTOMID", DCString);
            setResult(RESULT_OK, data);
            finish();
        }
        else if(resultCode == RESULT_OK)
        {
            Toast.makeText(this, DCString, 100).show();
            Log.e("", DCString);
        }
        else if(resultCode == 100)
        {
            Intent intent = new Intent();
            intent.putExtra("result", reportResult);
            setResult(100, intent);
            finish();
        }
    }

    // Reads the stored CUSTOMID of a channel from the ini file, "" if missing
    private String readCustomID(String cvsID)
    {
        IniFileIO io;
        try
        {
            io = new IniFileIO(iniFile.getPath());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.v("toIni", "iniFileIO IOException");
            return "";
        }

        String value = io.getValue(cvsID, "CUSTOMID");
        if(value == null)
        {
            value = "";
        }
        Log.v("ID_CUSTOMID", value);
        return value;
    }

    /**
     * Downloads a channel's picture and zip off the UI thread, then on the UI thread either
     * records and opens the channel or, if the zip failed, restores scanning. All inputs are fixed
     * at construction.
     */
    class AsyncUpdateChannel extends AsyncTask<Void, Integer, Void>
    {
        private String cvsID;
        private String fotoURL = null;
        private String arelURL = null;
        private File channelMainDir;
        private String localARELID;
        private String TP_String;
        private String DC_String;
        private String CUSTOMID_String;
        private String TT_String;
        private String[][] RS_StringArray;

        private boolean isFotoDownloaded;
        private boolean isARELDownloaded;

        /**
         * Connect and read timeouts for the zip connection, 10 s each.
         */
        private static final int CONNECT_TIMEOUT_MILL = 10000;
        private static final int READ_TIMEOUT_MILL = 10000;


        public AsyncUpdateChannel(String _cvsID, File _channelMainDir, String _fotoURL, String _arelURL, String _localARELID, String _TP_String, String _DC_String, String _CUSTOMID_String, String _TT_String, String[][] _RS_StringArray)
        {
            this.cvsID = _cvsID;
            this.channelMainDir = _channelMainDir;
            this.arelURL = _arelURL;
            this.fotoURL = _fotoURL;
            this.localARELID = _localARELID;
            this.TP_String = _TP_String;
            this.DC_String = _DC_String;
            this.CUSTOMID_String = _CUSTOMID_String;
            this.TT_String = _TT_String;
            this.RS_StringArray = _RS_StringArray;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Set in onPreExecute, on the UI thread before doInBackground starts, so the back key
            // is blocked for the whole download.
            isDownloading = true;
            if(arelURL != null)
            {
                showProcessingLayout(true);
            }
            else
            {
                showProcessingLayout(false);
            }
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            // A failed picture does not stop the update; only isARELDownloaded decides the outcome
            // in onPostExecute, and a null link counts as already downloaded.
            if(fotoURL != null)
            {
                Log.v("AsyncUpdateChannel doInBackground", "Start loading Foto");
                isFotoDownloaded = loadFoto();
                Log.v("isFotoDownloaded", isFotoDownloaded + "");
            }
            else
            {
                isFotoDownloaded = true;
            }
            if (arelURL != null)
            {
                Log.v("AsyncUpdateChannel doInBackground", "Start downloading AREL");
                isARELDownloaded = downloadAREL();
                Log.v("isARELDownloaded", isARELDownloaded + "");
            }
            else
            {
                isARELDownloaded = true;
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            // Receives the percentages published by downloadAREL.
            pbarProcessing.setProgress(progress[0]);
        }

        protected void onPostExecute(Void arg0)
        {
            super.onPostExecute(arg0);
            // A failed zip hides the progress layout and re-enables scanning without touching the
            // ini file.
            if(!isARELDownloaded)
            {
                hideProcessingLayout();
                SEARCH = true;

                enableBtnCVS();
                isDownloading = false;

            }
            else
            {
                // Order matters: regToINI writes the ids and links that loadHootuuContent reads
                // back.
                regToINI(cvsID, TP_String, DC_String, CUSTOMID_String, TT_String, RS_StringArray);
                loadHootuuContent(cvsID, TT_String);
                isDownloading = false;

            }
        }

        /**
         * Decodes the image behind the link and re-encodes it as foto.png in the channel folder;
         * PNG is lossless, so the quality value 85 has no effect. A stream that does not decode
         * gives a null bitmap, the compress call then throws, and the catch returns false.
         */
        private boolean loadFoto()
        {
            boolean success = false;
            try
            {
                InputStream is = (InputStream) new URL(fotoURL).getContent();
                Bitmap bmp;
                bmp = BitmapFactory.decodeStream(is);
                is.close();
                FileOutputStream fOut = new FileOutputStream(new File(channelMainDir, "foto.png"));
                try
                {
                    bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                    fOut.flush();
                }
                finally
                {
                    fOut.close();
                }

                bmp.recycle();
                bmp = null;
                System.gc();
                success = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.v("Foto", "bmp=null");
            }
            return success;
        }

        /**
         * Writes the zip to localARELID + ".zip" in the channel folder in 1024-byte chunks and
         * refuses a name that would resolve outside it. Any exception deletes the partial file and
         * returns false.
         */
        private boolean downloadAREL()
        {
            Log.v("Downloader", "Start Download...");
            int count = 0;
            boolean result = false;
            try
            {
                File arelFile = new File(channelMainDir, localARELID + ".zip");
                if (!isInsideDir(channelMainDir, arelFile))
                {
                    return false;
                }
                URL url = new URL(arelURL);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MILL);
                connection.setReadTimeout(READ_TIMEOUT_MILL);
                connection.connect();
                // lenghtOfFile is used for calculating download progress
                int lenghtOfFile = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream());

                // Output stream to write file
                OutputStream output = new FileOutputStream(arelFile);
                byte data[] = new byte[1024];
                long total = 0;

                // Progress is total*100/length computed in long, e.g. 250000 of 1000000 bytes
                // gives 25, so large files do not overflow int before the cast.
                while ((count = input.read(data)) != -1)
                {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);

                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress((int) ((total * 100) / lenghtOfFile));
                }
                // flushing output
                output.flush();
                output.close();
                input.close();
                Log.v("Downloader", channelMainDir.getAbsolutePath() + " Download Completed~~");
                result = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                File arelFile = new File(channelMainDir, localARELID + ".zip");
                if (isInsideDir(channelMainDir, arelFile)) arelFile.delete();
            }

            return result;
        }
    }

    /**
     * First server query after a visual search hit: posts the encrypted value of Global.getTel()
     * and the channel id, parses the RS rows and header strings of the reply, and either starts
     * the lucky draw chain or calls processFetchedInfo.
     */
    class AsyncResourcesQuery extends AsyncTask<Void, Void, JSONObject>
    {
        private String URL = "http://www.service.example/json/resourcequery";
        private String cvsID;

        public AsyncResourcesQuery(String _cvsID)
        {
            // Unwraps metadata of the form {"result":"C12"} to C12; a plain id passes unchanged.
            this.cvsID = _cvsID.replace("{\"result\":\"","").replace("\"}","");
            // Set in the constructor, before execute, so onTrackingEvent stops reacting at once.
            isAsyncResourcesQuery = true;
            Vibrator vib = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // A 100 ms vibration marks the hit; vibrating needs the VIBRATE permission.
            vib.vibrate(100);

            disableBtnCVS();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            String encryptedTelNum = null;
            try
            {
                // If encryption throws, the exception is only printed and encryptedTelNum stays
                // null.
                encryptedTelNum = Des.encryptDES(Global.getTel(), "DES_KEY_PLACEHOLDER");
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("umobile", encryptedTelNum));
            nameValuePairs.add(new BasicNameValuePair("", cvsID));
            JSONObject object;
            HttpResponse httpResponse;

            // A failed request returns null, which onPostExecute treats as a failure and
            // re-enables scanning.
            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                httpResponse = httpclient.execute(httppost);
            } catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
                // Only the first line of the body is read, so the reply has to be JSON on a single
                // line.
                String json = reader.readLine();
                Log.v("json string", json);
                object = new JSONObject(json);
            } catch (Exception e)
            {
                e.printStackTrace();
                object = null;
            }
            httpclient.getConnectionManager().shutdown();
            return object;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            Log.v("AsyncResourcesQuery", "return");
            isAsyncResourcesQuery = false;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (result == null)
            {
                SEARCH = true;
                enableBtnCVS();
            }

            else
            {
                if (!isCancelled())
                {
                    int i;
                    String[][] RS_StringArray;
                    String TP_String;
                    String DC_String;
                    String CUSTOMID_String;
                    String TT_String;
                    try
                    {
                        // A non-zero status code ends the chain and re-enables scanning.
                        if (!(result.getInt("") == 0))
                        {
                            Log.v("onPostExecute", "RC != 0, JSON file result Error");
                            SEARCH = true;
                            enableBtnCVS();
                            return;
                        }

                        else
                        {
                            int[] dimensions =
                                    new int[2];
                            JSONArray RS_JSONArray = result.getJSONArray("");
                            Log.v("onPostExecute", "JSON RS length = " + RS_JSONArray.length());
                            dimensions[0] = RS_JSONArray.length();
                            dimensions[1] = 4;
                            // Same as new String[n][4]; each row holds version, id, link and key
                            // in that order.
                            RS_StringArray = (String[][]) Array.newInstance(String.class, dimensions);
                            for (i = 0; i < RS_JSONArray.length(); i++)
                            {
                                JSONObject _jsonObj = RS_JSONArray.getJSONObject(i);
                                RS_StringArray[i][0] = _jsonObj.getString("");
                                RS_StringArray[i][1] = _jsonObj.getString("");
                                RS_StringArray[i][2] = _jsonObj.getString("");
                                RS_StringArray[i][3] = _jsonObj.getString("");
                            }
                            TP_String = result.getString("");
                            DC_String = result.getString("");
                            // DCString keeps a copy for onActivityResult.
                            DCString = DC_String;
                            CUSTOMID_String = result.getString("CUSTOMID");
                            TT_String = result.getString("TT");
                            boardTT = TT_String;
                            Log.v("TT", TT_String);
                            Log.e("DC_String------>", DC_String);

                            // Analytics event with category "Scanned_CVS_" + channel id, the TT
                            // value as action and Global.getTel() as label.
                            if(Global.SendAnalytic())
                            {
                                Tracker t = ((__HootuuApplication) activity.getApplication()).
                                        getTracker(__HootuuApplication.TrackerName.APP_TRACKER);
                                t.send(new HitBuilders.EventBuilder().
                                        setCategory("Scanned_CVS_" + cvsID).
                                        setAction(TT_String).
                                        setLabel(Global.getTel()).
                                        build());
                            }
                        }

                    }


                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                        Log.v("onPostExecute", "can't read JSON file result");
                        SEARCH = true;
                        enableBtnCVS();
                        return;
                    }

                    // Debug log of each row, e.g. "3/A7/link/k/".
                    for (i = 0; i < RS_StringArray.length; i++)
                    {
                        String _entryArrayInRS[] = RS_StringArray[i];
                        String entryContent = "";
                        for (int j = 0; j < _entryArrayInRS.length; j++)
                        {
                            entryContent += _entryArrayInRS[j] + "/";
                        }

                        Log.v("RS entry:" + i, entryContent);

                    }


                    // Depending on TP_String the chain goes through the two lucky draw queries
                    // first or straight to processFetchedInfo.
                    if (TP_String.equals(""))
                    {
                        // The user id comes from the KEY_USER_ID extra of the intent that opened
                        // this screen; null becomes empty.
                        String userID = getIntent().getStringExtra("KEY_USER_ID");
                        if (userID == null || userID .equals("")){
                            userID ="";
                        }

                        asyncLuckyDrawResultQuery = new AsyncLuckyDrawResultQuery(cvsID, userID, RS_StringArray, TT_String, TP_String, DC_String, CUSTOMID_String);
                        asyncLuckyDrawResultQuery.execute();
                    }


                    else
                    {
                        processFetchedInfo(cvsID, TP_String, DC_String, CUSTOMID_String, TT_String, RS_StringArray);
                    }

                    isAsyncResourcesQuery = false;
                }
                else
                {
                    Log.v("AsyncResourcesQuery", "return");
                }
            }
        }

    }

    /**
     * Asks the server at Config.SERVER_ADDRESS for a draw result by GET with a URL-encoded JSON
     * request appended, and passes a non-empty result on to AsyncLuckyDrawResourcesQuery.
     */
    class AsyncLuckyDrawResultQuery extends AsyncTask<Void, Void, JSONObject>
    {
        private String URL = Config.SERVER_ADDRESS;
        private String cvsID;
        private String userID;
        private String LD;
        private String TP_String;
        private String DC_String;
        private String CUSTOMID_String;
        private String TT_String;
        private String[][] RS_StringArray;

        public AsyncLuckyDrawResultQuery(String _cvsID, String _userID, String[][] _RS_StringArray, String _TT_String, String _TP_String, String _DC_String, String _CUSTOMID_String)
        {
            this.cvsID = _cvsID;
            this.userID = _userID;
            TP_String = _TP_String;
            DC_String = _DC_String;
            CUSTOMID_String = _CUSTOMID_String;
            TT_String = _TT_String;
            RS_StringArray = _RS_StringArray;
            isAsyncResourcesQuery = true;

            disableBtnCVS();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            // 8 s connect and socket timeouts for the draw request.
            int timeout = 8000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            JSONObject object;
            // Without a non-empty dinerId extra no request is made; the null result makes
            // onPostExecute re-enable scanning and show a Toast.
            String merno_id = getIntent().getStringExtra("dinerId");
            if(!TextUtils.isEmpty(merno_id)){
                System.out.println("user_id:"+userID);
                System.out.println("merno_id:"+merno_id);
                try {
                    JSONObject _j = new JSONObject();
                    _j.put("trxcode", "Q_Lottery");
                    _j.put("user_id", userID);
                    _j.put("image_id", CUSTOMID_String);
                    _j.put("merno_id", merno_id);
                    _j.put("imei", imei);
                    // mtype is brand followed by model with no separator.
                    _j.put("mtype", mtyb+mtype);

                    // The JSON is URL-encoded and appended directly to the base address, e.g.
                    // {"a":1} becomes %7B%22a%22%3A1%7D.
                    String _string_rq = URL + URLEncoder.encode(_j.toString(),"UTF-8");
                    Log.v("_string_rq", _string_rq);
                    HttpGet httpget = new HttpGet(_string_rq);
                    HttpResponse httpResponse = httpclient.execute(httpget);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
                    String json = reader.readLine();
                    Log.v("json string", json);
                    object = new JSONObject(json);

                } catch (Exception e) {
                    e.printStackTrace();
                    object = null;
                }
            }else {
                return null;
            }
            return object;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            Log.v("AsyncLuckyDrawQuery", "return");
            isAsyncResourcesQuery = false;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (result == null)
            {
                SEARCH = true;
                enableBtnCVS();
                Toast.makeText(VisualSearch.this, "", 100).show();
            }

            else
            {
                if (!isCancelled())
                {
                    try
                    {
                        // resCode "0000" means success; the draw result is read from
                        // resBody.result and copied to reportResult before its emptiness is
                        // checked.
                        if (result.getString("resCode").equals("0000"))
                        {
                            JSONObject _jsonObj = result.getJSONObject("resBody");
                            System.out.println("_jsonObj:"+_jsonObj);
                            LD = _jsonObj.getString("result");
                            reportResult = LD;

                            if(LD.equals(null) || LD.equals(""))
                            {
                                Log.v("onPostExecute", "LD empty");
                                SEARCH = true;
                                enableBtnCVS();
                                return;
                            }
                        }

                        else
                        {
                            Log.v("onPostExecute", "resCode != 0000, JSON file result Error");
                            SEARCH = true;
                            enableBtnCVS();
                            return;
                        }


                    }

                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                        Log.v("onPostExecute", "can't read JSON file result");
                        SEARCH = true;
                        enableBtnCVS();
                        return;
                    }

                    Log.v("", LD);
                    // The draw result and the unchanged RS rows go to the resource query, which
                    // swaps in the drawn resource.
                    asyncLuckyDrawResourcesQuery = new AsyncLuckyDrawResourcesQuery(cvsID, LD, RS_StringArray, TT_String, TP_String, DC_String, CUSTOMID_String);
                    asyncLuckyDrawResourcesQuery.execute();
                    isAsyncResourcesQuery = false;

                }
                else
                {
                    Log.v("AsyncLuckyDrawQuery", "return");
                }
            }
        }
    }

    /**
     * Posts the channel id and draw result, replaces every RS row whose key equals the returned TP
     * with the four values of the reply, then calls processFetchedInfo with the updated rows.
     */
    class AsyncLuckyDrawResourcesQuery extends AsyncTask<Void, Void, JSONObject>
    {
        private String URL = "http://www.service.example/json/luckydrawresource";
        private String cvsID;
        private String LD;
        private String TP_String;
        private String DC_String;
        private String CUSTOMID_String;
        private String TT_String;
        private String[][] RS_StringArray;

        public AsyncLuckyDrawResourcesQuery(String _cvsID, String _LD, String[][] _RS_StringArray, String _TT_String, String _TP_String, String _DC_String, String _CUSTOMID_String)
        {
            this.cvsID = _cvsID;
            LD = _LD;
            TP_String = _TP_String;
            DC_String = _DC_String;
            CUSTOMID_String = _CUSTOMID_String;
            TT_String = _TT_String;
            RS_StringArray = _RS_StringArray;
            isAsyncResourcesQuery = true;

            disableBtnCVS();
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("", cvsID));
            nameValuePairs.add(new BasicNameValuePair("", LD));
            JSONObject object;

            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse httpResponse = httpclient.execute(httppost);
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
                String json = reader.readLine();
                Log.v("json string", json);
                object = new JSONObject(json);
            } catch (Exception e)
            {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            Log.v("AsyncLuckyDrawQuery", "return");
            isAsyncResourcesQuery = false;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (result == null)
            {
                SEARCH = true;
                enableBtnCVS();
            }

            else
            {
                if (!isCancelled())
                {
                    int i;
                    try
                    {
                        if (!(result.getInt("") == 0))
                        {
                            Log.v("onPostExecute", "RC != 0, JSON file result Error");
                            SEARCH = true;
                            enableBtnCVS();
                            return;
                        }

                        String TP = result.getString("");
                        if (!TP.equals("") && !TP.equals(""))
                        {
                            Log.v("onPostExecute", "TP not Match");
                            SEARCH = true;
                            enableBtnCVS();
                            return;
                        }

                        // Replace the resource entry of the drawn type with the one returned
                        for (i = 0; i < RS_StringArray.length; i++)
                        {
                            // Several rows with the same key would all be overwritten with the
                            // same values.
                            if (RS_StringArray[i][3].equals(TP))
                            {
                                RS_StringArray[i][0] = result.getString("");
                                RS_StringArray[i][1] = result.getString("");
                                RS_StringArray[i][2] = result.getString("");
                                RS_StringArray[i][3] = result.getString("");
                            }
                        }
                    }

                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                        Log.v("onPostExecute", "can't read JSON file result");
                        SEARCH = true;
                        enableBtnCVS();
                        return;
                    }

                    for (i = 0; i < RS_StringArray.length; i++)
                    {
                        String _entryArrayInRS[] = RS_StringArray[i];
                        String entryContent = "";
                        for (int j = 0; j < _entryArrayInRS.length; j++)
                        {
                            entryContent += _entryArrayInRS[j] + "/";
                        }

                        Log.v("RS entry:" + i, entryContent);

                    }

                    processFetchedInfo(cvsID, TP_String, DC_String, CUSTOMID_String, TT_String, RS_StringArray);
                    isAsyncResourcesQuery = false;
                }
                else
                {
                    Log.v("AsyncLuckyDrawQuery", "return");
                }
            }
        }
    }

    /**
     * SDK lifecycle and tracking callbacks; tracking events carry the QR path, separate from
     * visual search results.
     */
    final class MetaioSDKCallbackHandler extends IMetaioSDKCallback
    {
        @Override
        public void onSDKReady()
        {
            VisualSearch.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Shows the overlay once the SDK is ready and lets the first held-button frame
                    // request a search.
                    mGUIView.setVisibility(View.VISIBLE);
                    m_request = true;
                }
            });
        }

        @Override
        public void onError(int errorCode, String errorDescription)
        {
            super.onError(errorCode, errorDescription);
            Log.v("onError", errorCode + "\n" + errorDescription);
        }

        @Override
        public void onTrackingEvent(final TrackingValuesVector trackingValues)
        {
            // Events are ignored unless the button is held, no query task is pending and SEARCH is
            // set.
            if(!isBtnPressed)
            {
                Log.v("isBtnPressed", "false");
                return;
            }
            else if(isAsyncResourcesQuery)
            {
                Log.v("isAsyncResourcesQuery", "true");
                return;
            }
            else if(!SEARCH)
            {
                Log.v("SEARCH", "false");
                return;
            }

            if (trackingValues.size() > 0)
            {
                if (trackingValues.get(0).isTrackingState())
                {
                    // Additional values are split on "::" with the second token as payload, e.g.
                    // "A::B" gives B; fewer than two tokens means no code was read.
                    final String[] tokens = trackingValues.get(0).getAdditionalValues().split("::");
                    if (tokens.length > 1)
                    {
                        // SEARCH is cleared before posting so following events are dropped while
                        // the UI handles the code; isAsyncResourcesQuery is checked again on the
                        // UI thread because it may have changed by then.
                        SEARCH = false;
                        Log.v("QR Code detected: ", tokens[1]);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Log.v("tokens[1]", tokens[1]);
                                if(isAsyncResourcesQuery)
                                {
                                    Log.v("isAsyncResourcesQuery", "true");
                                    return;
                                }
                                else
                                {
                                    onCodeInfoReceived(tokens[1]);
                                }
                            }
                        });
                    }
                }

                // Losing tracking reopens searching and makes the next held-button frame request a
                // visual search.
                if (trackingValues.get(0).getState() == ETRACKING_STATE.ETS_LOST)
                {
                    SEARCH = true;

                    MetaioDebug.log("Requesting a new visual search because tracking is lost...");

                    m_request = true;
                }
            }
        }
    }

    /**
     * Handles visual search answers: the first response loads its tracking configuration and its
     * metadata, used as the channel id, starts AsyncResourcesQuery; an error or empty answer
     * requests another search straight away.
     */
    final class VisualSearchCallbackHandler extends IVisualSearchCallback
    {

        public VisualSearchCallbackHandler()
        {
            super();
        }

        @Override
        public void onVisualSearchResult(VisualSearchResponseVector response, int errorCode)
        {
            MetaioDebug.log("onVisualSearchResult: " + errorCode + ", " + response.size());
            Log.v("VisualSearchCallbackHandler", "onVisualSearchResult");
            // Results are dropped while the button is released, the QR dialog is open or SEARCH is
            // false, even when the search succeeded.
            if(!isBtnPressed)
            {
                Log.v("isBtnPressed", "false");
                return;
            }
            else if(isQRDialogOpened)
            {
                Log.v("isQRDialogOpened", "true");
                return;
            }
            else if(!SEARCH)
            {
                Log.v("SEARCH", "false");
                return;
            }

            if (errorCode == 0 && response.size() > 0)
            {
                SEARCH = false;
                MetaioDebug.log("Loading tracking configuration...");
                boolean result = metaioSDK.setTrackingConfiguration(response.get(0).getTrackingConfiguration(), false);

                MetaioDebug.log("Tracking configuration loaded: " + result);
                final String name = response.get(0).getMetadata();
                Log.v("response.get(0).getMetadata()", name);

                // A hit during the intro overlay ends it early; the overlay's timer is cancelled
                // so it cannot hide the layout later.
                if(isShowingInitInstr)
                {
                    timer.cancel(); timer = null;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            layout_info.setVisibility(View.GONE);
                        }
                    });
                    isShowingInitInstr = false;
                }

                Log.v("name", name);
                // A repeat of the previous target keeps mModel; a different name unloads it and
                // clears the field.
                if (name.equals(targetedCode)) {
                    Log.v("name = targetedCode", name + "/" + targetedCode);
                }
                else
                {
                    metaioSDK.unloadGeometry(mModel);
                    mModel = null;
                }

                asyncResourcesQuery = new AsyncResourcesQuery(name);
                asyncResourcesQuery.execute();
                // targetedCode is updated after the query starts, so the comparison above used the
                // previous hit's name.
                targetedCode = name;
                Log.v("targetedCode init", targetedCode);
            }

            else
            {
                Log.v("VisualSearchCallbackHandler", "error or no response");
                boardTT = null;
                if (errorCode > 0)
                {
                    MetaioDebug.log(Log.ERROR, "Visual search error: " + errorCode);
                }

                MetaioDebug.log("Requesting new visual search because search failed...");
                // Another search is requested at once, independent of m_request.
                metaioSDK.requestVisualSearch("", true);
            }
        }

        @Override
        public void onVisualSearchStatusChanged(EVISUAL_SEARCH_STATE state)
        {
            // State changes are only logged.
            MetaioDebug.log("The current visual search state is: " + state);
        }
    }
}
