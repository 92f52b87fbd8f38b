package com.teldavel.smartpalm.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teldavel.smartpalm.entity.Mms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApiMmsDbTest {

	private static Mms mms(String number, String content) {
		Mms mms = new Mms();
		mms.setDietitianLoginId("1001");
		mms.setName("张三");
		mms.setNumber(number);
		mms.setContent(content);
		mms.setDate(1000L);
		return mms;
	}

	@Test
	public void storesSmsInBulkAndReadsThemBackByNumber() {
		Context context = RuntimeEnvironment.getApplication();
		ApiMmsDb mmsDb = new ApiMmsDb(context);
		mmsDb.addMmsList(Arrays.asList(mms("13800000001", "a"), mms("13800000001", "b"), mms("13900000002", "c")));
		long id = mmsDb.addMms(mms("13900000002", "你好"));

		assertEquals(2, mmsDb.getCountByNumber("13800000001", "1001"));
		assertEquals(0, mmsDb.getCountByNumber("13800000001", "1002"));
		assertEquals("你好", mmsDb.getMmsById(id).getContent());
		assertEquals(4, mmsDb.getNoSyncMmses("1001").size());
	}
}
