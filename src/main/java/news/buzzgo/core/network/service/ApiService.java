/*
 * Declares the Retrofit endpoints of the app's backend. Each method maps to one HTTP request and
 * returns an RxJava Observable that sends the request when subscribed. @FormUrlEncoded methods
 * send their @Field arguments as form fields, @Body methods serialize the object with the
 * converter configured on the Retrofit instance, and the multipart method sends separate parts.
 * Paths beginning with "/" resolve against the host root of the base URL, while paths like
 * "v1/app-open/" resolve relative to the base URL's own path. ApiServiceWrapper forwards to these
 * methods one for one.
 */
package news.buzzgo.core.network.service;

import io.reactivex.Observable;

import com.alsatec.fineadsdk.entities.FineADInfoListVo;

import news.buzzgo.core.data.network.bean.AppActiveVo;
import news.buzzgo.core.data.network.bean.BaseUserVo;
import news.buzzgo.core.data.network.bean.GPReviewRecordVo;
import news.buzzgo.core.data.network.bean.LuckyTask;
import news.buzzgo.core.data.network.bean.LuckyTaskVo;
import news.buzzgo.core.data.network.bean.RewardAdInfoVo;
import news.buzzgo.core.data.network.bean.SafetyNetInfo;
import news.buzzgo.core.data.network.bean.SafetyNetVo;
import news.buzzgo.core.data.network.bean.SafetyServerNonce;
import com.alsatec.fineadsdk.entities.ServerResponse;
import news.buzzgo.core.data.network.bean.UploadFileInfo;
import news.buzzgo.core.data.network.bean.UserAccount;
import news.buzzgo.core.data.network.bean.UserToken;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * note: 服务接口
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("v1/app-open/")
    Observable<ServerResponse> reportAppOpen(
            @Field("gaid") String gaid,
            @Field("uuid") String uuid,
            @Field("packageName") String packageName,
            @Field("appVersion") String appVersion);

    @FormUrlEncoded
    @POST("/v1/phone/list/")
    Observable<ServerResponse> uploadPhoneList(@Field("data") String phoneList);

    /**
     * The AppActiveVo body is serialized whole by the converter rather than sent as form fields.
     */
    @POST("/api/1/active/daily/realtime")
    Observable<ServerResponse> uploadDailyActive(@Body AppActiveVo active);

    @POST("/v1/ads-display/")
    Observable<ServerResponse> uploadAdsDisplay(@Body FineADInfoListVo adInfo);

    //server-nonce
    @POST("/v1/device-info/server-nonce/")
    Observable<SafetyServerNonce> getServerNonce(@Body SafetyNetInfo safetyNetInfo);

    /**
     * Form fields grant_type, client_id and refresh_token are sent in that order, and the reply is
     * parsed into a new UserToken.
     */
    @FormUrlEncoded
    @POST("/v1/auth/token")
    Observable<UserToken> refreshToken(@Field("grant_type") String grantType,
                              @Field("client_id") String clientId,
                              @Field("refresh_token") String refreshToken);

    @POST("v1/game-lottery/")
    Observable<ServerResponse> postGameLottery(@Body BaseUserVo baseUserVo);

    /**
     * Sends a POST with no body and no parameters.
     */
    @POST("/v1/active-user/checkin/")
    Observable<ServerResponse> checkIn();

    @FormUrlEncoded
    @POST("v1/fcm-info/")
    Observable<ServerResponse> uploadFcmInfo(@Field("gaid") String gaid,
                                    @Field("fcmId") String fcmId,
                                    @Field("packageName") String packageName,
                                    @Field("appVersion") String appVersion,
                                    @Field("appVersionCode") int appVersionCode);

    @POST("/v1/device-info/attestation/")
    Observable<ServerResponse> uploadAttestation(@Body SafetyNetVo safetyNetVo);

    /**
     * The extra header asks for a JSON reply. The nine form fields exchange the given external
     * token for a UserToken.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("/v1/auth/convert-token")
    Observable<UserToken> convertToken(@Field("grant_type") String grantType,
                              @Field("client_id") String clientId,
                              @Field("backend") String backend,
                              @Field("token") String token,
                              @Field("packageName") String packageName,
                              @Field("motivateLevel") int motivateLevel,
                              @Field("referer") String referer,
                              @Field("gaid") String gaid,
                              @Field("locale") String locale);

    @GET("/v1/active-user/")
    Observable<UserAccount> getUserAccount();

    @POST("v1/reward-interstitial/info/")
    Observable<ServerResponse> uploadRewardAdInfo(@Body RewardAdInfoVo rewardAdInfoVo);

    /**
     * PATCH sends only the single item info as the body, not the whole LuckyTaskVo.
     */
    @PATCH("/v1/lucky-click-task")
    Observable<ServerResponse> submitLuckyClickTask(@Body LuckyTaskVo.LuckyItemInfo luckyItemInfo);

    @POST("/v1/lucky-tasks/assign/")
    Observable<LuckyTask> assignLuckyTask(@Body LuckyTaskVo luckyTaskVo);

    /**
     * Returns Response<Void>, so callers see the status code and headers but no parsed body.
     */
    @PATCH("/v1/gpreview-task-records/")
    Observable<Response<Void>> submitGpReviewRecords(@Body GPReviewRecordVo gpReviewRecordVo);

    /**
     * resourceType goes as a part named "resourceType", while file is a prebuilt
     * MultipartBody.Part that carries its own name and content. The reply wraps UploadFileInfo.
     */
    @POST("/filesystem/oss/screenshot/upload")
    @Multipart
    Observable<ServerResponse<UploadFileInfo>> uploadScreenshot(@Part(value="resourceType") Integer resourceType,
                                                       @Part MultipartBody.Part file);
    @POST("v1/active-user/gift/")
    Observable<ServerResponse> receiveGift();
}
