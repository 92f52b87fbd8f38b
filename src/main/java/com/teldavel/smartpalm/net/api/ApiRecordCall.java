package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.entity.CallLog;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.utils.Constant;

public class ApiRecordCall extends ApiBaseNet {

	public static class CallRecord {
		private String name;
		private String number;
		private long date;
		private long duration;
		private int status;
		private int contactId;

		public CallRecord(CallLog callLog) {
			this.name = callLog.getName();
			this.number = callLog.getNumber();
			this.date = callLog.getDate();
			this.duration = callLog.getDuration();
			this.status = callLog.getStatus();
			this.contactId = callLog.getContactId();
		}
	}

	public static class CallParams extends RequestParams {

		private CallRecord call;

		public CallParams(Context context, CallRecord call) {
			super(context);
			this.call = call;
		}

	}

	public ApiRecordCall(Context context, long consumerId, CallRecord call) {
		super(context);
		mRequest = new Request(String.format(Constant.URL_RECORD_ADDCALL,
				consumerId), new CallParams(context, call), Request.REQUEST_POST);
	}

}
