/*
 * Static helpers shared across the app: toasts, storage and network checks, phone-number tests,
 * small file tasks, and the local store of voice messages. Voice files live under VOICE_DIR in one
 * directory per contact number; downLoadVoiceFile fills it, getAmrDuration2 measures a file by
 * counting its AMR frames with the two size tables, and removeVoiceFile drops a contact's
 * directory. The class keeps no state besides these constants.
 */
package com.teldavel.smartpalm.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renvetra.utils.FileUtils;
import com.teldavel.smartpalm.entity.Dietitian;
import com.teldavel.smartpalm.model.ApiDietitianDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
	private static final String TAG = "Utils";

	/**
	 * 下载的微信语音，按联系人号码分目录存放
	 */
	private static final String VOICE_DIR = Constant.ROOT_DIR + "Voice/";

	/**
	 * AMR每帧(20毫秒)的字节数(不含帧头)，按帧类型索引
	 */
	private static final int[] AMR_NB_FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Both tables are indexed by the four frame-type bits of a frame's header byte; a zero entry
	 * means the frame is only that one header byte.
	 */
	private static final int[] AMR_WB_FRAME_SIZES = { 17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0 };

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, and a network still connecting counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 屏幕宽度(像素)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 营养师头像地址，本地没有该营养师时为null
	 */
	public static String getUserHeader(Context context, String loginId) {
		Dietitian dietitian = new ApiDietitianDb(context).getDietitian(loginId);
		return dietitian == null ? null : dietitian.getAvatar();
	}

	/**
	 * 是否为11位手机号码
	 */
	public static boolean isPhoneNumberValid(String number) {
		// "13812345678" passes; "12345678901" fails on its second digit and "+8613812345678" on
		// its prefix.
		return number != null && number.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 是否像一个电话号码(数字，可带+、-、空格和括号)
	 */
	public static boolean isPhoneNumber(String text) {
		// At least one digit is required, so "()" fails; "+86 (10) 1234-5678" passes, and '+' may
		// only lead.
		return text != null && text.matches("^\\+?[\\d\\-() ]*\\d[\\d\\-() ]*$");
	}

	/**
	 * 只保留号码中的数字
	 */
	public static String normalizeNumber(String number) {
		// "+86 138-1234" becomes "861381234"; a null number throws NullPointerException.
		return number.replaceAll("\\D", "");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * file://形式的地址转为文件路径
	 */
	public static String getFilePathfromUri(String uri) {
		String path = Uri.parse(uri).getPath();
		return path == null ? uri : path;
	}

	/**
	 * 是否包含表情字符
	 */
	public static boolean containEmoji(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Surrogates catch characters beyond the Basic Multilingual Plane, where most emoji
			// sit; 0x2600 to 0x27BF covers the Miscellaneous Symbols and Dingbats blocks.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}

	public static void colseInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static String getMobileMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * 在当前线程下载语音文件，返回本地路径，失败返回null
	 */
	public static String downLoadVoiceFile(String number, String url) {
		// Masking clears the hash's sign bit, so a hash of -5 names the file 2147483643.amr; the
		// same URL always maps to the same file, and a repeat download overwrites it.
		File file = new File(VOICE_DIR + number, String.valueOf(url.hashCode() & 0x7fffffff) + ".amr");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// These timeouts bound how long the calling thread blocks; it must not be the main
			// thread, where Android rejects network calls.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// writeFile关闭输入流
			if (!FileUtils.writeFile(file.getAbsolutePath(), conn.getInputStream())) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "downLoadVoiceFile " + url, e);
			return null;
		}
	}

	/**
	 * 按AMR帧数计算时长(毫秒)，每帧20毫秒；文件不可读或不是AMR时为0
	 */
	public static long getAmrDuration2(String path) {
		if (path == null) {
			return 0;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			byte[] data = bytes.toByteArray();
			// ISO-8859-1 maps each byte to one char, so the header compares byte for byte; files
			// under 9 bytes use what they have.
			String head = new String(data, 0, Math.min(data.length, 9), "ISO-8859-1");
			int[] frameSizes;
			int pos;
			if (head.startsWith("#!AMR-WB\n")) {
				frameSizes = AMR_WB_FRAME_SIZES;
				// pos starts just past the magic header: 9 bytes for wide-band, 6 for narrow-band.
				pos = 9;
			} else if (head.startsWith("#!AMR\n")) {
				frameSizes = AMR_NB_FRAME_SIZES;
				pos = 6;
			} else {
				return 0;
			}
			long frames = 0;
			while (pos < data.length) {
				// Bits 3 to 6 of the header byte pick the frame type, and the mask also drops sign
				// extension; a byte 0x3C gives type 7, size 31, so pos advances 32. A last frame
				// cut short still counts.
				pos += 1 + frameSizes[(data[pos] >> 3) & 0x0f];
				frames++;
			}
			// 20 ms per frame: a 6-byte header plus 50 frames of 32 bytes (1606 bytes) gives 1000
			// ms.
			return frames * 20;
		} catch (IOException e) {
			// FileNotFoundException lands here too, so a missing file reads as 0.
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除该联系人的全部语音文件
	 */
	public static void removeVoiceFile(String number) {
		FileUtils.deleteFile(VOICE_DIR + number);
	}

	/**
	 * 裁剪后图片的保存文件
	 */
	public static File fileForCroppedPhoto(String name) {
		File dir = new File(Constant.TEMP_PIC_PATH);
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * 复制文件，目标目录不存在时创建
	 */
	public static boolean copyFile(String src, String dst) {
		try {
			// A missing source throws FileNotFoundException before writeFile runs and yields
			// false.
			return FileUtils.writeFile(dst, new FileInputStream(src));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "copyFile " + src, e);
			return false;
		}
	}
}
