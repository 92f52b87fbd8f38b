/*
 * Checks the validation rules and failure paths of the member-service screens, each test driving
 * one activity on its own. Inputs are typed into views, buttons are clicked through the base
 * helpers, and the outcome is read from the latest toast, dialog, result code or started Intent.
 * Where a screen would get data from another activity, such as a scan or a picked date, the test
 * delivers it directly with receiveResult. Network failures are produced by stopping the test
 * server before the screen makes its call.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.AddCoinActivity;
import com.teldavel.smartpalm.activitys.AddMemberActivity;
import com.teldavel.smartpalm.activitys.DatePickerActivity;
import com.teldavel.smartpalm.activitys.ExchangeActivity;
import com.teldavel.smartpalm.activitys.GiftGridActivity;
import com.teldavel.smartpalm.activitys.InventoryActivity;
import com.teldavel.smartpalm.activitys.MemberConfirmActivity;
import com.teldavel.smartpalm.activitys.ParamSelectMemberActivity;
import com.teldavel.smartpalm.activitys.SelectContactsActivity;
import com.teldavel.smartpalm.activitys.ShortcutMenuActivity;
import com.teldavel.smartpalm.model.ApiInventoryCodeDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** Rules and error paths the member-service jobs rest on. */
public class MemberRulesTest extends MemberTestBase {

