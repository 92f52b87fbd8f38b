/*
 * Sends one coin record to an add endpoint whose path includes an id. CoinRecord holds the
 * record's values, and CoinRecordAddParam wraps it in a RequestParams built from the context. The
 * constructor formats the id into the URL and stores the resulting Request in mRequest for the
 * base class to execute.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;

public class ApiCoinRecordAdd extends ApiBaseNet {

	/**
	 * Binds a CoinRecord to request parameters created from the context. The record is kept by
	 * reference, not copied.
	 */
	public static class CoinRecordAddParam extends RequestParams {
		private CoinRecord coin;

		public CoinRecordAddParam(Context context, CoinRecord coinRecord) {
			super(context);
			this.coin = coinRecord;
		}
	}

	/**
	 * Carries the values of one coin record. The long fields default to 0 when the no-argument
	 * constructor is used.
	 */
	public static class CoinRecord {
		private String number;
		private String conname;
		private long birthday;
		private String code;
		private String gold;
		private long datetime;
		private String flg;
		private String message;
		private String user;
		private long compandyid;
		private long poheadid;

		public CoinRecord() {
		}

		/**
		 * Leaves poheadid at 0. The username argument is stored in the field named user.
		 */
		public CoinRecord(String number, String conname, long birthday,
				String code, String gold, long datetime, String flg,
				String message, String username, long compandyid) {
			this.number = number;
			this.conname = conname;
			this.birthday = birthday;
			this.code = code;
			this.gold = gold;
			this.datetime = datetime;
			this.flg = flg;
			this.message = message;
			this.user = username;
			this.compandyid = compandyid;
		}

		/**
		 * Same as the ten-argument form, but also sets poheadid.
		 */
		public CoinRecord(String number, String conname, long birthday,
				String code, String gold, long datetime, String flg,
				String message, String username, long compandyid, long poheadid) {
			this.number = number;
			this.conname = conname;
			this.birthday = birthday;
			this.code = code;
			this.gold = gold;
			this.datetime = datetime;
			this.flg = flg;
			this.message = message;
			this.user = username;
			this.compandyid = compandyid;
			this.poheadid = poheadid;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getConname() {
			return conname;
		}

		public void setConname(String conname) {
			this.conname = conname;
		}

		public long getBirthday() {
			return birthday;
		}

		public void setBirthday(long birthday) {
			this.birthday = birthday;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getGold() {
			return gold;
		}

		public void setGold(String gold) {
			this.gold = gold;
		}

		public long getDatetime() {
			return datetime;
		}

		public void setDatetime(long datetime) {
			this.datetime = datetime;
		}

		public String getFlg() {
			return flg;
		}

		public void setFlg(String flg) {
			this.flg = flg;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String username) {
			this.user = username;
		}

		public long getCompandyid() {
			return compandyid;
		}

		public void setCompandyid(long compandyid) {
			this.compandyid = compandyid;
		}

		public long getPoheadid() {
			return poheadid;
		}

		public void setPoheadid(long poheadid) {
			this.poheadid = poheadid;
		}

	}

	/**
	 * The id fills the %s path segment without escaping. For example, id "42" gives a path ending
	 * in "/api/coins/42/add".
	 */
	public ApiCoinRecordAdd(Context context, CoinRecord coin, String id) {
		super(context);
		RequestParams params = new CoinRecordAddParam(context, coin);
		mRequest = new Request(String.format("http://203.0.113.10:9080/palm.ifserver/api/coins/%s/add", id),
				params, 0);
	}

}
