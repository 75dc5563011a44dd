/*
 * Shows a paged, filterable list of restaurants loaded from a server, and opens a detail screen
 * when an item is tapped. On creation it binds the filter bar and list, then posts two requests:
 * one for cook-type categories and one for the first page of search results. Both answers come
 * back through onResponse, which branches on trxcode. The category and area pop-ups change the
 * type and area fields and call onRefresh, which restarts at page 1, while onLoad moves to the
 * next page until a short page sets isMore to false. The search screen's result sets kw and also
 * reruns the search from page 1.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ht.client.bean.CookTypeBean;
import com.ht.client.bean.MernoBean;
import com.ht.client.http.Config;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.MyApplication;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.BitmapCache;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;
import com.ht.client.view.listview.AutoListView;
import com.ht.client.view.pop.PopManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiningActivity extends BaseTitleActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private LinearLayout llFenlei;
	private LinearLayout llQuyu;
	private LinearLayout llPaixu;
	/**
	 * Highlight colour for a filter label while its pop-up is open; each item handler sets it back
	 * to COLOR_NORMAL.
	 */
	private int COLOR_SELECTED=Color.parseColor("#ff9b32");
	private int COLOR_NORMAL=Color.parseColor("#333333");
	private TextView tvFenlei;
	private TextView tvQuyu;
	private TextView tvPaixu;
	private List<String> qList;
	private List<String> pList;
	private AutoListView listView;
	private List<MernoBean> mList;
	/**
	 * Holds only the page parsed from the latest response, while mList holds every page shown so
	 * far and backs the adapter.
	 */
	private List<MernoBean> saveList;
	private List<CookTypeBean> fList = new ArrayList<CookTypeBean>();
	private String type = "";
	private String area="";
	private String city;
	private String kw="";
	/**
	 * isMore turns false once a page shorter than 10 arrives. curentPage is 1-based and is sent as
	 * pageNo.
	 */
	private boolean isMore = true;
	private int curentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_dining);
		bindView();
		getType();
		getData();
	}

	private void bindView() {
		// The caller's category preselects the cook_type filter and the label of the category tab.
		type = getIntent().getStringExtra("type");
		city = PreferenceUtils.getString("city");
		// With no stored city preference, the title uses a fixed city name.
		if (TextUtils.isEmpty(city)) {
			setTitle("餐厅-深圳");
		} else {
			setTitle("餐厅-" + city);
		}
		setDefineDrawable(R.drawable.search);
		setDefineVisiable(true);
		llFenlei = (LinearLayout) findViewById(R.id.ll_fenlei);
		llFenlei.setOnClickListener(this);
		llQuyu = (LinearLayout) findViewById(R.id.ll_quyu);
		llQuyu.setOnClickListener(this);
		llPaixu = (LinearLayout) findViewById(R.id.ll_paixu);
		llPaixu.setOnClickListener(this);
		tvFenlei = (TextView) findViewById(R.id.tv_fenlei);
		tvQuyu = (TextView) findViewById(R.id.tv_quyu);
		tvPaixu = (TextView) findViewById(R.id.tv_paixu);
		String typeName = getIntent().getStringExtra("typename");
		tvFenlei.setText(typeName);
		listView = (AutoListView) findViewById(R.id.listview);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setOnItemClickListener(new OnItemClick());
		mList = new ArrayList<MernoBean>();
	}

	/**
	 * The reply is parsed in the Q_CookTypes branch of onResponse, which fills fList for the
	 * category pop-up.
	 */
	private void getType() {
		JSONObject jsonType = new JSONObject();
		try {
			AlertUtils.showLoadingDialog(this, R.string.loading);
			jsonType.put("trxcode", "Q_CookTypes");
			doPost(jsonType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a Q_SearchMernos request from the current kw, type, area and curentPage. Its pageSize
	 * of 10 matches the size<10 end-of-data test in onResponse.
	 */
	private void getData() {
		JSONObject jsonSeach = new JSONObject();
		try {
			AlertUtils.showLoadingDialog(this, R.string.loading);
			String address=null;
			String name=kw;
			String provider=PreferenceUtils.getString("provider");
			try {
				// double-encoded for the server
				provider=URLEncoder.encode(URLEncoder.encode("广东省", "UTF-8"),"UTF-8");
				city=URLEncoder.encode(URLEncoder.encode("深圳市", "UTF-8"),"UTF-8");
				address=URLEncoder.encode(URLEncoder.encode(area, "UTF-8"),"UTF-8");
				name=URLEncoder.encode(URLEncoder.encode(kw, "UTF-8"),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtil.e("provider:"+provider);
			String latitude = PreferenceUtils.getString("latitude");
			String longitude = PreferenceUtils.getString("LONGITUDE");
			LogUtil.e("type"+type);
			// When no location is stored, fixed fallback values are used, so the request always
			// carries a position for distance ordering.
			if (TextUtils.isEmpty(latitude)) {
				latitude = "27.70055197";
			}
			if (TextUtils.isEmpty(longitude)) {
				longitude = "111.99428558";
			}
			jsonSeach.put("trxcode", "Q_SearchMernos");
			jsonSeach.put("name", name);//按餐厅
			jsonSeach.put("place_province", provider);
			jsonSeach.put("place_city", city);
			jsonSeach.put("cook_type", type);
			jsonSeach.put("place_area", address);
			jsonSeach.put("place_longitude", longitude);
			jsonSeach.put("place_latitude", latitude);
			jsonSeach.put("pageSize", "10");
			jsonSeach.put("pageNo", curentPage+"");
			jsonSeach.put("orderByCols", "Distance");//按距离排序
			doPost(jsonSeach);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击搜索按钮监听接口
	 */
	@Override
	public void onDefineLisenter() {
		super.onDefineLisenter();
		// 跳转到searchactivity
		Intent intent = new Intent();
		intent.setClass(this, SeachActivity.class);
		startActivityForResult(intent, 0);

	}

	@Override
	public void onClick(View v) {
		// Each tab opens a pop-up and highlights its label. The area and sort lists are rebuilt on
		// every click, and their handlers index into those same lists, so a pop-up position maps
		// straight to a list entry.
		switch (v.getId()) {
		case R.id.ll_fenlei:
			// fList stays empty until the Q_CookTypes response has been parsed.
			LogUtil.e("size："+fList.size());
			PopManager.showFenLeiPop(DiningActivity.this,	fList,v,llFenlei, new OnItemFenleiClick());
			tvFenlei.setTextColor(COLOR_SELECTED);
			break;
			
		case R.id.ll_quyu:
			qList = new ArrayList<String>();
			// Position 0 means no area filter; OnItemQuYuClick turns it into an empty area.
			qList.add("不限");
			qList.add("罗湖区");
			qList.add("福田区");
			qList.add("南山区");
			qList.add("盐田区");
			qList.add("宝安区");
			qList.add("龙岗区");
			qList.add("龙华新区");
			qList.add("光明新区");
			qList.add("坪山新区");
			qList.add("大鹏新区");
			PopManager.showPaixuPop(this, qList, v, llQuyu, new OnItemQuYuClick());
			tvQuyu.setTextColor(COLOR_SELECTED);
			break;

		case R.id.ll_paixu:
			pList = new ArrayList<String>();
			pList.add("综合排序");
			pList.add("预定优先");
			pList.add("优惠优先");
			pList.add("距离优先");
			PopManager.showPaixuPop(this, pList, v, llPaixu, new OnItemPaiXuClick());
			tvPaixu.setTextColor(COLOR_SELECTED);
			break;

		default:
			break;
		}

	}
	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response："+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			if (resCode.equals("0000")) {
				String trxcode = jsonObject.getString("trxcode");
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				if (trxcode.equals("Q_CookTypes")) {
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					// A fresh list replaces the field, so the next category pop-up sees the new
					// data.
					fList = new ArrayList<CookTypeBean>();
					for (int i = 0; i <jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						CookTypeBean cBean = new CookTypeBean();
						String type = json.getString("type");
						String name = json.getString("name");
						cBean.setType(type);
						cBean.setName(name);
						fList.add(cBean);
					}
					// Index 0 becomes an "all categories" entry with an empty type, so choosing it
					// clears the cook_type filter.
					CookTypeBean cBean = new CookTypeBean();
					cBean.setType("");
					cBean.setName("全部分类");
					fList.add(0, cBean);
				} else if (trxcode.equals("Q_SearchMernos")) {
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					saveList = new ArrayList<MernoBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						MernoBean mBean = new MernoBean();
						String merno_id = json.getString("merno_id");
						mBean.setMerno_id(merno_id);
						String name = json.getString("name");
						mBean.setName(name);
						String telephone = json.getString("telephone");
						mBean.setTelephone(telephone);
						String path_360 = json.getString("path_360");
						mBean.setPath_360(path_360);
						String logo_image = json.getString("logo_image");
						mBean.setLogo_image(logo_image);
						String open_time_begin=json.getString("open_time_begin");
						// Times arrive as digits, so "0930" becomes "09:30". A value shorter than
						// two characters makes substring throw StringIndexOutOfBoundsException,
						// which the JSONException catch does not handle.
						open_time_begin=open_time_begin.substring(0, 2)+":"+open_time_begin.substring(2);
						mBean.setOpen_time_begin(open_time_begin);
						String open_time_end=json.getString("open_time_end");
						open_time_end=open_time_end.substring(0, 2)+":"+open_time_end.substring(2);
						mBean.setOpen_time_end(open_time_end);
						String place_longitude = json.getString("place_longitude");
						mBean.setPlace_longitude(place_longitude);
						String place_latitude = json.getString("place_latitude");
						mBean.setPlace_latitude(place_latitude);
						String place_area = json.getString("place_area");
						mBean.setPlace_area(place_area);
						String place_address = json.getString("place_address");
						mBean.setPlace_address(place_address);
						String qr_video_code = json.getString("qr_video_code");
						mBean.setQr_video_code(qr_video_code);
						String disantce = json.getString("distance");// distance
						mBean.setDisantce(disantce);
						saveList.add(mBean);
					}
					// A page shorter than 10 counts as the last one. With 23 matches, the pages
					// hold 10, 10 and 3 items, and the third page sets isMore false and hides the
					// load footer, so later onLoad calls do nothing.
					if(saveList.size()<10){
						isMore = false;
						listView.closeFoot();
					}
					// Page 1 replaces the shown rows and later pages append to them.
					if(curentPage == 1){
						mList.clear();
					}
					mList.addAll(saveList);
					LogUtil.e("size:"+mList.size());
					// A new adapter is set on every page, which resets the scroll, so setSelection
					// jumps to the first row of the new page: page 3 gives position 20.
					MyAdapter adapter = new MyAdapter(this, 0, mList);
					listView.setAdapter(adapter);
					listView.onRefreshComplete();
					listView.onLoadComplete();
					listView.setSelection((curentPage - 1) * 10);
					AlertUtils.dismissLoadingDialog();
				}
			}else{
				String resMessage = jsonObject.getString("resMessage");
				ToastUtil.show(this,resMessage);
				AlertUtils.dismissLoadingDialog();
				listView.onRefreshComplete();
				listView.onLoadComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 重载方法根据结果码刷新界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 carries a new keyword in the "kw" extra, and the search is rerun with it
		// from page 1.
		if(resultCode==10){
			LogUtil.e("kw:"+kw);
			kw=data.getStringExtra("kw");
			onRefresh();
		}
	};
	/**
	 * Renders each restaurant row and loads its logo through the application's shared Volley
	 * request queue.
	 */
	class MyAdapter extends ArrayAdapter<MernoBean> {
		RequestQueue mQueue;

		public MyAdapter(Context context, int textViewResourceId,List<MernoBean> objects) {
			super(context, textViewResourceId, objects);
			mQueue = MyApplication.getInstance().getRequestQueue();
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvAddress;
			TextView tvDistance;
			NetworkImageView niIcon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// If convertView is null then inflate the appropriate layout file
				convertView = View.inflate(getContext(), R.layout.listview_item_dining, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
				viewHolder.niIcon = (NetworkImageView)convertView.findViewById(R.id.iv_icon);
				convertView.setTag(viewHolder);
			} else {
				// View already defined, get the holder instance
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvTitle.setText(getItem(position).getName());
			// Area and street address are joined with no separator.
			String address = getItem(position).getPlace_area() + getItem(position).getPlace_address();
			viewHolder.tvAddress.setText(address);
			DecimalFormat df = new DecimalFormat("#.##");// 保留两位小数// 计算距离
			// The distance string must parse as a double, or a NumberFormatException is thrown.
			// "#.##" keeps at most two decimals and drops trailing zeros, so "3.14159" shows as
			// "3.14km" and "2.0" as "2km".
			double d = Double.parseDouble(getItem(position).getDisantce());
			viewHolder.tvDistance.setText(df.format(d)+"km");
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			// The placeholder shows until the logo, fetched from IMG_SERVER_ADDRESS plus
			// logo_image, has loaded.
			viewHolder.niIcon.setDefaultImageResId(R.drawable.default_icon); //设置默认占位图  
			viewHolder.niIcon.setImageUrl(Config.IMG_SERVER_ADDRESS+ getItem(position).getLogo_image(), imageLoader);
			return convertView;
		}
	}
	/**
	 * Shifts the list position down by one, so list position 1 opens mList index 0. The bean is
	 * passed as Serializable, so MernoBean must implement it or the cast fails.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
			Intent intent = new Intent();
			intent.putExtra("bean", (Serializable) mList.get(arg2 - 1));
			intent.setClass(DiningActivity.this, DiningDetailActivity.class);
			startActivity(intent);
		}
	}

	class OnItemFenleiClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			PopManager.popDismiss();
			// The pop-up was given fList, so arg2 indexes the same entry that was tapped.
			tvFenlei.setText(fList.get(arg2).getName());
			tvFenlei.setTextColor(COLOR_NORMAL);
			// The chosen category's type becomes the cook_type filter before the search is rerun
			// from page 1.
			type=fList.get(arg2).getType();
			LogUtil.e("type:"+type);
			onRefresh();
		}
	}

	class OnItemPaiXuClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// Only the label and its colour change; no field used by getData is touched and no
			// request is sent.
			PopManager.popDismiss();
			tvPaixu.setText(pList.get(arg2).toString());
			tvPaixu.setTextColor(COLOR_NORMAL);
		}

	}

	class OnItemQuYuClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			PopManager.popDismiss();
			tvQuyu.setText(qList.get(arg2).toString());
			tvQuyu.setTextColor(COLOR_NORMAL);
			if(arg2==0){
				area="";
			}else{
				// Strips "区" from the name before it is sent as place_area, so "福田区" becomes "福田"
				// and "龙华新区" becomes "龙华新".
				area=qList.get(arg2).toString().replace("区", "");
			}
			LogUtil.e("area:"+area);
			onRefresh();
		}

	}

	@Override
	public void onLoad() {
        if (isMore) {
			curentPage++;
			getData();
        }
	}

	@Override
	public void onRefresh() {
		isMore = true;
		curentPage = 1;
		getData();
	}
	
}
