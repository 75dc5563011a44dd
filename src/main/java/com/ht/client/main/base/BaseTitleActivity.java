/*
 * Provides the shared frame for screens with a title bar. onCreate installs activity_base, caches
 * the title widgets and wires the back and tip clicks, after which subclasses call addContentView
 * to place their own layout in the content frame. The class is the Volley listener for both
 * success and error, so doPost hands replies to the subclass through onResponse(String, String).
 * Each activity registers with MyApplication in onCreate and removes itself in onDestroy. It also
 * handles a two-press exit from the tab screen and a timed loading animation.
 */
package com.ht.client.main.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ht.client.http.Config;
import com.ht.client.main.R;
import com.ht.client.util.HTUtil;
import com.ht.client.util.LogUtil;
import com.ht.client.util.MyApplication;
import com.ht.client.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 需要标题栏的Activity的父类
 *
 */
public class BaseTitleActivity extends Activity implements Response.Listener<String>,Response.ErrorListener{
	/**
	 * Holds the subclass layout; addContentView empties it first, so only the latest layout is
	 * shown.
	 */
	private FrameLayout flContent;
	private FrameLayout flTitle;
	//标题
	private TextView tvTitle;
	//自定义tips
	private TextView tvTip;
	//返回图片
	private ImageView ivBack;

	private LayoutInflater inflater;

