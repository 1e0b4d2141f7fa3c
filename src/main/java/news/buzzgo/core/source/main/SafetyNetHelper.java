/*
 * Runs a SafetyNet attestation round trip, gated by the "safety_net" flag in the "common_config"
 * preferences. checkSafetyNet calls sendSafetyNetAttestation, which asks the server for a nonce
 * using the GAID and package name. It then builds the attestation nonce and passes it to
 * attestSafetyNet, which calls Play services; the JWS result is uploaded by sendAttestation. The
 * flag becomes false only after a successful upload. Every failure path sets it to true, so the
 * next checkSafetyNet runs the whole sequence again. All steps are asynchronous, and the Rx
 * results are delivered on the main thread.
 */
package news.buzzgo.core.source.main;

import app.debug.log.AppLog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import news.buzzgo.core.App;
import news.buzzgo.core.api.ApiClient;
import news.buzzgo.core.data.network.bean.SafetyNetInfo;
import news.buzzgo.core.data.network.bean.SafetyNetVo;
import news.buzzgo.core.data.network.bean.SafetyServerNonce;
import com.alsatec.fineadsdk.entities.ServerResponse;
import news.buzzgo.core.util.PrefsUtils;

public class SafetyNetHelper {

    /**
     * Requires Play services to report SUCCESS. Otherwise it only logs and leaves the flag
     * unchanged. The nonce is turned into bytes with the platform default charset.
     */
    private static void attestSafetyNet(Context context, String safeNonce) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            final String apiKey = "YOUR_SAFETYNET_API_KEY";
                Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(context).attest(safeNonce.getBytes(), apiKey);
                task
                        .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.AttestationResponse response) {
                                // A null response or an empty JWS result uploads nothing and
                                // leaves the flag unchanged.
                                if (response != null) {
                                    String jwsResult = response.getJwsResult();
                                    if (!TextUtils.isEmpty(jwsResult)) {
                                        AppLog.debug("attestSafetyNet SafetyNet onSuccess" + jwsResult);
                                        sendAttestation(context, jwsResult);
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Any attestation failure sets the flag so the next check retries,
                                // whatever the exception type. The branches below differ only in
                                // what they log.
                                PrefsUtils.putBoolean(context, "common_config", "safety_net", true);
                                if (e instanceof ApiException) {
                                    // An error occurred while communicating with the service.
                                    ApiException apiException = (ApiException) e;
                                    AppLog.debug("attestSafetyNet Verify ApiException: " + apiException.getStatusCode());
                                } else {
                                    AppLog.debug("attestSafetyNet Verify Error: " + e.getMessage());
                                }
                            }
                        });
        } else {
            AppLog.warn("attestSafetyNet, GooglePlayServices not Available");
        }
    }

    public static void checkSafetyNet(Context context) {//safetyNet开关
        // The default is true, so the first check on a fresh install starts an attestation.
        if (PrefsUtils.getBoolean(context, "common_config", "safety_net", true)) {
            sendSafetyNetAttestation(context);
        }
    }

    /**
     * Uploads the JWS result. This is the only path that sets the flag to false, and an upload
     * error sets it back to true.
     */
    private static void sendAttestation(final Context context, String jwsResult) {
        AppLog.debug("doSendSafetyNetAttestation, " + jwsResult);
        ApiClient.getService().uploadAttestation(new SafetyNetVo(jwsResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        AppLog.debug("doSendSafetyNetAttestation onNext, serverResponse:" + serverResponse);
                        PrefsUtils.putBoolean(context, "common_config", "safety_net", false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.debug("doSendSafetyNetAttestation, onError:" + throwable.getLocalizedMessage());
                        PrefsUtils.putBoolean(context, "common_config", "safety_net", true);
                    }
                });
    }

    public static void sendSafetyNetAttestation(final Context context) {
        // Without an advertising ID no request is made, and the flag is set so a later check tries
        // again.
        if (TextUtils.isEmpty(App.getInstance().getGaid())) {
            AppLog.warn("sendSafetyNetAttestation not gaid id");
            PrefsUtils.putBoolean(context, "common_config", "safety_net", true);
            return;
        }
        AppLog.verbose("sendSafetyNetAttestation");
        final SafetyNetInfo safetyNetInfo = new SafetyNetInfo(App.getInstance().getGaid(), context.getPackageName());
        ApiClient.getService().getServerNonce(safetyNetInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SafetyServerNonce>() {
                    @Override
                    public void accept(final SafetyServerNonce safetyServerNonce) throws Exception {
                        AppLog.debug("sendSafetyNetAttestation onNext, safetyServerNonce:" + safetyServerNonce);
                        //拿到safetyServerNonce开始验证SafetyNet
                        final String gaid = App.getInstance().getGaid();
                        // The GAID is read again when the response arrives and must still be
                        // non-empty. A missing or empty server nonce also ends the attempt with
                        // the flag set for a retry.
                        if (!TextUtils.isEmpty(gaid) && safetyServerNonce != null && !TextUtils.isEmpty(safetyServerNonce.getServerNonce())) {
                            // The package's dots become dashes, so only dots separate the three
                            // parts. For a package a.b.c the nonce is "a-b-c." + gaid + "." +
                            // serverNonce.
                            String safeNonce = context.getPackageName().replace(".", "-") + "." + gaid + "." + safetyServerNonce.getServerNonce();
                            attestSafetyNet(context, safeNonce);
                        } else {
                            PrefsUtils.putBoolean(context, "common_config", "safety_net", true);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.debug("sendSafetyNetAttestation, onError:" + throwable.getLocalizedMessage());
                        PrefsUtils.putBoolean(context, "common_config", "safety_net", true);
                    }
                });
    }
}
