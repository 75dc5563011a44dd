/*
 * Builds a merchant's detail page from the MernoBean passed in the intent extra "bean". It fills
 * the header views from that bean, then posts three queries: notices, one comment and up to two
 * coupons. Their replies come back through onResponse, which routes each by its trxcode into
 * nList, cList or bList and the lists on screen. Taps on the action rows and list items open other
 * screens with the merchant's id and details. The favourite toggle and the pay row first need a
 * stored token and otherwise open LoginActivity, and onActivityResult may close this page or open
 * LuckyActivity.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ht.client.bean.CommentBean;
import com.ht.client.bean.CouponBean;
import com.ht.client.bean.MernoBean;
import com.ht.client.bean.NoticeBean;
import com.ht.client.http.Config;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.MyApplication;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.BitmapCache;
import com.ht.client.util.HTUtil;
import com.ht.client.util.ListViewUtils;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;
import com.vallevia.HootuuDev.Hootuu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiningDetailActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private TextView tvName;
	private TextView tvNotice;
	private TextView tvAddress;
	private TextView tvPhone;
	private TextView tvY;
	private NetworkImageView niIcon;
	/**
	 * Merchant shown on this page, set in bindView; every request and every outgoing intent takes
	 * its id or details from it.
	 */
	private MernoBean bean;
	/**
	 * Notices from the Q_MernoNotices reply; null until that reply arrives, which is why the order
	 * tap checks it before reading the first notice.
	 */
	private List<NoticeBean> nList;
	private List<CommentBean> cList;
	/**
	 * Coupons from the Q_PubingCoupons reply, in the same order as the rows of preList, so a
	 * tapped row's position indexes it directly.
	 */
	private List<CouponBean> bList;
	private ListView comList;
	private ListView preList;
	/**
	 * Favourite state; starts false, so the first tap sends add, and it flips only when a
	 * T_SetFavMerno reply succeeds.
	 */
	private boolean isCollection = false;
	private ImageView ivCollection;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_dining_detail);
		bindView();
	}

	private void bindView() {
		setTitle("店铺详情");
		// Precondition: the caller must put a MernoBean under "bean", since every later step reads
		// from it.
		bean = (MernoBean) getIntent().getSerializableExtra("bean");
		String path360 = bean.getPath_360();
		// With no panorama path the title's extra button is hidden; otherwise it is labelled, and
		// its tap is handled in onDefineLisenter.
		if(TextUtils.isEmpty(path360)){
			setDefineVisiable(false);
		}else{
			setDefineTxt("360全景");
		}
		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(bean.getName());
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		TextView tvTime = (TextView) findViewById(R.id.tv_time);
		tvTime.setText("营业时间:" + bean.getOpen_time_begin() + " - "
				+ bean.getOpen_time_end());
		tvAddress = (TextView) findViewById(R.id.tv_address);
		// Area and address are joined with no separator; this same text is later passed to
		// CouponActivity as the address.
		tvAddress.setText(bean.getPlace_area() + bean.getPlace_address());
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvPhone.setText("客服电话:" + bean.getTelephone());
		tvY = (TextView) findViewById(R.id.ll_youhui);
		preList = (ListView) findViewById(R.id.listview);
		preList.setOnItemClickListener(new OnItemPreferClick());
		comList = (ListView) findViewById(R.id.listview1);
		comList.setOnItemClickListener(new OnItemComClick());
		findViewById(R.id.ll_yuding).setOnClickListener(this);
		findViewById(R.id.ll_diancan).setOnClickListener(this);
		findViewById(R.id.ll_maidan).setOnClickListener(this);
		findViewById(R.id.ll_location).setOnClickListener(this);
		findViewById(R.id.ll_phone).setOnClickListener(this);
		findViewById(R.id.ll_announcement).setOnClickListener(this);
		ivCollection = (ImageView) findViewById(R.id.iv_collection);
		ivCollection.setOnClickListener(this);
		niIcon = (NetworkImageView) findViewById(R.id.ni_icon);
		RequestQueue mQueue = MyApplication.getInstance().getRequestQueue();
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// The logo path from the bean is appended to the image server base address.
		niIcon.setImageUrl(Config.IMG_SERVER_ADDRESS
				+ bean.getLogo_image(), imageLoader);
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			// One loading dialog covers all three requests; in this class it is dismissed only
			// when the coupon reply comes back, whether it succeeds or fails.
			AlertUtils.showLoadingDialog(this, R.string.loading);
			jsonObject.put("trxcode", "Q_MernoNotices");
			jsonObject.put("merno_id", bean.getMerno_id());
			// Each reply comes back through onResponse, which tells the three apart by the trxcode
			// echoed in the response.
			doPost(jsonObject);

			jsonObject2.put("trxcode", "Q_MernoComments");
			jsonObject2.put("merno_id", bean.getMerno_id());
			// Page 1 with a page size of 1, so at most one comment row is expected in comList.
			jsonObject2.put("pageSize", "1");
			jsonObject2.put("pageNo", "1");
			doPost(jsonObject2);

			JSONObject jsonObject3 = new JSONObject();
			jsonObject3.put("trxcode", "Q_PubingCoupons");
			jsonObject3.put("merno_id", bean.getMerno_id());
			// A page size of 2 limits the coupon list to at most two rows.
			jsonObject3.put("pageSize", "2");
			jsonObject3.put("pageNo", "1");
			doPost(jsonObject3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDefineLisenter() {
		super.onDefineLisenter();
		Intent intent = new Intent();
		intent.setClass(this,PanoramicViewActivity.class);
		intent.putExtra("360path", bean.getPath_360());
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// The displayed name, set from bean in bindView, is passed on to the announcement and
		// reservation screens.
		String name = tvName.getText().toString();
		switch (v.getId()) {
		case R.id.ll_diancan:

			Intent intent = new Intent();
			intent.setClass(DiningDetailActivity.this, DianCanActivity.class);
			intent.putExtra("id", bean.getMerno_id());
			intent.putExtra("name", bean.getName());
			// The first notice is added only once the notices reply has filled nList.
			if (nList != null && nList.size() > 0) {
				intent.putExtra("notice", nList.get(0).getMessage());
			}
			// Request code 0; if DianCanActivity returns result code 10, onActivityResult closes
			// this page as well.
			startActivityForResult(intent, 0);
			
			break;
		case R.id.ll_phone:
			// ACTION_DIAL opens the dialer with the number, which needs no runtime permission.
			Intent intent1 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + bean.getTelephone()));
			startActivity(intent1);
			break;
		case R.id.ll_location:
			Intent intent2 = new Intent();
			intent2.setClass(this, LocationActivity.class);
			intent2.putExtra("latitude", bean.getPlace_latitude());
			intent2.putExtra("longitude", bean.getPlace_longitude());
			startActivity(intent2);
			break;
		case R.id.ll_announcement:
			Intent intent3 = new Intent();
			intent3.setClass(this, AnnouncementActivity.class);
			intent3.putExtra("name", name);
			intent3.putExtra("id", bean.getMerno_id());
			startActivity(intent3);
			break;
		case R.id.ll_yuding:
			Intent intent4 = new Intent();
			intent4.setClass(DiningDetailActivity.this,
					ReservationActivity.class);
			intent4.putExtra("name", name);
			intent4.putExtra("id", bean.getMerno_id());
			// As with ordering, a result code of 10 from the reservation screen closes this page.
			startActivityForResult(intent4, 0);
			break;
		case R.id.iv_collection:
			// A null or empty token counts as logged out, so LoginActivity opens and no request is
			// sent.
			String token = PreferenceUtils.getString("token");
			if(TextUtils.isEmpty(token)){
				Intent intent5 = new Intent();
				intent5.setClass(this, LoginActivity.class);
				startActivity(intent5);
			}else{
				try {
					JSONObject json = new JSONObject();
					json.put("trxcode", "T_SetFavMerno");
					json.put("token",token);
					// The request asks for the opposite of the current state, add when not a
					// favourite and delete when it is; isCollection itself changes only when the
					// reply succeeds.
					if(!isCollection){
						json.put("set_type", "add");
					}else{
						json.put("set_type", "delete");
					}
					json.put("merno_id",bean.getMerno_id());
					// The token is masked before the request body is logged.
					LogUtil.e("json:" + json.toString().replace(token, "***"));
					doPost(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.ll_maidan:
			String token1 = PreferenceUtils.getString("token");
			if(TextUtils.isEmpty(token1)){
				Intent intent6 = new Intent();
				intent6.setClass(this, LoginActivity.class);
				startActivity(intent6);
			}else{
				// The stored username becomes the user id for the pay screen, sent along with the
				// merchant id and the token.
				String userId = PreferenceUtils.getString("username");
				Intent ti = new Intent(getApplicationContext(), Hootuu.class);
				ti.putExtra("KEY_USER_ID", userId);
				ti.putExtra("dinerId", bean.getMerno_id());   //商户id
				ti.putExtra("token", token1);
				// Request code 111 marks this pay flow, so onActivityResult can match its result
				// code 100.
				startActivityForResult(ti, 111);
			}
			break;
		}
	}

	/**
	 * Each reply is a JSON object carrying resCode and trxcode, plus resBody on success; "0000"
	 * means success, and trxcode picks the list or state to update.
	 */
	@Override
	public void onResponse(String response,String url) {
		super.onResponse(response,url);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			String trxcode = jsonObject.getString("trxcode");
			if (resCode.equals("0000")) {
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				if (trxcode.equals("Q_MernoNotices")) {
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					// The list is rebuilt on every reply; only the first notice is shown, and an
					// empty array leaves tvNotice unchanged.
					nList = new ArrayList<NoticeBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						NoticeBean nBean = new NoticeBean();
						String message = json.getString("message");
						String time = json.getString("time");
						nBean.setMessage(message);
						nBean.setTime(time);
						nList.add(nBean);
					}
					if (nList.size() > 0) {
						tvNotice.setText(nList.get(0).getMessage());
					}
				} else if (trxcode.equals("Q_MernoComments")) {
					LogUtil.e("response:"+response);
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					// Each comment's fields are read with getString, so a reply missing any of
					// these keys ends parsing in the catch below.
					cList = new ArrayList<CommentBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						CommentBean cBean = new CommentBean();
						String Guest_id  = json.getString("Guest_id");
						cBean.setGuest_id(Guest_id);
						String Message = json.getString("Message");
						cBean.setMessage(Message);
						String Fenshu = json.getString("Fenshu");
						cBean.setFenshu(Fenshu);
						String Time = json.getString("Time");
						cBean.setTime(Time);
						String user_logo_image = json
								.getString("user_logo_image");
						cBean.setUser_logo_image(user_logo_image);
						cList.add(cBean);
					}
					// Text view resource 0 is passed because getView inflates its own row layout.
					MyComAdapter cAdapter = new MyComAdapter(this,0,cList);
					comList.setAdapter(cAdapter);
				}else if(trxcode.equals("T_SetFavMerno")){
					// The set_type just done flips the state, so the next tap does the other one.
					isCollection = !isCollection;
					ToastUtil.show(this, isCollection ? "收藏成功" : "取消收藏成功");
				}else if(trxcode.equals("Q_PubingCoupons")){
					bList = new ArrayList<CouponBean>();
					JSONArray jsonArray = jsonBody.getJSONArray("datas");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						CouponBean cBean = new CouponBean();
						String pub_id = json.getString("pub_id");
						cBean.setPub_id(pub_id);
						String end_date = json.getString("end_date");
						cBean.setEnd_date(end_date);
						String image = json.getString("image");
						cBean.setImage(image);
						String need_amt = json.getString("need_amt");
						cBean.setNeed_amt(need_amt);
						String cut_amt = json.getString("cut_amt");
						cBean.setCut_amt(cut_amt);
						String down_count = json.getString("down_count");
						cBean.setDown_count(down_count);
						String init_count = json.getString("init_count");
						cBean.setInit_count(init_count);
						bList.add(cBean);
					}
					MyPreferAdapter adapter = new MyPreferAdapter(this, 0, bList);
					preList.setAdapter(adapter);
					// The list is sized to its rows; this must run after setAdapter, because the
					// rows are measured from the adapter.
					ListViewUtils.setListViewHeightBasedOnChildren(preList);
					AlertUtils.dismissLoadingDialog();
				}
			} else {
				String resMessage = jsonObject.getString("resMessage");
				// A failed coupon query hides preList and tvY and dismisses the loading dialog
				// without a toast; failures of the other requests show the server's message.
				if(trxcode.equals("Q_PubingCoupons")){
					AlertUtils.dismissLoadingDialog();
					preList.setVisibility(View.GONE);
					tvY.setVisibility(View.GONE);
					LogUtil.e("resMessage:"+resMessage);
				}else{
					ToastUtil.show(this, resMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 from any screen started for a result closes this page too.
		if(resultCode == 10){
			finish();
		} else if (resultCode == 100 && requestCode == 111) {
			String result = data.getStringExtra("result");
			LogUtil.e("resulkt:"+result);
			if(!TextUtils.isEmpty(result)){
				Intent intent = new Intent();
				intent.setClass(this,LuckyActivity.class);
				intent.putExtra("result", result);
				startActivity(intent);
			}
		} 
	}
	/**
	 * Coupon rows: each shows cut_amt and need_amt with the yuan suffix, down_count as the number
	 * sold, a fixed remark line and the default icon.
	 */
	class MyPreferAdapter extends ArrayAdapter<CouponBean> {

		public MyPreferAdapter(Context context, int textViewResourceId,
				List<CouponBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Rows are inflated once and their views are cached in a ViewHolder tag; recycled rows
			// reuse those views, and every shown field is rewritten below so no stale values
			// remain.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_preferential, null);
				holder = new ViewHolder();
				holder.ivPic = (NetworkImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tvRemark = (TextView) convertView
						.findViewById(R.id.tv_remark);
				holder.tvBehind = (TextView) convertView
						.findViewById(R.id.tv_behind);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tvUse = (TextView) convertView.findViewById(R.id.tv_use);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ivPic.setDefaultImageResId(R.drawable.default_icon);
			holder.tvRemark.setText("本店使用,代金券和红包可同时使用");
			holder.tvBehind.setText(getItem(position).getCut_amt() + "元");
			holder.tvPrice.setText(getItem(position).getNeed_amt() + "元");
			holder.tvUse.setText("已售" + getItem(position).getDown_count());
			return convertView;
		}

		class ViewHolder {
			NetworkImageView ivPic;
			TextView tvBehind, tvGb, tvUse, tvPrice, tvRemark;
		}

	}

	/**
	 * Opens CouponActivity for the tapped coupon, along with the merchant's name, the address
	 * text, phone and coordinates.
	 */
	class OnItemPreferClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(DiningDetailActivity.this, CouponActivity.class);
			intent.putExtra("bean", (Serializable) bList.get(position));
			intent.putExtra("name", bean.getName());
			intent.putExtra("address", tvAddress.getText().toString());
			intent.putExtra("phone", bean.getTelephone());
			intent.putExtra("latitude", bean.getPlace_latitude());
			intent.putExtra("longitude", bean.getPlace_longitude());
			startActivity(intent);
		}

	}

	/**
	 * Any comment row opens the full comment screen for this merchant; the tapped position is not
	 * used.
	 */
	class OnItemComClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.setClass(DiningDetailActivity.this, CommentActivity.class);
			intent.putExtra("id", bean.getMerno_id());
			startActivity(intent);
		}

	}

	/**
	 * Comment rows. The adapter uses the app's one request queue.
	 */
	class MyComAdapter extends ArrayAdapter<CommentBean> {
		/**
		 * Queue from MyApplication, fetched once per adapter and used to load each row's avatar.
		 */
		RequestQueue mQueue ;
		public MyComAdapter(Context context, int textViewResourceId,
				List<CommentBean> objects) {
			super(context, textViewResourceId, objects);
			mQueue = MyApplication.getInstance().getRequestQueue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(this.getContext(),
						R.layout.listview_item_comments, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tvMessage = (TextView) convertView
						.findViewById(R.id.tv_message);
				holder.niIcon = (NetworkImageView) convertView
						.findViewById(R.id.ni_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The raw Time value goes through HTUtil.rulesDate before display.
			String time = HTUtil.rulesDate(getItem(position).getTime());
			holder.tvTime.setText(time);
			String name = getItem(position).getGuest_id();
			LogUtil.e("length:"+name.length());
			// Guest ids longer than five characters are cut to their first five plus six
			// asterisks, so an 11-character id shows as 5 characters followed by "******"; ids of
			// five or fewer are shown in full.
			if(name.length() > 5){
				name = name.substring(0,5) + "******";
			}
			holder.tvName.setText(name);
			holder.tvMessage.setText(getItem(position).getMessage());
			ImageLoader imageLoader = new ImageLoader(mQueue,new BitmapCache());
			// The avatar URL is the image server base followed by the comment's user_logo_image
			// path.
			holder.niIcon.setImageUrl(Config.IMG_SERVER_ADDRESS+getItem(position).getUser_logo_image(), imageLoader);
			return convertView;
		}

		class ViewHolder {
			TextView tvName, tvTime, tvMessage;
			ImageView ivPic;
			NetworkImageView niIcon;
		}

	}
}
