package com.tapsdk.tapad.group.ads;

import android.os.SystemClock;

/**
 * One more try to show the badge after start() could not. Once shown, it reports and starts the
 * timer as start() does.
 */
final class RetryTask implements Runnable {
    private final OverlayController controller;

    RetryTask(OverlayController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        OverlayController c = controller;
        if (c.destroyed || c.badgeView != null || !c.showOverlay()) {
            return;
        }
        if (c.finished) {
            c.updateProgress();
            if (!c.completeReported) {
                c.completeReported = true;
                c.listener.onComplete(c);
            }
            if (!c.shownReported) {
                c.shownReported = true;
                c.listener.onShow(c);
            }
        } else if (c.paused) {
            c.paused = false;
            c.startTime = SystemClock.elapsedRealtime();
            c.handler.removeCallbacks(c.tickRunnable);
            c.handler.post(c.tickRunnable);
        }
    }
}
