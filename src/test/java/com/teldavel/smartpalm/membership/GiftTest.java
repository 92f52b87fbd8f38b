/*
 * Tests the gift flows on the member test base. It pages through the gift grid by pulling up and
 * opens a gift's detail, then exchanges coins for a gift with an SMS code and a saved address. It
 * also picks a region level by level and checks that refused or unparsable server answers are
 * shown as failures. Several helpers here share one order of steps: request a code, wait until the
 * backend has issued it, pick the saved address, then type the code and press exchange. Results
 * are relayed between activities by hand with receiveResult.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import com.renvetra.pull.lib.PullToRefreshGridView;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.AddressManagerActivity;
import com.teldavel.smartpalm.activitys.ExchangeActivity;
import com.teldavel.smartpalm.activitys.GiftDetailActivity;
import com.teldavel.smartpalm.activitys.GiftGridActivity;
import com.teldavel.smartpalm.activitys.OrderErrorResultActivity;
import com.teldavel.smartpalm.activitys.OrderResultActivity;
import com.teldavel.smartpalm.activitys.SelectAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The gift catalogue with paging, exchanging coins for a gift, and picking a region. */
public class GiftTest extends MemberTestBase {

	/** A finger dragging the grid up past its end. */
	private static void pullUp(View view) {
		// The events are 10 ms apart at x 100, with y going 400, 300, -600 and -600, a drag upward
		// that passes the top of the view.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 400, 300, -600, -600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
	}

	/** The SMS code the coins server issued to this mobile (the member would read it from the SMS). */
	private String issuedCode(String mobile) {
		// Null until the server has issued a code for the mobile, which is why callers poll it.
		return server.backend().validateCode(mobile);
	}

	/**
	 * Starts an exchange for the member "13800000001", with the given gift ID and price in gold.
	 */
	private ExchangeActivity exchange(int giftId, int gold) {
		Intent intent = new Intent().putExtra("gift_name", "礼品").putExtra("gift_id", giftId).putExtra("gift_coin", gold)
				.putExtra("bundle_contact_num", "13800000001");
		return Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
	}

