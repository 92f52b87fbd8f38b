/*
 * Credits coins for a code and reads the XML reply into an AddCoinResponse. The constructor wraps
 * the phone, the jfCode, a login id, a company id and yygwId in CoinAddParams, with the app info
 * fixed to "smartpalm". getHttpResponse fetches through the inherited getHttpContent and passes
 * the raw Response to parseAddCoinResult. That method creates the result only once an AddGoldInfo
 * element appears, then sets retCode and retInfo itself.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/****
 * 金币增加请求接口
 */
public class ApiCoinsAdd extends ApiBaseNet {
    private static final String TAG = "ApiCoinsAdd";

    /**
     * 增加金币构造方法
     */
    public ApiCoinsAdd(Context context, String phone, String jfCode, String loginId,
                       String companyId, String yygwId) {
        super(context);
        // appInfo is fixed to "smartpalm"; yygwId is stored as personId and sent under the key
        // yygwid.
        mRequest = new Request("http://coins.example:8011/WebService/SellerAppService.asmx/AddGold2",
                new CoinAddParams(phone, jfCode, "smartpalm", loginId, companyId, yygwId), 0, Request.RequestType.COINS);
    }

    /**
     * 增加金币参数类
     */
    public static class CoinAddParams implements BaseCoinParams {
        private String mobile;

        private String jfCode;

        private String appInfo;

        private String loginId;

        private String companyId;

        private String personId;

        public CoinAddParams(String number, String jfCode, String appInfo, String loginId, String companyId, String yygwId) {
            this.mobile = number;
            this.appInfo = appInfo;
            this.jfCode = jfCode;
            this.loginId = loginId;
            this.companyId = companyId;
            this.personId = yygwId;
        }

        @Override
        public String toParaString() {
            // The server keys are the lower-case names here (jfcode, loginid, companyid, yygwid),
            // not the field names; every value goes through encode.
            return "jfcode=" + encode(jfCode) + "&mobile=" + encode(mobile) + "&appInfo=" + encode(appInfo) + "&loginid=" + encode(loginId) + "&companyid=" + encode(companyId) + "&yygwid=" + encode(personId);
        }
    }

    /**
     * 增加金币返回结果类
     */
    public static class AddCoinResponse extends BaseResponse implements Serializable {
        /**
         * A fixed serialVersionUID keeps the serialized form from depending on the computed
         * default. Change it only when older serialized instances must be rejected.
         */
        private static final long serialVersionUID = -8403430205604773070L;

        // 解析后的数据
        private int GoldCount;
        private int PlusGold;
        private String ProductName;
        private String ErpCode;
        private String BusinessName;
        private String BusinessCode;

        // 其他内容
        private boolean IsSucceed;
        private String ErrorMsg;
        private int ResponseCode;

        public int getGoldCount() {
            return GoldCount;
        }

        public int getPlusGold() {
            return PlusGold;
        }

        public String getProductName() {
            return ProductName;
        }

        public String getErpCode() {
            return ErpCode;
        }

        public String getBusinessName() {
            return BusinessName;
        }

        public String getBusinessCode() {
            return BusinessCode;
        }

        public void setGoldCount(int goldCount) {
            GoldCount = goldCount;
        }

        public void setPlusGold(int plusGold) {
            PlusGold = plusGold;
        }

        public void setProductName(String productName) {
            ProductName = productName;
        }

        public void setErpCode(String erpCode) {
            ErpCode = erpCode;
        }

        public void setBusinessName(String businessName) {
            BusinessName = businessName;
        }

        public void setBusinessCode(String businessCode) {
            BusinessCode = businessCode;
        }

        public boolean isIsSucceed() {
            return IsSucceed;
        }

        public void setIsSucceed(boolean isSucceed) {
            IsSucceed = isSucceed;
        }

        public String getErrorMsg() {
            return ErrorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            ErrorMsg = errorMsg;
        }

        public int getResponseCode() {
            return ResponseCode;
        }

