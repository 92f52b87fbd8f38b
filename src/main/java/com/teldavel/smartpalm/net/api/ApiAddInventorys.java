/*
 * Builds a POST request that sends a list of inventory entries to the server's batch-add endpoint.
 * The list is wrapped in a RequestParams subclass, so Gson writes it under the key list beside the
 * shared fields.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.entity.InventoryEntity;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;

import java.util.List;

public class ApiAddInventorys extends ApiBaseNet {

	public ApiAddInventorys(Context context, List<InventoryEntity> list ) {
		super(context);
		InventorysParams params = new InventorysParams(context, list);
		String url = "http://203.0.113.10:9080/synutra.ifserver/api/inventory/addList";
		mRequest = new Request(url, params, Request.REQUEST_POST);
	}

	public static class InventorysParams extends RequestParams {
		private List<InventoryEntity> list;
		public InventorysParams(Context context, List<InventoryEntity> list) {
			super(context);
			this.list = list;
		}
	}
}
