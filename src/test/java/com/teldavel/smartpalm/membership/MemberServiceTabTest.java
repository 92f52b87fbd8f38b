/*
 * Starts the main screen and checks that each entry of its first tab starts the expected activity,
 * then follows the shortcut menu's stock-take row. The shortcut menu does not start the stock-take
 * itself: it finishes with RESULT_OK, the test hands that result back to the main screen, and the
 * main screen asks for a company in a list dialog before starting InventoryActivity with that
 * company's id and name.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.GiftGridActivity;
import com.teldavel.smartpalm.activitys.InventoryActivity;
import com.teldavel.smartpalm.activitys.MemberInteractActivity;
import com.teldavel.smartpalm.activitys.MemberManageActivity;
import com.teldavel.smartpalm.activitys.SellerMessageListActivity;
import com.teldavel.smartpalm.activitys.ShortcutMenuActivity;
import com.teldavel.smartpalm.activitys.SmartPalmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's first tab opens the member-service jobs; its shortcut menu leads to the stock-take. */
public class MemberServiceTabTest extends MemberTestBase {

	@Test
	public void firstTabOpensEachJobAndTheShortcutMenuLeadsToTheStockTake() throws Exception {
		SmartPalmActivity main = Robolectric.buildActivity(SmartPalmActivity.class).setup().get();
		// idle() lets the main screen's tab content settle before its menu views are clicked.
		idle();
		// menus and screens are parallel arrays: clicking menus[i] is expected to start
		// screens[i].
		int[] menus = { R.id.menu_member_manage, R.id.menu_gift_list, R.id.menu_member_interact, R.id.menu_jblm };
		Class<?>[] screens = { MemberManageActivity.class, GiftGridActivity.class, MemberInteractActivity.class,
				SellerMessageListActivity.class };
		for (int i = 0; i < menus.length; i++) {
			click(main, menus[i]);
			// next() consumes each started Intent, so every pass sees only the Intent its own
			// click produced.
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}

		click(main, R.id.menu_shortcut_menu);
		Intent shortcut = next(main);
		assertEquals(ShortcutMenuActivity.class.getName(), shortcut.getComponent().getClassName());
		ShortcutMenuActivity menu = Robolectric.buildActivity(ShortcutMenuActivity.class, shortcut).setup().get();
		clickRow(menu.mListView, ShortcutMenuActivity.MENU_INVENTORY); // the stock-take row only answers RESULT_OK
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		assertTrue(menu.isFinishing());
		// Delivers the menu's result to the main screen as if the menu had just returned.
		shadowOf(main).receiveResult(shortcut, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The first company in the dialog is expected to carry id 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent inventory = next(main);
		assertEquals(InventoryActivity.class.getName(), inventory.getComponent().getClassName());
		assertEquals(1L, inventory.getLongExtra(InventoryActivity.EXTRA_COMPANY_ID, -1));
		assertEquals("上海分公司", inventory.getStringExtra(InventoryActivity.EXTRA_COMPANY_NAME));
	}
}
