/*
 * Fetches a page of gift items from the coins web service and turns its XML reply into Gift
 * objects. The constructor packs the paging, category, name and gold-range filters into a
 * CoinGiftParams and stores the Request in mRequest. getHttpResponse runs the inherited
 * getHttpContent and hands the Response to parseResult. parseResult walks the XML with a pull
 * parser, builds one Gift per JinbiGift element and collects them in a GiftCoinResponse. A
 * non-zero status, an empty body or a parse error instead yields a GiftCoinResponse that carries
 * the failure code and the text "http error".
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.teldavel.smartpalm.coins.BaseCoinParams;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.Response;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 积分礼品
 * 
 */
public class ApiCoinsGifts extends ApiBaseNet {

	private static final String TAG = "ApiCoinsGifts";

	/**
	 * Filter and paging values for the gift list query. They are stored as given and read back
	 * only by toParaString.
	 */
	public static class CoinGiftParams implements BaseCoinParams {
		private int Skip;
		private int Pagesize;
		private int Type1id;
		private int Type2id;
		private String Giftname;
		private int mingold;
		private int maxgold;
		private int maxGiftID;
		
		public CoinGiftParams(int Skip, int Pagesize, int Type1id, int Type2id, String Giftname, int mingold, int maxgold, int maxGiftID) {
			this.Skip = Skip;
			this.Pagesize = Pagesize;
			this.Type1id = Type1id;
			this.Type2id = Type2id;
			this.Giftname = Giftname;
			this.mingold = mingold;
			this.maxgold = maxgold;
			this.maxGiftID = maxGiftID;
		}

		@Override
		public String toParaString() {
			// Builds the query string with its keys in a fixed order. Only the gift name goes
			// through encode(); the numbers are appended as decimal text. For example, Skip 20,
			// Pagesize 10, Type1id 1, Type2id 0, mingold 0, maxgold 500 and maxGiftID 0 give
			// skip=20&pagesize=10&type1id=1&type2id=0&giftname=...&mingold=0&maxgold=500&maxGiftID=0,
			// with the encoded name where the dots are.
			return "skip=" + Skip + "&pagesize=" + Pagesize + "&type1id=" +Type1id + "&type2id=" +
					Type2id + "&giftname=" + encode(Giftname) + "&mingold=" + mingold + "&maxgold=" + maxgold + 
					"&maxGiftID=" + maxGiftID;
		}

	}

	/**
	 * 积分礼品
	 *
	 */
	public static class GiftCoinResponse extends BaseResponse {
		/**
		 * Starts empty and is filled in document order by parseResult. A reply with no JinbiGift
		 * elements leaves it empty.
		 */
		private List<Gift> giftList = new ArrayList<>();
		
		public void addGift(Gift g) {
			giftList.add(g);
		}

		public List<Gift> getList() {
			return giftList;
		}
	}

	/**
	 * One gift entry. parseResult sets each field from the XML element with the same name. The
	 * class is Serializable, so instances can be written with Java serialization.
	 */
	public static class Gift implements Serializable {
		/**
		 * 礼品ID
		 */
		private int GiftID;
		/**
		 * 礼品名称
		 */
		private String GiftName;
		/**
		 * 金币
		 */
		private int Gold;

		/**
		 * 类别1标识
		 */
		private int Type1ID;
		/**
		 * 类别2标识
		 */
		private int Type2ID;
		/**
		 * 礼品图片路径
		 */
		private String GiftPic;
		/**
		 * Like the other int fields, this is set from Integer.parseInt of the text in the element
		 * with the same name.
		 */
		private int GiftClass;
		private int CanEMSToRemote;
		private int RemoteFree;
		/**
		 * 兑换次数
		 */
		private int ExchangeCount;
		/**
		 * 礼品描述
		 */
		private String GiftDesc;
		/**
		 *礼品配图路径
		 */
		private String DetailPic;
		
		/**
		 * 礼品数量
		 */
		private int GiftNum;
		
		public int getGiftID() {
			return GiftID;
		}
		public void setGiftID(int giftID) {
			GiftID = giftID;
		}
		public String getGiftName() {
			return GiftName;
		}
		public void setGiftName(String giftName) {
			GiftName = giftName;
		}
		public int getGold() {
			return Gold;
		}
		public void setGold(int gold) {
			Gold = gold;
		}
		public int getType1ID() {
			return Type1ID;
		}
		public void setType1ID(int type1id) {
			Type1ID = type1id;
		}
		public int getType2ID() {
			return Type2ID;
		}
		public void setType2ID(int type2id) {
			Type2ID = type2id;
		}
		public String getGiftPic() {
			return GiftPic;
		}
		public void setGiftPic(String giftPic) {
			GiftPic = giftPic;
		}
		public int getGiftClass() {
			return GiftClass;
		}
		public void setGiftClass(int giftClass) {
			GiftClass = giftClass;
		}
		public int getCanEMSToRemote() {
			return CanEMSToRemote;
		}
		public void setCanEMSToRemote(int canEMSToRemote) {
			CanEMSToRemote = canEMSToRemote;
		}
		public int getRemoteFree() {
			return RemoteFree;
		}
		public void setRemoteFree(int remoteFree) {
			RemoteFree = remoteFree;
		}
		public int getExchangeCount() {
			return ExchangeCount;
		}
		public void setExchangeCount(int exchangeCount) {
			ExchangeCount = exchangeCount;
		}
		public String getGiftDesc() {
			return GiftDesc;
		}
		public void setGiftDesc(String giftDesc) {
			GiftDesc = giftDesc;
		}
		public String getDetailPic() {
			return DetailPic;
		}
		public void setDetailPic(String detailPic) {
			DetailPic = detailPic;
		}
		public int getGiftNum() {
			return GiftNum;
		}
		public void setGiftNum(int giftNum) {
			GiftNum = giftNum;
		}
		@Override
		public String toString() {
			// Puts each field on its own line, each one prefixed with a newline.
			return "\n GiftID=" + GiftID + "\n GiftName=" + GiftName + "\n Gold=" + Gold +
					"\n Type1ID=" + Type1ID + "\n Type2ID=" + Type2ID + "\n GiftPic=" + GiftPic +
					"\n GiftClass=" + GiftClass + "\n CanEMSToRemote=" + CanEMSToRemote +
					"\n RemoteFree=" + RemoteFree + "\n ExchangeCount=" + ExchangeCount + 
					"\n GiftDesc=" + GiftDesc + "\n DetailPic=" + DetailPic + "\n GiftNum=" + GiftNum;
		}
	}
	

