/*
 * Checks the badge overlay that counts down an ad's reward time on a resumed activity of the
 * host's target class. Each test starts a controller from an owner activity, then creates
 * activities and advances the main looper clock with idle. The listener records each event as a
 * string in events, so assertions compare the order of show, complete and click. Touches are
 * dispatched straight to the overlay layout to check which ones it takes and which pass through.
 */
package com.tapsdk.tapad.group.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tapsdk.tapad.BadgeView;
import com.tapsdk.tapad.OverlayConfig;
import com.tapsdk.tapad.SdkStateInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OverlayControllerTest {
    /** The ad's activity class, which the host names as the badge's target. */
    public static class AdActivity extends Activity {
    }

    private final List<String> events = new ArrayList<>();
    /**
     * Shared by all controllers in a test; each callback appends its name, and the controller
     * argument is ignored.
     */
    private final OverlayController.OverlayListener listener = new OverlayController.OverlayListener() {
        public void onShow(OverlayController controller) { events.add("show"); }
        public void onComplete(OverlayController controller) { events.add("complete"); }
        public void onClick(OverlayController controller) { events.add("click"); }
    };

    /** The ad code's part: the SDK knows its application, then a controller is made and started. */
    private OverlayController start(double seconds, Activity owner) {
        SdkStateInitializer.ActivityInitializer.init(owner);
        OverlayController controller = new OverlayController(new OverlayConfig(seconds, "Reward"), owner, listener,
                new OverlayHost(AdActivity.class));
        controller.start();
        return controller;
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static boolean touch(OverlayController.TouchPassthroughLayout overlay, int action, float x, float y) {
        // downTime 0, no meta state, and coordinates in the overlay's own frame, since the event
        // goes straight to the overlay's dispatchTouchEvent.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        return overlay.dispatchTouchEvent(event);
    }

    @Test
    public void shownOnTheResumedTargetNeverTheOwnerThenCompletesAndTakesClicks() {
        Activity owner = Robolectric.buildActivity(AdActivity.class).setup().get();
        // The owner is an AdActivity too, yet the badge must not be placed on it.
        OverlayController controller = start(3, owner);
        // 1.5 s pass with no other AdActivity, so nothing is shown and no event fires.
        idle(1500);
        assertNull(controller.overlayView);
        assertTrue(events.isEmpty());

        // A newly set-up AdActivity gets the overlay on its decor view as soon as it is built,
        // together with the show event.
        Activity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        assertSame(ad.getWindow().getDecorView(), controller.overlayView.getParent());
        assertEquals(Arrays.asList("show"), events);

        // A short idle lets the layout pass give the badge its size and position.
        idle(100);
        BadgeView badge = controller.badgeView;
        // The point lies 4 px inside the badge's content: the badge's left or top edge plus its
        // padding plus the content inset.
        int x = badge.getLeft() + badge.getPadding() + badge.badgeContent.getInset() + 4;
        int y = badge.getTop() + badge.getPadding() + badge.badgeContent.getInset() + 4;
        assertTrue(badge.getWidth() > 0);
        // Touches outside the badge pass through to the activity below.
        assertFalse(touch(controller.overlayView, MotionEvent.ACTION_DOWN, 2, controller.overlayView.getHeight() - 2));
        // A tap on the badge before the end is taken but not forwarded.
        assertTrue(touch(controller.overlayView, MotionEvent.ACTION_DOWN, x, y));
        touch(controller.overlayView, MotionEvent.ACTION_UP, x, y);
        // Counting from show, 3.1 s have now passed, which covers the 3 s duration, so complete
        // fires.
        idle(3000);
        assertEquals(Arrays.asList("show", "complete"), events);
        // Another second adds no second complete.
        idle(1000);
        assertEquals(Arrays.asList("show", "complete"), events);

        // After complete, a tap on the badge is delivered as a click.
        touch(controller.overlayView, MotionEvent.ACTION_DOWN, x, y);
        touch(controller.overlayView, MotionEvent.ACTION_UP, x, y);
        idle(10);
        assertEquals(Arrays.asList("show", "complete", "click"), events);
    }

    @Test
    public void pauseFreezesTheTimeAndReleaseRemovesTheBadge() {
        OverlayController controller = start(3, Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
        idle(1000);
        // After 1 s of showing, pausing the target activity stops the clock: the 5 s idle below
        // leaves getElapsedMs and events unchanged.
        ad.pause();
        long elapsed = controller.getElapsedMs();
        idle(5000);
        assertEquals(elapsed, controller.getElapsedMs());
        assertEquals(Arrays.asList("show"), events);

        ad.resume();
        // About 1 s before the pause plus 2.1 s after the resume passes the 3 s duration.
        idle(2100);
        assertEquals(Arrays.asList("show", "complete"), events);

        OverlayController.TouchPassthroughLayout overlay = controller.overlayView;
        // release detaches the overlay from its parent and clears badgeView.
        controller.release();
        assertNull(overlay.getParent());
        assertNull(controller.badgeView);
    }

    @Test
    public void retryShowsOnceATargetAppearsAndZeroDurationIsCompleteAtOnce() {
        ActivityController<Activity> owner = Robolectric.buildActivity(Activity.class).setup();
        OverlayController controller = start(0, owner.get());
        // With the owner finished and no AdActivity yet, there is nowhere to show the badge.
        owner.get().finish();
        assertNull(controller.overlayView);

        // Created but not resumed: only a retry can put the badge on it.
        Activity ad = Robolectric.buildActivity(AdActivity.class).create().get();
        // 150 ms lets a retry find the created AdActivity. With a 0 s duration, show is followed
        // at once by complete, and progress reads 1.
        idle(150);
        assertSame(ad.getWindow().getDecorView(), controller.overlayView.getParent());
        assertEquals(Arrays.asList("show", "complete"), events);
        assertEquals(1f, controller.getProgress(), 0f);
    }
}
