/*
 * Runs the translucent install-or-open activity under Robolectric while a loopback HTTP server
 * records each monitor hit as its path plus its X-Ad header. Each test builds the launch Intent
 * with createInstallIntent, whose callback appends to results, and starts the activity. It then
 * drives pause, package install, clock advance and resume through the ActivityController and the
 * shadow PackageManager. Assertions read results, monitorHits, the started intents and TapAD log
 * lines. The paths covered are opening an installed app, starting the installer and detecting
 * success on return, deferred verification, giving up, error codes, and the cross-process binder
 * extras.
 */
package com.tapsdk.tapad.stub.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sun.net.httpserver.HttpServer;
import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.TapAdCore;
import com.tapsdk.tapad.internal.install.InstallTracker;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.ComprehensiveHeaders;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.TrackBackData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InstallOrOpenActivityTest {
    private static final String GAME = "com.example.game";
    private final List<Boolean> results = new ArrayList<>();
    /**
     * Filled on the server's threads and read with a timed poll, which is why a blocking queue is
     * used.
     */
    private final BlockingQueue<String> monitorHits = new LinkedBlockingQueue<>();
    private Application app;
    private HttpServer monitors;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        apk = new File(app.getCacheDir(), "game.apk");
        // The file exists but is empty; only the installer test writes bytes into it to compare
        // through the content uri.
        apk.createNewFile();
        // The ad's monitor servers, on loopback.
        monitors = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        monitors.createContext("/", exchange -> {
            monitorHits.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("X-Ad"));
            // 204 with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        monitors.start();
    }

    @After
    public void tearDown() {
        monitors.stop(0);
    }

    private String monitor(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + monitors.getAddress().getPort() + path;
    }

    /**
     * Every test passes true, so the app_open log line can include the source-1 value.
     */
    private AdInfo adInfo(boolean withTrackBackData) {
        AdInfo info = new AdInfo();
        info.trackId = "track-1";
        info.spaceId = 42;
        info.appInfo = new AppInfo();
        info.appInfo.packageName = GAME;
        if (withTrackBackData) {
            info.trackBackData = new TrackBackData();
            info.trackBackData.data = "source-1";
        }
        info.installStartMonitorUrls = new ArrayList<>(Arrays.asList(monitor("/start")));
        info.installedMonitorUrls = new ArrayList<>(Arrays.asList(monitor("/installed")));
        info.comprehensiveHeaders = new ComprehensiveHeaders();
        // The header values differ, start for the start list and done for the installed list, so
        // each hit shows which monitor list sent it.
        info.comprehensiveHeaders.installStartMonitorHeaders = new ArrayList<>(Arrays.asList(new DynamicHeader("X-Ad", "start")));
        info.comprehensiveHeaders.installedMonitorHeaders = new ArrayList<>(Arrays.asList(new DynamicHeader("X-Ad", "done")));
        return info;
    }

    private Intent installIntent(File file, AdInfo info) {
        // results::add receives each install result, and the ad type appears in the failure log
        // line.
        return Stub_Install_or_OpenApp_Translucent_Activity.createInstallIntent(app, file, info, results::add, AdType.InterstitialAd);
    }

    private ActivityController<Stub_Install_or_OpenApp_Translucent_Activity> start(Intent intent) {
        return Robolectric.buildActivity(Stub_Install_or_OpenApp_Translucent_Activity.class, intent).setup();
    }

    private void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        // Registering GAME in the shadow PackageManager is what makes the package count as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("TapAD").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void installedAppIsOpenedAndTheActivityFinishes() {
        // The package is present before the activity starts, which leads to the open path.
        install();
        ComponentName launcher = new ComponentName(GAME, GAME + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Stub_Install_or_OpenApp_Translucent_Activity activity = start(installIntent(apk, adInfo(true))).get();
        // With the package present, the activity starts the launcher activity instead of an
        // installer, and then finishes.
        assertEquals(launcher, shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
        assertTrue(activity.isFinishing());
        assertTrue(logged("Observability app_open track_back_data=source-1 track_id=track-1 package=" + GAME));
    }

    @Test
    public void installerStartsThenSucceedsWhenTheUserComesBack() throws Exception {
        int installsBefore = TapAdCore.getInstance().installsStarted;
        // Known bytes are written so the content read back through the provider can be compared
        // with them.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        ActivityController<Stub_Install_or_OpenApp_Translucent_Activity> controller = start(installIntent(apk, adInfo(true)));
        Stub_Install_or_OpenApp_Translucent_Activity activity = controller.get();
        Intent installer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // A content:// uri that the installer may read: a file:// uri is refused from SDK 24 on.
        assertEquals("content", installer.getData().getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(new byte[]{'P', 'K', 3, 4}, in.readAllBytes());
        }
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The tracker maps sessionId to the package until a result is delivered; the last check
        // shows the mapping removed.
        assertEquals(GAME, InstallTracker.getInstance().sessions.get(activity.sessionId));
        assertEquals(installsBefore + 1, TapAdCore.getInstance().installsStarted);
        // The start monitor is hit with the X-Ad: start header. The request arrives on the server
        // thread, so the queue is polled with a timeout.
        assertEquals("/start start", monitorHits.poll(10, TimeUnit.SECONDS));

        controller.pause();
        install();
        // 600 ms pass between pause and resume. resumeTooSoonIsVerifiedLater shows that a resume
        // with no time passed is not accepted at once.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        controller.resume();
        assertEquals(Arrays.asList(true), results);
        assertTrue(activity.isFinishing());
        assertTrue(logged("InstallEvent installed package=" + GAME + " track_id=track-1"));
        assertTrue(logged("detection=activity_resume"));
        assertEquals(null, InstallTracker.getInstance().sessions.get(activity.sessionId));
    }

    @Test
    public void resumeTooSoonIsVerifiedLater() {
        ActivityController<Stub_Install_or_OpenApp_Translucent_Activity> controller = start(installIntent(apk, adInfo(true)));
        controller.pause();
        install();
        // The package is installed, but the resume comes with no clock advance. The activity
        // finishes while holding the result back.
        controller.resume();
        assertTrue(controller.get().isFinishing());
        assertTrue(results.isEmpty());
        // One second later the deferred check finds the package and reports true.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(true), results);
        assertTrue(logged("detection=deferred_verify"));
    }

    @Test
    public void verifierGivesUpAfterItsLastCheck() {
        ActivityController<Stub_Install_or_OpenApp_Translucent_Activity> controller = start(installIntent(apk, adInfo(true)));
        // The test returns from the installer without installing the package.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(results.isEmpty());
        // Nothing is reported for 4 s; the fifth second brings the last check, which reports
        // false.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(false), results);
        assertTrue(logged("Observability event=709f475f"));
    }

    @Test
    public void installChecksGiveUpAsAUserCancel() {
        Stub_Install_or_OpenApp_Translucent_Activity activity = start(installIntent(apk, adInfo(true))).get();
        // Checks at 0, 0.5, 2.5, 7.5 and 15.5 s: the last one gives up.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(results.isEmpty());
        // The sixteenth second reaches the final check, whose failure is logged with the ad type
        // given to createInstallIntent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(false), results);
        assertTrue(activity.isFinishing());
        assertTrue(logged("AdTracker install_failure track_id=track-1 ad_type=InterstitialAd code=4 message=user cancel"));
    }

    @Test
    public void missingUriAndInstallerFailureAreReportedWithTheirCodes() {
        // A null file gives no uri, so code 1 is reported and the activity finishes.
        Stub_Install_or_OpenApp_Translucent_Activity activity = start(installIntent(null, adInfo(true))).get();
        assertTrue(activity.isFinishing());
        assertTrue(logged("ErrorReporter code=1"));
        assertTrue(logged("code=1 message=uri is not valid event=uri_invalid"));

        // With checkActivities on, starting an activity that nothing resolves throws, so starting
        // the installer fails with code 2.
        shadowOf(app).checkActivities(true);
        activity = start(installIntent(apk, adInfo(true))).get();
        assertTrue(logged("code=2"));
        assertTrue(logged("event=installer_start_exception"));
    }

    @Test
    public void crossProcessCallbackCarriesTheResultAndExtrasDriveTheMonitors() throws Exception {
        AdInfo info = adInfo(true);
        // With no start monitors, the only hit expected on the server is /installed.
        info.installStartMonitorUrls = new ArrayList<>();
        Intent intent = installIntent(apk, info);
        // In another process both binders arrive as proxies: the ad info binder can't be cast
        // and the callback binder has no local interface.
        IBinder callback = intent.getExtras().getBinder("extra_cross_process_callback");
        // A plain Binder relays every transaction to the real callback. Since it never attaches an
        // interface, queryLocalInterface gives null, and the activity must wrap it in Proxy.
        IBinder proxy = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return callback.transact(code, data, reply, flags);
            }
        };
        android.os.Bundle extras = intent.getExtras();
        // An empty Binder replaces the ad info binder, yet the installed monitor below still fires
        // with its header.
        extras.putBinder("extra_binder_ad_info", new Binder());
        extras.putBinder("extra_cross_process_callback", proxy);
        intent.replaceExtras(extras);

        ActivityController<Stub_Install_or_OpenApp_Translucent_Activity> controller = start(intent);
        // The wrapped proxy is what the activity keeps as remoteCallback.
        assertTrue(controller.get().remoteCallback instanceof RemoteInstallCallback.Stub.Proxy);

        controller.pause();
        install();
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        controller.resume();
        assertEquals(Arrays.asList(true), results);
        // The result arrives through Proxy, Binder and Stub, and the installed monitor fires with
        // its done header.
        assertEquals("/installed done", monitorHits.poll(10, TimeUnit.SECONDS));
    }
}
