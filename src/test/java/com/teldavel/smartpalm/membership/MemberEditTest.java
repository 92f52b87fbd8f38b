/*
 * Covers AddMemberActivity in add mode and in update mode, checking its validation toasts and what
 * reaches the server and the local contact table. The date picker screen is never run:
 * pickBirthday checks the request it gets and hands a date straight back with receiveResult.
 * edit() opens a stored member by number in update mode. A save counts as done once the activity
 * is finishing, after which the test reads the Intent it started, the server row through serverRow
 * and the local row through ApiContactDb.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.AddMemberActivity;
import com.teldavel.smartpalm.activitys.DatePickerActivity;
import com.teldavel.smartpalm.activitys.MemberDetailActivity;
import com.teldavel.smartpalm.activitys.ShortcutMenuActivity;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Adding a member, editing a member and returning a potential member. */
public class MemberEditTest extends MemberTestBase {

	/**
	 * Clicking the birthday row must start the picker with type 1; the date comes back under
	 * DatePickerActivity.RESULT_CODE as a string such as "2024-3-5".
	 */
	private void pickBirthday(AddMemberActivity a, String date) {
		click(a, R.id.layout_member_baby_birthday);
		Intent picker = next(a);
		assertEquals(1, picker.getIntExtra("type", -1));
		shadowOf(a).receiveResult(picker, DatePickerActivity.RESULT_CODE, new Intent().putExtra("selectDate", date));
	}

	/**
	 * update true with update_tag 1 loads the member stored under that number instead of a blank
	 * form.
	 */
	private AddMemberActivity edit(String number) {
		Intent intent = new Intent().putExtra("bundle_contact_num", number).putExtra("update", true).putExtra("update_tag", 1);
		return Robolectric.buildActivity(AddMemberActivity.class, intent).setup().get();
	}

	@Test
	public void addsAMemberAfterCheckingItsNumberAndRequiredFields() throws Exception {
		ShortcutMenuActivity menu = Robolectric.buildActivity(ShortcutMenuActivity.class).setup().get();
		// Reaches the add screen the way a user does, through the shortcut menu's add-contact row.
		clickRow(menu.mListView, ShortcutMenuActivity.MENU_ADD_CONTACT);
		AddMemberActivity a = Robolectric.buildActivity(AddMemberActivity.class, next(menu)).setup().get();
		// With every field empty, the first missing field reported is the name.
		click(a, R.id.btn_add_member);
		assertEquals(a.getString(R.string.warn_member_name_null), toast());

		final EditText number = (EditText) a.findViewById(R.id.edit_add_member_number);
		((EditText) a.findViewById(R.id.edit_add_member_name)).setText("王小明");
		number.setText("13800000003"); // another dietitian's member
		// The number is checked against the server as it is typed, and a number already taken is
		// cleared, which is what the wait detects.
		waitUntil(() -> number.getText().length() == 0);
		assertEquals(a.getString(R.string.warn_already_member), toast());

		number.setText("13912345678");
		// For a free number the check only shows and then dismisses a dialog, leaving the typed
		// text in place.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the number check finds no member
		assertEquals("13912345678", number.getText().toString());
		click(a, R.id.btn_add_member);
		// Name and number now pass, so the next missing field reported is the birthday.
		assertEquals(a.getString(R.string.warn_baby_birthday_null), toast());

		pickBirthday(a, "2024-3-5");
		click(a, R.id.btn_add_member);
		waitUntil(() -> a.isFinishing());
		Intent detail = next(a);
		assertEquals(MemberDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The new member is expected on the server and locally, linked by server id, and the
		// detail screen receives the local row id.
		JsonObject onServer = serverRow("contacts", "phoneNumber", "13912345678");
		assertEquals("王小明", onServer.get("babyName").getAsString());
		assertEquals(1001, onServer.get("dietitianId").getAsLong());
		ContactEntity stored = new ApiContactDb(context).getContact("13912345678");
		assertEquals(onServer.get("id").getAsLong(), stored.getServer_id());
		assertEquals(stored.getId(), detail.getIntExtra("bundle_contact_id", -1));
		assertEquals("A", stored.getServiceType());
	}

	@Test
	public void editsAMemberOnTheServerAndLocally() throws Exception {
		addContact("张小宝", "13800000001", 1, 2001);
		AddMemberActivity a = edit("13800000001");
		// In update mode the number field is disabled, so an edit cannot change a member's number.
		assertFalse(a.findViewById(R.id.edit_add_member_number).isEnabled());
		((EditText) a.findViewById(R.id.edit_detail_member_describe)).setText("爱喝奶");
		((EditText) a.findViewById(R.id.edit_add_member_name)).setText("张大宝");
		click(a, R.id.btn_add_member);
		waitUntil(() -> a.isFinishing());
		assertEquals(a.getString(R.string.info_update_member_success), toast());
		// A plain edit sends update_back_member false, which MemberDetailTest shows keeps the
		// detail screen open.
		assertFalse(next(a).getBooleanExtra("update_back_member", true));
		assertEquals("张大宝", serverRow("contacts", "id", "2001").get("babyName").getAsString());
		assertEquals("爱喝奶", new ApiContactDb(context).getContact("13800000001").getDescribe());
	}

	@Test
	public void returnsAPotentialMemberWithAReason() throws Exception {
		// Level 0 makes the member potential, which is the case where the service-status row is
		// shown.
		addContact("张小宝", "13800000001", 0, 2001);
		AddMemberActivity a = edit("13800000001");
		assertTrue(a.findViewById(R.id.layout_member_service_status).isShown());
		click(a, R.id.tv_member_service_status);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // B: return the member
		// Choosing to return the member opens a second list dialog of reasons; waiting for a
		// showing three-item list tells it apart from the first dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 3);
		click(a, R.id.btn_add_member);
		// A return without a chosen reason is refused with a toast.
		assertEquals(a.getString(R.string.warn_back_reason_null), toast());

		// Picks item 1 of the reason list, after which the server row is expected to hold type "B"
		// and reason "02".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(a, R.id.btn_add_member);
		waitUntil(() -> a.isFinishing());
		assertEquals(a.getString(R.string.info_update_return_member_success), toast());
		assertTrue(next(a).getBooleanExtra("update_back_member", false));
		JsonObject onServer = serverRow("contacts", "id", "2001");
		assertEquals("B", onServer.get("cons_servicetype").getAsString());
		assertEquals("02", onServer.get("cons_backreason").getAsString());
		// A returned member is removed from the local table.
		assertNull(new ApiContactDb(context).getContact("13800000001"));
	}
}
