package com.teldavel.smartpalm;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.teldavel.smartpalm.utils.ServerImageDownloader;

import cn.jpush.android.api.JPushInterface;

public class SmartPalmApplication extends Application {

	private static SmartPalmApplication mApp;

	/**
	 * 主界面当前显示的页签，见 Constant.SMART_PALM_TAB_*
	 */
	private int mSelectFragmentIndex;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		// 图片加载前须先初始化
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new ServerImageDownloader(this)).build());
		JPushInterface.init(this);
	}

	public static SmartPalmApplication getApp() {
		return mApp;
	}

	public int getSelectFragmentIndex() {
		return mSelectFragmentIndex;
	}

	public void setSelectFragmentIndex(int index) {
		mSelectFragmentIndex = index;
	}
}
