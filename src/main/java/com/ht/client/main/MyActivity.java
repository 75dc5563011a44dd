/*
 * Profile screen that shows the signed-in guest's avatar and id and links to orders, collection,
 * settings and messages. It also lets the user replace the avatar. Each onResume with a stored
 * token sends Q_GuestInfo. onResponse fills guest_id, name and the avatar URL from the reply, or
 * opens LoginActivity when that query fails. Avatar changes come back through request codes 7
 * (file path saved under photo_url), 8 (a returned Uri) and 9 (crop result). The cropped bitmap is
 * uploaded on a pool thread, and a non-empty upload reply triggers T_GuestInfoUpdate with the new
 * file name and the guest_id and name cached from the last Q_GuestInfo reply.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ht.client.http.Config;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.MyApplication;
import com.ht.client.util.BitmapCache;
import com.ht.client.util.HTUtil;
import com.ht.client.util.LogUtil;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.util.ThreadPoolFactory;
import com.ht.client.util.ToastUtil;
import com.ht.client.view.photo.CropPhotoUtil;
import com.ht.client.view.photo.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends BaseTitleActivity implements OnClickListener {

	/**
	 * These are filled only by a successful Q_GuestInfo reply. Until then they stay empty, and
	 * updatePerson sends empty guest_id and guest_name.
	 */
	private String guest_id = "";
	private String name = "";
	private String mobile_phone = "";
	private String logo_image = "";
	/**
	 * Set in uploadFile and read by updatePerson for logo_image, so the profile record names the
	 * same file that was uploaded.
	 */
	private String logoTime = "";
	private NetworkImageView ivLogin;
	private TextView tvPerson;
	private RequestQueue mQueue;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_my);
		bindView();
	}

	private void bindView() {

		setTitleLayoutVisiable(false);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_message).setOnClickListener(this);
		findViewById(R.id.tv_collection).setOnClickListener(this);
		findViewById(R.id.ll_reservation).setOnClickListener(this);
		findViewById(R.id.ll_dining).setOnClickListener(this);
		findViewById(R.id.ll_record).setOnClickListener(this);
		ivLogin = (NetworkImageView) findViewById(R.id.iv_login);
		ivLogin.setOnClickListener(this);
		ivLogin.setDefaultImageResId(R.drawable.default_icon);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new OnItemClick());
		// The label order must match itemIcon in MyAdapter and the positions in OnItemClick: 0
		// opens CodeActivity, 1 opens RedParketActivity, 2 shows a toast.
		List<String> mList = new ArrayList<String>();
		mList.add("代金券");
		mList.add("红包");
		mList.add("好吃哒优惠券");
		MyAdapter adapter = new MyAdapter(this, 0, mList);
		listView.setAdapter(adapter);

		tvPerson = (TextView) findViewById(R.id.tv_person);
		tvPerson.setOnClickListener(this);

		// Shared application queue; onResponse builds the avatar ImageLoader on it.
		mQueue = MyApplication.getInstance().getRequestQueue();
	}

	@Override
	protected void onResume() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// The profile is fetched again on every resume, so returning from LoginActivity or from
		// cropping shows current data. Without a token, no request is sent and the label prompts
		// login instead.
		String token = PreferenceUtils.getString("token");
		if (!TextUtils.isEmpty(token)) {
			String userId = PreferenceUtils
					.getString("guest_id");
			if (!TextUtils.isEmpty(token)) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("trxcode", "Q_GuestInfo");
					jsonObject.put("token", token);
					jsonObject.put("guest_id", userId);
					doPost(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			tvPerson.setText("请登录");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_dining:
				Intent intent = new Intent();
				intent.setClass(this, OrderDiningActivity.class);
				startActivity(intent);
			break;
		case R.id.btn_setting:
			intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_message:
			intent = new Intent();
			intent.setClass(this, MessageActivity.class);
			startActivity(intent);
			break;
		// Without a token this opens LoginActivity for result with request code 0, which
		// onActivityResult ignores. With a token it shows the dialog built by DialogHelper.
		case R.id.iv_login:
			String token = PreferenceUtils.getString("token");
			if (TextUtils.isEmpty(token)) {
				intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			} else {
				DialogHelper.createAlertDialog(this).show();
			}
			break;
		// This label acts only when logged out; with a token the tap does nothing.
		case R.id.tv_person:
			token = PreferenceUtils.getString("token");
			if (TextUtils.isEmpty(token)) {
				intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.tv_collection:
				Intent intent1 = new Intent();
				intent1.setClass(this, CollectionActivity.class);
				startActivity(intent1);
			break;
		case R.id.ll_reservation:
				Intent intent2 = new Intent();
				intent2.setClass(this, OrderReservationActivity.class);
				startActivity(intent2);
			break;
		case R.id.ll_record:
			intent2 = new Intent();
			intent2.setClass(this, OrderRecordActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// Request 7 crops the file whose path is stored under photo_url. It needs both RESULT_OK
		// and mounted external storage; otherwise a toast is shown.
		case 7:
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String url = PreferenceUtils
							.getString("photo_url");
					LogUtil.e("图片存放地址:" + url);
					File file = new File(url);
					new CropPhotoUtil(this).startPhotoZoom(Uri.fromFile(file));
				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
			}
			break;

		// Request 8 crops the Uri returned in data. Null data is treated as a cancel before
		// resultCode is checked.
		case 8:
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			}
			if (resultCode == RESULT_OK) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Uri uri = data.getData();
					new CropPhotoUtil(this).startPhotoZoom(uri);
				} else {
					Toast.makeText(this, "SD不可用", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "照片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		// Request 9 does not check resultCode. Any non-null data goes to saveCropPhoto, is shown
		// on the avatar at once, and is then uploaded.
		case 9:
			if (data == null) {
				Toast.makeText(this, "取消上传", Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap bitmap = new CropPhotoUtil(this).saveCropPhoto(data);
			ivLogin.setImageBitmap(bitmap);
			uploadFile(bitmap);
			break;
		default:
			break;
		}
	}

	/**
	 * The file name is the current time in milliseconds plus ".png", e.g. a time of 12345 gives
	 * fileName "12345.png". The same value is kept in logoTime for updatePerson.
	 */
	private void uploadFile(final Bitmap bitmap) {
		long time = System.currentTimeMillis();
		LogUtil.e("time :" + time);
		logoTime = time + "";
		final List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("fileName", logoTime + ".png"));
		// The upload runs on the thread pool so the UI thread is not blocked. updatePerson, and so
		// its doPost, is then called from that worker thread.
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			public void run() {
				String uploadResult = HTUtil.upload(bitmap, formparams);
				LogUtil.e("uploadResult ：" + uploadResult);
				if (!TextUtils.isEmpty(uploadResult)) { // 上传失败时不改头像文件名
					updatePerson();
				}
			}
		});
	}

	private void updatePerson() {
		try {
			String password = PreferenceUtils
					.getString("password");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("trxcode", "T_GuestInfoUpdate");
			jsonObject.put("guest_id", guest_id);
			jsonObject.put("password", password);
			jsonObject.put("guest_name", name);
			jsonObject.put("logo_image_ext", "");
			jsonObject.put("logo_image_ext", "png");
			jsonObject.put("logo_image", logoTime + ".png");
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replies are routed by trxcode and acted on only when resCode is "0000". A successful
	 * T_GuestInfoUpdate does nothing here, and any failed Q_GuestInfo opens LoginActivity.
	 */
	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response:" + response);
		try {
			JSONObject body = new JSONObject(response);
			String trxcode = body.getString("trxcode");
			String resCode = body.getString("resCode");
			if (resCode.equals("0000")) {
				if (trxcode.equals("Q_GuestInfo")) {
					JSONObject jsonBody = body.getJSONObject("resBody");
					guest_id = jsonBody.getString("guest_id");
					LogUtil.e("guest_id:" + guest_id);
					name = jsonBody.getString("name");
					LogUtil.e("name:" + name);
					mobile_phone = jsonBody.getString("mobile_phone");
					LogUtil.e("mobile_phone:" + mobile_phone);
					logo_image = jsonBody.getString("logo_image");
					// The avatar URL is the image server address, a slash, then logo_image, e.g.
					// "12345.png" gives IMG_SERVER_ADDRESS + "/12345.png".
					String imgaddress = Config.IMG_SERVER_ADDRESS + "/"
							+ logo_image;
					ImageLoader imageLoader = new ImageLoader(mQueue,
							new BitmapCache());
					// NetworkImageView fetches the URL through this loader and shows default_icon,
					// set in bindView, until the image arrives.
					ivLogin.setImageUrl(imgaddress, imageLoader);
					LogUtil.e("logo_image:" + logo_image);
					// The label shows guest_id, not the name.
					tvPerson.setText(guest_id);
				} else if (trxcode.equals("T_GuestInfoUpdate")) {
				}
			} else {
				if (trxcode.equals("Q_GuestInfo")) {
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Icons are picked by row position from itemIcon, so the list given to this adapter must have
	 * at most three entries, or getView throws ArrayIndexOutOfBoundsException.
	 */
	class MyAdapter extends ArrayAdapter<String> {
		int[] itemIcon = { R.drawable.my_daijinjuan, R.drawable.my_hongbao,
				R.drawable.my_duihuanjuan };

		public MyAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * A new row is inflated only when convertView is null. A ViewHolder kept in its tag lets a
		 * recycled row skip the findViewById lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_my, null);
				holder = new ViewHolder();
				holder.tvItemName = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.ivItemIcon = (ImageView) convertView
						.findViewById(R.id.iv_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ivItemIcon.setBackgroundResource(itemIcon[position]);
			holder.tvItemName.setText(getItem(position).toString());
			return convertView;
		}

		class ViewHolder {
			TextView tvItemName;
			ImageView ivItemIcon;
		}
	}

	/**
	 * Dispatches on the clicked position (arg2), which follows the order of mList in bindView.
	 */
	class OnItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg2 == 0) {
				Intent intent = new Intent();
				intent.setClass(MyActivity.this, CodeActivity.class);
				startActivity(intent);
			} else if (arg2 == 1) {
				Intent intent = new Intent();
				intent.setClass(MyActivity.this, RedParketActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.show(MyActivity.this, "等待下一版本开发中");
			}
		}
	}

}
