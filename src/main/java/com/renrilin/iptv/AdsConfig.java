/*
 * Holds ad unit IDs for banner, interstitial and rewarded ads, an app ID and an integer
 * ads-enabled flag, exposing each through a getter; nothing in this class assigns them.
 */
package com.renrilin.iptv;

public class AdsConfig {
    private String banner_ad_id;

    private String interestitial_ad_id;

    private String rewarded_ad_id;

    private String app_id;

    private int ads_enabled;

    public String getBannerAdId() {
        return banner_ad_id;
    }

    public String getInterestitialAdId() {
        return interestitial_ad_id;
    }

    public String getRewardedAdId() {
        return rewarded_ad_id;
    }

    public String getAppId() {
        return app_id;
    }

    public int getAdsEnabled() {
        return ads_enabled;
    }
}
