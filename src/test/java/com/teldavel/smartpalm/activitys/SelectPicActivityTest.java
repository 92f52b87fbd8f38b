/*
 * Builds a 600x300 picture whose middle 300x300 square is solid green, saves it as a PNG and
 * delivers it to the avatar picker as the gallery's answer. The picker then starts the crop
 * screen. The test routes the crop's output URI to a real file, presses done and hands the crop
 * result back to the picker. The picker must finish with a file path under SmartPalm/user whose
 * image is 200x200 and green at opposite corners.
 */
package com.teldavel.smartpalm.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.renvetra.cropimage.Crop;
import com.renvetra.cropimage.CropImageActivity;
import com.teldavel.smartpalm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The avatar's picture: picked from the gallery, its square middle cropped, handed back as a file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectPicActivityTest {

	@Test
	public void galleryPictureIsCroppedToTheAvatarSizeAndReturned() throws Exception {
		// Storage is reported as mounted before the picker starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 600 x 300: red left quarter, green middle half, blue right quarter
		Bitmap picture = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GREEN);
		// For each row, x from 0 to 149 turns columns 0–149 red and the mirrored columns 599–450
		// blue. Columns 150–449 stay green, exactly 300 wide, matching the height, so a centred
		// square is all green.
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 150; x++) {
				picture.setPixel(x, y, Color.RED);
				picture.setPixel(599 - x, y, Color.BLUE);
			}
		}
		File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(source);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class,
				new Intent().putExtra("isUserPhoto", true)).setup().get();
		select.findViewById(R.id.tv_from_gallery).performClick();
		ShadowActivity shadow = shadowOf(select);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);
		// Delivers the gallery answer to the picker under the request code recorded for the pick.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

		Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
		File cropped = new File(Crop.getOutput(cropIntent).getPath());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerOutputStream(Crop.getOutput(cropIntent), new FileOutputStream(cropped));
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.btn_done).performClick();
		// The crop result is returned under the crop intent, so the picker sees the crop's request
		// code.
		shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Uri avatar = Uri.parse(shadow.getResultIntent().getStringExtra("uploadPicTemp"));
		assertTrue(avatar.getPath().contains("/SmartPalm/user/user_"));
		Bitmap saved = BitmapFactory.decodeFile(avatar.getPath());
		assertEquals(200, saved.getWidth());
		assertEquals(200, saved.getHeight());
		// the square middle
		assertEquals(0, Color.red(saved.getPixel(2, 2)), 30);
		assertEquals(255, Color.green(saved.getPixel(2, 2)), 30);
		assertEquals(0, Color.blue(saved.getPixel(197, 197)), 30);
	}
}
