package com.teldavel.smartpalm.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.teldavel.smartpalm.entity.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiContactDbTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ApiContactDb contactDb = new ApiContactDb(context);

	private long add(String name, String number, int level) {
		ContactEntity c = new ContactEntity();
		c.setName(name);
		c.setNumber(number);
		c.setLevel(level);
		c.setImtoName("imto-" + name);
		c.setImto_ssName("ss-" + name);
		return contactDb.addContact(c);
	}

	@Test
	public void countsContactsByLevel() {
		add("a", "13800000001", 0);
		add("b", "13800000002", 2);
		add("c", "13800000003", 2);

		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		Cursor c = contactDb.getContactNumGroupByLevel();
		while (c.moveToNext()) {
			counts.put(c.getInt(0), c.getInt(1));
		}
		c.close();
		assertEquals(2, counts.size());
		assertEquals(Integer.valueOf(1), counts.get(0));
		assertEquals(Integer.valueOf(2), counts.get(2));
	}

	@Test
	public void readsImtoNameAndImtoSsNameIntoTheirOwnFields() {
		long id = add("a", "13800000001", 1);

		ContactEntity stored = contactDb.getContact((int) id);
		assertEquals("imto-a", stored.getImtoName());
		assertEquals("ss-a", stored.getImto_ssName());
	}
}
