package com.example.bletohud.bleDevice;

import android.graphics.Bitmap;

import java.io.UnsupportedEncodingException;

/**
 * Boolean methods send the command themselves and report whether it went out. Methods returning
 * byte[] only build the frame. Sender posts that frame to the data handler and treats a null
 * return as not sent.
 */
public interface BuildByteMethod {
	/**
	 * sync the time data
	 * @return
	 */
	public boolean sendTime();
	
	/**
	 * send the text data
	 * @param text
	 * @return
	 */
	public boolean sendText(String text);
	
	/**
	 * tell the device cancel the text display
	 * @return
	 */
	public boolean cancelShowText();

    /**
     * Throws UnsupportedEncodingException, which Sender catches and logs, then returns false.
     */
    byte[] cancelShowRoadImage()throws UnsupportedEncodingException;
	
	/**
	 * send phone info
	 * @param type
	 * @param nameXString
	 * @param phoneNumber
	 * @return
	 */
	public boolean sendPhoneWithName(int type, String nameXString, String phoneNumber);
	
	/**
	 * update OTA 
	 * @param data
	 * @param type
	 * @return
	 */
	public boolean upDateOta(byte[] data, int type);
	
	public boolean sentHeart();
	
	/**
	 * send the list camera data 
	 * @param camerasInfos
	 * @return
	 */
	public boolean sendListCameraInformation(CamerasInfo camerasInfos[]);
	
	/**
	 * send one camera info
	 * @param leftDistance
	 * @param warningType
	 * @param warningSpeed
	 * @return
	 */
	public boolean sendOneCameraInformation(int leftDistance,int warningType,int warningSpeed);
	
	/**
	 * send custom picture to hud display
	 * @param bitmap
	 * @return
	 */
	public boolean sendImg(Bitmap bitmap);
	
	/**
	 * clear the custom picture from hud
	 * @return
	 */
	public boolean clearImg();
	
	/**
	 * send navigation info to hud
	 * @param dir
	 * @param dis
	 * @param road
	 * @param nextRoad
	 * @param time
	 * @param allDis
	 * @param speed
	 * @return
	 */
	public boolean sendNavigationInformationWithDirection(int dir,int dis,String road,String nextRoad,int time,int allDis,int speed);
	
	/**
	 * get the current speed rate
	 * @return
	 */
	public boolean getSpeedRate();
	
	/**
	 * get the current light level
	 * @return
	 */
	public boolean getLightLevel();

	
	/**
	 * Builds the frame without sending it. The returned bytes become the obj of message 1 in
	 * Sender.
	 */
	public byte[] sendLightAdjust(int arg) throws UnsupportedEncodingException;
	
	public byte[] sendCustomData(String data) throws UnsupportedEncodingException;
	
	public byte[] sendNavigationHold() throws UnsupportedEncodingException;
	
	public byte[] sendRoadImageWithPositionX(int x,int y,Bitmap bitmap) throws UnsupportedEncodingException;
    /**
     * Sender always calls this with 0, 0 and a null bitmap.
     */
    public byte[] sendCancleRoadImageWithPositionX(int x,int y,Bitmap bitmap) throws UnsupportedEncodingException;
    
    /**
     * Sender only calls this with a non-null bitmap of at most 2401 pixels.
     */
    public byte[] sendCustomeCameraInformationWithType(int type, int x,int y, Bitmap bitmap) throws UnsupportedEncodingException;
    
    public byte[] sendCustomNavigationInformationWithDirection(int dir, Bitmap bitmap,
    		int dis, String road, String nextRoad,
    		int time, int allDis, int speed) throws UnsupportedEncodingException;
    
    /**
     * set speed adjust for hud
     * @param arg
     * @return
     */
    public boolean setSpeedAdj(int arg);
    
    /**
     * Throws UnsupportedEncodingException.
     */
    public byte[] clearText() throws UnsupportedEncodingException;
    
    public byte[] setBTPowerWithState(int state) throws UnsupportedEncodingException;
    
    /**
     * 获取TPMS信息
     * @param count
     * @return
     */
    public boolean getTPMSInfo(int count);
    
	/**
	 * 发送自定义数据
	 * @param data
	 * @return
	 */
	public boolean sendDiyData(String data);
    
    /**
     * 发送自定义OBD发送命令
     * @param command
     * @return
     */
    public boolean getOBDInfo(String command,int count);
}
