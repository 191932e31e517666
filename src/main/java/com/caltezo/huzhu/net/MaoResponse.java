/*
 * Result of one batch: a success flag with the decoded APIs keyed by name when the batch
 * succeeded, or the failure details and the failing API name when it did not.
 */
package com.caltezo.huzhu.net;

import java.util.HashMap;

public class MaoResponse {

    private boolean mSuccess;
    private String mErrApi;
    private FailResult mFailResult;

    private HashMap<String, MaoApi> mApis;

    public MaoResponse(boolean success) {
        mSuccess = success;
        mApis = new HashMap<>();
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public MaoApi getAPI(String name) {
        return mApis.get(name);
    }

    public void addAPI(String name, MaoApi maoApi) {
        mApis.put(name, maoApi);
    }

    public void setFailResult(FailResult failResult, String errApi) {
        mFailResult = failResult;
        mErrApi = errApi;
    }

    public String getErrApi() {
        return mErrApi;
    }

    public FailResult getFailResult() {
        // The result is created lazily so callers such as HZSubscriber can read code without a
        // null check; an empty result has code 0.
        if (mFailResult == null) {
            mFailResult = new FailResult();
        }
        return mFailResult;
    }


    public static class FailResult {
        public int code;
        public String message;
        public int type;
        public String confirm;
        public String cancel;
        public String url;
        public int seconds;
    }

}
