/*
 * Static helpers that open dialogs on an Activity: a platform AlertDialog for network errors, an
 * anchored bubble menu, one-, two- and three-button confirm popups, and loading popups. Shorter
 * overloads forward to a fuller variant and fill in null content parts and a default hasAd flag.
 * Each popup method builds and configures its view first, hands it to a b_3 created from the same
 * activity through a call chain ending in t, then calls show. The loading methods return their
 * popup so the caller can later pass it to dismissLoading. The class holds no state besides its
 * tag.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.hy.beautycamera.app.common.dialog.CustomBubbleAttachPopup;
import com.hy.beautycamera.app.common.dialog.LoadingPopupViewCustom;
import com.hy.beautycamera.app.common.dialog.OneBtnConfirmPopupView;
import com.hy.beautycamera.app.common.dialog.ThreeBtnConfirmPopupView;
import com.hy.beautycamera.app.common.dialog.TwoBtnConfirmPopupView;

import e.c.a.c.b1;
import app.log.Logger;
import e.l.b.b_2.b_3;
import e.l.b.e.b_2;
import e.l.b.f.a_2;
import e.l.b.f.c_2;
import e.l.b.f.g_2;
import e.l.b.h.h;

import java.util.List;

public class DialogManager {

    /**
     * Used only by showNetworkErrorDialog. Those calls produce no output because Logger.logMessage
     * has an empty body.
     */
    private static final String tag = "DialogManager";

    public DialogManager() {
    }

    /**
     * Only logs when activity is null, finishing or destroyed. Otherwise it builds the dialog on
     * the UI thread, because runOnUiThread either runs the task at once or posts it there.
     */
    public static void showNetworkErrorDialog(final Activity activity, final DialogInterface.OnClickListener positiveListener) {
        if (activity == null) {
            Logger.logMessage(tag, "ShowNetworkErrDialog()==>Activity is NULL..");
            return;
        }

        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("网络错误");
                    builder.setMessage("无法连接网络，请确认网络连接正常！");
                    // The dialog is not cancelable, so back or an outside tap will not close it.
                    // The single positive button, whose click goes to positiveListener, is the way
                    // out.
                    builder.setCancelable(false);
                    builder.setPositiveButton("重试", positiveListener);
                    Dialog dialog = builder.create();
                    // Checked again because a posted task can run after the activity has started
                    // finishing.
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }

                }
            });
        } else {
            Logger.logMessage(tag, "ShowNetworkErrDialog()==>Activity is isFinishing or isDestroyed..");
        }

    }

    /**
     * Null-safe, so a caller may pass a field that was never assigned a loading popup.
     */
    public static void dismissLoading(LoadingPopupViewCustom loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Text-only variant: forwards with no icon list and a fixed xDp of -4.
     */
    public static void showBubbleMenu(Activity activity, View anchorView, List<String> titleList, g_2 onSelectListener) {
        showBubbleMenuWithIcons(activity, anchorView, null, titleList, -4, onSelectListener);
    }

    /**
     * imgList may be null, as showBubbleMenu passes it. xDp goes through h.m with the activity
     * before reaching j0, and the other sizes take the same route with fixed values.
     */
    public static void showBubbleMenuWithIcons(Activity activity, View anchorView, List<Integer> imgList, List<String> titleList, int xDp, g_2 onSelectListener) {
        b_3 xPopup = new b_3(activity)
                .X(Boolean.valueOf(true))
                .c0(Boolean.valueOf(true));
        // Each call's result is reassigned to xPopup, so each later call acts on whatever the
        // previous call returned.
        xPopup = xPopup.F(anchorView);
        xPopup = xPopup.l0(b_2.ScaleAlphaFromLeftTop);
        xPopup = xPopup.R(false);

        xPopup = xPopup.j0(h.m(activity, xDp));
        xPopup = xPopup.k0(h.m(activity, 4f));
        // The bubble view gets a white background and an arrow radius of 0. It is passed to t, and
        // show is called on what t returns.
        xPopup.t(new CustomBubbleAttachPopup(activity, imgList, titleList, onSelectListener)
                        .setArrowOffset(h.m(activity, -5f))
                        .setBubbleBgColor(Color.WHITE)
                        .setArrowWidth(h.m(activity, 10f))
                        .setArrowHeight(h.m(activity, 8f))
                        .setBubbleRadius(h.m(activity, 10f))
                        .setArrowRadius(0))
                .show();
    }

    /**
     * Styled variant: plainContent is passed as null, so only styledContent reaches
     * setTitleContent.
     */
    public static void showStyledTwoButtonDialog(Activity activity, String title, SpannableStringBuilder styledContent, String cancelText, a_2 onCancelListener, String confirmText, c_2 onConfirmListener, boolean hasAd) {
        showStyledTwoButtonDialogFull(activity, title, null, styledContent, cancelText, onCancelListener, confirmText, onConfirmListener, hasAd);
    }

    /**
     * Builds and configures the two-button view, registers it through the b_3 chain, then shows
     * the view itself. The value returned by t is discarded.
     */
    public static void showStyledTwoButtonDialogFull(Activity activity, String title, CharSequence plainContent, SpannableStringBuilder styledContent, String cancelText, a_2 onCancelListener, String confirmText, c_2 onConfirmListener, boolean hasAd) {
        // TextUtils.isEmpty is true for both null and "", so either one hides the cancel button.
        // For example, cancelText "" sets isHideCancel to true while setCancelText still receives
        // "".
        boolean hideCancelBtn = TextUtils.isEmpty(cancelText);
        TwoBtnConfirmPopupView mTwoBtnConfirmPopupView = new TwoBtnConfirmPopupView(activity);
        mTwoBtnConfirmPopupView.setShowAd(hasAd);
        mTwoBtnConfirmPopupView
                .setTitleContent(title, plainContent, styledContent, null);
        mTwoBtnConfirmPopupView.setCancelText(cancelText);
        mTwoBtnConfirmPopupView.setConfirmText(confirmText);
        mTwoBtnConfirmPopupView
                .setListener(onConfirmListener, onCancelListener);
        mTwoBtnConfirmPopupView.isHideCancel = hideCancelBtn;
        b_3 xPopup = new b_3(activity)
                .X(Boolean.valueOf(true));
        xPopup.M(Boolean.valueOf(false))
                .L(Boolean.valueOf(false))
                .c0(Boolean.valueOf(true))
                .f0(b1.g())
                .p0(b1.g())
                .t(mTwoBtnConfirmPopupView);
        mTwoBtnConfirmPopupView.show();
    }

    /**
     * Plain-content variant that forwards with hasAd false.
     */
    public static void showTwoButtonDialog(Activity activity,
                                           String title,
                                           CharSequence content,
                                           String cancelText,
                                           a_2 onCancelListener,
                                           String confirmText,
                                           c_2 onConfirmListener) {
        showTwoButtonDialogWithAd(activity, title, content, cancelText, onCancelListener, confirmText, onConfirmListener, false);
    }

    public static void showTwoButtonDialogWithAd(Activity activity,
                                                 String title,
                                                 CharSequence content,
                                                 String cancelText,
                                                 a_2 onCancelListener,
                                                 String confirmText,
                                                 c_2 onConfirmListener,
                                                 boolean hasAd) {
        // styledContent is null here, so only plainContent reaches setTitleContent. The styled
        // wrapper does the opposite, so each path sets exactly one of the two.
        showStyledTwoButtonDialogFull(activity, title, content, null, cancelText, onCancelListener, confirmText, onConfirmListener, hasAd);
    }

    public static void showOneButtonDialog(Activity activity,
                                           String title,
                                           String content,
                                           String confirmText,
                                           c_2 onConfirmListener) {
        showOneButtonDialogWithAd(activity, title, content, confirmText, onConfirmListener, false);
    }

    public static void showOneButtonDialogWithAd(Activity activity,
                                                 String title,
                                                 String content,
                                                 String confirmText,
                                                 c_2 onConfirmListener,
                                                 boolean hasAd) {
        // All texts, the listener and the ad flag go through the constructor, whereas the two- and
        // three-button views are set up through setters.
        OneBtnConfirmPopupView mOneBtnConfirmPopupView =
                new OneBtnConfirmPopupView(activity, title, content, confirmText, onConfirmListener, hasAd);
        b_3 xPopup = new b_3(activity)
                .X(Boolean.valueOf(true));
        xPopup.M(Boolean.valueOf(false))
                .L(Boolean.valueOf(false))
                .c0(Boolean.valueOf(true))
                .f0(b1.g())
                .p0(b1.g())
                .t(mOneBtnConfirmPopupView);
        mOneBtnConfirmPopupView.show();
    }

    /**
     * Forwards with hasAd true, whereas the one- and two-button wrappers default to false.
     */
    public static void showThreeButtonDialog(Activity activity,
                                             String title,
                                             String content,
                                             String confirmText1,
                                             c_2 onConfirmListener1,
                                             String confirmText2,
                                             c_2 onConfirmListener2,
                                             String cancelText,
                                             a_2 onCancelListener
    ) {
        showThreeButtonDialogWithAd(activity, title, content, confirmText1, onConfirmListener1,
                confirmText2, onConfirmListener2, cancelText, onCancelListener, true);
    }

    public static void showThreeButtonDialogWithAd(Activity activity,
                                                   String title,
                                                   String content,
                                                   String confirmText1,
                                                   c_2 onConfirmListener1,
                                                   String confirmText2,
                                                   c_2 onConfirmListener2,
                                                   String cancelText,
                                                   a_2 onCancelListener,
                                                   boolean hasAd
    ) {
        ThreeBtnConfirmPopupView mThreeBtnConfirmPopupView =
                new ThreeBtnConfirmPopupView(activity);
        mThreeBtnConfirmPopupView.setShowAd(hasAd);
        mThreeBtnConfirmPopupView.setTitleContent(title, content, null);
        mThreeBtnConfirmPopupView.setConfirmText1(confirmText1);
        mThreeBtnConfirmPopupView.setConfirmText2(confirmText2);
        mThreeBtnConfirmPopupView.setCancelText(cancelText);
        // Listeners are passed in button order: first confirm, second confirm, then cancel.
        mThreeBtnConfirmPopupView.setListener(onConfirmListener1, onConfirmListener2, onCancelListener);
        // The builder is not kept; only the view is shown afterwards.
        new b_3(activity)
                .c0(Boolean.valueOf(true))
                .M(Boolean.valueOf(false))
                .X(Boolean.valueOf(true))
                .f0(b1.g())
                .p0(b1.g())
                .t(mThreeBtnConfirmPopupView);
        mThreeBtnConfirmPopupView.show();
    }

    /**
     * Returns the shown popup. The caller owns it and should hand it to dismissLoading when the
     * work ends.
     */
    public static LoadingPopupViewCustom showLoading(Activity activity) {
        b_3 xPopup = new b_3(activity)
                .X(Boolean.valueOf(true));
        // The cast requires t to return a LoadingPopupViewCustom; otherwise a ClassCastException
        // is thrown. The popup is created with null text and false.
        LoadingPopupViewCustom loadingDialog = (LoadingPopupViewCustom) xPopup
                .M(Boolean.valueOf(false))
                .L(Boolean.valueOf(false))
                .c0(Boolean.valueOf(true))
                .p0(b1.g())
                .f0(b1.g())
                .t(new LoadingPopupViewCustom(activity, null, false));
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Same as showLoading, except that text is passed to the popup's constructor instead of null.
     */
    public static LoadingPopupViewCustom showLoadingWithText(Activity activity, String text) {
        b_3 xPopup = new b_3(activity)
                .X(Boolean.valueOf(true));
        LoadingPopupViewCustom loadingDialog = (LoadingPopupViewCustom) xPopup
                .M(Boolean.valueOf(false))
                .L(Boolean.valueOf(false))
                .c0(Boolean.valueOf(true))
                .p0(b1.g())
                .f0(b1.g())
                .t(new LoadingPopupViewCustom(activity, text, false));
        loadingDialog.show();
        return loadingDialog;
    }
}
