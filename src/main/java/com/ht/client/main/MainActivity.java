/*
 * Home screen with a three-image banner pager and page-dot indicator, an animated scan button, a
 * city label, and shortcuts into dining lists by cuisine. The scan button starts a scanner
 * activity for result with request code 111. A returned id is sent as a Q_MernoInfo request, and
 * onResponse opens DianCanActivity with the merno_id and name from the reply's resBody. The
 * AnimationDrawable is created in bindView and is started in onResume and stopped in onPause, so
 * bindView must run in onCreate before those callbacks.
 */
package com.ht.client.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.view.MyPagerAdapter;
import com.ht.client.view.PageIndicatorView;
import com.vallevia.HootuuDev.Hootuu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseTitleActivity implements OnClickListener {
	private ViewPager viewPager;
	private PageIndicatorView pView;
	private List<View> vList;
	private ImageView ivScanning;
	/**
	 * Frame animation taken from ivScanning's background; it exists only after bindView has set
	 * that background.
	 */
	private AnimationDrawable anim;
	private TextView tvCity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_main);
		bindView();
		addData();
	}

	@Override
	protected void onResume() {
		// Portrait is requested on every resume, before the super call, so the screen returns to
		// portrait even after an activity it launched changed orientation.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		anim.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		anim.stop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 matches the startActivityForResult call that onClick makes for the scan
		// image and label.
		if (resultCode == RESULT_OK && requestCode == 111) {
			String scannedID = data
					.getStringExtra("KEY_SCANNED_ID");
			// A null id is only logged. An empty id passes this check but is stopped by the
			// isEmpty test, so no request is sent for it.
			if (scannedID != null) {
				LogUtil.e("scannedID:" + scannedID+"餐厅");
				if (!TextUtils.isEmpty(scannedID)) {
					getMernoDetail(scannedID);
				}
			} else {
				Log.v("scannedID", "null");
			}
		}else if (resultCode == 100) {
			String result = data.getStringExtra("result");
			LogUtil.e("resulkt:"+result);
		}
	}
	private void bindView() {

		setTitleLayoutVisiable(false);
		// TipActivity opens only while the "isfirst" preference is empty; writing "true" right
		// after keeps it from opening on later launches.
		String isFirst = PreferenceUtils.getString("isfirst");
		if (TextUtils.isEmpty(isFirst)) {
			Intent intent = new Intent();
			intent.setClass(this, TipActivity.class);
			startActivity(intent);
			PreferenceUtils.putString("isfirst", "true");
		}
        viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        pView = (PageIndicatorView) findViewById(R.id.dot_view);
       
        String city = PreferenceUtils.getString("city");
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvCity.setOnClickListener(this);
        tvCity.setText(city);
		findViewById(R.id.ll_schedule).setOnClickListener(this);
		findViewById(R.id.ll_dining).setOnClickListener(this);
        ivScanning = (ImageView) findViewById(R.id.iv_scanning);
        //设置图片资源 
        ivScanning.setBackgroundResource(R.anim.main_scanning);
        anim = (AnimationDrawable) ivScanning.getBackground();
        
		findViewById(R.id.iv_min).setOnClickListener(this);
		findViewById(R.id.iv_riben).setOnClickListener(this);
		findViewById(R.id.iv_xican).setOnClickListener(this);
		findViewById(R.id.iv_xiang).setOnClickListener(this);
		findViewById(R.id.iv_jiang).setOnClickListener(this);
		findViewById(R.id.iv_other).setOnClickListener(this);
		// The scan image and its text label share one case in onClick, so both start the scanner.
		findViewById(R.id.iv_scanning).setOnClickListener(this);
		findViewById(R.id.tv_scanning).setOnClickListener(this);
	}

	private void addData() {
		vList = new ArrayList<View>();
		ImageView img1 = new ImageView(this);
		img1.setBackgroundResource(R.drawable.main_banner01);
		vList.add(img1);
		ImageView img2 = new ImageView(this);
		img2.setBackgroundResource(R.drawable.main_banner02);
		vList.add(img2);
		ImageView img3 = new ImageView(this);
		img3.setBackgroundResource(R.drawable.main_banner03);
		vList.add(img3);
		
		// The dot count comes from the list size, so adding a banner to vList updates the
		// indicator with no other change.
		pView.setTotalPage(vList.size());
		pView.setCurrentPage(0);
		
		MyPagerAdapter adapter = new MyPagerAdapter(vList);
        viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	/**
	 * Sends only trxcode and merno_id, with no token; the reply is handled by onResponse.
	 */
	private void getMernoDetail(String id){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("trxcode", "Q_MernoInfo");
			jsonObject.put("merno_id", id);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps pView in step with swipes. Only onPageSelected does work: it moves the indicator to
	 * the selected page, e.g. a swipe to the third banner sets page 2.
	 */
	class PageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			pView.setCurrentPage(position);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scanning:
		case R.id.tv_scanning:
			// The scanner gets a fixed KEY_USER_ID and an empty dinerId. Its result comes back to
			// onActivityResult as request 111 with the id under KEY_SCANNED_ID.
			Intent i = new Intent(getApplicationContext(),
					Hootuu.class);
			i.putExtra("KEY_USER_ID", "a234567");
			i.putExtra("dinerId", "");
			startActivityForResult(i, 111);
			break;
		// ll_dining and iv_other both open the full list titled 全部分类; ll_dining passes an empty
		// type, while iv_other passes no type extra at all.
		case R.id.ll_dining:
			Intent intent = new Intent();
			intent.setClass(this, DiningActivity.class);
			intent.putExtra("type", "");
			intent.putExtra("typename", "全部分类");
			startActivity(intent);
			break;
		case R.id.ll_schedule:
			intent = new Intent();
			intent.setClass(this, VolumeActivity.class);
			startActivity(intent);
			break;
		// Each cuisine tile passes DiningActivity a type code and the display name used as its
		// title.
		case R.id.iv_min://粤菜
			intent = new Intent();
			intent.setClass(this, DiningActivity.class);
			intent.putExtra("type", "cx11");
			intent.putExtra("typename", "粤菜");
			startActivity(intent);
			break;
		case R.id.iv_riben://日本
			intent = new Intent();
			intent.setClass(this, DiningActivity.class);
			intent.putExtra("type", "cx10");
			intent.putExtra("typename", "日本料理");
			startActivity(intent);
			break;
		case R.id.iv_xican://西餐
			intent = new Intent();
			intent.setClass(this, DiningActivity.class);
			intent.putExtra("type", "cx6");
			intent.putExtra("typename", "西餐");
			startActivity(intent);
			break;
		case R.id.iv_xiang://湘菜
			intent = new Intent();
			intent.setClass(this, DiningActivity.class);
			intent.putExtra("type", "cx2");
			intent.putExtra("typename", "湘菜");
			startActivity(intent);
			break;
		case R.id.iv_jiang://江浙
			intent = new Intent();
			intent.setClass(this, DiningActivity.class);
			intent.putExtra("type", "cx3");
			intent.putExtra("typename", "江浙/淮扬菜");
			startActivity(intent);
			break;
		case R.id.iv_other://其他
			intent = new Intent();
			intent.setClass(this, DiningActivity.class);
			intent.putExtra("typename", "全部分类");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Every reply reaching this activity is read as a Q_MernoInfo reply. One without resBody, name
	 * or merno_id throws JSONException, which is printed, and nothing opens.
	 */
	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response:"+response);
		try {
			JSONObject body = new JSONObject(response);
			JSONObject jsonBody =body.getJSONObject("resBody");
			String name = jsonBody.getString("name");
			String merno_id= jsonBody.getString("merno_id");
			Intent intent = new Intent();
			intent.setClass(this, DianCanActivity.class);
			intent.putExtra("id", merno_id);
			intent.putExtra("name", name);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
