/*
 * Drives EasyWebCam through Robolectric's simulated camera service. setUp installs one back camera
 * with YUV output and clears the singleton, so each test builds a fresh instance. Helpers build
 * camera characteristics, fake YUV_420_888 images with padded planes, and a state callback wrapper
 * that reroutes onOpened and counts closes. Camera callbacks are posted to loopers, so every step
 * that opens or closes a camera is followed by idleAll before its results are checked. The tests
 * cover resolution choice, frame conversion and hand-off to NatInterface, pause and resume, camera
 * switching, the torch, and the static helpers.
 */
package com.MineRix.EasyWebCam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Environment;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class EasyWebCamTest {
	private CameraManager cameras;
	private Activity activity;

	/** A camera as the device reports it; only YUV-capable cameras are kept. */
	static CameraCharacteristics camera(int facing, int sensorOrientation, boolean yuv) {
		// The shadow lets the test set keys that the real CameraCharacteristics only exposes for
		// reading.
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
		// 4x2 is listed first, so it is the size taken when no listed size is large enough. With
		// yuv set, an extra YUV_420_888 entry at 640x480 is added, and the instance test relies on
		// that entry to drop the camera built without it.
		StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(new Size(4, 2)).addOutputSize(new Size(640, 480))
				.addOutputSize(new Size(1280, 720)).addOutputSize(new Size(1920, 1080));
		if (yuv) {
			sizes.addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480));
		}
		shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
		shadow.set(CameraCharacteristics.LENS_FACING, facing);
		shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
		shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		// Every simulated camera reports a flash unit, a 4000x3000 active array and one autofocus
		// region, which are the properties the torch and focus checks query.
		shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
		shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
		return characteristics;
	}

	/** Lets the camera callbacks on EasyWebCam's background thread and the main thread run. */
	static void idleAll() {
		// Several passes are made because running one looper can post work to another, for example
		// from the background camera thread to the main thread and back. Four passes cover the
		// chains that these tests start.
		for (int i = 0; i < 4; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	/** A YUV_420_888 image whose planes carry row padding and interleaved chroma, as devices give. */
	static Image image(int width, int height, byte[] y, int yRowStride, byte[] chroma, int chromaRowStride) {
		ByteBuffer yBuffer = ByteBuffer.wrap(y);
		ByteBuffer uBuffer = ByteBuffer.wrap(chroma);
		// V starts one byte into the same array, and slice makes that offset its position 0. With
		// a pixel stride of 2, U then reads 10 and 11 from {10, 20, 11, 21}, and V reads 20 and
		// 21.
		ByteBuffer vBuffer = ByteBuffer.wrap(chroma, 1, chroma.length - 1).slice();
		Image.Plane[] planes = {plane(yBuffer, yRowStride, 1), plane(uBuffer, chromaRowStride, 2),
				plane(vBuffer, chromaRowStride, 2)};
		// Only format, size and planes carry real values; the timestamp, transform and scaling
		// mode are fixed at 0.
		return new Image() {
			public int getFormat() { return ImageFormat.YUV_420_888; }
			public int getWidth() { return width; }
			public int getHeight() { return height; }
			public long getTimestamp() { return 0; }
			public int getTransform() { return 0; }
			public int getScalingMode() { return 0; }
			public Image.Plane[] getPlanes() { return planes; }
			public void close() { }
		};
	}

	/**
	 * Wraps a buffer with the given row and pixel strides as an Image.Plane, as each plane of
	 * image() needs.
	 */
	static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
		return new Image.Plane() {
			public int getRowStride() { return rowStride; }
			public int getPixelStride() { return pixelStride; }
			public ByteBuffer getBuffer() { return buffer; }
		};
	}

	/**
	 * Counts every onClosed call seen through between during one test.
	 */
	private int closes;

	/** Stands between the camera and EasyWebCam's callback: opens go to the step, closes are counted. */
	private CameraDevice.StateCallback between(CameraDevice.StateCallback callback, Consumer<CameraDevice> onOpened) {
		// onDisconnected and onError are passed on to the wrapped callback. onClosed only
		// increases the count and is not forwarded.
		return new CameraDevice.StateCallback() {
			public void onOpened(CameraDevice camera) { onOpened.accept(camera); }
			public void onDisconnected(CameraDevice camera) { callback.onDisconnected(camera); }
			public void onError(CameraDevice camera, int error) { callback.onError(camera, error); }
			public void onClosed(CameraDevice camera) { closes++; }
		};
	}

	@Before
	public void setUp() {
		// Each test starts with a fresh, set-up activity stored as UnityPlayer.currentActivity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
		shadowOf(cameras).addCamera(EasyWebCam.CAMERA_BACK, camera(CameraCharacteristics.LENS_FACING_BACK, 90, true));
		// Clearing the cached singleton makes the next instance() call build a new EasyWebCam that
		// reads the cameras added in this test.
		EasyWebCam.instance = null;
	}

	@Test
	public void instanceKeepsYuvCamerasAndSetsTheResolutionForTheOrientation() {
		// This front camera has no YUV output, so CAMERAMODES keeps only the back camera "0".
		shadowOf(cameras).addCamera("2", camera(CameraCharacteristics.LENS_FACING_FRONT, 0, false));
		EasyWebCam webcam = EasyWebCam.instance();
		// Later calls to instance() return the cached object.
		assertSame(webcam, EasyWebCam.instance());
		assertEquals(1, webcam.CAMERAMODES.size());
		assertEquals("0", webcam.CAMERAMODES.get(0));

		// 800x600 is covered first by 1280x720; at ROTATION_0 the pair is not swapped.
		assertArrayEquals(new int[]{1280, 720}, webcam.setPreviewResolution(800, 600));
		assertEquals(1280, NatInterface.getWidth());
		assertEquals(720, NatInterface.getHeight());
		webcam.setOrientation(Surface.ROTATION_90);
		// At ROTATION_90 the returned pair is swapped: 1280x720 is matched and handed back as
		// 720x1280.
		assertArrayEquals(new int[]{720, 1280}, webcam.setPreviewResolution(1280, 720));
		// Nothing covers 4000x4000: the first size offered is taken.
		assertArrayEquals(new int[]{2, 4}, webcam.setPreviewResolution(4000, 4000));

		// The back camera with sensor orientation 90 gives 90 degrees: the displayed pair is swapped.
		int[] size = new int[2];
		int[] shown = new int[2];
		// size receives the capture size from the last setPreviewResolution, 4x2, and shown
		// receives the displayed pair.
		assertTrue(NatInterface.GetWidthAndHeight(size, shown));
		assertArrayEquals(new int[]{4, 2}, size);
		assertArrayEquals(new int[]{2, 4}, shown);
	}

	@Test
	public void playStartsTheRepeatingPreviewAndFramesReachTheGame() {
		EasyWebCam webcam = EasyWebCam.instance();
		// 4x2 matches the fake image below, so the converted frame holds 4*2 luma bytes plus 4
		// chroma bytes, 12 in all, and fits the buffers checked later.
		webcam.setPreviewResolution(4, 2);
		webcam.Play();
		idleAll();
		// The same 69 is expected wherever these tests have a running preview: here, after a
		// resume and after a camera switch.
		assertEquals(69, webcam.getflagCount());

		// Y rows padded to 6 bytes; U and V interleaved (pixel stride 2) in one buffer.
		byte[] y = {1, 2, 3, 4, 0, 0, 5, 6, 7, 8, 0, 0};
		byte[] uv = {10, 20, 11, 21};
		// getYUV21 drops the two padding bytes of each Y row, which leaves 8 luma bytes. It then
		// writes each chroma pair V first: 20,10 and then 21,11.
		byte[] frame = conversion.getYUV21(image(4, 2, y, 6, uv, 4));
		assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11}, frame);

		// The frame is accepted while the preview runs, and getTestSize reports its 12 bytes.
		assertTrue(NatInterface.DisposeCamData(frame));
		assertEquals(12, NatInterface.getTestSize());
		byte[] buffer = new byte[12];
		// The stored frame is 4 wide and 2 high, so asking for 2x4 returns false even though the
		// byte count is the same.
		assertFalse(NatInterface.SDCGetVideoImage(buffer, 2, 4));
		assertTrue(NatInterface.SDCGetVideoImage(buffer, 4, 2));
		assertArrayEquals(frame, buffer);

		// A new resolution before a new frame: the old frame is not handed out under it.
		webcam.Stop();
		assertArrayEquals(new int[]{640, 480}, webcam.setPreviewResolution(640, 480));
		// 640*480*3/2 is the size of one 4:2:0 frame at the new resolution. The stored 4x2 frame
		// does not match it, so the call returns false.
		assertFalse(NatInterface.SDCGetVideoImage(new byte[640 * 480 * 3 / 2], 640, 480));
	}

	@Test
	public void stopEndsRunningAndResumeReopensOnlyAfterAPreview() {
		EasyWebCam webcam = EasyWebCam.instance();
		// Resuming before any Play opens nothing, so imageReader stays null.
		webcam.onPause(false);
		idleAll();
		assertNull(webcam.imageReader);

		webcam.Play();
		idleAll();
		android.media.ImageReader first = webcam.imageReader;
		// onPause(true) pauses the camera, and from here DisposeCamData refuses frames.
		webcam.onPause(true);
		assertFalse(NatInterface.DisposeCamData(new byte[12]));

		webcam.onPause(false);
		idleAll();
		// The resume built a new ImageReader instead of reusing the first one.
		assertNotSame(first, webcam.imageReader);
		assertTrue(NatInterface.DisposeCamData(new byte[12]));
		// Stop also ends running, so frames are refused again.
		webcam.Stop();
		assertFalse(NatInterface.DisposeCamData(new byte[12]));
	}

	@Test
	public void aCameraInUseOrAPauseBeforeTheSessionIsReadyClosesTheCamera() {
		EasyWebCam webcam = EasyWebCam.instance();
		webcam.setPreviewResolution(640, 480);
		// The real callback is kept so that each step below can forward to it.
		CameraDevice.StateCallback callback = webcam.stateCallBack;
		// The camera is in use: the error comes instead of onOpened.
		webcam.stateCallBack = between(callback, camera -> callback.onError(camera, CameraDevice.StateCallback.ERROR_CAMERA_IN_USE));
		// Play opens the camera with the current stateCallBack, so the swapped callback handles
		// this open.
		webcam.Play();
		idleAll();
		// The in-use error led to exactly one close. 11 is the counter value after this failed
		// open.
		assertEquals(1, closes);
		assertEquals(11, webcam.getflagCount());

		// The game pauses once the camera is open, before its session is configured.
		webcam.stateCallBack = between(callback, camera -> {
			// The open is forwarded first and the pause follows at once, before the session can
			// finish configuring.
			callback.onOpened(camera);
			webcam.onPause(true);
		});
		webcam.Play();
		idleAll();
		// The pause closed this second camera, which brings the count to 2.
		assertEquals(2, closes);
		assertEquals(60, webcam.getflagCount());

		// On resume the preview opens again.
		webcam.stateCallBack = callback;
		webcam.onPause(false);
		idleAll();
		assertEquals(69, webcam.getflagCount());
	}

	@Test
	public void switchCameraNeedsAFrontCameraAndRestartsThePreview() {
		EasyWebCam webcam = EasyWebCam.instance();
		// Only the back camera exists at this point, so the switch is refused with a toast.
		webcam.SwitchCamera(1);
		assertEquals("this device can't support front camera !", ShadowToast.getTextOfLatestToast());

		shadowOf(cameras).addCamera(EasyWebCam.CAMERA_FRONT, camera(CameraCharacteristics.LENS_FACING_FRONT, 0, true));
		// The singleton is rebuilt so that CAMERAMODES picks up the front camera just added.
		EasyWebCam.instance = null;
		webcam = EasyWebCam.instance();
		webcam.setPreviewResolution(640, 480);
		webcam.Play();
		idleAll();
		android.media.ImageReader backReader = webcam.imageReader;

		webcam.SwitchCamera(1);
		idleAll();
		// The switch tore down the back camera's session and built a new ImageReader.
		assertNotSame(backReader, webcam.imageReader);
		assertEquals(69, webcam.getflagCount());
		// Index 1 of CAMERAMODES is the front camera, which is the index SwitchCamera(1) was
		// given.
		assertEquals(EasyWebCam.CAMERA_FRONT, webcam.CAMERAMODES.get(1));
		// The front camera's own sensor orientation (0) gives 180 degrees: the pair is not swapped.
		int[] size = new int[2];
		int[] shown = new int[2];
		assertTrue(NatInterface.GetWidthAndHeight(size, shown));
		assertArrayEquals(new int[]{640, 480}, shown);
	}

	@Test
	public void focusAndTorch() {
		EasyWebCam webcam = EasyWebCam.instance();
		// camera() sets FLASH_INFO_AVAILABLE to true for every simulated camera.
		assertTrue(webcam.flashSupported());
		assertTrue(webcam.torchSupported());
		// No session yet: the torch goes through CameraManager.
		webcam.setTorchEnabled(true);
		assertTrue(webcam.isTorchOn());
		// The shadow CameraManager records the torch mode that was set for the back camera.
		assertTrue(shadowOf(cameras).getTorchMode(EasyWebCam.CAMERA_BACK));

		webcam.Play();
		idleAll();
		// With a session the torch rides on the repeating request.
		webcam.setTorchEnabled(false);
		assertFalse(webcam.isTorchOn());
		// The session path leaves CameraManager's torch mode untouched, so it is still on from the
		// earlier call.
		assertTrue(shadowOf(cameras).getTorchMode(EasyWebCam.CAMERA_BACK));
		assertTrue(webcam.tapToFocus());
	}

	@Test
	public void galleryPathRefreshTextureAndNativeCalls() {
		// Under Robolectric, the message to the object named Gallery shows up as a line under the
		// Unity log tag, carrying the public Pictures directory.
		EasyWebCam.getGalleryPath("Gallery");
		String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
		assertEquals("Gallery.receiveGalleryPath(" + pictures + ")", ShadowLog.getLogsForTag("Unity").get(0).msg);

		// The shadow media scanner keeps every path it was asked to scan.
		EasyWebCam.Refresh("/sdcard/Pictures/shot.png");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/shot.png"));

		EasyWebCam.instance().testTotask();
		String toast = ShadowToast.getTextOfLatestToast();
		assertNotNull(toast);
		// The pattern only requires a positive integer texture id without a leading zero after the
		// class and method name.
		assertTrue(toast, toast.matches(".*11NativeGL.getExternalTexture\\(\\) is [1-9][0-9]*"));

		// Native bridge calls: loading reports success, and TestAddFloat returns the sum 1.5 +
		// 2.25 = 3.75.
		assertTrue(NatInterface.loadNativeLibrary());
		assertEquals(3.75f, NatInterface.TestAddFloat(1.5f, 2.25f), 0f);
		NatInterface.initApplicationNative(activity);
	}
}
