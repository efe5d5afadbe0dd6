/*
 * Values from an 0xF0 answer, each read as an unsigned big-endian 16-bit number (0 to 65535). The
 * service reports number / total as the progress.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * HUD已收到的升级包：总包数和包序号
 *
 */
public class OTAInfo {

	private int total;
	private int number;

	public OTAInfo(int total, int number) {
		this.total = total;
		this.number = number;
	}

	public int getTotal() {
		return total;
	}

	public int getNumber() {
		return number;
	}
}
