/*
 * Adapter that implements every OnGetDataListener callback with an empty body, so a caller can
 * subclass it and override only the callbacks it needs; Geter and Sender store this type on the
 * chat service. Any callback left alone is silently ignored.
 */
package com.example.bletohud.bleDevice;

import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

/**
 * 数据获取监听适配器
 *
 */
public class OnAbsGetDataListener implements OnGetDataListener{

	@Override
	public void onProgress(double progress) {
		
	}

	/**
	 * Parse errors and unknown data are dropped unless overridden.
	 */
	@Override
	public void dataError(String errorCode) {
		
	}

	@Override
	public void unKnowData(String data) {
		
	}

	@Override
	public void onGetFirmwareInfo(FirmwareInfo firmwareInfo) {
		
	}

	@Override
	public void onGetFirmwareInfoFailed() {
		
	}

	@Override
	public void onGetOTAInfo(OTAInfo info) {
		
	}

	@Override
	public void onGetOTAInfoFailed() {
		
	}

	@Override
	public void onGetTPMS(TPMS tpms) {
		
	}

	@Override
	public void onGetTPMSFailed() {
		
	}

	@Override
	public void onGetHudLight(int lightNum) {
		
	}

	@Override
	public void onGetHudLightFailed() {
		
	}

	@Override
	public void onGetSpeedRate(int scale) {
		
	}

	@Override
	public void onGetSpeedRateFailed() {
		
	}

	@Override
	public void onGetDiyData(String data) {
		
	}

	@Override
	public void onGetDiyDataFailed() {
		
	}

	@Override
	public void onGetOBD(String data) {
		
	}

	@Override
	public void onGetOBDFailed() {
		
	}
  
}
