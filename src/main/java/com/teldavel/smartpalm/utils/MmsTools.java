/*
 * Sends a text message through SmsManager and reports each message's send result to a listener.
 * sendSMS tags the sent broadcast with the caller's mms_id; the sendMessage receiver, once
 * registered on a Context, reads that id back and calls onSucess or onError depending on the
 * broadcast's result code. Set the listener and register before sending, and unregister with the
 * same Context afterwards.
 */
package com.teldavel.smartpalm.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.teldavel.smartpalm.entity.Mms;

import java.util.ArrayList;

public class MmsTools {

	private static final String SEND_SMS_ACTION = "SEND_SMS_ACTION";

	private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	
	private OnSendMsgListener mSendMsgListener;
	public void sendSMS(Context context,Mms mms,long mms_id) {
		SmsManager sms = SmsManager.getDefault();
		Intent sentIntent = new Intent(SEND_SMS_ACTION);
		sentIntent.putExtra("mms_id", mms_id);
		// mms_id doubles as the request code: with FLAG_UPDATE_CURRENT, distinct codes give
		// distinct PendingIntents, while a repeated code reuses one and replaces its mms_id extra.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, (int) mms_id,sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);
		
		PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,deliveryIntent, 0);
		if(mms.getContent().length()>70){
			ArrayList<String> msgs = sms.divideMessage(mms.getContent());
			ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveredPIs = new ArrayList<PendingIntent>();
			for(int i = 0; i < msgs.size(); i++){
				// Only the last part carries the callbacks, so a split message reports once: with
				// three parts, indexes 0 and 1 get null and index 2 gets sentPI and deliveredPI.
				sentPIs.add(i == msgs.size() - 1 ? sentPI : null);
				deliveredPIs.add(i == msgs.size() - 1 ? deliveredPI : null);
			}
			sms.sendMultipartTextMessage(mms.getNumber(), null, msgs, sentPIs, deliveredPIs);
		}else{
			sms.sendTextMessage(mms.getNumber(), null, mms.getContent(), sentPI, deliveredPI);
		}
		
		
	}

	private BroadcastReceiver sendMessage = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Falls back to -1 if the extra is absent; mSendMsgListener must already be set,
			// because it is called without a null check.
			long mmsID = intent.getLongExtra("mms_id", -1);
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				mSendMsgListener.onSucess(mmsID);
				break;
			default:
				mSendMsgListener.onError(mmsID);
				break;
			}
		}
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only the sent-result receiver is registered here; delivery broadcasts reach no receiver in
	 * this class.
	 */
	public void registerBroadCastReciver(Context context){
		context.registerReceiver(sendMessage, new IntentFilter(SEND_SMS_ACTION));
	}
	
	public void unRegisterBroadCastReciver(Context context){
		context.unregisterReceiver(sendMessage);
	}
	
	public void setSendMsgListener(OnSendMsgListener listener){
		this.mSendMsgListener = listener;
	}
	
	public interface OnSendMsgListener{
		void onSucess(long mmsId);
		void onError(long mmsId);
	}

}