	private AnimationDrawable loadingAnimation;
	private final int ANIMATIONEND = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base);
		// Paired with removeActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		// bindView must come before addLisenter, because the tip listener is attached to the tvTip
		// field that bindView assigns.
		bindView();
		addLisenter();
	}

	/**
	 * 强制屏幕方向，禁止两个方向旋转
	 */
	@Override
	protected void onResume() {
		if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
		}
		super.onResume();
	}

	/**
	 * 绑定视图
	 */
	private void bindView() {
		flContent=(FrameLayout) findViewById(R.id.fl_content_container);
		flTitle=(FrameLayout) findViewById(R.id.fl_title);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTip=(TextView) findViewById(R.id.tv_tip);
		ivBack=(ImageView) findViewById(R.id.iv_back);
		inflater=LayoutInflater.from(this);
	}
	//添加监听
	private void addLisenter() {
		//返回监听
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back area only acts while the back arrow is visible, so hiding the arrow
				// disables it; onBackLisenter runs before finish so subclasses can act first.
				if (BaseTitleActivity.this.ivBack.getVisibility()==View.VISIBLE) {
					onBackLisenter();
					finish();
				}
			}
		});
		//自定义tip监听
		tvTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDefineLisenter();
			}
		});
	}
	/**
	 *     添加子布局到父布局
	 * @param layoutId
	 */
	public void addContentView(int layoutId){
		//清空原来存在的子布局
		flContent.removeAllViews();
		View v=inflater.inflate(layoutId, null);
		flContent.addView(v);
	}
	/**
	 *    为标题设置文字
	 * @param title
	 */
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	/**
	 *     获取标题文字
	 */
	public String getTitleText(){
		return tvTitle.getText().toString();
	}
	public void setIvBackInVisiable(boolean b){
		ivBack.setVisibility(View.INVISIBLE);
	}
	/**
	 *     设置是否显示标题栏
	 * @param visiable
	 */
	public void setTitleLayoutVisiable(boolean visiable){
		if (!visiable) {
			flTitle.setVisibility(View.GONE);
		} else {
			flTitle.setVisibility(View.VISIBLE);
		}
	}
	/**
	 *     设置自定义tips是否显示
	 * @param isVisable
	 */
	public void setDefineVisiable(boolean isVisable){
		if (isVisable) {
			tvTip.setVisibility(View.VISIBLE);
		}else {
			tvTip.setVisibility(View.GONE);
		}
	}
	/**
	 *    设置自定义tip的文字
	 */
	public void setDefineTxt(String txt){
		tvTip.setText(txt);
		// Setting the text also makes the tip visible, so no separate setDefineVisiable(true) call
		// is needed.
		tvTip.setVisibility(View.VISIBLE);
	}
	/**
	 *     设置自定义tip图片
	 */
	public void setDefineDrawable(int drawableId){
		tvTip.setBackgroundResource(drawableId);

	}
	/**
	 *    点击自定义Tips回调,以供子类重载
	 */
	public void onDefineLisenter() {
	}
	/**
	 *    点击标题栏返回回调,以供子类重载
	 */
	public void onBackLisenter(){
	}

	public void doPost(JSONObject jsonObject){

		// The JSON text is appended directly to the server address to form the URL; the form body
		// from getParams is empty.
		String url =Config.SERVER_ADDRESS+jsonObject.toString();
		LogUtil.e("post："+url);
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		StringRequest stringRequest=new StringRequest(Request.Method.POST, url,this,this){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				return map;
			}

		};

		mQueue.add(stringRequest);
	}

	/********************************************子类重载使用******************************/



	/**
	 *  请求出错回调
	 */	
	@Override
	public void onErrorResponse(VolleyError error) {

	}
	/**
	 *  Volley的请求结束回调,转给onResponse(response, tag)
	 */	
	@Override
	public void onResponse(String response) {
		// Volley's one-argument callback carries no tag, so null is passed and subclasses receive
		// every reply through the two-argument overload.
		onResponse(response, null);
	}
	/**
	 *  请求结束回调
	 */	
	public void onResponse(String response,String tag) {
	}

	/**
	 * 显示等待动画
	 */
	public void showHCD() {
		//显示自定义吐司
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View vv = inflate.inflate(R.layout.toast_layout,
				null);  
		Toast toast = new Toast(this);  
		toast.setView(vv);  
		toast.setDuration(2000);  
		toast.show();  
		ImageView ivDown=(ImageView) vv.findViewById(R.id.iv_down);
		ivDown.setBackgroundResource(R.anim.loading_anim);
		loadingAnimation = (AnimationDrawable) ivDown.getBackground();
		loadingAnimation.start();
		// The animation started above is stopped 5000 ms later by posting ANIMATIONEND to the
		// handler below.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(ANIMATIONEND);
			}
		}, 5000);
	}

	/**
	 * 关闭动画
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATIONEND:
				if (loadingAnimation!=null) {
					loadingAnimation.stop();
				}
				break;
			}
		};
	};
	/**
	 * Set by the first Back press on the tab screen and cleared by a background thread five
	 * seconds later, so only a second press inside that window exits.
	 */
	boolean isFirstBack=false;
	long firstBackT=0;
	/**
	 * 重载返回键，在主页时连按两次返回则退出应用
	 */	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = true; 
		if (keyCode == KeyEvent.KEYCODE_BACK  
				&& event.getRepeatCount() == 0) { 
			LogUtil.e("顶级"+HTUtil.getTopActivity(BaseTitleActivity.this));
			// The two-press exit applies only when the top activity is ".TabManagerActivity"; on
			// any other screen Back just finishes this activity.
			if (HTUtil.getTopActivity(BaseTitleActivity.this).equals(".TabManagerActivity")) {
				if (!isFirstBack) {
					// For example, a press at 0 s shows the toast, a press at 3 s sees isFirstBack
					// true and exits, and a press at 6 s would start a new window.
					firstBackT=System.currentTimeMillis();
					Toast.makeText(BaseTitleActivity.this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
					isFirstBack=true;
					//开始计时
					new Thread(new Runnable(){

						@Override
						public void run() {
							try {
								Thread.sleep(5000);
								isFirstBack=false;
							} catch (InterruptedException e) {
							}

						}}).start();
				}else{
					// The stored token is cleared before the process is ended with System.exit(0).
					PreferenceUtils.putString("token","");
					finish();
					System.gc();
					System.exit(0);
					super.onBackPressed();
				}
			}else {
				finish();
			}
		}else { 
			// Other keys, and Back events with a repeat count above zero, get the default
			// handling, and its result is returned.
			isKeyDown = super.onKeyDown(keyCode, event); 
		} 
		return isKeyDown; 
	} 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
