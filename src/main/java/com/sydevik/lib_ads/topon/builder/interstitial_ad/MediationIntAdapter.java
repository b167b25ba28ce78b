/*
 * Acts as a TopOn custom interstitial adapter that sources ads from the UMN SDK through
 * client-side bidding. startBiddingRequest reads app_id and slot_id from serverExtra, initialises
 * UMN, sizes and loads an interstitial, and reports each early failure and the load outcome
 * through mBiddingListener.onC2SBiddingResultWithCache. The UMN listener sets isReady on load and
 * forwards show, close and click events to mImpressListener. show and destory act on the
 * interstitalAd field created during bidding.
 */
package com.sydevik.lib_ads.topon.builder.interstitial_ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.ubixnow.adtype.interstital.api.UMNInterstitalAd;
import com.ubixnow.adtype.interstital.api.UMNInterstitalListener;
import com.ubixnow.adtype.interstital.api.UMNInterstitalParams;
import com.ubixnow.core.api.UMNAdConfig;
import com.ubixnow.core.api.UMNAdManager;
import com.ubixnow.core.api.UMNError;
import com.ubixnow.core.bean.UMNAdInfo;
import com.sydevik.lib_ads.core.utils.Logger;

import java.util.Map;

import util.AdSizeUtil;

public class MediationIntAdapter extends CustomInterstitialAdapter {
    private UMNInterstitalAd interstitalAd;
    /**
     * Set only by the load callback and not cleared anywhere in this class, so isAdReady keeps
     * returning true after the first successful load.
     */
    private boolean isReady = false;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
    }

    @Override
    public boolean startBiddingRequest(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localExtra, final ATBiddingListener biddingListener) {
        // Failures are reported through the inherited mBiddingListener rather than the
        // biddingListener parameter, and the method returns true on every path.
        String appId = (String) serverExtra.get("app_id");
        if (TextUtils.isEmpty(appId)) {
            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("appId is empty"), null);
            return true;
        }
        UMNAdConfig umnAdConfig = new UMNAdConfig.Builder()
                .setAppId(appId)
                .setChannel(UMNAdConfig.Channel.BAIDU)
                .setDebug(true)
                .build();
        // UMN is initialised on every bidding request that has an app ID, before the slot ID is
        // checked.
        UMNAdManager.getInstance().init(context, umnAdConfig);
        final String slotId = (String) serverExtra.get("slot_id");
        Logger.e("hylog=", "slot_id:" + slotId);
        if (!TextUtils.isEmpty(slotId)) {
            int screenWidth = AdSizeUtil.getScreenWidth(context);
            int adWidth = AdSizeUtil.getAdWidth(context, screenWidth);
            // Height is 1.5 times the width using integer division. For example, adWidth 600 gives
            // 900, and adWidth 601 gives 901 (1803 / 2).
            int adHeight = (adWidth * 3) / 2;
            UMNInterstitalListener listener = new UMNInterstitalListener() {
                // Ad loaded: report the bid with the eCPM in yuan
                public void d(UMNAdInfo umnAdInfo) {
                    String loadedMessage = "onAdLoadSuccess    ecpm:" + interstitalAd.getEcpmInfo().getEcpm();
                    isReady = true;
                    // getEcpm yields a string that is parsed and divided by 100, so "1500" becomes
                    // 15.0. The token is slotId with the current milliseconds appended, giving
                    // repeated loads of one slot distinct tokens.
                    mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.success(Double.parseDouble(interstitalAd.getEcpmInfo().getEcpm()) / 100, slotId + System.currentTimeMillis(), null, ATAdConst.CURRENCY.RMB), null);
                }

                // Reports the UMNError message as a failed bid, exactly as f below does.
                public void e(UMNError umnError) {
                    mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(umnError.msg), null);
                }

                public void c() {
                    // Show, close and click are forwarded only while the inherited
                    // mImpressListener is non-null.
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdShow();
                    }
                }

                public void b() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClose();
                    }
                }

                public void a() {
                    if (mImpressListener != null) {
                        mImpressListener.onInterstitialAdClicked();
                    }
                }

                public void f(UMNError umnError) {
                    mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(umnError.msg), null);
                }
            };
            UMNInterstitalParams interstitalParams = new UMNInterstitalParams.Builder()
                    .setSlotId(slotId)
                    .setInterstitalHeight(adHeight)
                    .setInterstitalWidth(adWidth)
                    .build();
            // The ad is created and loaded only for an Activity context; any other context fails
            // the bid.
            if (context instanceof Activity) {
                interstitalAd = new UMNInterstitalAd(context, interstitalParams, listener);
                interstitalAd.loadAd();
            } else {
                mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("context is not an Activity"), null);
            }
        } else {
            mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail("slort_id is null"), null);
        }
        return true;
    }

    @Override
    public boolean isAdReady() {
        return isReady;
    }

    @Override
    public void show(Activity activity) {
        // Delegates to the UMN ad built in startBiddingRequest.
        interstitalAd.show(activity);
    }

    @Override
    public void destory() {
        // The null check covers requests where no ad was created: an empty app or slot ID, or a
        // non-Activity context.
        if (interstitalAd != null) {
            interstitalAd.destroy();
        }
    }

    @Override
    public String getNetworkName() {
        // Network name, placement ID and SDK version all return null.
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
