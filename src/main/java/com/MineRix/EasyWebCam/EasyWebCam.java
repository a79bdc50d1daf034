/*
 * Drives one Camera2 device for a Unity player and streams its YUV_420_888 frames as byte arrays
 * into native code. The constructor lists cameras that can output YUV_420_888 and reads the first
 * camera's sensor orientation. It also pushes a display orientation to native code.
 * setPreviewResolution fixes the size that createCameraPreview later reads, so it belongs before
 * Play. Play opens the device on a background thread, onOpened builds an ImageReader session, and
 * onConfigured starts a repeating preview request. Each frame is converted on that thread and
 * posted to the constructing thread for NatInterface.DisposeCamData, while Stop, SwitchCamera,
 * tapToFocus and setTorchEnabled all change the same device, session and request builder.
 */
package com.MineRix.EasyWebCam;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class EasyWebCam {
	/**
	 * Holds the most recent object: every constructor call overwrites it, and instance() creates
	 * one only while it is null.
	 */
	public static EasyWebCam instance = null;

	private int externalTexID;
	public static final String CAMERA_FRONT = "1";
	public static final String CAMERA_BACK = "0";
	/**
	 * Shared table from Surface.ROTATION_* values to degrees, refilled by setActiveOrientation
	 * whenever the camera mode changes and read by getCameraOrientation.
	 */
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	private static final int REQUEST_CAMERA_PERMISSION = 200;
	ImageReader imageReader;
	ByteBuffer pixelBuffer;
	private CameraDevice cameraDevice;
	private CameraCaptureSession cameraCaptureSession;
	private CaptureRequest.Builder captureRequestBuilder;

	// Before any application code is executed, load this library
	static {
		// Runs once when the class is initialised, so the native methods in NatInterface are
		// linked before the constructor calls setCameraOrientation.
		System.loadLibrary("EasyWebCam");
		instance = null;
	}

	public static EasyWebCam instance() {
		if (instance == null) {
			instance = new EasyWebCam();
		}
		return instance;
	}

	/**
	 * Shows a long toast with the current flagCount and the value returned by
	 * NativeGL.getExternalTexture, so the progress marker can be read on the device.
	 */
	public void testTotask() {
		int gt = NativeGL.getExternalTexture();
		Toast.makeText(UnityPlayer.currentActivity, "支持支持.... " + flagCount + "NativeGL.getExternalTexture() is " + gt, Toast.LENGTH_LONG)
				.show();

	}

	/**
	 * Must run on a thread that has a Looper, because startBackgroundThread binds
	 * operationsHandler to the calling thread and converted frames are later delivered there.
	 */
	public EasyWebCam() {
        instance = this;

		currentActivity = UnityPlayer.currentActivity;
		startBackgroundThread();

		// The display rotation, a Surface.ROTATION_* value, is read before the try so it can index
		// ORIENTATIONS at the end of setup.
		int rotation = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getOrientation();
		// Every step below sits in one try whose catch is empty, so an exception ends the
		// remaining steps without notice and leaves the later fields at their defaults.
		try {
			// The application object is obtained reflectively through
			// ActivityThread.currentApplication and is used only to reach the camera service.
			Application currentApplication = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null, (Object[]) null);
			manager = (CameraManager) currentApplication.getSystemService(Context.CAMERA_SERVICE);
			// The first id listed becomes the starting camera, whatever its facing; mCameraMode
			// starts at 0, so the back-camera orientation table is applied to it.
			mCameraId = manager.getCameraIdList()[0];
			String[] myCameras = manager.getCameraIdList();
			for (int i = 0; i != myCameras.length; i++) {
				CameraCharacteristics characteristics = manager.getCameraCharacteristics(myCameras[i]);
				int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
				StreamConfigurationMap streamConfigMap = characteristics
						.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				boolean hasYuvOutputSupport = streamConfigMap.isOutputSupportedFor(ImageFormat.YUV_420_888);
				// Only cameras with YUV_420_888 output are recorded, since the ImageReader uses
				// that format. All back cameras share key 0, so the last one listed wins, and a
				// front camera is stored under its position i. For example, ids "0" (back) and "1"
				// (front) give keys 0 and 1 and cameraids "0_1_".
				if (hasYuvOutputSupport) {
					cameraids += myCameras[i] + "_";
					if (facing == CameraCharacteristics.LENS_FACING_BACK) {
						CAMERAMODES.put(0, myCameras[i]);
					} else if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
						CAMERAMODES.put(i, myCameras[i]);
					}
				}

			}

			mCharacteristics = manager.getCameraCharacteristics(mCameraId);

			configurationMap = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            mSensorOrientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
			setActiveOrientation(mCameraMode);

			NatInterface.setCameraOrientation(getCameraOrientation(rotation));
		} catch (Exception e) {
		}
	}

	private int mCameraMode = 0;
	private CameraManager manager = null;
	private String mCameraId;

	/**
	 * Back mode 0 and every other mode use different tables: ROTATION_90 maps to 0 and
	 * ROTATION_270 to 180 in both, while ROTATION_0 and ROTATION_180 swap between 90 and 270.
	 */
	private void setActiveOrientation(int mCameraMode) {
		ORIENTATIONS.clear();
		if (mCameraMode == 0) {
			ORIENTATIONS.append(Surface.ROTATION_0, 90);
			ORIENTATIONS.append(Surface.ROTATION_90, 0);
			ORIENTATIONS.append(Surface.ROTATION_180, 270);
			ORIENTATIONS.append(Surface.ROTATION_270, 180);

		} else {
			ORIENTATIONS.append(Surface.ROTATION_0, 270);
			ORIENTATIONS.append(Surface.ROTATION_90, 0);
			ORIENTATIONS.append(Surface.ROTATION_180, 90);
			ORIENTATIONS.append(Surface.ROTATION_270, 180);
		}
	}

	/**
	 * Maps the screen rotation to the camera image orientation.
	 *
	 * @param rotation The screen rotation.
	 * @return The camera image orientation in degrees.
	 */
	private int getCameraOrientation(int rotation) {
		// For the back table with ROTATION_0 and a sensor orientation of 90: (90 + 90 + 270) % 360
		// = 90. A rotation missing from the table reads as 0.
		return (ORIENTATIONS.get(rotation) + mSensorOrientation + 270) % 360;
	}

	/**
	 * Progress marker: set to fixed values at setup steps, raised by one on every frame and
	 * overwritten on resume; it is read through getflagCount and testTotask.
	 */
	private int flagCount = 11;

	public int getflagCount() {
		return flagCount;
	}

	private CameraCharacteristics mCharacteristics;
	private StreamConfigurationMap configurationMap;
	private int mSensorOrientation;

	private Handler mBackgroundHandler;
	private HandlerThread mBackgroundThread;

	/**
	 * Camera state callbacks, session callbacks and ImageReader frames run on mBackgroundHandler's
	 * thread, while operationsHandler is bound to the caller's Looper and receives the converted
	 * frames.
	 */
	private void startBackgroundThread() {
		mBackgroundThread = new HandlerThread("Camera Background");
		mBackgroundThread.start();
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
		operationsHandler = new Handler(Looper.myLooper());

	}

	/**
	 * Static, so each new object rebinds it, and frames from any object go to the thread that
	 * constructed the latest one.
	 */
	private static Handler operationsHandler;

	public void Play() {
		openCamera();
	}

	Activity currentActivity;

	/**
	 * The device is opened asynchronously and arrives in stateCallBack.onOpened on the background
	 * thread; any exception thrown here is only printed.
	 */
	public void openCamera() {
		try {
			UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.CAMERA);
			manager.openCamera(mCameraId, stateCallBack, mBackgroundHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String cameraids = "";

	/**
	 * onOpened stores the device and goes straight into session setup. onDisconnected closes the
	 * device but leaves cameraDevice set, while onError also clears it, so a later Stop skips the
	 * teardown.
	 */
	CameraDevice.StateCallback stateCallBack = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			cameraDevice = camera;
			createCameraPreview();
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			camera.close();
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			camera.close();
			cameraDevice = null;
		}
	};

	/**
	 * Sets auto control mode and makes the current builder the repeating request with no result
	 * callback. mIsRunning becomes true only when setRepeatingRequest succeeds, which is what
	 * onPause(false) checks; a null device only shows a toast and execution goes on.
	 */
	private void updatePreview() {
		if (cameraDevice == null)
			Toast.makeText(currentActivity, " updatePreview Error", Toast.LENGTH_SHORT).show();
		try {
			captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            flagCount = 69;
			cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, null);

			mIsRunning = true;
		} catch (CameraAccessException e) {
			Log.e(TAG, "updatePreview Error: -- 3", e);
			e.printStackTrace();
		}
	}

	private SurfaceTexture surfaceTexture;
	private Surface mPreviewSurface;
	float mZoomValue = 0f;
	private File mFile;
	/**
	 * Replaces mPreviewSurface with a new Surface over the texture each time it is called.
	 */
	private final SurfaceTexture.OnFrameAvailableListener surfaceTextureCallback = new SurfaceTexture.OnFrameAvailableListener() {

		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {
			try {
				mPreviewSurface = new Surface(surfaceTexture);
			} catch (Exception e) {
				Log.e(TAG, "EasyWebCam Error:", e);
			}
		};
	};

	private final Application.ActivityLifecycleCallbacks lifecycleHandler = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			// Only the resume event has an effect, and it only overwrites the progress marker.
			flagCount = 700;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}
	};

	/**
	 * _previewSize must already hold the wanted size here; it stays at 640×480 unless
	 * setPreviewResolution ran first.
	 */
	private void createCameraPreview() {
		try {
			externalTexID = 10;

			NatInterface.StartRunning();
			// The reader holds at most 3 images; the frame callback takes the latest one and
			// closes it at once, so buffers are not exhausted.
			imageReader = ImageReader.newInstance(
					_previewSize.getWidth(),
					_previewSize.getHeight(),
					ImageFormat.YUV_420_888,
					3);
			imageReader.setOnImageAvailableListener(imageReaderCallback, mBackgroundHandler);
			// The SurfaceTexture and its Surface are sized to the preview but are not session
			// outputs, so frames reach only the reader surface; Stop releases both.
			surfaceTexture = new SurfaceTexture(externalTexID);
			surfaceTexture.setDefaultBufferSize(_previewSize.getWidth(),_previewSize.getHeight());
			mPreviewSurface = new Surface(surfaceTexture);
			// Kept in a field because updatePreview, tapToFocus and setTorchEnabled all rebuild
			// the repeating request from it, so a setting made by one carries into the others.
			captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			captureRequestBuilder.addTarget(imageReader.getSurface());

			captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			flagCount = 60;
			try {
				// Session setup is asynchronous: cameraCaptureSession stays null until
				// onConfigured stores it and starts the repeating request.
				cameraDevice.createCaptureSession(Arrays.asList(imageReader.getSurface()),
						new CameraCaptureSession.StateCallback() {
							@Override
							public void onConfigured(CameraCaptureSession cameraCaptureSession) {
								// The device may already have been closed and cleared by onError
								// or Stop before configuration finishes.
								if (cameraDevice == null)
									return;
	                            flagCount = 65;
								EasyWebCam.this.cameraCaptureSession = cameraCaptureSession;
								updatePreview();
							}

							@Override
							public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
								Toast.makeText(currentActivity, "create camera failed", Toast.LENGTH_SHORT).show();
							}

						}, mBackgroundHandler);
			} catch (CameraAccessException e) {
				Log.e(TAG, "EasyWebCam Error: failed to create camera preview", e);
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raw Hashtable from an Integer mode key to a camera id string, filled in the constructor; its
	 * size decides whether SwitchCamera allows a non-zero mode.
	 */
	Dictionary CAMERAMODES = new Hashtable();
	private boolean mIsRunning = false;
	private final byte[] mFrameBuffer = null;

	/**
	 * Tears down the current device, points mCameraId at the camera for the new mode, reloads its
	 * characteristics and orientation, and reopens only if a preview was running.
	 */
	public void SwitchCamera(int mode) {
		if (CAMERAMODES.size() <= 1) {
			if (mode > 0) {
				Toast.makeText(currentActivity, "this device can't support front camera !", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Asking for the current mode changes nothing, even when the device is not running.
		if (mCameraMode == mode) {
			return;
		}

		// 后置摄像头：0
		// 前置摄像头：1
		if (mode == 0)
			mCameraId = CAMERA_BACK;
		else
			mCameraId = CAMERA_FRONT;
		// The ids kept at setup win: the back camera under key 0, a front camera under its index.
		for (Enumeration<?> keys = CAMERAMODES.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			// key.equals(0) compares against a boxed Integer 0. For a non-zero mode every other
			// key matches and the last one enumerated wins; with no match the CAMERA_BACK or
			// CAMERA_FRONT default stays.
			if (key.equals(0) == (mode == 0))
				mCameraId = (String) CAMERAMODES.get(key);
		}

		// Read before Stop, because Stop itself sets mIsRunning when the session is still being
		// configured.
		boolean wasRunning = mIsRunning;
		Stop();
		try {
			// If this read fails, mCharacteristics and mSensorOrientation still describe the
			// previous camera while mCameraId already names the new one.
			mCharacteristics = manager.getCameraCharacteristics(mCameraId);
			configurationMap = mCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			mSensorOrientation = mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		mCameraMode = mode;
		// Orientation is recomputed from the new mode's table and sensor orientation before Play
		// reopens the device.
		int rotation = UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getOrientation();
		setActiveOrientation(mCameraMode);
		NatInterface.setCameraOrientation(getCameraOrientation(rotation));
		if (wasRunning) {
			Play();
		}
	}

	/**
	 * Repeating is stopped before the device closes. The listeners are detached before the reader
	 * is closed, so no frame callback reaches a closed reader. A device that is open but whose
	 * session is not configured yet is closed too, and its preview counts as running, so
	 * onPause(false) opens it again. StopRunning is called even when no device is open.
	 */
	public void Stop() {
		try {
			if (cameraDevice != null) {
				if (cameraCaptureSession != null)
					cameraCaptureSession.stopRepeating();
				else
					mIsRunning = true;
				cameraDevice.close();
				imageReader.setOnImageAvailableListener(null, null);
				surfaceTexture.setOnFrameAvailableListener(null);
				imageReader.close();
				mPreviewSurface.release();
				surfaceTexture.release();
				// Clearing these makes a late onConfigured return early and sends setTorchEnabled
				// to CameraManager.setTorchMode.
				cameraDevice = null;
				cameraCaptureSession = null;
				captureRequestBuilder = null;
			}

			NatInterface.StopRunning();

		} catch (Exception e) {
			Log.e(TAG, "Stop Error: failed to create camera preview", e);
		}

	}

	/**
	 * true tears the device down; false reopens it with the size and camera chosen earlier.
	 */
	public void onPause(boolean isPause) {
		if (isPause) {
			Stop();
		} else {
			// Reopens on resume only if a preview had reached the repeating state before, or had
			// been stopped while its session was being configured.
			if (mIsRunning) {
				openCamera();
			}
		}
	}

	/**
	 * Holds correctedRotation(orientation) from the last setPreviewResolution call.
	 */
	private int rotation = 0;

	public int minus(int a, int b) {
		return (a - b);
	}

	/**
	 * Raw rotation stored by setOrientation, read as a Surface.ROTATION_* value; 0 by default.
	 */
	private int orientation = 0;

	/**
	 * Picks the smallest-area SurfaceTexture size covering width×height, tells native code, and
	 * returns it in display order. For 1280×720 with 1920×1080, 1280×960 and 640×480 offered, the
	 * first two qualify and 1280×960 wins; with none qualifying the first listed is used.
	 */
	public int[] setPreviewResolution(int width, int height) {
        _previewSize = getPreferredPreviewSize(configurationMap.getOutputSizes(SurfaceTexture.class), width, height);

        rotation = correctedRotation(orientation);
		NatInterface.setResolution(_previewSize.getWidth(), _previewSize.getHeight());

		// correctedRotation is odd for ROTATION_90 and ROTATION_270, so those return height first;
		// the default orientation 0 maps to 2 and returns width first.
		if (rotation % 2 != 0) {
			return new int[]{_previewSize.getHeight(), _previewSize.getWidth()};
		} else {
			return new int[]{_previewSize.getWidth(), _previewSize.getHeight()};
		}
	}

	public void setOrientation(int r) {
		orientation = r;
	}

	/**
	 * Focuses on the centre of the sensor, not on a given point; false is returned only when
	 * stopping the repeating request fails.
	 */
	public boolean tapToFocus() {
		Rect sensorArraySize = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
		int y = (int) (sensorArraySize.height() * 0.5f);
		int x = (int) (sensorArraySize.width() * 0.5f);

		final int halfTouchWidth = 150;
		final int halfTouchHeight = 150;

		// A 300×300 region around the centre with its corner clamped at 0; for a 4000×3000 active
		// array it starts at (1850, 1350).
		MeteringRectangle focusArea = new MeteringRectangle(Math.max(x - halfTouchWidth, 0),
				Math.max(y - halfTouchHeight, 0), halfTouchWidth * 2, halfTouchHeight * 2,
				MeteringRectangle.METERING_WEIGHT_MAX - 1);

		// Saved before the sequence switches AF mode, so the completion callback can restore it.
		final Integer currentFocusMode = captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);

		CameraCaptureSession.CaptureCallback captureCallbackHandler = new CameraCaptureSession.CaptureCallback() {
			@Override
			public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
					TotalCaptureResult result) {
				super.onCaptureCompleted(session, request, result);
				// Only the tagged trigger request acts here: it clears the trigger, restores the
				// saved AF mode and resumes repeating. The region and CONTROL_MODE_AUTO stay in
				// the builder afterwards.
				if ("FOCUS_TAG".equals(request.getTag())) {
					captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
					captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, currentFocusMode);
					try {
						cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, null);
					} catch (CameraAccessException e) {
					}
				}
			}

			@Override
			public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
				super.onCaptureFailed(session, request, failure);
			}
		};

		try {
			// With repeating stopped, only the two single captures below run until the callback
			// restarts the preview.
			cameraCaptureSession.stopRepeating();
		} catch (CameraAccessException e) {
			return false;
		}

		isMeteringAreaAFSupported();
		// First sends a capture that cancels any running AF with AF off. The region, trigger and
		// tag are set afterwards, so this cancel request carries none of them.
		captureRequestBuilder.setTag(null);
		captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
		captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);

		try {
			cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallbackHandler, null);
		} catch (CameraAccessException e) {
		}

		captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
		captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
		captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
		captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

		captureRequestBuilder.setTag("FOCUS_TAG"); // 给标识添加搜寻角标

		try {
			cameraCaptureSession.capture(captureRequestBuilder.build(), captureCallbackHandler, null);
		} catch (CameraAccessException e) {
		}
		return true;
	}

