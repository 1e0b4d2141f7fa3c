/*
 * Banner card that rotates ads on a timer. showNext displays an ad, by id first and then from
 * cachedAd, and requests the next one. A successful request then either calls showNext
 * immediately, while nothing has shown yet, or starts a countdown whose finish calls showNext
 * again. Only one countdown exists at a time, and the countdown field is the shared state that
 * showNext's callbacks, pause/resume and destroy all go through. Display and failure counts gate
 * every show and every new countdown.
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
import news.buzzgo.core.ads.AdConfig;

public class BuzzGoNativeBannerAdCardLayoutEx extends BuzzGoNativeBannerAdCardLayout {

    private CountDownTimer countDownTimer;
    /**
     * Milliseconds; setUpdateInterval takes seconds, so 15 becomes 15000.
     */
    private  int updateIntervalMs = 10 * 1000;
    private boolean firstLoad = true;

    public BuzzGoNativeBannerAdCardLayoutEx(Context context) {
        this(context, null);
    }

    public BuzzGoNativeBannerAdCardLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private int maxShowCount = 50;
    private int maxFailCount = 5;
    private int showCount = 0;
    /**
     * Reset to 0 by each displayed ad, so only consecutive failed requests count.
     */
    private int failCount = 0;
    private int preShowCount = 0;
    private boolean paused = false;//为 true 时倒计时结束后不显示下一条广告

    /**
     * Both limits are inclusive. 50 displays still pass, so a 51st can show. Five straight
     * failures still pass, and a sixth blocks.
     */
    public boolean canShowAd(){
        return (preShowCount + showCount) <= maxShowCount && failCount <= maxFailCount;
    }

    private  void startCountDown(int intervalMs){
        // While a countdown is pending, new requests are ignored. For example, a 4000 ms retry
        // asked for during a pending 10000 ms countdown has no effect.
        if (countDownTimer != null) {
            return;
        }

        // The caps are checked before scheduling, so no countdown starts once they are exceeded
        // and the listener is told instead.
        if(!canShowAd()){
            AppLog.debug("countDown, not ad not enable! failCount: " + failCount + " showCount:" + (preShowCount + showCount));
            if(exStatusListener != null){
                exStatusListener.onAdUnavailable();
            }
            return;
        }

        AppLog.debug("countDown start....");
        // Ticks every 1000 ms, but only onFinish does any work.
        countDownTimer = new CountDownTimer(intervalMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                AppLog.debug("countDown trigger....");
                 // showNext runs before the field is cleared, so any startCountDown reached from
                 // inside it still sees this timer and returns without scheduling.
                 if(!paused){ showNext(); }
                countDownTimer = null;

            }
        }.start();
    }

    @Override
    public void onAdLoad(BaseFineAdEntity baseFineAdEntity) {
        super.onAdLoad(baseFineAdEntity);
        AppLog.warn("onAdLoad, showTime:" + showCount);
        // Only the first displayed ad starts a countdown here and notifies exStatusListener.
        if(showCount == 0){
            startCountDown(updateIntervalMs);
            if(exStatusListener != null){
                exStatusListener.onAdStatusChanged(true);
            }
        }
        showCount ++;
        // Kept so that a click reported by the request can be matched against the ad on screen.
        latestAd = baseFineAdEntity;
        failCount = 0;
    }

    public void destroy(){
        AppLog.info("onDestroy");

        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Setting paused stops a later countdown from showing anything; resumeAds clears it again.
        paused = true;
        latestAd = null;
        cachedAd = null;
    }

    private BannerAdExStatusListener exStatusListener;
    private BaseFineAdEntity latestAd;

    public interface  BannerAdExStatusListener {
        void onAdStatusChanged(boolean enabled);
        void onAdUnavailable();
    }

    public void setAdStatusListener(BannerAdExStatusListener listener) {
        this.exStatusListener = listener;
    }

    /**
     * Forwards a click to onAdClick only when it matches the ad on screen; while no ad has loaded
     * yet the click is dropped without a log line.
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
        updateIntervalMs  = seconds * 1000;
    }

    /**
     * Schedules the next rotation after updateIntervalMs, unless a countdown is already pending or
     * the caps are exceeded.
     */
    public void resumeAds(){
        paused = false;
        startCountDown(updateIntervalMs);
    }

    /**
     * A pending countdown is not cancelled; it still runs out and clears itself, but skips
     * showNext.
     */
    public void pauseAds(){
        paused = true;
    }

    private BaseFineAdEntity cachedAd;


    /**
     * Checks the caps first and reports onAdUnavailable when they are exceeded. Otherwise it picks
     * what to display and always ends by starting one network request for the next ad.
     */
    public void showNext() {

        if (!canShowAd()) {
            AppLog.info("showNext, not ad not enable!  count:" + (preShowCount + showCount));
            if(exStatusListener != null){
                exStatusListener.onAdUnavailable();
            }
            return;
        }

        if (firstLoad) {
            AppLog.info("showNext, firstLoad!");

            setFineAdId(AdConfig.getAdId());
            firstLoad = false;
        } else {
            // Without a cached ad no new entity is set, and only the request below runs.
            if (cachedAd != null) {
                AppLog.info("showNext, use cache ad !");
                setFineAdEntity(cachedAd);
                cachedAd = null;

            } else {
                AppLog.info("showNext, not cache ad !");

            }
        }

        // The same id is used for display and for requesting the next ad.
        String adId = AdConfig.getAdId();
        App.getInstance().getADHelper().loadNetAd(adId, new AdListener2() {
            @Override
            public void onFineAdClick(BaseFineAdEntity baseFineAdEntity) {
                clickAd(baseFineAdEntity);
            }

            @Override
            public void onFineAdLoadError(BaseFineAdEntity baseFineAdEntity, FineAdError fineAdError) {
                // The retry delay is capped at 4 s, so the default interval gives 4000 ms and a 2
                // s interval gives 2000 ms.
                startCountDown(Math.min(4 * 1000, updateIntervalMs));
                failCount ++;
            }

            @Override
            public void onFineAdLoadSuccess(BaseFineAdEntity baseFineAdEntity) {

                // A newer result overwrites any ad still waiting in the cache.
                cachedAd = baseFineAdEntity;

                AppLog.debug("onFineAdLoadSuccess, showTime:" + showCount);

                // showCount is 0 until the first display reports a load, so the cached ad is shown
                // at once; after that the next display waits for the countdown.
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
}
