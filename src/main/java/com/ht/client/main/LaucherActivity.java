/*
 * Runs the launch screen: it sends a silent auto-login with saved credentials, starts a one-shot
 * location fix, and on every resume checks the network and asks the server for the current
 * version. Replies arrive in onResponse, which either stores login data or compares versions. A
 * matching version schedules a two-second jump onward, and a mismatch opens VersionDialog, whose
 * callbacks open the download dialog or jump onward at once. Offline, TipDialog is shown and its
 * callback opens wireless settings, after which the next onResume repeats the check. The location
 * listener writes coordinates to preferences that LocationActivity later reads as its route start.
 */
package com.ht.client.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapView;
import com.blueware.agent.android.BlueWare;
import com.ht.client.comback.TipBack;
import com.ht.client.comback.VersionBack;
import com.ht.client.dialog.DownVersionDialog;
import com.ht.client.dialog.TipDialog;
import com.ht.client.dialog.VersionDialog;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.HTUtil;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LaucherActivity extends BaseTitleActivity implements TipBack, VersionBack {
    private BitmapDescriptor mCurrentMarker;

    /**
     * Download path from the last successful version reply; it stays null until one arrives and is
     * handed to DownVersionDialog in versionSureBack.
     */
    private String downUrl = null;
    /**
     * Its pending jump is cleared in onPause, so it never fires while the screen is hidden.
     */
    private Handler delayHandler = new Handler(); // 延时进入下一页面
    private MapView mMapView;

    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    private MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Set on the first usable fix, so coordinates are recorded once even though the client keeps
     * reporting until onDestroy stops it.
     */
    private boolean isLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_laucher);
        BlueWare.withApplicationToken("YOUR_BLUEWARE_APP_TOKEN").start(getApplication());
        bindView();
    }

    private void bindView() {
        // 先隐藏titleLayout
        setTitleLayoutVisiable(false);
        PreferenceUtils.putInt("result",-1);
        // 自动登录
        String username = PreferenceUtils.getString("username");
        String password = PreferenceUtils.getString("password");
        // Auto-login runs only when a username was saved by an earlier successful login; its reply
        // comes back through the non-version branch of onResponse, which saves token and guest_id.
        if (!TextUtils.isEmpty(username)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The username is URL-encoded twice, so 张 becomes %E5%BC%A0 and then
                // %25E5%25BC%25A0; the password is sent as stored.
                jsonObject.put("guest_id", URLEncoder.encode(URLEncoder.encode(username, "UTF-8"), "UTF-8"));
                jsonObject.put("password", password);
                jsonObject.put("trxcode", "T_GuestLogin");
                doPost(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        // Asks for a fix every 1000 ms; the listener keeps only the first because of isLocation.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Forces portrait on each resume, calling setRequestedOrientation only when another
        // orientation is requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The version check runs on every resume, not just on create, so coming back from settings
        // or a dialog repeats it.
        boolean isNetWork = HTUtil.isNetworkConnected(this);
        if (isNetWork) { // 网络可用
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("trxcode", "Q_Version"); //版本
                doPost(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else { // 网络不可用，提示必须连接网络才能使用
            TipDialog tipDialog = new TipDialog(this, this);
            tipDialog.show();
        }
    }

    @Override
    public void onResponse(String response, String url) {
        super.onResponse(response, url);
        LogUtil.e("response:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // resBody is read before resCode is checked, so a reply missing any of these three
            // keys throws JSONException, which is only printed, and nothing navigates.
            String resCode = jsonObject.getString("resCode");
            String trxcode = jsonObject.getString("trxcode");
            JSONObject jsonBody = jsonObject.getJSONObject("resBody");
            if (resCode.equals("0000")) {
                if (trxcode.equals("Q_Version")) {
                    String version_code = jsonBody.getString("version_code");
                    downUrl = jsonBody.getString("path");// 版本更新地址
                    LogUtil.e("downUrl:" + downUrl);
                    LogUtil.e("version_code:" + version_code);
                    // Drops the first character of the server version before comparing; for
                    // example V1.2 becomes 1.2 and must equal the local version string exactly.
                    version_code = version_code.substring(1);
                    String local = HTUtil.getVersion(this);// 本地版本
                    if (version_code.equals(local)) {// 当前版本是最新版本，跳转到主页面
                        // Same routing as versionCancelBack but delayed 2000 ms; onPause removes
                        // it, and the next onResume schedules a new one after a fresh check.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String isFirst = PreferenceUtils
                                        .getString("isfirst");
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(isFirst)) { // 第一次使用，跳转到到加载图片页面
                                    intent.setClass(LaucherActivity.this,
                                            WelcomeActivity.class);
                                } else {
                                    intent.setClass(LaucherActivity.this,
                                            TabManagerActivity.class);
                                }
                                startActivity(intent);
                                // Finishing the launcher keeps Back from returning to it.
                                finish();
                            }
                        }, 2000);
                    } else { // 版本不对，提示更新版本
                        VersionDialog versionDialog = new VersionDialog(this,
                                this);
                        versionDialog.setTitle("版本更新");
                        versionDialog.show();
                    }
                } else {
                    // Any other successful trxcode is handled as the auto-login reply and must
                    // carry token and guest_id.
                    String token = jsonBody.getString("token");
                    PreferenceUtils.putString("token", token);
                    String guest_id = jsonBody.getString("guest_id");
                    PreferenceUtils.putString("guest_id", guest_id);
                }
            } else {
                String message = null;
                message = jsonObject.getString("resMessage");
                LogUtil.e("message:" + message);
                // A failed version query goes straight on without offering an update; a failed
                // auto-login only logs the message.
                if (trxcode.equals("Q_Version")) { // 版本查询失败，不提示更新，直接进入
                    versionCancelBack();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void tipBack() {
        // Opens the system wireless settings; the version check reruns when the user returns and
        // onResume fires.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(intent);
    }

    // 确定更新版本回调
    @Override
    public void versionSureBack() {
        DownVersionDialog versionDialog = new DownVersionDialog(this);
        // downUrl is the path from the version reply that opened VersionDialog.
        versionDialog.setDownUrl(downUrl);
        versionDialog.show();
    }

    // 取消更新版本回调
    @Override
    public void versionCancelBack() {
        // An empty isfirst preference marks a first run and routes to WelcomeActivity; otherwise
        // TabManagerActivity opens.
        String isFirst = PreferenceUtils.getString("isfirst");
        Intent intent = new Intent();
        if (TextUtils.isEmpty(isFirst)) { // 第一次使用，跳转到到加载图片页面
            intent.setClass(LaucherActivity.this,
                    WelcomeActivity.class);
        } else {
            intent.setClass(LaucherActivity.this,
                    TabManagerActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        delayHandler.removeCallbacksAndMessages(null); // onResume查询版本后重新计时
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the map is destroyed; mMapView is set to null so a late
        // location callback returns early.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }


    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores null fixes, callbacks that arrive after onDestroy has cleared mMapView, and
            // every fix after the first.
            if (location == null || mMapView == null || isLocation) {
                return;
            }
            LogUtil.e("经度:" + location.getLatitude());
            LogUtil.e("维度:" + location.getLongitude());
            isLocation = true;
            // Latitude goes under latitude and longitude under LONGITUDE, the exact keys
            // LocationActivity parses as the route start.
            String latitude = String.valueOf(location.getLatitude());
            PreferenceUtils.putString("latitude",latitude);
            String longitude = String.valueOf(location.getLongitude());
            PreferenceUtils.putString("LONGITUDE",longitude);
            // The province is stored under provider, and city always receives the same fixed
            // value, whatever the fix.
            PreferenceUtils.putString("provider",location.getProvince());
            PreferenceUtils.putString("city", "深圳");

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
