/*
 * Registers a coin-mall user by posting five form fields and reads the reply as a
 * UserCoinResponse. The constructor builds a COINS-type Request around CoinRegisterParams.
 * getHttpResponse fetches through the inherited getHttpContent and reuses ApiCoinUser.parseResult,
 * so the reply is read with the same tag set and the same failure fallback as the user-info call.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.teldavel.smartpalm.coins.BaseCoinParams;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.Response;

/**
 * 用户注册业务逻辑类
 * 该API完成用户注册逻辑
 */
public class ApiCoinRegister extends ApiBaseNet {

    private static final String TAG = "ApiCoinRegister";

    /**
     * 用户注册构造方法
     * 初始化用户注册接口的URL和参数
     */
    public ApiCoinRegister(Context context, String realName, String Mobile, String Password, String StoreID, String childBirthday) {
        super(context);
        mRequest = new Request("http://coins.example:8011/WebService/SellerAppService.asmx/UserRegister",
                new CoinRegisterParams(realName, Mobile, Password, StoreID, childBirthday), 0, Request.RequestType.COINS);
    }

    @Override
    public ApiCoinUser.UserCoinResponse getHttpResponse() {
        Response cqResponse = getHttpContent();
        // Because the user-info parser is reused, tags it does not know are ignored. A non-zero
        // status, an empty body or an unparsable reply comes back as an object whose retCode is
        // the failure code.
        ApiCoinUser.UserCoinResponse rtn = ApiCoinUser.parseResult(cqResponse);
        return rtn;
    }

    /**
     * 提交用户注册请求的参数
     */
    public static class CoinRegisterParams implements BaseCoinParams {

        private String realName;
        // 电话号码
        private String Mobile;
        // 密码
        private String Password;
        // 门店编号
        private String StoreID;
        // 小孩生日
        private String childBirthday;

        public CoinRegisterParams(String realName, String Mobile, String Password, String StoreID, String childBirthday) {
            this.realName = realName;
            this.Mobile = Mobile;
            this.Password = Password;
            this.StoreID = StoreID;
            this.childBirthday = childBirthday;
        }

        @Override
        public String toParaString() {
            // The keys the server sees are the lower-case names in this string (mobile, password,
            // storeID), not the field names; each value goes through encode before the pairs are
            // joined with '&'.
            return "realName=" + encode(realName) + "&mobile=" + encode(Mobile) + "&password=" + encode(Password) + "&storeID=" + encode(StoreID) + "&childBirthday=" + encode(childBirthday);
        }
    }

}
