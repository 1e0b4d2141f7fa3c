/*
 * Declares the ad server's endpoints as relative paths resolved against the Retrofit base URL.
 * Each method returns an RxJava2 Observable that sends its request when subscribed.
 */
package com.alsatec.fineadsdk.network;

import io.reactivex.Observable;

import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.alsatec.fineadsdk.entities.FineCOSInfoEx;
import com.alsatec.fineadsdk.entities.ServerResponse;
import com.alsatec.fineadsdk.entities.UserActionRequest;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FineAdApi {

    /**
     * boothIds is a comma-joined id string, and the response wraps a list of advanced ad configs.
     */
    @GET("getearnads")
    @Headers("Accept: application/json")
    Observable<ServerResponse<List<FineAdInfoAdvanced>>>
    getEarnAds(@Query("boothIds") String boothIds,
               @Query("packageName") String packageName,
               @Query("appVersion") int appVersion);


    /**
     * The Gson converter serializes the body, and headInfo goes in the head_info header.
     */
    @POST("cos/user/action")
    Observable<ServerResponse>
    postUserAction(@Header("head_info") String headInfo, @Body UserActionRequest body);


    @GET("cos/locale/offers")
    Observable<ServerResponse<List<FineCOSInfoEx>>>
    getCosOffers(@Query("packageName") String packageName,
                 @Query("boothIds") String boothIds,
                 @Query("appVersion") Integer appVersion,
                 @Query("locale") String locale);
}
