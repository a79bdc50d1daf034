/*
 * Declares the JNI entry points into the "EasyWebCam" native library that EasyWebCam calls for
 * orientation, resolution, start, stop and per-frame data. loadNativeLibrary reports a load
 * failure as false.
 */
package com.MineRix.EasyWebCam;

public class NatInterface {

	public static boolean loadNativeLibrary() {
		try {
			System.loadLibrary("EasyWebCam");
			return true;
		} catch (Exception | UnsatisfiedLinkError e) {
			return false;
		}
	}

	public static native int getTestSize();

	public static native float TestAddFloat(float a,float b);

	public static native int getWidth();

	public static native int getHeight();

	public static native boolean SDCGetVideoImage(byte[] buffer, int width, int height);

	public static native void setCameraOrientation(int orientation);

	public static native void setResolution(int width, int height);

	public static native boolean StartRunning();

	public static native boolean StopRunning();

	public static native boolean DisposeCamData(byte[] image);

	public static native boolean GetWidthAndHeight(int[] wh, int[] wh2);

	public static native void initApplicationNative(Object activity);


}
