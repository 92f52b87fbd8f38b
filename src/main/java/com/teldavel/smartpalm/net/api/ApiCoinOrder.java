/*
 * Submits a coin-shop gift order to a remote web service and turns the XML reply into a
 * CoinOrderResponse. The constructor packs the order fields into OrderParams, whose toParaString
 * builds the request body, and stores a Request in mRequest. getHttpResponse fetches the reply
 * with getHttpContent and passes it to parseResult. The parser walks the pull events once and
 * holds at most one open GiftInfo, EmsInfoDetail and OrderDeliverInfo at a time. Child tags are
 * routed to whichever of these is open, and each one is attached to the result when its closing
 * tag arrives. A non-zero status, an empty body or any parse or number failure yields a response
 * carrying the failure code and "http error".
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.teldavel.smartpalm.coins.BaseCoinParams;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseJinbiResponse;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.Response;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApiCoinOrder extends ApiBaseNet {
	private static final String TAG = "ApiCoinOrder";

	/** 提交订单的参数 */
	public static class OrderParams implements BaseCoinParams {
		private String giftids;
		private String giftnums;
		private String delivermethod;
		private String province;
		private String city;
		private String area;
		private String village;
		private String address;
		private String zipcode;
		private String destmobile;
		private String username;
		private String mobile;
		private String validatecode;

		/**
		 * 
		 * @param giftids
		 *            礼品编号
		 * @param giftnums
		 *            礼品数量，与礼品编号一一对应
		 * @param delivermethod
		 *            配送方式
		 * @param province
		 *            省/直辖市/特别行政区名称
		 * @param city
		 *            地级市名称
		 * @param area
		 *            县/区名称
		 * @param village
		 *            村名称
		 * @param address
		 *            详细地址
		 * @param zipcode
		 *            邮政编码
		 * @param destmobile
		 *            目的地电话号码
		 * @param username
		 *            客户姓名
		 * @param mobile
		 *            客户手机号码
		 * @param validatecode
		 *            校验码
		 */
		public OrderParams(String giftids, String giftnums, String delivermethod, String province,
				String city, String area, String village, String address, String zipcode, String destmobile,
				String username, String mobile, String validatecode) {
			this.giftids = giftids;
			this.giftnums = giftnums;
			this.delivermethod = delivermethod;
			this.province = province;
			this.city = city;
			this.area = area;
			this.village = village;
			this.address = address;
			this.zipcode = zipcode;
			this.destmobile = destmobile;
			this.username = username;
			this.mobile = mobile;
			this.validatecode = validatecode;
		}

		@Override
		public String toParaString() {
			// Joins all thirteen fields in this fixed order as key=value pairs separated by '&',
			// passing each value through encode. The keys are lower-case versions of the field
			// names, so renaming a key here changes what the service receives.
			return "giftids=" + encode(giftids) + "&giftnums=" + encode(giftnums) + "&delivermethod=" + encode(delivermethod) + "&province="
					+ encode(province) + "&city=" + encode(city) + "&area=" + encode(area) + "&village=" + encode(village) + "&address=" + encode(address)
					+ "&zipcode=" + encode(zipcode) + "&destmobile=" + encode(destmobile) + "&username=" + encode(username) + "&mobile="
					+ encode(mobile) + "&validatecode=" + encode(validatecode);
		}

	}

	/**
	 * 
	 * @param giftids
	 *            礼品编号
	 * @param giftnums
	 *            礼品数量，与礼品编号一一对应
	 * @param delivermethod
	 *            配送方式
	 * @param province
	 *            省/直辖市/特别行政区名称
	 * @param city
	 *            地级市名称
	 * @param area
	 *            县/区名称
	 * @param village
	 *            村名称
	 * @param address
	 *            详细地址
	 * @param zipcode
	 *            邮政编码
	 * @param destmobile
	 *            目的地电话号码
	 * @param username
	 *            客户姓名
	 * @param mobile
	 *            客户手机号码
	 * @param validatecode
	 *            校验码
	 */
	public ApiCoinOrder(Context context, String giftids, String giftnums, String delivermethod, String province,
			String city, String area, String village, String address, String zipcode, String destmobile,
			String username, String mobile, String validatecode) {
		super(context);
		// The parameters are captured once at construction, so every later fetch on this instance
		// sends the same order.
		OrderParams params = new OrderParams(giftids, giftnums, delivermethod, province, city, area, village, address, zipcode,
				destmobile, username, mobile, validatecode);
		// Marked as a COINS request, so the base class's handling for that type applies to this
		// call.
		mRequest = new Request("http://coins.example:8011/WebService/SellerAppService.asmx/SubmitOrder",
				params, 0, Request.RequestType.COINS);
	}

	@Override
	public CoinOrderResponse getHttpResponse() {
		Response response = getHttpContent();
		return parseResult(response);
	}

	private CoinOrderResponse parseResult(Response response) {
		CoinOrderResponse result = null;
		// Parsing runs only for status code 0 with a non-empty body. Otherwise result stays null
		// and the fallback below fills it, so a 0 status with body "" still ends as "http error".
		if (response.getmStatusCode() == 0 && !TextUtils.isEmpty(response.getContent())) {
			try {
				XmlPullParser parser = Xml.newPullParser();
				Log.d(TAG, "" + response);
				parser.setInput(new StringReader(response.getContent()));
				int eventType = parser.getEventType();
				// These three hold the nested block currently being read, and null means that
				// block is closed. The else-if chain below relies on them to tell same-named tags
				// apart.
				GiftInfo mGiftInfo = null;
				OrderDeliverInfo mDeliverInfo = null;
				EmsInfoDetail emsInfoDetail = null;
				// The result is created before parsing starts. If an exception is thrown midway,
				// the catch blocks reset it to null, which discards any fields already set.
				result = new CoinOrderResponse();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						Log.d("ccc", "parser" + parser.getName());

						if (parser.getName().equals("OrderID")) {
							// Each leaf follows the same pattern: next() moves to the element's
							// text and getText() reads it. For an empty element such as
							// <OrderID/>, next() lands on END_TAG and getText() gives null, so
							// parseInt throws NumberFormatException and the whole result is
							// dropped.
							parser.next();
							result.setOrderID(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("OrderCode")) {
							parser.next();
							result.setOrderCode(parser.getText());
						} else if (parser.getName().equals("OrderStatus")) {
							parser.next();
							result.setOrderStatus(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("OrderGold")) {
							parser.next();
							result.setOrderGold(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("CreateTime")) {
							parser.next();
							result.setCreateTime(parser.getText());
						} else if (parser.getName().equals("UpdateTime")) {
							parser.next();
							result.setUpdateTime(parser.getText());
						} else if (parser.getName().equals("IsSucceed") && mGiftInfo == null && emsInfoDetail == null && mDeliverInfo == null) {
							parser.next();
							result.setIsSucceed(Boolean.parseBoolean(parser.getText()));
						} else if (parser.getName().equals("ResponseCode") && mGiftInfo == null && emsInfoDetail == null && mDeliverInfo == null) {
							parser.next();
							result.setResponseCode(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("GiftNum") && mGiftInfo == null) {
							parser.next();
							result.setGiftNum(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("ErrorMsg")) {
							parser.next();
							result.setErrorMsg(parser.getText());
						} else if (parser.getName().equals("JinbiGift")) {
							// Opens a new GiftInfo that collects the following child tags until
							// the closing JinbiGift tag adds it to the result.
							mGiftInfo = new GiftInfo();
						}

						/* 用于解析JinbiGift标签 */
						else if (parser.getName().equals("IsSucceed") && mGiftInfo != null) {
							if (mGiftInfo != null) {
								parser.next();
								mGiftInfo.setIsSucceed(Boolean.parseBoolean(parser.getText()));
							}
						} else if (parser.getName().equals("ResponseCode") && mGiftInfo != null) {
							if (mGiftInfo != null) {
								parser.next();
								mGiftInfo.setResponseCode(Integer.parseInt(parser.getText()));
							}
						} else if (parser.getName().equals("GiftID")) {
							parser.next();
							mGiftInfo.setGiftID(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("GiftName")) {
							parser.next();
							mGiftInfo.setGiftName(parser.getText());
						} else if (parser.getName().equals("Gold")) {
							parser.next();
							mGiftInfo.setGold(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("Type1ID")) {
							parser.next();
							mGiftInfo.setType1ID(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("Type2ID")) {
							parser.next();
							mGiftInfo.setType2ID(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("GiftPic")) {
							parser.next();
							mGiftInfo.setGiftPic(parser.getText());
						} else if (parser.getName().equals("GiftClass")) {
							parser.next();
							mGiftInfo.setGiftClass(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("CanEMSToRemote")) {
							parser.next();
							mGiftInfo.setCanEMSToRemote(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("ExchangeCount")) {
							parser.next();
							mGiftInfo.setExchangeCount(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("GiftDesc")) {
							parser.next();
							mGiftInfo.setGiftDesc(parser.getText());
						} else if (parser.getName().equals("GiftNum")) {
							if (mGiftInfo != null) {
								parser.next();
								mGiftInfo.setGiftNum(Integer.parseInt(parser.getText()));
							}
						}

						/* 用于解析EmsInfoDetail标签 */
						else if (parser.getName().equals("EmsInfoDetail")) {
							emsInfoDetail = new EmsInfoDetail();
						} else if (parser.getName().equals("IsSucceed") && emsInfoDetail != null) {
							if (emsInfoDetail != null) {
								parser.next();
								emsInfoDetail.setIsSucceed(Boolean.parseBoolean(parser.getText()));
							}
						} else if (parser.getName().equals("ResponseCode") && emsInfoDetail != null) {
							if (emsInfoDetail != null) {
								parser.next();
								emsInfoDetail.setResponseCode(Integer.parseInt(parser.getText()));
							}
						} else if (parser.getName().equals("EMSPrice")) {
							parser.next();
							emsInfoDetail.setEMSPrice(Integer.parseInt(parser.getText()));

						} else if (parser.getName().equals("EquareGold")) {
							parser.next();
							emsInfoDetail.setEquareGold(Integer.parseInt(parser.getText()));
						}

						/* 用于解析OrderDeliverInfo标签 */
						else if (parser.getName().equals("OrderDeliverInfo")) {
							mDeliverInfo = new OrderDeliverInfo();
						} else if (parser.getName().equals("IsSucceed")) {
							if (mDeliverInfo != null) {
								parser.next();
								mDeliverInfo.setIsSucceed(Boolean.parseBoolean(parser.getText()));
							}
						} else if (parser.getName().equals("ResponseCode")) {
							if (mDeliverInfo != null) {
								parser.next();
								mDeliverInfo.setResponseCode(Integer.parseInt(parser.getText()));
							}
						} else if (parser.getName().equals("DeliveryMethod")) {
							parser.next();
							mDeliverInfo.setDeliveryMethod(Integer.parseInt(parser.getText()));

						} else if (parser.getName().equals("GiftStock")) {
							parser.next();
							mDeliverInfo.setGiftStock(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("DeliverStatus")) {
							parser.next();
							mDeliverInfo.setDeliverStatus(Integer.parseInt(parser.getText()));
						}
						break;
					case XmlPullParser.END_TAG:
						// A closing block tag hands the collected object to the result and resets
						// the holder to null. This reset is what lets top-level IsSucceed and
						// ResponseCode match again afterwards. Gifts are appended in document
						// order.
						if (parser.getName().equals("JinbiGift")) {
							result.addGiftInfo(mGiftInfo);
							mGiftInfo = null;
						} else if (parser.getName().equals("EmsInfoDetail")) {
							result.setmEmsInfo(emsInfoDetail);
							emsInfoDetail = null;
						} else if (parser.getName().equals("OrderDeliverInfo")) {
							result.setmDeliverInfo(mDeliverInfo);
							mDeliverInfo = null;
						}

						break;
					default:
						break;
					}
					// Advances the parser. After a leaf's inner next(), this call moves past that
					// element's end tag, which matches no block name in END_TAG.
					eventType = parser.next();
				}

			} catch (XmlPullParserException e) {
				result = null;
				e.printStackTrace();

			} catch (IOException e) {
				result = null;
				e.printStackTrace();

			} catch (NumberFormatException e1) {
				result = null;
				e1.printStackTrace();
			}
		}
		// The fallback covers both a skipped parse and a failed one. retCode comes from the
		// response's failure code, while a successful parse sets retCode from ResponseCode.
		if (result == null) {
			result = new CoinOrderResponse();
			result.setRetCode(response.getFailureCode());
			result.setRetInfo("http error");
		}
		return result;
	}

	/**
	 * Mirrors the top-level tags of the order reply, plus the gift list and the two optional
	 * nested blocks. mDeliverInfo and mEmsInfo stay null when the reply has no such block.
	 */
	public static class CoinOrderResponse extends BaseResponse {
		private String ErrorMsg;
		private boolean IsSucceed;
		private int ResponseCode;
		private int OrderID;
		private String OrderCode;
		private int OrderStatus;
		private String CreateTime;
		private String UpdateTime;
		private int OrderGold;
		private int GiftNum;

		/**
		 * Starts as an empty list, so a reply without JinbiGift gives an empty list rather than
		 * null, unless setmGiftInfo replaces it.
		 */
		private List<GiftInfo> mGiftInfo = new ArrayList<GiftInfo>();
		private OrderDeliverInfo mDeliverInfo;
		private EmsInfoDetail mEmsInfo;

		public String getErrorMsg() {
			return ErrorMsg;
		}

		public void setErrorMsg(String errorMsg) {
			ErrorMsg = errorMsg;
		}

		public boolean isIsSucceed() {
			return IsSucceed;
		}

		public void setIsSucceed(boolean isSucceed) {
			IsSucceed = isSucceed;
		}

		public int getResponseCode() {
			return ResponseCode;
		}

		/**
		 * Also copies the code into the inherited retCode, so callers checking getRetCode see the
		 * server's ResponseCode after a parsed reply.
		 */
		public void setResponseCode(int responseCode) {
			ResponseCode = responseCode;
			setRetCode(ResponseCode);
		}

		public int getOrderID() {
			return OrderID;
		}

		public void setOrderID(int orderID) {
			OrderID = orderID;
		}

		public String getOrderCode() {
			return OrderCode;
		}

		public void setOrderCode(String orderCode) {
			OrderCode = orderCode;
		}

		public int getOrderStatus() {
			return OrderStatus;
		}

		public void setOrderStatus(int orderStatus) {
			OrderStatus = orderStatus;
		}

		public String getCreateTime() {
			return CreateTime;
		}

		public void setCreateTime(String createTime) {
			CreateTime = createTime;
		}

		public String getUpdateTime() {
			return UpdateTime;
		}

		public void setUpdateTime(String updateTime) {
			UpdateTime = updateTime;
		}

		public List<GiftInfo> getmGiftInfo() {
			return mGiftInfo;
		}

		public void setmGiftInfo(List<GiftInfo> mGiftInfo) {
			this.mGiftInfo = mGiftInfo;
		}

		public OrderDeliverInfo getmDeliverInfo() {
			return mDeliverInfo;
		}

		public void setmDeliverInfo(OrderDeliverInfo mDeliverInfo) {
			this.mDeliverInfo = mDeliverInfo;
		}

		public EmsInfoDetail getmEmsInfo() {
			return mEmsInfo;
		}

		public void setmEmsInfo(EmsInfoDetail mEmsInfo) {
			this.mEmsInfo = mEmsInfo;
		}

		/**
		 * Appends to the current list in the order the gifts closed in the XML.
		 */
		public void addGiftInfo(GiftInfo giftInfo) {
			mGiftInfo.add(giftInfo);
		}

		public int getOrderGold() {
			return OrderGold;
		}

		public void setOrderGold(int orderGold) {
			OrderGold = orderGold;
		}

		public int getGiftNum() {
			return GiftNum;
		}

		public void setGiftNum(int giftNum) {
			GiftNum = giftNum;
		}

		@Override
		public String toString() {
			return "CoinOrderResponse [IsSucceed=" + IsSucceed + ", ResponseCode=" + ResponseCode + ", OrderID="
					+ OrderID + ", OrderCode=" + OrderCode + ", OrderStatus=" + OrderStatus + ", CreateTime="
					+ CreateTime + ", UpdateTime=" + UpdateTime + ", OrderGold=" + OrderGold + ", mGiftInfo="
					+ mGiftInfo + ", mDeliverInfo=" + mDeliverInfo + ", mEmsInfo=" + mEmsInfo + ", isIsSucceed()="
					+ isIsSucceed() + ", getResponseCode()=" + getResponseCode() + ", getOrderID()=" + getOrderID()
					+ ", getOrderCode()=" + getOrderCode() + ", getOrderStatus()=" + getOrderStatus() + ", getCreateTime()="
					+ getCreateTime() + ", getUpdateTime()=" + getUpdateTime() + ", getmGiftInfo()=" + getmGiftInfo()
					+ ", getmDeliverInfo()=" + getmDeliverInfo() + ", getmEmsInfo()=" + getmEmsInfo()
					+ ", getOrderGold()=" + getOrderGold() + ", getRetCode()=" + getRetCode() + ", getRetInfo()="
					+ getRetInfo() + ", toString()=" + super.toString() + ", getClass()=" + getClass() + ", hashCode()="
					+ hashCode() + "]";
		}

	}

	/**
	 * Holds one JinbiGift entry from the order reply, with the success flag and response code kept
	 * in the inherited base fields.
	 */
	public static class GiftInfo extends BaseJinbiResponse {
		private int GiftID;
		private String GiftName;
		private int Gold;
		private int Type1ID;
		private int Type2ID;
		private String GiftPic;
		private int GiftClass;
		private int CanEMSToRemote;
		private int RemoteFree;
		private int ExchangeCount;
		private String GiftDesc;
		private String DetailPic;

		private int GiftNum;

		public int getGiftID() {
			return GiftID;
		}

		public String getGiftName() {
			return GiftName;
		}

		public int getGold() {
			return Gold;
		}

		public int getType1ID() {
			return Type1ID;
		}

		public int getType2ID() {
			return Type2ID;
		}

		public String getGiftPic() {
			return GiftPic;
		}

		public int getGiftClass() {
			return GiftClass;
		}

		public int getCanEMSToRemote() {
			return CanEMSToRemote;
		}

		public int getRemoteFree() {
			return RemoteFree;
		}

		public int getExchangeCount() {
			return ExchangeCount;
		}

		public String getGiftDesc() {
			return GiftDesc;
		}

		public String getDetailPic() {
			return DetailPic;
		}

		public int getGiftNum() {
			return GiftNum;
		}

		public void setGiftID(int giftID) {
			GiftID = giftID;
		}

		public void setGiftName(String giftName) {
			GiftName = giftName;
		}

		public void setGold(int gold) {
			Gold = gold;
		}

		public void setType1ID(int type1id) {
			Type1ID = type1id;
		}

		public void setType2ID(int type2id) {
			Type2ID = type2id;
		}

		public void setGiftPic(String giftPic) {
			GiftPic = giftPic;
		}

		public void setGiftClass(int giftClass) {
			GiftClass = giftClass;
		}

		public void setCanEMSToRemote(int canEMSToRemote) {
			CanEMSToRemote = canEMSToRemote;
		}

		public void setRemoteFree(int remoteFree) {
			RemoteFree = remoteFree;
		}

		public void setExchangeCount(int exchangeCount) {
			ExchangeCount = exchangeCount;
		}

		public void setGiftDesc(String giftDesc) {
			GiftDesc = giftDesc;
		}

		public void setDetailPic(String detailPic) {
			DetailPic = detailPic;
		}

		public void setGiftNum(int giftNum) {
			GiftNum = giftNum;
		}

	}

	/**
	 * Holds the EmsInfoDetail block: a delivery price and a gold amount, both read as integers.
	 */
	public static class EmsInfoDetail extends BaseJinbiResponse {
		private int EMSPrice;
		private int EquareGold;

		public int getEMSPrice() {
			return EMSPrice;
		}

		public int getEquareGold() {
			return EquareGold;
		}

		public void setEMSPrice(int eMSPrice) {
			EMSPrice = eMSPrice;
		}

		public void setEquareGold(int equareGold) {
			EquareGold = equareGold;
		}

	}

	/**
	 * Holds the OrderDeliverInfo block, with the three values parsed as integers.
	 */
	public static class OrderDeliverInfo extends BaseJinbiResponse {
		private int DeliveryMethod;
		private int GiftStock;
		private int DeliverStatus;

		public int getDeliveryMethod() {
			return DeliveryMethod;
		}

		public int getGiftStock() {
			return GiftStock;
		}

		public int getDeliverStatus() {
			return DeliverStatus;
		}

		public void setDeliveryMethod(int deliveryMethod) {
			DeliveryMethod = deliveryMethod;
		}

		public void setGiftStock(int giftStock) {
			GiftStock = giftStock;
		}

		public void setDeliverStatus(int deliverStatus) {
			DeliverStatus = deliverStatus;
		}

	}

}
