/*
 * Static helpers for connectivity, screen metrics and logging, plus the gate that decides whether
 * an ad item may load: canShowAd checks the count and time counters that recordImpression raises
 * and writes to the same preferences file FineAdManager reads on startup.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alsatec.fineadsdk.entities.FineAdInfo;
import com.alsatec.fineadsdk.entities.FineAdInfoAdvanced;
import com.google.gson.Gson;

public class FineAdUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 3dp at density 1.5 gives
     * 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * An ad may load only when a network is up, the count is below frequency (0 means no cap) and
     * the interval has passed; e.g. frequency 3, curFrequency 2, timeSpace 5 and lastTime 1000
     * allow loading once the clock reaches 1300 seconds.
     */
    public static boolean canShowAd(Context context, FineAdInfo adInfo) {
        if (!isNetworkAvailable(context)) {
            return false;
        }

        if (adInfo.frequency == 0 || adInfo.curFrequency < adInfo.frequency) {
            long curTime = System.currentTimeMillis() / 1000;
            // timeSpace is given in minutes, lastTime in seconds
            return adInfo.timeSpace == 0 || adInfo.lastTime + adInfo.timeSpace * 60 <= curTime;
        } else {
            return false;
        }
    }

    /**
     * An unknown adId changes nothing; otherwise the shared config is updated in place, written as
     * JSON, then put back into the manager's map.
     */
    public static void recordImpression(Context context, String adId) {
        FineAdManager manager = FineAdManager.getInstance(context);
        FineAdInfoAdvanced adInfoAdvanced = manager.getFineAdInfo(adId);

        if (adInfoAdvanced == null) {
            return;
        }

        adInfoAdvanced.curFrequency++;
        adInfoAdvanced.lastTime = System.currentTimeMillis() / 1000;

        Gson gson = new Gson();
        SharedPreferences sp = context
                .getSharedPreferences("fine_ad_new_configs",
                        Context.MODE_PRIVATE);
        sp.edit().putString(adInfoAdvanced.fineAdvancedAdId,
                gson.toJson(adInfoAdvanced)).apply();

        FineAdManager.getInstance(context).updateAdInfo(adInfoAdvanced);
    }

    public static void logError(String error) {
        Log.e("FineFAds", error);
    }

    public static void logWarning(String error) {
    }

    public static void logInfo(String info) {
    }

    public static void logDebug(String debug) {
    }
}
