/*
 * A thin facade over ApiService that holds the service given at construction. Each public method
 * forwards its arguments unchanged to the interface method of the same name and returns the same
 * Observable, without subscribing, scheduling or transforming it. Callers therefore still choose
 * threads and handle errors, and nothing is sent until they subscribe. init stands apart: it only
 * calls ApiClient.init and leaves the held service as it is.
 */
package news.buzzgo.core.network.service.wrapper;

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

import news.buzzgo.core.api.ApiClient;
import news.buzzgo.core.network.service.ApiService;

import okhttp3.MultipartBody;

import retrofit2.Response;

/**
 * note: 服务接口包装
 */
public class ApiServiceWrapper {

    /**
     * Set once in the constructor and never replaced. A null service would only fail with a
     * NullPointerException on the first forwarded call.
     */
    private final ApiService service;

    /**
     * note: 注入服务接口
     *
     * @param service 服务接口
     */
    public ApiServiceWrapper(ApiService service) {
        this.service = service;
    }

    /**
     * Prepares the app API client before its first request; force builds it anew.
     */
    public void init(boolean force) {
        // Only forwards the flag to ApiClient.init. The service field held here is not rebuilt by
        // this call.
        ApiClient.init(force);
    }

    /**
     * note: 上传gaid
     *
     * @param gaid        gaid
     * @param uuid        aid
     * @param packageName 包名
     * @param appVersion  版本
     */
    public Observable<ServerResponse> reportAppOpen(String gaid, String uuid, String packageName, String appVersion) {
        // Returns the interface's Observable directly, so the form post happens on each
        // subscription.
        return this.service.reportAppOpen(gaid, uuid, packageName, appVersion);
    }

    /**
     * 上传广告展示信息
     *
     * @param adInfoVo 广告展示信息
     */
    public Observable<ServerResponse> uploadAdsDisplay(FineADInfoListVo adInfoVo) {
        return this.service.uploadAdsDisplay(adInfoVo);
    }


    /**
     * 上传激活信息
     */
    public Observable<ServerResponse> uploadDailyActive(AppActiveVo activeVo) {
        return this.service.uploadDailyActive(activeVo);
    }

    /**
     * 上传手机号码列表
     */
    public Observable<ServerResponse> uploadPhoneList(String phoneList) {
        return this.service.uploadPhoneList(phoneList);
    }

    /**
     * note: 获取SafetyNet 服务器验证 nonce
     *
     * @param safetyNetInfo SafetyNet 信息
     * @return 服务器验证 nonce
     */
    public Observable<SafetyServerNonce> getServerNonce(SafetyNetInfo safetyNetInfo) {
        return this.service.getServerNonce(safetyNetInfo);
    }

    /**
     * note: 上传SafetyNet 校验结果
     *
     * @param safetyNetVo 校验结果
     */
    public Observable<ServerResponse> uploadAttestation(SafetyNetVo safetyNetVo) {
        return this.service.uploadAttestation(safetyNetVo);
    }

    /**
     * 刷新用户 token
     */
    public Observable<UserToken> refreshToken(String grantType,
                                     String clientId,
                                     String userRefreshToken) {
        // The arguments map in order to the grant_type, client_id and refresh_token form fields.
        return this.service.refreshToken(grantType,
                clientId,
                userRefreshToken);
    }

    /**
     * 游戏抽奖
     *
     * @param baseUserVo 用户信息
     */
    public Observable<ServerResponse> postGameLottery(BaseUserVo baseUserVo) {
        return this.service.postGameLottery(baseUserVo);
    }


    /**
     * 转换登录 token
     */
    public Observable<UserToken> convertToken(String grantType,
                                     String clientId,
                                     String backend,
                                     String token,
                                     String packageName,
                                     int motivateLevel,
                                     String referer,
                                     String gaid,
                                     String locale) {
        // Argument order must match the interface exactly, since the compiler cannot catch swapped
        // arguments among these eight String parameters.
        return this.service.convertToken(grantType,
                clientId,
                backend,
                token,
                packageName,
                motivateLevel,
                referer,
                gaid,
                locale);
    }


    /**
     * note: 上传fcm
     *
     * @param gaid       gaid
     * @param fcmId      fcmId
     * @param packageName packageName
     * @param appVersion appVersion
     */
    public Observable<ServerResponse> uploadFcmInfo(String gaid,
                                           String fcmId,
                                           String packageName,
                                           String appVersion,
                                           int appVersionCode) {
        // appVersionCode travels as an int form field alongside the String appVersion.
        return this.service.uploadFcmInfo(gaid,
                fcmId,
                packageName,
                appVersion,
                appVersionCode);
    }

    /**
     * 获取用户账户信息
     */
    public Observable<UserAccount> getUserAccount() {
        return this.service.getUserAccount();
    }

    /**
     * 上报激励广告信息
     */
    public Observable<ServerResponse> uploadRewardAdInfo(RewardAdInfoVo rewardAdInfoVo) {
        return this.service.uploadRewardAdInfo(rewardAdInfoVo);
    }

    /**
     * 幸运币任务提交
     */
    public Observable<ServerResponse> submitLuckyClickTask(LuckyTaskVo.LuckyItemInfo luckyItemInfo) {
        return this.service.submitLuckyClickTask(luckyItemInfo);
    }

    /**
     * 申请幸运币任务
     */
    public Observable<LuckyTask> assignLuckyTask(LuckyTaskVo luckyTaskVo) {
        return this.service.assignLuckyTask(luckyTaskVo);
    }

    /**
     * 提交批量结果
     */
    public Observable<Response<Void>> submitGpReviewRecords(GPReviewRecordVo gpReviewRecordVo) {
        // The Response<Void> is passed through so callers can check the HTTP status, since there
        // is no body to read.
        return this.service.submitGpReviewRecords(gpReviewRecordVo);
    }

    /**
     * 上传截图
     */
    public Observable<ServerResponse<UploadFileInfo>> uploadScreenshot(int resourceType, MultipartBody.Part file) {
        // The int resourceType is auto-boxed to the Integer part the interface expects, so it is
        // never null.
        return this.service.uploadScreenshot(resourceType, file);
    }

    /**
     * 签到
     */
    public Observable<ServerResponse> checkIn() {
        return this.service.checkIn();
    }

    /**
     * 领取礼物
     */
    public Observable<ServerResponse> receiveGift() {
        return this.service.receiveGift();
    }

}
