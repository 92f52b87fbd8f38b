package com.teldavel.smartpalm.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.teldavel.smartpalm.entity.ContactEntity;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.api.ApiCoinOrder;
import com.teldavel.smartpalm.net.api.ApiCoinUser;
import com.teldavel.smartpalm.net.api.ApiCoinValidateCode;
import com.teldavel.smartpalm.net.api.ApiCoinsAdd;
import com.teldavel.smartpalm.net.api.ApiCoinsGifts;
import com.teldavel.smartpalm.net.api.ApiContactAdd;
import com.teldavel.smartpalm.net.api.ApiContactsList;
import com.teldavel.smartpalm.net.api.ApiLogin;
import com.teldavel.smartpalm.net.api.ApiUploadAvatar;
import com.teldavel.smartpalm.net.api.ApiUserAddress;
import com.teldavel.smartpalm.net.api.Contact;
import com.teldavel.smartpalm.server.ReplacementServer;
import com.teldavel.smartpalm.utils.Server;
import com.teldavel.smartpalm.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** NetRequestControl as the screens call it, against the replacement server on a local port. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestControlTest {

	/** Collects the one result a listener gets; the results are posted to the main looper. */
	static class Result<T extends BaseResponse> implements ApiResultListener<T>, ApiResultListListener<T> {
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
		<V> V get() throws InterruptedException {
			for (long end = System.currentTimeMillis() + 10000; value == null; Thread.sleep(10)) {
				assertTrue("no result in time", System.currentTimeMillis() < end);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			return (V) value;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final NetRequestControl control = new NetRequestControl();
	private ReplacementServer server;

	@Before
	public void startServer() throws Exception {
		server = ReplacementServer.start(0);
		Server.getInstance().setmAddress(server.getAddress());
	}

	@After
	public void stopServer() throws Exception {
		Server.getInstance().setmAddress(null);
		server.stop();
	}

	private ApiLogin.LoginResponse login(String loginId, String password) throws Exception {
		Result<ApiLogin.LoginResponse> result = new Result<>();
		control.login(context, loginId, password, true, result);
		return result.get();
	}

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

		Result<ApiCoinsAdd.AddCoinResponse> stranger = new Result<>();
		control.coinAdds(context, "13900000000", "10001", "-1", "1001", Arrays.asList("100000000003"), stranger);
		assertEquals(100010, stranger.<List<ApiCoinsAdd.AddCoinResponse>> get().get(0).getResponseCode());
	}

	private ApiCoinOrder.CoinOrderResponse exchange(String validateCode) throws Exception {
		Result<ApiCoinOrder.CoinOrderResponse> order = new Result<>();
		control.coinOrder(context, "101", "1", "1", "1", "101", "10101", "0", "张江路9号", "201203", "13800000009",
				"张妈妈", "13800000001", validateCode, order);
		return order.get();
	}

	@Test
	public void exchangeChecksTheCodeSpendsGoldAndKeepsTheAddress() throws Exception {
		Result<ApiCoinValidateCode.ValidateCoderesponse> sent = new Result<>();
		control.coinValidate(context, "13800000001", "CHECK_ORDER", sent);
		assertEquals(0, sent.<ApiCoinValidateCode.ValidateCoderesponse> get().getRetCode());
		String code = server.backend().validateCode("13800000001");

		assertEquals(10010, exchange(code + "0").getRetCode());
		assertEquals(500, validGold("13800000001"));

		ApiCoinOrder.CoinOrderResponse order = exchange(code);
		assertEquals(0, order.getRetCode());
		assertEquals("婴儿湿巾", order.getmGiftInfo().get(0).getGiftName());
		assertEquals(450, validGold("13800000001"));
		Result<ApiUserAddress.AddressResponse> addresses = new Result<>();
		control.coinAddress(context, "13800000001", addresses);
		ApiUserAddress.Address latest = addresses.<ApiUserAddress.AddressResponse> get().getList().get(1);
		assertEquals("张江路9号", latest.getAddress());
		assertEquals(1, latest.getIsDefault());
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
