/*
 * Describes the identity authentication call: the constructor puts a name and an identity number
 * into Req and passes it to MaoApi through setReq. Resp holds the user profile fields returned for
 * the key given by getKey.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

/**
 * 身份认证接口
 */
public class AuthApi extends MaoApi<AuthApi.Req,AuthApi.Resp> {

    @Override
    protected String getKey() {
        return "identity_authentication";
    }

    public AuthApi(String identity_name ,String identity_no){

        Req req = new Req();

        req.identity_name =identity_name;

        req.identity_no =identity_no;

        setReq(req);

    }

    public static class Req{

        public String identity_name;

        public String identity_no;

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
