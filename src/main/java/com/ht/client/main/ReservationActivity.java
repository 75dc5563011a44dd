/*
 * Shows a merchant's tables with half-hour booking slots for a chosen day, and opens the booking
 * screen for a tapped slot. bindView sets the date to today, labels the three day tabs and posts a
 * Q_MernoRooms request for the merchant id. onResponse turns each returned room into a
 * ReservationBean, converts its "HHmm" opening hours to "HH:mm" and has formatTime cut them into
 * slots against the date held at that moment. The calendar field is the shared state: the day tabs
 * and CalendarActivity's result replace it, and a slot tap sends its current value. Changing the
 * date rebuilds no slots. An empty room list shows a TipDialog whose confirmation ends the screen
 * with result 10.
 */
package com.ht.client.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.bean.ReservationBean;
import com.ht.client.bean.TimeBean;
import com.ht.client.comback.TipBack;
import com.ht.client.dialog.TipDialog;
import com.ht.client.main.base.BaseTitleActivity;
import com.ht.client.util.AlertUtils;
import com.ht.client.util.LogUtil;
import com.ht.client.util.ToastUtil;
import com.ht.client.view.GridViewForListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationActivity extends BaseTitleActivity implements
		View.OnClickListener, TipBack {

	private ListView listView;
	private LinearLayout llToday;
	private LinearLayout llTomrrow;
	private LinearLayout llNextDay;
	private TipDialog tipDialog;

	/**
	 * Selected date as "yyyy-MM-dd". bindView sets it to today, the day tabs and the
	 * CalendarActivity result replace it, formatTime parses against it, and a slot tap sends it as
	 * "data".
	 */
	private String calendar;
	private String name;
	private String year;
	private String month;
	private String day;
	/**
	 * Merchant id from the "id" extra, sent in the room request and passed on with each booking.
	 */
	private String merno_id;

	/**
	 * Today's day of month, zero-padded into day.
	 */
	int day1;

	/**
	 * Rooms from the last successful response, replaced whole on each one.
	 */
	private List<ReservationBean> rList;

	/**
	 * Shared by formatTime; the pattern matches calendar + " " + "HH:mm".
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be in place before bindView looks up its views.
		addContentView(R.layout.activity_reservation);
		bindView();
	}

	private void bindView() {
		// Used both as the screen title and in the empty-list message.
		name = getIntent().getStringExtra("name");
		setTitle(name);
		listView = (ListView) findViewById(R.id.listview);
		findViewById(R.id.iv_calendar).setOnClickListener(this);
		llToday = (LinearLayout) findViewById(R.id.ll_today);
		llToday.setOnClickListener(this);
		llTomrrow = (LinearLayout) findViewById(R.id.ll_tommrrow);
		llTomrrow.setOnClickListener(this);
		llNextDay = (LinearLayout) findViewById(R.id.ll_nextday);
		llNextDay.setOnClickListener(this);

		Calendar curentCalendar = Calendar.getInstance();
		year = curentCalendar.get(Calendar.YEAR) + "";
		int monthint = curentCalendar.get(Calendar.MONTH);
		// Calendar.MONTH counts from 0, so 1 is added before padding, e.g. 2 becomes "03".
		if (monthint + 1 < 10) {
			month = "0" + (monthint + 1);
		} else {
			month = "" + (monthint + 1);
		}
		day1 = curentCalendar.get(Calendar.DAY_OF_MONTH);
		if (day1 < 10) {
			day = "0" + day1;
		} else {
			day = "" + day1;
		}
		// Same "yyyy-MM-dd" form that dayOf returns, so either source parses in formatTime.
		calendar = year + "-" + month + "-" + day;
		LogUtil.e("calendar" + calendar);

		// 设置当天时间
		Date date = new Date();
		Calendar mycalendar = new GregorianCalendar();
		mycalendar.setTime(date);
		mycalendar.add(Calendar.DAY_OF_MONTH, +0);
		// Month-day plus the short weekday name in the default locale.
		DateFormat df2 = new SimpleDateFormat("MM-dd EE");
		TextView tvToday = (TextView) findViewById(R.id.tv_today);
		tvToday.setText(df2.format(date));

		// 设置明天时间
		TextView tvTomrrow = (TextView) findViewById(R.id.tv_tomrrow);
		// The additions add up on one Calendar: one day past today, then another for the day
		// after.
		mycalendar.add(Calendar.DAY_OF_MONTH, +1);
		date = mycalendar.getTime();
		tvTomrrow.setText(df2.format(date));

		// 设置后天时间
		TextView tvNextDay = (TextView) findViewById(R.id.tv_next_day);
		mycalendar.add(Calendar.DAY_OF_MONTH, +1);
		date = mycalendar.getTime();
		tvNextDay.setText(df2.format(date));

		JSONObject jsonObject = new JSONObject();
		try {
			// The loading dialog is closed at the end of onResponse.
			AlertUtils.showLoadingDialog(this, R.string.loading);
			merno_id = getIntent().getStringExtra("id");
			jsonObject.put("trxcode", "Q_MernoRooms");
			jsonObject.put("merno_id", merno_id);
			doPost(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits start..end ("HH:mm") on the selected date into half-hour TimeBeans, e.g. 09:30 to
	 * 11:00 gives 09:30-10:00, 10:00-10:30 and 10:30-11:00. Times are zero-padded "HH:mm", as
	 * MyGridViewAdapter shows them and OnlineReservationActivity sends them.
	 */
	private List<TimeBean> formatTime(String start, String end) {
		List<TimeBean> timeBeans = new ArrayList<TimeBean>();
		Date newTime;
		TimeBean timeBean;
		try {
			// newTime is the running cursor that the slot loop moves forward.
			newTime = format.parse(calendar + " " + start);
			format.parse(calendar + " " + start);
			Date endTime = format.parse(calendar + " " + end);
			// A closing time not after the opening time falls on the next day, e.g. 20:00-01:00.
			if (!endTime.after(newTime)) {
				// Date normalises the overflowing day, so 20:00 to 01:00 ends at 01:00 the next
				// day and gives ten slots.
				endTime.setDate(endTime.getDate() + 1);
			}
			LogUtil.e("endTime:" + endTime.getHours() + ":"
					+ endTime.getMinutes());

			// 按半小时切分时段，直到到达结束时间
			for (int i = 0; i < 200; i++) {
				// One slot per pass, returning as soon as a slot ends on or past the end time.
				// An unparsable time returns an empty list.
				timeBean = new TimeBean();
				// The start label is taken before the cursor moves on.
				timeBean.setStarttime(String.format("%02d:%02d", newTime.getHours(),
						newTime.getMinutes()));
				// Minutes past 59 carry into the hour, e.g. 09:45 plus 30 gives 10:15.
				newTime.setMinutes(newTime.getMinutes() + 30);
				timeBean.setEndtime(String.format("%02d:%02d", newTime.getHours(),
						newTime.getMinutes()));
				timeBeans.add(timeBean);
				LogUtil.e("newTime:" + newTime.getHours() + ":"
						+ newTime.getMinutes());
				// An end time off the half-hour grid is overrun by the last slot, e.g. 09:00 to
				// 10:15 gives 09:00-09:30, 09:30-10:00 and 10:00-10:30.
				if (newTime.getTime() >= endTime.getTime()) {
					LogUtil.e("相等了");
					return timeBeans;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached on a parse failure or after 200 slots (100 hours) that never reach the end time.
		return timeBeans;
	}

	@Override
	public void onResponse(String response, String url) {
		super.onResponse(response, url);
		LogUtil.e("response:" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String resCode = jsonObject.getString("resCode");
			// "0000" marks success. Any other code only toasts resMessage and leaves the list as
			// it was.
			if (resCode.equals("0000")) {
				JSONObject jsonBody = jsonObject.getJSONObject("resBody");
				JSONArray jsonArray = jsonBody.getJSONArray("datas");
				rList = new ArrayList<ReservationBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					ReservationBean rBean = new ReservationBean();
					JSONObject json = jsonArray.getJSONObject(i);
					// getString throws JSONException for a missing key. This ends the whole loop,
					// and no adapter is set for this response.
					String room_id = json.getString("room_id");
					rBean.setRoom_id(room_id);
					String room_type = json.getString("room_type");
					rBean.setRoom_type(room_type);
					String man_min = json.getString("man_min");
					rBean.setMan_min(man_min);
					String man_max = json.getString("man_max");
					rBean.setMan_max(man_max);
					String min_price = json.getString("min_price");
					rBean.setMin_price(min_price);
					String order_time1 = json.getString("order_time1");
					String order_time2 = json.getString("order_time2");
					separated(order_time1, order_time2);
					// Expects four-digit "HHmm", e.g. "0930" becomes "09:30", the form formatTime
					// parses.
					order_time1 = order_time1.substring(0, 2) + ":"
							+ order_time1.substring(2);
					rBean.setOrder_time1(order_time1);
					order_time2 = order_time2.substring(0, 2) + ":"
							+ order_time2.substring(2);
					rBean.setOrder_time2(order_time2);
					// Slots are built against calendar as it stands when the response arrives.
					List<TimeBean> timeBeans = formatTime(order_time1,
							order_time2);
					LogUtil.e("timeBeans:" + timeBeans.size());
					rBean.setTimeBeans(timeBeans);
					rList.add(rBean);
				}
				// The resource id 0 goes unused because getView inflates its own row layout.
				MyAdapter adapter = new MyAdapter(this, 0, rList);
				listView.setAdapter(adapter);
				// With no rooms, the dialog's confirmation runs tipBack, which closes this screen.
				if (rList.size() == 0) {
					tipDialog = new TipDialog(this, this);
					tipDialog.setStatue(name + "还在完善菜品中,欢迎下次光临");
					tipDialog.setTitle("提示");
					tipDialog.show();
					tipDialog.setBtnTxt("确定");
				}
			} else {
				String message = jsonObject.getString("resMessage");
				ToastUtil.show(this, message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the catch, so the loading dialog also closes on a failure code or bad JSON.
		AlertUtils.dismissLoadingDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_today:
			// The tapped tab turns red and the other two grey. Only calendar changes; the list is
			// not reloaded.
			llToday.setBackgroundColor(Color.parseColor("#f05745"));
			llTomrrow.setBackgroundColor(Color.parseColor("#dddddd"));
			llNextDay.setBackgroundColor(Color.parseColor("#dddddd"));
			calendar = dayOf(0);
			LogUtil.e("calendar:" + calendar);
			break;
		case R.id.ll_tommrrow:
			llToday.setBackgroundColor(Color.parseColor("#dddddd"));
			llTomrrow.setBackgroundColor(Color.parseColor("#f05745"));
			llNextDay.setBackgroundColor(Color.parseColor("#dddddd"));
			calendar = dayOf(1);
			LogUtil.e("calendar:" + calendar);
			break;
		case R.id.ll_nextday:
			llToday.setBackgroundColor(Color.parseColor("#dddddd"));
			llTomrrow.setBackgroundColor(Color.parseColor("#dddddd"));
			llNextDay.setBackgroundColor(Color.parseColor("#f05745"));
			calendar = dayOf(2);
			LogUtil.e("calendar:" + calendar);
			break;
		case R.id.iv_calendar:
			Intent intent = new Intent();
			intent.setClass(this, CalendarActivity.class);
			// onActivityResult looks only at the result code, not at this request code 0.
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * The date ("yyyy-MM-dd") the given number of days after today, rolled into the next month
	 * and year where needed.
	 */
	private String dayOf(int days) {
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(dayCalendar.getTime());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 is read, taking the new date from the "date" extra.
		if (resultCode == 10) {
			calendar = data.getStringExtra("date");
			LogUtil.e("time:" + calendar);
			ToastUtil.show(this, calendar);
		}
	}

	/**
	 * One row per room: a title built from the party size and a grid of that room's time slots.
	 */
	class MyAdapter extends ArrayAdapter<ReservationBean> {

		public MyAdapter(Context context, int textViewResourceId,
				List<ReservationBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused, with their views found through the
			// ViewHolder tag.
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_reservation, null);
				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tvStatue = (TextView) convertView
						.findViewById(R.id.tv_statue);
				holder.tvAmount = (TextView) convertView
						.findViewById(R.id.tv_amount);
				holder.gridView = (GridViewForListView) convertView
						.findViewById(R.id.gridView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// E.g. man_min "4" and man_max "6" give "散桌4-6人桌".
			holder.tvTitle.setText("散桌" + getItem(position).getMan_min() + "-"
					+ getItem(position).getMan_max() + "人桌");
			holder.tvAmount.setText("￥0 起订");

			// A new grid adapter is made on each bind because a reused row may now show another
			// room.
			MyGridViewAdapter adapter = new MyGridViewAdapter(
					ReservationActivity.this, 0, getItem(position)
							.getTimeBeans());
			holder.gridView.setAdapter(adapter);
			// The click uses the row position and the tapped slot index to pick the TimeBean sent
			// on.
			holder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int index, long id) {
							Intent intent = new Intent();
							intent.setClass(ReservationActivity.this,
									OnlineReservationActivity.class);
							intent.putExtra("title", getTitleText());
							intent.putExtra("amount",
									"散桌" + getItem(position).getMan_min()
											+ "-" + getItem(position).getMan_max()
											+ "人");
							intent.putExtra("startime", getItem(position)
									.getTimeBeans().get(index).getStarttime());
							intent.putExtra("endtime", getItem(position)
									.getTimeBeans().get(index).getEndtime());
							intent.putExtra("merno_id", merno_id);
							intent.putExtra("room_id", getItem(position)
									.getRoom_id());
							// calendar is read at tap time, so the latest tab or calendar choice
							// is sent even if the slots were built for another day.
							intent.putExtra("data", calendar);
							startActivity(intent);
						}
					});

			return convertView;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvStatue;
			TextView tvAmount;
			GridViewForListView gridView;
		}
	}

	/**
	 * Fills a room's slot grid with each TimeBean's start and end labels.
	 */
	class MyGridViewAdapter extends ArrayAdapter<TimeBean> {
		public MyGridViewAdapter(Context context, int textViewResourceId,
				List<TimeBean> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.gridview_item_reservation, null);
				holder = new ViewHolder();
				holder.tvSTime = (TextView) convertView
						.findViewById(R.id.tv_s_time);
				holder.tvETime = (TextView) convertView
						.findViewById(R.id.tv_e_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String starttime = getItem(position).getStarttime();
			// Five-character times ("HH:mm", as formatTime makes them) are shown unchanged;
			// a four-character one gets a trailing zero.
			if (starttime.length() == 5) {
				holder.tvSTime.setText(starttime);
			} else if (starttime.length() == 4) {
				holder.tvSTime.setText(starttime + "0");
			}
			// The raw end time is set first, so lengths other than 4 or 5 still show. The checks
			// below then replace it.
			holder.tvETime.setText(getItem(position).getEndtime());
			String endtime = getItem(position).getEndtime();
			if (endtime.length() == 5) {
				holder.tvETime.setText(endtime);
			} else if (endtime.length() == 4) {
				holder.tvETime.setText(endtime + "0");
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvSTime;
			TextView tvETime;
		}
	}

	/**
	 * Shows each string through toString in a single-text row.
	 */
	class MyPopAdapter extends ArrayAdapter<String> {

		public MyPopAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(),
						R.layout.listview_item_pop, null);
				holder = new ViewHolder();
				holder.tvItemName = (TextView) convertView
						.findViewById(R.id.tv_itemname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvItemName.setText(getItem(position).toString());

			return convertView;
		}

		class ViewHolder {
			TextView tvItemName;
		}
	}

	@Override
	public void tipBack() {
		tipDialog.dismiss();

		Intent intent = new Intent();
		// Result code 10 with an empty Intent tells the calling screen that this one closed.
		setResult(10, intent);
		finish();
	}

	public static void separated(String start, String end) {
		// Both ends are turned into minutes since midnight, e.g. "0930" and "1100" give 570 and
		// 660, so number is 3 half-hours. The values are only printed.
		int startT = formatTime(start);
		int endT = formatTime(end);
		int timeD = endT - startT;
		int number = timeD / 30;
		System.out.println("startT:" + startT);
		System.out.println("endT:" + endT);
		System.out.println("number:" + number);
	}

	// 将 "HHmm" 格式的时间转换为分钟数
	public static int formatTime(String time) {
		// E.g. "0930" gives 9 * 60 + 30 = 570. The minutes are everything after the first two
		// characters, so an "HH:mm" value fails to parse. This one-argument overload is not the
		// slot-building formatTime.
		String hour = time.substring(0, 2);
		int hours = Integer.parseInt(hour);
		hours = hours * 60;
		String minitor = time.substring(2);
		int minitors = Integer.parseInt(minitor);
		int formatTime = hours + minitors;
		return formatTime;
	}
}
