/*
 * Acts as a TopOn custom native adapter backed by the UMN SDK. startBiddingRequest reads app, slot
 * and style settings from serverExtra and the requested size from localExtra, loads a UMN native
 * ad, and reports the result through mBiddingListener. On success, the loaded bean is kept for
 * destory and wrapped in a TopOnNativeAdWrapper that is sent to TopOn with the bid. Unlike the
 * interstitial adapter, it loads with any context, passing it to UMN in the extra map.
 */
package com.sydevik.lib_ads.topon.builder.native_ad;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;
import com.ubixnow.adtype.nativead.api.UMNNativeAd;
import com.ubixnow.adtype.nativead.api.UMNNativeAdBean;
import com.ubixnow.adtype.nativead.api.UMNNativeListener;
import com.ubixnow.adtype.nativead.api.UMNNativeParams;
import com.ubixnow.core.api.UMNAdConfig;
import com.ubixnow.core.api.UMNAdManager;
import com.ubixnow.core.api.UMNError;
import com.sydevik.lib_ads.core.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import wrapper.TopOnNativeAdWrapper;

public class MediationNativeAdapter extends CustomNativeAdapter {
    private String TAG = getClass().getSimpleName();
    private UMNNativeAd umnNativeAd;
    /**
     * Set only in the load callback and released by destory, while umnNativeAd holds the loader
     * whose eCPM is read.
     */
    private UMNNativeAdBean mUMNNativeAdBean;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
    }

    @Override
    public void destory() {
        if (mUMNNativeAdBean != null) {
            mUMNNativeAdBean.destory();
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        String appId = (String) serverExtra.get("app_id");
        Logger.e(TAG, "appId:" + appId);
        if (TextUtils.isEmpty(appId)) {
            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("appId is empty"), null);
            return true;
        }
        UMNAdConfig umnAdConfig = new UMNAdConfig.Builder()
                .setAppId(appId)
                .setChannel(UMNAdConfig.Channel.BAIDU)
                .setDebug(true)
                .build();
        UMNAdManager.getInstance().init(context, umnAdConfig);
        final String slotId = (String) serverExtra.get("slot_id");
        Logger.e(TAG, "slot_id:" + slotId);
        // Style defaults to 1 and stays 1 when c_ad_type is absent, null or not a parseable
        // integer string. For example, "2" gives 2 and "abc" keeps 1; a non-String value throws in
        // the cast and is caught the same way.
        int adType = 1;
        if (serverExtra.containsKey("c_ad_type")) {
            if (serverExtra.get("c_ad_type") != null) {
                try {
                    adType = Integer.valueOf((String) serverExtra.get("c_ad_type"));
                } catch (Exception e) {
                    adType = 1;
                }
            }
        }
        // Width and height are taken only when both keys are present; otherwise both stay 0, so
        // key_width alone gives 0 x 0. Each value must be an Integer, or the cast throws.
        Object widthObj = localExtra.get("key_width");
        Object heightObj = localExtra.get("key_height");
        int width = 0;
        int height = 0;
        if (widthObj != null && heightObj != null) {
            width = (Integer) widthObj;
            height = (Integer) heightObj;
        }

        if (!TextUtils.isEmpty(slotId)) {
            Map hashMap = new HashMap<>();
            // The request context reaches UMN through this extra map under the key
            // native_express_activity.
            hashMap.put("native_express_activity", context);
            Logger.e(TAG, "slot_id:" + slotId + "    adType：" + adType);
            UMNNativeParams nativeParams = new UMNNativeParams.Builder()
                    .setSlotId(slotId)
                    .setExtra(hashMap)
                    .setWidth(width)
                    .setHeight(height)
                    .setAdStyle(adType)
                    .build();
            umnNativeAd = new UMNNativeAd(context, nativeParams, new UMNNativeListener() {
                // Ad loaded: report the bid with the eCPM in yuan
                public void b(final UMNNativeAdBean data) {
                    Logger.e(TAG, "onLoaded    ecpm:" + umnNativeAd.getEcpmInfo().getEcpm());
                    mUMNNativeAdBean = data;
                    TopOnNativeAdWrapper topOnNativeAdWrapper = new TopOnNativeAdWrapper(context, data);
                    // The success result carries the wrapper as the cached ad object, and the eCPM
                    // string is divided by 100 (for example "800" becomes 8.0), with a
                    // slotId-plus-milliseconds token.
                    mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(Double.parseDouble(umnNativeAd.getEcpmInfo().getEcpm()) / 100, slotId + System.currentTimeMillis(), null, ATAdConst.CURRENCY.RMB), topOnNativeAdWrapper);
                }

                // Load errors are logged with the slot ID and become a failed bid carrying UMN's
                // message.
                public void a(UMNError umnError) {
                    Logger.e(TAG, "id:" + slotId + "    msg:" + umnError.msg);
                    mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(umnError.msg), null);
                }
            });
            umnNativeAd.loadAd();
        } else {
            // A missing or empty slot ID fails the bid without creating a loader, so umnNativeAd
            // and mUMNNativeAdBean stay unset.
            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("slort_id is null"), null);
        }
        return true;
    }

    @Override
    public String getNetworkName() {
        // Network name, placement ID and SDK version all return null here as well.
        return null;
    }

    @Override
    public String getNetworkPlacementId() {
        return null;
    }

    @Override
    public String getNetworkSDKVersion() {
        return null;
    }
}
