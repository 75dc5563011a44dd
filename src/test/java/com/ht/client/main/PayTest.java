/*
 * Drives paying a bill against TestServer as a logged-in guest. The pay tab lists unpaid bills,
 * and a row's pay button opens OrderPayActivity with the bill's extras. On that screen the voucher
 * and red-packet pickers send their choice back as an activity result before the total is
 * confirmed. openPay and pickFirst chain the screens: they take each started intent from the
 * Robolectric shadow and build the next activity from it. The helpers login, pos, row and text
 * come from BillsTest, and bills and vouchers are the server's seed data, so every amount is
 * fixed.
 */
package com.ht.client.main;

import static com.ht.client.main.BillsTest.login;
import static com.ht.client.main.BillsTest.pos;
import static com.ht.client.main.BillsTest.row;
import static com.ht.client.main.BillsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ht.client.TestServer;
import com.ht.client.bean.MyCouponBean;
import com.ht.client.bean.OrderItemBean;
import com.ht.client.bean.RedPacketBean;
import com.ht.client.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay tab and paying a bill, as the sample guest. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Starts the server once for the class, since every screen here loads its data from it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** The pay tab's list, and the payment screen its pay button opens for the bill. */
	private static Intent openPay(String billId) throws Exception {
		// Logs in first so the pay list requests this guest's bills; without a token the tab asks
		// for the login instead, as the last test shows.
		login();
		PayActivity a = Robolectric.setupActivity(PayActivity.class);
		ListView lv = a.findViewById(R.id.listview);
		// The list fills after an asynchronous reply, so this polls until the bill's row shows;
		// pos gives -1 for a bill that is not listed.
		TestServer.waitFor(() -> pos(lv, billId) >= 0);
		assertEquals(-1, pos(lv, "B000003"));// paid
		row(lv, billId).findViewById(R.id.btn_pay).performClick();
		// The pay button starts the payment screen with a plain start, which the shadow records;
		// the caller builds the screen from that intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void payTabListsBillsToPayAndOpensPayment() throws Exception {
		Intent pay = openPay("B000002");
		assertEquals("B000002", pay.getStringExtra("billId"));
		assertEquals("蓝海西餐厅", pay.getStringExtra("name"));
		assertEquals("M003", pay.getStringExtra("mermo_id"));
		assertEquals(2, ((List<?>) pay.getSerializableExtra("items")).size());
	}

	@Test
	public void payBillWithVoucherAndRedPacket() throws Exception {
		OrderPayActivity p = Robolectric.buildActivity(OrderPayActivity.class, openPay("B000002")).setup().get();
		View v = p.getWindow().getDecorView();
		assertEquals("392元", text(v, R.id.tv_amount));// 128×2 + 68×2
		// Nothing is picked yet, so the sum to pay still equals the bill's amount.
		assertEquals("392元", text(v, R.id.tv_pay));
		// 菜品明细 lists the bill's dishes with their amounts
		v.findViewById(R.id.tv_food).performClick();
		Activity food = Robolectric.buildActivity(OrderFoodDetailActivity.class, shadowOf(p).getNextStartedActivity())
				.setup().get();
		ListView dishes = food.findViewById(R.id.listview);
		assertEquals(2, dishes.getChildCount());
		// Each row reads name, unit, count and line total: 2 × 128 = 256 and 2 × 68 = 136.
		for (int i = 0; i < 2; i++) {
			View dish = dishes.getChildAt(i);
			assertEquals(new String[] { "西冷牛排 份 2 256", "红酒 杯 2 136" }[i], text(dish, R.id.tv_name) + " "
					+ text(dish, R.id.tv_unit) + " " + text(dish, R.id.tv_amount) + " " + text(dish, R.id.tv_price));
		}

		v.findViewById(R.id.ll_coupon).performClick();
		// The picker is started for a result, so the same intent is needed later to deliver its
		// answer back to the payment screen.
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		Activity code = pickFirst(CodeActivity.class, pick);
		// Result code 10 marks a voucher pick; the red-packet picker below answers with 20, and
		// each code is passed back unchanged.
		assertEquals(10, shadowOf(code).getResultCode());
		assertEquals("CN000001", ((MyCouponBean) shadowOf(code).getResultIntent().getSerializableExtra("item")).getCoupon_no());
		shadowOf(p).receiveResult(pick, 10, shadowOf(code).getResultIntent());
		// The voucher CN000001 takes 60 off the bill: 392 − 60 = 332.
		assertEquals("332元", text(v, R.id.tv_pay));

		v.findViewById(R.id.ll_redpacket).performClick();
		pick = shadowOf(p).getNextStartedActivityForResult().intent;
		Activity red = pickFirst(RedParketActivity.class, pick);
		assertEquals(20, shadowOf(red).getResultCode());
		assertEquals("10", ((RedPacketBean) shadowOf(red).getResultIntent().getSerializableExtra("item")).getAmt());
		shadowOf(p).receiveResult(pick, 20, shadowOf(red).getResultIntent());
		// The red packet's amount of 10 comes off the voucher price: 332 − 10 = 322.
		assertEquals("322元", text(v, R.id.tv_pay));

		v.findViewById(R.id.btn_pay).performClick();
		// Paying first asks for confirmation in a dialog that quotes the final sum.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("需支付322元", text(dialog, R.id.tv_message));
		dialog.findViewById(R.id.btn_sure).performClick();
		assertEquals("等待支付宝支付开通", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dishDetailAddsUpAdjacentLinesOfOneDish() {
		// Three lines of the same dish F101 at 128, one after another, go straight to the detail
		// screen with no server involved.
		ArrayList<OrderItemBean> items = new ArrayList<>();
		for (String n : new String[] { "2", "3", "1" }) {
			OrderItemBean b = new OrderItemBean();
			b.setFood_id("F101");
			b.setFood_name("西冷牛排");
			b.setFood_num(n);
			b.setPrice("128");
			items.add(b);
		}
		Activity food = Robolectric.buildActivity(OrderFoodDetailActivity.class, new Intent().putExtra("items", items))
				.setup().get();
		ListView dishes = food.findViewById(R.id.listview);
		// They merge into a single row: count 2 + 3 + 1 = 6 and total 6 × 128 = 768.
		assertEquals(1, dishes.getChildCount());
		assertEquals("6 768", text(dishes.getChildAt(0), R.id.tv_amount) + " " + text(dishes.getChildAt(0), R.id.tv_price));
	}

	@Test
	public void voucherAboveTheBillIsRefused() throws Exception {
		Intent pay = openPay("B000005");// 88×2 + 22×3 = 242, the voucher needs 300
		OrderPayActivity p = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
		p.findViewById(R.id.ll_coupon).performClick();
		Activity code = pickFirst(CodeActivity.class, shadowOf(p).getNextStartedActivityForResult().intent);
		// The picker refuses the voucher with this toast because its threshold of 300 is above the
		// bill's 242.
		assertEquals("对不起,您的消费金额没达到300", ShadowToast.getTextOfLatestToast());
		// No result goes back on a refused pick, so the picker stays open.
		assertFalse(code.isFinishing());
	}

	@Test
	public void payTabAsksLoginAndBackingOutGoesHome() throws Exception {
		// An empty token counts as logged out.
		PreferenceUtils.putString("token", "");
		TabManagerActivity tabs = Robolectric.setupActivity(TabManagerActivity.class);
		// Tab 1 is the pay tab; selecting it creates PayActivity, and the login screen is started
		// at once.
		tabs.getTabHost().setCurrentTab(1);
		PayActivity pay = (PayActivity) tabs.getCurrentActivity();
		// The login start is recorded on the tab host, not on the pay activity.
		Intent login = shadowOf((Activity) tabs).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// the tab screen stays: the login's cancel takes the user back to the home tab
		pay.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertFalse(tabs.isFinishing());
	}

	/** Runs the pick screen with the intent and taps the pick of its first row. */
	private static Activity pickFirst(Class<? extends Activity> screen, Intent pick) throws InterruptedException {
		// Both pickers must be opened with isUser set; in that mode the row's tv_user control is
		// the pick.
		assertTrue(pick.getBooleanExtra("isUser", false));
		Activity a = Robolectric.buildActivity(screen, pick).setup().get();
		ListView lv = a.findViewById(R.id.listview);
		TestServer.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// Builds row 0 afresh from the adapter instead of using a laid-out child, so the tap does
		// not depend on the list's layout.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_user).performClick();
		return a;
	}
}
