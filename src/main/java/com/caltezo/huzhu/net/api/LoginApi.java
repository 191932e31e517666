/*
 * Describes the user_login call made with a phone number and secret code: the constructor stores
 * both in Req and passes it to setReq. Resp carries the logged-in user's profile fields, the same
 * set as AuthApi and CreateAccountApi.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

/**
 * 验证码登录接口
 */
public class LoginApi extends MaoApi<LoginApi.Req,LoginApi.Resp> {

    @Override
    protected String getKey() {
        return "user_login";
    }

    public LoginApi(String phone ,String secret_code){

        Req req =new Req();

        req.phone =phone;

        req.secret_code =secret_code;

        setReq(req);

    }

    public static class Req{

        public String phone;

        public String secret_code;

    }

    public static class Resp{

        public String head_img;

        public String id;

        public boolean identity;

        public String identity_name;

        public String identity_no;

        public String nick_name;

        public String phone;

    }

}
