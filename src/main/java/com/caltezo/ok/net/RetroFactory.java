/*
 * Base for Retrofit builders: subclasses supply the converter and the user agent, and getRetrofit
 * combines them with one lazily built OkHttpClient. That client stores and sends cookies through
 * OCookieJar and sets the User-Agent header on every request. The interceptor calls getUserAgent
 * for each request, so a changed value takes effect without rebuilding the client.
 */
package com.caltezo.ok.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Makes a Retrofit for a URL prefix, with a fresh converter each time, on one shared client that
 * keeps cookies in OCookieJar and sends the user agent.
 */
public abstract class RetroFactory {

    private OkHttpClient client;

    public Retrofit getRetrofit(String urlPrefix) {
        return new Retrofit.Builder()
                .baseUrl(urlPrefix)
                .client(getClient())
                .addConverterFactory(getConverter())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Built once per factory under its lock, so every Retrofit from this factory shares one
     * connection pool and one cookie jar.
     */
    private synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .cookieJar(OCookieJar.getInstance())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // header replaces any User-Agent already on the request instead of
                            // adding a second one.
                            return chain.proceed(chain.request().newBuilder()
                                    .header("User-Agent", getUserAgent()).build());
                        }
                    })
                    .build();
        }
        return client;
    }

    protected abstract Converter.Factory getConverter();

    protected abstract boolean isDebug();

    public abstract String getUserAgent();
}
