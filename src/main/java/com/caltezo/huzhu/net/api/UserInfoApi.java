/*
 * Describes the user_info call with an empty Req; Resp returns the balance totals as doubles and
 * the plan count as an int.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

/**
 * 用户信息的Api
 */
public class UserInfoApi extends MaoApi<UserInfoApi.Req, UserInfoApi.Resp> {
    @Override
    protected String getKey() {
        return "user_info";
    }

    public static class Req {
    }

    public static class Resp {
        public double total_balance;
        public double total_reward_balance;
        public int plan_count;
    }
}
