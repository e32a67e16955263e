package com.renrilin.iptv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

/**
 * Holds the ad settings read from the server, loads the rewarded and interstitial ads and shows
 * them before the navigation that waits for them.
 */
public class YandexMethod {
    private static final String TAG = "YandexMethod";

    // 1 turns ads on; anything else leaves them off.
    public static int isAdsEnabled = 0;
    public static String bannerAdUnitId = "";
    private static String interstitialAdUnitId = "";
    private static String rewardedAdUnitId = "";

    private static RewardedAd rewardedAd;
    private static InterstitialAd interstitialAd;

    public static void fetchAdSettings(Context context) {
        String url = First_Activity.BaseUrl + "ad-settings";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    AdsConfig config = new Gson().fromJson(response.toString(), AdsConfig.class);
                    isAdsEnabled = config.getAdsEnabled();
                    bannerAdUnitId = config.getBannerAdId();
                    interstitialAdUnitId = config.getInterestitialAdId();
                    rewardedAdUnitId = config.getRewardedAdId();
                },
                error -> Log.e(TAG, "Error fetching ad settings: " + error.getMessage()));
        RequestQueue queue = Volley.newRequestQueue(context);
        // The queue's threads end once its one request is done.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    public static void rewardedAdsInt(Context context) {
        RewardedAdLoader loader = new RewardedAdLoader(context);
        loader.setAdLoadListener(new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                Log.d(TAG, "Rewarded ad not loaded: " + error.getDescription());
            }
        });
        loader.loadAd(new AdRequestConfiguration.Builder(rewardedAdUnitId).build());
    }

    public static void interstitialAdsInt(Context context) {
        InterstitialAdLoader loader = new InterstitialAdLoader(context);
        loader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                Log.d(TAG, "Interstitial ad not loaded: " + error.getDescription());
            }
        });
        loader.loadAd(new AdRequestConfiguration.Builder(interstitialAdUnitId).build());
    }

    /**
     * Shows the loaded rewarded ad and runs onClosed once it is dismissed. Without a loaded ad,
     * onClosed runs at once.
     */
    public static void showRewardedAd(Context context, Runnable onClosed) {
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        if (ad == null) {
            onClosed.run();
            return;
        }
        ad.setAdEventListener(onClosed::run);
        ad.show((Activity) context);
    }

    /**
     * Shows the loaded interstitial ad and runs onClosed once it is dismissed. Without a loaded
     * ad, onClosed runs at once.
     */
    public static void showinterstitialAd(Context context, Runnable onClosed) {
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        if (ad == null) {
            onClosed.run();
            return;
        }
        ad.setAdEventListener(onClosed::run);
        ad.show((Activity) context);
    }
}
