/*
 * Robolectric tests of DiningActivity, the paged restaurant list, run against the local TestServer
 * that is started once for the class. Each test puts the stored position at the first restaurant,
 * opens the list through open(), which waits until the first page of rows has arrived, and then
 * drives the UI: footer and pull-to-refresh paging, the three filter pop-ups picked through
 * pick(), and a keyword returned from SeachActivity. rows() reads the restaurants straight off the
 * ListView's adapter and skips the header and footer entries. Every check that follows a request
 * goes through waitFor, because replies arrive after the triggering call returns.
 */
package com.ht.client.main;

import static com.ht.client.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.TestServer;
import com.ht.client.bean.MernoBean;
import com.ht.client.util.PreferenceUtils;
import com.ht.client.view.listview.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiningTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started before any test runs, since every list built here loads its rows from this
		// server.
		TestServer.start();
	}

	@Before
	public void position() {
		// the position the launcher's location stand-in stores: at 粤海酒家 (M001)
		PreferenceUtils.putString("latitude", "22.5431");
		// The same two keys that LaunchTest sees the launcher write, so the distance order always
		// starts from one point.
		PreferenceUtils.putString("LONGITUDE", "114.0579");
	}

	/** The list as home's "all restaurants" or a cuisine shortcut opens it, once its first page is in. */
	static DiningActivity open(String type, String typename) throws InterruptedException {
		Intent intent = new Intent().putExtra("type", type).putExtra("typename", typename);
		// setup() takes the activity through create, start and resume, which sends the first page
		// request; the rows come later, hence the wait below.
		DiningActivity a = Robolectric.buildActivity(DiningActivity.class, intent).setup().get();
		waitFor(() -> !rows(a).isEmpty());
		return a;
	}

	/** The restaurants the list shows (its adapter holds them between the header and the footer). */
	static List<MernoBean> rows(DiningActivity a) {
		List<MernoBean> l = new ArrayList<>();
		ListAdapter adapter = ((ListView) a.findViewById(R.id.listview)).getAdapter();
		// The adapter may still be null while the list is being set up; the loop condition then
		// yields an empty list instead of throwing, which lets open() keep polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof MernoBean)
				l.add((MernoBean) adapter.getItem(i));
		return l;
	}

	static List<String> names(DiningActivity a) {
		List<String> l = new ArrayList<>();
		for (MernoBean m : rows(a))
			l.add(m.getName());
		return l;
	}

	/** Opens a filter pop-up by its bar item and picks a line of it. */
	static void pick(DiningActivity a, int bar, int line) {
		a.findViewById(bar).performClick();
		// The click shows a PopupWindow whose content is a ListView; the application shadow keeps
		// only the most recent one, so this lookup must follow the click.
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.performItemClick(null, line, line);
	}

	/** Loads the second page by the footer and waits for it. */
	static void loadMore(DiningActivity a) throws InterruptedException {
		a.findViewById(R.id.view_footer_content).performClick();
		// More than 10 rows means the second page has been appended, since a full page here holds
		// ten.
		waitFor(() -> rows(a).size() > 10);
	}

	@Test
	public void pagesByDistanceLoadMoreRefreshAndOpenARestaurant() throws Exception {
		// An empty type with 全部分类 gives the unfiltered list.
		DiningActivity a = open("", "全部分类");
		assertEquals("餐厅-深圳", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(10, rows(a).size());
		assertEquals("粤海酒家", rows(a).get(0).getName());// nearest first
		assertEquals("09:30", rows(a).get(0).getOpen_time_begin());
		loadMore(a);
		// 12 = 10 from page one + 2 from page two; the short second page is why the footer hides.
		assertEquals(12, rows(a).size());
		assertEquals(View.GONE, a.findViewById(R.id.view_footer_content).getVisibility());// the last page
		// pull-to-refresh: page 1 again, with load-more back
		ListView list = (ListView) a.findViewById(R.id.listview);
		long t = SystemClock.uptimeMillis();
		// One pointer drag: down at y 10, moves every 100 px from 110 to 2910, up at 3000, a far
		// longer pull than the header needs to trigger a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 110; y < 3000; y += 100)// up to the top of the list, then on down past the header
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 100, 3000, 0));
		// Refresh replaces the rows with page one, so the count drops from 12 back to 10.
		waitFor(() -> rows(a).size() == 10);
		assertEquals(10, rows(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_footer_content).getVisibility());
		// a row (position 1 is the first, after the header) opens the restaurant's page
		list.performItemClick(null, 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DiningDetailActivity.class.getName(), next.getComponent().getClassName());
		// Compared by merno_id, not by identity, since the bean travels as a Serializable extra.
		assertEquals(rows(a).get(1).getMerno_id(), ((MernoBean) next.getSerializableExtra("bean")).getMerno_id());
	}

	@Test
	public void cuisineAreaAndSortPopUpsFilterFromPageOne() throws Exception {
		DiningActivity a = open("", "全部分类");
		loadMore(a);
		pick(a, R.id.ll_fenlei, 1);// 粤菜, the first of Q_CookTypes after 全部分类
		// the rows still shown while it loads are still there to tap
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		// The tap lands while the 粤菜 request is still pending, so position 1 still holds the first
		// unfiltered row, 粤海酒家.
		assertEquals("粤海酒家", ((MernoBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("bean")).getName());
		// 4 rows: the 粤菜 restaurants, nearest first.
		waitFor(() -> rows(a).size() == 4);
		assertEquals("粤菜", ((TextView) a.findViewById(R.id.tv_fenlei)).getText().toString());
		assertEquals(List.of("粤海酒家", "点都德茶楼", "潮汕牛肉火锅", "海景渔港"), names(a));
		pick(a, R.id.ll_quyu, 3);// 南山区
		// The area narrows the cuisine filter instead of replacing it: one 粤菜 restaurant is in
		// 南山区.
		waitFor(() -> names(a).equals(List.of("潮汕牛肉火锅")));
		assertEquals(List.of("潮汕牛肉火锅"), names(a));
		pick(a, R.id.ll_paixu, 3);// 距离优先: the sort names it; the list stays
		assertEquals("距离优先", ((TextView) a.findViewById(R.id.tv_paixu)).getText().toString());
		assertEquals(List.of("潮汕牛肉火锅"), names(a));
		// all restaurants again: scrolling to the end loads page 2, though the short page hid the footer
		pick(a, R.id.ll_quyu, 0);
		waitFor(() -> rows(a).size() == 4);
		pick(a, R.id.ll_fenlei, 0);
		waitFor(() -> rows(a).size() == 10);
		AutoListView list = a.findViewById(R.id.listview);
		// getCount() includes the header and footer, so count - 2 is the last restaurant row.
		list.setSelection(list.getCount() - 2);// the last row
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);// a frame lays the list out at its end
		// Reporting the idle scroll state directly is what makes the list act on having reached
		// its end; the wait then sees page two appended.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(a).size() == 12);
		assertEquals(12, rows(a).size());
	}

	@Test
	public void keywordFromTheSearchScreenSearchesFromPageOne() throws Exception {
		DiningActivity a = open("", "全部分类");
		loadMore(a);
		a.findViewById(R.id.tv_tip).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SeachActivity.class.getName(), search.getComponent().getClassName());
		// Built from the very intent the list started, so the same intent can carry the result
		// back below.
		SeachActivity s = Robolectric.buildActivity(SeachActivity.class, search).setup().get();
		((EditText) s.findViewById(R.id.et_kw)).setText("海");
		s.findViewById(R.id.tv_tip).performClick();
		// Result code 10 is set before the search screen finishes itself.
		assertEquals(10, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
		// Robolectric does not pass results between activities on its own; receiveResult delivers
		// the search screen's result intent to the list.
		shadowOf(a).receiveResult(search, 10, shadowOf(s).getResultIntent());
		// 3 rows: the restaurants whose names contain 海, loaded from page one although page two
		// had been loaded before.
		waitFor(() -> rows(a).size() == 3);
		assertEquals(List.of("粤海酒家", "蓝海西餐厅", "海景渔港"), names(a));
	}
}
