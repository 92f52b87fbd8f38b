/*
 * Requests a user's coin-mall account by mobile number and turns the XML reply into a
 * UserCoinResponse. The constructor wraps CoinUserParams in a COINS-type Request. getHttpResponse
 * fetches through the inherited getHttpContent and passes the raw Response to parseResult.
 * parseResult is public and static because the registration call reads its reply with it too.
 * UserCoinResponse holds the parsed fields and copies the server ResponseCode into the base
 * retCode.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.teldavel.smartpalm.coins.BaseCoinParams;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.Response;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取用户商城信息
 */
public class ApiCoinUser extends ApiBaseNet {

    private static final String TAG = "CoinUserInfo";

    /**
     * 金币商城用户信息构造方法
     *
     * @param phone   手机用户中心的手机号
     */
    public ApiCoinUser(Context context, String phone) {
        super(context);
        mRequest = new Request("http://coins.example:8011/WebService/SellerAppService.asmx/GetUserInfo",
                new CoinUserParams(phone), 0, Request.RequestType.COINS);
    }

    /**
     * 解析服务器的返回结果，把XML转换成实体类对象
     *
     * @return 服务器返回的实体类对象，如果请求或解析失败则返回带错误码的对象
     */
    public static UserCoinResponse parseResult(Response response) {
        // Stays null until parsing starts, so a skipped parse and a failed parse both end in the
        // fallback below.
        UserCoinResponse result = null;
        // Parsing runs only for a status code of 0 with a non-empty body; any other status, or an
        // empty body, goes straight to the fallback.
        if (response.getmStatusCode() == 0 && !TextUtils.isEmpty(response.getContent())) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                int event = 0;
                parser.setInput(new StringReader(response.getContent()));
                event = parser.getEventType();
                // Created just before the walk; if anything below throws, this partly filled
                // object is discarded.
                result = new UserCoinResponse();
                // Walks every event to the end of the document. Tags are matched by name at any
                // depth, unknown tags are skipped, and a tag that appears twice keeps its last
                // value.
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        // 开始元素
                        case XmlPullParser.START_TAG:
                            // 判断解析的标签并获取相应标签的内容
                            if (parser.getName().equals("IsSucceed")) {
                                // Each branch steps one event onto the element's text and reads
                                // it. For <ValidGold>120</ValidGold>, next() lands on the text
                                // "120", parseInt gives 120, and the loop's own next() then moves
                                // to the end tag.
                                parser.next();
                                // Boolean.parseBoolean gives true only for the text "true" in any
                                // letter case; any other text gives false.
                                result.setIsSucceed(Boolean.parseBoolean(parser.getText()));
                            } else if (parser.getName().equals("ResponseCode")) {
                                parser.next();
                                // setResponseCode also writes retCode. parseInt does not trim, so
                                // an empty element or text such as " 5 " throws
                                // NumberFormatException, and the whole reply falls back.
                                result.setResponseCode(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("UserID")) {
                                parser.next();
                                // String fields are stored as the parser returns them, with no
                                // trimming or check.
                                result.setUserID(parser.getText());
                            } else if (parser.getName().equals("RealName")) {
                                parser.next();
                                result.setRealName(parser.getText());
                            } else if (parser.getName().equals("Mobile")) {
                                parser.next();
                                result.setMobile(parser.getText());
                            } else if (parser.getName().equals("UserStatus")) {
                                parser.next();
                                result.setUserStatus(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("EmailIsReal")) {
                                parser.next();
                                result.setEmailIsReal(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("MobieIsReal")) {
                                parser.next();
                                result.setMobieIsReal(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("ValidGold")) {
                                parser.next();
                                // The gold and count fields follow the same int rule: one
                                // non-numeric value discards every field already read.
                                result.setValidGold(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("HistoryGold")) {
                                parser.next();
                                result.setHistoryGold(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("ExpireGold")) {
                                parser.next();
                                result.setExpireGold(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("OrderCount")) {
                                parser.next();
                                result.setOrderCount(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("GiftCount")) {
                                parser.next();
                                result.setGiftCount(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("IsGold")) {
                                parser.next();
                                result.setIsGold(Integer.parseInt(parser.getText()));
                            }
                            break;
                    }
                    // Must stay outside the switch so that every event type advances, including
                    // text and end tags; otherwise the loop would never reach END_DOCUMENT.
                    event = parser.next();
                }
            } catch (XmlPullParserException e) {
                // Malformed XML, read errors and bad numbers all null the result, so the caller
                // gets only the fallback and never a half-parsed object.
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

        // Fallback: a fresh object with retCode from the Response failure code and retInfo "http
        // error". It covers parse failures as well as transport ones, so the return value is never
        // null.
        if (result == null) {
            result = new UserCoinResponse();
            result.setRetCode(response.getFailureCode());
            result.setRetInfo("http error");
        }
        return result;
    }

    @Override
    public UserCoinResponse getHttpResponse() {
        Response cqResponse = getHttpContent();
        UserCoinResponse rtn = parseResult(cqResponse);
        return rtn;
    }

    /**
     * Request参数类
     */
    public static class CoinUserParams implements BaseCoinParams {
        private String mobile;

        public CoinUserParams(String mobile) {
            this.mobile = mobile;
        }

        @Override
        public String toParaString() {
            // Sends a single mobile=<value> pair; unlike the registration parameters, the value is
            // appended without encode.
            return "mobile=" + this.mobile;
        }
    }

    /**
     * 记录用户积分商城信息的实体类
     */
    public static class UserCoinResponse extends BaseResponse {
        private boolean IsSucceed;
        private int ResponseCode;
        private String UserID;
        private String RealName;
        private String mobile;
        private int UserStatus;
        private int EmailIsReal;
        private int MobieIsReal;
        private int ValidGold;
        private int HistoryGold;
        private int ExpireGold;
        private int OrderCount;
        private int GiftCount;
        private int IsGold;

        /**
         * 服务账户
         */
        public static final int SERVICE_ACCOUNT = 0;
        /**
         * 金币账户
         */
        public static final int GOLD_ACCOUNT = 1;

        public boolean isIsSucceed() {
            return IsSucceed;
        }

        public void setIsSucceed(boolean IsSucceed) {
            this.IsSucceed = IsSucceed;
        }

        public int getResponseCode() {
            return ResponseCode;
        }

        public void setResponseCode(int ResponseCode) {
            this.ResponseCode = ResponseCode;
            // Mirrors the server code into BaseResponse's retCode, so callers can test retCode
            // alone. A reply without a ResponseCode tag leaves retCode as BaseResponse sets it.
            setRetCode(ResponseCode);
        }

        public String getUserID() {
            return UserID;
        }

        public void setUserID(String UserID) {
            this.UserID = UserID;
        }

        public String getRealName() {
            return RealName;
        }

        public void setRealName(String RealName) {
            this.RealName = RealName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getUserStatus() {
            return UserStatus;
        }

        public void setUserStatus(int UserStatus) {
            this.UserStatus = UserStatus;
        }

        public int getEmailIsReal() {
            return EmailIsReal;
        }

        public void setEmailIsReal(int EmailIsReal) {
            this.EmailIsReal = EmailIsReal;
        }

        public int getMobieIsReal() {
            return MobieIsReal;
        }

        public void setMobieIsReal(int MobieIsReal) {
            this.MobieIsReal = MobieIsReal;
        }

        public int getValidGold() {
            return ValidGold;
        }

        public void setValidGold(int ValidGold) {
            this.ValidGold = ValidGold;
        }

        public int getHistoryGold() {
            return HistoryGold;
        }

        public void setHistoryGold(int HistoryGold) {
            this.HistoryGold = HistoryGold;
        }

        public int getExpireGold() {
            return ExpireGold;
        }

        public void setExpireGold(int ExpireGold) {
            this.ExpireGold = ExpireGold;
        }

        public int getOrderCount() {
            return OrderCount;
        }

        public void setOrderCount(int OrderCount) {
            this.OrderCount = OrderCount;
        }

        public int getGiftCount() {
            return GiftCount;
        }

        public void setGiftCount(int GiftCount) {
            this.GiftCount = GiftCount;
        }

        public int getIsGold() {
            return IsGold;
        }

        public void setIsGold(int IsGold) {
            this.IsGold = IsGold;
        }

        @Override
        public String toString() {
            // Multi-line dump of the parsed fields for logging; base-class fields such as retCode
            // are not included.
            return "\n IsSucceed=" + IsSucceed + "\n ResponseCode=" + ResponseCode
                    + "\n UserID=" + UserID + "\n RealName=" + RealName + "\n mobile=" + mobile + "\n UserStatus=" + UserStatus
                    + "\n EmailIsReal=" + EmailIsReal + "\n MobieIsReal=" + MobieIsReal
                    + "\n ValidGold=" + ValidGold + "\n HistoryGold=" + HistoryGold
                    + "\n ExpireGold=" + ExpireGold + "\n OrderCount=" + OrderCount
                    + "\n GiftCount=" + GiftCount + "\n IsGold = " + IsGold;
        }
    }

}
