/*
 * Covers the seller message list and the stock-take screen. Message tests load the list from the
 * server, click a row and check both the unread marker on screen and the read flag stored through
 * ApiSellerMsgDb, also after the list is fetched again. The stock-take test adds codes by typing
 * and by a scan result, then uploads them and checks the server table and the local code table.
 */
package com.teldavel.smartpalm.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.activitys.InventoryActivity;
import com.teldavel.smartpalm.activitys.SellerMessageListActivity;
import com.teldavel.smartpalm.model.ApiInventoryCodeDb;
import com.teldavel.smartpalm.model.ApiSellerMsgDb;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Seller messages and the stock-take. */
public class SellerInventoryTest extends MemberTestBase {

	@Test
	public void readsSellerMessagesAndOpensOne() throws Exception {
		SellerMessageListActivity a = Robolectric.buildActivity(SellerMessageListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitUntil(() -> rows(list) == 1); // only the last month's messages
		View row = list.getChildAt(0);
		assertEquals("金币兑换活动", text(row, R.id.tv_msg_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_new_msg).getVisibility());
		clickRow(list, 0);
		Intent view = next(a);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A message with a Link opens with ACTION_VIEW at a URL built from the server address.
		assertEquals(server.getAddress() + "/files/res/notice/1.html", view.getDataString());
		// The click marks the row read at once, hiding its new-message icon.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_new_msg).getVisibility());
		final ListView again = (ListView) Robolectric.buildActivity(SellerMessageListActivity.class).setup().get().findViewById(R.id.list);
		waitUntil(() -> rows(again) == 1); // fetched again, it stays read
		assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.img_new_msg).getVisibility());
		// The stored flag is expected to be 1 after the message has been opened.
		assertEquals(1, new ApiSellerMsgDb(context).getMsgList().get(0).isNewMsg());
	}

	@Test
	public void marksAMessageWithoutLinkRead() throws Exception {
		// Removes the Link field from the first server message before the screen loads, so
		// clicking it has nothing to open.
		serverState().getAsJsonArray("sellerMessages").get(0).getAsJsonObject().remove("Link");
		SellerMessageListActivity a = Robolectric.buildActivity(SellerMessageListActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		waitUntil(() -> rows(list) == 1);
		clickRow(list, 0);
		// No activity is started, yet the message is still marked read on screen and in the
		// database.
		assertNull(next(a));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.img_new_msg).getVisibility());
		assertEquals(1, new ApiSellerMsgDb(context).getMsgList().get(0).isNewMsg());
	}

	@Test
	public void recordsTypedAndScannedCodesAndUploadsThem() throws Exception {
		Intent intent = new Intent().putExtra(InventoryActivity.EXTRA_COMPANY_ID, 1L)
				.putExtra(InventoryActivity.EXTRA_COMPANY_NAME, "上海分公司");
		InventoryActivity a = Robolectric.buildActivity(InventoryActivity.class, intent).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.list);
		EditText input = (EditText) a.findViewById(R.id.edit_inventory_code);
		input.setText("ABCDEF0123456789"); // a box code typed by hand is taken after a pause
		// Advances the main looper three seconds so the delayed handling of the typed code runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, rows(list));

		click(a, R.id.tv_inventory_scan);
		Intent scan = next(a);
		// The scan is requested with scan_type 2.
		assertEquals(2, scan.getIntExtra("scan_type", -1));
		Intent scanned = new Intent().putStringArrayListExtra("code_list",
				new ArrayList<String>(Arrays.asList("SN00000001", "SN00000001", "short")));
		// Of three scanned codes, the duplicate and the short one are dropped with one toast,
		// leaving 2 rows: the typed code and one scanned code.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, scanned);
		assertEquals("条码重复或条码不合法", toast());
		assertEquals(2, rows(list));
		// The newer code sits at the top of the list.
		assertEquals("SN00000001", text(list.getChildAt(0), R.id.tv_inventory_code));

		click(a, R.id.layout_inventory_add);
		// Both the upload and the emptying of the list are awaited, since the list clears only
		// after the upload.
		waitUntil(() -> table("inventory").size() == 2);
		waitUntil(() -> rows(list) == 0);
		assertEquals(a.getString(R.string.info_inventory_add_success), toast());
		JsonArray uploaded = table("inventory");
		assertEquals(1, uploaded.get(0).getAsJsonObject().get("companyId").getAsLong());
		// Once uploaded, the codes are removed from the local table for company 1.
		assertEquals(0, new ApiInventoryCodeDb(context).getAllInventoryEntitys("10001", 1L).size());
	}
}
