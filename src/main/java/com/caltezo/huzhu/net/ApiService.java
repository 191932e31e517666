/*
 * Retrofit endpoint that posts a batch of MaoApi calls and emits the combined MaoResponse.
 */
package com.caltezo.huzhu.net;

import java.util.Set;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ApiService {

    @POST("api/huzhu/v1/index.do")
    Observable<MaoResponse> request(
            @Body Set<MaoApi> apis
    );
}
