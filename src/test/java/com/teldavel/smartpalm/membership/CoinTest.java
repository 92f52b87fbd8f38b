/*
 * Tests the member coin flows on the shared member test base. It confirms a member by phone,
 * refuses coins when a local member has no birthday, and adds codes that are typed or come back
 * from the scanner. It also registers an unknown coin user on first use and queries a balance from
 * the shortcut menu. Results that other activities return are relayed by hand with receiveResult,
 * and the server's coinUsers and coinRecords tables are read back to check what was stored.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.AddCoinActivity;
import com.teldavel.smartpalm.activitys.CoinResultActivity;
import com.teldavel.smartpalm.activitys.MemberConfirmActivity;
import com.teldavel.smartpalm.activitys.QueryCoinActivity;
import com.teldavel.smartpalm.activitys.ShortcutMenuActivity;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.net.api.ApiCoinRegister;
import com.teldavel.smartpalm.net.api.ApiCoinUser;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Confirming a member by phone, adding coins by codes typed or scanned, and looking up a balance. */
public class CoinTest extends MemberTestBase {

	/**
	 * Builds the add-coin screen the way the confirm screen starts it: the number comes from
	 * extras and cannot be edited.
	 */
	private AddCoinActivity addCoin(String number, String name) {
		Intent intent = new Intent().putExtra("number_enable", false).putExtra("contact_number", number)
				.putExtra("contact_name", name);
		return Robolectric.buildActivity(AddCoinActivity.class, intent).setup().get();
	}

