/*
 * Logs in and stores a contact whose number equals the order's consignee number. It then opens
 * order 7001 and waits for the server's answer to fill in the order number. The test checks the
 * number's label, the consignee fields, the first product row and a single log row. Tapping the
 * consumer must start the member screen with the id that addContact returned. The contact is added
 * before the activity is built, since the tap is expected to carry its id.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An order's details come from the server; tapping the consumer opens the member. */
public class OrderDetailActivityTest extends ServerTestBase {

	@Test
	public void showsTheOrderAndOpensItsConsumer() throws Exception {
		login("10001", "123456");
		ContactEntity contact = new ContactEntity();
		contact.setName("张小宝");
		contact.setNumber("13800000001");
		long contactId = new ApiContactDb(context).addContact(contact);
		OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("order_order_id", 7001L)).setup().get();
		final TextView orderNum = (TextView) activity.findViewById(R.id.tv_order_num);
		// The fields are filled only after a network reply, so the wait ends once the order number
		// text is non-empty.
		waitUntil(() -> orderNum.getText().length() > 0);

		assertEquals("SO201501001", orderNum.getText().toString());
		assertEquals(activity.getString(R.string.desc_order_num),
				((TextView) ((ViewGroup) orderNum.getParent()).getChildAt(0)).getText().toString());
		assertEquals("张江", ((TextView) activity.findViewById(R.id.tv_order_consignee_name)).getText().toString());
		assertEquals("13800000001", ((TextView) activity.findViewById(R.id.tv_order_consignee_num)).getText().toString());
		// The address is compared after trimming, so spaces around it do not count.
		assertEquals("上海市浦东新区张江路1号",
				((TextView) activity.findViewById(R.id.tv_order_consignee_address)).getText().toString().trim());
		LinearLayout products = (LinearLayout) activity.findViewById(R.id.ll_order_products);
		assertEquals("金装奶粉900g", ((TextView) products.getChildAt(0).findViewById(R.id.tv_product_name)).getText().toString());
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_order_logs)).getChildCount());

		activity.findViewById(R.id.tv_consumer_num_name).performClick();
		Intent member = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemberDetailActivity.class.getName(), member.getComponent().getClassName());
		// addContact returns a long, while the extra is read as an int; -1 is the value returned
		// when the extra is missing.
		assertEquals((int) contactId, member.getIntExtra("bundle_contact_id", -1));
	}
}
