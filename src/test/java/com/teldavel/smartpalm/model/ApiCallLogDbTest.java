/*
 * Checks that ApiCallLogDb keeps one row per distinct call. The check uses Robolectric's
 * application context and real SQLite, and the count should stay at two after a repeat add.
 */
package com.teldavel.smartpalm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teldavel.smartpalm.entity.CallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApiCallLogDbTest {

	/**
	 * Every call here has login id 1001 and duration 30, so only the number and the date tell
	 * calls apart.
	 */
	private static CallLog call(String number, long date) {
		CallLog call = new CallLog();
		call.setDietitianLoginId("1001");
		call.setNumber(number);
		call.setDate(date);
		call.setDuration(30);
		return call;
	}

	@Test
	public void storesACallLogOnlyOnce() {
		Context context = RuntimeEnvironment.getApplication();
		ApiCallLogDb callLogDb = new ApiCallLogDb(context);
		assertTrue(callLogDb.addCallLogs(Arrays.asList(call("13800000001", 1000L), call("13800000001", 2000L))));
		// Adding the 2000 call again, after the batch already stored it, must not add a row.
		callLogDb.addCallLog(call("13800000001", 2000L));

		assertEquals(2, callLogDb.getCountByNumber("13800000001", "1001"));
	}
}
