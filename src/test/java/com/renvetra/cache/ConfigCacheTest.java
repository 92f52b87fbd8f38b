/*
 * Robolectric test that clearing one user's cache removes only that user's stored content and sync
 * record: two FILE-mode entries for different users are written, one user is cleared, and the
 * other user's entry is checked to remain.
 */
package com.renvetra.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {

	@Test
	public void storesCacheFileAndRowAndClearsThemForOneUser() {
		Context context = RuntimeEnvironment.getApplication();
		// Marks external storage mounted before the FILE-mode writes below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new ConfigCache(CacheMode.FILE, "k1", "u1", "内容").setSyncCache(context);
		new ConfigCache(CacheMode.FILE, "k2", "u2", "其他").setSyncCache(context);
		assertEquals("内容", ConfigCache.getCache("u1", "k1"));
		assertNotNull(ConfigCache.bNeedSync(context, "k1"));

		ConfigCache.clearCacheForUser(context, "u1");

		assertNull(ConfigCache.getCache("u1", "k1"));
		assertNull(ConfigCache.bNeedSync(context, "k1"));
		assertEquals("其他", ConfigCache.getCache("u2", "k2"));
		assertNotNull(ConfigCache.bNeedSync(context, "k2"));
	}
}
