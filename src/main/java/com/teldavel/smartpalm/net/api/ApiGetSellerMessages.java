/*
 * Fetches messages sent to a seller by the coin mall and parses the XML reply. The constructor
 * builds a coins-type request from the seller id, the last id and the fixed COIN_KEY.
 * getHttpResponse fetches the raw content through the base class, and parseResult walks it with a
 * pull parser, collecting one SellerMessage per SellerMessage element. Any transport or parse
 * failure yields an empty response carrying the failure code instead of null.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.teldavel.smartpalm.coins.BaseCoinParams;
import com.teldavel.smartpalm.coins.CoinUtils;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取金币商城发给商家(营养师)的消息
 */
public class ApiGetSellerMessages extends ApiBaseNet {

	private static final String TAG = "ApiGetSellerMessages";

	public static class SellerMessagesParams implements BaseCoinParams {
		private String key;
		private String sellerId;
		private String lastId;

		public SellerMessagesParams(String key, String sellerId, String lastId) {
			this.key = key;
			this.sellerId = sellerId;
			this.lastId = lastId;
		}

		@Override
		public String toParaString() {
			// Joins the three values in a fixed order, e.g. key=k&sellerId=42&lastId=7; a null
			// value appears as the text null.
			return "key=" + key + "&sellerId=" + sellerId + "&lastId=" + lastId;
		}

	}

	public static class SellerMessage {
		private int msgId;
		private String title;
		private String profile;
		private long createTime;
		private String link;
		private int newMsg;

		public int getMsgId() {
			return msgId;
		}

		public void setMsgId(int msgId) {
			this.msgId = msgId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getProfile() {
			return profile;
		}

		public void setProfile(String profile) {
			this.profile = profile;
		}

		public long getCreateTime() {
			return createTime;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		/**
		 * Returns the stored int as it is, not a boolean.
		 */
		public int isNewMsg() {
			return newMsg;
		}

		public void setNewMsg(int newMsg) {
			this.newMsg = newMsg;
		}
	}

	public static class GetSellerMessagesResponse extends BaseResponse {
		/**
		 * Starts as an empty list, so parsed messages can be appended without a null check.
		 */
		private List<SellerMessage> msgList = new ArrayList<SellerMessage>();

		public List<SellerMessage> getList() {
			return msgList;
		}

		public void setList(List<SellerMessage> list) {
			this.msgList = list;
		}
	}

	public ApiGetSellerMessages(Context context, String sellerId, String lastId) {
		super(context);
		mRequest = new Request(CoinUtils.GET_SELLER_MESSAGES,
				new SellerMessagesParams(CoinUtils.COIN_KEY, sellerId, lastId),
				0, Request.RequestType.COINS);
	}

	private GetSellerMessagesResponse parseResult(Response response) {
		GetSellerMessagesResponse mr = new GetSellerMessagesResponse();
		// A nonzero status code or an empty body skips parsing and falls through to the failure
		// response below.
		if (response.getmStatusCode() != 0 || TextUtils.isEmpty(response.getContent())) {
			mr = null;
		} else {
			try {
				XmlPullParser parser = Xml.newPullParser();

				Log.d(TAG, "" + response);
				parser.setInput(new StringReader(response.getContent()));

				SellerMessage message = null;
				int eventType = parser.getEventType();
				// For each field tag, the parser steps once to the text event after the start tag
				// and stores that text in the current message. The message is added to the list
				// when its SellerMessage end tag arrives.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("SellerMessage")) {
							message = new SellerMessage();
						} else if (parser.getName().equals("MsgID")) {
							parser.next();
							// Non-numeric text throws NumberFormatException, caught below, which
							// turns the whole reply into a failure.
							message.setMsgId(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("Title")) {
							parser.next();
							message.setTitle(parser.getText());
						} else if (parser.getName().equals("Profile")) {
							parser.next();
							message.setProfile(parser.getText());
						} else if (parser.getName().equals("CreateTime")) {
							parser.next();
							message.setCreateTime(Long.parseLong(parser.getText()));
						} else if (parser.getName().equals("Link")) {
							parser.next();
							message.setLink(parser.getText());
						} else if (parser.getName().equals("ResponseCode")) {
							parser.next();
							// 10000 为成功，其他值原样作为 retCode
							int code = Integer.parseInt(parser.getText());
							// e.g. 10000 becomes retCode 0 and 20001 stays 20001; without a
							// ResponseCode element, retCode keeps its default 0.
							mr.setRetCode(code == 10000 ? 0 : code);
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("SellerMessage")) {
							mr.getList().add(message);
						}
						break;
					}
					eventType = parser.next();
				}

			} catch (XmlPullParserException e) {
				// Any parse error discards the messages collected so far.
				mr = null;
				e.printStackTrace();
			} catch (IOException e) {
				mr = null;
				e.printStackTrace();
			} catch (NumberFormatException e) {
				mr = null;
				e.printStackTrace();
			}
		}

		// The failure response has an empty list, the response's failure code as retCode and "http
		// error" as retInfo.
		if (mr == null) {
			mr = new GetSellerMessagesResponse();
			mr.setRetCode(response.getFailureCode());
			mr.setRetInfo("http error");
		}
		return mr;
	}

	@Override
	public GetSellerMessagesResponse getHttpResponse() {
		Response cqResponse = super.getHttpContent();
		return parseResult(cqResponse);
	}

}