	/** Fills receiver and address from the member's saved address (AddressManagerActivity, exchange mode). */
	private void pickSavedAddress(ExchangeActivity a) throws Exception {
		// Address selection opens the address manager with "exchange" set, so choosing a row
		// returns the address instead of editing it.
		click(a, R.id.address_manager_layout);
		Intent pick = next(a);
		assertTrue(pick.getBooleanExtra("exchange", false));
		AddressManagerActivity addresses = Robolectric.buildActivity(AddressManagerActivity.class, pick).setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.list_delivery);
		// The member's addresses load asynchronously, and the seed holds one.
		waitUntil(() -> rows(list) == 1);
		clickRow(list, 0);
		shadowOf(a).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
	}

	@Test
	public void browsesTheCatalogueByPagesAndOpensAGift() throws Exception {
		GiftGridActivity a = Robolectric.buildActivity(GiftGridActivity.class,
				new Intent().putExtra("bundle_contact_num", "13800000001")).setup().get();
		final GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gridview)).getRefreshableView();
		// The first page has 20 gifts; pulling up at the end loads a second page, which brings the
		// total to 25.
		waitUntil(() -> grid.getAdapter().getCount() == 20);
		// Moving to the last item puts the grid at its end, so the pull counts as loading more
		// rather than as a scroll.
		grid.setSelection(19);
		idle();
		pullUp(a.findViewById(R.id.gridview));
		waitUntil(() -> grid.getAdapter().getCount() == 25);

		// Scrolled back to the top so child 0 is the first gift, 婴儿湿巾 at 50 gold with ID 101.
		grid.setSelection(0);
		idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detailIntent = next(a);
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, detailIntent).setup().get();
		assertEquals("婴儿湿巾", text(detail.getWindow().getDecorView(), R.id.tv_gift_detail_name));
		assertEquals("50金币", text(detail.getWindow().getDecorView(), R.id.tv_gift_detail_coin));
		click(detail, R.id.btn_gift_exchange);
		Intent exchange = next(detail);
		assertEquals(101, exchange.getIntExtra("gift_id", -1));
		assertEquals(50, exchange.getIntExtra("gift_coin", -1));
		assertEquals("13800000001", exchange.getStringExtra("bundle_contact_num"));
	}

	@Test
	public void exchangesCoinsForAGiftWithTheSmsCode() throws Exception {
		final ExchangeActivity a = exchange(101, 50);
		click(a, R.id.get_pwd);
		waitUntil(() -> issuedCode("13800000001") != null);
		pickSavedAddress(a);
		assertEquals("张小宝妈妈", ((EditText) a.findViewById(R.id.receiver_name)).getText().toString());
		((EditText) a.findViewById(R.id.receiver_number)).setText("13900000009");
		((EditText) a.findViewById(R.id.contact_address)).setText("张江路1号A&B座");

		final EditText code = (EditText) a.findViewById(R.id.verify_pwd);
		// A wrong code must clear the field and toast the error, with no exchange done.
		code.setText("999999x");
		click(a, R.id.btn_exchange);
		waitUntil(() -> code.getText().length() == 0);
		assertEquals(a.getString(R.string.verify_code_error), toast());

		code.setText(issuedCode("13800000001"));
		click(a, R.id.btn_exchange);
		// A correct code finishes the screen and opens the result with the new order code.
		waitUntil(() -> a.isFinishing());
		Intent result = next(a);
		assertEquals(OrderResultActivity.class.getName(), result.getComponent().getClassName());
		// The gift's 50 gold comes off the balance of 500 shown for this mobile in the balance
		// lookup.
		assertEquals(450, serverRow("coinUsers", "Mobile", "13800000001").get("ValidGold").getAsInt());
		String orderCode = table("coinOrders").get(0).getAsJsonObject().get("OrderCode").getAsString();
		OrderResultActivity shown = Robolectric.buildActivity(OrderResultActivity.class, result).setup().get();
		assertEquals(orderCode, text(shown.getWindow().getDecorView(), R.id.order_code));
		// The address shown joins the region of the saved address with the street typed over it.
		assertEquals("上海市上海市浦东新区张江镇张江路1号A&B座", text(shown.getWindow().getDecorView(), R.id.delivery_address));
		JsonArray addresses = table("coinAddresses");
		// The edited street is stored on the server as a new address, which is the last entry of
		// coinAddresses.
		assertEquals("张江路1号A&B座", addresses.get(addresses.size() - 1).getAsJsonObject().get("Address").getAsString());
		assertEquals("13900000009", text(shown.getWindow().getDecorView(), R.id.delivery_number));
	}

	@Test
	public void picksARegionFromProvinceToTown() throws Exception {
		SelectAddressActivity a = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list_address);
		// The number of rows expected at each level: province, city, county and town; row 0 is
		// picked at each level.
		int[] sizes = { 2, 1, 2, 1 };
		for (int level = 0; level < sizes.length; level++) {
			final int size = sizes[level];
			// At the county level the first row must be 浦东新区, so the wait cannot end on the city
			// list left over from the level before.
			final String first = level == 2 ? "浦东新区" : null;
			waitUntil(() -> rows(list) == size && (first == null || first.equals(((TextView) list.getChildAt(0)).getText().toString())));
			clickRow(list, 0);
		}
		click(a, R.id.btn_dialog_ok);
		Intent picked = shadowOf(a).getResultIntent();
		// The IDs are the ones of the row 0 picked at each level, and the address joins their
		// names.
		assertEquals(1L, picked.getLongExtra("province_id", -1));
		assertEquals(101L, picked.getLongExtra("city_id", -1));
		assertEquals(10101L, picked.getLongExtra("county_id", -1));
		assertEquals(1010101L, picked.getLongExtra("town_id", -1));
		assertEquals("上海市上海市浦东新区张江镇", picked.getStringExtra("address"));
	}

	@Test
	public void showsTheServersReasonWhenAnExchangeIsRefused() throws Exception {
		// The server refuses gift 999, and the screen must pass on a non-empty reason from it.
		final ExchangeActivity a = exchange(999, 10);
		click(a, R.id.get_pwd);
		waitUntil(() -> issuedCode("13800000001") != null);
		pickSavedAddress(a);
		((EditText) a.findViewById(R.id.verify_pwd)).setText(issuedCode("13800000001"));
		click(a, R.id.btn_exchange);
		Intent error = nextStarted(a);
		assertEquals(OrderErrorResultActivity.class.getName(), error.getComponent().getClassName());
		assertTrue(error.getStringExtra("error_order").length() > 0);
	}

	@Test
	public void anAnswerThatDoesNotParseIsAFailureNotAnEmptyCatalogueOrAnOrder() throws Exception {
		// Blanking one gift's GiftClass makes the catalogue answer fail to parse, which must show
		// the load error and not an empty grid.
		serverState().getAsJsonArray("gifts").get(0).getAsJsonObject().addProperty("GiftClass", "");
		final GiftGridActivity grid = Robolectric.buildActivity(GiftGridActivity.class,
				new Intent().putExtra("bundle_contact_num", "13800000001")).setup().get();
		waitUntil(() -> grid.findViewById(R.id.layout_result_error).getVisibility() == View.VISIBLE);
		assertEquals(grid.getString(R.string.warn_load_gift_failure), text(grid.getWindow().getDecorView(), R.id.tv_result_error));

		final ExchangeActivity a = exchange(101, 50);
		click(a, R.id.get_pwd);
		waitUntil(() -> issuedCode("13800000001") != null);
		pickSavedAddress(a);
		((EditText) a.findViewById(R.id.verify_pwd)).setText(issuedCode("13800000001"));
		ShadowToast.reset();
		click(a, R.id.btn_exchange);
		// The exchange answer fails to parse too, so a network error toast is shown and the screen
		// stays open.
		waitForToast(R.string.network_error);
		assertFalse(a.isFinishing());
	}
}
