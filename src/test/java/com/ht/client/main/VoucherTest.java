/*
 * Covers vouchers and red packets. VolumeActivity lists the published vouchers, and CouponActivity
 * shows one voucher and claims it. CodeActivity and RedParketActivity list what the guest holds,
 * and CreateCodeActivity draws a held item's number as a QR code. post talks to TestServer
 * directly to seed guests and to read counts before and after the app acts. voucherFromList, claim
 * and fromRestaurantPage replay the app's own navigation by taking each started intent from the
 * shadow. Guests made by freshGuest are new, so their holdings start empty.
 */
package com.ht.client.main;

import static com.ht.client.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ht.client.TestServer;
import com.ht.client.bean.CouponBean;
import com.ht.client.bean.MernoBean;
import com.ht.client.util.PreferenceUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Sends one request to the server replacement as the app does, for setting up and checking its state. */
	static JSONObject post(Object... kv) throws Exception {
		JSONObject q = new JSONObject();
		// Arguments are read as key then value, so kv must have an even length with a String at
		// every even index; an odd length fails on kv[i + 1].
		for (int i = 0; i < kv.length; i += 2)
			q.put((String) kv[i], kv[i + 1]);
		// The whole request is one URL-encoded query parameter, jsonParameters, sent as a GET to
		// the /diancan/App path.
		URL url = new URL(TestServer.base + "/diancan/App?jsonParameters=" + URLEncoder.encode(q.toString(), "UTF-8"));
		try (InputStream in = url.openStream()) {
			// The reply body is read in full and parsed as one UTF-8 JSON object.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers a fresh guest and stores its token as the login does; returns the token. */
	static String freshGuest() throws Exception {
		// nanoTime gives a new guest id on every call, so the guest has no earlier claims or
		// draws; for example, My Vouchers later holds exactly one row.
		String id = "v" + System.nanoTime();
		post("trxcode", "T_GuestRegister", "guest_id", id, "password", "123456");
		String token = post("trxcode", "T_GuestLogin", "guest_id", id, "password", "123456").getJSONObject("resBody")
				.getString("token");
		// The screens treat the guest as logged in from these two stored values.
		PreferenceUtils.putString("token", token);
		PreferenceUtils.putString("username", id);
		return token;
	}

	/**
	 * Looks up a published voucher by pub_id in the full list; it returns null when none matches,
	 * and callers that read a field from it then fail.
	 */
	static JSONObject published(String pubId) throws Exception {
		JSONArray l = post("trxcode", "Q_AllCoupons").getJSONObject("resBody").getJSONArray("datas");
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).getString("pub_id").equals(pubId))
				return l.getJSONObject(i);
		return null;
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static View row(ListView l, int position) {
		return l.getAdapter().getView(position, null, l);
	}

	/** The voucher list as home opens it, and the voucher screen as its row opens it. */
	static Intent voucherFromList(String pubId) throws Exception {
		// The list loads asynchronously; a non-null adapter marks that the reply has arrived.
		VolumeActivity v = open(VolumeActivity.class, new Intent());
		waitFor(() -> list(v).getAdapter() != null);
		ListView l = list(v);
		// Clicks every row whose pub_id matches; the first recorded start is returned, or null if
		// no row matched.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((CouponBean) l.getAdapter().getItem(i)).getPub_id().equals(pubId))
				l.performItemClick(row(l, i), i, i);
		return shadowOf(v).getNextStartedActivity();
	}

	/** Taps a voucher's claim and waits for the screen to close on the reply. */
	static CouponActivity claim(Intent voucher) throws Exception {
		CouponActivity c = open(CouponActivity.class, voucher);
		c.findViewById(R.id.btn_get).performClick();
		// Both an accepted and a refused claim must finish the screen, or this wait never sees it
		// closed.
		waitFor(c::isFinishing);
		return c;
	}

	@Test
	public void listShowsThePublishedVouchersAndARowOpensItsVoucher() throws Exception {
		VolumeActivity v = open(VolumeActivity.class, new Intent());
		waitFor(() -> list(v).getAdapter() != null);
		ListView l = list(v);
		// The list shows one row per published voucher, matched against the server's own count.
		assertEquals(post("trxcode", "Q_AllCoupons").getJSONObject("resBody").getJSONArray("datas").length(),
				l.getAdapter().getCount());
		View first = row(l, 0);
		assertEquals("20元", text(first, R.id.tv_behind));
		assertEquals("100元", text(first, R.id.tv_price));
		// The sold count shown is the server's down_count for P001.
		assertEquals("已售" + published("P001").getString("down_count"), text(first, R.id.tv_use));
		l.performItemClick(first, 0, 0);
		Intent next = shadowOf(v).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("P001", ((CouponBean) next.getSerializableExtra("bean")).getPub_id());
		assertEquals("粤海酒家", next.getStringExtra("name"));
		assertEquals("广东省深圳市福田区深南大道6008号", next.getStringExtra("address"));

		CouponActivity c = open(CouponActivity.class, next);
		JSONObject p = published("P001");
		// The remainder is init_count − down_count, read fresh from the server.
		assertEquals("剩余" + (p.getInt("init_count") - p.getInt("down_count")) + "份", text(c, R.id.tv_remain));
		assertEquals("粤海酒家", text(c, R.id.tv_dinner_name));
		assertEquals("满100送20", text(c, R.id.tv_detail));
		assertEquals("有效时间:2030-12-31结束", text(c, R.id.tv_time));
		assertEquals("广东省深圳市福田区深南大道6008号", text(c, R.id.tv_address));
	}

	@Test
	public void claimAddsTheVoucherToMyVouchersWhichShowsItsCode() throws Exception {
		String token = freshGuest();
		// Reads down_count before claiming so the claim can be shown to add exactly one.
		int before = published("P004").getInt("down_count");
		claim(voucherFromList("P004"));
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, published("P004").getInt("down_count"));

		CodeActivity mine = open(CodeActivity.class, new Intent());
		waitFor(() -> list(mine).getAdapter() != null);
		// The fresh guest holds only the voucher just claimed.
		assertEquals(1, list(mine).getAdapter().getCount());
		View r = row(list(mine), 0);
		assertEquals("满100送10", text(r, R.id.tv_dinner));
		// Opened without isUser, the list hides the pick control, and tv_shiyong opens the code
		// instead.
		assertEquals(View.GONE, r.findViewById(R.id.tv_user).getVisibility());
		r.findViewById(R.id.tv_shiyong).performClick();
		Intent show = shadowOf(mine).getNextStartedActivity();
		assertEquals(CreateCodeActivity.class.getName(), show.getComponent().getClassName());
		String code = show.getStringExtra("code");
		assertEquals(post("trxcode", "Q_GuestCouponsCanUse", "token", token, "merno_id", "").getJSONObject("resBody")
				.getJSONArray("datas").getJSONObject(0).getString("coupon_no"), code);// the number the claim made

		CreateCodeActivity s = open(CreateCodeActivity.class, show);
		assertEquals(code, text(s, R.id.tv_code));
		// Reads the shown bitmap back into text: the pixels are copied row by row into an ARGB
		// array, binarised and decoded as a QR code, which must give the voucher number.
		Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
		assertEquals(code, new QRCodeReader().decode(bits).getText());
	}

	@Test
	public void aSecondClaimIsRefusedAndWithoutATokenTheVoucherScreensOpenTheLogin() throws Exception {
		freshGuest();
		Intent voucher = voucherFromList("P003");
		claim(voucher);
		// down_count after the first claim; the refused second claim must leave it unchanged.
		int after = published("P003").getInt("down_count");
		claim(voucher);
		assertEquals("当前优惠券您已领取过了,请选择其他的优惠券", ShadowToast.getTextOfLatestToast());
		assertEquals(after, published("P003").getInt("down_count"));

		// Logged out again: the claim button and both holdings screens must each start the login.
		PreferenceUtils.putString("token", "");
		CouponActivity c = open(CouponActivity.class, voucher);
		c.findViewById(R.id.btn_get).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		for (Class<? extends Activity> screen : new Class[] { CodeActivity.class, RedParketActivity.class }) {
			Activity a = open(screen, new Intent());
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aVoucherCallsItsRestaurantAndItsAddressOpensTheMapFromTheListAndFromTheRestaurantsPage()
			throws Exception {
		// Stores a user position in preferences under these two keys before any map screen opens.
		PreferenceUtils.putString("latitude", "22.5431");
		PreferenceUtils.putString("LONGITUDE", "114.0579");
		// From the list the voucher carries P003's restaurant phone and latitude; from the
		// restaurant page it carries the page bean's values.
		callAndMap(voucherFromList("P003"), "tel:0755-82000003", "22.5484");// 蓝海西餐厅
		callAndMap(fromRestaurantPage(), "tel:0755-83000001", "22.5431");// 粤海酒家
	}

	static void callAndMap(Intent voucher, String tel, String latitude) {
		CouponActivity c = open(CouponActivity.class, voucher);
		c.findViewById(R.id.fl_phone).performClick();
		// The phone control starts a dial intent with the restaurant's number, not a direct call.
		Intent call = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(tel, call.getDataString());
		c.findViewById(R.id.ll_address).performClick();
		Intent map = shadowOf(c).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(latitude, map.getStringExtra("latitude"));
		// Building LocationActivity runs its parsing of the coordinates, and the check passes as
		// long as that does not throw.
		open(LocationActivity.class, map);// parses the restaurant's coordinates
	}

	/** 粤海酒家's page as the restaurant list opens it, and the voucher screen as its first voucher row opens it. */
	static Intent fromRestaurantPage() throws Exception {
		// A MernoBean filled as the restaurant list would pass it; the page's voucher list then
		// comes from TestServer.
		MernoBean m = new MernoBean();
		m.setMerno_id("M001");
		m.setName("粤海酒家");
		m.setTelephone("0755-83000001");
		m.setPlace_latitude("22.5431");
		m.setPlace_longitude("114.0579");
		DiningDetailActivity d = open(DiningDetailActivity.class, new Intent().putExtra("bean", m));
		ListView l = (ListView) d.findViewById(R.id.listview);
		waitFor(() -> l.getAdapter() != null);
		l.performItemClick(row(l, 0), 0, 0);
		return shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void myRedPacketsListTheUsableOnesAndShowTheirCode() throws Exception {
		// Logs in a seeded guest whose red packets already exist, instead of a fresh guest.
		String token = post("trxcode", "T_GuestLogin", "guest_id", "13800138000", "password", "123456")
				.getJSONObject("resBody").getString("token");
		PreferenceUtils.putString("token", token);
		RedParketActivity r = open(RedParketActivity.class, new Intent());
		waitFor(() -> list(r).getAdapter() != null);
		JSONArray usable = post("trxcode", "Q_GuestRedBagsCanUse", "token", token, "merno_id", "")
				.getJSONObject("resBody").getJSONArray("datas");// the seeded ones but the expired RB000003
		ListView l = list(r);
		// The screen shows exactly the usable red packets in the server's order, since row 0
		// matches datas[0].
		assertEquals(usable.length(), l.getAdapter().getCount());
		View first = row(l, 0);
		String no = usable.getJSONObject(0).getString("redbag_no");
		assertEquals("红包编号" + no, text(first, R.id.tv_dinner));
		assertEquals("到期时间:2030-12-31", text(first, R.id.tv_time));
		first.findViewById(R.id.tv_shiyong).performClick();
		Intent show = shadowOf(r).getNextStartedActivity();
		assertEquals(CreateCodeActivity.class.getName(), show.getComponent().getClassName());
		// The code screen receives the red packet's number as its code.
		assertEquals(no, show.getStringExtra("code"));
	}

	@Test
	public void lotteryResultShowsThePrizeAndTheServerRecordsTheDraw() throws Exception {
		String token = freshGuest();
		// Clears earlier log lines so the wait below sees only this activity's reply.
		ShadowLog.clear();
		// The result extra is the prize level; R3 is shown as the third-prize text.
		LuckyActivity a = open(LuckyActivity.class, new Intent().putExtra("result", "R3"));
		assertEquals("三等奖", text(a, R.id.tv_result));
		// Waits until the app's draw request has been answered, which it logs under HTClient with
		// a response: prefix, before the test draws itself.
		waitFor(() -> ShadowLog.getLogsForTag("HTClient").stream().anyMatch(l -> l.msg.startsWith("response:")));
		// the app's draw was the guest's first: a second one is the guest's second
		assertEquals("2", post("trxcode", "Q_LotteryInsert", "token", token, "lottery_level", "R0")
				.getJSONObject("resBody").getString("count"));
	}
}