	@Test
	public void filterScreenRefusesAReversedCodeRangeOrNoFilter() {
		// With no field filled, OK is refused with the no-selection warning.
		ParamSelectMemberActivity p = Robolectric.buildActivity(ParamSelectMemberActivity.class).setup().get();
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.warn_no_selection_params), toast());
		((EditText) p.findViewById(R.id.edit_total_code_start)).setText("500");
		((EditText) p.findViewById(R.id.edit_total_code_end)).setText("100");
		// A start of 500 with an end of 100 is a reversed range, refused with the start-code
		// warning while the screen stays open.
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.warn_start_code_error), toast());
		assertTrue(!p.isFinishing());
	}

	@Test
	public void filterScreenWarnsOfACodeRangeTooLongToCompare() {
		// Both codes are eleven digits long and in ascending order, yet the screen is expected to
		// give the same start-code warning and stay open.
		ParamSelectMemberActivity p = Robolectric.buildActivity(ParamSelectMemberActivity.class).setup().get();
		((EditText) p.findViewById(R.id.edit_total_code_start)).setText("10000000001");
		((EditText) p.findViewById(R.id.edit_total_code_end)).setText("10000000009");
		click(p, R.id.ok);
		assertEquals(p.getString(R.string.warn_start_code_error), toast());
		assertTrue(!p.isFinishing());
	}

	@Test
	public void birthdayPickerKeepsDatesFromFourYearsAgoToOneYearAhead() {
		// Opened with TYPE_BIRTHDAY, the picker limits the dates it accepts.
		DatePickerActivity d = Robolectric.buildActivity(DatePickerActivity.class,
				new Intent().putExtra("type", DatePickerActivity.TYPE_BIRTHDAY)).setup().get();
		DatePicker picker = (DatePicker) d.findViewById(R.id.datepicker);
		Calendar c = Calendar.getInstance();
		// Five years back is outside the range and warns as soon as the date changes; one year
		// back is accepted below.
		picker.updateDate(c.get(Calendar.YEAR) - 5, 0, 15);
		assertEquals(d.getString(R.string.warn_birthday_range_over), toast());
		picker.updateDate(c.get(Calendar.YEAR) - 1, 0, 15);
		click(d, R.id.btn_select_date_ok);
		assertEquals(DatePickerActivity.RESULT_CODE, shadowOf(d).getResultCode());
		// The month in the result is 1-based and not zero-padded: month 0 given to updateDate
		// comes back as "-1-15".
		assertEquals((c.get(Calendar.YEAR) - 1) + "-1-15", shadowOf(d).getResultIntent().getStringExtra("selectDate"));
	}

	@Test
	public void addMemberCapsTheNameAndRequiresAnIntroducerWhenChosen() throws Exception {
		// Started with no extras, so the screen is in add mode.
		AddMemberActivity a = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.edit_add_member_name);
		// Seven characters are cut to six, with a warning toast.
		name.setText("一二三四五六七");
		assertEquals("一二三四五六", name.getText().toString());
		assertEquals(a.getString(R.string.warn_member_name_max_length), toast());

		click(a, R.id.layout_member_is_intr);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // introduced: yes
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_member_intr_code).getVisibility());
		// The introducer code is checked against the server as it is typed, and a number that is
		// no member is cleared.
		final EditText intr = (EditText) a.findViewById(R.id.edit_member_intr_code);
		intr.setText("13977776666"); // not a member anywhere
		waitUntil(() -> intr.getText().length() == 0);
		assertEquals(a.getString(R.string.warn_not_intr_member), toast());

		((EditText) a.findViewById(R.id.edit_add_member_number)).setText("13912340000");
		click(a, R.id.layout_member_baby_birthday);
		// Delivers a birthday directly, so the only required input still missing is the introducer
		// number.
		shadowOf(a).receiveResult(next(a), 1, new Intent().putExtra("selectDate", "2024-3-5"));
		click(a, R.id.btn_add_member);
		assertEquals(a.getString(R.string.warn_intr_number_null), toast());
		// The refused save leaves no server row for the new number.
		assertNull(serverRow("contacts", "phoneNumber", "13912340000"));
	}

	@Test
	public void addCoinRefusesBlankRepeatedAndUnsupportedCodes() {
		// The add-coin screen takes the member's number in the contact_number extra.
		AddCoinActivity a = Robolectric.buildActivity(AddCoinActivity.class,
				new Intent().putExtra("contact_number", "13800000001")).setup().get();
		click(a, R.id.add_coin);
		assertEquals(a.getString(R.string.coin_code_null), toast());
		// Adds a second code row so the same code can be entered twice.
		click(a, R.id.add_next_code);
		codeRow(a, 0).setText("100000000001");
		codeRow(a, 1).setText("100000000001");
		click(a, R.id.add_coin);
		assertEquals(a.getString(R.string.coin_code_repeat), toast());

		((View) codeRow(a, 1).getParent()).findViewById(R.id.sub_scan_icon).performClick();
		// The row's scan icon starts a scan, whose result carries the codes in code_list and the
		// target row in code_index.
		Intent scan = next(a);
		// A code without the expected separator is refused with a toast.
		Intent scanned = new Intent().putStringArrayListExtra("code_list", new ArrayList<String>(Arrays.asList("no-separator")))
				.putExtra("code_index", 1);
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, scanned);
		assertEquals(a.getString(R.string.warn_code_not_support), toast());
		// After the refusal nothing further is started.
		assertNull(next(a));
	}

	@Test
	public void contactPickerFromTheShortcutMenuChecksATypedNumberBeforeConfirming() {
		ShortcutMenuActivity menu = Robolectric.buildActivity(ShortcutMenuActivity.class).setup().get();
		clickRow(menu.mListView, ShortcutMenuActivity.MENU_ADD_COIN); // as the call, SMS and exchange rows
		Intent picker = next(menu);
		// The picker is told which menu row opened it through menu_index.
		assertEquals(ShortcutMenuActivity.MENU_ADD_COIN, picker.getIntExtra("menu_index", -1));
		SelectContactsActivity s = Robolectric.buildActivity(SelectContactsActivity.class, picker).setup().get();
		EditText search = (EditText) s.findViewById(R.id.search_edit);
		// A seven-digit number is refused as an illegal phone number before any screen starts.
		search.setText("1380000");
		click(s, R.id.goto_next);
		assertEquals(s.getString(R.string.warn_illegal_phone_number), toast());
		search.setText("13800000003");
		click(s, R.id.goto_next);
		// A full number goes on to the confirm screen, carried in bundle_contact_num.
		Intent confirm = next(s);
		assertEquals(MemberConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("13800000003", confirm.getStringExtra("bundle_contact_num"));
	}

	@Test
	public void exchangeWarnsWhenTheMemberHasTooFewCoins() throws Exception {
		// gift_coin 60 is the gift's price; the warning depends on the coins of the member whose
		// number is typed.
		ExchangeActivity a = Robolectric.buildActivity(ExchangeActivity.class,
				new Intent().putExtra("gift_id", 102).putExtra("gift_coin", 60)).setup().get();
		((EditText) a.findViewById(R.id.contact_number)).setText("13800000003"); // 50 coins
		// The warning comes only after the typed number is looked up, so the test waits for it
		// instead of reading the toast at once.
		waitForToast(R.string.coin_not_enough);
	}

	@Test
	public void giftsThatFailToLoadShowTheFailureText() throws Exception {
		// Stopping the server before the screen starts makes the gift load fail.
		server.stop();
		GiftGridActivity a = Robolectric.buildActivity(GiftGridActivity.class).setup().get();
		final View error = a.findViewById(R.id.layout_result_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.warn_load_gift_failure),
				((TextView) a.findViewById(R.id.tv_result_error)).getText().toString());
		// Besides the error panel, a network-error toast is expected.
		assertEquals(a.getString(R.string.network_error), toast());
	}

	@Test
	public void aFailedStockTakeUploadKeepsTheCodesAndSaysHowManyFailed() throws Exception {
		InventoryActivity a = Robolectric.buildActivity(InventoryActivity.class,
				new Intent().putExtra(InventoryActivity.EXTRA_COMPANY_ID, 2L).putExtra(InventoryActivity.EXTRA_COMPANY_NAME, "北京分公司"))
				.setup().get();
		// Two codes are scanned in, then the server is stopped so that the upload fails.
		click(a, R.id.tv_inventory_scan);
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().putStringArrayListExtra("code_list",
				new ArrayList<String>(Arrays.asList("SN00000001", "SN00000002"))));
		server.stop();
		click(a, R.id.layout_inventory_add);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog message reports the failed count, 2 here, and both codes stay in the local
		// table for company 2.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("上传失败2条"));
		assertEquals(2, new ApiInventoryCodeDb(context).getAllInventoryEntitys("10001", 2L).size());
	}
}
