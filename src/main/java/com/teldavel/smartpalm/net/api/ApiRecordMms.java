package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.entity.Mms;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.utils.Constant;

public class ApiRecordMms extends ApiBaseNet {

	public static class MmsRecord {
		private String name;
		private String number;
		private String content;
		private long date;
		private int status;
		private int contactId;

		public MmsRecord(Mms mms) {
			this.name = mms.getName();
			this.number = mms.getNumber();
			this.content = mms.getContent();
			this.date = mms.getDate();
			this.status = mms.getSendState();
			this.contactId = mms.getContactId();
		}
	}

	public static class MmsParams extends RequestParams {

		private MmsRecord mms;

		public MmsParams(Context context, MmsRecord mms) {
			super(context);
			this.mms = mms;
		}

	}

	public ApiRecordMms(Context context, long consumerId, MmsRecord mms) {
		super(context);
		mRequest = new Request(String.format(Constant.URL_RECORD_ADDMMS,
				consumerId), new MmsParams(context, mms), Request.REQUEST_POST);
	}

}
