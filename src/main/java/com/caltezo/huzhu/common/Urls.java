/*
 * Holds the backend host and builds every page URL from it over plain HTTP. The static block fills
 * the URLs once when the class loads, and setBaseUrl rebuilds them all, so they always match the
 * last host set.
 */
package com.caltezo.huzhu.common;

/**
 * The backend's host and the pages the app opens on it. setBaseUrl(host) moves all of them.
 */
public final class Urls {

    private static String host = "www.portal.example";

    public static String homeUrl;
    public static String myPlanUrl;
    public static String inviteUrl;
    public static String questionUrl;
    public static String applyUrl;
    public static String aboutUrl;

    static {
        setBaseUrl(host);
    }

    public static void setBaseUrl(String baseUrl) {
        host = baseUrl;
        String prefix = buildUrlPrefix(false);
        homeUrl = prefix + "h5/home.html";
        myPlanUrl = prefix + "h5/plans.html";
        inviteUrl = prefix + "h5/invite.html";
        questionUrl = prefix + "h5/questions.html";
        applyUrl = prefix + "h5/apply.html";
        aboutUrl = prefix + "h5/about.html";
    }

    /**
     * "http://host/", or "https://host/" for the requests that need SSL.
     */
    public static String buildUrlPrefix(boolean ssl) {
        return (ssl ? "https://" : "http://") + host + "/";
    }
}
