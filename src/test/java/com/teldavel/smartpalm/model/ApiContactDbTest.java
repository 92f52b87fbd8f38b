/*
 * Stores one contact through ApiContactDb and reads it back by its row id. This checks that
 * imtoName and imto_ssName are each read from their own column, not swapped or copied from one to
 * the other.
 */
package com.teldavel.smartpalm.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.teldavel.smartpalm.entity.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiContactDbTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ApiContactDb contactDb = new ApiContactDb(context);

	private long add(String name, String number) {
		ContactEntity c = new ContactEntity();
		c.setName(name);
		c.setNumber(number);
		// The two fields get different prefixes, so any swap between them fails an assertion.
		c.setImtoName("imto-" + name);
		c.setImto_ssName("ss-" + name);
		return contactDb.addContact(c);
	}

	@Test
	public void readsImtoNameAndImtoSsNameIntoTheirOwnFields() {
		long id = add("a", "13800000001");

		// The row id returned by addContact is narrowed to int for this getContact overload.
		ContactEntity stored = contactDb.getContact((int) id);
		assertEquals("imto-a", stored.getImtoName());
		assertEquals("ss-a", stored.getImto_ssName());
	}
}