/***** 闪光灯，手电筒相关 ******/

	private boolean torchEnabled = false;

	public boolean isTorchOn() {
		return torchEnabled;
	}

	/**
	 * With a request builder, the torch is a FLASH_MODE on the shared repeating request; without
	 * one (before onOpened or after Stop), CameraManager.setTorchMode switches it directly. The
	 * flag changes only on success.
	 */
	public void setTorchEnabled(boolean enabled) {
		if (captureRequestBuilder != null) {
				captureRequestBuilder.set(CaptureRequest.FLASH_MODE, enabled ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
				try {
					cameraCaptureSession.setRepeatingRequest(captureRequestBuilder.build(), null, null);
					torchEnabled = enabled;
				} catch (CameraAccessException e) {
					Log.e(TAG, "ToolBar Error: CameraDevice " + mCameraId + " failed to set torch mode", e);
				}
		} else {
			try {
				manager.setTorchMode(mCameraId, enabled);
				torchEnabled = enabled;
			} catch (CameraAccessException e) {
				Log.e(TAG, "ToolBar Error: CameraDevice " + mCameraId + " failed to set torch mode", e);
			}
		}
	}

	public boolean flashSupported() {
		// Unboxes FLASH_INFO_AVAILABLE for the camera whose characteristics were loaded last;
		// torchSupported returns the same value.
		return mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
	}

	public boolean torchSupported() {
		return flashSupported();
	}
	/** end torch **/

	/** tap to focus **/
	private boolean isMeteringAreaAFSupported() {
		// True when the camera accepts at least one AF metering region.
		return mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) >= 1;
	}

	/** end tap **/

	private Size closestResolution(Size[] outputSizes, int width, int height) {
		ArrayList<Size> suitableSizes = new ArrayList<Size>();
		for (Size option : outputSizes) {
			if(option.getWidth() >= width && option.getHeight() >= height) {
				suitableSizes.add(option);
			}
		}
		if (suitableSizes.size() == 0) {
			return outputSizes[0]; // Ouch, no choice
		} else {
			return Collections.min(suitableSizes, new Comparator<Size>() {
				@Override
				public int compare(Size lhs, Size rhs) {
					return Long.signum(lhs.getWidth()*lhs.getHeight() - rhs.getWidth()*rhs.getHeight());
				}
			});
		}
	}

	private Size _previewSize = new Size(640, 480);

	private Size getPreferredPreviewSize(Size[] mapSizes, int width, int height) {
		ArrayList<Size> collectorSizes = new ArrayList<>();
		for (Size option : mapSizes) {
			if (option.getWidth() >= width && option.getHeight() >= height) {
				collectorSizes.add(option);
			}
		}

		if (collectorSizes.size() > 0) {
			return Collections.min(collectorSizes, new Comparator<Size>() {
				@Override
				public int compare(Size lhs, Size rhs) {
					return Long.signum(lhs.getWidth() * lhs.getHeight() - rhs.getWidth() * rhs.getHeight());
				}
			});
		}

		return mapSizes[0];
	}

	/**
	 * Runs on the background thread for each frame, and acquireLatestImage skips older queued
	 * frames. conversion.getYUV21 builds its byte array before the image is closed, so only that
	 * array travels to operationsHandler for DisposeCamData.
	 */
	private ImageReader.OnImageAvailableListener imageReaderCallback = new ImageReader.OnImageAvailableListener() {

		@Override
		public void onImageAvailable(ImageReader imageReader) {
			Image imageToClose = null;
			try {
                flagCount++;
                    Image image = imageReader.acquireLatestImage();
                    if (image != null) {
                        imageToClose = image;
                        image.getPlanes()[1].getPixelStride();
						final byte[] buffer = conversion.getYUV21(image);
						operationsHandler.post(new Runnable() {
							@Override
							public void run() {
								NatInterface.DisposeCamData(buffer);
							}
						});
                    }
            }catch(Exception e){
				e.printStackTrace();
			}

			// Closing sits outside the try, so the image goes back to the reader even when
			// conversion throws.
			if (imageToClose != null)
				imageToClose.close();

		}
	};

	public static String TAG = "ToolBar";

	/**
	 * Sends the path of the public Pictures directory to the Unity object named sender through its
	 * receiveGalleryPath method.
	 */
	public static void getGalleryPath(String sender){
		Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		File mediaFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
		UnityPlayer.UnitySendMessage(sender, "receiveGalleryPath", mediaFile.getPath());
	}

	/**
	 * Asks the media scanner to index the file; null MIME types let the scanner infer the type,
	 * and the completion callback does nothing.
	 */
	public static void Refresh(String filePath) {
		scanFile(filePath);
	}

	private static void scanFile(String path) {
		MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
			}
		});
	}

	/**
	 * Maps ROTATION_90 to 1, ROTATION_0 to 2, ROTATION_270 to 3, and anything else, including
	 * ROTATION_180, to 0; setPreviewResolution uses only the parity.
	 */
	private static int correctedRotation(int rotation) {
		switch (rotation) {
			case Surface.ROTATION_90:
				return 1;
			case Surface.ROTATION_0:
				return 2;
			case Surface.ROTATION_270:
				return 3;
		}
		return 0;
	}

	// Writes the first plane of an image to a file.
	private static class ImageSaver implements Runnable {
		private final Image mImage;
		private final File mFile;

		ImageSaver(Image image, File file) {
			mImage = image;
			mFile = file;
		}

		@Override
		public void run() {
			// Copies only the remaining bytes of plane 0; the image is closed in finally, so its
			// buffer goes back even when writing fails.
			ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(mFile);
				out.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mImage.close();

				if (null != out) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