	public ApiCoinsGifts(Context context, int Skip, 
			int Pagesize, int Type1id, int Type2id, 
			String Giftname, int mingold, int maxgold, int maxGiftID) {
		super(context);
		// The Request is stored in mRequest before any network call is made. It is tagged
		// RequestType.COINS and gets 0 as its third argument.
		mRequest = new Request("http://coins.example:8011/WebService/"
				+ "SellerAppService.asmx/GetJinbiGiftList", 
				new CoinGiftParams(Skip, Pagesize, Type1id, Type2id, Giftname, mingold, maxgold, maxGiftID), 0, Request.RequestType.COINS);
	}

	private GiftCoinResponse parseResult(Response response) {
		GiftCoinResponse coinResponse = null;
		// Parsing is tried only for status code 0 with a non-empty body. Otherwise coinResponse
		// stays null and the fallback below fills in the failure.
		if (response.getmStatusCode() == 0
				&& !TextUtils.isEmpty(response.getContent())) {
			try {
				coinResponse = new GiftCoinResponse();
				XmlPullParser parser = Xml.newPullParser();
				Log.d(TAG, response + "");
				parser.setInput(new StringReader(response.getContent()));
				int event = parser.getEventType();
				// gf holds the gift being built between its JinbiGift start and end tags. When the
				// next JinbiGift starts, gf is replaced with a new object, not cleared.
				Gift gf = null;
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("JinbiGift")) {
							gf = new Gift();
						}
						if (parser.getName().equals("GiftID")) {
							// Each field case advances once, from the start tag to its text event,
							// and reads that text. For an empty element the next event is the end
							// tag, whose getText is null. An int field then throws
							// NumberFormatException and a String field is set to null.
							parser.next();
							gf.setGiftID(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("GiftName")) {
							parser.next();
							gf.setGiftName(parser.getText());
						}else if(parser.getName().equals("Gold")) {
							parser.next();
							gf.setGold(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("Type1ID")) {
							parser.next();
							gf.setType1ID(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("Type2ID")) {
							parser.next();
							gf.setType2ID(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("GiftPic")) {
							parser.next();
							gf.setGiftPic(parser.getText());
						}else if(parser.getName().equals("GiftClass")) {
							parser.next();
							gf.setGiftClass(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("CanEMSToRemote")) {
							parser.next();
							gf.setCanEMSToRemote(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("RemoteFree")) {
							parser.next();
							gf.setRemoteFree(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("ExchangeCount")) {
							parser.next();
							gf.setExchangeCount(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("GiftDesc")) {
							parser.next();
							gf.setGiftDesc(parser.getText());
						}else if(parser.getName().equals("DetailPic")) {
							parser.next();
							gf.setDetailPic(parser.getText());
						}else if(parser.getName().equals("GiftNum")) {
							parser.next();
							gf.setGiftNum(Integer.parseInt(parser.getText()));
						}
						break;
					case XmlPullParser.END_TAG:
						if(parser.getName().equals("JinbiGift")) {
							// The gift is added at its closing tag, so all of its field elements
							// have been read before it enters the list.
							coinResponse.addGift(gf);
						}
						break;
					}
					event = parser.next();
				}
			} catch (XmlPullParserException e) {
				// Any parse failure discards the gifts collected so far and falls through to the
				// failure response below. This includes a non-numeric value, such as Gold text
				// "abc".
				coinResponse = null;
				e.printStackTrace();
			} catch (IOException e) {
				coinResponse = null;
				e.printStackTrace();
			} catch (NumberFormatException e) {
				coinResponse = null;
				e.printStackTrace();
			}
		}
		// A reply parsed with zero gifts is not null, so it is returned as it is: an empty list
		// with no ret code set here.
		if (coinResponse == null) {
			coinResponse = new GiftCoinResponse();
			coinResponse.setRetCode(response.getFailureCode());
			coinResponse.setRetInfo("http error");
		}
		return coinResponse;
	}

	@Override
	public GiftCoinResponse getHttpResponse() {
		Response response = getHttpContent();
		return parseResult(response);
	}
}
