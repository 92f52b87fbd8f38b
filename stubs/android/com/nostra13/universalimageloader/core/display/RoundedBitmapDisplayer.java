package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Stand-in for Universal Image Loader's RoundedBitmapDisplayer in the form the app calls: besides
 * 1.9.0's (cornerRadius) it takes (cornerRadius, borderWidth, borderColor), and it also displays
 * straight into an ImageView. A negative corner radius rounds the picture fully: the square
 * middle of the picture is shown as a circle, inside a border of the given width and colour.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {
	private final int roundPixels;
	private final int borderWidth;
	private final int borderColor;

	public RoundedBitmapDisplayer(int roundPixels) {
		this(roundPixels, 0, 0);
	}

	public RoundedBitmapDisplayer(int roundPixels, int borderWidth, int borderColor) {
		this.roundPixels = roundPixels;
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
	}

	@Override
	public Bitmap display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		Bitmap rounded = round(bitmap);
		imageAware.setImageBitmap(rounded);
		return rounded;
	}

	public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
		Bitmap rounded = round(bitmap);
		imageView.setImageBitmap(rounded);
		return rounded;
	}

	private Bitmap round(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		float radius = roundPixels < 0 ? size / 2f : roundPixels;
		RectF rect = new RectF(0, 0, size, size);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (borderWidth > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderWidth);
			border.setColor(borderColor);
			rect.inset(borderWidth / 2f, borderWidth / 2f);
			radius = roundPixels < 0 ? rect.width() / 2 : roundPixels;
			canvas.drawRoundRect(rect, radius, radius, border);
		}
		return output;
	}
}
