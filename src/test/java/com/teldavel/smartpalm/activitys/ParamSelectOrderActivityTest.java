/*
 * Opens the order list with the tag extra set to "order_unfinished", taps its filter button and
 * checks that the filter screen is started. That screen is then built from the same intent. Its
 * title must match the order-filter string, and its back button must finish it. No server is used.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order list's filter button opens the order filter screen. */
@RunWith(RobolectricTestRunner.class)
public class ParamSelectOrderActivityTest {

	@Test
	public void orderListFilterButtonOpensTheFilterScreen() {
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class,
				new Intent().putExtra("order_tag", "order_unfinished")).setup().get();
		orders.findViewById(R.id.param_select).performClick();
		// The started intent is taken before anything else runs, so it is the one caused by the
		// filter click.
		Intent intent = shadowOf(orders).getNextStartedActivity();
		assertEquals(ParamSelectOrderActivity.class.getName(), intent.getComponent().getClassName());

		ParamSelectOrderActivity filter = Robolectric.buildActivity(ParamSelectOrderActivity.class, intent).setup().get();
		assertEquals(filter.getString(R.string.title_params_select_order),
				((TextView) filter.findViewById(R.id.title)).getText().toString());
		filter.findViewById(R.id.back).performClick();
		assertTrue(filter.isFinishing());
	}
}
