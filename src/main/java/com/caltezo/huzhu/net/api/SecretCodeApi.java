/*
 * Describes the send_secret_code call: the constructor builds a Req for one phone number with a
 * fixed country code and the SECRET_CODE_LOGIN message type, then registers it with setReq.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

/**
 *发送验证码Api
 */
public class SecretCodeApi extends MaoApi<SecretCodeApi.Req,SecretCodeApi.Resp> {

    public static final int SECRET_CODE_LOGIN = 200;
    @Override
    protected String getKey() {
        return "send_secret_code";
    }

    public SecretCodeApi(String phone){

        Req req =new Req();

        req.phone =phone;

        req.country_code ="86";

        req.msg_type =SECRET_CODE_LOGIN;

        setReq(req);

    }

    public static class Req{

        public int msg_type;

        public String phone;

        public String country_code;

    }

    public static class Resp{

    }

}
