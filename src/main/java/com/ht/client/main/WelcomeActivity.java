/*
 * Runs a three-page guide: three inflated pages go into a ViewPager through MyPagerAdapter, and
 * PageChangeListener keeps a PageIndicatorView in step with it. Tapping the image on the last page
 * opens TabManagerActivity and finishes this one, so Back cannot return here. The screen is held
 * in portrait on every resume.
 */
package com.ht.client.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ht.client.util.PreferenceUtils;
import com.ht.client.view.MyPagerAdapter;
import com.ht.client.view.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {

	private PageIndicatorView pView;
	private ViewPager viewPager;
	private List<View> vList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		init();

	}

	private void init() {
		// Writes -1 under "result" before any view is set up.
		PreferenceUtils.putInt("result", -1);
		viewPager=(ViewPager) findViewById(R.id.whatsnew_viewpager);
		pView=(PageIndicatorView) findViewById(R.id.dot_view);
		LayoutInflater inflater=LayoutInflater.from(this);
		View v1=inflater.inflate(R.layout.welcome_layou1, null);
		View v2=inflater.inflate(R.layout.welcome_layou2, null);
		View v3=inflater.inflate(R.layout.welcome_layou3, null);

		ImageView ivWelcom=(ImageView) v3.findViewById(R.id.iv_welcome);
		ivWelcom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(WelcomeActivity.this,TabManagerActivity.class);
				startActivity(intent);
				finish();
			}
		});

		vList=new ArrayList<View>();
		vList.add(v1);
		vList.add(v2);
		vList.add(v3);
		// The indicator's page count comes from the list size, so adding a page to vList keeps the
		// dots in step.
		pView.setTotalPage(vList.size());
		pView.setCurrentPage(0);
		MyPagerAdapter mPagerAdapter=new MyPagerAdapter(vList);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the zero-based index of the newly selected page; swiping to the third page
			// passes 2.
			pView.setCurrentPage(arg0);

		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// setRequestedOrientation is only called when the current request differs from portrait.
		if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		}
	}

}
