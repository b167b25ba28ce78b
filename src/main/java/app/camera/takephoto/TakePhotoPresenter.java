/*
 * Runs the camera screen: it attaches click and touch listeners to the binding's views, passes the
 * user's choices (flash, delay, ratio, filter, focus point, camera switch) to CameraLoader, and
 * carries a capture through ShotPreviewView into the edit or save screens. initViews wires
 * everything and must run before any listener can fire; its setupFilterList call installs the
 * rvFilter adapter that a later ratio change depends on. Shared state lives in fields: ratioMode
 * and selectedFilter feed the filter rows, setupGpuImage and the captured-shot preview, while
 * delayMillis and isCountingDown gate the shutter. Camera switching, ratio changes, saving and
 * cancelling a shot run through runWithMask, so each change happens while clSwitchCameraMask is
 * faded in.
 */
package app.camera.takephoto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hy.beautycamera.app.R;
import com.hy.beautycamera.app.common.widget.decoration.HorizontalItemDecoration;
import com.hy.beautycamera.app.databinding.ActivityTakePhotoBinding;
import com.hy.beautycamera.app.m_camera.TakePhotoActivity;
import com.hy.beautycamera.app.m_camera.doodle.ShotEditActivity;
import com.hy.beautycamera.app.m_camera.doodle.ShotPreviewView;
import com.hy.beautycamera.app.m_imagetemplate.TemplateSaveActivity;
import com.hy.beautycamera.app.m_setting.SettingActivity;
import com.itheima.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.header.FalsifyFooter;
import com.scwang.smart.refresh.header.FalsifyHeader;

import app.photo.camera.main.common.ClickUtils;
import app.photo.camera.main.common.image.engine.PickerImageEngine;
import app.constants.AppConstants;
import app.log.Logger;
import app.photo.camera.main.common.task.CountDownHelper;
import app.photo.camera.main.common.task.MainHandler;
import app.photo.camera.main.takephoto.model.FilterList;
import app.photo.camera.main.takephoto.model.MenuItem;
import app.photo.camera.main.takephoto.model.RatioMode;
import app.photo.camera.main.takephoto.util.FileUtils;

