/*
 * Declares a Retrofit GET to the version-check endpoint that sends the caller's version and a
 * fixed mobileType header, with the result returned as an RxJava Observable.
 */
package com.brilalor.pigeon.network.api;

import com.brilalor.pigeon.network.model.UpdateAppModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public interface UpdateNetService {
    @Headers({"mobileType: 0"
    })
    @GET("app/v1.0/version/check")
    Observable<UpdateAppModel> getUpdateInfo(@Header("version") String version);
}
