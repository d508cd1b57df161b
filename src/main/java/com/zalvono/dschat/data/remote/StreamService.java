/*
 * Declares Retrofit endpoints that return raw ResponseBody data as RxJava Observables. Avatar,
 * thumbnail and file downloads and the og lookup all share the webapi/{path} template, while
 * stickers use their own fixed path. Creator builds the Retrofit instance from a supplied
 * OkHttpClient and base URL. No converter is registered, so every method returns ResponseBody.
 */
package com.zalvono.dschat.data.remote;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface StreamService {
    String WEBAPI_PATH = "webapi/{path}";

    /**
     * Sent as a form-encoded POST body carrying the api, method and version fields along with the
     * user id, type and the long v value.
     */
    @POST(WEBAPI_PATH)
    @FormUrlEncoded
    Observable<ResponseBody> getAvatar(@Path("path") String path,
                                       @Field("api") String api,
                                       @Field("method") String method,
                                       @Field("version") int version,
                                       @Field("user_id") int userId,
                                       @Field("type") String type,
                                       @Field("v") long key);

    @POST(WEBAPI_PATH)
    @FormUrlEncoded
    Observable<ResponseBody> thumbnail(@Path("path") String path,
                            @Field("api") String api,
                            @Field("method") String method,
                            @Field("version") int version,
                            @Field("post_id") long post_id,
                            @Field("type") String type);

    @POST(WEBAPI_PATH)
    @FormUrlEncoded
    Observable<ResponseBody> getFile(@Path("path") String path,
                                     @Field("api") String api,
                                     @Field("method") String method,
                                     @Field("version") int version,
                                     @Field("post_id") long post_id);

    /**
     * Unlike the POST methods, og sends its parameters as URL query values on a GET, with the url
     * argument encoded into the query string.
     */
    @GET(WEBAPI_PATH)
    Observable<ResponseBody> og(@Path("path") String path,
                                @Query("api") String api,
                                @Query("method") String method,
                                @Query("version") int version,
                                @Query("post_id") long post_id,
                                @Query("url") String key);

    /**
     * Both sticker_id and size become path segments resolved against the base URL, outside the
     * webapi path.
     */
    @GET("sc/stickers/{sticker_id}/{size}")
    Observable<ResponseBody> getSticker(@Path("sticker_id") int sticker_id,
                                        @Path("size") String size);

    class Creator {
        /**
         * Retrofit's baseUrl rejects an HttpUrl whose path does not end in a slash, so callers
         * must pass a base URL ending in one for the relative paths above to resolve.
         */
        public static StreamService newService(OkHttpClient client, HttpUrl baseUrl) {

            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            return retrofit.create(StreamService.class);
        }
    }
}
