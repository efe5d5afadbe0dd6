/*
 * Wraps the version text the HUD sends in a 0x0E answer, decoded as UTF-8, for example "V2.2.1".
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * HUD固件信息
 *
 */
public class FirmwareInfo {

	private String version;

	public FirmwareInfo(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
