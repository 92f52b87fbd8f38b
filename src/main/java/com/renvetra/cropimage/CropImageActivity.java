package com.renvetra.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.teldavel.smartpalm.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the picture of the intent's data with the crop frame of CropImageView.
 * Done writes the framed part, scaled down to the maximum size, as JPEG to the output uri.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	/**
	 * The picture is decoded at most this large on each side, which is plenty to pick from.
	 */
	private static final int MAX_DECODE_SIZE = 2048;
	private CropImageView mImageView;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop__activity_crop);
		mImageView = (CropImageView) findViewById(R.id.crop_image);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
		try {
			mBitmap = decode(getIntent().getData());
		} catch (IOException e) {
			finishWithError(e);
			return;
		}
		mImageView.setImageBitmap(mBitmap, getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false));
	}

	private Bitmap decode(Uri source) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(source);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
			options.inSampleSize *= 2;
		}
		in = getContentResolver().openInputStream(source);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		if (bitmap == null) {
			throw new IOException("Cannot decode " + source);
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_done:
			Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try {
				OutputStream out = getContentResolver().openOutputStream(output);
				crop().compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				finishWithError(e);
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
			finish();
			break;
		}
	}

	/**
	 * The framed part of the picture, scaled down (never up) to fit within the maximum size.
	 */
	private Bitmap crop() {
		Rect rect = mImageView.getCropRect();
		int maxX = getIntent().getIntExtra(Crop.EXTRA_MAX_X, 0);
		int maxY = getIntent().getIntExtra(Crop.EXTRA_MAX_Y, 0);
		float ratio = 1f;
		if (maxX > 0 && maxY > 0) {
			ratio = Math.min(1f, Math.min((float) maxX / rect.width(), (float) maxY / rect.height()));
		}
		int width = Math.max(1, Math.round(rect.width() * ratio));
		int height = Math.max(1, Math.round(rect.height() * ratio));
		Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		new Canvas(cropped).drawBitmap(mBitmap, rect, new Rect(0, 0, width, height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return cropped;
	}

	private void finishWithError(Throwable e) {
		setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		finish();
	}
}
