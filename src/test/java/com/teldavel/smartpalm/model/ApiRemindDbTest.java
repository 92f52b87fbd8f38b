package com.teldavel.smartpalm.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.teldavel.smartpalm.net.api.ApiRemindGet;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiRemindDbTest {

	private static ApiRemindGet.Remind remind(long psid, int type, int status) {
		ApiRemindGet.Remind remind = new ApiRemindGet.Remind();
		remind.setPsid(psid);
		remind.setMtype(type);
		remind.setStatus(status);
		remind.setPersonid("7");
		return remind;
	}

	@Test
	public void countsUnreadRemindsByType() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.setLongPreference(context, "user_id", 7);
		ApiRemindDb remindDb = new ApiRemindDb(context);
		remindDb.syncReminds(Arrays.asList(remind(1, 0, 0), remind(2, 0, 0), remind(3, 3, 0), remind(4, 3, 1)), 7);

		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		Cursor c = remindDb.getRemindNumByType(7);
		while (c.moveToNext()) {
			counts.put(c.getInt(0), c.getInt(1));
		}
		c.close();
		assertEquals(Integer.valueOf(2), counts.get(0));
		assertEquals(Integer.valueOf(1), counts.get(3));
		assertEquals(3, remindDb.getRemindUnReadCount());

		remindDb.updateRemindStatus(0, 7);
		assertEquals(1, remindDb.getRemindUnReadCount());
	}
}
