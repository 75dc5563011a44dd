/*
 * Robolectric test of LocationActivity's route planning from the stored position to a restaurant
 * whose coordinates come in the intent. route() presses one of the travel buttons, idles the main
 * looper so the planned route is delivered, then presses 描述 and builds the DescribeActivity that
 * starts. That screen's list must show the same steps the intent carries. No TestServer is started
 * here.
 */
package com.ht.client.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.client.util.PreferenceUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/** Plans a route by its button and gives the steps the "describe" button hands to DescribeActivity. */
	static List<String> route(LocationActivity a, int button) {
		a.findViewById(button).performClick();
		// The planned route is delivered through the main looper, so idling it is needed before 描述
		// has steps to hand on.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.tv_tip).performClick();
		Intent describe = shadowOf(a).getNextStartedActivity();
		assertEquals(DescribeActivity.class.getName(), describe.getComponent().getClassName());
		DescribeActivity d = Robolectric.buildActivity(DescribeActivity.class, describe).setup().get();
		ListView list = (ListView) d.findViewById(R.id.listview);
		List<String> steps = describe.getStringArrayListExtra("list");
		// The list shows the steps one per row, in the same order as the intent's list.
		assertEquals(steps.size(), list.getAdapter().getCount());
		assertEquals(steps.get(0), list.getAdapter().getItem(0));
		return steps;
	}

	@Test
	public void drivingTransitAndWalkingRoutesFromTheStoredPositionAreDescribedStepByStep() {
		PreferenceUtils.putString("latitude", "22.5329");// stored by the launcher: at 潮汕牛肉火锅
		PreferenceUtils.putString("LONGITUDE", "113.9502");
		// The destination comes as strings under lowercase keys, unlike the stored LONGITUDE.
		Intent intent = new Intent().putExtra("latitude", "22.5431").putExtra("longitude", "114.0579");// 粤海酒家
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
		assertEquals("描述", ((TextView) a.findViewById(R.id.tv_tip)).getText().toString());
		assertEquals(List.of("驾车向北1.1公里", "驾车向东11.1公里，到达终点"), route(a, R.id.btn_driving));
		assertEquals(List.of("乘公交向北1.1公里", "乘公交向东11.1公里，到达终点"), route(a, R.id.btn_bus));
		List<String> walk = route(a, R.id.btn_walking);// each step with its time
		assertEquals(2, walk.size());
		assertEquals("步行向北1.1公里    耗时:15分钟", walk.get(0));
	}
}
