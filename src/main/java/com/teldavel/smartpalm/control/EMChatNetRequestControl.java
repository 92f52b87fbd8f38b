/*
 * Runs chat-account operations as tasks on a shared thread pool. registAndLogin creates the
 * account on the chat server, records the user name through ApiDietitianDb, then calls login. An
 * "already registered" error takes the same record-and-login path; other errors are only logged.
 * When login fails, its callback passes the code and message to MobclickAgent through
 * loginFailure2Umeng. Each public method first calls checkHandler.
 */
package com.teldavel.smartpalm.control;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.teldavel.smartpalm.model.ApiDietitianDb;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class EMChatNetRequestControl {
	
	private static final String TAG = "EMChatNetRequestControl";
	/**
	 * Static, so every instance shares one pool. A cached pool starts threads as needed, so tasks
	 * submitted separately, such as a logout and a pending login, can run at the same time in any
	 * order.
	 */
	protected static ThreadPoolExecutor executor =
            (ThreadPoolExecutor) Executors.newCachedThreadPool();
	
	protected Handler mHandler = null;
	/**
	 * Creates the handler once, bound to the calling thread. If that thread has no Looper,
	 * mHandler stays null and a later call tries again.
	 */
	protected void checkHandler() {
        try {
            if (mHandler == null) {
                mHandler = new Handler();
            }
        } catch (Exception e) {
            // This exception is thrown when you call new Handler() on a thread where Looper has
            // not yet been prepared.
            mHandler = null;
        }
    }
	
	public void registAndLogin(final Context context,final String userName,final String password){
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(userName, password);
					ApiDietitianDb mApiDietitianDb = new ApiDietitianDb(context);
					mApiDietitianDb.setEMChatUser(userName);
					// Runs on a pool thread, so login queues a further task instead of running
					// inline.
					login(context, userName, password);
				} catch (EaseMobException e) {
					int errorCode = e.getErrorCode();
					// -1001: no network, -1015: user already registered, -1021: no permission
					if(errorCode == -1001){
						Log.d(TAG, "网络异常，请检查网络！");
					}else if(errorCode == -1015){
						Log.d(TAG, "用户已存在！");
						// Handled like a fresh registration: the name is recorded and login
						// proceeds.
						ApiDietitianDb mApiDietitianDb = new ApiDietitianDb(context);
						mApiDietitianDb.setEMChatUser(userName);
						login(context, userName, password);
					}else if(errorCode == -1021){
						Log.d(TAG, "注册失败，无权限！");
					}else{
						Log.d(TAG, "注册失败: "+e.getMessage());
					}		
				}
			}
		});
	}
	
	public void login(final Context context,final String userName,final String password){
		checkHandler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The task only starts the login; the result arrives later through this callback.
				EMChatManager.getInstance().login(userName, password, new EMCallBack() {			
					@Override
					public void onSuccess() {
						Log.d(TAG, "login onsuccess");
					}
			
					@Override
					public void onProgress(int progress, String status) {
						
					}
			
					@Override
					public void onError(int code, String message) {
						Log.d(TAG, "login failure");
						Log.d(TAG, "code = "+code+" message = "+message);
						loginFailure2Umeng(context, code, message);
					}
				});					
			}
		});
	}
	
	public void logout(){
		checkHandler();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				EMChatManager.getInstance().logout();
				
			}
		});
	}
	
	public void loginFailure2Umeng(final Context context,final int code,final String message){
		checkHandler();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// For example, code 7 with message "x" sends event "login" with status "failure",
				// error_code "7" and error_description "x".
				HashMap<String, String> map = new HashMap<String, String>();
		        map.put("status", "failure");
				map.put("error_code",code + "");
				map.put("error_description",message);
				MobclickAgent.onEvent(context, "login", map);
			}
		});
	}

}
