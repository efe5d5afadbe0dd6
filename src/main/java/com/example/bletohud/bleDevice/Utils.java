/*
 * Builds the time-sync frame from the phone's current local time: id 0x05, a big-endian 2-byte
 * year, then month, day, hour, minute and second at one byte each, with the length prefix added.
 */
package com.example.bletohud.bleDevice;

import java.util.Calendar;

/**
 * 时间同步数据
 *
 */
public class Utils {

	/**
	 * 0x05，年(2字节)，月(1-12)，日，时，分，秒
	 */
	public static byte[] getNewDateByte() {
		Calendar now = Calendar.getInstance();
		byte[] year = ToolUtil.intToByteArray16(now.get(Calendar.YEAR));
		return ToolUtil.getWriteData(new byte[]{0x05, year[0], year[1],
				(byte) (now.get(Calendar.MONTH) + 1),
				(byte) now.get(Calendar.DAY_OF_MONTH),
				(byte) now.get(Calendar.HOUR_OF_DAY),
				(byte) now.get(Calendar.MINUTE),
				(byte) now.get(Calendar.SECOND)});
	}
}