import e.c.a.c.b1;
import e.c.a.c.v;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class TakePhotoPresenter {
    private static final String TAG = "g0";

    private final Activity activity;
    private final ActivityTakePhotoBinding binding;
    private final CameraLoader cameraLoader;
    /**
     * A single FilterList supplies both the initial filter rows in initViews and the filter
     * rebuilt by name in setupGpuImage.
     */
    private final FilterList filterList;

    /**
     * Starts at FULLSCREEN and is changed only by onRatioItemSelected; it is read when drawing
     * filter rows and when showing a captured shot.
     */
    private RatioMode ratioMode = RatioMode.FULLSCREEN;
    /**
     * Set to the first list entry by setupFilterList, then changed only by a click on a fully
     * downloaded filter; rows compare it by identity to place the check mark.
     */
    private TakePhotoActivity.ItemFilter selectedFilter;
    /**
     * 0 means the shutter fires at once; onDelayItemSelected sets 3000, 5000 or 10000.
     */
    private int delayMillis;
    /**
     * Set when a delayed shot starts and cleared only when takePhoto runs, so shutter clicks
     * during a countdown are ignored.
     */
    private boolean isCountingDown;
    /**
     * Toggled by onFilterToggleClick; setupFilterList resets it to false together with the area's
     * starting offset.
     */
    private boolean isFilterAreaShown;
    /**
     * Holds the running focus-indicator timer so a new tap can cancel it.
     */
    private CountDownTimer countDownTimer;

    public TakePhotoPresenter(Activity activity, ActivityTakePhotoBinding binding, CameraLoader cameraLoader) {
        this.activity = activity;
        this.binding = binding;
        this.cameraLoader = cameraLoader;
        filterList = new FilterList();
    }

    private void resetCamera() {
        cameraLoader.switchCamera();
        // Rotation is read after switchCamera so the preview takes the orientation reported for
        // the newly selected camera.
        binding.gpuImageView.setRotation(toRotation(cameraLoader.getOrientation()));
    }

    private void onSwitchCameraClick(final View v) {
        runWithMask(this::resetCamera);
    }

    private void onCloseClick(View v) {
        activity.finish();
    }

    private void onDelayItemSelected(List<MenuItem> menuItems, MenuItem item) {
        // The label is looked up in menuItems by item.index, which matches the list position in
        // setupDelayMenu.
        String label = menuItems.get(item.index).label;

        binding.tvDelayShot.setText(label);

        int resId = 0;
        // Index 1 gives 3000 ms, index 2 gives 5000 ms and index 3 gives 10000 ms; an index
        // outside 0..3 keeps the previous delay.
        switch (item.index) {
            case 0:
                delayMillis = 0;
                resId = R.mipmap.ic_camera_delay_off;
                break;
            case 1:
                delayMillis = 3000;
                resId = R.mipmap.ic_camera_delay_3s;
                break;
            case 2:
                delayMillis = 5000;
                resId = R.mipmap.ic_camera_delay_5s;
                break;
            case 3:
                delayMillis = 10000;
                resId = R.mipmap.ic_camera_delay_10s;
                break;
        }

        binding.ivDelayShot.setImageResource(resId);
        binding.tvDelayShot.setText(label);
    }

    private void onFilterItemClick(BaseQuickAdapter adapter, View view, int position) {
        TakePhotoActivity.ItemFilter itemFilter = (TakePhotoActivity.ItemFilter) adapter.getData().get(position);

        // A filter below 100 percent progress is neither selected nor applied, and the toast asks
        // the user to wait for its download.
        if (itemFilter.getProgress() < 100) {
            ToastUtils.V("滤镜还没下载完，请耐心等待...");
            return;
        }
        this.selectedFilter = itemFilter;

        // A filter without its own instance falls back to a fresh GPUImageFilter.
        GPUImageFilter filter = itemFilter.getFilter() != null ? itemFilter.getFilter() : new GPUImageFilter();
        // The single filter is wrapped in a GPUImageFilterGroup. notifyDataSetChanged then redraws
        // every row, so the check mark moves to this item.
        GPUImageFilterGroup gpuFilter = new GPUImageFilterGroup();
        gpuFilter.addFilter(filter);
        binding.gpuImageView.setFilter(gpuFilter);
        adapter.notifyDataSetChanged();
        showToolsHint(itemFilter.getName());
    }

    private void onFilterToggleClick(View view) {
        // The flag flips before the branch, so the first click after setupFilterList, with the
        // flag false, shows the area.
        isFilterAreaShown = !isFilterAreaShown;
        if (isFilterAreaShown) {
            showFilterArea(binding.clFilterSelectArea);
        } else {
            hideFilterArea(binding.clFilterSelectArea);
        }
    }

    private void onFlashItemSelected(MenuItem item) {
        // Index 0 sets flash mode 0; every other index sets mode 1.
        if (item.index == 0) {
            cameraLoader.setFlashMode(0);
            binding.ivFlashlight.setImageResource(R.mipmap.ic_camera_flash_close);
            binding.tvFlashlight.setText("闪光灯OFF");
        } else {
            cameraLoader.setFlashMode(1);
            binding.ivFlashlight.setImageResource(R.mipmap.ic_camera_flash_auto);
            binding.tvFlashlight.setText("闪光灯");
        }
    }

    /**
     * Handles only ACTION_DOWN. It returns false for every other action and for throttled taps, so
     * those events stay unhandled.
     */
    private boolean onFocusTouch(View v,  MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        int pointerId = event.getActionIndex();
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float x = event.getX();
        float y = event.getY();

        Logger.logMessage(TAG, "actionIndex=" + pointerId + ", rawX=" + rawX + ", rawY=" + rawY + ", x=" + x + ", y=" + y);
        // A tap within 1000 ms of the previous one under this key is dropped.
        if (ClickUtils.isFastClick("TakePhotoActivity.clFocusingMask", 1000L)) {
            return false;
        }

        int width = v.getWidth();
        int height = v.getHeight();

        binding.ivFocusing.setVisibility(View.INVISIBLE);

        // Centres the indicator on the tap. With x = 300 and an indicator 80 px wide, leftMargin
        // becomes 260.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.ivFocusing.getLayoutParams();
        layoutParams.leftMargin = (int) x - binding.ivFocusing.getWidth() / 2;
        layoutParams.topMargin = (int) y - binding.ivFocusing.getHeight() / 2;
        binding.ivFocusing.setLayoutParams(layoutParams);

        showFocusIndicator();
        // CameraLoader gets the touched view's size and the tap point in that view's own
        // coordinates.
        cameraLoader.focus(width, height, (int) x, (int) y);
        return true;
    }

    private void onPreviewSizeReady() {
        // setupGpuImage rebuilds the view before startPreview, and startPreview reads the size
        // that the new layout produced.
        setupGpuImage();
        cameraLoader.startPreview(binding.gpuImageView.getWidth(), binding.gpuImageView.getHeight());
    }

    private void onRatioItemSelected(MenuItem item) {
        // item.index is used as a RatioMode ordinal, so the order in setupRatioMenu must follow
        // the enum's declaration order.
        ratioMode = RatioMode.values()[item.index];
        // Preview stops before the layout changes and restarts in onPreviewSizeReady.
        cameraLoader.stopPreview();
        applyRatio(RatioMode.values()[item.index]);

        // The rows are redrawn because their text colour depends on ratioMode. requireNonNull
        // fails if setupFilterList has not installed the adapter yet.
        RecyclerView.Adapter adapter = binding.rvFilter.getAdapter();
        Objects.requireNonNull(adapter).notifyDataSetChanged();

        // Posting defers onPreviewSizeReady until the view has handled the new layout params, so
        // its width and height reflect the new ratio.
        binding.gpuImageView.post(this::onPreviewSizeReady);
    }

    private void onRatioSelected(MenuItem item) {
        // The whole ratio change runs once the mask has faded in.
        runWithMask(() -> onRatioItemSelected(item));
    }

    private void openRecentPictures(View view) {
        // Builds an image picker through a chained builder with PickerImageEngine and hands the
        // chosen pictures to onPicturesPicked.
        e.t.a.b_2.t(new PickerImageEngine())
                .r(9)
                .n(3)
                .j(e.t.a.d.c_2.q())
                .i(e.t.a.d.c_2.GIF)
                .D(false)
                .v(true)
                .w(true)
                .C(true)
                .A(true)
                .B(false)
                .u(false)
                .p(false)
                .x(0)
                .s(1200000L)
                .t(5000L)
                .q(null)
                .y(null)
                .l(activity, this::onPicturesPicked);
    }

    private void onPicturesPicked(ArrayList photos) {
        e.t.a.b_2.h(activity, new PickerImageEngine(), photos, 0, result -> {
        });
    }

    /**
     * Reverses showFilterArea over 300 ms and sets the view to GONE at the end, so the hidden view
     * takes no touches or layout space.
     */
    private void hideFilterArea(final View view) {
        view.setVisibility(View.VISIBLE);
        // The slide distance is the smaller of the view width and b1.g(); for a width of 800 and a
        // value of 1080 it slides 800 px.
        ValueAnimator translation = ValueAnimator.ofInt(0, Math.min(view.getWidth(), b1.g()));
        translation.addUpdateListener(animation -> view.setTranslationX((Integer) animation.getAnimatedValue()));
        ValueAnimator alpha = ValueAnimator.ofFloat(1f, 0f);
        alpha.addUpdateListener(animation -> view.setAlpha(((Float) animation.getAnimatedValue())));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(translation, alpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });

        animatorSet.start();
    }

    private void openSettings(View v) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Used for the filter area and for every SelectionMenu list. It slides the view in from the
     * same offset hideFilterArea slides it out to, while fading alpha from 0 to 1.
     */
    private void showFilterArea(View view) {
        view.setVisibility(View.VISIBLE);
        ValueAnimator translation = ValueAnimator.ofInt(Math.min(view.getWidth(), b1.g()), 0);
        translation.addUpdateListener(animation -> view.setTranslationX((Integer) animation.getAnimatedValue()));
        ValueAnimator alpha = ValueAnimator.ofFloat(0f, 1f);
        alpha.addUpdateListener(animation -> view.setAlpha(((Float) animation.getAnimatedValue())));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(translation, alpha);
        animatorSet.start();
    }

    private void takePhoto() {
        // Clearing the flag first lets the next shutter click through, whether this shot was
        // delayed or immediate.
        isCountingDown = false;

        cameraLoader.takePicture(new CameraLoader.PreviewCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                // The preview stays stopped while ShotPreviewView is open. Each action that
                // returns to the camera restarts it.
                cameraLoader.stopPreview();

                // With no filter selected, null is passed as the filter name.
                String filterName = selectedFilter != null ? selectedFilter.getName() : null;
                ShotPreviewView.show(activity, bitmap, filterName, ratioMode, new ShotPreviewView.OnActionListener() {
                    @Override
                    public void onEdit(Bitmap originBitmap) {
                        // The original bitmap is written as JPEG to a new path before the edit
                        // screen opens with AppConstants.RequestCode.FIRST.
                        String fileName = FileUtils.createImagePath(activity);
                        e.c.a.c.g0.y0(originBitmap, fileName, Bitmap.CompressFormat.JPEG);
                        // ShotEditActivity gets only the file name, not the bitmap itself.
                        ShotEditActivity.show(activity, AppConstants.RequestCode.FIRST, fileName);
                    }

                    @Override
                    public void onSave(Bitmap shotBitmap) {
                        runWithMask(() -> {
                            // Saved as JPEG at quality 100 while the mask is shown. A null file
                            // leaves the user on the camera with the preview restarted instead of
                            // opening TemplateSaveActivity.
                            File file = FileUtils.saveBitmap(shotBitmap, Bitmap.CompressFormat.JPEG, 100, true);
                            if (file != null) {
                                TemplateSaveActivity.open(activity, file.getPath());
                            } else {
                                cameraLoader.startPreview(binding.gpuImageView.getWidth(), binding.gpuImageView.getHeight());
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling restarts the preview at the view's current size, behind the
                        // mask.
                        runWithMask(() -> cameraLoader.startPreview(binding.gpuImageView.getWidth(), binding.gpuImageView.getHeight()));
                    }
                });
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Clicks are ignored while a countdown is pending.
     */
    private void onShotClick(View v) {
        if (isCountingDown) {
            return;
        }

        Runnable shotRunnable = this::takePhoto;

        // For 5000 ms, CountDownHelper gets 5 as the count and 1000 ms as the interval, together
        // with takePhoto as the runnable. Integer division drops any sub-second part.
        if (delayMillis > 0) {
            isCountingDown = true;
            CountDownHelper.start(binding.gpuImageView, delayMillis / 1000, 1000L, shotRunnable);
        } else {
            shotRunnable.run();
        }
    }

    /**
     * Fades the hint in over 200 ms, keeps it for 2000 ms, then fades it out over 200 ms. Alpha is
     * set to 0 first so the fade-in always starts from hidden.
     */
    private void showToolsHint(String text) {
        binding.tvToolsHint.setText(text);
        binding.tvToolsHint.setAlpha(0f);

        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(binding.tvToolsHint, View.ALPHA, 0f, 1f);
        showAnimator.setDuration(200L);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                MainHandler.postDelayed(2000L, () -> {
                    ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(binding.tvToolsHint, View.ALPHA, 1f, 0f);
                    hideAnimator.setDuration(200L);
                    hideAnimator.start();
                });
            }
        });

        showAnimator.start();
    }

    /**
     * Called from onPreviewSizeReady after a ratio change, so the render surface matches the
     * resized view.
     */
    private void setupGpuImage() {
        GPUImageView gpuImageView = binding.gpuImageView;
        gpuImageView.setFilter(new GPUImageFilter());
        // The view already holds this plain GPUImageFilter, so if the reflective call below throws,
        // the exception is only logged and the preview runs unfiltered.
        gpuImageView.removeAllViews();
        try {
            // re-runs the view's private initialisation to recreate its render surface
            Method initMethod = gpuImageView.getClass().getDeclaredMethod("init", Context.class, AttributeSet.class);
            initMethod.setAccessible(true);
            initMethod.invoke(gpuImageView, gpuImageView.getContext(), null);
            // Rotation and continuous rendering are applied after init so the rebuilt view gets the
            // current camera orientation, the same values setupPreviewOrientation sets at start.
            gpuImageView.setRotation(toRotation(cameraLoader.getOrientation()));
            gpuImageView.setRenderMode(GPUImageView.RENDERMODE_CONTINUOUSLY);

            // The filter is rebuilt from filterList by name rather than reused from the click.
            // With no selection the plain GPUImageFilter from above stays.
            if (selectedFilter != null) {
                // A click hands over a group wrapping the item's own instance. Here the filter is
                // recreated from its name instead.
                gpuImageView.setFilter(filterList.createFilter(selectedFilter.getName()));
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Cancelling the previous timer stops an earlier tap's countdown from hiding this newer
     * indicator early.
     */
    private void showFocusIndicator() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        binding.ivFocusing.setVisibility(View.VISIBLE);

        // Only onFinish matters: the indicator hides 1000 ms after the tap, and the 500 ms ticks
        // do nothing.
        countDownTimer = new CountDownTimer(1000L, 500L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                binding.ivFocusing.setVisibility(View.INVISIBLE);
            }
        };

        countDownTimer.start();
    }

    /**
     * Maps degrees to GPUImage rotations. 0 and any value other than 90, 180 or 270 give NORMAL.
     */
    private Rotation toRotation(int rotation) {
        switch (rotation) {
            case 90:
                return Rotation.ROTATION_90;
            case 180:
                return Rotation.ROTATION_180;
            case 270:
                return Rotation.ROTATION_270;
            default:
                return Rotation.NORMAL;
        }
    }

    /**
     * Fades the mask in over 200 ms, runs the runnable on the UI thread when that ends, waits 500
     * ms, then fades out over 200 ms. The work starts about 200 ms after the call, and the mask is
     * gone about 900 ms after the call.
     */
    private void runWithMask(Runnable runnable) {
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(binding.clSwitchCameraMask, View.ALPHA, 0f, 1f);
        showAnimator.setDuration(200L);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                runnable.run();
                MainHandler.postDelayed(500L, () -> {
                    ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(binding.clSwitchCameraMask, View.ALPHA, 1f, 0f);
                    hideAnimator.setDuration(200L);
                    hideAnimator.start();
                });
            }
        });

        showAnimator.start();
    }

    /**
     * The RoundedImageView test comes first, so such a view gets a border colour rather than an
     * image tint. Views of any other type are skipped.
     */
    private void tintViews(ColorStateList colorStateList, View... views) {
        for (final View v : views) {
            if (v instanceof RoundedImageView) {
                ((RoundedImageView) v).setBorderColor(colorStateList);
            } else if (v instanceof ImageView) {
                ((ImageView) v).setImageTintList(colorStateList);
            } else if (v instanceof TextView) {
                ((TextView) v).setTextColor(colorStateList);
            }
        }
    }

    /**
     * Each branch sets both top constraints so the previous mode's anchor does not linger.
     */
    public void applyRatio(RatioMode ratioMode) {
        // Both sets of params are edited in place and applied together at the end.
        ConstraintLayout.LayoutParams previewLayoutParams = (ConstraintLayout.LayoutParams) this.binding.gpuImageView.getLayoutParams();
        ConstraintLayout.LayoutParams flashlightParams = (ConstraintLayout.LayoutParams) this.binding.ivFlashlight.getLayoutParams();

        ColorStateList colorStateList;
        if (ratioMode == RatioMode.ONE_ONE) {
            // The height is b1.g() and the top is anchored below ivSetting with a 30-unit margin
            // from v.w.
            previewLayoutParams.height = b1.g();
            previewLayoutParams.topToBottom = R.id.ivSetting;
            previewLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            previewLayoutParams.topMargin = v.w(30);

            this.binding.ivCameraRatio.setImageResource(R.mipmap.ic_camera_ratio_one_one);
            this.binding.tvCameraRatio.setText("1:1");

            // In 1:1 and 3:4 the flashlight anchors to the preview's bottom. In full screen it
            // sits above clToolsBottom instead.
            flashlightParams.bottomToBottom = R.id.gpuImageView;
            flashlightParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;

            this.binding.clToolsBottom.setBackgroundColor(Color.TRANSPARENT);
            this.binding.clFilterSelectArea.setBackgroundColor(Color.TRANSPARENT);

            // Every top and bottom tool uses the dark tint.
            colorStateList = ColorStateList.valueOf(ResourcesCompat.getColor(activity.getResources(), R.color.camera_dark_tint, null));
            tintViews(colorStateList,
                    this.binding.ivClose,
                    this.binding.ivSetting,
                    this.binding.tvSetting,

                    this.binding.ivRecentPicture,
                    this.binding.tvRecentPicture,

                    this.binding.ivFilter,
                    this.binding.tvFilter);
        } else if (ratioMode == RatioMode.THREE_FOUR) {
            // The height is b1.g() divided by 0.75; a value of 1080 gives 1440.
            previewLayoutParams.height = (int) (b1.g() / 0.75F);
            previewLayoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            previewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            previewLayoutParams.topMargin = 0;

            this.binding.ivCameraRatio.setImageResource(R.mipmap.ic_camera_ratio_three_four);
            this.binding.tvCameraRatio.setText("3:4");

            flashlightParams.bottomToBottom = R.id.gpuImageView;
            flashlightParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;

            this.binding.clToolsBottom.setBackgroundColor(Color.TRANSPARENT);
            this.binding.clFilterSelectArea.setBackgroundColor(Color.TRANSPARENT);

            // Top tools turn white because the 3:4 preview starts at the parent top. Bottom tools
            // keep the dark tint.
            colorStateList = ColorStateList.valueOf(Color.WHITE);
            tintViews(colorStateList,
                    this.binding.ivClose,
                    this.binding.ivSetting,
                    this.binding.tvSetting);

            colorStateList = ColorStateList.valueOf(ResourcesCompat.getColor(activity.getResources(), R.color.camera_dark_tint, null));
            tintViews(colorStateList,
                    this.binding.ivRecentPicture,
                    this.binding.tvRecentPicture,
                    this.binding.ivFilter,
                    this.binding.tvFilter);
        } else if (ratioMode == RatioMode.FULLSCREEN) {
            // The preview fills the layout under the tool bars.
            previewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            previewLayoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            previewLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            previewLayoutParams.topMargin = 0;

            this.binding.ivCameraRatio.setImageResource(R.mipmap.ic_camera_ratio_full);
            this.binding.tvCameraRatio.setText("全屏");

            flashlightParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            flashlightParams.bottomToTop = R.id.clToolsBottom;

            // Only full screen gives the bottom bar and the filter area the camera_bottom_tool_bg
            // background; the other modes make them transparent.
            int bgColor = ResourcesCompat.getColor(activity.getResources(), R.color.camera_bottom_tool_bg, null);
            this.binding.clToolsBottom.setBackgroundColor(bgColor);
            this.binding.clFilterSelectArea.setBackgroundColor(bgColor);

            colorStateList = ColorStateList.valueOf(Color.WHITE);

            tintViews(colorStateList,
                    this.binding.ivClose,
                    this.binding.ivSetting,
                    this.binding.tvSetting,

                    this.binding.ivRecentPicture,
                    this.binding.tvRecentPicture,

                    this.binding.ivFilter,
                    this.binding.tvFilter);
        }

        // Setting the params again triggers the relayout that onRatioItemSelected waits for
        // through post.
        this.binding.gpuImageView.setLayoutParams(previewLayoutParams);
        this.binding.ivFlashlight.setLayoutParams(flashlightParams);
    }

    public void bindSwitchCameraListeners() {
        // The icon and its label share one listener, so either one switches the camera.
        View.OnClickListener listener = this::onSwitchCameraClick;
        binding.ivSwitchCamera.setOnClickListener(listener);
        binding.tvSwitchCamera.setOnClickListener(listener);
    }

    public void bindCloseListener() {
        binding.ivClose.setOnClickListener(this::onCloseClick);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setupDelayMenu() {
        // 延迟拍摄
        List<MenuItem> menuItems = new ArrayList<>();
        // Each item's index equals its list position, which onDelayItemSelected and SelectionMenu
        // rely on.
        menuItems.add(new MenuItem(R.mipmap.ic_camera_delay_off, "OFF", 0));
        menuItems.add(new MenuItem(R.mipmap.ic_camera_delay_3s, "3s", 1));
        menuItems.add(new MenuItem(R.mipmap.ic_camera_delay_5s, "5s", 2));
        menuItems.add(new MenuItem(R.mipmap.ic_camera_delay_10s, "10s", 3));

        SelectionMenu delayMenu = new SelectionMenu();
        delayMenu.bind(binding.recyclerViewDelay, menuItems, item -> onDelayItemSelected(menuItems, item), binding.ivDelayShot, binding.tvDelayShot);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setupFilterList(List<TakePhotoActivity.ItemFilter> itemFilterList) {
        // 设置滤镜列表
        selectedFilter = itemFilterList.get(0);
        BaseQuickAdapter adapter = new BaseQuickAdapter<TakePhotoActivity.ItemFilter, BaseViewHolder>(R.layout.item_filter, itemFilterList) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, TakePhotoActivity.ItemFilter itemFilter) {
                ImageView ivImage = holder.getView(R.id.iv_filter);
                ImageView ivSelected = holder.getView(R.id.iv_selected);
                TextView textView = holder.getView(R.id.tv_name);

                // 设置文本
                textView.setText(itemFilter.getName());
                // Rows are white in full screen and dark otherwise, which is why a ratio change
                // redraws this adapter.
                textView.setTextColor(ratioMode == RatioMode.FULLSCREEN ? Color.WHITE : Color.parseColor("#574D51"));
                ivSelected.setVisibility(selectedFilter == itemFilter ? View.VISIBLE : View.GONE);
            }
        };

        adapter.setOnItemClickListener(this::onFilterItemClick);

        // filter list
        isFilterAreaShown = false;
        // The area starts offset by b1.g() with the shown flag false, so the first toggle slides
        // it in.
        binding.clFilterSelectArea.setTranslationX(b1.g());
        View.OnClickListener listener = this::onFilterToggleClick;
        binding.ivFilter.setOnClickListener(listener);
        binding.tvFilter.setOnClickListener(listener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.rvFilter.setLayoutManager(layoutManager);

        // The margins around each filter row come from v.w(13) vertically and v.w(5) horizontally.
        int topMargin = v.w(13);
        int bottomMargin = v.w(13);
        int horizontalMargin = v.w(5);

        binding.rvFilter.addItemDecoration(new HorizontalItemDecoration(topMargin, bottomMargin, horizontalMargin));
        binding.rvFilter.setAdapter(adapter);

        // FalsifyHeader and FalsifyFooter are set on the horizontal SmartRefreshLayout around the
        // filter list.
        binding.smartRefreshHorizontal.setRefreshHeader(new FalsifyHeader(activity));
        binding.smartRefreshHorizontal.setRefreshFooter(new FalsifyFooter(activity));
    }

    public void setupFlashMenu() {
        // 闪光灯
        List<MenuItem> menuItems = new ArrayList<>();
        // The flash menu has only two choices, and onFlashItemSelected maps any non-zero index to
        // flash mode 1.
        menuItems.add(new MenuItem(R.mipmap.ic_camera_flash_close, "关", 0));
        menuItems.add(new MenuItem(R.mipmap.ic_camera_flash_auto, "自动", 1));

        SelectionMenu flashMenu = new SelectionMenu();
        flashMenu.bind(binding.recyclerViewFlash, menuItems, this::onFlashItemSelected, binding.ivFlashlight, binding.tvFlashlight);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupFocusTouch() {
        // Touches go to clFocusingMask, so focus taps are measured in that view's coordinates.
        binding.clFocusingMask.setOnTouchListener(this::onFocusTouch);
    }

    public void setupPreviewOrientation() {
        binding.gpuImageView.setRotation(toRotation(cameraLoader.getOrientation()));
        binding.gpuImageView.setRenderMode(GPUImageView.RENDERMODE_CONTINUOUSLY);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setupRatioMenu() {
        // 切换比例
        List<MenuItem> menuItems = new ArrayList<>();
        // Positions 0, 1 and 2 are used directly as RatioMode ordinals by onRatioItemSelected.
        menuItems.add(new MenuItem(R.mipmap.ic_camera_ratio_full, "全屏", 0));
        menuItems.add(new MenuItem(R.mipmap.ic_camera_ratio_three_four, "3:4", 1));
        menuItems.add(new MenuItem(R.mipmap.ic_camera_ratio_one_one, "1:1", 2));

        SelectionMenu ratioMenu = new SelectionMenu();
        ratioMenu.bind(binding.recyclerViewRatio, menuItems, this::onRatioSelected, binding.ivCameraRatio, binding.tvCameraRatio);
    }

    public void bindRecentPictureListeners() {
        View.OnClickListener listener = this::openRecentPictures;
        binding.ivRecentPicture.setOnClickListener(listener);
        binding.tvRecentPicture.setOnClickListener(listener);
    }

    public void bindSettingListener() {
        binding.ivSetting.setOnClickListener(this::openSettings);
    }

    public void bindShotListener() {
        binding.ivShot.setOnClickListener(this::onShotClick);
    }

    /**
     * setupFilterList runs last. It sets selectedFilter and the rvFilter adapter that a ratio
     * change needs.
     */
    public void initViews() {
        setupPreviewOrientation();
        bindCloseListener();
        bindSettingListener();
        setupFlashMenu();
        setupDelayMenu();
        setupRatioMenu();
        bindSwitchCameraListeners();
        setupFocusTouch();
        bindShotListener();
        bindRecentPictureListeners();
        setupFilterList(filterList.getItemFilters());
    }

    /**
     * Wraps one expandable horizontal menu. It keeps its own expanded flag and selection, and a
     * trigger click shows or hides the list through the presenter's slide animations.
     */
    public class SelectionMenu {
        /**
         * Flipped by trigger clicks and forced back to false after an item is picked.
         */
        private boolean expanded;
        /**
         * Starts at 0, so the first item shows as selected before any click.
         */
        private int selectedIndex;

        private SelectionMenu() {
        }

        /**
         * Compares the selected position with item.index, so each item's index must equal its
         * position.
         */
        private boolean isSelectedItem(MenuItem item) {
            return selectedIndex == item.index;
        }

        private void onTriggerClick(RecyclerView recyclerView, View v) {
            expanded = !expanded;
            if (expanded) {
                showFilterArea(recyclerView);
            } else {
                hideFilterArea(recyclerView);
            }
        }

        /**
         * The trigger views toggle the list. Picking an item notifies the listener, marks the pick
         * and collapses the list.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void bind(RecyclerView menuView, List<MenuItem> items, OnMenuItemSelectedListener onMenuItemSelectedListener, View... triggerViews) {
            View.OnClickListener clickListener = v -> onTriggerClick(menuView, v);

            for (final View triggerView : triggerViews) {
                triggerView.setOnClickListener(clickListener);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(menuView.getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);

            menuView.setLayoutManager(layoutManager);

            int topMargin = v.w(21);
            int bottomMargin = v.w(21);
            int horizontalMargin = v.w(21);

            menuView.addItemDecoration(new HorizontalItemDecoration(topMargin, bottomMargin, horizontalMargin));
            BaseQuickAdapter adapter = new BaseQuickAdapter<MenuItem, BaseViewHolder>(R.layout.item_camera_selection) {
                @Override
                public void convert(@NonNull BaseViewHolder holder, MenuItem item) {
                    ImageView ivIcon = holder.getView(R.id.iv_icon);
                    ImageView ivSelected = holder.getView(R.id.iv_selected);
                    TextView tvLabel = holder.getView(R.id.tv_label);

                    ivIcon.setImageResource(item.iconRes);
                    ivSelected.setVisibility(isSelectedItem(item) ? View.VISIBLE : View.INVISIBLE);
                    tvLabel.setText(item.label);
                }
            };

            adapter.addData(items);
            menuView.setAdapter(adapter);

            // The listener runs before selectedIndex changes. The list is then redrawn and slid
            // out, with expanded reset so the next trigger click opens it.
            adapter.setOnItemClickListener((adapter1, view, position) -> {
                if (onMenuItemSelectedListener != null) {
                    onMenuItemSelectedListener.onItemSelected(items.get(position));
                }

                selectedIndex = position;
                adapter1.notifyDataSetChanged();
                expanded = false;
                hideFilterArea(menuView);
            });
        }
    }

    /**
     * Gets the MenuItem at the clicked position; a null listener is skipped by SelectionMenu.
     */
    public interface OnMenuItemSelectedListener {
        void onItemSelected(MenuItem item);
    }
}
