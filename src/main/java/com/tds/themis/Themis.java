/*
 * Crash and hang reporting bridge between the app's Java side and a native library loaded by
 * ThemisLoader. Each initAll variant loads the library, optionally initializes it with a key, sets
 * THEMIS_INITED, sends the stored permit as a custom field and registers activity lifecycle
 * tracking; the reporting, custom-field and background calls do nothing until that flag is set.
 * initJava makes the singleton the default uncaught-exception handler, which hands the crash to
 * native handleException before delegating or killing the process. Lifecycle counting keeps
 * isAppForeground, pushes it to native through setAppBG and picks the delay threshold used by
 * isMainThreadBlocked.
 */
package com.tds.themis;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

public class Themis implements Thread.UncaughtExceptionHandler {
    public final static String TAG = "THEMIS";
    /**
     * Set by initAll and read by getCPUABI, IsMainNotResPonding and setWindowSecure; while it is
     * null the first two fall into their catch blocks and return "" and false.
     */
    public static Context m_ctx = null;
    private static ThemisCallBack m_callBack = null;
    /**
     * Head message's scheduled time minus the current uptime, in milliseconds; a negative value
     * means the message is overdue by that much.
     */
    private static long anrMessageWhen = 0;
    /**
     * Text of the last main-queue head message inspected by isMainThreadBlocked, left here for
     * later reading.
     */
    public static String anrMessageString = "";
    /**
     * Set only after the library load (and native init, where called) returned without throwing;
     * gates every report, custom-field, background and OneID call.
     */
    private static boolean THEMIS_INITED = false;

    private static final Themis instance;
    private boolean mRethrow;
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    /**
     * Overdue limits: a head message more than 10000 ms late in the background, or 2000 ms late in
     * the foreground, counts as a blocked main thread.
     */
    private static final long BACKGROUND_THRESHOLD = -1000 * 10;
    private static final long FOREGROUND_THRESHOLD = -1000 * 2;
    private static boolean isAppForeground = false;
    /**
     * Sent as the "permit" custom field only during initAll, so a value set afterwards is not sent
     * until initAll runs again.
     */
    private static String permit = null;

    static {
        instance = new Themis();
    }

    private Themis() {
    }

    public static Themis getInstance() {
        return instance;
    }

