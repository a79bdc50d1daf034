/*
 * Drives each library from the host's side inside one Robolectric test, printing every result
 * through print. It fakes a back camera and runs the webcam through preview sizing, play, focus
 * and stop. It registers a Themis callback, initialises Themis and reports an exception. It opens
 * the install activity with an empty APK for a package the test device lacks, starts a two-second
 * countdown overlay before the ad page it should cover exists, and sets and reads back audio
 * engine settings. All sections share one application and the game activity, and queued work runs
 * only where the test advances loopers with idle() or idleMainLooper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Looper;
import android.util.Size;

import com.MineRix.EasyWebCam.EasyWebCam;
import com.MineRix.EasyWebCam.NatInterface;
import com.cybera.audio360.DirectionalProps;
import com.cybera.audio360.EngineInitSettings;
import com.cybera.audio360.Experimental;
import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.OverlayConfig;
import com.tapsdk.tapad.SdkStateInitializer;
import com.tapsdk.tapad.group.ads.OverlayController;
import com.tapsdk.tapad.group.ads.OverlayHost;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;
import com.tds.themis.Themis;
import com.tds.themis.ThemisCallBack;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part around the four libraries, the Unity game and Android (Robolectric), and
 * prints what each call returned. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private static void print(String call, Object result) {
		System.out.println(call + " -> " + result);
	}

	/**
	 * Runs four passes over every looper. A task that posts to a looper already idled in the same
	 * pass still runs in a later pass, but a chain longer than four hops stays queued.
	 */
	private static void idle() {
		for (int i = 0; i < 4; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so it is a live, resumed
		// activity when handed to Unity and to the SDK.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		// EasyWebCam: Unity's current activity and a back camera on the device.
		UnityPlayer.currentActivity = game;
		CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics camera = Shadow.extract(back);
		camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		// A rotation of 90 degrees is what a sensor mounted sideways reports; the preview then
		// needs turning to be upright.
		camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		camera.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		// The active array is 4000x3000, a 4:3 sensor.
		camera.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
		// One autofocus region is allowed, so a focus request may carry a single metering area.
		camera.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
		// The map lists 1280x720 for YUV_420_888, plus 640x480 and 1280x720 in the builder's
		// default format, so the 800x600 asked for below matches none of them exactly.
		camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
				.addOutputSize(new Size(640, 480)).addOutputSize(new Size(1280, 720)).build());
		// Registered under id "0" before EasyWebCam.instance() and Play(), so any camera lookup
		// they make already finds it.
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);

		EasyWebCam webcam = EasyWebCam.instance();
		print("EasyWebCam.setPreviewResolution(800, 600)", Arrays.toString(webcam.setPreviewResolution(800, 600)));
		webcam.Play();
		// Runs what Play() left queued on the loopers before the flag count is read.
		idle();
		print("EasyWebCam.getflagCount() after Play()", webcam.getflagCount());
		// Two-element arrays passed to GetWidthAndHeight and printed after it, next to its return
		// value.
		int[] size = new int[2];
		int[] shown = new int[2];
		print("NatInterface.GetWidthAndHeight", NatInterface.GetWidthAndHeight(size, shown)
				+ " " + Arrays.toString(size) + " shown as " + Arrays.toString(shown));
		print("EasyWebCam.tapToFocus()", webcam.tapToFocus());
		webcam.Stop();
		print("NatInterface.TestAddFloat(1.5, 2.25)", NatInterface.TestAddFloat(1.5f, 2.25f));

		// Themis: Android sets the ABI on a device; the game initialises and reports.
		app.getApplicationInfo().primaryCpuAbi = Build.SUPPORTED_ABIS[0];
		// getExtraMessage gives fixed text; the other two getters return null.
		Themis.setCallback(new ThemisCallBack() {
			public void onHandleThemisState(int event, String val) { print("Themis.onHandleThemisState", val); }
			public String getExtraMessage() { return "scene=example"; }
			public String getExceptionMessage() { return null; }
			public String getExtraMessageEx(String dllName) { return null; }
		});
		Themis.initAll("example-key");
		Themis.addCustomField("player", "tester");
		// The third argument is an empty string and the flag is false.
		Themis.ReportException("ExampleError", "reported by the example", "", false);
		print("Themis.GetOneID()", Themis.GetOneID());

		// Install-or-open: the ad hands over an APK of an app that is not installed.
		File apk = new File(app.getCacheDir(), "game.apk");
		// createNewFile leaves a zero-byte file; it returns false if the file already exists, and
		// that result is ignored.
		apk.createNewFile();
		AdInfo ad = new AdInfo();
		ad.trackId = "example-track";
		ad.appInfo = new AppInfo();
		// The package-manager lookup for this name fails on the test device, so
		// PackageUtils.isPackageInstalled reports false for it.
		ad.appInfo.packageName = "com.example.game";
		// The lambda is the InstallCallback; its boolean result is printed when the activity
		// reports it.
		Intent intent = Stub_Install_or_OpenApp_Translucent_Activity.createInstallIntent(app, apk, ad,
				installed -> print("InstallCallback.onInstallResult", installed), AdType.InterstitialAd);
		Stub_Install_or_OpenApp_Translucent_Activity install = Robolectric
				.buildActivity(Stub_Install_or_OpenApp_Translucent_Activity.class, intent).setup().get();
		// getNextStartedActivityForResult returns null if the activity started nothing for a
		// result, and reading .intent would then throw NullPointerException.
		print("installer started", shadowOf(install).getNextStartedActivityForResult().intent);
		// Nobody installs it: the checks give up as a user cancel.
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);

		// Countdown badge over the ad page that the game opens; the game initialises the SDK first.
		SdkStateInitializer.ActivityInitializer.init(game);
		// A countdown of 2 seconds with the text "Reward"; the host targets Activity.class, and
		// ActivityMatcher.matches uses isInstance, so any activity matches.
		OverlayController overlay = new OverlayController(new OverlayConfig(2, "Reward"), game,
				new OverlayController.OverlayListener() {
					public void onShow(OverlayController controller) { print("OverlayListener", "onShow"); }
					public void onComplete(OverlayController controller) { print("OverlayListener", "onComplete"); }
					public void onClick(OverlayController controller) { print("OverlayListener", "onClick"); }
				}, new OverlayHost(Activity.class));
		// Started while only the game activity exists; the ad page is built afterwards.
		overlay.start();
		Activity adPage = Robolectric.buildActivity(Activity.class).setup().get();
		// Prints true only if the badge was attached to the decor view of the activity built after
		// start().
		print("badge shown on the ad page", overlay.overlayView.getParent() == adPage.getWindow().getDecorView());
		// Advances the main looper by the full two-second countdown.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		overlay.release();

		// audio360: engine settings set and read back.
		EngineInitSettings settings = new EngineInitSettings();
		Experimental experimental = new Experimental();
		experimental.setUseFba(true);
		// The cast is needed because 2 is an int literal and the setter takes a short.
		experimental.setFbaNumThreads((short) 2);
		settings.setExperimental(experimental);
		print("EngineInitSettings.getExperimental()", "useFba=" + settings.getExperimental().getUseFba()
				+ " fbaNumThreads=" + settings.getExperimental().getFbaNumThreads());
		DirectionalProps props = new DirectionalProps(0.5f, 60f);
		print("DirectionalProps", "effectLevel=" + props.getEffectLevel() + " coneArea=" + props.getConeArea());
		// delete() is called on each object only after its values were printed.
		props.delete();
		settings.delete();
	}
}
