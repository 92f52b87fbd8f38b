package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UmengDialogButtonListener.
 */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
