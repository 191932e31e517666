/*
 * Describes the JSON message exchanged with a hybrid client and builds its replies. A request
 * carries client and callback ids, a target uri, an ACTION_ code, a METHOD_ name and a data
 * payload. createCallBack wraps either a result or an error code in a CallBack, which fastjson
 * turns into a JSON string echoing both ids.
 */
package com.brinerix.zero.hybrid;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;

@Keep

public class Message {
    //action
    public static final int ACTION_SHAKE = 0;
    public static final int ACTION_LOCAL = 1;
    public static final int ACTION_HTTP = 2;
    public static final int ACTION_NATIVE = 3;
    public static final int ACTION_SET = 4;
    public static final int ACTION_DB = 5;
    public static final int ACTION_NET = 6;
    public static final int ACTION_EVENT = 7;

    public static final String METHOD_REGISTER = "register";
    public static final String METHOD_UNREGISTER = "unregister";
    public static final String METHOD_GET = "get";
    public static final String METHOD_GET_ALL = "get_all";
    public static final String METHOD_QUERY = "query";
    public static final String METHOD_SET = "set";
    public static final String METHOD_POST = "post";
    public static final String METHOD_UPDATE = "update";
    public static final String METHOD_DELETE = "delete";

    //错误代码
    public static final int ERROR_COMMON = 0;
    public static final int ERROR_PARSE_MSG = 1;

    /**
     * client_id and callback_id identify the requester and its pending call, and both are copied
     * unchanged into the reply.
     */
    public int client_id;
    public int callback_id;
    public String uri;//请求地址
    public int action;
    public String method;
    public String data;

    /**
     * Success reply with err_id fixed at -1, so createCallBack(1, 7, "x") serializes success true,
     * data "x" and err_id -1.
     */
    public static String createCallBack(int client_id, int callback_id, String data) {
        return new CallBack(client_id, callback_id, true, data, -1).toJsonString();
    }

    /**
     * Failure reply with data as an empty string and err_no, such as ERROR_PARSE_MSG, in err_id.
     */
    public static String createCallBack(int client_id, int callback_id, int err_no) {
        return new CallBack(client_id, callback_id, false, "", err_no).toJsonString();
    }

    @Keep
    public static class CallBack {
        public int client_id;
        public int callback_id;
        public boolean success;
        public String data;
        public int err_id;

        public CallBack(int client_id, int callback_id, boolean success, String data, int err_id) {
            this.client_id = client_id;
            this.callback_id = callback_id;
            this.success = success;
            this.data = data;
            this.err_id = err_id;
        }

        public String toJsonString() {
            return JSON.toJSONString(this);
        }
    }
}
