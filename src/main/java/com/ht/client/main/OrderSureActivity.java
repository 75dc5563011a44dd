/*
 * Confirms a dish order before it is sent. bindView takes the chosen dishes, the total and the
 * merchant id from the starting intent, drops dishes with no quantity, lists the rest and turns
 * them into the items JSON string. The save button runs doSure, which requires a stored token and
 * a table number before it posts T_BillGuestDianCan. onResponse then moves on to
 * TabManagerActivity, sends the guest to log in, or shows the server's message.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ht.client.http.Config;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.BitmapCache;
import com.ht.client.util.LogUtil;
import com.ht.client.util.MyApplication;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ToastUtil;
import com.ht.client.view.foldablelayout.item.Painting;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSureActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private ListView listView;
	private List<Painting> fList;
	/**
	 * JSON array text of good_id and good_num pairs, built once in bindView and sent unchanged by
	 * each doSure call.
	 */
	private String items;
	private String merno_id;
	private TextView tvTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_ordersure);
		// Registered with MyApplication, whose exitMain is called after a successful order.
		MyApplication.getInstance().addActivity(this);

		bindView();
	}

	private void bindView() {
		setTitle("订单确认");

		fList = (List<Painting>) getIntent().getSerializableExtra("list");
		// drop dishes with zero amount
		for (int i = 0; i < fList.size(); i++) {
			// Stepping i back after a removal rechecks the element that slid into slot i: with
			// amounts [0, 0, 3], index 0 is removed twice and then the 3 is kept.
			if (fList.get(i).getAmount() == 0) {
				fList.remove(i);
				i--;
			}
		}
		listView = (ListView) findViewById(R.id.listview);

		MyAdapter adapter = new MyAdapter(this, 0, fList);
		listView.setAdapter(adapter);

		// The total comes from the caller and is not recomputed from the filtered list; it is 0
		// when the extra is absent.
		int amount = getIntent().getIntExtra("amount", 0);
		TextView tvAmount = (TextView) findViewById(R.id.tv_amount);
		tvAmount.setText("合计:" + amount + "元");

		tvTable = (TextView) findViewById(R.id.tv_tableno);

		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < fList.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("good_id", fList.get(i).getFood_id());
				// Each kept dish adds one object, for example one whose good_num is 2 when two
				// portions were chosen.
				jsonObject.put("good_num", fList.get(i).getAmount());
				jsonArray.put(jsonObject);
			}
			items = jsonArray.toString();
			// decode turns %xx escapes into characters and '+' into spaces using the platform
			// default charset; if it throws, the catch leaves items holding the undecoded array
			// text.
			items = URLDecoder.decode(items);
			LogUtil.e("items:" + items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		merno_id = getIntent().getStringExtra("merno_id");

		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	private void doSure() {
		String token = PreferenceUtils.getString("token");
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else {
			// Table number typed by the guest; if it is blank after trimming, a toast blocks the
			// request.
			String tableNo = tvTable.getText().toString().trim();
			if (TextUtils.isEmpty(tableNo)) {
				ToastUtil
						.show(this, "请您查看餐桌上的桌号输入后再确认");
			} else {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("trxcode", "T_BillGuestDianCan");
					jsonObject.put("token", token);
					// Only token, table_no, items and merno_id carry values; the other fields are
					// sent as empty strings and deposit_amount as "0".
					jsonObject.put("room_id", "");
					jsonObject.put("table_no", tableNo);
					jsonObject.put("items", items);
					jsonObject.put("merno_id", merno_id);
					jsonObject.put("user_message", "");
					jsonObject.put("deposit_amount", "0");
					jsonObject.put("man_count", "");
					jsonObject.put("mobile_phone", "");

					doPost(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			doSure();
			break;
		default:
			break;
		}
	}

	/**
	 * Any JSONException, such as a missing resCode or resMessage, is only logged and leaves the
	 * screen as it is.
	 */
	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response:" + response);

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);

			String resCode = jsonObject.getString("resCode");
			// A code other than "0000" opens LoginActivity when the server says the login is
			// no longer valid; any other refusal (e.g. an order with no dishes) is shown as a toast.
			if (resCode.equals("0000")) {
				showHCD();
				MyApplication.getInstance().exitMain();
				Intent intent = new Intent();
				intent.setClass(this, TabManagerActivity.class);
				startActivity(intent);
			} else if (jsonObject.getString("resMessage").equals("登录状态异常")) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.show(this, jsonObject.getString("resMessage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class MyAdapter extends ArrayAdapter<Painting> {
		RequestQueue mQueue;

		public MyAdapter(Context context, int textViewResourceId,
				List<Painting> objects) {
			super(context, textViewResourceId, objects);

			// The app's one Volley request queue.
			mQueue = MyApplication.getInstance().getRequestQueue();
		}

		/**
		 * One holder field is shared by all rows; getView reassigns it before each use, so it
		 * always refers to the row being bound.
		 */
		ViewHolder holder;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_ordersure, null);

				holder = new ViewHolder();
				holder.ivPic = (NetworkImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tvFoodName = (TextView) convertView
						.findViewById(R.id.tv_foodname);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tvAmount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				holder.ivAdd = (ImageView) convertView
						.findViewById(R.id.iv_add);
				holder.ivReduce = (ImageView) convertView
						.findViewById(R.id.iv_reduction);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvFoodName.setText(getItem(position).getFood_name());
			holder.tvPrice.setText(getItem(position).getPrice() + "元/"
					+ getItem(position).getUnit());
			// The image URL is the configured image server address with the dish's image path
			// appended, and BitmapCache backs this loader.
			ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
			holder.ivPic.setImageUrl(
					Config.IMG_SERVER_ADDRESS
							+ getItem(position).getImage(), imageLoader);

			// Appending "" turns the int into text, because setText with an int would be read as a
			// resource id.
			holder.tvAmount.setText(getItem(position).getAmount() + "");

			return convertView;
		}

		class ViewHolder {
			NetworkImageView ivPic;
			TextView tvFoodName;
			TextView tvPrice;
			TextView tvAmount;
			ImageView ivAdd;
			ImageView ivReduce;
		}
	}
}
