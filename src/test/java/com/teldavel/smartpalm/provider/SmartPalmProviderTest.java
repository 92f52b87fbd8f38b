/*
 * Syncs three contacts through ApiContactDb and then queries the provider's filter URI, with the
 * search text appended as a path segment. The search matches any part of a name or a number,
 * returns nothing for empty text, still finds a name when a quote follows it, and picks up a
 * rename made through updateContact.
 */
package com.teldavel.smartpalm.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.model.ApiContactDb;
import com.teldavel.smartpalm.net.api.Contact;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contact search through contacts/filter, as SearchContactActivity and SelectContactsActivity query
 * it, once the base has waited for the provider's worker thread to build the search index.
 */
public class SmartPalmProviderTest extends ServerTestBase {
	private final ApiContactDb contactDb = new ApiContactDb(context);

	private static Contact contact(long serverId, String name, String number) {
		Contact c = new Contact();
		c.setId(serverId);
		c.setBabyName(name);
		c.setPhoneNumber(number);
		return c;
	}

	/**
	 * Column 1 is the name, because the projection puts _id first.
	 */
	private List<String> filter(String text) {
		Uri uri = SmartPalmDatabaseHelper.ContactColumns.CONTENT_FILTER_URI.buildUpon().appendPath(text).build();
		Cursor c = context.getContentResolver().query(uri, new String[] {"_id", "name"}, null, null, null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(1));
		}
		c.close();
		return names;
	}

	@Test
	public void filterFindsContactsByNameOrNumberPartAfterSyncAndEdit() {
		contactDb.syncContacts2Db(Arrays.asList(contact(11, "王五", "13800000001"),
				contact(12, "李四", "13900000002"), contact(13, "张三", "13912345678")));

		assertEquals(Arrays.asList("张三"), filter("三"));
		// A digit run from the middle of a number finds its contact, and 139 matches both numbers
		// that begin with it.
		assertEquals(Arrays.asList("张三"), filter("1234"));
		assertEquals(2, filter("139").size());
		// Empty text returns no rows, not every contact.
		assertEquals(0, filter("").size());
		// A trailing apostrophe still finds the contact instead of breaking the query.
		assertEquals(Arrays.asList("张三"), filter("张'"));

		// The long overload of getContact finds the contact by the server id 13 it was given at
		// sync.
		ContactEntity zhang = contactDb.getContact(13L);
		zhang.setName("张小明");
		contactDb.updateContact(zhang, (int) zhang.getId(), false);

		// After the rename, the new name's part matches and the old one's does not, while other
		// contacts still match as before.
		assertEquals(Arrays.asList("张小明"), filter("小明"));
		assertEquals(0, filter("三").size());
		assertEquals(Arrays.asList("王五"), filter("王"));
	}
}
