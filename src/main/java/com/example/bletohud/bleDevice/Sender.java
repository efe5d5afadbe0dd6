/*
 * Command front end for the head-up unit: each public method checks that the BluetoothChatService
 * is in STATE_CONNECTED and that a BuildByteMethod has been set, returning false otherwise, then
 * hands its arguments to that builder. Builder methods that return a boolean pass it straight
 * back; for those that return a byte frame, the frame is queued on the DataHandler as message code
 * 1 with the bytes as obj, and true means it was queued. Navigation updates also feed a one-second
 * resend loop on a single-thread executor, which repeats the latest values until direction 255
 * arrives.
 */
package com.example.bletohud.bleDevice;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.log.L;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 命令执行类
 *
 */
public class Sender {
	
	/**
	 * Null until setDataBuilder is called; every command returns false while it is null.
	 */
	BuildByteMethod dataBuilder;
	
	BluetoothChatService mChatService;
	
	BluetoothChatService.DataHandler dataHandler;
	

	public Sender(BluetoothChatService chatService,  BluetoothChatService.DataHandler dataHandler){
		mChatService = chatService;
		this.dataHandler = dataHandler;
		
	}
	
	public void setDataBuilder(BuildByteMethod dataBuilder){
		this.dataBuilder = dataBuilder;
		
	}
	
	public boolean sendTime(){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.sendTime();
	}
	
	public boolean sendText(String text){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.sendText(text);
	}
	
	public boolean cancelShowText(){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.cancelShowText();
	}

	public boolean sendPhoneWithName(int type,String nameXString,String phoneNumber){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.sendPhoneWithName(type, nameXString, phoneNumber);
	}

	/**
	 * update OTA 
	 * @param data
	 * @param type
	 * @return
	 */
	public boolean upDateOta(byte[] data, int type){
		// Unlike the other commands, OTA data goes to the builder without checking the connection
		// state.
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.upDateOta(data, type);
	}
	
	public boolean sentHeart(){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.sentHeart();
	}
	
	public boolean sendListCameraInformation(CamerasInfo camerasInfos[]){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		return dataBuilder.sendListCameraInformation(camerasInfos);
	}
	public boolean sendOneCameraInformation(int leftDistance,int warningType,int warningSpeed){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		return dataBuilder.sendOneCameraInformation(leftDistance, warningType, warningSpeed);
	}
	
	public boolean sendImg(Bitmap bitmap){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.sendImg(bitmap);
	}
	
	public boolean clearImg(){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.clearImg();
	}
	
	/**
	 * adjust hud display light level
	 * @param arg
	 */
	public boolean sendLightAdjust(int arg){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		// Frame-returning path: a null frame or a logged UnsupportedEncodingException gives false;
		// here the hex dump is logged before queuing.
		try {
			byte[] send =  dataBuilder.sendLightAdjust(arg);
			if(null!=send){
				//发送
				L.e("发送调节HUD的亮度="+AesUtil.parseByte2HexStr(send));
				Message msg = dataHandler.obtainMessage(1);
				msg.obj = send;
				msg.sendToTarget();
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e);
		}
		
		return false;
	}
	
	public boolean setBTPowerWithState(int arg){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		try {
			byte[] send =  dataBuilder.setBTPowerWithState(arg);
			if(null!=send){
				Message msg = dataHandler.obtainMessage(1);
				msg.obj = send;
				msg.sendToTarget();
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e);
		}
		
		return false;
	}
	
	public boolean sendCustomData(String data) {
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		try {
			byte[] send = dataBuilder.sendCustomData(data);
			if(null!=send){
				Message msg = dataHandler.obtainMessage(1);
				msg.obj = send;
				msg.sendToTarget();
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e);
		}
		
		return false;
	}
	
	public boolean sendNavigationHold(){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		try {
			byte[] send =  dataBuilder.sendNavigationHold();
			if(null!=send){
				Message msg = dataHandler.obtainMessage(1);
				msg.obj = send;
				msg.sendToTarget();
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e);
		}
		
		return false;
	}
	
	public boolean cancelShowRoadImage(){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		try {
			byte[] send =  dataBuilder.cancelShowRoadImage();
			if(null!=send){
				Message msg = dataHandler.obtainMessage(1);
				msg.obj = send;
				msg.sendToTarget();
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e);
		}
		
		return false;
	}

	public boolean sendRoadImageWithPositionX(int x,int y,Bitmap bitmap){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		try {
			byte[] send =  dataBuilder.sendRoadImageWithPositionX(x, y, bitmap);
			if(null!=send){
				Message msg = dataHandler.obtainMessage(1);
				msg.obj = send;
				msg.sendToTarget();
				return true;
			}else{
				Log.e("=========", "data is null");
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e);
			
		}
		return false;
	}
	
	public boolean sendCancleRoadImageWithPositionX(){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		try {
			// Takes no arguments and always passes 0, 0 and null as position and bitmap.
			byte[] send =  dataBuilder.sendCancleRoadImageWithPositionX(0,0,null);
			if(null!=send){
				Message msg = dataHandler.obtainMessage(1);
				msg.obj = send;
				msg.sendToTarget();
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e);
		}
		return false;
	}
	
