/*
 * One tyre record from a 0x0D answer. The pressure is unsigned 16-bit, and the temperature comes
 * from a signed byte, so it lies between -128 and 127; for example 0xFB gives -5.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * 胎压信息：轮胎(0-3)，压力(kPa)，温度(°C)
 *
 */
public class TPMS {

	private int wheel;
	private int pressure;
	private int temperature;

	public TPMS(int wheel, int pressure, int temperature) {
		this.wheel = wheel;
		this.pressure = pressure;
		this.temperature = temperature;
	}

	public int getWheel() {
		return wheel;
	}

	public int getPressure() {
		return pressure;
	}

	public int getTemperature() {
		return temperature;
	}
}
