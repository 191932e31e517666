/*
 * Describes the third_party_login call: the constructor turns an access token and an open id into
 * a Req tagged with this device's id and the device name android. Resp returns the profile fields
 * and whether an account is bound.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;
import com.caltezo.huzhu.util.AppUtils;

public class ThirdPartyLoginApi extends MaoApi<ThirdPartyLoginApi.Req, ThirdPartyLoginApi.Resp> {
    @Override
    protected String getKey() {
        return "third_party_login";
    }

    public ThirdPartyLoginApi(String token, String openId, String platform) {
        Req req = new Req();
        req.access_token = token;
        // The type field is set from getType, and the token and open id are stored unchanged.
        req.type = getType(platform);
        // The same openId fills both third_party_id and union_id.
        req.third_party_id=openId;
        req.union_id=openId;
        req.device_id= AppUtils.getDeviceId();
        req.device_name="android";
        setReq(req);
    }

    private int getType(String platform) {
        return 3;
    }

    public static class Req {
        public String device_id;
        public String device_name;
        public String access_token;
        public String third_party_id;
        public int type;
        public String union_id;
    }

    public static class Resp {
        /**
         * account_bound is the one field that the other login responses in this package lack.
         */
        public boolean account_bound;
        public String head_img;
        public String id;
        public boolean identity;
        public String identity_name;
        public String identity_no;
        public String nick_name;
        public String phone;
    }
}
