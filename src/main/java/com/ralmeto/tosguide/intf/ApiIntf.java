/*
 * Retrofit service that streams the body of a GET to any full URL as an RxJava Observable.
 */
package com.ralmeto.tosguide.intf;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiIntf {
    @Streaming
    @GET
    @Headers("Content-Type: image/jpg; charset=binary")
    Observable<ResponseBody> download(@Url String url);
}
