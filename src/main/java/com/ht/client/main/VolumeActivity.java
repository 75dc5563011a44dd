/*
 * Shows the coupon list. On creation it posts a request with trxcode Q_AllCoupons through the
 * inherited doPost, and the base class passes the reply to onResponse. onResponse parses
 * resBody.datas into CouponBean objects held in cList and binds them to the ListView through
 * MyAdapter. Tapping a row opens CouponActivity with that row's bean, merchant name, joined
 * address, phone and coordinates. cList is the shared state: each reply replaces it, and the click
 * handler indexes it by list position, so its order must match the adapter's.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ht.client.bean.CouponBean;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    代金券
 *
 */
public class VolumeActivity extends BaseTitleActivity {

	/**
	 * Found in the layout added by addContentView, so it is only valid after that call in
	 * onCreate.
	 */
	private ListView listView;
	private List<CouponBean> cList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before bindView, because the listview id lives in this inflated child layout,
		// not in the base layout, and findViewById would not find it otherwise.
		addContentView(R.layout.activity_volume);
		bindView();
	}

	private void bindView() {
		setTitle("代金券");

		try
		{	
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("trxcode", "Q_AllCoupons");

			// The request is only queued here; the reply arrives later through onResponse, which
			// is where cList gets filled.
			doPost(jsonObject);		
		}catch(JSONException e){
			e.printStackTrace();
		}

		listView=(ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(VolumeActivity.this, CouponActivity.class);
				// position indexes cList directly, which holds because the adapter is built over
				// the same list object.
				intent.putExtra("bean", (Serializable) cList.get(position));
				intent.putExtra("name", cList.get(position).getMernoname());
				// The four parts are joined with no separator, e.g. province "A", city "B", area
				// "C" and address "D" give "ABCD".
				String place=cList.get(position).getPlace_province();
				place+=cList.get(position).getPlace_city();
				place+=cList.get(position).getPlace_area();
				place+=cList.get(position).getPlace_address();
				intent.putExtra("address",place);
				intent.putExtra("phone",cList.get(position).getTelephone());
				intent.putExtra("latitude",cList.get(position).getPlace_latitude());
				intent.putExtra("longitude",cList.get(position).getPlace_longitude());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResponse(String response,String tag) {
		super.onResponse(response, tag);

		LogUtil.e("response:"+response);

		try {
			JSONObject jsonObject=new JSONObject(response);
			JSONObject resBodyJsonObject=jsonObject.getJSONObject("resBody");
			// A fresh list is built for each reply, so a repeated request replaces the entries
			// rather than appending to them.
			cList=new ArrayList<CouponBean>();
			JSONArray jsonArray=resBodyJsonObject.getJSONArray("datas");
			// getString throws for any missing key, which ends the loop; the catch only prints the
			// trace, so setAdapter is not reached.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject couponObject=jsonArray.getJSONObject(i);
				CouponBean cb=new CouponBean();
				String pub_id=couponObject.getString("pub_id");
				cb.setPub_id(pub_id);
				String end_date=couponObject.getString("end_date");
				cb.setEnd_date(end_date);
				String image=couponObject.getString("image");
				cb.setImage(image);
				String need_amt=couponObject.getString("need_amt");
				cb.setNeed_amt(need_amt);
				String cut_amt=couponObject.getString("cut_amt");
				cb.setCut_amt(cut_amt);
				String down_count=couponObject.getString("down_count");
				cb.setDown_count(down_count);
				String init_count=couponObject.getString("init_count");
				cb.setInit_count(init_count);
				String merno_name=couponObject.getString("merno_name");
				cb.setMernoname(merno_name);
				String place_province=couponObject.getString("place_province");
				cb.setPlace_province(place_province);
				String place_city=couponObject.getString("place_city");
				cb.setPlace_city(place_city);
				String place_area=couponObject.getString("place_area");
				cb.setPlace_area(place_area);
				String telephone=couponObject.getString("telephone");
				cb.setTelephone(telephone);
				String place_shangquan=couponObject.getString("place_shangquan");
				cb.setPlace_shangquan(place_shangquan);
				String place_address=couponObject.getString("place_address");
				cb.setPlace_address(place_address);
				String place_latitude=couponObject.getString("place_latitude");
				cb.setPlace_latitude(place_latitude);
				String place_longitude=couponObject.getString("place_longitude");
				cb.setPlace_longitude(place_longitude);

				cList.add(cb);
			}
			// Resource id 0 is never used for inflation, because getView below inflates its own
			// row layout.
			MyAdapter myAdapter = new MyAdapter(this,0,cList);
			listView.setAdapter(myAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Binds CouponBean rows to listview_item_preferential and reuses rows through a ViewHolder
	 * stored in each view's tag.
	 */
	class MyAdapter extends ArrayAdapter<CouponBean>{

		public MyAdapter(Context context, int resource, List<CouponBean> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A null convertView means no recycled row is available, so the child views are looked
			// up once and cached in the tag; later reuse skips findViewById.
			if (convertView==null) {
				convertView=View.inflate(getContext(), R.layout.listview_item_preferential, null);
				holder=new ViewHolder();
				holder.ivPic=(NetworkImageView)convertView.findViewById(R.id.iv_icon);
				holder.tvRemark=(TextView)convertView.findViewById(R.id.tv_remark);
				holder.tvBehind=(TextView)convertView.findViewById(R.id.tv_behind);
				holder.tvPrice=(TextView)convertView.findViewById(R.id.tv_price);
				holder.tvUse=(TextView)convertView.findViewById(R.id.tv_use);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			// Every field is rewritten on each call, since a recycled row still shows its previous
			// item; e.g. cut_amt "10" becomes "10元".
			holder.ivPic.setDefaultImageResId(R.drawable.default_icon);
			holder.tvRemark.setText("本店使用,代金券和红包可同时使用");
			holder.tvBehind.setText(getItem(position).getCut_amt()+"元");
			holder.tvPrice.setText(getItem(position).getNeed_amt()+"元");
			holder.tvUse.setText("已售"+getItem(position).getDown_count());
			return convertView;
		}
		class ViewHolder{
			NetworkImageView ivPic;
			TextView tvRemark;
			TextView tvBehind;
			TextView tvGb;
			TextView tvPrice;
			TextView tvUse;
		}

	}
}
