package com.MineRix.EasyWebCam;

import android.media.Image;

import java.nio.ByteBuffer;

public class conversion {

	/**
	 * Turns a YUV_420_888 image into NV21: the Y plane, then V and U interleaved. Each plane is
	 * read through its own row and pixel stride, so every device layout gives the same bytes.
	 */
	public static byte[] getYUV21(Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int chromaWidth = (width + 1) / 2;
		int chromaHeight = (height + 1) / 2;
		Image.Plane[] planes = image.getPlanes();
		byte[] nv21 = new byte[width * height + 2 * chromaWidth * chromaHeight];
		int out = copyPlane(planes[0], width, height, nv21, 0, 1);
		copyPlane(planes[2], chromaWidth, chromaHeight, nv21, out, 2);
		copyPlane(planes[1], chromaWidth, chromaHeight, nv21, out + 1, 2);
		return nv21;
	}

	/** Copies a plane's samples to dest from offset on, step bytes apart; returns the end offset. */
	private static int copyPlane(Image.Plane plane, int width, int height, byte[] dest, int offset, int step) {
		ByteBuffer buffer = plane.getBuffer();
		int base = buffer.position();
		int rowStride = plane.getRowStride();
		int pixelStride = plane.getPixelStride();
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				dest[offset] = buffer.get(base + row * rowStride + col * pixelStride);
				offset += step;
			}
		}
		return offset;
	}
}