        public void setResponseCode(int responseCode) {
            // Unlike the user-info and validation responses, this does not copy the code into
            // retCode; parseAddCoinResult sets retCode separately.
            ResponseCode = responseCode;
        }

        @Override
        public String toString() {
            return "\n IsSucceed=" + IsSucceed + "\n ErrorMsg=" + ErrorMsg + "\n ResponseCode="
                    + ResponseCode + "\n GoldCount=" + GoldCount + "\n PlusGold=" + PlusGold
                    + "\n ProductName=" + ProductName + "\n ErpCode=" + ErpCode + "\n BusinessName="
                    + BusinessName + "\n BusinessCode=" + BusinessCode;
        }
    }

    /**
     * 解析返回结果
     */
    private AddCoinResponse parseAddCoinResult(Response response) {
        // Stays null until an AddGoldInfo tag appears, so a reply without one ends in the failure
        // branch even with status 0.
        AddCoinResponse result = null;
        // Parsing runs only for status 0 and a non-empty body.
        if (response.getmStatusCode() == 0 && !TextUtils.isEmpty(response.getContent())) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                int event = 0;
                // Logs the Response object's string form before parsing.
                Log.d(TAG, "" + response);
                parser.setInput(new StringReader(response.getContent()));
                event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        // 开始元素
                        case XmlPullParser.START_TAG:
                            // 判断解析的标签并获取相应标签的内容
                            if (parser.getName().equals("AddGoldInfo")) {
                                // Every later recognised tag writes into the object created here,
                                // so AddGoldInfo must open before them. A second AddGoldInfo
                                // starts a fresh object and drops the values read so far.
                                result = new AddCoinResponse();
                            } else if (parser.getName().equals("GoldCount")) {
                                parser.next();
                                // A numeric tag with empty or non-numeric text throws
                                // NumberFormatException, which nulls the result and leads to the
                                // failure branch.
                                result.setGoldCount(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("PlusGold")) {
                                parser.next();
                                result.setPlusGold(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("ProductName")) {
                                parser.next();
                                result.setProductName(parser.getText());
                            } else if (parser.getName().equals("ErpCode")) {
                                parser.next();
                                result.setErpCode(parser.getText());
                            } else if (parser.getName().equals("BusinessName")) {
                                parser.next();
                                result.setBusinessName(parser.getText());
                            } else if (parser.getName().equals("BusinessCode")) {
                                parser.next();
                                result.setBusinessCode(parser.getText());
                            } else if (parser.getName().equals("IsSucceed")) {
                                parser.next();
                                result.setIsSucceed(Boolean.parseBoolean(parser.getText()));
                            } else if (parser.getName().equals("ErrorMsg")) {
                                parser.next();
                                result.setErrorMsg(parser.getText());
                            } else if (parser.getName().equals("ResponseCode")) {
                                parser.next();
                                result.setResponseCode(Integer.parseInt(parser.getText()));
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (XmlPullParserException e) {
                // XML, read and number errors all discard the partial result.
                result = null;
                e.printStackTrace();
            } catch (IOException e) {
                result = null;
                e.printStackTrace();
            } catch (NumberFormatException e) {
                result = null;
                e.printStackTrace();
            }
        }

        // Failure: retCode takes the raw status code, not the failure code the other coin calls
        // use, and retInfo is "coin add failed". For example, status 0 with a body that lacks
        // AddGoldInfo gives retCode 0 with "coin add failed".
        if (null == result) {
            result = new AddCoinResponse();
            result.setRetCode(response.getmStatusCode());
            result.setRetInfo("coin add failed");
        } else {
            // Any parsed reply gets retCode 0 and the success text even when IsSucceed is false,
            // so callers must read isIsSucceed and getResponseCode to get the server's verdict.
            result.setRetCode(0);
            result.setRetInfo("coin add successed");
        }

        return result;
    }

    @Override
    public AddCoinResponse getHttpResponse() {
        Response cqResponse = getHttpContent();
        AddCoinResponse rtn = parseAddCoinResult(cqResponse);
        return rtn;
    }
}
