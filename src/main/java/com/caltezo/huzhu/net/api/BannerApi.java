/*
 * Describes the banners call, which sends an empty Req and reads back a list of Banner entries.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

import java.util.ArrayList;

public class BannerApi extends MaoApi<BannerApi.Req,BannerApi.Resp> {

    @Override
    protected String getKey() {
        return "banners";
    }

    public BannerApi(){

        setReq(new Req());

    }

    public static class Req{

    }

    /**
     * Resp is itself an ArrayList of Banner, so callers iterate the response directly.
     */
    public static class Resp extends ArrayList<Banner>{

    }

    public static class Banner {
        public int id;
        public String imageUrl;
        public int location;
        public String linktoUrl;
    }

}
