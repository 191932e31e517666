/*
 * Process-wide OkHttp cookie store that keeps its list as JSON strings in a preferences file.
 * getInstance creates it once and loads the saved cookies. saveFromResponse replaces cookies with
 * the same name, domain and path, drops expired ones and writes the list back. loadForRequest
 * returns the unexpired cookies that match a URL, and cookies read from a WebView take the same
 * save path. Every public method synchronizes on the instance, so the list is only touched under
 * that lock.
 */
package com.caltezo.ok.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.caltezo.ok.util.PrefUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookies of the app's requests and web pages, kept in the preferences so that a session
 * survives a restart.
 */
public final class OCookieJar implements CookieJar {

    private static final String FILE = "cookies";
    private static final String KEY = "cookies";
    private static OCookieJar instance;

    private final List<Cookie> cookies = new ArrayList<>();

    /**
     * Loading happens inside the synchronized first call, so no caller sees the jar before the
     * stored cookies are in it.
     */
    public static synchronized OCookieJar getInstance() {
        if (instance == null) {
            instance = new OCookieJar();
            instance.load();
        }
        return instance;
    }

    private OCookieJar() {
    }

    public synchronized List<Cookie> getCookieStore() {
        removeExpired();
        // Returns a copy, so callers can iterate it while requests change the jar.
        return new ArrayList<>(cookies);
    }

    public synchronized void clearCookie() {
        cookies.clear();
        // Writes the empty list too, so the cookies are also gone after a restart.
        save();
    }

    /**
     * Takes the cookies a web page holds ("a=1; b=2") for the page's URL.
     */
    public synchronized void saveFromWebView(String url, String cookieHeader) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // A URL that fails to parse or an empty header stores nothing.
        if (httpUrl == null || TextUtils.isEmpty(cookieHeader)) {
            return;
        }
        List<Cookie> parsed = new ArrayList<>();
        for (String pair : cookieHeader.split(";")) {
            // Each pair is parsed on its own with Path=/ so it applies to the whole site. With no
            // Domain given, it becomes a host-only cookie for the page's host, and pairs that fail
            // to parse are skipped.
            Cookie cookie = Cookie.parse(httpUrl, pair.trim() + "; Path=/");
            if (cookie != null) {
                parsed.add(cookie);
            }
        }
        saveFromResponse(httpUrl, parsed);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            // Name, domain and path identify a cookie. A match is replaced, so the newest value
            // wins, and duplicates within one batch leave only the last.
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            cookies.add(cookie);
        }
        // Expired cookies are removed before saving, including ones a server sent with a past
        // expiry to delete a cookie.
        removeExpired();
        save();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        removeExpired();
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Cookie.matches checks the domain, path and secure flag against the request URL.
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            // A cookie without an expiry carries OkHttp's far-future expiresAt, so it is never
            // removed here.
            if (it.next().expiresAt() < now) {
                it.remove();
            }
        }
    }

    /**
     * Each cookie is kept as its Set-Cookie text with its host, so it parses back as it was.
     */
    private void save() {
        List<String> lines = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Each entry is the domain, a newline, then the cookie's Set-Cookie text; the domain
            // lets load rebuild a URL to parse against.
            lines.add(cookie.domain() + "\n" + cookie.toString());
        }
        // The whole list is rewritten on every change.
        PrefUtil.put(KEY, JSON.toJSONString(lines), FILE);
    }

    private void load() {
        String text = PrefUtil.getString(KEY, FILE);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (String line : JSON.parseArray(text, String.class)) {
            String[] parts = line.split("\n", 2);
            // A URL on the saved domain is rebuilt so that Cookie.parse accepts the cookie's
            // domain; a line that fails to parse is skipped.
            HttpUrl url = HttpUrl.parse("http://" + parts[0] + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, parts[1]);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        // Drops cookies that expired while the app was closed.
        removeExpired();
    }
}
