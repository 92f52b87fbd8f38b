/*
 * Sends a batch of remind ids to the read-status endpoint; only mRequest is built, so response
 * handling is left to ApiBaseNet.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;

public class ApiRemindRead extends ApiBaseNet {

	/**
	 * Holds the id array given to the constructor.
	 */
	public static class RemindReadParams extends RequestParams {

		private String[] ids;
		
		public RemindReadParams(Context context,String[] ids) {
			super(context);
			this.ids = ids;
		}
	}

	public ApiRemindRead(Context context, String[] ids) {
		super(context);
		mRequest = new Request(
				"http://203.0.113.10:9080/ifserver/api/dietitian/isRead",
				new RemindReadParams(context, ids),
				0);
	}

}
