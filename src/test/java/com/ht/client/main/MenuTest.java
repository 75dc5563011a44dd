/*
 * Robolectric tests of ordering: DianCanActivity shows a restaurant's dishes by type with a count
 * per dish and a running total, and its sure button hands the chosen dishes to OrderSureActivity,
 * which sends the order for the logged-in guest. post() talks to the local TestServer directly,
 * both to set up a guest through login() and to read the resulting bill back. menu() waits until
 * the dish list has rows, and row() reads the laid-out child views, so a row index is a position
 * on screen. Prices in these tests are 68 for 白切鸡 and 88 for 烧鹅.
 */
package com.ht.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.TestServer;
import com.ht.client.dialog.TipDialog;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.view.foldablelayout.item.Painting;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** One request to the server replacement, as the app sends it; gives the whole reply. */
	static JSONObject post(JSONObject q) throws Exception {
		// The JSON travels URL-encoded in the jsonParameters query even though the method is POST,
		// so characters such as + and Chinese text survive.
		HttpURLConnection c = (HttpURLConnection) new URL(TestServer.base + "/diancan/App?jsonParameters="
				+ URLEncoder.encode(q.toString(), "UTF-8")).openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			// Read as UTF-8 because the replies carry Chinese text.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers and logs in a fresh guest and stores its token and id where LoginActivity does. */
	static String login() throws Exception {
		// nanoTime gives a new id on each call, so registration never meets a guest from an
		// earlier test.
		String id = "g" + System.nanoTime();
		post(new JSONObject().put("trxcode", "T_GuestRegister").put("guest_id", id).put("password", "pw"));
		JSONObject body = post(new JSONObject().put("trxcode", "T_GuestLogin").put("guest_id", id).put("password", "pw"))
				.getJSONObject("resBody");
		// Stored under the keys LoginActivity uses, so the order screens find a logged-in guest.
		PreferenceUtils.putString("token", body.getString("token"));
		PreferenceUtils.putString("guest_id", id);
		PreferenceUtils.putString("username", id);
		return id;
	}

	private static DianCanActivity menu(String id) throws Exception {
		Intent intent = new Intent().putExtra("id", id).putExtra("name", "粤海酒家").putExtra("notice", "八折");
		DianCanActivity a = Robolectric.buildActivity(DianCanActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.list_view);
		// The dishes arrive from the server after setup, so it waits until the list has laid out a
		// row.
		TestServer.waitFor(() -> list.getChildCount() > 0);
		return a;
	}

	private static View row(DianCanActivity a, int i) {
		ListView list = a.findViewById(R.id.list_view);
		// getChildAt counts laid-out children, so i matches the dish index only while the list
		// sits at its top.
		return list.getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void typesDishesDetailsCountsAcrossTypesAndSureHandsTheOrderOn() throws Exception {
		DianCanActivity a = menu("M001");
		ListView types = a.findViewById(R.id.view_ribbon_list);
		// 3 dish types for M001; the first, 招牌菜, is selected on open.
		assertEquals(3, types.getAdapter().getCount());
		assertEquals("招牌菜", text(a.getWindow().getDecorView(), R.id.tv_type));
		assertEquals("八折", text(a.getWindow().getDecorView(), R.id.tv_notice));
		assertEquals("白切鸡", text(row(a, 0), R.id.tv_foodname));
		assertEquals("68", text(row(a, 0), R.id.tv_price));

		row(a, 0).findViewById(R.id.list_item_image).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.details_layout).getVisibility());
		assertEquals("白切鸡", text(a.findViewById(R.id.details_layout), R.id.details_title));

		row(a, 0).findViewById(R.id.iv_add).performClick();
		row(a, 0).findViewById(R.id.iv_add).performClick();
		row(a, 1).findViewById(R.id.iv_add).performClick();
		row(a, 1).findViewById(R.id.iv_reduction).performClick();
		// Two 白切鸡 at 68, and one 烧鹅 added then removed: 2 × 68 = 136.
		assertEquals("合计:136元", text(a.findViewById(R.id.ll_totel), R.id.tv_amount));

		// to 点心 and back: the counts stay, and what is added then is sent too
		types.performItemClick(types.getChildAt(1), 1, 1);
		// Switching type reloads the dishes, so the wait is on the first row's name.
		TestServer.waitFor(() -> text(row(a, 0), R.id.tv_foodname).equals("虾饺"));
		types.performItemClick(types.getChildAt(0), 0, 0);
		TestServer.waitFor(() -> text(row(a, 0), R.id.tv_foodname).equals("白切鸡"));
		assertEquals("2", text(row(a, 0), R.id.tv_amount));
		row(a, 0).findViewById(R.id.iv_add).performClick();
		// A third 白切鸡: 3 × 68 = 204, which shows the count of 2 survived the round trip between
		// types.
		assertEquals("合计:204元", text(a.findViewById(R.id.ll_totel), R.id.tv_amount));

		a.findViewById(R.id.btn_sure).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderSureActivity.class.getName(), next.getComponent().getClassName());
		// Both the amount extra and the sum over the sent Paintings, each with its own count and
		// price string, must come to 204.
		assertEquals(204, next.getIntExtra("amount", 0));
		assertEquals("M001", next.getStringExtra("merno_id"));
		@SuppressWarnings("unchecked")
		List<Painting> sent = (List<Painting>) next.getSerializableExtra("list");
		int sum = 0;
		for (Painting p : sent)
			sum += p.getAmount() * Integer.parseInt(p.getPrice());
		assertEquals(204, sum);
	}

	@Test
	public void aRecycledRowAndTheFlipBookActOnTheDishTheyShow() throws Exception {
		DianCanActivity a = menu("M001");
		ListView list = a.findViewById(R.id.list_view);
		// the list hands row 0's view to dish 1, as it does when scrolled
		View recycled = list.getAdapter().getView(1, row(a, 0), list);
		assertEquals("烧鹅", text(recycled, R.id.tv_foodname));
		recycled.findViewById(R.id.iv_add).performClick();
		// 88 is one 烧鹅, so the add went to the dish now shown and not to 白切鸡, which the view
		// showed before.
		assertEquals("合计:88元", text(a.findViewById(R.id.ll_totel), R.id.tv_amount));

		a.findViewById(R.id.btn_books).performClick();
		View page = a.findViewById(R.id.fl_flip);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("白切鸡", text(page, R.id.tv_title));
		page.findViewById(R.id.iv_add).performClick();
		// 156 = 88 + 68: the flip page's add counts 白切鸡, and its own count shows 1.
		assertEquals("合计:156元", text(a.findViewById(R.id.ll_totel), R.id.tv_amount));
		assertEquals("1", text(page, R.id.tv_amount));
	}

	/** The menu of M001 with the given counts of its first dishes, and the sure pressed: OrderSureActivity's start. */
	private static Intent ordered(int... counts) throws Exception {
		DianCanActivity a = menu("M001");
		// counts[i] taps add on the i-th visible row; with no counts nothing is ordered.
		for (int i = 0; i < counts.length; i++)
			for (int n = 0; n < counts[i]; n++)
				row(a, i).findViewById(R.id.iv_add).performClick();
		a.findViewById(R.id.btn_sure).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void orderShowsTheDishesAndMakesTheGuestsBillThenClosesTheOrdering() throws Exception {
		String guest = login();
		// ordered(2, 0) is two 白切鸡 and no 烧鹅, so the order screen lists one dish at 136.
		OrderSureActivity a = Robolectric.buildActivity(OrderSureActivity.class, ordered(2, 0)).setup().get();
		ListView list = a.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// Looked up inside btn_save's parent so the total's tv_amount is found rather than another
		// view with the same id.
		assertEquals("合计:136元", text((View) a.findViewById(R.id.btn_save).getParent(), R.id.tv_amount));
		((TextView) a.findViewById(R.id.tv_tableno)).setText("A12");
		a.findViewById(R.id.btn_save).performClick();
		// The save is answered asynchronously; the screen finishes and opens the tabs only after
		// that.
		TestServer.waitFor(a::isFinishing);
		assertTrue(a.isFinishing());
		assertEquals(TabManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Read back with the same guest and token; index 0 is this order's bill, since the guest
		// is new.
		JSONObject bill = post(new JSONObject().put("trxcode", "Q_GuestBills").put("guest_id", guest)
				.put("token", PreferenceUtils.getString("token")).put("pageSize", "20").put("pageNo", "1"))
				.getJSONObject("resBody").getJSONArray("datas").getJSONObject(0);
		// Joined into one string so a mismatch shows all four fields at once.
		assertEquals("GuestDC DCG0 M001 A12", bill.getString("channel") + " " + bill.getString("status") + " "
				+ bill.getString("merno_id") + " " + bill.getString("table_no"));
		assertEquals(1, bill.getJSONArray("items").length());
		JSONObject item = bill.getJSONArray("items").getJSONObject(0);
		// The only dish with a count of 2 is 白切鸡, and 烧鹅 at 0 is left out of items.
		assertEquals("F001 2", item.getString("food_id") + " " + item.getString("food_num"));
	}

	@Test
	public void orderNeedsATableAndShowsARefusalButSendsAStaleLoginToTheLogin() throws Exception {
		login();
		OrderSureActivity a = Robolectric.buildActivity(OrderSureActivity.class, ordered()).setup().get();
		// With no table number the refusal is immediate: the toast is there without a wait.
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("请您查看餐桌上的桌号输入后再确认", ShadowToast.getTextOfLatestToast());
		((TextView) a.findViewById(R.id.tv_tableno)).setText("3");
		a.findViewById(R.id.btn_save).performClick();
		// With a table but no dishes the refusal arrives asynchronously, hence the wait.
		TestServer.waitFor(() -> "请先点菜".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("请先点菜", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A token the server does not know: the reply sends the screen to LoginActivity instead of
		// showing a toast.
		PreferenceUtils.putString("token", "stale");
		a.findViewById(R.id.btn_save).performClick();
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRestaurantWithNoDishesSaysSoAndItsButtonClosesTheMenu() throws Exception {
		// M006 has no dishes, and no notice extra is given.
		Intent intent = new Intent().putExtra("id", "M006").putExtra("name", "潮汕牛肉火锅");
		DianCanActivity a = Robolectric.buildActivity(DianCanActivity.class, intent).setup().get();
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("潮汕牛肉火锅还在完善菜品中,欢迎下次光临", text(tip.getWindow().getDecorView(), R.id.tv_statue));
		tip.findViewById(R.id.btn_sure).performClick();
		assertTrue(a.isFinishing());
		// The tip's button finishes the menu with result code 10.
		assertEquals(10, shadowOf(a).getResultCode());
	}
}
