/*
 * Shared login and helpers for the membership tests, built on ServerTestBase. logIn signs in as
 * dietitian 10001 before each test. The static helpers wrap Robolectric shadows to click views and
 * list rows, read the latest toast and take the next started Intent. The instance helpers add
 * local contacts and find rows in the server's tables through table().
 */
package com.teldavel.smartpalm.membership;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Dietitian 10001 logged in against the replacement server, and helpers for screens and server rows. */
public abstract class MemberTestBase extends ServerTestBase {

	@Before
	public void logIn() throws Exception {
		// Runs before each test, so every test starts logged in.
		login("10001", "123456");
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent next(Activity a) {
		// getNextStartedActivity removes the Intent it returns, so each call yields the next one,
		// or null once none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs queued main-looper work so the click's effects are in place when this returns.
		idle();
	}

	/** The code field of a row of AddCoinActivity's code list. */
	protected static EditText codeRow(Activity a, int row) {
		// Assumes the row exists and holds a sub_scan_code field.
		return (EditText) ((LinearLayout) a.findViewById(R.id.list_coin_code)).getChildAt(row).findViewById(R.id.sub_scan_code);
	}

	/** Lays the list out and returns its row count. */
	protected static int rows(ListView list) {
		// A list with no adapter yet counts as empty, so callers can poll this before the data
		// arrives.
		shadowOf(list).populateItems();
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	protected static void clickRow(ListView list, int pos) {
		shadowOf(list).populateItems();
		// Child views are indexed from the first visible row, so the adapter position is shifted
		// by getFirstVisiblePosition.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	protected long addContact(String name, String number, int level, long serverId) {
		ContactEntity c = new ContactEntity();
		c.setName(name);
		c.setNumber(number);
		c.setLevel(level);
		c.setServer_id(serverId);
		c.setSync_state(1);
		// Sets the birthday 100 days before now; the 100L keeps the product in long, since 100 *
		// 24 * 3600 * 1000 = 8,640,000,000 overflows int.
		c.setBirthday(System.currentTimeMillis() - 100L * 24 * 3600 * 1000);
		// Returns the local row id, which detail() casts to int for its extra.
		return new ApiContactDb(context).addContact(c);
	}

	/**
	 * Scans the rows in order and returns the first whose key, read as a string, equals value, or
	 * null if no row matches; a missing or JSON null key never matches, and numbers compare by
	 * their text, so 2001 matches "2001".
	 */
	protected JsonObject serverRow(String table, String key, String value) {
		for (JsonElement e : table(table)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
