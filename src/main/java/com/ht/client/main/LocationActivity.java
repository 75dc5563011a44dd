/*
 * Shows a destination on the map and plans transit, driving or walking routes to it from the
 * position last saved by the launcher's location listener. bindView turns the saved coordinates
 * and the latitude and longitude extras into start and end PlanNodes. Each button clears the map
 * and the step list and starts one RoutePlanSearch, whose result arrives in the matching onGet
 * callback. That callback draws the first route line and fills mList with its step instructions,
 * which the title bar's define button passes to DescribeActivity. The map view and the search are
 * released along with the activity.
 */
package com.ht.client.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseTitleActivity implements
		View.OnClickListener, BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {
	// 浏览路线节点相关
	int nodeIndex = -1; // 节点索引
	/**
	 * Most recently drawn route overlay, replaced on every successful search.
	 */
	OverlayManager routeOverlay = null;
	/**
	 * Decides whether the overlay subclasses return the bundled start and end icons; as shown it
	 * stays false.
	 */
	boolean useDefaultIcon = false;
	private TextView popupText = null; // 泡泡view
	private ImageView ivBus, ivDriving, ivWalk;
	private String latitude, longitude;

	MapView mMapView = null; // 地图View
	BaiduMap mBaidumap = null;
	// 搜索相关
	RoutePlanSearch mSearch = null; // 搜索模块
	/**
	 * Step instructions of the last drawn route; it is cleared before each search and sent to
	 * DescribeActivity.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Both nodes are fixed once in bindView and reused by every search.
	 */
	private PlanNode sNode, eNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_location);
		bindView();
	}

	private void bindView() {
		setTitle("地理位置");
		setDefineTxt("描述");
		// The destination comes from string extras; the start comes from preferences written by
		// LaucherActivity under latitude and LONGITUDE.
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		String curenLatitude = PreferenceUtils.getString("latitude");
		String curentLongtude = PreferenceUtils.getString("LONGITUDE");

		LogUtil.e("curenLatitude:" + curenLatitude);
		LogUtil.e("curentLongtude:" + curentLongtude);

		// All four strings must be numeric: a missing or empty value makes parseDouble throw, so
		// the screen cannot open without a saved fix and both extras.
		LatLng startLng = new LatLng(Double.parseDouble(curenLatitude),
				Double.parseDouble(curentLongtude));
		LatLng endLng = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(longitude));

		sNode = PlanNode.withLocation(startLng);
		eNode = PlanNode.withLocation(endLng);

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.map);
		mBaidumap = mMapView.getMap();

		// Centers on the destination and marks it with a blue dot of radius 20; the first route
		// search clears this dot along with the other overlays.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(endLng);
		mBaidumap.animateMapStatus(u);
		OverlayOptions ooDot = new DotOptions().center(endLng).radius(20)
				.color(0xFF0000FF);
		mBaidumap.addOverlay(ooDot);
		// 设置地图点击事件处理
		mBaidumap.setOnMapClickListener(this);

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// Route results come back to this activity's onGet callbacks.
		mSearch.setOnGetRoutePlanResultListener(this);

		ivBus = (ImageView) findViewById(R.id.btn_bus);
		ivBus.setOnClickListener(this);
		ivDriving = (ImageView) findViewById(R.id.btn_driving);
		ivDriving.setOnClickListener(this);
		ivWalk = (ImageView) findViewById(R.id.btn_walking);
		ivWalk.setOnClickListener(this);
	}

	@Override
	public void onDefineLisenter() {
		super.onDefineLisenter();
		Intent intent = new Intent();
		intent.setClass(this, DescribeActivity.class);
		// Sends the current list, which is empty until a search succeeds.
		intent.putStringArrayListExtra("list", mList);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_bus:

			// Clearing the list and overlays first keeps one mode's steps out of the next; if the
			// search then fails, the map stays empty until another succeeds.
			mList.clear(); // 清空数据
			mBaidumap.clear();// 清空覆盖物
			// Transit search needs a city, here the same fixed value the launcher stores.
			mSearch.transitSearch(new TransitRoutePlanOption().from(sNode)
					.city("深圳").to(eNode));
			break;
		case R.id.btn_driving:

			mList.clear();
			mBaidumap.clear();
			mSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode)
					.to(eNode));
			break;
		case R.id.btn_walking:

			mList.clear();
			mBaidumap.clear();
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(sNode).to(
					eNode));
			break;
		default:
			break;
		}
	}

	/**
	 * 处理驾车
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// All three overlay subclasses use the same rule: the bundled icons only when
			// useDefaultIcon is true, otherwise null.
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.icon_st) : null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.icon_en) : null;
		}
	}

	/**
	 * 处理公交
	 */
	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.icon_st) : null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.icon_en) : null;
		}
	}

	/**
	 * 处理步行
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.icon_st) : null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return useDefaultIcon ? BitmapDescriptorFactory
					.fromResource(R.drawable.icon_en) : null;
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// No result or any error shows the not-found toast and leaves the already cleared map
		// empty.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			// The overlay is also set as the marker click listener, so taps on its markers reach
			// it.
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			routeOverlay = overlay;
			mBaidumap.setOnMarkerClickListener(overlay);
			// Only the first returned route line is drawn and listed; any other lines are ignored.
			overlay.setData(result.getRouteLines().get(0));
			List<DrivingRouteLine.DrivingStep> list = result.getRouteLines().get(0)
					.getAllStep();
			for (int i = 0; i < list.size(); i++) { // 行车路线指示
				mList.add(list.get(i).getInstructions());
			}
			// The overlay is added first, then the camera zooms to fit the whole route.
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			// Transit steps are listed with their instructions only.
			List<TransitRouteLine.TransitStep> list = result.getRouteLines().get(0).getAllStep();
			for (int i = 0; i < list.size(); i++) { // 公交路线指示
				mList.add(list.get(i).getInstructions());
			}
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			List<WalkingRouteLine.WalkingStep> list = result.getRouteLines().get(0).getAllStep();
			LogUtil.e("size:" + list.size());
			for (int i = 0; i < list.size(); i++) { // 步行路线指示
				// Each walking step also gets its duration in minutes, getDuration divided by 60,
				// so a 150-second step reads 2 minutes because the division truncates.
				mList.add(list.get(i).getInstructions() + "    " + "耗时:"
						+ (list.get(i).getDuration()) / 60 + "分钟");
			}
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the route search before destroying the map view.
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
