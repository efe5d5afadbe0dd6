/*
 * Builds the pieces of outgoing frames: big-endian integers, the 4-byte total-length prefix every
 * frame carries, and pictures shrunk to fit the 320x160 HUD area and PNG-encoded.
 */
package com.example.bletohud.bleDevice;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 帧与图片工具
 *
 */
public class ToolUtil {

	/**
	 * HUD图片区域，与V221Builder.getNewImgByte居中所用的一致
	 */
	private static final int MAX_WIDTH = 320;
	private static final int MAX_HEIGHT = 160;

	/**
	 * 大端2字节
	 */
	public static byte[] intToByteArray16(int value) {
		// Keeps only the low 16 bits, so 2000 becomes 07 D0, and 70000 becomes 11 70 without any
		// error.
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	/**
	 * 大端4字节
	 */
	public static byte[] intToByteArray32(int value) {
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	/**
	 * 在数据前加上4字节总长度(包含长度本身)，{0x0e, 0x00} 发出为 00 00 00 06 0E 00
	 */
	public static byte[] getWriteData(byte[] data) {
		byte[] frame = new byte[4 + data.length];
		// frame.length already includes the 4 prefix bytes, so a 2-byte body gets a length of 6.
		System.arraycopy(intToByteArray32(frame.length), 0, frame, 0, 4);
		System.arraycopy(data, 0, frame, 4, data.length);
		return frame;
	}

	/**
	 * 已带长度的帧，原样发出
	 */
	public static byte[] getOldWriteData(byte[] data) {
		// The caller must have built the prefix already; nothing is checked here.
		return data;
	}

	/**
	 * 按比例缩小到HUD图片区域内，放得下的图片原样返回。mode 1 为车道图，0 为其他，区域相同
	 */
	public static Bitmap getNewBitmap(Bitmap bitmap, int mode) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= MAX_WIDTH && height <= MAX_HEIGHT) {
			return bitmap;
		}
		// Uses the smaller ratio so the aspect ratio is kept. For example, 640x200 gives min(0.5,
		// 0.8) = 0.5, so the result is 320x100.
		double scale = Math.min(MAX_WIDTH / (double) width, MAX_HEIGHT / (double) height);
		// The int casts truncate, so the result never exceeds the area.
		return Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (height * scale), true);
	}

	/**
	 * 图片转PNG字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
