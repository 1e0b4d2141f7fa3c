/*
 * Ad card that registers itself as its own SDK dialog listener. Loads and clicks reported by the
 * SDK are recorded through the app's ad helper. A load also tells an optional status listener that
 * the ad is available.
 */
package news.buzzgo.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.entities.BaseFineAdEntity;
import com.alsatec.fineadsdk.ui.ADCardLayout;
import com.alsatec.fineadsdk.ui.AdDialogListener;

import app.debug.log.AppLog;
import news.buzzgo.core.App;

public class BuzzGoNativeAdCardLayout extends ADCardLayout implements AdDialogListener {
    public BuzzGoNativeAdCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAdDialogListener(this);
        setClickAll(false);
    }

    @Override
    public void onAdClick(BaseFineAdEntity baseFineAdEntity) {
        AppLog.info("onAdClick");
        // The flag separates the two kinds of recorded event: true for a click here, false for a
        // load below.
        App.getInstance().getADHelper().recordAdEvent(baseFineAdEntity, true);
    }

    /**
     * Dismissals are neither recorded nor forwarded.
     */
    @Override
    public void onAdDismiss(BaseFineAdEntity baseFineAdEntity) {
    }

    @Override
    public void onAdLoad(BaseFineAdEntity baseFineAdEntity) {
        AppLog.info("onAdLoad");
        App.getInstance().getADHelper().recordAdEvent(baseFineAdEntity, false);

        // Optional; nothing is notified until setADStatusListener has been called.
        if(adStatusListener != null){
            adStatusListener.onAdStatusChanged(true);
        }
    }


    public interface  AdStatusListener {
        void onAdStatusChanged(boolean enabled);
    }

    private AdStatusListener adStatusListener;

    public void setADStatusListener(AdStatusListener listener) {
        this.adStatusListener = listener;
    }

}
