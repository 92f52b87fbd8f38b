/*
 * Asks the coin service to send a validation code to a mobile number and reads the XML reply into
 * a ValidateCoderesponse. The constructor fixes the key and the client info and wraps them, with
 * the caller's number and validation type, in a COINS-type Request. getHttpResponse fetches
 * through the inherited getHttpContent and hands the raw Response to parseResult, which keeps only
 * IsSucceed, ResponseCode and ErrorMsg.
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取验证码的接口
 */
public class ApiCoinValidateCode extends ApiBaseNet {
    private static final String TAG = "ApiCoinValidateCode";

    /**
     * 构造方法
     *
     * @param mobile         手机号
     * @param validateType   验证类型
     */
    public ApiCoinValidateCode(Context context, String mobile, String validateType) {
        super(context);
        // Only mobile and validateType come from the caller; the key and the client info
        // "smartpalm" are fixed here.
        mRequest = new Request("http://coins.example:8011/WebService/SellerAppService.asmx/GetValidateCode",
                new ValidateCodeParams("YOUR_SELLER_APP_KEY", mobile, validateType, "smartpalm"), 0, Request.RequestType.COINS);
    }

    /**
     * 请求结果解析方法
     */
    private ValidateCoderesponse parseResult(Response response) {
        // Unlike ApiCoinUser.parseResult, the object exists before parsing. A status-0 reply with
        // an empty body therefore returns it unfilled, with IsSucceed false, instead of taking the
        // fallback.
        ValidateCoderesponse result = new ValidateCoderesponse();
        if (response.getmStatusCode() == 0 && !TextUtils.isEmpty(response.getContent())) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                int event = 0;
                // Logs the Response object's string form, not only its body.
                Log.d(TAG, "" + response);
                parser.setInput(new StringReader(response.getContent()));
                event = parser.getEventType();
                // Same walk as the user-info parser: a known tag is read by stepping once onto its
                // text and others are ignored, so an empty or non-numeric ResponseCode throws
                // NumberFormatException.
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        // 开始元素
                        case XmlPullParser.START_TAG:
                            // 判断解析的标签并获取相应标签的内容
                            if (parser.getName().equals("IsSucceed")) {
                                parser.next();
                                result.setIsSucceed(Boolean.parseBoolean(parser.getText()));
                            } else if (parser.getName().equals("ResponseCode")) {
                                parser.next();
                                result.setResponseCode(Integer.parseInt(parser.getText()));
                            } else if (parser.getName().equals("ErrorMsg")) {
                                parser.next();
                                result.setErrorMsg(parser.getText());
                            }
                            break;
                    }
                    event = parser.next();
                }
            } catch (XmlPullParserException e) {
                // Any parse failure nulls the result so that the check below replaces it.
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

        // The status test is needed because result was built up front: on a non-zero status it is
        // still non-null, and only this condition swaps in the fallback with the failure code and
        // "http error".
        if (result == null || response.getmStatusCode() != 0) {
            result = new ValidateCoderesponse();
            result.setRetCode(response.getFailureCode());
            result.setRetInfo("http error");
        }
        return result;
    }

    @Override
    public ValidateCoderesponse getHttpResponse() {
        Response cqResponse = getHttpContent();
        ValidateCoderesponse rtn = parseResult(cqResponse);
        return rtn;
    }

    /**
     *  Request参数类
     */
    public static class ValidateCodeParams implements BaseCoinParams {

        private String Key;

        private String Mobile;

        private String validateType;

        private String clientInfo;

        public ValidateCodeParams(String key, String mobile, String validateType, String clientInfo) {
            Key = key;
            Mobile = mobile;
            this.validateType = validateType;
            this.clientInfo = clientInfo;
        }

        @Override
        public String toParaString() {
            // Values are joined exactly as given, without encode, in the order key, mobile,
            // validateType, clientInfo.
            return "key=" + Key + "&mobile=" + Mobile + "&validateType="
                    + validateType + "&clientInfo=" + clientInfo;
        }

    }

    /**
     * 请求结果实体类
     */
    public static class ValidateCoderesponse extends BaseResponse {

        private boolean IsSucceed;
        private int ResponseCode;
        private String ErrorMsg;

        public boolean getIsSucceed() {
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
            // Mirrors the server code into BaseResponse's retCode, as the user-info response does.
            setRetCode(ResponseCode);
        }

        public String getErrorMsg() {
            return ErrorMsg;
        }

        public void setErrorMsg(String ErrorMsg) {
            this.ErrorMsg = ErrorMsg;
        }

        @Override
        public String toString() {
            return "\n IsSucceed=" + IsSucceed + "\n ResponseCode=" + ResponseCode
                    + "\n ErrorMsg=" + ErrorMsg;
        }
    }

}