    /**
     * Uses the hidden ActivityThread.currentActivityThread().getApplication() through reflection,
     * so no Context argument is needed; any of the listed reflection failures yields null.
     */
    public static Context getContext() {
        Application app = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object currentThread = activityThread.getMethod("currentActivityThread").invoke(null);
            app = (Application) activityThread.getMethod("getApplication").invoke(currentThread);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
            return app;
        }
        return app;
    }


    /**
     * Each call registers a separate counter, so foreground state is tracked per registration.
     * The counter starts from the activity already started, if any, and foreground is set to match.
     */
    static void registerActivity(Application app) {
        // An Application is never an Activity, so this takes the reflection path and finds an
        // unpaused activity record; at most one already running activity is counted.
        final int started = getActivityFromContext(app) == null ? 0 : 1;
        isAppForeground = started == 1;
        // Ignored while THEMIS_INITED is false; every initAll sets the flag before calling here,
        // so the starting state reaches native.
        setAppBG(!isAppForeground);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int activityReferences = started;
            private boolean isActivityChangingConfigurations = false;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                try {
                    // Only the 0 to 1 step marks the app foreground. During a rotation the
                    // stopping activity sets the config-change flag, so the 1 to 0 and then 0 to 1
                    // steps are both skipped and no background/foreground flip is sent; the flag
                    // is only refreshed at the next stop.
                    if (++activityReferences == 1 && !isActivityChangingConfigurations) {
                        isAppForeground = true;
                        setAppBG(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == null)
                    return;
                try {
                    // Must be read before the decrement check so a configuration change is not
                    // reported as going to the background.
                    isActivityChangingConfigurations = activity.isChangingConfigurations();
                    if (--activityReferences == 0 && !isActivityChangingConfigurations) {
                        isAppForeground = false;
                        setAppBG(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Returns true only when sdkVersions is strictly greater than psVersions, comparing
     * dot-separated integer parts from the left; empty input gives false and a non-numeric part
     * throws NumberFormatException. Examples: "1.3" vs "1.2.9" gives true, "1.2.3" vs "1.2.3"
     * gives false.
     */
    public static boolean compareVersions(String sdkVersions, String psVersions) {
        boolean result = false;
        if (sdkVersions.equals("") || psVersions.equals(""))
            return result;
        String[] sdkVersionSplit = sdkVersions.split("\\.");
        String[] psVersionSplit = psVersions.split("\\.");

        if (sdkVersionSplit.length == psVersionSplit.length) {
            for (int i = 0; i < sdkVersionSplit.length; i++) {
                int j = Integer.parseInt(sdkVersionSplit[i]);
                int k = Integer.parseInt(psVersionSplit[i]);
                if (j > k) {
                    result = true;
                    break;
                } else if (j < k) {
                    result = false;
                    break;
                } else {
                    j = Integer.parseInt(sdkVersionSplit[i]);
                    k = Integer.parseInt(psVersionSplit[i]);
                }
            }
        } else if (sdkVersionSplit.length > psVersionSplit.length) {
            for (int i = 0; i < psVersionSplit.length; i++) {
                int j = Integer.parseInt(sdkVersionSplit[i]);
                int k = Integer.parseInt(psVersionSplit[i]);
                if (j > k) {
                    result = true;
                    break;
                } else if (j < k) {
                    result = false;
                    break;
                } else {
                    j = Integer.parseInt(sdkVersionSplit[i]);
                    k = Integer.parseInt(psVersionSplit[i]);
                    if (j == k && i == psVersionSplit.length - 1) {
                        for (i++; i < sdkVersionSplit.length; i++) {
                            j = Integer.parseInt(sdkVersionSplit[i]);
                            if (j != 0) {
                                return true;
                            } else {
                                if (i == sdkVersionSplit.length - 1) {
                                    return false;
                                }
                            }
                        }
                        result = true;
                        break;
                    }
                }

            }
        } else {
            for (int i = 0; i < sdkVersionSplit.length; i++) {
                int j = Integer.parseInt(sdkVersionSplit[i]);
                int k = Integer.parseInt(psVersionSplit[i]);
                if (j > k) {
                    result = true;
                    break;
                } else if (j < k) {
                    result = false;
                    break;
                } else {
                    j = Integer.parseInt(sdkVersionSplit[i]);
                    k = Integer.parseInt(psVersionSplit[i]);
                    if (j == k && sdkVersionSplit.length != 1 && i == sdkVersionSplit.length - 1) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取CPU ABI
     *
     * @return cpu abi
     */
    final static String getCPUABI() {
        String abi = "";
        try {
            Class<?> clazz = Class.forName("android.content.pm.ApplicationInfo");
            if (clazz != null) {
                Field field = clazz.getDeclaredField("primaryCpuAbi");
                if (field != null) {
                    field.setAccessible(true);
                    abi = (String) field.get(m_ctx.getApplicationInfo());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getCPUABI failed");
            e.printStackTrace();
        }

        return abi;
    }

    final static void setPermit(String str) {
        permit = str;
    }

    public static void initAll() {
        try {
            // A sandbox context is used only when both sandbox values are present; otherwise the
            // reflected Application is used. This variant never calls native InitThemis or
            // InitThemisByKey.
            if (SandboxRuntimeInfo.sandboxContext != null
                    && SandboxRuntimeInfo.sandboxPackageInfo != null) {
                m_ctx = SandboxRuntimeInfo.sandboxContext;
                LogUtil.init(m_ctx);
                // A null ABI makes the loader throw, so initialization stops before THEMIS_INITED
                // is set. An unlisted or empty ABI loads no library.
                ThemisLoader.LoadThemis(m_ctx);
            } else {
                m_ctx = getContext();
                LogUtil.init(m_ctx);
                ThemisLoader.LoadThemis(m_ctx);
            }
            // Reached only when loading did not throw; any earlier failure leaves reporting
            // silently disabled.
            THEMIS_INITED = true;
            if (permit != null) {
                addCustomField("permit", permit);
            }
            // The cast throws if the application context is not an Application; the flag is
            // already set by then, so reporting still works but foreground tracking is never
            // registered. Each successful call adds another lifecycle callback writing the same
            // isAppForeground.
            registerActivity((Application) m_ctx.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void initAll(String szKey, int szGroupId, String szGroupName) {
        try {
            m_ctx = getContext();
            LogUtil.init(m_ctx);
            Log.d(TAG, "start init Themis by Java");
            ThemisLoader.LoadThemis(m_ctx);

            // Native init must return normally before the flag is set.
            InitThemis(szKey, szGroupId, szGroupName);
            THEMIS_INITED = true;
            if (permit != null) {
                addCustomField("permit", permit);
            }
            registerActivity((Application) m_ctx.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void initAll(String key) {
        try {
            m_ctx = getContext();
            LogUtil.init(m_ctx);
            Log.d(TAG, "start init Themis by Java");
            ThemisLoader.LoadThemis(m_ctx);

            InitThemisByKey(key);
            THEMIS_INITED = true;
            if (permit != null) {
                addCustomField("permit", permit);
            }
            registerActivity((Application) m_ctx.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void initJavaHandler(boolean rethrow) {
        mRethrow = rethrow;
        // The previous handler is kept so it can be restored and delegated to from
        // uncaughtException.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            Log.e(TAG, "Undertaker setDefaultUncaughtExceptionHandler failed\n");
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Restoring the previous handler first means any later uncaught exception, including one
        // thrown during handleException, goes to that handler instead of back here.
        if (defaultHandler != null)
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        handleException(thread, ex);
        // With rethrow the saved handler finishes the crash; if there was none, nothing more runs.
        // Without rethrow the process kills itself, with System.exit(10) as a fallback exit.
        if (mRethrow) {
            if (defaultHandler != null)
                defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    public native void handleException(Thread thread, Throwable ex);

    public native static void InitThemis(String szKey, int szGroupId, String szGroupName);

    public native static void InitThemisByKey(String szKey);

    public native static void EventTracking(String szSceneId);

    public native static String get_themis_heartbeat(int type, long param);

    public native static void SetNativeCallback(long callback, long getExtraMessage);

    public native static void SetExceptionCallback(long callback);

    public native static void SetExtraCallbackEx(long callback);

    public native static void EnableDebugMode(boolean enable);

    public native static void setGameScene(int sceneType);

    public native static void setGamePlayerName(String name);

    public native static void ReportExceptionWithType(String name, String reason, String stack, int type, boolean reboot);

    public native static void ReportExceptionEx(String name, String reason, String stack, int type, boolean reboot, String ext, int len);

    public native static void TMInit(long callback);

    public native static void SetUseExtendCallback(boolean bUse);

    public native static void TMCR(String szId, boolean bJava);

    public native static void set_engine(boolean has_engine, boolean has_engine_js);

    public native static void set_app_bg(boolean isInBack);

    public native static String get_oneid_data();

    public native static String get_origin_oneid();

    public native static void addCustomFieldNative(String key, String val);

    public native static long get_proc_setGameScene();

    public native static long get_proc_setGamePlayerName();

    public native static long get_proc_EventTracking();

    public native static long get_proc_ReportExceptionWithType();

    public native static long get_proc_ReportExceptionEx();

    public native static long get_proc_InputData();

    public native static long get_proc_EnableDebugMode();

    public native static long get_proc_addCustomField();

    public native static void report_startup_plusin(String key, String val);

    public static void setCallback(ThemisCallBack callBack) {
        m_callBack = callBack;
    }

    /**
     * Always returns 0, whether or not a callback is set or it throws.
     */
    public static int onHandleThemisState(int event, String str) {
        try {
            if (m_callBack != null)
                m_callBack.onHandleThemisState(event, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * These relays return null when no callback is set or the callback throws an Exception.
     */
    public static String getExtraMessage() {
        try {
            if (m_callBack != null)
                return m_callBack.getExtraMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getExceptionMessage() {
        try {
            if (m_callBack != null)
                return m_callBack.getExceptionMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getExtraMessageEx(String key) {
        try {
            if (m_callBack != null)
                return m_callBack.getExtraMessageEx(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isApplicationForeground() {
        return isAppForeground;
    }

    public static boolean isMainThreadBlocked() {
        try {
            // Looper.getQueue() needs API level 23 or higher.
            MessageQueue myQueue = Looper.getMainLooper().getQueue();

            // Reads the private head of the main queue by reflection; any failure here is
            // swallowed and reported as not blocked.
            Field field = myQueue.getClass().getDeclaredField("mMessages");
            field.setAccessible(true);
            Message mMessage = (Message) field.get(myQueue);
            if (mMessage == null) {
                Log.d(TAG, "mMessage is null");
                return false;
            }

            anrMessageString = mMessage.toString();
            long when = mMessage.getWhen();
            // A when of 0 gives no scheduled time to measure against, so such a message is not
            // judged.
            if (when == 0)
                return false;

            // Example: when = 1000, now = 4000 gives -3000, below -2000 so blocked in the
            // foreground, but not below -10000 so not blocked in the background.
            anrMessageWhen = (when - SystemClock.uptimeMillis());
            return anrMessageWhen < (isApplicationForeground() ? FOREGROUND_THRESHOLD : BACKGROUND_THRESHOLD);
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean IsMainNotResPonding() {
        try {
            // Casting m_ctx to Application throws for other context types; the Throwable catch
            // then returns false.
            ActivityManager am = (ActivityManager) ((Application) m_ctx).getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.ProcessErrorStateInfo> errorStateList = am.getProcessesInErrorState();

            if (errorStateList == null)
                return false;

            // Order matters: the scan stops with false at the first NOT_RESPONDING entry of
            // another uid, even if this process's own entry comes later.
            for (ActivityManager.ProcessErrorStateInfo state : errorStateList) {
                if (state.uid != android.os.Process.myUid() &&
                        state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    return false;
                }
                if (state.pid == android.os.Process.myPid() &&
                        state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "[IsMainNotResPonding] error : " + e.getMessage());
        }
        return false;
    }

    public static void ReportException(String name, String reason, String stack, boolean reboot) {
        if (!THEMIS_INITED)
            return;

        // The two public wrappers differ only in the type code passed, 2 here and 4 for the custom
        // reports; with no extra payload, ext is null and len is 0.
        ReportExceptionEx(name, reason, stack, 2, reboot, null, 0);
    }

    public static void ReportCustomException(String name, String reason, String stack, boolean reboot) {
        if (!THEMIS_INITED)
            return;
        ReportExceptionEx(name, reason, stack, 4, reboot, null, 0);
    }

    public static void ReportCustomExceptionEx(String name, String reason, String stack, boolean reboot, String ext, int len) {
        if (!THEMIS_INITED)
            return;
        ReportExceptionEx(name, reason, stack, 4, reboot, ext, len);
    }

    /**
     * A null key is dropped and a null value is sent as ""; Exceptions from the native call are
     * swallowed.
     */
    public static void addCustomField(String key, String val) {
        if (!THEMIS_INITED || key == null)
            return;

        try {
            if (val == null) {
                val = "";
            }
            addCustomFieldNative(key, val);
        } catch (Exception e) {

        }
    }

    public static void setAppBG(boolean isInBack) {
        if (!THEMIS_INITED)
            return;
        set_app_bg(isInBack);
    }

    /**
     * Returns the native string as is, which may be null, whereas GetOneID maps null to "".
     */
    public static String GetOneidData() {
        if (!THEMIS_INITED)
            return "";
        return get_oneid_data();
    }


    public static String GetOneID() {
        if (!THEMIS_INITED)
            return "";
        String ret = get_origin_oneid();
        if (ret == null)
            ret = "";

        return ret;
    }

    public static void initJava(boolean rethrow) {
        Themis.getInstance().initJavaHandler(rethrow);
    }

    /**
     * Returns its argument if that is an Activity; otherwise walks ActivityThread.mActivities and
     * returns the first record whose paused flag is false, in the map's iteration order. Returns
     * null when there is none or any reflection step fails.
     */
    private static Activity getActivityFromContext(Object contextObj) {
        if (contextObj instanceof Activity) { return (Activity) contextObj; }
        try {
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            Object at = atClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = atClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Object activities = activitiesField.get(at);
            if (activities == null) { return null; }
            Collection<?> values = (Collection<?>) activities.getClass().getMethod("values").invoke(activities);
            for (Object activityRecord : values) {
                Field pausedField = activityRecord.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecord.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getActivityFromContext failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * True only means the flag change was posted to the UI thread; failures while applying it are
     * only logged. False when no unpaused activity is found or posting throws.
     */
    public static boolean setWindowSecure(final boolean enable) {
        final Activity activity = getActivityFromContext(m_ctx);
        if (activity == null) { return false; }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (enable) {
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        } else {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "setWindowSecure failed: " + e.getMessage());
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, "setWindowSecure exception: " + e.getMessage());
            return false;
        }
    }
}
