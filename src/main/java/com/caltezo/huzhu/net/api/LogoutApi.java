/*
 * Declares the user_logout call through its key alone, and Req and Resp have no fields.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

/**
 * 注销登陆接口
 */
public class LogoutApi extends MaoApi<LogoutApi.Req,LogoutApi.Resp> {

    @Override
    protected String getKey() {
        return "user_logout";
    }

    public static class Req{

    }

    public static class Resp{

    }

}
