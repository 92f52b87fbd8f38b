package com.teldavel.smartpalm.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.api.ApiCoinUser;
import com.teldavel.smartpalm.net.api.ApiCoinsAdd;
import com.teldavel.smartpalm.net.api.ApiCoinsGifts;
import com.teldavel.smartpalm.net.api.ApiContactAdd;
import com.teldavel.smartpalm.net.api.ApiContactsList;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.net.api.ApiUploadAvatar;
import com.teldavel.smartpalm.net.api.Contact;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** NetRequestControl as the screens call it, against the replacement server on a local port. */
public class NetRequestControlTest extends ServerTestBase {

	/** Collects the one result a listener gets; the results are posted to the main looper. */
	class Result<T extends BaseResponse> implements ApiResultListener<T>, ApiResultListListener<T> {
		private Object value;

		@Override
		public void onResult(T result, boolean isCached) {
			value = result;
		}

		@Override
		public void onResult(List<T> result, boolean isCached) {
			value = result;
		}

		@SuppressWarnings("unchecked")
		<V> V get() throws Exception {
			waitUntil(() -> value != null);
			return (V) value;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final NetRequestControl control = new NetRequestControl();

	@Test
	public void loginAcceptsThePasswordAndRefusesOthers() throws Exception {
		assertEquals(101, login("99999", "123456").getRetCode());
		assertEquals(102, login("10001", "654321").getRetCode());
		assertNull(SharedPreferencesUtils.getStringPreference(context, "user_accesstoken", null));

		ApiLogin.LoginResponse response = login("10001", "123456");
		assertEquals(0, response.getRetCode());
		assertEquals("王营养", response.getUser().getUsername());
		assertEquals(response.getAccessToken(), SharedPreferencesUtils.getStringPreference(context, "user_accesstoken", null));
		assertEquals(1001, SharedPreferencesUtils.getLongPreference(context, "user_id", -1));
	}

	@Test
	public void contactAddedIsListedAndCannotBeAddedTwice() throws Exception {
		login("10001", "123456");
		ContactEntity entity = new ContactEntity();
		entity.setName("刘小果");
		entity.setNumber("13912345678");
		entity.setBirthday(1400000000000L);
		entity.setNextSaleDate(0L);
		entity.setServiceType("A");
		entity.setBindDate(System.currentTimeMillis());
		Result<ApiContactAdd.ContactResponse> added = new Result<>();
		control.addContact(context, null, entity, added);
		assertEquals(0, added.<ApiContactAdd.ContactResponse> get().getRetCode());

		Result<ApiContactsList.ContactsResponse> listed = new Result<>();
		control.getContactsList(context, 1001, 0, listed);
		boolean found = false;
		for (Contact contact : listed.<ApiContactsList.ContactsResponse> get().getContacts()) {
			found |= contact.getPhoneNumber().equals("13912345678") && contact.getBabyName().equals("刘小果")
					&& contact.getId() == entity.getServer_id();
		}
		assertTrue(found);

		Result<ApiContactAdd.ContactResponse> again = new Result<>();
		control.addContact(context, null, entity, again);
		assertEquals(301, again.<ApiContactAdd.ContactResponse> get().getRetCode());
	}

	private int validGold(String mobile) throws Exception {
		Result<ApiCoinUser.UserCoinResponse> user = new Result<>();
		control.coinUser(context, mobile, user);
		return user.<ApiCoinUser.UserCoinResponse> get().getValidGold();
	}

	@Test
	public void coinCodeRaisesTheBalanceOnce() throws Exception {
		assertEquals(500, validGold("13800000001"));

		Result<ApiCoinsAdd.AddCoinResponse> added = new Result<>();
		control.coinAdds(context, "13800000001", "10001", "-1", "1001", Arrays.asList("100000000001", "100000000001"), added);
		List<ApiCoinsAdd.AddCoinResponse> responses = added.get();
		assertTrue(responses.get(0).isIsSucceed());
		assertEquals(100, responses.get(0).getGoldCount());
		assertFalse(responses.get(1).isIsSucceed());
		assertEquals(100011, responses.get(1).getResponseCode());
		assertEquals(600, validGold("13800000001"));
	}

	private List<ApiCoinsGifts.Gift> giftPage(int skip, int maxId) throws Exception {
		Result<ApiCoinsGifts.GiftCoinResponse> page = new Result<>();
		control.coinGift(context, skip, 20, maxId, page);
		return page.<ApiCoinsGifts.GiftCoinResponse> get().getList();
	}

	@Test
	public void giftListIsPaged() throws Exception {
		List<ApiCoinsGifts.Gift> first = giftPage(1, 1);
		assertEquals(20, first.size());
		assertEquals(101, first.get(0).getGiftID());

		List<ApiCoinsGifts.Gift> last = giftPage(2, first.get(19).getGiftID());
		assertEquals(5, last.size());
		assertEquals(121, last.get(0).getGiftID());
	}

	@Test
	public void avatarUploadIsStoredAndServed() throws Exception {
		File picture = tmp.newFile("avatar.png");
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		Files.write(picture.toPath(), bytes);

		Result<ApiUploadAvatar.AddAvatarResponse> refused = new Result<>();
		control.addDietitianAvatar(context, "1001", picture.toURI().toString(), refused);
		assertEquals(106, refused.<ApiUploadAvatar.AddAvatarResponse> get().getRetCode());

		login("10001", "123456");
		Result<ApiUploadAvatar.AddAvatarResponse> uploaded = new Result<>();
		control.addDietitianAvatar(context, "1001", picture.toURI().toString(), uploaded);
		ApiUploadAvatar.AddAvatarResponse response = uploaded.get();
		assertEquals(0, response.getRetCode());

		ByteArrayOutputStream served = new ByteArrayOutputStream();
		try (InputStream in = new URL(response.getAvatar()).openStream()) {
			for (int b = in.read(); b != -1; b = in.read()) {
				served.write(b);
			}
		}
		assertArrayEquals(bytes, served.toByteArray());
		assertEquals(response.getAvatar(), login("10001", "123456").getUser().getAvatar());
	}
}
