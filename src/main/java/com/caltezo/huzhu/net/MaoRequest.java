/*
 * Collects MaoApi calls into one batch and sends them as a single Retrofit request. The returned
 * Observable does the network work on the io scheduler and delivers results on the Android main
 * thread. The batch uses an SSL URL prefix if any added API asks for one.
 */
package com.caltezo.huzhu.net;

import com.caltezo.huzhu.common.AppConfig;
import com.caltezo.huzhu.common.Urls;
import com.caltezo.ok.net.RetroFactory;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Converter;
import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MaoRequest {

    private Set<MaoApi> mApis;

    private boolean isNeedSSL = false;

    public static MaoRequest create() {
        return new MaoRequest();
    }

    public MaoRequest addAPI(MaoApi api) {
        // The set is created on the first add, so calling send before any addAPI passes null,
        // which the converter turns into an empty body. Adding the same instance twice keeps a
        // single entry.
        if (mApis == null) {
            mApis = new HashSet<>();
        }
        mApis.add(api);

        if (api.isNeedSSL()) {
            isNeedSSL = true;
        }

        return this;
    }

    public Observable<MaoResponse> send() {
        String urlPrefix = Urls.buildUrlPrefix(isNeedSSL);

        Retrofit retrofit = MaoRetroFactory.getInstance().getRetrofit(urlPrefix);

        return retrofit.create(ApiService.class).request(mApis)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static class MaoRetroFactory extends RetroFactory {

        private static class MaoRetroFactoryHolder {
            private static MaoRetroFactory instance = new MaoRetroFactory();
        }

        public static MaoRetroFactory getInstance() {
            return MaoRetroFactoryHolder.instance;
        }

        private MaoRetroFactory() {
        }

        /**
         * Supplies the converter that encodes MaoApi batches and decodes MaoResponse bodies.
         */
        @Override
        protected Converter.Factory getConverter() {
            return MaoApiConverter.create();
        }

        @Override
        protected boolean isDebug() {
            return false;
        }

        @Override
        public String getUserAgent() {
            return AppConfig.getUserAgent();
        }
    }

}
