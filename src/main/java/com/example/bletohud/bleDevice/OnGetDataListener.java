package com.example.bletohud.bleDevice;

import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

/**
 * 获取OHUD数据监听
 *
 */
public interface OnGetDataListener {
	
	/**
	 * 正在升级时的回调
	 * @param progress
	 */
	void onProgress(double progress);
	
	/**
	 * 数据解析错误
	 */
	void dataError(String errorCode);
	/**
	 * 未知数据
	 */
	void unKnowData(String data);
	
	/**
	 * 获取到Firmware数据
	 * @param firmwareInfo
	 */
	void onGetFirmwareInfo(FirmwareInfo firmwareInfo);
	/**
	 * 获取Firmware数据失败
	 */
	void onGetFirmwareInfoFailed();
	/**
	 * 查询OTA设备
	 * @param otaInfo
	 */
	void onGetOTAInfo(OTAInfo otaInfo);
	/**
	 * 获取OTA数据失败
	 */
	void onGetOTAInfoFailed();
	/**
	 * 
	 *获取TPMS
	 * @param tpms
	 */
	void onGetTPMS(TPMS tpms);
	/**
	 * 获取TPMS失败
	 */
	void onGetTPMSFailed();
	
	/**
	 * 获取OBD信息
	 * @param data
	 */
	void onGetOBD(String data);
	
	/**
	 * 获取OBD信息失败
	 */
	void onGetOBDFailed();

	/**
	 * 获取亮度挡位
	 * @param lightNum
	 */
	void onGetHudLight(int lightNum);
	/**
	 * 失败
	 */
	void onGetHudLightFailed();
	
	/**
	 * 获取速度倍率
	 * @param scale
	 */
	void onGetSpeedRate(int scale);
	/**
	 * 速度倍率失败
	 */
	void onGetSpeedRateFailed();
	
	/**
	 * 获取自定义数据
	 */
	void onGetDiyData(String data);
	
	/**
	 * 自定义数据失败
	 */
	void onGetDiyDataFailed();
	
	

}
