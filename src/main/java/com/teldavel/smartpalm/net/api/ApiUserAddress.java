/*
 * Looks up a user's saved addresses by phone number and parses the XML reply. The constructor
 * builds a COINS-type request whose parameters render as a query string. getHttpResponse hands the
 * raw Response to parseResult, which walks the XML with a pull parser. Each AppUserAddress start
 * tag opens an Address, the child tags fill it, and the matching end tag adds it to the response.
 * A non-zero status, an empty body or a caught parse error yields a response holding the failure
 * code and "http error".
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
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApiUserAddress extends ApiBaseNet {

	private static final String TAG = "ApiUserAddress";

	/**
	 * toParaString puts the key first and the mobile second, e.g. a mobile of 5551234 ends the
	 * string with &mobile=5551234.
	 */
	public static class AddressParams implements BaseCoinParams {
		private String key;
		private String mobile;

		public AddressParams(String key, String mobile) {
			this.key = key;
			this.mobile = mobile;
		}

		@Override
		public String toParaString() {
			return "key=" + key + "&mobile=" + mobile;
		}

	}

	/**
	 * This is an inner class, not a static one, so each instance needs an enclosing
	 * ApiUserAddress, which parseResult supplies. The fields mirror the XML tag names: numeric
	 * region codes sit beside the name strings set from the *Name tags.
	 */
	public class Address {

		private String ConsigneeName;
		private String Mobile;
		private int Province;
		private int City;
		private int Area;
		private int Village;
		private String Address;
		private String ZipCode;
		private int IsDefault;

		public String getConsigneeName() {
			return ConsigneeName;
		}

		@Override
		public String toString() {

			return "\n ConsigneeName=" + ConsigneeName + "\n Mobile=" + Mobile
					+ "\n Province=" + Province + "\n Province=" + Province
					+ "\n City=" + City + "\n Area=" + Area + "\n Village=" + Village
					+ "\n Address=" + Address + "\n ZipCode=" + ZipCode
					+ "\n IsDefault=" + IsDefault;
		}

		public void setConsigneeName(String consigneeName) {
			ConsigneeName = consigneeName;
		}

		public String getMobile() {
			return Mobile;
		}

		public void setMobile(String mobile) {
			Mobile = mobile;
		}

		public int getProvince() {
			return Province;
		}

		public void setProvince(int province) {
			Province = province;
		}

		public int getCity() {
			return City;
		}

		public void setCity(int city) {
			City = city;
		}

		public int getArea() {
			return Area;
		}

		public void setArea(int area) {
			Area = area;
		}

		public int getVillage() {
			return Village;
		}

		public void setVillage(int village) {
			Village = village;
		}

		public String getAddress() {
			return Address;
		}

		public void setAddress(String address) {
			Address = address;
		}

		public String getZipCode() {
			return ZipCode;
		}

		public void setZipCode(String zipCode) {
			ZipCode = zipCode;
		}

		public int getIsDefault() {
			return IsDefault;
		}

		public void setIsDefault(int isDefault) {
			IsDefault = isDefault;
		}

		public String getProvname() {
			return provname;
		}

		public void setProvname(String provname) {
			this.provname = provname;
		}

		public String getCityname() {
			return cityname;
		}

		public void setCityname(String cityname) {
			this.cityname = cityname;
		}

		public String getAreaname() {
			return areaname;
		}

		public void setAreaname(String areaname) {
			this.areaname = areaname;
		}

		public String getVillagename() {
			return villagename;
		}

		public void setVillagename(String villagename) {
			this.villagename = villagename;
		}

		private String provname;
		private String cityname;
		private String areaname;
		private String villagename;

	}

	/**
	 * Holds two layers of status. IsSucceed, ResponseCode and ErrorMsg come from the XML body,
	 * while in this file retCode and retInfo are set only by the fallback in parseResult.
	 */
	public static class AddressResponse extends BaseResponse {
		public AddressResponse() {
		}

		/**
		 * The list starts empty, so getList returns an empty list rather than null when no
		 * AppUserAddress element appears or the fallback is taken.
		 */
		private List<Address> addressList = new ArrayList<>();

		public void addAddress(Address a) {
			this.addressList.add(a);
		}

		public List<Address> getList() {
			return this.addressList;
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

		public void setResponseCode(int responseCode) {
			ResponseCode = responseCode;
		}

		public String getErrorMsg() {
			return ErrorMsg;
		}

		public void setErrorMsg(String errorMsg) {
			ErrorMsg = errorMsg;
		}

		private boolean IsSucceed;
		private int ResponseCode;
		private String ErrorMsg;

		/**
		 * Prints each address on a new line, followed by the three status fields.
		 */
		@Override
		public String toString() {
			String s = "";
			for (Address a : addressList) {
				s += "\n" + a;
			}

			s += "\n IsSucceed=" + IsSucceed + "\n ResponseCode="
					+ ResponseCode + "\n ErrorMsg=" + ErrorMsg;

			return s;
		}

	}

	/**
	 * The phone number becomes the mobile parameter; the key is a fixed string.
	 */
	public ApiUserAddress(Context context, String phoneNum) {
		super(context);
		mRequest = new Request(
				"http://coins.example:8011/WebService/SellerAppService.asmx/GetUserAddress",
				new AddressParams("YOUR_SELLER_APP_KEY", phoneNum),
				0, Request.RequestType.COINS);

	}

	/**
	 * Starts with a fresh response and nulls it on each failure it detects, leaving a single block
	 * at the end to build the error response.
	 */
	private AddressResponse parseResult(Response response) {
		AddressResponse ar = new AddressResponse();
		// A non-zero status code or an empty body skips parsing entirely; only status 0 with
		// content reaches the parser.
		if (response.getmStatusCode() != 0 || TextUtils.isEmpty(response.getContent())) {
			ar = null;
		} else {

			try {
				XmlPullParser parser = Xml.newPullParser();

				Log.d(TAG, "" + response);
				parser.setInput(new StringReader(response.getContent()));

				// Field tags must sit inside an AppUserAddress element, since address is assigned
				// only when that start tag is seen. The status tags write to ar and need no
				// enclosing element.
				Address address = null;
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("AppUserAddress")) {
							address = new Address();
						}
						// Each branch calls next to move onto the element's text and reads it. The
						// loop's own next then lands on that element's end tag, which the END_TAG
						// case ignores unless it is AppUserAddress. Tag names are matched exactly,
						// case included.
						if (parser.getName().equals("ConsigneeName")) {
							parser.next();
							address.setConsigneeName(parser.getText());
						} else if (parser.getName().equals("Mobile")) {
							parser.next();
							address.setMobile(parser.getText());
						} else if (parser.getName().equals("Province")) {
							parser.next();
							// parseIntOrZero turns a missing or non-numeric region code into 0
							// instead of failing the whole parse.
							address.setProvince(parseIntOrZero(parser
									.getText()));
						} else if (parser.getName().equals("City")) {
							parser.next();
							address.setCity(parseIntOrZero(parser.getText()));
						} else if (parser.getName().equals("Area")) {
							parser.next();
							address.setArea(parseIntOrZero(parser.getText()));
						} else if (parser.getName().equals("Village")) {
							parser.next();
							address.setVillage(parseIntOrZero(parser
									.getText()));
						} else if (parser.getName().equals("Address")) {
							parser.next();
							address.setAddress(parser.getText());
						} else if (parser.getName().equals("ZipCode")) {
							parser.next();
							address.setZipCode(parser.getText());
						} else if (parser.getName().equals("IsDefault")) {
							parser.next();
							address.setIsDefault(parseIntOrZero(parser
									.getText()));
						} else if (parser.getName().equals("ProvName")) {
							parser.next();
							address.setProvname(parser.getText());
						} else if (parser.getName().equals("CityName")) {
							parser.next();
							address.setCityname(parser.getText());
						} else if (parser.getName().equals("AreaName")) {
							parser.next();
							address.setAreaname(parser.getText());
						} else if (parser.getName().equals("Villagename")) {
							parser.next();
							address.setVillagename(parser.getText());
						} else if (parser.getName().equals("IsSucceed")) {
							parser.next();
							// Boolean.parseBoolean gives true only for "true", ignoring case; any
							// other text, including null, gives false.
							ar.setIsSucceed(Boolean.parseBoolean(parser.getText()));
						} else if (parser.getName().equals("ResponseCode")) {
							parser.next();
							// Unlike the address codes, a non-numeric ResponseCode throws
							// NumberFormatException. The catch below turns that into the fallback
							// response and drops any addresses already read.
							ar.setResponseCode(Integer.parseInt(parser.getText()));
						} else if (parser.getName().equals("ErrorMsg")) {
							parser.next();
							ar.setErrorMsg(parser.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						// Addresses are added only here, so an AppUserAddress element that never
						// closes contributes nothing.
						if (parser.getName().equals("AppUserAddress")) {
							ar.addAddress(address);
						}
						break;

					}
					eventType = parser.next();
				}

			} catch (XmlPullParserException e) {
				// Each catch nulls ar so that the block below replaces the partial result.
				ar = null;
				e.printStackTrace();
			} catch (IOException e) {
				ar = null;
				e.printStackTrace();
			} catch (NumberFormatException e) {
				ar = null;
				e.printStackTrace();
			}

		}

		// Covers both the skipped parse and the failed parse, using the Response's failure code
		// and a fixed retInfo.
		if (ar == null) {
			ar = new AddressResponse();
			ar.setRetCode(response.getFailureCode());
			ar.setRetInfo("http error");
		}

		return ar;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
	 * "12" gives 12 while null, "" or "1a" give 0.
	 */
	private static int parseIntOrZero(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public AddressResponse getHttpResponse() {
		Response cqResponse = super.getHttpContent();
		return parseResult(cqResponse);
	}

}