	@Test
	public void confirmsAMemberFromTheServerBeforeAddingCoins() throws Exception {
		final MemberConfirmActivity a = Robolectric.buildActivity(MemberConfirmActivity.class,
				new Intent().putExtra("bundle_contact_num", "13800000003")).setup().get();
		// The member's details load from the server asynchronously; the dietitian name showing up
		// means the load finished.
		waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_confirm_belong_dietitian).equals("李营养"));
		assertEquals("北京市北京市朝阳区望京街道望京西路8号", text(a.getWindow().getDecorView(), R.id.tv_confirm_member_address));
		assertEquals(View.GONE, a.findViewById(R.id.btn_edit_member).getVisibility());
		click(a, R.id.btn_add_coin);
		// The confirm screen passes the member's number and name on to add-coin and turns off the
		// number field.
		Intent add = next(a);
		assertEquals(AddCoinActivity.class.getName(), add.getComponent().getClassName());
		assertFalse(add.getBooleanExtra("number_enable", true));
		assertEquals("13800000003", add.getStringExtra("contact_number"));
		assertEquals("李小萌", add.getStringExtra("contact_name"));
	}

	@Test
	public void refusesCoinsForMyMemberWithoutBirthday() {
		// A local contact saved with a name and number but no birthday.
		ContactEntity c = new ContactEntity();
		c.setName("无生日");
		c.setNumber("13811110009");
		new ApiContactDb(context).addContact(c);
		MemberConfirmActivity a = Robolectric.buildActivity(MemberConfirmActivity.class,
				new Intent().putExtra("bundle_contact_num", "13811110009")).setup().get();
		idle();
		click(a, R.id.btn_add_coin);
		assertEquals(a.getString(R.string.warn_not_coin_without_birthday), toast());
		// A null next intent shows that no screen was opened.
		assertNull(next(a));
	}

	@Test
	public void addsTypedAndScannedCodesAndShowsTheResults() throws Exception {
		final AddCoinActivity a = addCoin("13800000001", "张小宝");
		assertFalse(a.findViewById(R.id.contact_number).isEnabled());
		codeRow(a, 0).setText("100000000001");
		click(a, R.id.add_next_code);
		((View) codeRow(a, 1).getParent()).findViewById(R.id.sub_scan_icon).performClick();
		Intent scan = next(a);
		// The scanner is started with scan type 1.
		assertEquals(1, scan.getIntExtra("scan_type", -1));
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		((EditText) scanner.findViewById(R.id.edit)).setText("http://coins/code?jf=100000000002");
		click(scanner, R.id.scan_ok);
		// The scanner's result is relayed by hand to the add-coin screen, which puts the code into
		// the second row.
		shadowOf(a).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("100000000002", codeRow(a, 1).getText().toString());

		click(a, R.id.add_coin);
		Intent result = nextStarted(a);
		// The balance is checked when the result screen opens, and two coin records must be stored
		// on the server.
		assertEquals(660, serverRow("coinUsers", "Mobile", "13800000001").get("ValidGold").getAsInt());
		waitUntil(() -> table("coinRecords").size() == 2);

		CoinResultActivity shown = Robolectric.buildActivity(CoinResultActivity.class, result).setup().get();
		ListView list = (ListView) shown.findViewById(R.id.list);
		assertEquals(2, rows(list));
		assertEquals("100000000002", text(list.getChildAt(1), R.id.tv_coin_code));
		assertEquals(shown.getString(R.string.warn_code_add_success), text(list.getChildAt(1), R.id.tv_coin_result));
	}

	@Test
	public void asksForThePhoneNumberWithoutLeavingTheLoadingDialog() {
		// Without extras the number field can be edited, and it is left empty.
		AddCoinActivity a = Robolectric.buildActivity(AddCoinActivity.class).setup().get();
		assertTrue(a.findViewById(R.id.contact_number).isEnabled());
		codeRow(a, 0).setText("100000000001");
		click(a, R.id.add_coin);
		assertEquals(a.getString(R.string.phone_num_null), toast());
		// Besides the toast, the loading dialog must not be left showing after the empty number is
		// refused.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(next(a));
	}

	@Test
	public void registersAnUnknownCoinUserFirst() throws Exception {
		// The mobile is not in the coin seed, so adding the code must first create the user with
		// the given real name.
		final AddCoinActivity a = addCoin("13911112222", "新会员");
		codeRow(a, 0).setText("100000000003");
		click(a, R.id.add_coin);
		nextStarted(a);
		assertEquals("新会员", serverRow("coinUsers", "Mobile", "13911112222").get("RealName").getAsString());
		assertEquals(100, serverRow("coinUsers", "Mobile", "13911112222").get("ValidGold").getAsInt());
	}

	@Test
	public void looksUpABalanceFromTheShortcutMenu() throws Exception {
		ShortcutMenuActivity menu = Robolectric.buildActivity(ShortcutMenuActivity.class).setup().get();
		// The query entry of the shortcut menu opens the balance lookup.
		clickRow(menu.mListView, ShortcutMenuActivity.MENU_QUERY_COIN);
		Intent query = next(menu);
		assertEquals(QueryCoinActivity.class.getName(), query.getComponent().getClassName());
		final QueryCoinActivity a = Robolectric.buildActivity(QueryCoinActivity.class, query).setup().get();
		((EditText) a.findViewById(R.id.search_edit)).setText("13800000001");
		click(a, R.id.btn_query_coin);
		// The result fragment and its view come asynchronously, so the test waits for both.
		waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_result) != null
				&& a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_result).getView() != null);
		Fragment result = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_result);
		assertEquals("500", text(result.getView(), R.id.tv_coin_valid_gold));
		assertEquals("张小宝妈妈", text(result.getView(), R.id.tv_coin_user_name));

		// Registers a coin user with an empty name straight through the API and keeps the response
		// for its user ID.
		ApiCoinUser.UserCoinResponse unnamed = new ApiCoinRegister(context, "", "13955556666", "", "", "").getHttpResponse();
		((EditText) a.findViewById(R.id.search_edit)).setText("13955556666");
		click(a, R.id.btn_query_coin);
		// The fragment from the first query is still there, so the wait is for the row that shows
		// the new number.
		waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_result).getView() != null
				&& text(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_result).getView(),
						R.id.tv_coin_user_number).equals("13955556666"));
		result = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_result);
		// A user without a name is shown by user ID in the name field.
		assertEquals(unnamed.getUserID(), text(result.getView(), R.id.tv_coin_user_name)); // no name: the user id
	}
}
