/*
 * Drives the bill screens of a logged-in sample guest (reservations, dining orders and paid
 * records) against the local test server. It checks both what the lists show and what the server
 * holds afterwards. The server starts once for the class, and every test logs in again first so
 * the stored token is valid. Static helpers, also used by other tests, send raw requests, book a
 * reservation, read a bill's server status, and find or inflate a bill's row. Lists fill
 * asynchronously, so each test polls with TestServer.waitFor before it reads rows.
 */
package com.ht.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.TestServer;
import com.ht.client.bean.OrderBean;
import com.ht.client.util.PreferenceUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My reservations, dining orders and records of the sample guest (bills seeded in data.json). */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once for the class; every request in this file goes to TestServer.base.
		TestServer.start();
	}

	@Before
	public void setUp() throws Exception {
		// A fresh login before each test replaces any token an earlier test left invalid, such as
		// the "stale" token set at the end of this class.
		login();
	}

	@Test
	public void reservationsRefreshDeleteAndRequestPay() throws Exception {
		OrderReservationActivity a = Robolectric.setupActivity(OrderReservationActivity.class);
		ListView lv = a.findViewById(R.id.listview);
		// The list loads over the network, so the test waits for a known seeded reservation before
		// it asserts that other bills are absent.
		TestServer.waitFor(() -> pos(lv, "B000004") >= 0);
		assertEquals(-1, pos(lv, "B000001"));// a dining order
		// The booking is made straight on the server, so the screen only lists it after onRefresh
		// reloads.
		String id = book();
		a.onRefresh();
		TestServer.waitFor(() -> pos(lv, id) >= 0);
		View row = row(lv, id);
		// A newly booked reservation shows delete but not the pay request, while B000004 below
		// shows the opposite pair, so the buttons follow the bill's state.
		assertEquals(View.GONE, row.findViewById(R.id.tv_sure).getVisibility());
		row.findViewById(R.id.tv_delete).performClick();
		TestServer.waitFor(() -> pos(lv, id) < 0);
		// A null status means the server no longer lists the bill, so the delete reached the
		// server and not just the adapter.
		assertNull(status(id));

		row = row(lv, "B000004");
		assertEquals(View.GONE, row.findViewById(R.id.tv_delete).getVisibility());
		row.findViewById(R.id.tv_sure).performClick();
		// The row is rebuilt on every poll because only a fresh getView reflects the new status;
		// the View taken earlier would not change.
		TestServer.waitFor(() -> text(row(lv, "B000004"), R.id.tv_statue).equals("待支付"));
		assertEquals("申请买单成功,马上会有服务员为您服务,请稍等", ShadowToast.getTextOfLatestToast());
		// "PI" is the server-side status that the pay request leaves, read directly rather than
		// through the screen.
		assertEquals("PI", status("B000004"));
	}

	@Test
	public void reservationRowOpensItsDetail() throws Exception {
		OrderReservationActivity a = Robolectric.setupActivity(OrderReservationActivity.class);
		ListView lv = a.findViewById(R.id.listview);
		TestServer.waitFor(() -> pos(lv, "B000005") >= 0);
		// The click is checked through the Intent it started: started asserts the class and the
		// bean, and that same Intent builds the detail screen.
		lv.performItemClick(null, pos(lv, "B000005"), 0);
		OrderReDetailActivity d = Robolectric.buildActivity(OrderReDetailActivity.class,
				started(a, OrderReDetailActivity.class, "B000005")).setup().get();
		assertEquals("2025-03-07 09:00", text(d.getWindow().getDecorView(), R.id.tv_time));
		assertEquals("800", text(d.getWindow().getDecorView(), R.id.tv_amount));
	}

	@Test
	public void diningOrdersOpenDetailAndRequestPay() throws Exception {
		OrderDiningActivity a = Robolectric.setupActivity(OrderDiningActivity.class);
		ListView lv = a.findViewById(R.id.listview);
		TestServer.waitFor(() -> pos(lv, "B000002") >= 0);
		assertEquals(-1, pos(lv, "B000003"));// paid: a record
		assertEquals(-1, pos(lv, "B000005"));// a reservation
		View row = row(lv, "B000002");
		assertEquals("392元", text(row, R.id.tv_price));// 128×2 + 68×2
		assertEquals("台号:12", text(row, R.id.tv_table));
		lv.performItemClick(row, pos(lv, "B000002"), 0);
		View d = Robolectric.buildActivity(OrderDiDetailActivity.class,
				started(a, OrderDiDetailActivity.class, "B000002")).setup().get().getWindow().getDecorView();
		assertEquals("392元", text(d, R.id.tv_amount));
		assertEquals("(1个菜)", text(d, R.id.tv_num));// the wine is not a dish

		// The pay button of another order row goes through the same request as on the reservations
		// screen and ends in server status "PI".
		row(lv, "B000001").findViewById(R.id.tv_pay).performClick();
		TestServer.waitFor(() -> text(row(lv, "B000001"), R.id.tv_statue).equals("待支付"));
		assertEquals("PI", status("B000001"));
	}

	@Test
	public void recordsOpenDetailAndComment() throws Exception {
		OrderRecordActivity a = Robolectric.setupActivity(OrderRecordActivity.class);
		ListView lv = a.findViewById(R.id.listview);
		TestServer.waitFor(() -> pos(lv, "B000006") >= 0);
		assertEquals(-1, pos(lv, "B000002"));// not paid yet
		View row = row(lv, "B000003");
		assertEquals("164元", text(row, R.id.tv_price));// 48×1 + 58×2
		row.findViewById(R.id.tv_reviews).performClick();
		// The comment button starts OpinionActivity and passes the merchant id "M002", not the
		// bill id.
		Intent opinion = shadowOf(a).getNextStartedActivity();
		assertEquals(OpinionActivity.class.getName(), opinion.getComponent().getClassName());
		assertEquals("M002", opinion.getStringExtra("id"));
		lv.performItemClick(row, pos(lv, "B000003"), 0);
		View d = Robolectric.buildActivity(OrderDetailActivity.class,
				started(a, OrderDetailActivity.class, "B000003")).setup().get().getWindow().getDecorView();
		assertEquals("164元", text(d, R.id.tv_amount));
	}

	@Test
	public void refusalIsToastedAndStaleTokenAsksLogin() throws Exception {
		String id = book();
		OrderReservationActivity a = Robolectric.setupActivity(OrderReservationActivity.class);
		ListView lv = a.findViewById(R.id.listview);
		TestServer.waitFor(() -> pos(lv, id) >= 0);
		// Deleting the bill on the server first means the screen's own delete refers to a bill
		// that is gone, so the server's refusal text must be toasted.
		call("trxcode", "T_BillGuestDetele", "bill_id", id, "token", PreferenceUtils.getString("token"));
		row(lv, id).findViewById(R.id.tv_delete).performClick();
		// The toast arrives asynchronously; any toast ends the wait, and its exact text is checked
		// next.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

		// The server rejects an unknown token on refresh, and the screen answers by starting
		// LoginActivity.
		PreferenceUtils.putString("token", "stale");
		a.onRefresh();
		// peek leaves the intent in place, so the get below returns the same intent the wait
		// found.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- shared with PayTest

	static void login() throws Exception {
		// Signs in as the seeded guest and stores the returned token and guest_id where the
		// screens read them.
		JSONObject r = call("trxcode", "T_GuestLogin", "guest_id", "13800138000", "password", "123456");
		PreferenceUtils.putString("token", r.getJSONObject("resBody").getString("token"));
		PreferenceUtils.putString("guest_id", "13800138000");
	}

	/** One request straight to the server replacement (to set up and to check, not to do the jobs). */
	static JSONObject call(String... kv) throws Exception {
		// Arguments are read as alternating key and value, so
		// call("trxcode","Q_GuestBills","token",t) sends {"trxcode":"Q_GuestBills","token":t}; an
		// odd count throws on the last key.
		JSONObject q = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			q.put(kv[i], kv[i + 1]);
		// The whole request is one URL-encoded JSON object in the jsonParameters query of a GET,
		// and the UTF-8 response body is parsed as JSON.
		try (InputStream in = new URL(TestServer.base + "/diancan/App?jsonParameters="
				+ URLEncoder.encode(q.toString(), "UTF-8")).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A new reservation (YD00) of the logged-in guest, tomorrow at noon. */
	static String book() throws Exception {
		// 86400000 ms is one day, so this formats the current time plus a day as eight yyyyMMdd
		// digits; "1200" then sets noon.
		String tomorrow = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
		return call("trxcode", "T_BillGuestYuDing", "token", PreferenceUtils.getString("token"), "merno_id", "M001",
				"room_id", "R001", "workdate", tomorrow, "eat_time", "1200", "man_count", "2", "contact_man_name", "张三",
				"mobile_phone", "13900000000").getJSONObject("resBody").getString("bill_id");
	}

	/** The bill's status on the server, or null when it is gone. */
	static String status(String billId) throws Exception {
		// Fetches all the guest's bills and scans them in order; the first bill_id match wins.
		JSONArray bills = call("trxcode", "Q_GuestBills", "token", PreferenceUtils.getString("token"))
				.getJSONObject("resBody").getJSONArray("datas");
		for (int i = 0; i < bills.length(); i++)
			if (bills.getJSONObject(i).getString("bill_id").equals(billId))
				return bills.getJSONObject(i).getString("status");
		return null;
	}

	/** The list position of the bill's row (a header counted), or -1. */
	static int pos(ListView lv, String billId) {
		// The adapter is checked on every pass, so before the list loads the method returns -1
		// instead of throwing. This lets waitFor conditions call it early. Items that are not
		// OrderBean are skipped but still counted, so the index works with performItemClick.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof OrderBean
					&& ((OrderBean) lv.getAdapter().getItem(i)).getBill_id().equals(billId))
				return i;
		return -1;
	}

	static View row(ListView lv, String billId) {
		// Builds a new row View with no recycled view; callers wait for the bill to appear first,
		// because pos would otherwise give -1.
		return lv.getAdapter().getView(pos(lv, billId), null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen the activity started last, checked to be of that class and to carry the bill as "bean". */
	static Intent started(Activity a, Class<?> screen, String billId) {
		// Robolectric's getNextStartedActivity consumes the most recent started intent, so a
		// second call would not return it again.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(billId, ((OrderBean) next.getSerializableExtra("bean")).getBill_id());
		return next;
	}
}
