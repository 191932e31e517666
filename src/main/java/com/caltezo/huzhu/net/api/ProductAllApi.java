/*
 * Describes the product_list call, which uses Void as its request type. It reads back a list of
 * Project entries, each wrapping one Product together with a link address and a join count.
 */
package com.caltezo.huzhu.net.api;

import com.caltezo.huzhu.net.MaoApi;

import java.util.ArrayList;

/**
 * 获取产品列表的Api
 */
public class ProductAllApi extends MaoApi<Void, ProductAllApi.Resp> {
    @Override
    protected String getKey() {
        return "product_list";
    }
    public static class Product{
        public String coverage;

        public String publicKey;

        public String title;

        public long id;

        public String image;

        public String privateKey;

        public String name;

        public String scope;

        public String crowd;

        public int inviteJoinPrice;

        public int joinPrice;

        public String imageSmall;

        public int layoffPeriod;
        
    }

    /**
     * The list holds Project wrappers, not bare Product objects, so the product sits one level
     * down.
     */
    public static class Resp extends ArrayList<Project> {
    }

    public static class Project {
        public Product product;
        public String linkAdress;
        public String joincount;
    }
}