	/**
	 * 发送自定义摄像头图片到HUD，图片像素数不超过2401
	 * @return
	 */
	public boolean sendCustomeCameraInformationWithType(int leftDistance, int type, int speed,Bitmap bitmap){
		// A null bitmap or one over 2401 pixels returns false before the connection check: a 49×49
		// image (2401) passes, a 50×49 one (2450) is rejected.
		if(bitmap!=null && bitmap.getWidth()*bitmap.getHeight()<=2401){
			if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
				return false;
			}
			
			if(dataBuilder==null){
				return false;
			}
			try {
				// The builder's parameters are (type, x, y, bitmap), so leftDistance arrives as x
				// and speed as y.
				byte[] send = dataBuilder.sendCustomeCameraInformationWithType(type,leftDistance,speed,bitmap);
				L.e(AesUtil.parseByte2HexStr(send));
				if(null!=send){
					Message msg = dataHandler.obtainMessage(1);
					msg.obj = send;
					msg.sendToTarget();
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				L.e(e);
			}
		}
		
		return false;
	}
	
	/**
	 * 发送自定义转向图片到HUD，图片像素数不超过2401
	 * @return
	 */
	public boolean sendCustomNavigationInformationWithDirection(int dir
			, Bitmap bitmap
			, int dis, String road
			, String nextRoad
			, int time, int allDis
			, int speed){
		// Same 2401-pixel limit as the camera image; the bitmap test comes before the connection
		// and builder checks.
		if(bitmap!=null && bitmap.getWidth()*bitmap.getHeight()<=2401){
			if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
				return false;
			}
			
			if(dataBuilder==null){
				return false;
			}
			
			try {
				byte[] send = dataBuilder.sendCustomNavigationInformationWithDirection(dir
						, bitmap
						, dis, road
						, nextRoad
						, time, allDis
						, speed);
				if(null!=send){
					Message msg = dataHandler.obtainMessage(1);
					msg.obj = send;
					msg.sendToTarget();
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				L.e(e);
			}
		}
		
		return false;
	}
	
	/**
	 * Latest navigation values; each call writes them and the resend loop reads them, both while
	 * holding the lock on this Sender.
	 */
	private int dir,dis, time, allDis, speed;
	private String road,nextRoad;
	/**
	 * Static, so shared by all Sender instances: flag keeps the loop's while condition true, and
	 * flag_isFirst being true makes the next navigation call start a new loop.
	 */
	private static volatile boolean flag = true;
	private static volatile boolean flag_isFirst = true;
	/**
	 * Executor of the most recent resend loop; each sendByThread call replaces it with a new
	 * one-thread pool.
	 */
	private ExecutorService service;
	
	public boolean sendNavigationInformationWithDirection(int dir,
			int dis, 
			String road, 
			String nextRoad,
			int time, int allDis, 
			int speed){
		// Values are stored before the connection and builder checks, so a running loop resends
		// them even when this call itself returns false.
		synchronized (this) {
			this.dir = dir;
			this.dis = dis;
			this.road = road;
			this.nextRoad = nextRoad;
			this.time = time;
			this.allDis = allDis;
			this.speed = speed;
		}
		
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		// 首次发送时启动线程，周期性重发最新的导航信息
		if (flag_isFirst) {
			// Trace: a first call with dir 3 finds flag_isFirst true and starts the loop, then the
			// else branch sets flag_isFirst false and flag true. Later calls with other directions
			// only update the fields and send once, while the loop repeats the newest values about
			// every second.
			sendByThread(new Runnable() {
				@Override
				public void run() {
					while(flag){
						try {
							// shutdownNow interrupts this sleep and the loop ends, so it cannot
							// run on beside a loop that a later call starts.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
						// Holding the lock keeps the seven values from mixing two different
						// updates.
						synchronized (Sender.this) {
							dataBuilder.sendNavigationInformationWithDirection(Sender.this.dir,
									Sender.this.dis,
									Sender.this.road,
									Sender.this.nextRoad, Sender.this.time,
									Sender.this.allDis, Sender.this.speed);
						}
						Log.e("navResend", "error data send " + 1);
					}
					// Reached when flag has turned false and the loop next wakes; it lets a later
					// call start a fresh loop.
					flag_isFirst = true;

				}
			});
		}
		// Direction 255 ends the resend: the 255 frame is sent here and again by the return below,
		// the executor is shut down, and the static flags are reset so the next non-255 call
		// starts a new loop. If 255 comes on the very first call, the loop is started and then
		// shut down at once.
		if(this.dir==255){
			dataBuilder.sendNavigationInformationWithDirection(this.dir,
					this.dis,
					this.road,
					this.nextRoad, this.time,
					this.allDis, this.speed);
			if (service != null) service.shutdownNow();
			flag_isFirst = true;
			flag = false;
		}else{
			flag_isFirst = false;
			flag = true;
		}
		// For every direction the result is the builder's answer to this final send.
		return dataBuilder.sendNavigationInformationWithDirection(this.dir,
				this.dis,
				this.road,
				this.nextRoad, this.time,
				this.allDis, this.speed);
		
	}
	
	
	public boolean sendDiyData(String data,OnAbsGetDataListener recevieDataListener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		// Writes the listener into the chat service's single slot before sending, as the Geter
		// queries do, replacing any earlier listener.
		mChatService.recevieDataListener = recevieDataListener;
		return dataBuilder.sendDiyData(data);
	}

	public boolean setSpeedAdj(int adjust){
		
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		return dataBuilder.setSpeedAdj(adjust);
	}

	/**
	 * Creates a new one-thread pool on every call and stores it in service, so only the newest
	 * pool can be reached by shutdownNow.
	 */
	public void sendByThread(Runnable command) {
		service = Executors.newFixedThreadPool(1);
		service.execute(command);
    }

}
