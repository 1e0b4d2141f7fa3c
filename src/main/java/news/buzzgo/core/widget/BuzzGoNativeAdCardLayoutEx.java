/*
 * Card that rotates ads. showNext puts an ad on screen and then requests the next one into
 * cachedAd. The first call shows the ad by configured id; later calls show the cached entity. Each
 * displayed ad reaches onAdLoad, which counts it and resets the failure count. canShowAd checks
 * those counts against the caps before anything is shown. While nothing has been displayed yet, a
 * successful request calls showNext again at once; after that it only asks startCountDown to
 * schedule the next rotation. The extra listener hears once that ads are available, and again
 * whenever the caps block a show.
 */
package news.buzzgo.core.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.callback.AdListener2;
import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;

import java.util.List;

import app.debug.log.AppLog;
import news.buzzgo.core.App;
import news.buzzgo.core.R;
import news.buzzgo.core.ads.AdConfig;

public class BuzzGoNativeAdCardLayoutEx extends BuzzGoNativeAdCardLayout {

    private CountDownTimer countDownTimer;
    /**
     * Milliseconds; setUpdateInterval takes seconds, so 15 becomes 15000.
     */
    private  int updateIntervalMs = 10 * 1000;
    /**
     * True only until the first showNext, which loads by ad id instead of from the cache.
     */
    private boolean firstLoad = true;

    public BuzzGoNativeAdCardLayoutEx(Context context) {
        this(context, null);
    }

    public BuzzGoNativeAdCardLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        int facebookLayout = R.layout.fine_ad_feed_list_facebook_small;
        setFacebookAdLayout(facebookLayout, facebookLayout, R.id.ad_choice_container_fb);
        int mintegralLayout = R.layout.fine_ad_feed_list_mintegral_small;
        setMintegralAdLayout(mintegralLayout, mintegralLayout);
    }


    private int maxShowCount = 50;
    private int maxFailCount = 5;
    /**
     * Incremented in onAdLoad once for every ad the view reports as loaded.
     */
    private int showCount = 0;
    /**
     * Incremented on each failed request and reset to 0 by any displayed ad, so only consecutive
     * failures count toward the cap.
     */
    private int failCount = 0;
    //之前展示的数量大于做大展示数量，再也不展示了
    private int preShowCount = 0;

    /**
     * Both limits are inclusive. With 50 displays counted the check still passes, so a 51st ad can
     * be shown. Five straight failures still pass, while a sixth blocks further shows.
     */
    public boolean canShowAd(){
        return (preShowCount + showCount) <= maxShowCount && failCount <= maxFailCount;
    }

    // 此布局不启动倒计时
    private  void startCountDown(int intervalMs){
        if (countDownTimer != null) {
        }
    }

    @Override
    public void onAdLoad(BaseFineAdEntity baseFineAdEntity) {
        super.onAdLoad(baseFineAdEntity);
        AppLog.warn("onAdLoad, showTime:" + showCount);
        // Only the first displayed ad reports to exStatusListener; later rotations stay silent.
        if(showCount == 0){
            startCountDown(updateIntervalMs);
            if(exStatusListener != null){
                exStatusListener.onAdStatusChanged(true);
            }
        }
        showCount ++;
        // Kept so that a click reported by the preload request can be matched against the ad on
        // screen.
        latestAd = baseFineAdEntity;
        failCount = 0;
    }

    public void destroy(){
        AppLog.info("onDestroy");

        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Both references are dropped; firstLoad stays false, so a later showNext would take the
        // cache branch.
        latestAd = null;
        cachedAd = null;
    }

    private NativeAdExStatusListener exStatusListener;
    private BaseFineAdEntity latestAd;

    public interface  NativeAdExStatusListener {
        void onAdStatusChanged(boolean enabled);
        void onAdUnavailable();
    }

    public void setAdStatusListener(NativeAdExStatusListener listener) {
        this.exStatusListener = listener;
    }

    /**
     * Forwards a click to onAdClick only when it belongs to the ad currently on screen; while no
     * ad has loaded yet the click is dropped without a log line.
     */
    private void clickAd(BaseFineAdEntity adEntity){
        if(latestAd != null){
            if(App.getInstance().getADHelper().isSameAd(latestAd, adEntity)){
                AppLog.debug("clickAd, send:" + latestAd);
                onAdClick(latestAd);
            }else{
                AppLog.warn("clickAd, not find!");
            }
        }
    }



    public void setUpdateInterval(int seconds) {
        // Converts seconds to milliseconds, e.g. 30 becomes 30000.
        updateIntervalMs  = seconds * 1000;
    }

    public void restartCountDown(){
        startCountDown(updateIntervalMs);
    }

    private BaseFineAdEntity cachedAd;


    /**
     * Checks the caps first and reports onAdUnavailable when they are exceeded. Otherwise it picks
     * what to display and always ends by starting one network request for the next ad.
     */
    public void showNext(){

        if(!canShowAd()){
            AppLog.info("showNext, not ad not enable!  count:" + (preShowCount + showCount));
            if(exStatusListener != null){
                exStatusListener.onAdUnavailable();
            }
            return;
        }

        if(firstLoad){
            AppLog.info("showNext, firstLoad!");

            setFineAdId(AdConfig.getAdId());
            firstLoad = false;
        }else{
            // Without a cached ad no new entity is set, and only the request below runs.
            if(cachedAd != null){
                AppLog.info("showNext, use cache ad !");
                setFineAdEntity(cachedAd);
                cachedAd = null;

            }else{
                AppLog.info("showNext, not cache ad !");

            }
        }

        // The request uses the preload id, not the id used for the first display.
        String adId = AdConfig.getPreloadAdId();
        App.getInstance().getADHelper().loadNetAd(adId, new AdListener2() {
            @Override
            public void onFineAdClick(BaseFineAdEntity baseFineAdEntity) {
                clickAd(baseFineAdEntity);
            }

            @Override
            public void onFineAdLoadError(BaseFineAdEntity baseFineAdEntity, FineAdError fineAdError) {
                // The retry delay is capped at 4 s, so the default 10000 ms interval gives 4000 ms
                // and a 2 s interval gives 2000 ms.
                startCountDown(Math.min(4 * 1000, updateIntervalMs));
                failCount ++;

            }

            @Override
            public void onFineAdLoadSuccess(BaseFineAdEntity baseFineAdEntity) {

                // A newer result overwrites any ad still waiting in the cache.
                cachedAd = baseFineAdEntity;

                AppLog.debug("onFineAdLoadSuccess, showTime:" + showCount);

                // showCount is still 0 when the first display has not yet reported a load. In that
                // case showNext runs again at once and now takes the cache branch, because
                // firstLoad is already false.
                if (showCount == 0) {
                    showNext();
                }else if(showCount >= 1){
                    startCountDown(updateIntervalMs);
                }
            }

            @Override
            public void onFineAdLoadSuccess(List<BaseFineAdEntity> list) {
                // A null or empty list is a failed load and leaves cachedAd as it was.
                if(list != null && list.size() > 0){
                    cachedAd = list.get(0);
                }else{
                    onFineAdLoadError(null, null);
                    return;
                }
                if (showCount == 0) {
                    showNext();
                }else if(showCount >= 1){
                    startCountDown(updateIntervalMs);
                }
            }
        });


    }

    public void pauseAds(){}
}
