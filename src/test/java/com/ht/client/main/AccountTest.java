/*
 * Drives the account screens under Robolectric against the test server: each test fills fields or
 * clicks views, waits with TestServer.waitFor for the reply, then checks toasts, stored
 * preferences, started intents and, through post(), the server's own state. guest() sets up a
 * fresh logged-in account so tests do not share users, while "13800138000" with password "123456"
 * is an account the server already knows.
 */
package com.ht.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ht.client.TestServer;
import com.ht.client.util.PreferenceUtils;

import java.io.File;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Once per class is enough, because TestServer.start reuses a running server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** A trxcode sent straight to the server replacement (to set up or check its state). */
	static JSONObject post(String trxcode, String... kv) throws Exception {
		JSONObject q = new JSONObject().put("trxcode", trxcode);
		// kv alternates key and value; an odd count runs past the end of the array.
		for (int i = 0; i < kv.length; i += 2)
			q.put(kv[i], kv[i + 1]);
		// The JSON request travels URL-encoded in the jsonParameters query parameter.
		URL url = new URL(TestServer.base + "/diancan/App?jsonParameters=" + URLEncoder.encode(q.toString(), "UTF-8"));
		try (InputStream in = url.openStream()) {
			// The reply body is read whole and parsed as UTF-8 JSON; the tests read resCode and
			// resBody from it.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A new guest on the server, logged in there (the name encoded as the app does); stored as the login screen does. */
	static String[] guest() throws Exception {
		// nanoTime keeps each name unique; the "+" becomes "%2B" in id, which is what the server
		// is given, while the preferences keep the plain name.
		String name = "g+" + System.nanoTime(), id = URLEncoder.encode(name, "UTF-8");
		post("T_GuestRegister", "guest_id", id, "password", "pw");
		String token = post("T_GuestLogin", "guest_id", id, "password", "pw").getJSONObject("resBody").getString("token");
		// The same four preferences the login screen writes, so screens started after this take
		// the guest as logged in.
		PreferenceUtils.putString("token", token);
		PreferenceUtils.putString("guest_id", name);
		PreferenceUtils.putString("username", name);
		PreferenceUtils.putString("password", "pw");
		return new String[] { name, token };
	}

	/** The guest's photo as the server now holds it. */
	private static String logo(String token) {
		try {
			return post("Q_GuestInfo", "token", token).getJSONObject("resBody").getString("logo_image");
		} catch (Exception e) {
			// Wrapped as an unchecked error so logo can be called inside a waitFor lambda, whose
			// BooleanSupplier cannot throw checked exceptions.
			throw new AssertionError(e);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call sees the next launch
		// in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void registerStoresTheNewNameAndPasswordOnTheServer() throws Exception {
		// A space, Chinese characters and "+" in the name test the encoding on the way to the
		// server.
		String name = "新 用户+" + System.nanoTime();
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		type(reg, R.id.et_username, name);
		type(reg, R.id.et_password, "secret");
		reg.findViewById(R.id.btn_regist).performClick();
		// The register screen finishes on success, which ends the wait.
		TestServer.waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(name, PreferenceUtils.getString("username"));
		// "0000", the success code, for the encoded name and new password shows the server stored
		// both.
		assertEquals("0000", post("T_GuestLogin", "guest_id", URLEncoder.encode(name, "UTF-8"), "password", "secret")
				.getString("resCode"));
	}

	@Test
	public void registerRefusesATakenNameWithTheServersMessage() throws Exception {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		type(reg, R.id.et_username, "13800138000");
		type(reg, R.id.et_password, "other");
		reg.findViewById(R.id.btn_regist).performClick();
		// A refusal does not finish the screen, so the wait is for the first toast.
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		// "1002" for the other password shows the existing account was not changed.
		assertEquals("1002", post("T_GuestLogin", "guest_id", "13800138000", "password", "other").getString("resCode"));
	}

	@Test
	public void loginStoresTheAccountAndReturns10() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_username, "13800138000");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		TestServer.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Result code 10 is what the caller of the login screen receives on success.
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals("13800138000", PreferenceUtils.getString("username"));
		assertEquals("123456", PreferenceUtils.getString("password"));
		assertEquals("13800138000", PreferenceUtils.getString("guest_id"));
		String token = PreferenceUtils.getString("token");
		// The stored token must be one the server accepts.
		assertEquals("0000", post("Q_GuestInfo", "token", token, "guest_id", "13800138000").getString("resCode"));
	}

	@Test
	public void loginShowsTheServersRefusal() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.et_username, "13800138000");
		type(login, R.id.et_password, "wrong");
		login.findViewById(R.id.btn_login).performClick();
		TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_username, "nobody" + System.nanoTime());
		login.findViewById(R.id.btn_login).performClick();
		// The second wait needs the toast text to change from the first refusal.
		TestServer.waitFor(() -> !"密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A refused login stores no token; the preference reads as an empty string.
		assertEquals("", PreferenceUtils.getString("token"));
	}

	@Test
	public void myTabShowsTheAccountAndOpensItsScreens() throws Exception {
		String name = guest()[0];
		MyActivity my = Robolectric.setupActivity(MyActivity.class);
		TestServer.waitFor(() -> text(my, R.id.tv_person).equals(name));
		assertEquals(name, text(my, R.id.tv_person));
		// ids and screens are parallel arrays: clicking ids[i] must launch screens[i].
		int[] ids = { R.id.btn_setting, R.id.tv_collection, R.id.ll_reservation, R.id.ll_dining, R.id.ll_record,
				R.id.btn_message };
		Class<?>[] screens = { SettingActivity.class, CollectionActivity.class, OrderReservationActivity.class,
				OrderDiningActivity.class, OrderRecordActivity.class, MessageActivity.class };
		for (int i = 0; i < ids.length; i++) {
			my.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), next(my));
		}
		ListView rows = my.findViewById(R.id.listview);
		int[] icons = { R.drawable.my_daijinjuan, R.drawable.my_hongbao, R.drawable.my_duihuanjuan };
		// The first three rows' icons, checked by the drawable resource each background was made
		// from.
		for (int i = 0; i < 3; i++)
			assertEquals(icons[i], shadowOf(rows.getChildAt(i).findViewById(R.id.iv_item_icon).getBackground())
					.getCreatedFromResId());
		shadowOf(rows).performItemClick(0);
		assertEquals(CodeActivity.class.getName(), next(my));
		shadowOf(rows).performItemClick(1);
		assertEquals(RedParketActivity.class.getName(), next(my));
		shadowOf(rows).performItemClick(2);
		// The third row only shows a toast and starts nothing.
		assertEquals("等待下一版本开发中", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myTabWithoutAValidTokenOpensTheLogin() throws Exception {
		MyActivity my = Robolectric.setupActivity(MyActivity.class);
		// With no stored token the prompt shows at once, without a wait.
		assertEquals("请登录", text(my, R.id.tv_person));
		my.findViewById(R.id.iv_login).performClick();
		IntentForResult login = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The photo view opens the login for a result with request code 0, while the name opens it
		// plainly.
		assertEquals(0, login.requestCode);
		my.findViewById(R.id.tv_person).performClick();
		assertEquals(LoginActivity.class.getName(), next(my));
		// a token the server does not know
		PreferenceUtils.putString("token", "stale");
		MyActivity stale = Robolectric.setupActivity(MyActivity.class);
		// The stale token shows up only after a reply, so the wait is for a started activity.
		TestServer.waitFor(() -> shadowOf(stale).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), next(stale));
	}

	@Test
	public void photoFromTheCameraIsCroppedUploadedAndShown() throws Exception {
		String[] g = guest();
		// External storage is reported as mounted for the photo file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MyActivity> c = Robolectric.buildActivity(MyActivity.class).setup();
		MyActivity my = c.get();
		TestServer.waitFor(() -> text(my, R.id.tv_person).equals(g[0]));
		my.findViewById(R.id.iv_login).performClick();
		// Item 0 of the photo dialog is the camera.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(7, camera.requestCode);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to the file whose path the dialog stored in "photo_url".
		assertEquals(Uri.fromFile(new File(PreferenceUtils.getString("photo_url"))), photo);
		// The camera result carries no data, yet the crop must get the photo's Uri, so the screen
		// goes by the stored path.
		shadowOf(my).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(9, crop.requestCode);
		assertEquals(photo, crop.intent.getData());
		// 150 by 150, the size the crop is asked for.
		Bitmap face = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.BLUE);
		shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		NetworkImageView iv = my.findViewById(R.id.iv_login);
		// The same bitmap object is shown at once, before any wait.
		assertSame(face, ((BitmapDrawable) iv.getDrawable()).getBitmap());
		// The server's logo stays empty until the upload has arrived.
		TestServer.waitFor(() -> !logo(g[1]).isEmpty());
		String logo = logo(g[1]);
		assertTrue(logo.endsWith(".png"));
		// The logo is a path under /diancan/ that the server serves back with content.
		try (InputStream in = new URL(TestServer.base + "/diancan/" + logo).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		// After a pause and resume the photo view takes its image from the uploaded logo's URL.
		c.pause().resume();
		TestServer.waitFor(() -> iv.getImageURL().endsWith(logo));
		assertEquals(TestServer.base + "/diancan/" + logo, iv.getImageURL());
	}

	@Test
	public void photoFromTheGalleryGoesToTheCrop() throws Exception {
		guest();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyActivity my = Robolectric.setupActivity(MyActivity.class);
		my.findViewById(R.id.iv_login).performClick();
		// Item 1 opens the gallery instead.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(8, gallery.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked Uri comes back as the result's data and must reach the crop unchanged.
		shadowOf(my).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
	}

	@Test
	public void settingsShowTheTextsAndLogoutEndsTheLogin() throws Exception {
		guest();
		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		ListView rows = set.findViewById(R.id.listview);
		// Row 0 checks for a new version and reports none.
		shadowOf(rows).performItemClick(0);
		assertEquals("当前版本已经是最新版本了", ShadowToast.getTextOfLatestToast());
		String[] titles = { "软件介绍", "版本声明", "许可协议" };
		int[] texts = { R.string.version, R.string.banquanshengming, R.string.xukexieyi };
		for (int i = 0; i < 3; i++) {
			// Rows 2 to 4 each start TextActivity with a title extra; building TextActivity from
			// that intent checks the title and text shown.
			shadowOf(rows).performItemClick(i + 2);
			Intent intent = shadowOf(set).getNextStartedActivity();
			assertEquals(titles[i], intent.getStringExtra("title"));
			TextActivity text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
			assertEquals(titles[i], text.getTitleText());
			assertEquals(set.getString(texts[i]), text(text, R.id.tv_content));
		}
		// A My screen opened before logout, to check that logout finishes it too.
		MyActivity my = Robolectric.setupActivity(MyActivity.class);
		// Row 5 logs out: it finishes the settings and My screens and opens the login with "exit"
		// set.
		shadowOf(rows).performItemClick(5);
		assertTrue(set.isFinishing());
		assertTrue(my.isFinishing());
		Intent intent = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("exit", false));
		// the My tab no longer takes the user as logged in
		MyActivity after = Robolectric.setupActivity(MyActivity.class);
		assertEquals("请登录", text(after, R.id.tv_person));
		// logging in again from there goes back to the tabs
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		// The login opened by logout starts with an empty name field.
		assertEquals("", text(login, R.id.et_username));
		type(login, R.id.et_username, "13800138000");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		TestServer.waitFor(login::isFinishing);
		// Started with "exit", a successful login opens TabManagerActivity.
		assertEquals(TabManagerActivity.class.getName(), next(login));
	}

	@Test
	public void feedbackIsKeptAsTheRestaurantsComment() throws Exception {
		String name = guest()[0];
		// "&", "%" and "#" test the text's encoding; nanoTime makes it findable among earlier
		// comments.
		String message = "菜很好吃 & 100% 推荐 #" + System.nanoTime();
		OpinionActivity op = Robolectric.buildActivity(OpinionActivity.class,
				new Intent().putExtra("id", "M004")).setup().get();
		// The surrounding spaces must be trimmed, since the stored message is compared without
		// them.
		type(op, R.id.edittext, "  " + message + " ");
		op.findViewById(R.id.tv_tip).performClick();
		TestServer.waitFor(op::isFinishing);
		assertEquals("感谢你的意见!谢谢", ShadowToast.getTextOfLatestToast());
		// The feedback is stored as a comment of restaurant M004, the id given to the screen.
		JSONArray datas = post("Q_MernoComments", "merno_id", "M004").getJSONObject("resBody").getJSONArray("datas");
		JSONObject kept = null;
		for (int i = 0; i < datas.length(); i++)
			if (datas.getJSONObject(i).getString("Message").equals(message))
				kept = datas.getJSONObject(i);
		// If no comment matched, kept stays null and this line fails the test.
		assertEquals(name, kept.getString("Guest_id"));
		// The score is stored as "5".
		assertEquals("5", kept.getString("Fenshu"));
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndABadToken() throws Exception {
		OpinionActivity op = Robolectric.buildActivity(OpinionActivity.class,
				new Intent().putExtra("id", "M004")).setup().get();
		type(op, R.id.edittext, "   ");
		op.findViewById(R.id.tv_tip).performClick();
		// Blank text is refused without a wait.
		assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
		PreferenceUtils.putString("token", "stale");
		type(op, R.id.edittext, "好");
		op.findViewById(R.id.tv_tip).performClick();
		TestServer.waitFor(() -> !"意见不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// A stale token gets the server's refusal, and the screen stays open.
		assertEquals("登录状态异常", ShadowToast.getTextOfLatestToast());
		assertFalse(op.isFinishing());
	}
}
