/*
 * Connects the library's ad-builder layer to the TopOn SDK. Construction initialises the SDK with
 * the given app ID and key. Each get*Ad method hands the base class's getAdBuilder a factory that
 * keeps the builder passed in as existing when it has the right type, and otherwise makes a new
 * one. The chainable setters forward channel and custom-map data straight to ATSDK and return
 * this. setDebug toggles SDK network logging and, when enabled, logs version and device details.
 */
package com.sydevik.lib_ads.topon;

import android.content.Context;

import com.anythink.core.api.ATInitConfig;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.DeviceInfoCallback;
import com.sydevik.lib_ads.core.adapter.BaseAdNetworkAdapter;
import com.sydevik.lib_ads.core.builder.IAdBuilder;
import com.sydevik.lib_ads.core.builder.requester.IBannerRequester;
import com.sydevik.lib_ads.core.builder.requester.IInterstitialRequester;
import com.sydevik.lib_ads.core.builder.requester.INativeRequester;
import com.sydevik.lib_ads.core.builder.requester.IRewardRequester;
import com.sydevik.lib_ads.core.builder.requester.ISplashRequester;
import com.sydevik.lib_ads.core.utils.Logger;

import java.util.Map;

import ad.topon.banner.TopOnBannerAd;
import cache.CacheStore;
import interstitial.TopOnInterstitialAd;
import nativead.TopOnNativeAd;
import ads.reward.TopOnRewardAdBuilder;

public class ToponNetworkAdapter extends BaseAdNetworkAdapter {
    /**
     * Kept as public fields after the constructor passes them to ATSDK.init.
     */
    public String mTopOnAppID;
    public String mTopOnAppKey;

    public ToponNetworkAdapter(Context context, String appId, String appKey) {
        super(context);
        mTopOnAppID = appId;
        mTopOnAppKey = appKey;
        // Anonymous config instance, not passed to the SDK
        new ATInitConfig() {};

        /**
         * 初始化TopOn SDK
         */
        ATSDK.init(mContext, mTopOnAppID, mTopOnAppKey);
    }

    @Override
    public void setDebug(boolean isDebug) {
        // The SDK network log flag follows isDebug both ways. Version and device details are
        // logged only when debug is switched on, with the device text delivered through the
        // callback rather than returned.
        ATSDK.setNetworkLogDebug(isDebug);
        if (isDebug) {
            Logger.d("Topon 版本：" + ATSDK.getSDKVersionName() + ", 中国区SDK：" + (ATSDK.isCnSDK() ? "Y" : "N"));
            ATSDK.testModeDeviceInfo(mContext, new DeviceInfoCallback() {
                @Override
                public void deviceInfo(String deviceInfoText) {
                    Logger.d("当前设备信息：" + deviceInfoText);
                }
            });
        }
    }

    @Override
    public IAdBuilder<IBannerRequester> getBannerAd(String id) {
        return getAdBuilder(id, new OnAdBuilderCreate() {
            @Override
            public IAdBuilder onCreate(String id, IAdBuilder exisitBuilder) {
                // A null existing builder fails instanceof, so the first call for an ID creates a
                // builder. A builder of another type, such as a TopOnNativeAd when a banner is
                // requested, is replaced by a fresh TopOnBannerAd. Any other existing builder is
                // returned unchanged.
                if (!(exisitBuilder instanceof TopOnBannerAd)) {
                    return new TopOnBannerAd(mContext, id);
                }
                return exisitBuilder;
            }
        });
    }

    @Override
    public IAdBuilder<IInterstitialRequester> getInterstitialAd(String id) {
        return getAdBuilder(id, new OnAdBuilderCreate() {
            @Override
            public IAdBuilder onCreate(String id, IAdBuilder exisitBuilder) {
                // Same reuse-or-replace rule as the banner factory, here keyed on
                // TopOnInterstitialAd.
                if (!(exisitBuilder instanceof TopOnInterstitialAd)) {
                    return new TopOnInterstitialAd(mContext, id);
                }
                return exisitBuilder;
            }
        });
    }

    @Override
    public IAdBuilder<INativeRequester> getNativeAd(String id) {
        return getAdBuilder(id, new OnAdBuilderCreate() {
            @Override
            public IAdBuilder onCreate(String id, IAdBuilder exisitBuilder) {
                if (!(exisitBuilder instanceof TopOnNativeAd)) {
                    return new TopOnNativeAd(mContext, id);
                }
                return exisitBuilder;
            }
        });
    }

    @Override
    public IAdBuilder<IRewardRequester> getRewardAd(String id) {
        return getAdBuilder(id, new OnAdBuilderCreate() {
            @Override
            public IAdBuilder onCreate(String id, IAdBuilder exisitBuilder) {
                // Reward builders follow the same rule with TopOnRewardAdBuilder.
                if (!(exisitBuilder instanceof TopOnRewardAdBuilder)) {
                    return new TopOnRewardAdBuilder(mContext, id);
                }
                return exisitBuilder;
            }
        });
    }

    @Override
    public IAdBuilder<ISplashRequester> getSplashAd(String id) {
        return getAdBuilder(id, new OnAdBuilderCreate() {
            @Override
            public IAdBuilder onCreate(String id, IAdBuilder exisitBuilder) {
                // Splash builders are CacheStore instances, reused or replaced by the same
                // instanceof check as the other ad types.
                if (!(exisitBuilder instanceof CacheStore)) {
                    return new CacheStore(mContext, id);
                }
                return exisitBuilder;
            }
        });
    }

    /**
     * Forwards the value to ATSDK and returns this so calls can be chained after construction.
     */
    public ToponNetworkAdapter setChannal(String channel) {
        ATSDK.setChannel(channel);
        return this;
    }

    public ToponNetworkAdapter setSubChannal(String subChannal) {
        ATSDK.setSubChannel(subChannal);
        return this;
    }

    /**
     * This map applies SDK-wide, whereas initPlacementCustomMap below scopes its map to a single
     * placement ID.
     */
    public ToponNetworkAdapter initCustomMap(Map<String, Object> serverInfo) {
        ATSDK.initCustomMap(serverInfo);
        return this;
    }

    public ToponNetworkAdapter initPlacementCustomMap(String placementId, Map<String, Object> localInfo) {
        ATSDK.initPlacementCustomMap(placementId, localInfo);
        return this;
    }

}
