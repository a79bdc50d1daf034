/*
 * Shows a countdown badge over the top-right corner of the foreground activity's window for a
 * configured duration, then reports completion and forwards taps on the badge. start registers the
 * controller for activity lifecycle callbacks and attaches an overlay container to the chosen
 * activity's decor view through showOverlay. It then runs a main-looper tick that refreshes the
 * badge about every 16 ms. Elapsed time is banked in accumulatedTime when the attached activity
 * pauses and counted again from a fresh startTime when it resumes, so only foreground time counts
 * toward the duration. onShow and onComplete are each sent at most once, guarded by shownReported
 * and completeReported. release tears everything down, either when called or when the attached
 * activity is destroyed, and both start and release repost themselves to the main thread when
 * called from another thread.
 */
package com.tapsdk.tapad.group.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.BadgeView;
import com.tapsdk.tapad.ActivityValidator;
import com.tapsdk.tapad.BadgeContent;
import com.tapsdk.tapad.ActivityChecker;
import com.tapsdk.tapad.OverlayConfig;
import com.tapsdk.tapad.AppHolder;
import com.tapsdk.tapad.ServiceLocator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public final class OverlayController implements Application.ActivityLifecycleCallbacks {
    /**
     * Delays in milliseconds after which start posts one RetryTask each when the first showOverlay
     * attempt fails, so three later attempts are queued.
     */
    public static final long[] retryDelays = {150, 500, 1000};

    public final OverlayConfig config;
    public final OverlayListener listener;

    public final OverlayAnchor anchor;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Activity whose decor view currently holds overlayView. It is compared by identity in the
     * lifecycle callbacks to decide whether a pause, resume or destroy concerns the overlay.
     */
    public WeakReference<Activity> attachedActivity = new WeakReference<>(null);

    /**
     * Milliseconds counted before the current running span. It is only updated on pause or
     * completion, and getElapsedMs adds the live span on top while running.
     */
    public long accumulatedTime;
    public long startTime;
    /**
     * Incremented each time a pause of the attached activity stops a running timer. It is not
     * incremented when the timer was already paused or finished.
     */
    public int pauseCount;
    public boolean completeReported;
    public boolean shownReported;

    public TouchPassthroughLayout overlayView;

    public BadgeView badgeView;
    /**
     * Activity passed to the constructor. canShowOn rejects it, so the badge never appears on that
     * activity itself.
     */
    public final WeakReference<Activity> ownerActivity;
    public WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Weak references to activities that passed canShowOn, with no duplicates by identity. They
     * are cleared on release.
     */
    public final ArrayList<WeakReference<Activity>> seenActivities = new ArrayList<>();
    /**
     * paused starts true so the first successful show starts the timer. finished and destroyed
     * only ever go from false to true.
     */
    public boolean paused = true, finished, destroyed;
    /**
     * Always true from the constructor. It makes showOverlay drop any target that canShowOn
     * rejects instead of falling back to other activities.
     */
    public final boolean restrictToActivity;

    /**
     * The anchor is stored as an OverlayAnchor but canShowOn casts it back to OverlayHost to read
     * its target.
     */
    public OverlayController(OverlayConfig config, Activity activity, OverlayListener listener, OverlayHost anchor) {
        this.config = config;
        this.listener = listener;
        this.anchor = anchor;
        this.restrictToActivity = true;
        this.ownerActivity = new WeakReference<>(activity);
    }

    // =========================================================================
    //  バッジ表示・更新・消去
    // =========================================================================

    public final void start() {
        // Lifecycle registration, view changes and the handler-driven timer all assume the main
        // thread, so calls from other threads are reposted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::start);
            return;
        }

        if (destroyed) {
            return;
        }

        // Callbacks are only received when the global context is the Application. Otherwise pause
        // and resume tracking never happens and the timer runs uninterrupted.
        if (AppHolder.context instanceof Application) {
            ((Application) AppHolder.context).registerActivityLifecycleCallbacks(this);
        }

        Activity activity = findCurrentActivity();
        if (activity != null) {
            currentActivity = new WeakReference<>(activity);
        }

        // A non-positive duration means the badge is complete as soon as it appears. getDurationMs
        // returns 0 and getProgress returns 1.0 in that case.
        if (config.durationSeconds <= 0) {
            finished = true;
            paused = true;
        }

        // When no activity can host the overlay yet, nothing is reported and the timer does not
        // start until a later attempt succeeds.
        if (!showOverlay()) {
            for (long delay : retryDelays) {
                handler.postDelayed(new RetryTask(this), delay);
            }

            return;
        }

        // showOverlay has already sent onShow on success, so a zero-duration badge is reported as
        // shown and then as complete.
        if (finished) {
            updateProgress();
            if (!completeReported) {
                completeReported = true;
                listener.onComplete(this);
            }

            if (!shownReported) {
                shownReported = true;
                listener.onShow(this);
            }

        } else if (!destroyed && !finished && paused) {
            // startTime marks the beginning of the new running span. Removing the tick before
            // posting keeps a single tick chain alive.
            paused = false;
            startTime = SystemClock.elapsedRealtime();
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
        }
    }

    // 約 16ms ごとに進捗を更新し、規定時間に達したら完了を通知する
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }

            updateProgress();

            // Completion is checked after the badge update. With duration 5000 ms and 5010 ms
            // elapsed, finished becomes true and the chain stops.
            if (!finished && getElapsedMs() >= getDurationMs()) {
                if (!destroyed && !finished) {
                    finished = true;
                    // accumulatedTime is raised to at least the full duration because getElapsedMs
                    // returns accumulatedTime alone once paused is set. This keeps progress at 1.0
                    // and remaining seconds at 0.
                    accumulatedTime = Math.max(accumulatedTime, getDurationMs());
                    paused = true;
                    handler.removeCallbacks(tickRunnable);
                    updateProgress();

                    if (!completeReported) {
                        completeReported = true;
                        listener.onComplete(OverlayController.this);
                    }
                }
                return;
            }

            // A pause removes pending ticks, but this check also stops a tick that was already
            // running when the pause arrived.
            if (!paused) {
                handler.postDelayed(this, 16);
            }
        }
    };

    public final void release() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::release);
            return;
        }

        // release is idempotent. destroyed also makes every later start, tick and click do
        // nothing.
        if (destroyed) {
            return;
        }

        destroyed = true;
        try {
            if (AppHolder.context instanceof Application) {
                ((Application) AppHolder.context).unregisterActivityLifecycleCallbacks(this);
            }
        } catch (Exception ignored) {
        }

        // Passing null removes every pending tick and retry task posted on this handler.
        handler.removeCallbacksAndMessages(null);

        if (overlayView != null) {
            try {
                ViewGroup parent = (ViewGroup) overlayView.getParent();
                if (parent != null) {
                    parent.removeView(overlayView);
                }
            } catch (Exception ignored) {
            }
        }

        overlayView = null;
        badgeView = null;
        seenActivities.clear();
    }

    // =========================================================================
    //  レイアウト計算 — ステータスバー
    // =========================================================================

    public final boolean showOverlay() {
        // Target resolution: the remembered current activity is used if canShowOn accepts it.
        // Otherwise the unpaused activity from ActivityThread is used if accepted, and failing
        // that the target becomes null.
        Activity targetActivity = currentActivity.get();
        if (!canShowOn(targetActivity)) {
            targetActivity = findCurrentActivity();
            if (targetActivity != null) {
                currentActivity = new WeakReference<>(targetActivity);
                if (canShowOn(targetActivity)) {
                } else if (!restrictToActivity) {
                    ServiceLocator.getInstance();
                    targetActivity = SdkContext.getInstance().topActivity.get();
                    if (ActivityValidator.isInvalid(targetActivity)) {
                        targetActivity = null;
                    }

                    if (!canShowOn(targetActivity)) {
                        targetActivity = attachedActivity.get();
                        if (!canShowOn(targetActivity)) {
                            targetActivity = null;
                        }
                    }
                } else {
                    targetActivity = null;
                }
            } else if (!restrictToActivity) {
                ServiceLocator.getInstance();
                targetActivity = SdkContext.getInstance().topActivity.get();
                if (ActivityValidator.isInvalid(targetActivity)) {
                    targetActivity = null;
                }

                if (!canShowOn(targetActivity)) {
                    targetActivity = attachedActivity.get();
                    if (!canShowOn(targetActivity)) {
                        targetActivity = null;
                    }
                }
            } else {
                targetActivity = null;
            }
        }

        // A null or unusable target ends the attempt here, before trackActivity or any view work.
        if (ActivityChecker.isUnavailable(targetActivity)) {
            return false;
        }

        trackActivity(targetActivity);
        Activity currentAttached = attachedActivity.get();
        // Already attached to the same activity, so the existing overlay and badge are kept
        // instead of being rebuilt.
        if (overlayView != null && currentAttached == targetActivity) {
            return true;
        }

        // The overlay lives on another activity. It is detached so that a single container exists,
        // and a new one is built for the target.
        if (overlayView != null) {
            try {
                ViewGroup parent = (ViewGroup) overlayView.getParent();
                if (parent != null) {
                    parent.removeView(overlayView);
                }
            } catch (Exception ignored) {
            }
        }

        overlayView = null;
        badgeView = null;

        ViewGroup parent = null;
        // The container is added straight to the decor view, so it sits above the activity's
        // content and covers the whole window.
        if (targetActivity.getWindow() != null) {
            View decor = targetActivity.getWindow().getDecorView();
            if (decor instanceof ViewGroup) {
                parent = (ViewGroup) decor;
            }
        }

        if (parent == null) {
            return false;
        }

        TouchPassthroughLayout newOverlayView = new TouchPassthroughLayout(targetActivity);
        newOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        newOverlayView.setClickable(false);
        newOverlayView.setClipChildren(false);
        newOverlayView.setClipToPadding(false);

        BadgeView newBadge = new BadgeView(targetActivity, config.content);
        newBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the countdown are swallowed. Only a finished, not yet released badge
                // reports onClick.
                if (finished && !destroyed) {
                    listener.onClick(OverlayController.this);
                }
            }
        });

        int statusBarOffset = getTopOffset(targetActivity);
        // The badge view is the content size plus padding on both sides. With content 100x40 px
        // and padding 6 px it is 112x52 px.
        int badgeWidth = newBadge.badgeContent.getBadgeWidth() + newBadge.getPadding() * 2;
        int badgeHeight = newBadge.badgeContent.getBadgeHeight() + newBadge.getPadding() * 2;
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeWidth, badgeHeight, Gravity.TOP | Gravity.RIGHT);

        // The padding is pulled back above the offset so the visible body starts at the offset.
        // The margin is floored at 0 for offsets smaller than the padding.
        badgeParams.topMargin = Math.max(0, statusBarOffset - newBadge.getPadding());
        BadgeContent badgeContent = newBadge.badgeContent;
        // A negative margin of one padding lets the transparent padding extend past the right
        // edge. For collapsed style "B" badges, the negated dp2px result for -10 dp is added as
        // well.
        badgeParams.rightMargin = -(badgeContent.expanded || !"B".equals(badgeContent.style) ? 0 : UIUtils.dp2px(badgeContent.getContext(), -10.0F)) - newBadge.getPadding();

        newOverlayView.addView(newBadge, badgeParams);

        // Remaining time is rounded up to whole seconds. 1800 ms left shows 2, and a nonzero 1 ms
        // left still shows 1.
        long remaining = Math.max(getDurationMs() - getElapsedMs(), 0);
        int remainingSeconds = (remaining > 0 ? (int) Math.ceil(remaining / 1000.0) : 0);
        newBadge.update(remainingSeconds, getProgress(), finished, statusBarOffset);
        newOverlayView.anchorView = newBadge;

        // The new container is added before the fields are switched. updateProgress then redraws
        // using the new attachedActivity and badgeView.
        parent.addView(newOverlayView);
        attachedActivity = new WeakReference<>(targetActivity);
        overlayView = newOverlayView;
        badgeView = newBadge;

        updateProgress();
        if (!shownReported) {
            shownReported = true;
            listener.onShow(this);
        }

        return true;
    }

    // ActivityThread の内部状態から、一時停止していない Activity を取得する
    public static Activity findCurrentActivity() {
        try {
            // Reads the framework's internal activity records by reflection. Any failure along the
            // way is swallowed and yields null.
            @SuppressLint("PrivateApi") Class<?> atClass = Class.forName("android.app.ActivityThread");
            Method currentATMethod = atClass.getMethod("currentActivityThread");
            Object at = currentATMethod.invoke(null);
            if (at == null) {
                return null;
            }

            Field activitiesField = atClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activitiesObj = activitiesField.get(at);
            if (!(activitiesObj instanceof Map)) {
                return null;
            }

            Map<?, ?> activities = (Map<?, ?>) activitiesObj;

            // The first record whose paused flag is false and whose activity is usable wins. Map
            // iteration order decides between several such records.
            for (Object record : activities.values()) {
                Class<?> rClass = record.getClass();
                Field pausedField = rClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = rClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(record);
                    if (!ActivityChecker.isUnavailable(activity)) {
                        return activity;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    public final boolean canShowOn(Activity activity) {
        if (ActivityChecker.isUnavailable(activity)) {
            return false;
        } else if (anchor != null && !ActivityMatcher.matches(((OverlayHost) anchor).target, activity)) {
            return false;
        } else {
            // Only the attached, the remembered current, or the ActivityThread foreground activity
            // is accepted. Accepting the latter also records it as currentActivity.
            if (restrictToActivity) {
                if (activity != attachedActivity.get() && activity != currentActivity.get()) {
                    if (activity != findCurrentActivity()) {
                        return false;
                    }

                    currentActivity = new WeakReference<>(activity);
                }
            }

            return activity != ownerActivity.get();
        }
    }

    public static int getTopOffset(Activity activity) {
        // The badge sits 100 dp below the top of the window, plus the top system inset.
        int baseOffset = UIUtils.dp2px(activity, 100);
        int systemInset = 0;
        if (!ActivityChecker.isUnavailable(activity) && activity.getWindow() != null) {
            View decor = activity.getWindow().getDecorView();
            // Live insets are used when the decor view has them. Otherwise the platform
            // status_bar_height dimension is used, and 0 if that lookup fails.
            WindowInsets windowInsets = decor != null ? decor.getRootWindowInsets() : null;
            if (windowInsets != null) {
                systemInset = Math.max(windowInsets.getSystemWindowInsetTop(), 0);
            } else {
                int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resId > 0) {
                    try {
                        systemInset = Math.max(activity.getResources().getDimensionPixelSize(resId), 0);
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return baseOffset + systemInset;
    }

    public final void trackActivity(Activity activity) {
        if (!canShowOn(activity)) {
            return;
        }

        // Duplicates are detected by reference identity, so an activity is stored only once.
        for (WeakReference<Activity> ref : seenActivities) {
            if (ref.get() == activity) {
                return;
            }
        }

        seenActivities.add(new WeakReference<>(activity));
    }

    public final void updateProgress() {
        if (badgeView == null) {
            return;
        }

        Activity activity = attachedActivity.get();
        long remaining = Math.max(getDurationMs() - getElapsedMs(), 0);
        int remainingSeconds = (remaining > 0 ? (int) Math.ceil(remaining / 1000.0) : 0);
        // -1 is passed as the top offset when the attached activity has gone away, instead of
        // computing a layout offset from it.
        if (ActivityChecker.isUnavailable(activity)) {
            badgeView.update(remainingSeconds, getProgress(), finished, -1);
        } else {
            badgeView.update(remainingSeconds, getProgress(), finished, getTopOffset(activity));
        }
    }

    public final long getDurationMs() {
        if (config.durationSeconds <= 0) {
            return 0;
        }
        // Converts to milliseconds, rounded, with at least 1 ms. A duration of 0.0004 s rounds to
        // 0 and is raised to 1.
        return Math.max(1, Math.round(config.durationSeconds * 1000));
    }

    public final long getElapsedMs() {
        if (paused || destroyed) {
            return accumulatedTime;
        }
        // While running, the live span is added. With accumulatedTime 3000 and 1200 ms since
        // startTime, the result is 4200.
        return accumulatedTime + (SystemClock.elapsedRealtime() - startTime);
    }

    public final float getProgress() {
        if (config.durationSeconds <= 0) {
            return 1.0f;
        }
        long duration = getDurationMs();
        if (duration <= 0) {
            return 1.0f;
        }
        // Progress is clamped to 0..1. With 4200 of 5000 ms elapsed, it is 0.84.
        return Math.max(0f, Math.min(1.0f, (getElapsedMs() / (float) duration)));
    }

    /**
     * オーバーレイ専用タッチスルーコンテナ。
     *
     * <p>背景はタッチを受け取らず下の画面に透過する。バッジ矩形内のタッチのみ
     * 座標を子ビュー基準に変換してディスパッチする。</p>
     */
    public static final class TouchPassthroughLayout extends FrameLayout {
        public boolean touchInside;
        public View anchorView;

        public TouchPassthroughLayout(Activity activity) {
            super(activity);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning false for every event without a badge lets the whole window under the
            // overlay receive touches.
            if (anchorView == null || ev == null) {
                return false;
            }

            int action = ev.getActionMasked();
            // The hit decision is made only on ACTION_DOWN. The rest of the gesture follows it,
            // even if the finger moves out of the rectangle.
            if (action == MotionEvent.ACTION_DOWN) {
                float x = ev.getX();
                float y = ev.getY();

                // Without a BadgeView the whole anchor bounds count as the target with no slop. A
                // BadgeView narrows it to its body inside padding and inset.
                int slop = 0;
                int interactiveLeft = 0;
                int interactiveTop = 0;
                int interactiveRight = anchorView.getWidth();
                int interactiveBottom = anchorView.getHeight();
                if (anchorView instanceof BadgeView) {
                    BadgeView badge = (BadgeView) anchorView;
                    slop = UIUtils.dp2px(badge.badgeContent.getContext(), 8);
                    interactiveLeft = badge.getPadding() + badge.badgeContent.getInset();
                    interactiveTop = badge.getPadding() + badge.badgeContent.getInset();
                    interactiveRight = badge.getPadding() + (badge.badgeContent.getInset() + badge.badgeContent.getBodyWidth());
                    // Body height is 32 dp when expanded and 30 dp otherwise. It is converted to
                    // pixels the same way as the slop.
                    float bodyHeight = badge.badgeContent.expanded ? 32f : 30f;
                    interactiveBottom = badge.getPadding() + (badge.badgeContent.getInset() + UIUtils.dp2px(badge.badgeContent.getContext(), bodyHeight));
                }

                // The body rectangle is shifted into container coordinates by the anchor's
                // position and grown by the 8 dp slop on each side.
                touchInside =
                        x >= anchorView.getLeft() + interactiveLeft - slop &&
                                x <= anchorView.getLeft() + interactiveRight + slop &&
                                y >= anchorView.getTop() + interactiveTop - slop &&
                                y <= anchorView.getTop() + interactiveBottom + slop;
            }

            // Touches outside the badge are not consumed, so the decor view's other children get
            // them.
            if (!touchInside) {
                return false;
            }

            // A copy is offset into the badge's coordinates and recycled after dispatch, which
            // leaves the original event unchanged.
            MotionEvent translated = MotionEvent.obtain(ev);
            translated.offsetLocation(-anchorView.getLeft(), -anchorView.getTop());
            boolean handled = anchorView.dispatchTouchEvent(translated);
            translated.recycle();

            // The flag is reset at gesture end so the next ACTION_DOWN is tested afresh.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchInside = false;
            }

            return handled;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes the preferred target for showOverlay and canShowOn.
        currentActivity = new WeakReference<>(activity);

        trackActivity(activity);

        // Resuming the attached activity restarts the timer from a new span. Time spent away is
        // not counted.
        if (attachedActivity.get() == activity) {
            if (!destroyed && !finished && paused) {
                paused = false;
                startTime = SystemClock.elapsedRealtime();
                handler.removeCallbacks(tickRunnable);
                handler.post(tickRunnable);
            }
        } else if (overlayView == null && showOverlay()) {
            if (finished) {
                updateProgress();
                if (!completeReported) {
                    completeReported = true;
                    listener.onComplete(this);
                }

                if (!shownReported) {
                    shownReported = true;
                    listener.onShow(this);
                }

            } else if (!destroyed && !finished && paused) {
                paused = false;
                startTime = SystemClock.elapsedRealtime();
                handler.removeCallbacks(tickRunnable);
                handler.post(tickRunnable);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }

        if (attachedActivity.get() == activity) {
            // The running span is banked before paused is set, because getElapsedMs stops adding
            // the live span once paused is true.
            if (!destroyed && !paused && !finished) {
                accumulatedTime += (SystemClock.elapsedRealtime() - startTime);
                paused = true;
                ++pauseCount;
                handler.removeCallbacks(tickRunnable);
                updateProgress();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }

        // Losing the host activity ends the controller entirely. The badge does not move to
        // another activity.
        if (attachedActivity.get() == activity) {
            release();
        }
    }

    /**
     * Callbacks run on the main thread. onShow and onComplete are sent at most once each, while
     * onClick fires on every tap once finished.
     */
    public interface OverlayListener {
        void onShow(OverlayController controller);

        void onComplete(OverlayController controller);

        void onClick(OverlayController controller);
    }

    public interface OverlayAnchor {
    }
}
