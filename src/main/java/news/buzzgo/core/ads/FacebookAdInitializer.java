/*
 * Starts the Audience Network SDK when it is not yet initialized, registering an instance of this
 * class as the init listener; that callback only logs the result message.
 */
package news.buzzgo.core.ads;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import app.debug.log.AppLog;

public class FacebookAdInitializer implements AudienceNetworkAds.InitListener {

    public static void initialize(Context context) {
        if(!AudienceNetworkAds.isInitialized(context)){
            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new FacebookAdInitializer())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        AppLog.info("FBAudienceNetwork, message: " + result.getMessage());
    }
}
