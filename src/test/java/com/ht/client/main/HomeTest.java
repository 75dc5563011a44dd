/*
 * Robolectric tests of the home tab and the back key, against the local TestServer. back() sends a
 * back key-down straight to an activity's onKeyDown, which reaches the exit logic without a real
 * window. The tests cover the double-back exit from the tabs, a plain back on another screen, the
 * home banners, indicator dots and shortcuts that open DiningActivity, and the first-run tip.
 * Preferences such as isfirst, token and city are stored before each screen is built because the
 * screens read them when created.
 */
package com.ht.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ht.client.TestServer;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.view.PageIndicatorView;

import java.security.Permission;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void doubleBackOnTheTabsClearsTheTokenAndExits() {
		// Storing isfirst keeps the first-run TipActivity from starting over home, as the last
		// test shows it does without it.
		PreferenceUtils.putString("isfirst", "true");
		PreferenceUtils.putString("token", "t1");
		TabManagerActivity tabs = Robolectric.setupActivity(TabManagerActivity.class);
		// The tabs host their screens as child activities; the current one on start is home.
		Activity home = tabs.getCurrentActivity();
		assertEquals(MainActivity.class, home.getClass());
		back(home);
		// The first back only warns, so home must still be running.
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A one-element array, so the anonymous SecurityManager can record the status it was asked
		// to exit with.
		int[] exit = { -1 };
		SecurityManager old = System.getSecurityManager();
		// System.exit would end the JVM running the tests, so checkExit records the status and
		// refuses by throwing; the empty checkPermission lets every other check pass so installing
		// the manager breaks nothing else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("no exit in a test");
			}
		});
		try {
			back(home);
		} catch (SecurityException e) {
			// System.exit(0) refused
		} finally {
			// Restored in finally so later tests never run under the refusing manager.
			System.setSecurityManager(old);
		}
		// exit stays -1 unless the second back called System.exit, so 0 proves the exit was
		// attempted with status 0.
		assertEquals(0, exit[0]);
		assertEquals("", PreferenceUtils.getString("token"));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void backElsewhereJustClosesTheScreen() {
		PreferenceUtils.putString("token", "t2");
		// A screen other than home: back just closes it and leaves the stored token as it was.
		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		back(set);
		assertTrue(set.isFinishing());
		assertEquals("t2", PreferenceUtils.getString("token"));
	}

	/**
	 * NATIVE graphics mode makes draw() paint real pixels, which the dot colours are read from.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeShowsBannersAndCityAndOpensTheRestaurantLists() throws Exception {
		PreferenceUtils.putString("isfirst", "true");
		PreferenceUtils.putString("city", "深圳");
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		assertEquals("深圳", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
		ViewPager pager = home.findViewById(R.id.whatsnew_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		PageIndicatorView dots = home.findViewById(R.id.dot_view);
		pager.setCurrentItem(2);
		// The indicator is drawn into its own bitmap of its laid-out size and sampled at
		// mid-height.
		Bitmap b = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(b));
		int w = b.getWidth(), h = b.getHeight();// three dots 20dp apart in 80dp
		// With page 2 current, the point at w/4 falls on an unselected dot and the point at 3w/4
		// on the selected one.
		assertEquals(home.getResources().getColor(R.color.view_dot_normal), b.getPixel(w / 4, h / 2));
		assertEquals(home.getResources().getColor(R.color.view_dot_selected), b.getPixel(w * 3 / 4, h / 2));
		int[] ids = { R.id.iv_min, R.id.iv_riben, R.id.iv_xican, R.id.iv_xiang, R.id.iv_jiang, R.id.ll_dining,
				R.id.iv_other };
		// The expected type and typename come from the server's own Q_CookTypes reply, so the
		// shortcuts are checked against the server's list and not against copied values.
		JSONArray types = AccountTest.post("Q_CookTypes").getJSONObject("resBody").getJSONArray("datas");
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity its own click started.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(DiningActivity.class.getName(), next.getComponent().getClassName());
			// The first types.length() buttons must map to the cuisine types in order; any button
			// past that must open the unfiltered 全部分类 list.
			if (i < types.length()) {
				assertEquals(types.getJSONObject(i).getString("type"), next.getStringExtra("type"));
				assertEquals(types.getJSONObject(i).getString("name"), next.getStringExtra("typename"));
			} else {
				assertEquals("全部分类", next.getStringExtra("typename"));
			}
		}
		home.findViewById(R.id.ll_schedule).performClick();
		assertEquals(VolumeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstRunShowsTheTipOnceAndATapClosesIt() {
		// With no isfirst stored, creating home starts TipActivity.
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		Intent tip = shadowOf(home).getNextStartedActivity();
		assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
		TipActivity t = Robolectric.buildActivity(TipActivity.class, tip).setup().get();
		t.findViewById(R.id.ll_root).performClick();
		assertTrue(t.isFinishing());
		// A second home starts nothing, so the tip is shown only once.
		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
