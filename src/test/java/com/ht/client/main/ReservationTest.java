/*
 * Checks booking a table. ReservationActivity lists a restaurant's rooms, each with a grid of time
 * slots. Tapping a slot starts OnlineReservationActivity with the date and room, and that screen
 * sends the booking once the guest is logged in and has filled the form. The calendar picker
 * returns a chosen date as an activity result, and later slot taps carry that date. A restaurant
 * without rooms closes the screen through a tip dialog. Expected dates come from today through
 * day, so they move with the clock, and the stored booking is read back from TestServer as the
 * guest's bill.
 */
package com.ht.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.TestServer;
import com.ht.client.bean.TimeBean;
import com.ht.client.dialog.TipDialog;
import com.ht.client.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** ReservationActivity as the restaurant's page starts it, once its rooms have come. */
	private static ReservationActivity rooms(String id) throws Exception {
		// The name and id extras are what the screen loads with; the id selects the restaurant's
		// seeded rooms.
		Intent intent = new Intent().putExtra("name", "点都德茶楼").putExtra("id", id);
		ReservationActivity a = Robolectric.buildActivity(ReservationActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.listview);
		// Rooms arrive asynchronously; the first row appearing means the list has filled.
		TestServer.waitFor(() -> list.getChildCount() > 0);
		return a;
	}

	/** Taps slot i of the first room and gives the start of OnlineReservationActivity. */
	private static Intent slot(ReservationActivity a, int i) {
		GridView grid = ((ListView) a.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.gridView);
		// Position and id are both i, so slot i is clicked the way a user tap would click it.
		grid.performItemClick(grid.getChildAt(i), i, i);
		// The tap starts the booking screen with a plain start; this returns null if the tap
		// started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Today shifted by the given number of days, in the default time zone and locale; for example
	 * day(2, "yyyy-MM-dd") is the day after tomorrow. EE is the short weekday name, so that check
	 * follows the device locale.
	 */
	private static String day(int days, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	@Test
	public void roomSlotsOnTheDayAfterTomorrowBookAfterTheLogin() throws Exception {
		// Logged out, so the booking screen must ask for the login before it can submit.
		PreferenceUtils.putString("token", "");
		ReservationActivity a = rooms("M005");
		View row = ((ListView) a.findViewById(R.id.listview)).getChildAt(0);
		assertEquals("散桌8-10人桌", text(row, R.id.tv_title));
		GridView grid = row.findViewById(R.id.gridView);
		// Nine half-hour slots for this room, the first running 17:00 to 17:30.
		assertEquals(9, grid.getCount());
		assertEquals("17:00-17:30", text(grid.getChildAt(0), R.id.tv_s_time) + "-" + text(grid.getChildAt(0), R.id.tv_e_time));
		// The second day tab shows the day after tomorrow.
		assertEquals(day(2, "MM-dd EE"), text(a.getWindow().getDecorView(), R.id.tv_next_day));

		// the day tab's date rolls into the next month; the 17:00-17:30 slot books for 17:30
		a.findViewById(R.id.ll_nextday).performClick();
		Intent next = slot(a, 0);
		assertEquals(OnlineReservationActivity.class.getName(), next.getComponent().getClassName());
		// The date travels in the extra named data.
		assertEquals(day(2, "yyyy-MM-dd"), next.getStringExtra("data"));
		assertEquals("R006", next.getStringExtra("room_id"));

		ActivityController<OnlineReservationActivity> c = Robolectric.buildActivity(OnlineReservationActivity.class,
				next).setup();
		OnlineReservationActivity o = c.get();
		// Opening the booking screen while logged out starts the login at once.
		assertEquals(LoginActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
		assertEquals("17:00-17:30", text(o.getWindow().getDecorView(), R.id.tv_time));
		// MenuTest.login returns the guest id used for the bill query below; the pause and resume
		// bring the screen back the way returning from the login does.
		String guest = MenuTest.login();
		c.pause().resume();
		o.findViewById(R.id.btn_sure).performClick();
		// Submitting with an empty contact name is refused with this toast.
		assertEquals("预订人不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) o.findViewById(R.id.et_contact)).setText("张三");
		((TextView) o.findViewById(R.id.et_phone)).setText("13900000000");
		o.findViewById(R.id.btn_sure).performClick();
		// The screen finishes only after the booking reply, then opens the tab screen.
		TestServer.waitFor(o::isFinishing);
		assertTrue(o.isFinishing());
		assertEquals(TabManagerActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());

		// Reads the guest's first bill back from the server to see what the booking stored.
		JSONObject bill = MenuTest.post(new JSONObject().put("trxcode", "Q_GuestBills").put("guest_id", guest)
				.put("token", PreferenceUtils.getString("token")).put("pageSize", "20").put("pageNo", "1"))
				.getJSONObject("resBody").getJSONArray("datas").getJSONObject(0);
		// The bill keeps restaurant M005, room R006, the date without dashes, eat time 1730 and a
		// guest count of 10.
		assertEquals("YuDing YD00 M005 R006 " + day(2, "yyyyMMdd") + " 1730 10", bill.getString("channel") + " "
				+ bill.getString("status") + " " + bill.getString("merno_id") + " " + bill.getString("room_id") + " "
				+ bill.getString("workdate") + " " + bill.getString("eat_time") + " " + bill.getString("man_count"));
	}

	@Test
	public void slotsOfARoomOpenPastMidnightEndAtItsClosingTime() throws Exception {
		GridView grid = ((ListView) rooms("M006").findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.gridView);
		assertEquals(10, grid.getCount());// 20:00 to 01:00
		// Index 9 is the last of the ten slots, and its end is the closing time 01:00, not a time
		// past it.
		assertEquals("01:00", ((TimeBean) grid.getAdapter().getItem(9)).getEndtime());
	}

	@Test
	public void calendarOpensOnThisMonthTurnsMonthsAndItsPickedDayIsTheBookingDate() throws Exception {
		ReservationActivity r = rooms("M007");
		r.findViewById(R.id.iv_calendar).performClick();
		Intent start = shadowOf(r).getNextStartedActivity();
		CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, start).setup().get();
		// The calendar opens on the current month, titled with year and month.
		assertEquals(day(0, "yyyy年MM月"), text(a.getWindow().getDecorView(), R.id.tv_day));
		// sure with no day picked
		a.findViewById(R.id.tv_tip).performClick();
		// Confirming without a picked day only warns, and the picker stays open.
		assertEquals("请先选择日期", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.btn_next).performClick();
		// One month forward and two back leave the calendar one month before the current one.
		a.findViewById(R.id.btn_front).performClick();
		a.findViewById(R.id.btn_front).performClick();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// c now holds the first day of the previous month, the month the calendar shows; only its
		// year and month are compared.
		c.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(c.getTime()), text(a.getWindow().getDecorView(), R.id.tv_day));
		// the 20th shows once in the grid: the neighbouring months show at most 6 and 14 days
		ViewGroup grid = a.findViewById(R.id.calendarview);
		TextView cell = null;
		// Row 0 of the grid is skipped, and rows from 1 on hold seven day cells each; the last
		// cell reading 20 is kept.
		for (int w = 1; w < grid.getChildCount(); w++)
			for (int i = 0; i < 7; i++) {
				TextView d = (TextView) ((ViewGroup) grid.getChildAt(w)).getChildAt(i);
				if (d.getText().toString().equals("20"))
					cell = d;
			}
		// The expected booking date is the 20th of the month shown.
		c.set(Calendar.DAY_OF_MONTH, 20);
		cell.performClick();
		assertTrue(a.isFinishing());
		// Picking a day closes the calendar with result code 10 and the date in yyyy-MM-dd form.
		assertEquals(10, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), result.getStringExtra("date"));

		shadowOf(r).receiveResult(start, 10, result);
		// Once the result is passed back, later slot taps carry the picked date instead of the day
		// tab's date.
		assertEquals(result.getStringExtra("date"), slot(r, 1).getStringExtra("data"));
	}

	@Test
	public void aRestaurantWithNoRoomsSaysSoAndItsButtonClosesTheReservation() throws Exception {
		Intent intent = new Intent().putExtra("name", "樱花寿司").putExtra("id", "M008");
		ReservationActivity a = Robolectric.buildActivity(ReservationActivity.class, intent).setup().get();
		// With no rooms the screen shows a TipDialog after the reply instead of filling a list.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("樱花寿司还在完善菜品中,欢迎下次光临", text(tip.getWindow().getDecorView(), R.id.tv_statue));
		tip.findViewById(R.id.btn_sure).performClick();
		// The dialog's button finishes the reservation screen with result code 10.
		assertTrue(a.isFinishing());
		assertEquals(10, shadowOf(a).getResultCode());
	}
}
