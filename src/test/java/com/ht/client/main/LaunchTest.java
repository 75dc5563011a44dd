/*
 * Robolectric tests of LaucherActivity's start-up: it stores a position, gets a version reply from
 * the local TestServer, logs a stored guest in, and two seconds later opens WelcomeActivity or the
 * tabs. after2s() pins that delay on Robolectric's paused main looper, and dialog() waits until
 * the latest dialog shown is of a given class. The version test changes what the server reports
 * through a system property that is cleared afterwards. start() also prints the visible texts of
 * the first screen and draws it to target/start-screen.png, so a run leaves a picture of it.
 */
package com.ht.client.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ht.client.TestServer;
import com.ht.client.dialog.DownVersionDialog;
import com.ht.client.dialog.TipDialog;
import com.ht.client.dialog.VersionDialog;
import com.ht.client.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private static LaucherActivity launch() {
		// Each call builds a fresh launcher, which reads the stored preferences and sends its
		// requests during setup().
		return Robolectric.buildActivity(LaucherActivity.class).setup().get();
	}

	/** Waits for the version reply, checks that the launcher moves on 2 s later, and gives the screen it opens. */
	private static Intent after2s(Activity launcher) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The delayed start sits on the paused main looper; the wait ends once the reply has
		// scheduled it, giving a task time to measure from.
		TestServer.waitFor(() -> main.getNextScheduledTaskTime().toMillis() > 0);
		// 1999 ms is one short of the delay, so nothing may have started yet; the next 1 ms must
		// fire it, pinning the delay to exactly 2000 ms.
		main.idleFor(Duration.ofMillis(1999));
		assertNull(shadowOf(launcher).peekNextStartedActivity());
		main.idleFor(Duration.ofMillis(1));
		assertTrue(launcher.isFinishing());
		// Unlike peek above, this takes the intent off the queue.
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static Dialog dialog(Class<? extends Dialog> type) throws InterruptedException {
		// The dialog appears only after a reply, so this polls until the latest dialog has the
		// wanted class.
		TestServer.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The start: the launcher on a first run, up to the screen it opens, whose views are printed and drawn to a PNG. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		System.out.println("Server replacement at " + TestServer.base + "; starting LaucherActivity");
		LaucherActivity launcher = launch();
		// Written by the launcher during setup(), under the same keys that DiningTest and
		// LocationTest preset.
		assertEquals("22.5431", PreferenceUtils.getString("latitude"));// the location stand-in's fix
		assertEquals("114.0579", PreferenceUtils.getString("LONGITUDE"));
		Intent next = after2s(launcher);
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		View screen = welcome.getWindow().getDecorView();
		System.out.println("The launcher opened " + next.getComponent().getShortClassName() + ", which shows:");
		printTexts(screen);
		// Sized to the decor view's laid-out size; under NATIVE graphics the bitmap gets real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Placed under target so the picture lies with the build output; mkdirs covers a fresh
		// checkout.
		File png = new File("target", "start-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Drawn to " + png.getAbsolutePath());

		((ViewPager) welcome.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(2);
		// Lets the pager settle on its last page before the button shown on it is tapped.
		ShadowLooper.idleMainLooper();
		welcome.findViewById(R.id.iv_welcome).performClick();
		assertEquals(TabManagerActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	/** Prints each visible text, and each other named view as [type id]. */
	private static void printTexts(View v) {
		// Hidden views and views with no area on screen are skipped together with their children,
		// so only what is visible is printed.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
			return;
		// Other views are printed only with an id from the app's own resource package (top byte
		// 0x7f), which getResourceEntryName can name; framework ids are skipped.
		if (v instanceof TextView)
			System.out.println("  " + ((TextView) v).getText());
		else if (v.getId() > 0 && v.getId() >>> 24 == 0x7f)
			System.out.println("  [" + v.getClass().getSimpleName() + " " + v.getResources().getResourceEntryName(v.getId()) + "]");
		// Children are visited depth-first in drawing order, so the printout follows the layout
		// from top to bottom.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	@Test
	public void storedUserIsLoggedInAndTheTabsOpen() throws Exception {
		PreferenceUtils.putString("isfirst", "true");
		// The token and guest_id are then blanked, so a non-empty token and the restored guest_id
		// after launch show that the launcher logged in by itself.
		String name = AccountTest.guest()[0];// holds "+", sent encoded as the login does
		PreferenceUtils.putString("token", "");
		PreferenceUtils.putString("guest_id", "");
		LaucherActivity launcher = launch();
		TestServer.waitFor(() -> !PreferenceUtils.getString("token").isEmpty());
		assertEquals(name, PreferenceUtils.getString("guest_id"));
		Intent next = after2s(launcher);
		assertEquals(TabManagerActivity.class.getName(), next.getComponent().getClassName());

		// Built from the intent the launcher started, as the real switch would.
		TabManagerActivity tabs = Robolectric.buildActivity(TabManagerActivity.class, next).setup().get();
		TabHost host = tabs.getTabHost();
		String[] labels = new String[3];
		Class<?>[] screens = new Class<?>[3];
		for (int i = 0; i < 3; i++) {
			// Each tab is selected in turn so its child activity is created and shown before its
			// label and class are read.
			host.setCurrentTab(i);
			labels[i] = ((TextView) host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_text)).getText().toString();
			screens[i] = tabs.getCurrentActivity().getClass();
			assertTrue(tabs.getCurrentActivity().getWindow().getDecorView().isShown());
		}
		assertArrayEquals(new String[] { "首页", "买单", "我的" }, labels);
		assertArrayEquals(new Class<?>[] { MainActivity.class, PayActivity.class, MyActivity.class }, screens);
	}

	@Test
	public void newerVersionOffersTheDownloadOrGoesOn() throws Exception {
		// Set before launch so the version reply reports V2.0; cleared in finally so later tests
		// see the default version again.
		System.setProperty("diancan.server.version", "V2.0");
		try {
			launch();
			Dialog ask = dialog(VersionDialog.class);
			assertEquals("版本更新", text(ask, R.id.tv_dialog_title));
			// Confirming closes the question and starts the download in a second dialog.
			ask.findViewById(R.id.btn_sure).performClick();
			assertFalse(ask.isShowing());
			Dialog down = dialog(DownVersionDialog.class);
			// The download runs in the background; the progress text turning to 下载完成 marks its
			// end.
			TestServer.waitFor(() -> text(down, R.id.tv_progress).startsWith("下载完成"));
			File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "haochida.apk");
			// The saved APK must match the served file byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/haochida.apk").toPath()), Files.readAllBytes(apk.toPath()));

			// A second launch: cancelling goes straight on to WelcomeActivity, with no looper
			// idling and so without the 2 s delay.
			LaucherActivity launcher = launch();
			dialog(VersionDialog.class).findViewById(R.id.btn_cancel).performClick();
			assertEquals(WelcomeActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
			assertTrue(launcher.isFinishing());
		} finally {
			System.clearProperty("diancan.server.version");
		}
	}

	@Test
	public void offlineShowsTheTipWhichOpensTheNetworkSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LaucherActivity launcher = launch();
		Dialog tip = dialog(TipDialog.class);
		// 3 s of idling, past the 2 s start delay, must still start nothing while the tip is up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(launcher).peekNextStartedActivity());
		tip.findViewById(R.id.btn_sure).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
	}
}
