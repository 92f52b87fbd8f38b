package com.easemob;

/**
 * Stand-in for the Easemob chat SDK's EMCallBack.
 */
public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
