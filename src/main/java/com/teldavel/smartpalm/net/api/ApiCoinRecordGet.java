/*
 * Fetches the coin records for one phone number as JSON and maps them onto a CoinRecordResponse.
 * The constructor places the number in the request path; getHttpResponse runs the inherited
 * getHttpContent and passes the raw Response to CQResponse2BaseResponse, which binds the body with
 * Gson. CoinRecord and CoinRecordResponse are the Gson targets, so their field names must match
 * the JSON keys.
 */
package com.teldavel.smartpalm.net.api;

import android.content.Context;

import com.google.gson.Gson;
import com.teldavel.smartpalm.net.ApiBaseNet;
import com.teldavel.smartpalm.net.BaseResponse;
import com.teldavel.smartpalm.net.Request;
import com.teldavel.smartpalm.net.RequestParams;
import com.teldavel.smartpalm.net.Response;

import java.util.List;

public class ApiCoinRecordGet extends ApiBaseNet {

    public ApiCoinRecordGet(Context context, String consumerPhone) {
        super(context);
        // consumerPhone becomes a path segment through String.format exactly as given; the
        // parameters come from RequestParams built from the same context.
        mRequest = new Request(String.format("http://203.0.113.10:9080/example.ifserver/api/coins/%s", consumerPhone),
                new RequestParams(context), 1);
    }

    private CoinRecordResponse CQResponse2BaseResponse(Response cqResponse)
    {
        CoinRecordResponse result = null;

        try {
            Gson gson = new Gson();
            // The body is bound whatever the HTTP outcome was. An empty body makes Gson return
            // null and malformed JSON throws, and both cases reach the fallback below.
            result = gson.fromJson(cqResponse.getContent(), CoinRecordResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback: retCode takes the Response failure code and retInfo is fixed to "http error",
        // so the caller never receives null.
        if (result == null) {
            result = new CoinRecordResponse();
            result.setRetCode(cqResponse.getFailureCode());
            result.setRetInfo("http error");
        }
        return result;
    }

    @Override
    public CoinRecordResponse getHttpResponse() {
        Response cqResponse = getHttpContent();
        CoinRecordResponse rtn = CQResponse2BaseResponse(cqResponse);
        return rtn;
    }

    public static class CoinRecord {
        /**
         * These names are the JSON keys Gson binds by reflection; renaming a field stops it from
         * being filled.
         */
        private String iint_tel;
        private long iint_date;
        private long iint_glod;

        public String getIint_tel() {
            return iint_tel;
        }

        public void setIint_tel(String iint_tel) {
            this.iint_tel = iint_tel;
        }

        public long getIint_date() {
            return iint_date;
        }

        public void setIint_date(long iint_date) {
            this.iint_date = iint_date;
        }

        public long getIint_glod() {
            return iint_glod;
        }

        public void setIint_glod(long iint_glod) {
            this.iint_glod = iint_glod;
        }
    }

    public static class CoinRecordResponse extends BaseResponse {
        private List<CoinRecord> coinRecords;

        public List<CoinRecord> getCoinRecords() {
            return coinRecords;
        }

        public void setCoinRecords(List<CoinRecord> coinRecords) {
            this.coinRecords = coinRecords;
        }
    }

}
