/*
 * Robolectric tests of the static Themis API as a game drives it: keyed init and the report lines
 * it hands to the callback, group fields, the Java crash handler chain, foreground tracking with
 * the main-thread block limit, FLAG_SECURE on the resumed window, callback error handling and
 * version comparison. Before every test, setUp clears the private THEMIS_INITED flag and installs
 * a callback that records each state event as "event:val" in reports, so assertions read report
 * lines by position. Init completes only after a test sets the application's ABI, as the first
 * test checks.
 */
package com.tds.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemisTest {
    /**
     * Filled by the callback in call order; index 0 is the first report after a completed init.
     */
    private final List<String> reports = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Themis keeps its state in statics, so the flag is cleared here to make each test's
        // initAll run again instead of being taken as already done.
        Field inited = Themis.class.getDeclaredField("THEMIS_INITED");
        inited.setAccessible(true);
        inited.set(null, false);
        Themis.setCallback(new ThemisCallBack() {
            public void onHandleThemisState(int event, String val) { reports.add(event + ":" + val); }
            // Its result is appended as the last field of every report line, giving
            // extra=scene=menu.
            public String getExtraMessage() { return "scene=menu"; }
            public String getExceptionMessage() { return null; }
            public String getExtraMessageEx(String dllName) { return null; }
        });
    }

    /** Android's package manager sets the ABI on a device; Robolectric leaves it null. */
    private void setAbi(String abi) {
        app.getApplicationInfo().primaryCpuAbi = abi;
    }

    @Test
    public void initByKeyThenReportsCarryKeyFieldsAndExtra() {
        Themis.setPermit("granted");
        // Before init a report reaches no callback and the one ID is still empty.
        Themis.ReportException("Early", "dropped", "", false);
        assertTrue(reports.isEmpty());
        assertEquals("", Themis.GetOneID());

        // Without an ABI, init stops before it completes.
        Themis.initAll("key-1");
        // The aborted call leaves no one ID data, yet it doesn't count as initialised, since the
        // next call with the same key goes through without a reset.
        assertEquals("", Themis.GetOneidData());

        setAbi("x86_64");
        Themis.initAll("key-1");
        Themis.addCustomField("level", "3");
        // A null field name is dropped, while a null value is kept as an empty value, so the list
        // reads permit=granted,level=3,nick= in insertion order.
        Themis.addCustomField(null, "dropped");
        Themis.addCustomField("nick", null);
        Themis.ReportException("LuaError", "nil value", "stack", false);
        Themis.ReportCustomException("Custom", "bad state", "stack", false);
        Themis.ReportCustomExceptionEx("CustomEx", "worse", "trace", true, "extension", 3);

        // One callback event per report: ReportException gives event 2, also written as type=2,
        // and ReportCustomException gives event 4.
        assertEquals(3, reports.size());
        String first = reports.get(0);
        assertTrue(first, first.startsWith("2:themis report type=2 key=key-1 "));
        assertTrue(first, first.contains("name=LuaError reason=nil value"));
        assertTrue(first, first.contains("permit=granted,level=3,nick=}"));
        assertFalse(first, first.contains("dropped"));
        assertTrue(first, first.endsWith("extra=scene=menu"));
        assertTrue(reports.get(1).startsWith("4:"));
        // A true reboot flag is written as reboot=1, and the extension is cut to the given length
        // of 3, so "extension" becomes ext.
        assertTrue(reports.get(2), reports.get(2).contains("name=CustomEx reason=worse stack=trace reboot=1 ext=ext bg="));

        String oneId = Themis.GetOneID();
        assertTrue(oneId, oneId.matches("[0-9a-f]{32}"));
        // GetOneidData wraps the 32-digit hex ID and the init key in a JSON object.
        assertEquals("{\"oneid\":\"" + oneId + "\",\"key\":\"key-1\"}", Themis.GetOneidData());
    }

    @Test
    public void initWithGroupKeepsTheGroup() {
        setAbi("x86_64");
        Themis.initAll("key-2", 7, "group");
        Themis.ReportException("E", "r", "", false);
        // The group number and name follow the key in each report line.
        assertTrue(reports.get(0), reports.get(0).contains("key=key-2 group=7 groupName=group "));
    }

    @Test
    public void uncaughtExceptionIsReportedThenRethrownToThePreviousHandler() {
        setAbi("x86_64");
        Themis.initAll("key-3");
        List<Throwable> previous = new ArrayList<>();
        Thread.UncaughtExceptionHandler earlier = (thread, ex) -> previous.add(ex);
        Thread.setDefaultUncaughtExceptionHandler(earlier);
        // initJava(true) puts the Themis instance in place as the default handler while keeping
        // the handler it found.
        Themis.initJava(true);
        assertSame(Themis.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        IllegalStateException crash = new IllegalStateException("crash in update");
        // Called directly, the crash is reported as event 1, with the exception class as name and
        // its message as reason. It is then passed on to the earlier handler, which is also
        // restored as the default.
        Themis.getInstance().uncaughtException(Thread.currentThread(), crash);
        assertTrue(reports.get(0), reports.get(0).startsWith("1:themis report type=1 "));
        assertTrue(reports.get(0), reports.get(0).contains("name=java.lang.IllegalStateException reason=crash in update"));
        assertSame(crash, previous.get(0));
        assertSame(earlier, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void foregroundTracksStartedActivitiesAndSetsTheAnrLimit() {
        // The game calls initAll from its running activity.
        setAbi("x86_64");
        Handler main = new Handler(Looper.getMainLooper());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Themis.initAll("key-4");
        // The activity was started before initAll, yet Themis already reports foreground.
        assertTrue(Themis.isApplicationForeground());
        Themis.ReportException("Fg", "r", "", false);
        assertTrue(reports.get(0), reports.get(0).contains("bg=0"));

        // A posted task that has not run while the clock moves on 3 s counts as a blocked main
        // thread in the foreground.
        main.post(() -> { });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertTrue(Themis.isMainThreadBlocked());

        // Stopping the only started activity moves the app to the background, which later reports
        // mark as bg=1.
        controller.pause().stop();
        assertFalse(Themis.isApplicationForeground());
        Themis.ReportException("Bg", "r", "", false);
        assertTrue(reports.get(1), reports.get(1).contains("bg=1"));

        main.post(() -> { });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // In the background the limit is longer: after 3 s the thread is not yet blocked, but
        // after 11 s in all it is.
        assertFalse(Themis.isMainThreadBlocked());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(8));
        assertTrue(Themis.isMainThreadBlocked());
        // Even when blocked in the background, the main thread isn't reported as not responding.
        assertFalse(Themis.IsMainNotResPonding());

        // Back in front, then an ad page opens over the game and closes.
        controller.restart().resume();
        assertTrue(Themis.isApplicationForeground());
        Themis.ReportException("Back", "r", "", false);
        assertTrue(reports.get(2), reports.get(2).contains("bg=0"));
        // The ad page starts before the game stops, and the game restarts before the ad page
        // stops, so some activity is started at every step and the app never drops to the
        // background.
        controller.pause();
        ActivityController<Activity> adPage = Robolectric.buildActivity(Activity.class).setup();
        controller.stop();
        assertTrue(Themis.isApplicationForeground());
        adPage.pause();
        controller.restart().resume();
        adPage.stop().destroy();
        assertTrue(Themis.isApplicationForeground());
    }

    @Test
    public void windowSecureFollowsTheResumedActivity() {
        setAbi("x86_64");
        Themis.initAll("key-5");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // setWindowSecure acts on the resumed activity's window and returns true; passing false
        // clears FLAG_SECURE again.
        assertTrue(Themis.setWindowSecure(true));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(Themis.setWindowSecure(false));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void callbacksAnswerForTheGameAndSwallowItsErrors() {
        Themis.setCallback(new ThemisCallBack() {
            public void onHandleThemisState(int event, String val) { throw new IllegalStateException(); }
            public String getExtraMessage() { throw new IllegalStateException(); }
            public String getExceptionMessage() { return "exception detail"; }
            public String getExtraMessageEx(String dllName) { return "extra of " + dllName; }
        });
        // Answers from the callback pass straight through.
        assertEquals("exception detail", Themis.getExceptionMessage());
        assertEquals("extra of libgame.so", Themis.getExtraMessageEx("libgame.so"));
        // A throwing callback is caught: the state handler still returns 0 and the extra message
        // falls back to null.
        assertEquals(0, Themis.onHandleThemisState(1, "line"));
        assertEquals(null, Themis.getExtraMessage());
        Themis.setCallback(null);
        // With no callback set, the answers are null.
        assertEquals(null, Themis.getExceptionMessage());
    }

    @Test
    public void compareVersionsIsTrueOnlyWhenTheFirstIsAhead() {
        assertTrue(Themis.compareVersions("1.3", "1.2"));
        assertFalse(Themis.compareVersions("1.2", "1.2"));
        assertFalse(Themis.compareVersions("1.2", "1.2.1"));
        assertFalse(Themis.compareVersions("1.2.0", "1.2"));
        assertTrue(Themis.compareVersions("1.2.0.1", "1.2"));
        assertTrue(Themis.compareVersions("1.1", "1"));
        assertFalse(Themis.compareVersions("1.0", "1"));
        assertFalse(Themis.compareVersions("2", "10"));
        assertFalse(Themis.compareVersions("", "1"));
    }
}
