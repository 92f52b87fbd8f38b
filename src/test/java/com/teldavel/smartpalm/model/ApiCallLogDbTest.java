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

	private static CallLog call(String number, long date) {
		CallLog call = new CallLog();
		call.setDietitianLoginId("1001");
		call.setNumber(number);
		call.setDate(date);
		call.setDuration(30);
		return call;
	}

	@Test
	public void storesCallLogsOnceAndCountsThemByNumber() {
		Context context = RuntimeEnvironment.getApplication();
		ApiCallLogDb callLogDb = new ApiCallLogDb(context);
		assertTrue(callLogDb.addCallLogs(Arrays.asList(call("13800000001", 1000L), call("13800000001", 2000L),
				call("13900000002", 3000L))));
		callLogDb.addCallLog(call("13800000001", 2000L));

		assertEquals(2, callLogDb.getCountByNumber("13800000001", "1001"));
		assertEquals(1, callLogDb.getCountByNumber("13900000002", "1001"));
		assertEquals(2, callLogDb.getLastCallCount(1000L, "1001"));
	}
}
