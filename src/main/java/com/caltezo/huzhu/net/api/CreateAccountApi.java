/*
 * Describes the create_account call: the constructor fills Req with the phone number and secret
 * code, fixes the country code, and registers the request with setReq. Resp carries the new
 * account's profile fields.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

public class CreateAccountApi extends MaoApi<CreateAccountApi.Req,CreateAccountApi.Resp> {

    @Override
    protected String getKey() {
        return "create_account";
    }

    public CreateAccountApi(String phone ,String secret_code){

        Req req =new Req();
        // Every account created through this constructor gets the +86 country code, and callers
        // cannot pass another.
        req.country_code ="+86";

        req.phone =phone;

        req.secret_code =secret_code;

        setReq(req);

    }

    public static class Req{

        public String country_code;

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
