/*
 * Lets the user take a photo or pick one from the gallery, then returns the image location to the
 * caller under KEY_PIC_PATH. When IS_USER_PHOTO is set, both sources go through the Crop class to
 * a square image no larger than PIC_SIZE, which is saved under CROP_PIC_DIR. Otherwise a camera
 * photo is returned directly with RESULT_OK, while a gallery image is decoded, saved again as JPEG
 * under FULL_PIC_DIR and returned with result code 3. mCameraFile links the camera launch to its
 * result and is kept across recreation through onSaveInstanceState; request code 0 means camera
 * and 1 means plain gallery pick.
 */
package com.teldavel.smartpalm.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvetra.cropimage.Crop;
import com.teldavel.smartpalm.R;
import com.teldavel.smartpalm.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPicActivity extends Activity implements View.OnClickListener {

    public static final String KEY_PIC_PATH = "uploadPicTemp";
    public static final String IS_USER_PHOTO = "isUserPhoto";
    // 保存文件
    private static final String SAVE_FILE = "saveFile";
	/**
	 * Crop size limit in pixels for user photos.
	 */
	private static final int PIC_SIZE = 200;
    /**
     * Both directories are fixed when the class loads; each write calls mkdirs first so that they
     * exist.
     */
    private static final File FULL_PIC_DIR = new File(Environment.getExternalStorageDirectory() + "/SmartPalm/chat");
    private static final File CROP_PIC_DIR = new File(Environment.getExternalStorageDirectory() + "/SmartPalm/user");
    // 完整的图片存放路径
    private File mCameraFile;
	private int output_x = PIC_SIZE;
	private int output_y = PIC_SIZE;
	private boolean isUserPhoto = false;
	/**
	 * Every crop writes to this one file, so each crop replaces the previous one until handleCrop
	 * copies it to a timestamped file.
	 */
	private final Uri mCropPhotoUri = Uri.fromFile(Utils.fileForCroppedPhoto("temp_croped"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, a camera result that arrives after the activity was recreated would find
        // mCameraFile null.
        if (savedInstanceState != null) {
            // 之前保存Activity时保存了File，恢复此File
            mCameraFile = (File) savedInstanceState.get(SAVE_FILE);
        }

        setContentView(R.layout.activity_select_pic);

		Intent intent = getIntent();
		if (intent != null) {
			isUserPhoto = getIntent().getBooleanExtra(IS_USER_PHOTO,
					false);
			// Example: a user photo crops to at most 200 by 200, while any other image gets a
			// square limit equal to the screen width, such as 1080 by 1080 on a screen 1080 pixels
			// wide.
			output_x = isUserPhoto ? PIC_SIZE : Utils.getScreenWidth(this);
			output_y = output_x;
		} else {
			output_x = Utils.getScreenWidth(this);
			output_y = output_x;
		}

		TextView textTakePhoto = (TextView) findViewById(R.id.tv_take_photo);
		TextView textFromGallery = (TextView) findViewById(R.id.tv_from_gallery);
		TextView textCancel = (TextView) findViewById(R.id.tv_dialog_cancel);

		textTakePhoto.setOnClickListener(this);
		textFromGallery.setOnClickListener(this);
		textCancel.setOnClickListener(this);

	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存SAVE_FILE，防止Activity的异常销毁
        outState.putSerializable(SAVE_FILE, mCameraFile);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_take_photo:
			// 拍照获取图片
			getImageFromCamera();
			break;

		case R.id.tv_from_gallery:
			// 从相册获取图片
			getImageFromGallery();
			break;

		case R.id.tv_dialog_cancel:
			finish();
			break;

		default:
			break;
		}
	}

    /**
     * 添加图片
     */
    private void getImageFromCamera() {
        if (Utils.existSDCard()) {
            FULL_PIC_DIR.mkdirs();
            mCameraFile = new File(FULL_PIC_DIR, getNormalPicFileName());
            // The camera app writes the full-size image straight to mCameraFile; the result intent
            // is not read for camera requests.
            Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 将File对象转换为Uri并启动照相程序
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
            // 照相
            startActivityForResult(picIntent, 0);
        } else {
            Utils.toast(this, R.string.warn_save_pic_no_sdcard);
        }
    }

    private void getImageFromGallery() {
		if (Utils.existSDCard()) {
			if (isUserPhoto) {
				// User photos go through the Crop class's own picker, whose result arrives as
				// Crop.REQUEST_PICK; other picks use request code 1.
				Crop.pickImage(this);				
			} else {
				Intent picIntent = new Intent(Intent.ACTION_PICK);
				picIntent.setType("image/*");
				startActivityForResult(picIntent, 1);
			}
		} else {
			Utils.toast(this, R.string.warn_save_pic_no_sdcard);
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the camera request; any outcome other than RESULT_OK closes the screen without
        // a result.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {

				if (isUserPhoto) {
					Log.d("zzz", " mCameraFile.getAbsolutePath()"+mCameraFile.getAbsolutePath());
					// The new photo is handed to the media scanner before cropping; the scan runs
					// separately and is not waited for.
					MediaScannerConnection.scanFile(this, new String[]{mCameraFile.getAbsolutePath()}, new String[1], null);	
					beginCrop(Uri.fromFile(mCameraFile));
					return;
				}
               // Without cropping, the caller receives the camera file as a file URI string, the
               // same form that saveBitmapToFile returns.
               Intent userPicPathIntent = new Intent();
                userPicPathIntent.putExtra(KEY_PIC_PATH, Uri.fromFile(mCameraFile).toString());
                setResult(RESULT_OK, userPicPathIntent);
                finishSelf();
            } else {
                finishSelf();
            }
        } else if (requestCode == 1) {
            // A cancelled gallery pick gives null data, and the screen stays open. Any failure
            // while reading or saving is only printed, which also leaves the screen open.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        InputStream picStream = getContentResolver().openInputStream(uri);
                        Bitmap userPicBitmap;
                        try {
                            userPicBitmap = BitmapFactory.decodeStream(picStream);
                        } finally {
                            picStream.close();
                        }
                        String userPicPath = saveBitmapToFile(userPicBitmap, FULL_PIC_DIR,
                                getNormalPicFileName());
                        Intent userPicPathIntent = new Intent();
                        userPicPathIntent.putExtra(KEY_PIC_PATH, userPicPath);
                        // Gallery picks report result code 3, not RESULT_OK; a caller must check
                        // for 3 to read this path.
                        setResult(3, userPicPathIntent);
                        finishSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
		} else if ((requestCode == Crop.REQUEST_PICK)
				&& (resultCode == RESULT_OK)) {
			beginCrop(data.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}
    }

	/**
	 * 裁剪图片
	 *
	 * @param source
	 */
	private void beginCrop(Uri source) {
		// Crops to a square written to mCropPhotoUri, limited to output_x by output_y; the result
		// returns as Crop.REQUEST_CROP.
		new Crop(source).output(mCropPhotoUri).asSquare().withMaxSize(output_x, output_y).start(this);
	}

	private void handleCrop(int resultCode, Intent result) {

		// The cropped file is decoded and saved again under a user-prefixed timestamped name, so
		// the returned path survives the next crop that reuses mCropPhotoUri.
		if (resultCode == RESULT_OK) {
			try {
                InputStream cropStream = getContentResolver().openInputStream(Crop.getOutput(result));
                Bitmap userCropPicBitmap;
                try {
                    userCropPicBitmap = BitmapFactory.decodeStream(cropStream);
                } finally {
                    cropStream.close();
                }

                // 将图片Bitmap保存至文件并返回文件路径
                String userCropPicPath = saveBitmapToFile(userCropPicBitmap, CROP_PIC_DIR,
                        getUserPicFileName());

                Intent cropPicTempIntent = new Intent();
                cropPicTempIntent.putExtra(KEY_PIC_PATH, userCropPicPath);
                setResult(RESULT_OK, cropPicTempIntent);
                finishSelf();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}

		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * 保存Bitmap到文件并返回图片文件路径
     * @param bitmap
     * @return
     */
    public String saveBitmapToFile(Bitmap bitmap, File picDir, String picFileName) {
        // Writes the bitmap as JPEG at quality 100 and recycles it in every case, so callers must
        // not use the bitmap afterwards. Any I/O failure or failed compression is thrown again as
        // a RuntimeException.
        picDir.mkdirs();
        File toCompressFile = new File(picDir, picFileName);

        try {
            FileOutputStream fos = new FileOutputStream(toCompressFile);
            // 将Bitmap转换为JPEG格式图片
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!written) {
                throw new IOException("JPEG compression failed");
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            bitmap.recycle();
        }

        // The URI is returned only when the write succeeded.
        return Uri.fromFile(toCompressFile).toString();
    }

    /**
     * 获取以chat+时间戳命名的图片文件名，用于拍照和相册选取的图片
     * @return
     */
    private String getNormalPicFileName() {
        long timeMillis = System.currentTimeMillis();
        Date date = new Date(timeMillis);
        // The quoted parts are literal, giving names of the form chat_yyyyMMdd_HHmmss.jpg in local
        // time. Names go down to seconds only, so two files made within the same second get the
        // same name.
        SimpleDateFormat sdf = new SimpleDateFormat(DATA_CHAT_HEADER);
        return sdf.format(date);
    }

	/**
	 * 获取以user+时间戳命名的图片文件名，用于用户的头像裁剪
	 * @return
	 */
	private String getUserPicFileName() {
		long timeMillis = System.currentTimeMillis();
		Date date = new Date(timeMillis);
		// Same pattern as getNormalPicFileName, but with the user prefix and the same one-second
		// resolution.
		SimpleDateFormat sdf = new SimpleDateFormat(DATA_USER_HEADER);
		return sdf.format(date);
	}

    private static final String DATA_CHAT_HEADER = "'chat'_yyyyMMdd_HHmmss.'jpg'";
	private static final String DATA_USER_HEADER = "'user'_yyyyMMdd_HHmmss.'jpg'";

	/**
	 * Finishes with the activity_alpha_in and activity_alpha_out transition instead of the default
	 * one.
	 */
	private void finishSelf(){
		finish();
		overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
	}
}
