/*
 * Checks the user profile screen against a test server after logging in as "10001". The first test
 * picks a new avatar and checks that its bytes are uploaded and that the stored URL is saved. The
 * second test opens the QR code screen from the profile and closes it again. Results from other
 * activities are fed back by hand through the Robolectric shadow, so the test drives each hop
 * itself.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.ServerTestBase;
import com.teldavel.smartpalm.model.ApiDietitianDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** The profile, a new avatar uploaded and saved, and my QR code. */
public class UserInfoActivityTest extends ServerTestBase {

	/**
	 * After the upload the avatar URL is read back from the local dietitian table and the file
	 * bytes from the server backend.
	 */
	@Test
	public void pickedAvatarIsUploadedAndSaved() throws Exception {
		login("10001", "123456");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("王营养", ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
		info.findViewById(R.id.rl_user_avatar).performClick();
		ShadowActivity shadow = shadowOf(info);
		// The avatar row must launch the picture picker for a result, with "isUserPhoto" set, so
		// the reply returns to this activity.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertTrue(pick.intent.getBooleanExtra("isUserPhoto", false));

		// Arbitrary bytes; the test only needs an exact copy of them to show up on the server.
		final byte[] picture = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
		File file = new File(context.getCacheDir(), "user_1.jpg");
		Files.write(file.toPath(), picture);
		// The picker's reply carries the file URI as a string under "uploadPicTemp", which the
		// activity is expected to upload.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("uploadPicTemp", Uri.fromFile(file).toString()));
		final ApiDietitianDb db = new ApiDietitianDb(context);
		// The upload and save run asynchronously, so the test polls until the stored avatar is no
		// longer empty.
		waitUntil(() -> db.getDietitian("10001").getAvatar().length() > 0);
		String avatar = db.getDietitian("10001").getAvatar();
		assertTrue(avatar.startsWith(server.getAddress() + "/files/"));
		// Stripping the server address leaves the "/files/..." path, which the backend uses as the
		// key for the stored upload.
		assertArrayEquals(picture, server.backend().file(avatar.substring(server.getAddress().length())));
		assertEquals(UserInfoActivity.RESULT_CODE_UPDATE_AVATAR, shadow.getResultCode());
	}

	@Test
	public void opensMyQrCode() throws Exception {
		login("10001", "123456");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.rl_user_qrcode).performClick();
		Intent qr = shadowOf(info).getNextStartedActivity();
		// The intent captured from the click is used to start the QR activity, as the system
		// would.
		UserQrCodeActivity code = Robolectric.buildActivity(UserQrCodeActivity.class, qr).setup().get();
		assertEquals("我的二维码", ((TextView) code.findViewById(R.id.title)).getText().toString());
		assertNotNull(((ImageView) code.findViewById(R.id.iv_user_qr_code)).getDrawable());
		// The back control has to finish the QR screen.
		code.findViewById(R.id.back).performClick();
		assertTrue(code.isFinishing());
	}
}
