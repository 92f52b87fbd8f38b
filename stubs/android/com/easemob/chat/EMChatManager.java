package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

/**
 * Stand-in for the Easemob chat SDK's EMChatManager. The chat service is not rebuilt: creating
 * the account and logging out do nothing, and login answers onSuccess.
 */
public class EMChatManager {
	private static EMChatManager sInstance = new EMChatManager();

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public void createAccountOnServer(String userName, String password) throws EaseMobException {
	}

	public void login(String userName, String password, EMCallBack callback) {
		callback.onSuccess();
	}

	public void logout() {
	}
}
