/*
 * A translucent activity that either opens an app that is already installed or hands an APK file
 * URI to the system installer, then works out whether the install went through.
 * createInstallIntent packs the ad data, callbacks and monitor lists into extras. onCreate unpacks
 * them, preferring the in-process InstallBinder and falling back to the cross-process callback.
 * After the installer starts, checkRunnable polls on retryDelays while onPause and onResume watch
 * for the user coming back. finishSuccess, handleUserCancel and startDeferredVerify each set the
 * shared finished flag first and return early if it is already set, so only the first one to run
 * reports a result. startDeferredVerify passes polling to DeferredInstallVerifier, which keeps
 * running on the main-looper handler after the activity has finished.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;

import com.tapsdk.tapad.AdTracker;
import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.ErrorReporter;
import com.tapsdk.tapad.FileUriProvider;
import com.tapsdk.tapad.InstallConfig;
import com.tapsdk.tapad.InstallErrorCode;
import com.tapsdk.tapad.MonitorSender;
import com.tapsdk.tapad.ObservabilityEventBuilder;
import com.tapsdk.tapad.ObservabilityManager;
import com.tapsdk.tapad.PackageUtils;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.SdkInitChecker;
import com.tapsdk.tapad.SdkStateInitializer;
import com.tapsdk.tapad.TapAdCore;
import com.tapsdk.tapad.internal.install.InstallBinder;
import com.tapsdk.tapad.internal.install.InstallCallbackHolder;
import com.tapsdk.tapad.internal.install.InstallEventLogger;
import com.tapsdk.tapad.internal.install.InstallHelper;
import com.tapsdk.tapad.internal.install.InstallTracker;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.ComprehensiveHeaders;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Stub_Install_or_OpenApp_Translucent_Activity extends Activity {
    /**
     * The counter starts at -1 and trackInstallStart decrements it before use, so the first
     * session id is -2 and each later one is one lower. A tracked session therefore has a non-zero
     * id, while 0 means no tracking was started and stopTracking is skipped.
     */
    public static final AtomicInteger sessionIdCounter = new AtomicInteger(-1);
    // Delays between successive install checks of checkRunnable
    public static final long[] retryDelays = {500, 2000, 5000, 8000};

    public AdInfo adInfo = null;
    public InstallCallbackHolder.InstallCallback installCallback = null;
    public RemoteInstallCallback remoteCallback = null;
    /**
     * An empty string means no package is known. onCreate fills it from the extras and then
     * overrides it with adInfo.appInfo.packageName when the in-process binder is available.
     */
    public String packageName = "";
    public String trackerId = "";
    /**
     * Long.MAX_VALUE marks a space id that was not supplied; sendMonitorUrls sends nothing while
     * the field still holds it.
     */
    public Long spaceId = Long.MAX_VALUE;
    public ArrayList<String> installMonitorUrls;
    public ArrayList<String> installedMonitorUrls;
    public ArrayList<DynamicHeader> installedMonitorHeaders;
    public ArrayList<DynamicHeader> installMonitorHeaders;
    /**
     * pauseCount and resumeCount let onResume react only to resumes that follow a pause, such as
     * the user coming back from the installer, and not to the first resume after onCreate.
     */
    public int pauseCount = 0;
    public int resumeCount = 0;
    /**
     * Elapsed-realtime timestamp of the latest onPause; -1 until the first pause.
     */
    public long lastPauseTime = -1L;
    public AdType adType = AdType.InterstitialAd;
    /**
     * These defaults remain when the extras do not carry the APK path and size.
     */
    public String installFilePath = "unknown";
    public long installFileSize = 0;
    /**
     * Stays -1 unless onCreate started an activity with a non-null adInfo; durations are computed
     * only when it is positive and are otherwise reported as 0.
     */
    public long installStartTime = -1L;
    /**
     * Guards the install event log in finishSuccess so it is written at most once per activity.
     */
    public boolean resultReported = false;
    public int sessionId = 0;
    /**
     * Whether the package was already present in onCreate. It chooses between the open path and
     * the install path and is passed to the trackers as alreadyInstalled.
     */
    public boolean packageInstalled = false;

    /**
     * Bound to the main looper and handed to DeferredInstallVerifier, so the verifier can keep
     * posting itself after the activity finishes.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no check has run yet; it is reset to -1 whenever polling stops.
     */
    public int retryIndex = -1;
    /**
     * Set by whichever of finishSuccess, handleUserCancel or startDeferredVerify runs first; the
     * others and any runs of checkRunnable already posted then do nothing.
     */
    public boolean finished = false;

    /**
     * Polls for the installed package while the installer is in front. onCreate posts the first
     * run right away, but only on the install path.
     */
    public final Runnable checkRunnable = new Runnable() {
        @Override
        public final void run() {
            if (finished) {
                return;
            }
            // Covers an activity that was closed by another path, such as the outer catch in
            // onCreate, before a posted run arrived.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // With an empty package name there is nothing to look up, so every check falls through
            // to the retry logic and ends in handleUserCancel.
            if (packageName != null && packageName.length() > 0
                    && PackageUtils.isPackageInstalled(Stub_Install_or_OpenApp_Translucent_Activity.this, packageName)) {
                finishSuccess();
                return;
            }

            // Example: the first run raises retryIndex from -1 to 0 and waits 500 ms, then the
            // next runs wait 2000, 5000 and 8000 ms. The fifth failed check makes retryIndex 4,
            // which equals the array length, so the install counts as cancelled about 15.5 seconds
            // after it started.
            retryIndex++;
            if (retryIndex >= retryDelays.length) {
                handleUserCancel(Stub_Install_or_OpenApp_Translucent_Activity.this);
            } else {
                handler.postDelayed(this, retryDelays[retryIndex]);
            }
        }
    };

    /**
     * Keeps checking after the activity has finished whether the package got installed,
     * and reports the result to the callback.
     */
    public static final class DeferredInstallVerifier implements Runnable {
        /**
         * The activity's main-looper handler; the verifier posts itself here after every tick that
         * finds nothing.
         */
        public final Handler handler;
        public final Context context;
        public final String packageName;
        public final AdInfo adInfo;
        public final AdType adType;
        public final long startTime;
        public final InstallCallbackHolder.InstallCallback installCallback;
        public final RemoteInstallCallback remoteCallback;
        public final int sessionId;
        /**
         * Both limits are read from InstallConfig once, when the verifier is built, so later
         * config changes do not affect a verifier that is already running.
         */
        public final int maxChecks;
        public final long intervalMs;
        /**
         * Counts the checks done so far; the first one runs one interval after startDeferredVerify
         * posts the verifier.
         */
        public int tickCount = 0;

        public DeferredInstallVerifier(Handler handler, Context context, String packageName,
                                AdInfo adInfo, AdType adType, long startTime,
                                InstallCallbackHolder.InstallCallback callback, RemoteInstallCallback remoteCallback, int sessionId) {
            this.handler = handler;
            this.context = context;
            this.packageName = packageName;
            this.adInfo = adInfo;
            this.adType = adType;
            this.startTime = startTime;
            this.installCallback = callback;
            this.remoteCallback = remoteCallback;
            this.sessionId = sessionId;
            this.maxChecks = InstallConfig.getMaxVerifyCount();
            this.intervalMs = InstallConfig.getVerifyIntervalMs();
        }

        @Override
        public final void run() {
            // Without a context the package cannot be checked, so failure is reported at once. The
            // in-process callback wins, the remote one is called only if its binder is still
            // alive, and any exception from either is dropped so the main looper keeps running.
            if (context == null) {
                InstallCallbackHolder.InstallCallback callback = installCallback;
                RemoteInstallCallback remote = remoteCallback;
                try {
                    if (callback != null) {
                        callback.onInstallResult(false);
                    } else if (remote != null && remote.asBinder().isBinderAlive()) {
                        remote.onInstallResult(false);
                    }
                } catch (Throwable ignored) {
                }
                return;
            }

            tickCount++;
            // This is an estimate and not a measured time. For example, with a 3000 ms interval
            // the third tick reports 9000 ms.
            long duration = tickCount * intervalMs;
            boolean installed = PackageUtils.checkPackageInstalled(context, packageName);
            if (installed) {
                if (sessionId != 0) {
                    // Ends the InstallTracker session that trackInstallStart opened, if one was
                    // opened.
                    InstallTracker.getInstance().stopTracking(sessionId);
                }
                long totalDuration = 0L;
                // startTime is the activity's installStartTime, so it is -1 when adInfo was null
                // at launch and the duration is then logged as 0.
                if (startTime > 0L) {
                    totalDuration = SystemClock.elapsedRealtime() - startTime;
                }
                InstallEventLogger.InstallEvent.Builder builder = new InstallEventLogger.InstallEvent.Builder();
                builder.packageName = packageName != null ? packageName : "unknown";
                builder.adInfo = adInfo;
                if (adInfo != null) {
                    builder.trackId = adInfo.trackId;
                    TrackBackData trackBackData = adInfo.trackBackData;
                    if (trackBackData != null) {
                        builder.trackBackData = trackBackData.data;
                    }
                }
                builder.adType = adType;
                builder.durationMs = totalDuration;
                builder.installMethod = "intent";
                builder.triggerSource = "video_page";
                // Marks this success as found after the activity closed, as opposed to the
                // activity_resume source that finishSuccess logs.
                builder.detectionSource = "deferred_verify";
                InstallEventLogger.log(builder.build());

                InstallCallbackHolder.InstallCallback callback = installCallback;
                RemoteInstallCallback remote = remoteCallback;
                try {
                    if (callback != null) {
                        callback.onInstallResult(true);
                    } else if (remote != null && remote.asBinder().isBinderAlive()) {
                        remote.onInstallResult(true);
                    }
                } catch (Throwable ignored) {
                }
                return;
            }

            // The verifier gives up after maxChecks ticks, which is about maxChecks times
            // intervalMs after it was first posted. It reports an uncertain install and then gives
            // the callback false.
            if (tickCount >= maxChecks) {
                String appSource = null;
                String trackId = null;
                if (adInfo != null) {
                    TrackBackData trackBackData = adInfo.trackBackData;
                    appSource = trackBackData != null ? trackBackData.data : null;
                    trackId = adInfo.trackId;
                }
                ObservabilityManager observabilityManager = ObservabilityManager.getInstance();
                String reportedPackageName = packageName != null ? packageName : "unknown";
                // The event is sent only when observability is enabled. An error while building or
                // sending it is logged, and the callback still gets its false result below.
                if (observabilityManager.enabled) {
                    try {
                        ObservabilityEventBuilder observabilityEventBuilder = new ObservabilityEventBuilder()
                                .setTrackBackData(appSource)
                                .setTrackId(trackId)
                                .setAdType(adType);
                        observabilityEventBuilder.params.put("package_name", reportedPackageName);
                        observabilityEventBuilder.params.put("verify_duration_ms", duration);
                        observabilityEventBuilder.params.put("install_method", "intent");

                        observabilityManager.trackEvent("709f475f", observabilityEventBuilder.setExtra(null).build());
                    } catch (Exception e) {
                        TapADLogger.e("ObservabilityManager: Error tracking install_uncertain", e);
                    }
                }

                InstallCallbackHolder.InstallCallback callback = installCallback;
                RemoteInstallCallback remote = remoteCallback;
                try {
                    if (callback != null) {
                        callback.onInstallResult(false);
                    } else if (remote != null && remote.asBinder().isBinderAlive()) {
                        remote.onInstallResult(false);
                    }
                } catch (Throwable ignored) {
                }
                return;
            }

            // Not installed yet and checks remain, so another tick is scheduled one interval
            // later.
            handler.postDelayed(this, intervalMs);
        }
    }

    /**
     * Called from onResume when the user comes back and the package is not yet seen as installed.
     * Checking continues in the background and the activity closes at once.
     */
    public final void startDeferredVerify() {
        if (finished) {
            return;
        }
        // Setting finished first stops checkRunnable runs that are already posted, and it makes
        // any later finishSuccess or handleUserCancel return early.
        finished = true;
        handler.removeCallbacks(checkRunnable);
        retryIndex = -1;

        // The callbacks pass to the verifier. The fields are cleared so the finishing activity no
        // longer holds them and cannot call them a second time.
        InstallCallbackHolder.InstallCallback callback = installCallback;
        RemoteInstallCallback remote = remoteCallback;
        installCallback = null;
        remoteCallback = null;

        if (packageName != null && !packageName.isEmpty()) {
            // Uses the application context so that the verifier, which outlives this activity,
            // does not keep the activity as its context.
            DeferredInstallVerifier verifier = new DeferredInstallVerifier(
                    handler,
                    getApplicationContext(),
                    packageName,
                    adInfo,
                    adType,
                    installStartTime,
                    callback,
                    remote,
                    sessionId
            );
            handler.postDelayed(verifier, verifier.intervalMs);
        } else {
            // Without a package name nothing can be verified, so failure is reported straight
            // away, using the same callback preference as the verifier.
            try {
                if (callback != null) {
                    callback.onInstallResult(false);
                } else if (remote != null && remote.asBinder().isBinderAlive()) {
                    remote.onInstallResult(false);
                }
            } catch (Throwable ignored) {
            }
        }
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkStateInitializer.ActivityInitializer.init(this);
        setContentView(R.layout.tapad_install_foward);

        try {
            // Each group of extras is read in its own try block, so a bad extra leaves the field
            // defaults in place and does not stop the binder lookup.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                try {
                    this.packageName = bundle.getString("extra_package_name", "");
                    this.trackerId = bundle.getString("extra_tracker_id", "");
                    this.spaceId = bundle.getLong("extra_space_id", Long.MAX_VALUE);
                    bundle.getInt("extra_sample_ratio", Integer.MAX_VALUE);
                    this.installMonitorUrls = bundle.getStringArrayList("extra_install_monitor_urls");
                    this.installedMonitorUrls = bundle.getStringArrayList("extra_installed_monitor_urls");
                    this.installedMonitorHeaders = bundle.getParcelableArrayList("extra_installed_monitor_header_list");
                    this.installMonitorHeaders = bundle.getParcelableArrayList("extra_install_monitor_header_list");
                    String adTypeStr = bundle.getString("extra_ad_type");
                    if (adTypeStr != null && adTypeStr.length() > 0) {
                        try {
                            // An ad type name that is not a known constant falls back to
                            // InterstitialAd.
                            this.adType = AdType.valueOf(adTypeStr);
                        } catch (IllegalArgumentException e) {
                            this.adType = AdType.InterstitialAd;
                        }
                    }
                    this.installFilePath = bundle.getString("extra_install_file_path", "unknown");
                    this.installFileSize = bundle.getLong("extra_install_file_size", 0);
                } catch (Throwable ignored) {
                }

                try {
                    // In the same process getBinder returns the InstallBinder object itself. In
                    // another process it returns a proxy, the cast throws, and the catch below
                    // uses the cross-process callback.
                    InstallBinder binderAdInfo = (InstallBinder) bundle.getBinder("extra_binder_ad_info");
                    if (binderAdInfo != null) {
                        this.adInfo = binderAdInfo.adInfo;
                        if (this.adInfo != null && this.adInfo.appInfo != null) {
                            // The package name from the ad overrides the one passed as an extra.
                            this.packageName = this.adInfo.appInfo.packageName;
                        }
                        this.installCallback = binderAdInfo.callback;
                    }
                } catch (Throwable binderError) {
                    // The in-process binder is not available here, use the cross-process callback instead
                    IBinder crossBinder = bundle.getBinder("extra_cross_process_callback");
                    if (crossBinder != null) {
                        // queryLocalInterface returns the local object when caller and callee
                        // share a process; otherwise it returns null and the raw binder is wrapped
                        // in a Proxy.
                        IInterface localInterface = crossBinder.queryLocalInterface("com.tapsdk.tapad.stub.activity.IInstallCallback");
                        this.remoteCallback = localInterface instanceof RemoteInstallCallback
                                ? (RemoteInstallCallback) localInterface
                                : new RemoteInstallCallback.Stub.Proxy(crossBinder);
                    }
                }
            }

            // Decides which path to take: open the installed app, or install the APK.
            if (this.packageName != null && this.packageName.length() > 0) {
                this.packageInstalled = PackageUtils.isPackageInstalled(this, this.packageName);
            }

            Intent intent;
            boolean isFromInstalledOpt;

            if (this.packageInstalled) {
                if (this.packageName == null || this.packageName.length() == 0) {
                    throw new IllegalArgumentException("packageName is null!");
                } else {
                    try {
                        intent = this.getPackageManager().getLaunchIntentForPackage(this.packageName);
                        isFromInstalledOpt = true;
                    } catch (Throwable possibleSecurity) {
                        throw new RuntimeException(possibleSecurity);
                    }
                }
            } else {
                Uri fileUri = this.getIntent().getData();
                if (fileUri == null) {
                    // A missing URI is reported and the activity finishes. The null check that
                    // follows then throws into the outer catch, which calls finish again.
                    reportInstallFailure(this.adInfo,
                                         InstallErrorCode.FAIL_TO_GET_INSTALL_FILE_URI,
                                         "uri_invalid",
                                         "uri is not valid");
                    finish();
                }
                if (fileUri == null) {
                    throw new IllegalArgumentException("fileUri is illegal!");
                } else {
                    // A VIEW intent with the APK MIME type opens the system package installer, and
                    // the read grant lets it open the content URI.
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(
                            fileUri,
                            "application/vnd.android.package-archive"
                    );
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    isFromInstalledOpt = false;
                }
            }

            if (intent != null) {
                // setFlags replaces every flag set earlier, which is why the read grant is given
                // again here together with NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    // Request code 1001 is the one onActivityResult checks for.
                    this.startActivityForResult(intent, 1001);

                    // Gives this activity its sessionId, which finishSuccess and handleUserCancel
                    // later use to stop tracking.
                    trackInstallStart();

                    AdInfo adInfoForTracking = this.adInfo;
                    if (adInfoForTracking != null) {
                        this.installStartTime = SystemClock.elapsedRealtime();
                        String filePath = installFilePath != null ? installFilePath : "unknown";
                        AdTracker.trackInstallStart(adInfoForTracking, adType, filePath, installFileSize, "video_page", packageInstalled);
                    }
                    // Only the install path polls; the open path finishes further down.
                    if (!isFromInstalledOpt) handler.post(checkRunnable);
                } catch (Throwable throwable) {
                    // A failure to start the installer is reported, but a failure to launch an
                    // installed app is not. In both cases the activity stays open with no poll
                    // running.
                    if (!isFromInstalledOpt) {
                        reportInstallFailure(this.adInfo,
                                             2,
                                             "installer_start_exception",
                                             throwable.getMessage());
                    }
                }

                // On the open path the app open is recorded and the activity finishes at once,
                // without calling any install callback.
                if (isFromInstalledOpt) {
                    try {
                        AdInfo currentAdInfo = this.adInfo;
                        String appSource = null;
                        if (currentAdInfo != null) {
                            TrackBackData trackBackData = currentAdInfo.trackBackData;
                            if (trackBackData != null) {
                                appSource = trackBackData.data;
                            }
                        }
                        String trackId = currentAdInfo != null ? currentAdInfo.trackId : null;
                        ObservabilityManager.getInstance().trackAppOpen(appSource, trackId, this.packageName);
                    } catch (Throwable ignored) {
                    }
                    this.finish();
                }
            }
        } catch (Throwable throwable) {
            this.finish();
        }

        // Report the install-start monitors, falling back to the URLs passed as extras
        AdInfo currentAdInfo = this.adInfo;
        // Monitors from the ad take priority. The URL lists from the extras are sent only through
        // sendMonitorUrls, which requires adInfo to be null. This block runs even when onCreate
        // has already called finish.
        if (currentAdInfo != null && currentAdInfo.installStartMonitorUrls != null
                && currentAdInfo.installStartMonitorUrls.size() > 0) {
            MonitorSender.MonitorSenderHolder.INSTANCE.report(currentAdInfo.installStartMonitorUrls,
                                    null,
                                    currentAdInfo.getInstallStartMonitorHeaderListWrapper());
        } else if (installMonitorUrls != null && installMonitorUrls.size() > 0) {
            this.sendMonitorUrls(false);
        }
    }

    /**
     * Builds the explicit intent that starts this activity. Both the in-process binder and a
     * cross-process callback are attached, so onCreate can use whichever one works in its process.
     */
    public static Intent createInstallIntent(Context context, File file, AdInfo adInfo, InstallCallbackHolder.InstallCallback callback, AdType adType) {
        Intent intent = new Intent(context, Stub_Install_or_OpenApp_Translucent_Activity.class);
        Uri fileUri = null;
        try {
            // If the URI cannot be built, the intent is still returned with null data, and
            // onCreate then reports FAIL_TO_GET_INSTALL_FILE_URI and closes.
            fileUri = FileUriProvider.getUriForFile(context, file);
        } catch (Throwable t) {
            ErrorReporter.report(InstallErrorCode.FAIL_TO_GET_INSTALL_FILE_URI, t, Collections.emptyMap());
        }
        try {
            intent.setData(fileUri);

            if (adInfo != null) {
                Bundle bundle = new Bundle();

                bundle.putBinder("extra_binder_ad_info", new InstallBinder(adInfo, callback));

                bundle.putBinder("extra_cross_process_callback", new CrossProcessCallback(callback));

                try {
                    // A null appInfo throws here and the catch skips all the remaining extras, but
                    // the two binders added above are kept.
                    bundle.putString("extra_package_name", adInfo.appInfo.packageName);

                    bundle.putString("extra_tracker_id", adInfo.trackId);
                    bundle.putLong("extra_space_id", adInfo.spaceId);
                    bundle.putInt("extra_sample_ratio", adInfo.sampleRatioInstall);
                    // These casts need the monitor lists to be ArrayLists; any other List type
                    // throws and leaves the extras that follow unset.
                    bundle.putStringArrayList("extra_install_monitor_urls", (ArrayList<String>) adInfo.installStartMonitorUrls);
                    bundle.putStringArrayList("extra_installed_monitor_urls", (ArrayList<String>) adInfo.installedMonitorUrls);

                    ComprehensiveHeaders headers = adInfo.comprehensiveHeaders;
                    if (headers != null) {
                        bundle.putParcelableArrayList("extra_install_monitor_header_list", headers.installStartMonitorHeaders);
                        bundle.putParcelableArrayList("extra_installed_monitor_header_list", headers.installedMonitorHeaders);
                    }
                    if (adType != null) {
                        bundle.putString("extra_ad_type", adType.name());
                    }
                    if (file != null) {
                        bundle.putString("extra_install_file_path", file.getAbsolutePath());
                        // For a file that does not exist, File.length returns 0, which also
                        // matches the default size read in onCreate.
                        bundle.putLong("extra_install_file_size", file.length());
                    }
                } catch (Throwable ignored) {
                }

                intent.putExtras(bundle);
            }
        } catch (Throwable ignored) {
        }
        return intent;
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == 1001 && result != null) {
            result.toString();
            Bundle resultBundle = result.getExtras();
            if (resultBundle != null) {
                result.toString();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The first resume after onCreate sees pauseCount 0 and is ignored. Each resume that
        // follows a pause is handled once, and because finished is then set, later resumes do
        // nothing.
        if (resumeCount < pauseCount) {
            resumeCount++;

            long currentTime = SystemClock.elapsedRealtime();
            // The package check runs only if the pause lasted more than 500 ms. After a 300 ms
            // pause, for example, an installed package is still found, but by the deferred
            // verifier and not here.
            if (currentTime - lastPauseTime > 500
                    && PackageUtils.isPackageInstalled(this, packageName)) {
                finishSuccess();
                return;
            }
            startDeferredVerify();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops only the foreground polling; a DeferredInstallVerifier that is already posted is a
        // separate runnable and keeps running.
        handler.removeCallbacks(checkRunnable);
        retryIndex = -1;
    }

    @Override
    public final void onPause() {
        super.onPause();
        pauseCount++;
        // Recorded so onResume can measure how long the user was away.
        lastPauseTime = SystemClock.elapsedRealtime();
    }

    /**
     * Called by checkRunnable and onResume once the package is seen as installed, and only the
     * first call does anything.
     */
    public final void finishSuccess() {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(checkRunnable);
        retryIndex = -1;
        if (sessionId != 0) {
            InstallTracker.getInstance().stopTracking(sessionId);
        }

        // Installed monitors from the extras are sent here only when there is no adInfo, which is
        // the same condition that sendMonitorUrls checks.
        if (adInfo == null) {
            if (installedMonitorUrls != null && installedMonitorUrls.size() > 0) {
                sendMonitorUrls(true);
            }
        }

        if (!resultReported) {
            long duration = 0L;
            if (installStartTime > 0L) {
                duration = SystemClock.elapsedRealtime() - installStartTime;
            }

            InstallEventLogger.InstallEvent.Builder eventBuilder = new InstallEventLogger.InstallEvent.Builder();
            eventBuilder.packageName = packageName != null ? packageName : "unknown";
            eventBuilder.adInfo = adInfo;
            if (adInfo != null) {
                eventBuilder.trackId = adInfo.trackId;
                TrackBackData trackBackData = adInfo.trackBackData;
                if (trackBackData != null) {
                    eventBuilder.trackBackData = trackBackData.data;
                }
            }
            eventBuilder.adType = adType;
            eventBuilder.durationMs = duration;
            eventBuilder.installMethod = "intent";
            eventBuilder.triggerSource = "video_page";
            eventBuilder.alreadyInstalled = packageInstalled;
            eventBuilder.detectionSource = "activity_resume";
            // Without an ad, the tracker id from the extras is used as the track id.
            if (adInfo == null && trackerId != null && !trackerId.isEmpty()) {
                eventBuilder.trackId = trackerId;
            }
            InstallEventLogger.log(eventBuilder.build());
            resultReported = true;
        }

        // The in-process callback is preferred and cleared after use. The remote one is called
        // only if its binder is alive, and its errors are dropped.
        InstallCallbackHolder.InstallCallback callback = installCallback;
        if (callback != null) {
            callback.onInstallResult(true);
            installCallback = null;
        } else {
            RemoteInstallCallback remote = remoteCallback;
            if (remote != null) {
                try {
                    if (remote.asBinder().isBinderAlive()) {
                        remote.onInstallResult(true);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        finish();
    }

    /**
     * Static, and takes the activity explicitly; checkRunnable calls it when all retry delays are
     * used up without finding the package.
     */
    public static void handleUserCancel(Stub_Install_or_OpenApp_Translucent_Activity activity) {
        if (activity.finished) {
            return;
        }
        activity.finished = true;
        activity.handler.removeCallbacks(activity.checkRunnable);
        activity.retryIndex = -1;
        if (activity.sessionId != 0) {
            InstallTracker.getInstance().stopTracking(activity.sessionId);
        }

        String tempPackageName = activity.packageName;
        if (tempPackageName == null) {
            tempPackageName = "unknown";
        }
        AdInfo adInfo = activity.adInfo;
        String appSource = null;
        String trackId = null;
        if (adInfo != null) {
            trackId = adInfo.trackId;
            TrackBackData trackBackData = adInfo.trackBackData;
            if (trackBackData != null) {
                appSource = trackBackData.data;
            }
            // The package name from the ad overrides the activity's own field, which in turn falls
            // back to unknown.
            if (adInfo.appInfo != null && adInfo.appInfo.packageName != null) {
                tempPackageName = adInfo.appInfo.packageName;
            }
        }
        AdType adType = activity.adType;
        boolean alreadyInstalled = activity.packageInstalled;
        if (adInfo == null && activity.trackerId != null && !activity.trackerId.isEmpty()) {
            trackId = activity.trackerId;
        }
        InstallHelper.onInstallAborted(tempPackageName);
        // With trackBackData the full ad tracker is used. Without it, the observability fallback
        // runs if at least one of appSource or trackId is known, and otherwise no failure event is
        // sent, though the callback still gets false.
        if (adInfo != null && adInfo.trackBackData != null) {
            AdType currentAdType = adType != null ? adType : AdType.InterstitialAd;
            AdTracker.trackInstallFailure(adInfo, currentAdType, 4, "user cancel", "user_cancel", "intent", "video_page", alreadyInstalled, "install_activity");
        } else if (appSource != null || trackId != null) {
            try {
                Map<String, Object> extra = new HashMap<>();
                extra.put("download_type", "apk");
                extra.put("install_type", "apk");
                extra.put("fail_reason", "user_cancel");
                extra.put("install_method", "intent");
                extra.put("detection_source", "fallback");
                extra.put("trigger_source", "video_page");
                ObservabilityManager.getInstance().trackInstallFailure(appSource, trackId, adType, tempPackageName, 4, "user cancel", extra);
            } catch (Throwable ignored) {
            }
        }

        InstallCallbackHolder.InstallCallback callback = activity.installCallback;
        if (callback != null) {
            callback.onInstallResult(false);
            activity.installCallback = null;
        } else {
            RemoteInstallCallback remote = activity.remoteCallback;
            if (remote != null) {
                try {
                    if (remote.asBinder().isBinderAlive()) {
                        remote.onInstallResult(false);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        activity.finish();
    }

    /**
     * Records a failed install without finishing the activity or calling the install callbacks;
     * callers finish the activity themselves if they need to.
     */
    public final void reportInstallFailure(AdInfo adInfo, int errorCode, String eventCode, String errorMessage) {
        // The message falls back to eventCode. For example, a thrown exception with a null message
        // is reported as installer_start_exception.
        String message = errorMessage != null ? errorMessage : eventCode;

        String currentPackageName = this.packageName;
        if (currentPackageName == null) {
            currentPackageName = "unknown";
        }

        String appSource = null;
        String trackId = null;
        if (adInfo != null) {
            trackId = adInfo.trackId;
            TrackBackData trackBackData = adInfo.trackBackData;
            if (trackBackData != null) {
                appSource = trackBackData.data;
            }
            if (adInfo.appInfo != null && adInfo.appInfo.packageName != null) {
                currentPackageName = adInfo.appInfo.packageName;
            }
        }
        AdType currentAdType = this.adType;
        boolean alreadyInstalled = this.packageInstalled;
        if (adInfo == null && this.trackerId != null && !this.trackerId.isEmpty()) {
            trackId = this.trackerId;
        }

        // The abort is passed to InstallHelper before any reporting, whichever reporting branch is
        // taken.
        InstallHelper.onInstallAborted(currentPackageName);
        if (adInfo != null && adInfo.trackBackData != null) {
            AdType reportedAdType = currentAdType != null ? currentAdType : AdType.InterstitialAd;
            AdTracker.trackInstallFailure(adInfo, reportedAdType, errorCode, message, eventCode, "intent", "video_page", alreadyInstalled, "install_activity");
        } else if (appSource != null || trackId != null) {
            try {
                Map<String, Object> extra = new HashMap<>();
                extra.put("download_type", "apk");
                extra.put("install_type", "apk");
                extra.put("fail_reason", eventCode);
                extra.put("install_method", "intent");
                extra.put("detection_source", "fallback");
                extra.put("trigger_source", "video_page");
                ObservabilityManager.getInstance().trackInstallFailure(appSource, trackId, currentAdType, currentPackageName, errorCode, message, extra);
            } catch (Throwable ignored) {
            }
        }
    }

    public final void sendMonitorUrls(boolean installed) {
        SdkInitChecker.check();
        String trackerId = this.trackerId;
        // Monitors go out only for launches without an ad that still carry a non-empty tracker id
        // and a supplied space id; the flag then picks the install-start lists or the installed
        // lists.
        boolean result = this.adInfo == null && trackerId != null && trackerId.length() > 0
                && this.spaceId.longValue() != Long.MAX_VALUE;
        if (result) {
            if (!installed) {
                MonitorSender.MonitorSenderHolder.INSTANCE.report(this.installMonitorUrls, null, this.installMonitorHeaders);
            } else {
                MonitorSender.MonitorSenderHolder.INSTANCE.report(this.installedMonitorUrls, null, this.installedMonitorHeaders);
            }
        }
    }

    /**
     * Called from onCreate just after the installer or app is started. It opens a tracking session
     * only when a package name is known; otherwise sessionId stays 0 and the stopTracking calls
     * are skipped.
     */
    public final void trackInstallStart() {
        if (packageName != null && !packageName.isEmpty()) {
            sessionId = sessionIdCounter.decrementAndGet();
            InstallTracker.getInstance().startTracking(sessionId, packageName, adInfo, adType, installCallback, installFileSize, "video_page", packageInstalled);
            TapAdCore.getInstance().onInstallStarted();
        }
    }
}
