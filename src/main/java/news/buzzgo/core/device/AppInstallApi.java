/*
 * A Retrofit interface for the install server. Every method takes the User-Agent as an explicit
 * argument, so each call chooses its own. Methods that return Response<Void> expose the HTTP
 * status and ignore the body. A non-2xx answer therefore arrives as a value to inspect, and only
 * transport failures reach onError.
 */
package news.buzzgo.core.device;

import com.alsatec.fineadsdk.entities.ServerResponse;

import io.reactivex.Observable;
import news.buzzgo.core.device.entity.AppEnvCheckItems;
import news.buzzgo.core.device.entity.AppEnvVo;
import news.buzzgo.core.device.entity.GaidVary;
import news.buzzgo.core.device.entity.InstallInfo;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The install server: env check list, install attribution, device environment, GAID changes. */
public interface AppInstallApi {

    /**
     * level and withVersion travel as query parameters, and the boolean is written as "true" or
     * "false".
     */
    @GET("install/env-check/")
    Observable<AppEnvCheckItems> getEnvCheckList(@Header("User-Agent") String userAgent,
                                                 @Query("packageName") String packageName,
                                                 @Query("level") int level,
                                                 @Query("withVersion") boolean withVersion,
                                                 @Query("locale") String locale);

    /**
     * Unlike the Void endpoints, this one parses the reply body into ServerResponse.
     */
    @POST("install/gaid-change/")
    Observable<ServerResponse> sendGaidChange(@Header("User-Agent") String userAgent, @Body GaidVary gaidVary);

    @POST("install/referrer/")
    Observable<Response<Void>> sendInstall(@Header("User-Agent") String userAgent, @Body InstallInfo installInfo);

    /**
     * The only endpoint with an Authorization argument. Retrofit leaves the header out when the
     * value is null.
     */
    @POST("install/v2/env/")
    Observable<Response<Void>> sendAppEnvNew(@Header("User-Agent") String userAgent,
                                             @Header("Authorization") String authorization,
                                             @Body AppEnvVo appEnvVo);

    /**
     * The same body as sendAppEnvNew, but posted to the older path without an Authorization
     * header.
     */
    @POST("install/env/")
    Observable<Response<Void>> sendAppEnv(@Header("User-Agent") String userAgent, @Body AppEnvVo appEnvVo);
}
