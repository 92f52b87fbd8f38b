package com.renvetra.cache;

/**
 * Each constant's int is what setSyncCache stores in the cache_mode column.
 */
public enum CacheMode {
	FILE(1), //文件方式缓存，缓存到SD卡上面
	DATABASE(2);//数据库方式缓存

	private int mCacheMode;

	CacheMode(int mode) {
		mCacheMode = mode;
	}

	public int value() {
		return mCacheMode;
	}
	
	
}
