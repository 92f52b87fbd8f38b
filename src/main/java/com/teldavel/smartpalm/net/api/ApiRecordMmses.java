/*
 * Builds a request that sends a list of MMS records for the dietitian id formatted into the path;
 * the class only sets up mRequest and adds no response parsing of its own.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;

import java.util.List;

public class ApiRecordMmses extends ApiBaseNet {

	/**
	 * Carries the caller's record list alongside the context-based parameters that RequestParams
	 * supplies.
	 */
	public static class MmsesParams extends RequestParams {

		private List<ApiRecordMms.MmsRecord> mmses;

		public MmsesParams(Context context, List<ApiRecordMms.MmsRecord> mmses) {
			super(context);
			this.mmses = mmses;

		}

	}

	public ApiRecordMmses(Context context, long id, List<ApiRecordMms.MmsRecord> mmses) {
		super(context);
		mRequest = new Request(
				String.format(
						"http://203.0.113.10:9080/ifserver/api/dietitian/%s/mmses",
						id), new MmsesParams(context, mmses),
				0);
		
	}

}
