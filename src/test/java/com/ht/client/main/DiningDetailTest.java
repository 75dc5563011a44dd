/*
 * Tests the restaurant detail screen against the local test server: its data, vouchers and
 * comment, the screens it opens, favouriting, and the scan-to-pay and scan-to-menu flows. Each
 * test reaches the page as a user would, through the Cantonese list from DiningTest.open. It then
 * waits until the separately loaded lists and notice are in. Location and first-run values are
 * stored before each test. Each login registers a brand-new guest, so favourites start empty.
 * Started screens are read from Robolectric's records of started intents. Results are fed back
 * with receiveResult to drive how the page reacts to a returning screen.
 */
package com.ht.client.main;

import static com.ht.client.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.ht.client.TestServer;
import com.ht.client.bean.CouponBean;
import com.ht.client.bean.MernoBean;
import com.ht.client.util.PreferenceUtils;
import com.vallevia.HootuuDev.Hootuu;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiningDetailTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once for the class; every request and the 360 URL use TestServer.base.
		TestServer.start();
	}

	@Before
	public void position() {
		// The map test expects exactly these two values back as extras, read under these keys with
		// their case as written.
		PreferenceUtils.putString("latitude", "22.5431");
		PreferenceUtils.putString("LONGITUDE", "114.0579");
		PreferenceUtils.putString("isfirst", "true");
	}

	static JSONObject post(String json) throws Exception {
		// Same raw request form as BillsTest.call, but the caller writes the JSON text itself.
		URL url = new URL(TestServer.base + "/diancan/App?jsonParameters=" + URLEncoder.encode(json, "UTF-8"));
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a fresh guest and keeps its token and name as the login screen does. */
	static void login() throws Exception {
		// nanoTime makes each id unique, so every login is a new guest with no favourites; the
		// registration reply is not checked.
		String id = "dining" + System.nanoTime();
		post("{\"trxcode\":\"T_GuestRegister\",\"guest_id\":\"" + id + "\",\"password\":\"pw\"}");
		JSONObject r = post("{\"trxcode\":\"T_GuestLogin\",\"guest_id\":\"" + id + "\",\"password\":\"pw\"}");
		PreferenceUtils.putString("token", r.getJSONObject("resBody").getString("token"));
		// The username is kept because the scanner intent must carry it as KEY_USER_ID.
		PreferenceUtils.putString("username", id);
	}

	static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and first
		// requests exist before the test touches them.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** 粤海酒家's page as a row of the Cantonese list opens it, once its notice, comment and vouchers are in. */
	static DiningDetailActivity page() throws Exception {
		DiningActivity list = DiningTest.open("cx11", "粤菜");
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		// Building the page from the intent the list row started gives it the same extras it gets
		// in the app.
		DiningDetailActivity a = start(DiningDetailActivity.class, shadowOf(list).getNextStartedActivity());
		// Vouchers, comments and the notice each arrive separately, so all three are awaited: both
		// adapters set and the notice text non-empty.
		waitFor(() -> ((ListView) a.findViewById(R.id.listview)).getAdapter() != null
				&& ((ListView) a.findViewById(R.id.listview1)).getAdapter() != null
				&& text(a, R.id.tv_notice).length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The screen last started for a result (taken off both lists of started screens). */
	static ShadowActivity.IntentForResult forResult(Activity a) {
		// Without this first call a later next() would return this same start again.
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void pageShowsTheRestaurantItsNoticeCommentAndVouchers() throws Exception {
		DiningDetailActivity a = page();
		assertEquals("粤海酒家", text(a, R.id.tv_name));
		assertEquals("营业时间:09:30 - 22:00", text(a, R.id.tv_time));
		assertEquals("福田区深南大道6008号", text(a, R.id.tv_address));
		assertEquals("客服电话:0755-83000001", text(a, R.id.tv_phone));
		assertEquals("本店周一至周五午市点心八折", text(a, R.id.tv_notice));// the latest
		ListView vouchers = (ListView) a.findViewById(R.id.listview), comments = (ListView) a.findViewById(R.id.listview1);
		// The two vouchers come from the server; row 0 shows a 20元 voucher on a 100元 price.
		assertEquals(2, vouchers.getAdapter().getCount());
		View row = vouchers.getAdapter().getView(0, null, vouchers);
		assertEquals("20元", ((TextView) row.findViewById(R.id.tv_behind)).getText().toString());
		assertEquals("100元", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
		assertEquals(1, comments.getAdapter().getCount());
		// Position 1 is the second voucher, pub_id P002, and the coupon screen gets both the bean
		// and the restaurant name.
		vouchers.performItemClick(null, 1, 1);
		Intent coupon = next(a, CouponActivity.class);
		assertEquals("P002", ((CouponBean) coupon.getSerializableExtra("bean")).getPub_id());
		assertEquals("粤海酒家", coupon.getStringExtra("name"));
	}

	@Test
	public void commentsAnnouncementsAnd360ViewOpenFromThePage() throws Exception {
		DiningDetailActivity a = page();
		((ListView) a.findViewById(R.id.listview1)).performItemClick(null, 0, 0);
		// The comment screen loads its own full list, separate from the single comment on the
		// page.
		CommentActivity c = start(CommentActivity.class, next(a, CommentActivity.class));
		ListView comments = (ListView) c.findViewById(R.id.listview);
		waitFor(() -> comments.getAdapter() != null);
		// The page showed one comment, so the full list must hold at least two.
		assertTrue(comments.getAdapter().getCount() >= 2);
		View row = comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
		assertEquals("lucky******", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());// the oldest
		assertEquals("点心不错，周末人多要排队", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());

		a.findViewById(R.id.ll_announcement).performClick();
		AnnouncementActivity n = start(AnnouncementActivity.class, next(a, AnnouncementActivity.class));
		ListView notices = (ListView) n.findViewById(R.id.listview);
		waitFor(() -> notices.getAdapter() != null);
		// The announcement screen's title is the restaurant name.
		assertEquals("粤海酒家", text(n, R.id.tv_title));
		assertEquals(2, notices.getAdapter().getCount());
		// Index 1 is the second of the two notices; the page itself showed only the latest one.
		View notice = notices.getAdapter().getView(1, null, notices);
		assertEquals("春节期间正常营业，欢迎预定", ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());

		assertEquals("360全景", text(a, R.id.tv_tip));
		a.findViewById(R.id.tv_tip).performClick();
		Intent pano = next(a, PanoramicViewActivity.class);
		String url = pano.getStringExtra("360path");
		// The page passes the full URL, resolved against the test server's base.
		assertEquals(TestServer.base + "/diancan/pano.html", url);
		PanoramicViewActivity p = start(PanoramicViewActivity.class, pano);
		// Robolectric's WebView shadow records the loaded URL instead of rendering, so this proves
		// the activity loaded exactly the passed path.
		assertEquals(url, shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
		try (InputStream in = new URL(url).openStream()) {
			// The URL is also fetched directly, so the test server must really serve an HTML page
			// there.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
		}
	}

	@Test
	public void callMapAndReserveHandOnTheRestaurant() throws Exception {
		DiningDetailActivity a = page();
		a.findViewById(R.id.ll_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// ACTION_DIAL with a tel: URI opens the dialer without placing a call; the number is the
		// shown phone without its label.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0755-83000001", call.getDataString());
		a.findViewById(R.id.ll_location).performClick();
		Intent map = next(a, LocationActivity.class);
		// These are the values position() stored before the test.
		assertEquals("22.5431", map.getStringExtra("latitude"));
		assertEquals("114.0579", map.getStringExtra("longitude"));
		a.findViewById(R.id.ll_yuding).performClick();
		Intent reserve = next(a, ReservationActivity.class);
		assertEquals("粤海酒家", reserve.getStringExtra("name"));
		assertEquals("M001", reserve.getStringExtra("id"));
	}

	@Test
	public void orderOpensTheMenuWithTheNoticeAndItsResult10ClosesThePage() throws Exception {
		DiningDetailActivity a = page();
		a.findViewById(R.id.ll_diancan).performClick();
		ShadowActivity.IntentForResult menu = forResult(a);
		// The menu is started for a result, so it is read through forResult rather than next().
		assertEquals(DianCanActivity.class.getName(), menu.intent.getComponent().getClassName());
		assertEquals("M001", menu.intent.getStringExtra("id"));
		assertEquals("粤海酒家", menu.intent.getStringExtra("name"));
		assertEquals("本店周一至周五午市点心八折", menu.intent.getStringExtra("notice"));
		// RESULT_CANCELED (0) leaves the page open; only result code 10 finishes it.
		shadowOf(a).receiveResult(menu.intent, Activity.RESULT_CANCELED, null);// back from the menu
		assertTrue(!a.isFinishing());
		shadowOf(a).receiveResult(menu.intent, 10, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void payByScanNeedsALoginAndItsResultOpensTheLottery() throws Exception {
		DiningDetailActivity a = page();
		a.findViewById(R.id.ll_maidan).performClick();
		// This test has not logged in yet, so the pay button opens login instead of the scanner.
		next(a, LoginActivity.class);
		login();
		a.findViewById(R.id.ll_maidan).performClick();
		ShadowActivity.IntentForResult scan = forResult(a);
		assertEquals(Hootuu.class.getName(), scan.intent.getComponent().getClassName());
		// receiveResult matches the scan intent to this request code when the result is delivered.
		assertEquals(111, scan.requestCode);
		assertEquals("M001", scan.intent.getStringExtra("dinerId"));
		assertEquals(PreferenceUtils.getString("username"), scan.intent.getStringExtra("KEY_USER_ID"));
		assertEquals(PreferenceUtils.getString("token"), scan.intent.getStringExtra("token"));
		// With result code 100, an empty result starts nothing, while a non-empty one opens
		// LuckyActivity with that value.
		shadowOf(a).receiveResult(scan.intent, 100, new Intent().putExtra("result", ""));// no prize drawn
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(a).receiveResult(scan.intent, 100, new Intent().putExtra("result", "R2"));
		assertEquals("R2", next(a, LuckyActivity.class).getStringExtra("result"));
	}

	@Test
	public void favouriteAddsThenDeletesAndTheFavouritesListFollows() throws Exception {
		DiningDetailActivity a = page();
		a.findViewById(R.id.iv_collection).performClick();
		next(a, LoginActivity.class);
		// A stored but invalid token gets past the login check, so the request is sent and the
		// server refuses it with a toast.
		PreferenceUtils.putString("token", "expired");
		a.findViewById(R.id.iv_collection).performClick();
		// The wait compares against the expected text because an earlier toast could still be the
		// latest.
		waitFor(() -> "登录状态异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("登录状态异常", ShadowToast.getTextOfLatestToast());// the server's refusal

		login();
		a.findViewById(R.id.iv_collection).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A new CollectionActivity loads favourites from the server, so a count of one shows the
		// add was stored.
		ListView favs = (ListView) start(CollectionActivity.class, new Intent()).findViewById(R.id.listview);
		waitFor(() -> favs.getAdapter() != null);
		assertEquals(1, favs.getAdapter().getCount());
		View row = favs.getAdapter().getView(0, null, favs);
		assertEquals("粤海酒家", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// The favourites row shows a shorter address than the detail page's tv_address.
		assertEquals("深南大道6008号", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
		// Counts the dispatcher threads before more screens open, for comparison after the second
		// round.
		long dispatchers = dispatchers();

		a.findViewById(R.id.iv_collection).performClick();// a second tap takes it out again
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		ListView none = (ListView) start(CollectionActivity.class, new Intent()).findViewById(R.id.listview);
		waitFor(() -> none.getAdapter() != null);
		assertEquals(0, none.getAdapter().getCount());
		assertEquals(dispatchers, dispatchers());// the screens and their lists post through one request queue
	}

	static long dispatchers() {
		// Each Volley RequestQueue starts its own NetworkDispatcher threads, so a rise in this
		// count means a new queue was created.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	public void anUnknownRestaurantToastsTheRefusalAndHidesTheVouchers() throws Exception {
		// A hand-built bean for a merchant id the server does not know, with an empty 360 path.
		MernoBean m = new MernoBean();
		m.setMerno_id("M999");
		m.setName("已关闭的店");
		m.setPath_360("");
		DiningDetailActivity a = start(DiningDetailActivity.class, new Intent().putExtra("bean", m));
		// The voucher list is hidden only after the server's refusal arrives, so its hiding marks
		// the end of the wait.
		waitFor(() -> a.findViewById(R.id.listview).getVisibility() == View.GONE);
		assertEquals(View.GONE, a.findViewById(R.id.ll_youhui).getVisibility());
		assertEquals("商家不存在", ShadowToast.getTextOfLatestToast());
		// An empty path_360 leaves the 360 link hidden.
		assertEquals(View.GONE, a.findViewById(R.id.tv_tip).getVisibility());// no 360 view
	}

	@Test
	public void aScanOnHomeOpensTheScannedRestaurantsMenu() throws Exception {
		MainActivity home = start(MainActivity.class, new Intent());
		home.findViewById(R.id.iv_scanning).performClick();
		ShadowActivity.IntentForResult scan = forResult(home);
		assertEquals(Hootuu.class.getName(), scan.intent.getComponent().getClassName());
		// RESULT_OK carries the scanned id under Hootuu.KEY_SCANNED_ID; home looks the restaurant
		// up before starting the menu, so that start is awaited.
		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Hootuu.KEY_SCANNED_ID, "M003"));
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] menu = new Intent[1];
		waitFor(() -> (menu[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(DianCanActivity.class.getName(), menu[0].getComponent().getClassName());
		assertEquals("M003", menu[0].getStringExtra("id"));
		// The name comes from the server's data for M003, as the scan result carries only the id.
		assertEquals("蓝海西餐厅", menu[0].getStringExtra("name"));
	}
}
