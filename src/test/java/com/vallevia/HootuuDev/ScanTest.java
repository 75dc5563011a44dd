/*
 * Exercises the app's scanning screens. The Hootuu splash makes sure a user id and its .ini file
 * exist, then starts VisualSearch for a result. ChannelPage reads a channel's links from that ini
 * and either unzips an AR scene for AREL or starts VideoStreamPlayer. AREL and the video player
 * are also tested on their own. Global.setTel names the current user and so which <id>.ini the
 * screens read, so ini must run before a screen is built. Channel files and streams come from
 * TestServer at base, and screens answer their caller through result codes and extras whose keys
 * start with P.
 */
package com.vallevia.HootuuDev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ht.client.TestServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Base URL of TestServer, set once before any test and used both to fetch channel files and to
	 * build stream links.
	 */
	static String base;
	/**
	 * Package holding the scan screens' resources and extra keys; resource ids are looked up by
	 * name in it, and extras are named P + ".KEY".
	 */
	static final String P = "com.ht.client.main";

	@BeforeClass
	public static void server() throws Exception {
		base = TestServer.start();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the splash as home's scan does (the restaurant page adds its diner and token) and waits for its next step. */
	private static Hootuu splash(String dinerId, String token) throws Exception {
		// The user id extra a234567 is passed on to VisualSearch unchanged, as the first test
		// checks.
		Intent i = new Intent(app(), Hootuu.class).putExtra(Hootuu.KEY_USER_ID, "a234567").putExtra("dinerId", dinerId);
		if (token != null)
			i.putExtra("token", token);
		Hootuu h = Robolectric.buildActivity(Hootuu.class, i).setup().get();
		// The splash either starts the scan after its setup or shows an error dialog; waiting for
		// either covers both outcomes.
		TestServer.waitFor(() -> shadowOf(h).peekNextStartedActivityForResult() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		return h;
	}

	/** The user's ini as VisualSearch leaves it, and the user id as the splash sets it. */
	private static void ini(String tel, String text) throws Exception {
		// Writes the user's ini, named after the tel, into the app's files directory so the splash
		// finds a known user.
		Files.write(new File(app().getFilesDir(), tel + ".ini").toPath(), text.getBytes("UTF-8"));
		Global.setTel(tel);
	}

	private static File fetch(String path, File to) throws Exception {
		to.getParentFile().mkdirs();
		// Copies a file served under /diancan/ into place, creating its folder first and replacing
		// any earlier copy.
		try (InputStream in = new URL(base + "/diancan/" + path).openStream()) {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return to;
	}

	private static List<String> inis() {
		// Names of the .ini files in the files directory, sorted so whole lists can be compared.
		return Arrays.stream(app().getFilesDir().list()).filter(n -> n.endsWith(".ini")).sorted().collect(Collectors.toList());
	}

	private static Map<String, String> lastHitOf(String type) {
		List<Map<String, String>> hits = ((__HootuuApplication) app())
				.getTracker(__HootuuApplication.TrackerName.APP_TRACKER).getSentHits();
		// Keeps only hits of the given type in the list the tracker returns; get then takes the
		// latest one and fails if none was sent.
		hits.removeIf(h -> !h.get("hitType").equals(type));
		return hits.get(hits.size() - 1);
	}

	@Test
	public void splashFetchesANewUserIdThenStartsTheScan() throws Exception {
		Hootuu h = splash("M001", "tk");
		ShadowActivity.IntentForResult next = shadowOf(h).getNextStartedActivityForResult();
		assertEquals(VisualSearch.class.getName(), next.intent.getComponent().getClassName());
		// The scan is started with request code 1119, and the user id, diner and token extras are
		// forwarded.
		assertEquals(1119, next.requestCode);
		assertEquals("a234567", next.intent.getStringExtra(Hootuu.KEY_USER_ID));
		assertEquals("M001", next.intent.getStringExtra("dinerId"));
		assertEquals("tk", next.intent.getStringExtra("token"));
		String id = Global.getTel();
		// With no ini present the splash fetched a new id, which carries the U_ prefix.
		assertTrue(id, id.startsWith("U_"));
		assertTrue(new File(app().getFilesDir(), id + ".ini").isFile());
		assertTrue(new File(app().getFilesDir(), "recomm.ini").isFile());
		// The new user is reported as a Guest event labelled with its id.
		assertEquals("Guest", lastHitOf("event").get("category"));
		assertEquals(id, lastHitOf("event").get("label"));
	}

	@Test
	public void splashKeepsTheKnownIdAndHandsTheScanResultBack() throws Exception {
		// Each code takes a different path back: RESULT_OK returns CUSTOMID as KEY_SCANNED_ID
		// (IMG7), 100 passes on the result extra (R1), and RESULT_CANCELED with no data returns an
		// empty scanned id.
		int[] codes = { Activity.RESULT_OK, 100, Activity.RESULT_CANCELED };
		for (int code : codes) {
			ini("U_known", "");
			Hootuu h = splash("", null);
			ShadowActivity.IntentForResult next = shadowOf(h).getNextStartedActivityForResult();
			assertEquals(VisualSearch.class.getName(), next.intent.getComponent().getClassName());
			assertEquals("U_known", Global.getTel());
			// A known user keeps its id and no other user ini is created; recomm.ini is written
			// either way.
			assertEquals(Arrays.asList("U_known.ini", "recomm.ini"), inis());
			Intent data = new Intent().putExtra(P + ".CUSTOMID", "IMG7").putExtra("result", "R1");
			shadowOf(h).receiveResult(next.intent, code, code == Activity.RESULT_CANCELED ? null : data);
			assertTrue(h.isFinishing());
			assertEquals(code, shadowOf(h).getResultCode());
			Intent back = shadowOf(h).getResultIntent();
			if (code == 100)
				assertEquals("R1", back.getStringExtra("result"));
			else
				assertEquals(code == Activity.RESULT_OK ? "IMG7" : "", back.getStringExtra(Hootuu.KEY_SCANNED_ID));
		}
	}

	@Test
	public void splashLeftDuringItsDelayGoesOnWhenItReturns() throws Exception {
		ini("U_known", "");
		ActivityController<Hootuu> hc = Robolectric.buildActivity(Hootuu.class, new Intent(app(), Hootuu.class)).setup();
		// The private timer field, read by reflection, becomes non-null once the splash's delay is
		// running.
		TestServer.waitFor(() -> ReflectionHelpers.getField(hc.get(), "timer") != null);
		// Leaving and returning through the full lifecycle while the delay runs must still end
		// with the scan started.
		hc.pause().stop().restart().start().resume();
		TestServer.waitFor(() -> shadowOf(hc.get()).peekNextStartedActivityForResult() != null);
		assertNotNull(shadowOf(hc.get()).peekNextStartedActivityForResult());
	}

	@Test
	public void cleaningAMissingFolderLeavesIt() {
		File none = new File(app().getCacheDir(), "none");
		// A folder that does not exist must make the cleaner neither throw nor create it.
		Global.CleanFolderRecursive(none);
		assertFalse(none.exists());
	}

	@Test
	public void splashWithoutAnIdShowsItsDialogWhoseOkCloses() throws Exception {
		// Saves the user service property so the finally block can restore it for the other tests.
		String service = System.getProperty("hootuu.userservice");
		// a reply that is no JSON, JSON without "ID", no network
		String[] answers = { base + "/diancan/none", base + "/diancan/App", "offline" };
		try {
			for (String answer : answers) {
				// Resets the recorded dialogs so each case sees only its own.
				ShadowAlertDialog.reset();
				ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (answer.equals("offline"))
					shadowOf(cm).setActiveNetworkInfo(null);
				else
					System.setProperty("hootuu.userservice", answer);
				Hootuu h = splash("", null);
				// Every case must end in a dialog, with no scan started.
				AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				assertNotNull(answer, d);
				assertNull(shadowOf(h).getNextStartedActivity());
				String msg = h.getString(h.getResources().getIdentifier(
						answer.equals("offline") ? "offline_tc" : "error_network_tc", "string", P));
				assertEquals(msg, shadowOf(d).getMessage().toString());
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// Runs whatever the OK click queued on the main looper before checking that the
				// splash finished.
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(h.isFinishing());
				// No user ini is left behind when fetching the id fails.
				assertEquals(Arrays.asList("recomm.ini"), inis());
			}
		} finally {
			System.setProperty("hootuu.userservice", service);
		}
	}

	private static int id(String name) {
		// Looks up an id by name in package P; an unknown name gives 0, and findViewById then
		// returns null.
		return app().getResources().getIdentifier(name, "id", P);
	}

	/** The channel page as VisualSearch opens it: the channel's photo is Channels/<cvsID>/foto.png. */
	private static ActivityController<ChannelPage> channel(String cvsID, String iniText, String... files) throws Exception {
		ini("U_chan", iniText);
		// Files always come from the server's C001 folder but are stored under the requested
		// channel, so C002 reuses C001's photo.
		File dir = new File(app().getExternalFilesDir("Channels"), cvsID);
		for (String f : files)
			fetch("Channels/C001/" + f, new File(dir, f));
		Intent i = new Intent(app(), ChannelPage.class).putExtra(P + ".CVSID", cvsID)
				.putExtra(P + ".FOTOPATH", new File(dir, "foto.png").getPath()).putExtra(P + ".TT", "Lunch");
		return Robolectric.buildActivity(ChannelPage.class, i).setup();
	}

	@Test
	public void channelPageOpensItsLinksAndPlaysTheSceneInAr() throws Exception {
		String web = base + "/diancan/pano.html", cart = base + "/diancan/images/coupon.png";
		// The [C001] section gives the scene AF and the link keys WP and PY, which [C001-Link]
		// resolves to the web page and the cart image.
		ChannelPage c = channel("C001", "[C001]\nAF=scene1\nWP=w\nPY=p\n[C001-Link]\nw=" + web + "\np=" + cart + "\n",
				"foto.png", "scene1.zip").get();
		assertEquals("Lunch", ((TextView) c.findViewById(id("textview_title"))).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) c.findViewById(id("imageview_foto"))).getDrawable()).getBitmap());
		c.findViewById(id("imageview_btnplay")).performClick();
		// The scene is unzipped off the main thread, so the AR start shows up later.
		TestServer.waitFor(() -> shadowOf(c).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(AREL.class.getName(), next.intent.getComponent().getClassName());
		// AREL is started with request code 95 on index.xml inside the unzipped cache folder.
		assertEquals(95, next.requestCode);
		assertEquals("C001", next.intent.getStringExtra(P + ".INITCVSID"));
		File cache = new File(next.intent.getStringExtra(P + ".AREL_CACHEDIRPATH"));
		assertEquals(new File(cache, "index.xml").getPath(), next.intent.getStringExtra(P + ".AREL_SCENE"));
		assertTrue(new File(cache, "index.xml").isFile());
		c.findViewById(id("imageview_btnweb")).performClick();
		// The web and cart buttons start viewers on the resolved link URLs.
		assertEquals(Uri.parse(web), shadowOf(c).getNextStartedActivityForResult().intent.getData());
		c.findViewById(id("imageview_btncart")).performClick();
		assertEquals(Uri.parse(cart), shadowOf(c).getNextStartedActivityForResult().intent.getData());
		// A -1 (RESULT_OK) answer from AREL makes the page empty the external cache and finish
		// with code 100.
		shadowOf(c).receiveResult(next.intent, -1, new Intent());
		assertEquals(0, app().getExternalCacheDir().list().length);
		assertEquals(100, shadowOf(c).getResultCode());
		assertTrue(c.isFinishing());
	}

	@Test
	public void channelPageLeftWhileUnzippingDropsTheSceneAndFreesPlay() throws Exception {
		ActivityController<ChannelPage> cc = channel("C001", "[C001]\nAF=scene1\n", "foto.png", "scene1.zip");
		ChannelPage c = cc.get();
		View play = c.findViewById(id("imageview_btnplay"));
		play.performClick();
		File scene = new File(app().getExternalCacheDir(), "scene1");
		// Polls for up to 100 × 50 ms = 5 s until the unzip has written index.xml, so the pause
		// lands mid-scene.
		for (int i = 0; i < 100 && !new File(scene, "index.xml").exists(); i++)
			Thread.sleep(50);
		cc.pause();
		// Pausing deletes the unzipped scene; the wait allows for a cleanup that runs off the main
		// thread.
		TestServer.waitFor(() -> !scene.exists());
		assertFalse(scene.exists());
		assertNull(shadowOf(c).getNextStartedActivity());
		// No AR screen was started, and play is enabled again for another try.
		assertTrue(play.isEnabled());
	}

	@Test
	public void channelPageWithAStreamPlaysItAndGoesBackWithItsChannel() throws Exception {
		String stream = base + "/diancan/Channels/C001/stream.mp4";
		// An ini with VS instead of AF makes play stream the linked video rather than unzip a
		// scene.
		ActivityController<ChannelPage> cc = channel("C002", "[C002]\nVS=v\n[C002-Link]\nv=" + stream + "\n", "foto.png");
		ChannelPage c = cc.get();
		c.findViewById(id("imageview_btnplay")).performClick();
		// The progress bar shows while the stream is being prepared.
		assertEquals(View.VISIBLE, c.findViewById(id("pbar_infin")).getVisibility());
		TestServer.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(VideoStreamPlayer.class.getName(), next.getComponent().getClassName());
		assertEquals(stream, next.getStringExtra(P + ".STREAMINGURL"));
		assertEquals("C002", next.getStringExtra(P + ".INITCVSID"));
		// The channel photo was fetched into C002 from the server's C001 folder.
		assertTrue(new File(app().getExternalFilesDir("Channels"), "C002/foto.png").length() > 0);

		c.onBackPressed();// ignored while play is pressed
		assertFalse(c.isFinishing());
		// After the full lifecycle, back works again and returns the channel together with the
		// page's ACTIVITY_NAME.
		cc.pause().stop().restart().start().resume();
		c.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		assertEquals(ChannelPage.ACTIVITY_NAME, shadowOf(c).getResultIntent().getStringExtra(P + ".FROMACTIVITY"));
		assertEquals("C002", shadowOf(c).getResultIntent().getStringExtra(P + ".INITCVSID"));
	}

	/** AREL as the channel page opens it, on the unzipped scene. */
	private static AREL arel() throws Exception {
		// Prepares the scene the way the channel page does, but unzips it here so AREL opens on a
		// ready cache.
		ini("U_chan", "[C001]\nAF=scene1\n");
		File cache = new File(app().getExternalCacheDir(), "scene1"), foto = fetch("Channels/C001/foto.png",
				new File(app().getExternalFilesDir("Channels"), "C001/foto.png"));
		fetch("Channels/C001/scene1.zip", new File(cache.getParentFile(), "scene1.zip"));
		// Unzips scene1.zip into the external cache, producing the scene1 folder with index.xml.
		new tools.Decompressor(cache.getParentFile(), new File(cache.getParentFile(), "scene1.zip")).unzip();
		Intent i = new Intent(app(), AREL.class).putExtra(P + ".INITCVSID", "C001")
				.putExtra(P + ".AREL_CACHEDIRPATH", cache.getPath()).putExtra(P + ".FOTOPATH", foto.getPath())
				.putExtra(P + ".AREL_SCENE", new File(cache, "index.xml").getPath());
		return Robolectric.buildActivity(AREL.class, i).setup().get();
	}

	@Test
	public void arelShowsThePhotoWhileNothingIsTrackedAndExitReturnsTheCache() throws Exception {
		AREL a = arel();
		ImageView foto = (ImageView) a.findViewById(id("imageview_foto"));
		TextView instr = (TextView) a.findViewById(id("textview_instr"));
		assertNotNull(((BitmapDrawable) foto.getDrawable()).getBitmap());
		// The instruction shows the targetfoto_tc string while nothing is tracked.
		assertEquals(a.getString(a.getResources().getIdentifier("targetfoto_tc", "string", P)), instr.getText().toString());
		foto.setVisibility(View.GONE);
		instr.setVisibility(View.GONE);
		// A frame with no tracked target shows the photo and instruction again; the change goes
		// through the main looper, so the looper is idled before checking.
		a.onDrawFrame();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, foto.getVisibility());
		assertEquals(View.VISIBLE, instr.getVisibility());

		a.findViewById(id("imageview_btnexit")).performClick();
		assertTrue(a.isFinishing());
		// Exit returns -1 with the cache path it was given; the channel page answers -1 by
		// emptying the cache, as checked above.
		assertEquals(-1, shadowOf(a).getResultCode());
		assertEquals(a.getIntent().getStringExtra(P + ".AREL_CACHEDIRPATH"),
				shadowOf(a).getResultIntent().getStringExtra(P + ".AREL_CACHEDIRPATH"));
	}

	@Test
	public void arelTakesAScreenshotCallsATelAndEndsOnAnyOtherUrl() throws Exception {
		AREL a = arel();
		a.findViewById(id("imageview_btnscreenshot")).performClick();
		// The screenshot is saved as one non-empty JPEG under HootuuScreenShot in external
		// storage.
		File[] shots = new File(Environment.getExternalStorageDirectory(), "HootuuScreenShot").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);

		// A tel: URL from the AR scene asks first: the dialog quotes call_a_tc, then the number
		// and " ?".
		a.fromAREL("tel:85001234");
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(a.getResources().getIdentifier("call_a_tc", "string", P)) + "85001234 ?",
				shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming starts a dial intent for the same number and leaves AREL open.
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(Uri.parse("tel:85001234"), call.getData());
		assertFalse(a.isFinishing());

		// Any other URL ends AREL with result code 10.
		a.fromAREL(base + "/diancan/pano.html");
		assertTrue(a.isFinishing());
		assertEquals(10, shadowOf(a).getResultCode());
	}

	private static ActivityController<VideoStreamPlayer> player(String url) {
		// Sets a current user before the player opens, as the splash would have.
		Global.setTel("U_video");
		Intent i = new Intent(app(), VideoStreamPlayer.class).putExtra(P + ".INITCVSID", "C002");
		if (url != null)
			i.putExtra(P + ".STREAMINGURL", url);
		return Robolectric.buildActivity(VideoStreamPlayer.class, i).setup();
	}

	private static void assertReturnsItsChannel(VideoStreamPlayer v) {
		assertTrue(v.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		assertEquals(VideoStreamPlayer.ACTIVITY_NAME, shadowOf(v).getResultIntent().getStringExtra(P + ".FROMACTIVITY"));
		assertEquals("C002", shadowOf(v).getResultIntent().getStringExtra(P + ".INITCVSID"));
	}

	@Test
	public void videoPlaysTheStreamAndReturnsWhenItEnds() throws Exception {
		String stream = base + "/diancan/Channels/C001/stream.mp4";
		VideoStreamPlayer v = player(stream).get();
		VideoView view = (VideoView) v.findViewById(id("videoview"));
		// The stream URL is handed straight to the VideoView.
		assertEquals(stream, shadowOf(view).getVideoURIString());
		// Opening the stream sends an event whose category is Entry_Video_ plus the CVSID, with
		// the URL as its action.
		assertEquals("Entry_Video_C002", lastHitOf("event").get("category"));
		assertEquals(stream, lastHitOf("event").get("action"));
		// Firing completion by hand ends the player and returns its channel.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertReturnsItsChannel(v);
	}

	@Test
	public void videoErrorOrBackReturnsAndNoUrlSaysSo() throws Exception {
		VideoStreamPlayer v = player(base + "/diancan/Channels/C001/none.mp4").get();
		VideoView view = (VideoView) v.findViewById(id("videoview"));
		// An IO error extra is reported as io error before the player returns; the listener
		// receives a null player.
		shadowOf(view).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals("io error", ShadowToast.getTextOfLatestToast());
		assertReturnsItsChannel(v);

		// Without a stream URL the player shows invalid URL, and back returns the channel like the
		// other exits.
		v = player(null).get();
		assertEquals("invalid URL", ShadowToast.getTextOfLatestToast());
		v.onBackPressed();
		assertReturnsItsChannel(v);
	}
}
