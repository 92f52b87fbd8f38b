package com.renvetra.cropimage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    @Test
    public void doneWritesTheSquareMiddleWithinTheMaximumSize() throws Exception {
        // 600 x 300: red left quarter, green middle half, blue right quarter.
        Bitmap picture = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 150; x++) {
                picture.setPixel(x, y, Color.RED);
                picture.setPixel(599 - x, y, Color.BLUE);
            }
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File source = new File(dir, "source.png");
        FileOutputStream out = new FileOutputStream(source);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File output = new File(dir, "cropped.jpg");
        // Robolectric's own file streams need java.io opened to it on this JDK.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.fromFile(output), new FileOutputStream(output));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new Crop(Uri.fromFile(source)).output(Uri.fromFile(output)).asSquare().withMaxSize(200, 100)
                .start(caller);
        Intent cropIntent = shadowOf(caller).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(com.teldavel.smartpalm.R.id.btn_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(Uri.fromFile(output), Crop.getOutput(shadowOf(crop).getResultIntent()));
        FileInputStream in = new FileInputStream(output);
        Bitmap cropped = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        int corner = cropped.getPixel(2, 2);
        assertEquals(0, Color.red(corner), 30);
        assertEquals(255, Color.green(corner), 30);
    }
}
