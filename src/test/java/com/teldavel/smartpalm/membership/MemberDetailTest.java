/*
 * Drives the member detail screen under Robolectric for one locally stored member and follows each
 * action it offers into the next screen. detail() inserts the contact through the base helper,
 * keeps its local row id in the id field, and starts MemberDetailActivity with that id, name and
 * number as extras. Each test then clicks a view, takes the Intent that click started with next(),
 * and where needed builds the target activity from that Intent to check what it loads. Values that
 * arrive over the network are polled with waitUntil because the screens fill them asynchronously.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.AddressManagerActivity;
import com.teldavel.smartpalm.activitys.CoinRecorderActivity;
import com.teldavel.smartpalm.activitys.MemberDetailActivity;
import com.teldavel.smartpalm.activitys.MemberInteractActivity;
import com.teldavel.smartpalm.entity.CallLog;
import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.model.ApiCallLogDb;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.model.ApiMmsDb;
import com.teldavel.smartpalm.net.api.ApiCoinRecordAdd;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A member's details with live coins, the call, the call/SMS history, the coin history and the addresses. */
public class MemberDetailTest extends MemberTestBase {
	/**
	 * Local row id of the contact inserted by detail(); it is set on each call, so it is only
	 * meaningful after detail() has run in the same test.
	 */
	private int id;

	/**
	 * Inserts the contact as level 1 with server id 2001, then builds the screen through setup(),
	 * so onCreate through onResume have run before any view is touched.
	 */
	private MemberDetailActivity detail() {
		id = (int) addContact("张小宝", "13800000001", 1, 2001);
		Intent intent = new Intent().putExtra("bundle_contact_id", id).putExtra("bundle_contact_name", "张小宝")
				.putExtra("bundle_contact_num", "13800000001");
		return Robolectric.buildActivity(MemberDetailActivity.class, intent).setup().get();
	}

	/**
	 * The id parameter shadows the id field, so this reads the view id passed in, not the contact
	 * id; a view that is missing or not a TextView makes it throw.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheLiveCoinBalanceAndStoresIt() throws Exception {
		final MemberDetailActivity a = detail();
		assertEquals("张小宝", text(a, R.id.tv_member_datail_name));
		// The valid balance is filled asynchronously, so the test polls until it reads 500 before
		// checking the total of 800 and that the same 500 was written back to the local contact
		// row.
		waitUntil(() -> text(a, R.id.tv_member_detail_valid_integral).equals("500"));
		assertEquals("800", text(a, R.id.tv_member_detail_total_integral));
		assertEquals(a.getString(R.string.desc_valid_integral), text(a, R.id.tv_desc_valid_integral));
		assertEquals(500, new ApiContactDb(context).getContact(id).getOn_integral());
	}

	@Test
	public void callsTheMember() {
		MemberDetailActivity a = detail();
		click(a, R.id.iv_member_detail_call);
		// The call button is expected to start ACTION_CALL with a tel: URI built from the number
		// extra.
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void reviewsCallAndSmsHistoryForAllAndForOneMember() throws Exception {
		// The date setter is passed now -= 1000, so the three calls are one second apart, each
		// older than the last, and the SMS gets the oldest of those times.
		long now = System.currentTimeMillis();
		for (String number : new String[] { "13800000001", "13800000001", "13911112222" }) {
			CallLog call = new CallLog();
			call.setDietitianLoginId("10001");
			call.setNumber(number);
			call.setDate(now -= 1000);
			call.setStatus(1);
			new ApiCallLogDb(context).addCallLog(call);
		}
		Mms mms = new Mms();
		mms.setDietitianLoginId("10001");
		mms.setNumber("13800000001");
		mms.setContent("您好");
		mms.setDate(now);
		new ApiMmsDb(context).addMms(mms);

		// Started with no extras, the interact screen shows totals across all members.
		MemberInteractActivity all = Robolectric.buildActivity(MemberInteractActivity.class).setup().get();
		assertEquals("2", text(all, R.id.tv_last_month_call_logs_count));
		assertEquals("1", text(all, R.id.tv_last_three_month_mms_count));

		MemberDetailActivity a = detail();
		click(a, R.id.tv_member_detail_interact);
		Intent single = next(a);
		// Built from the Intent the detail screen started, the same activity shows counts for one
		// member only.
		final MemberInteractActivity one = Robolectric.buildActivity(MemberInteractActivity.class, single).setup().get();
		assertEquals("2", text(one, R.id.tv_single_call_logs));
		assertEquals("1", text(one, R.id.tv_single_mms));
		// idle() lets the ViewPager attach its fragments before one is looked up.
		idle();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
		// position 0 is the call-log page.
		Fragment calls = one.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		final ListView list = (ListView) calls.getView().findViewById(R.id.list_call_logs);
		waitUntil(() -> rows(list) == 2);
	}

	@Test
	public void showsTheMembersCoinHistory() throws Exception {
		// Posts a 100-coin record to the server first, so the coin history has exactly one row; a
		// retCode of 0 is checked before the screen opens.
		ApiCoinRecordAdd.CoinRecord record = new ApiCoinRecordAdd.CoinRecord("13800000001", "张小宝", 0L, "100000000001",
				"100", System.currentTimeMillis(), "1", "", "10001", -1L);
		assertEquals(0, new ApiCoinRecordAdd(context, record, "10001").getHttpResponse().getRetCode());
		MemberDetailActivity a = detail();
		click(a, R.id.tv_member_detail_integral_detail);
		CoinRecorderActivity history = Robolectric.buildActivity(CoinRecorderActivity.class, next(a)).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.list_coins);
		waitUntil(() -> rows(list) == 1);
		// getChildAt(0) is row 0 only because the list sits at its top after rows() has laid it
		// out.
		assertEquals("100", text(list.getChildAt(0), R.id.coin_count));
	}

	@Test
	public void listsTheMembersDeliveryAddresses() throws Exception {
		MemberDetailActivity a = detail();
		click(a, R.id.tv_member_detail_delivery_address_manage);
		AddressManagerActivity addresses = Robolectric.buildActivity(AddressManagerActivity.class, next(a)).setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.list_delivery);
		waitUntil(() -> rows(list) == 1);
		assertEquals("上海市上海市浦东新区张江镇张江路1号", text(list.getChildAt(0), R.id.delivery_address));
		clickRow(list, 0); // view only: nothing is returned
		assertTrue(!addresses.isFinishing());
	}

	@Test
	public void closesWhenItsMemberWasReturnedButStaysAfterAnEdit() {
		// Keeps the controller so that newIntent can deliver further Intents to the same running
		// instance.
		org.robolectric.android.controller.ActivityController<MemberDetailActivity> c = Robolectric.buildActivity(
				MemberDetailActivity.class, new Intent().putExtra("bundle_contact_id", 1).putExtra("bundle_contact_num", "13800000001"))
				.setup();
		// An edit result (false) must leave the screen open and a return result (true) must finish
		// it; the false case comes first because a finishing screen could not show that it stays.
		c.newIntent(new Intent().putExtra("update_back_member", false));
		assertTrue(!c.get().isFinishing());
		c.newIntent(new Intent().putExtra("update_back_member", true));
		assertTrue(c.get().isFinishing());
	}
}
