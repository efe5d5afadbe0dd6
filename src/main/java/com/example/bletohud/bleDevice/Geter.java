/*
 * Sends query requests to the head-up unit over a BluetoothChatService and registers the
 * OnAbsGetDataListener meant to hear the answer. Every query first needs the service in
 * STATE_CONNECTED. All but getHUDInfo also need a BuildByteMethod set through setDataBuilder, else
 * they return false before touching anything. The listener is written into the service's single
 * recevieDataListener field before the request, so a new query replaces the listener of any
 * earlier one. getHUDInfo builds and queues its own frame; the other queries leave building and
 * sending to the builder.
 */
package com.example.bletohud.bleDevice;

import android.os.Message;
import android.util.Log;

import com.example.bletohud.bleDevice.log.L;

/**
 * 命令获取数据类
 *
 */
public class Geter {
	
	BuildByteMethod dataBuilder;
	
	BluetoothChatService mChatService;
	
	BluetoothChatService.DataHandler dataHandler;
	
	
	public Geter(BluetoothChatService chatService,  BluetoothChatService.DataHandler dataHandler){
		mChatService = chatService;
		this.dataHandler = dataHandler;
		
	}
	
	public void setDataBuilder(BuildByteMethod dataBuilder){
		this.dataBuilder = dataBuilder;
		
	}
	
	/**
	 * Needs no data builder, since the frame comes from getDeviceInfoByte. Returns true once the
	 * frame is queued as message code 1, not when the device replies; a null frame or any
	 * exception gives false.
	 */
	public boolean getHUDInfo(OnAbsGetDataListener recevieDataListener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			
			return false;
		}
	
		mChatService.recevieDataListener = recevieDataListener;
		//发送
		try {
			byte[] send =  getDeviceInfoByte();
			Log.i("发送版本信息数据", "send 为空"+(send == null));
			if(null!=send){
				L.e("发送查询HUD机器信息="+AesUtil.parseByte2HexStr(send));
				Message msg = dataHandler.obtainMessage(1);
				msg.obj = send;
				msg.sendToTarget();
				return true;
			}else{
				Log.i("发送版本信息数据", "send 为空");
			}
		} catch (Exception e) {
			Log.i("发送版本信息数据", "出错");
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 获取亮度等级
	 * @param recevieDataListener
	 * @return
	 */
	public boolean getLightLevel(OnAbsGetDataListener recevieDataListener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		mChatService.recevieDataListener = recevieDataListener;
		return dataBuilder.getLightLevel();
	}

	/**
	 * 获取倍率
	 * @param recevieDataListener
	 * @return
	 */
	public boolean getSpeedRate(OnAbsGetDataListener recevieDataListener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		mChatService.recevieDataListener = recevieDataListener;
		return dataBuilder.getSpeedRate();
	}
	
	/**
	 * 获取本次TPMS信息
	 * @param index 0 一次返回4个条数据 1 在第一次的基础上再返回4条数据
	 * @return
	 */
	public boolean getTPMSInfo(int index,OnAbsGetDataListener recevieDataListener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		mChatService.recevieDataListener = recevieDataListener;
		return dataBuilder.getTPMSInfo(index);
	}
	
	/**
	 * 获取OBD信息
	 * @param index
	 * @param command
	 * @return
	 */
	public boolean getOBDInfo(int index,String command,OnAbsGetDataListener recevieDataListener){
		if(mChatService.getState() != BluetoothChatService.STATE_CONNECTED){
			return false;
		}
		
		if(dataBuilder==null){
			return false;
		}
		
		mChatService.recevieDataListener = recevieDataListener;
		// The builder takes (command, count), so the index is passed second.
		return dataBuilder.getOBDInfo(command,index);
	}
	
	
	/**
	 * Builds the two-byte payload {0x0e, 0x00} (the loop only fills index 0 and the last index)
	 * and wraps it with ToolUtil.getWriteData.
	 */
	public byte[] getDeviceInfoByte() {
		byte[] data = new byte[2];
		byte msg = 0x0e;
		for (int i = 0; i < data.length; i++) {
			if(i == 0){
				data[0] = msg;
			}
			if(i== data.length-1){
				data[data.length-1] =  0x00;
			}
		}
		
        return ToolUtil.getWriteData(data);
	}
	
	/**
	 * Only runs the state and builder checks and registers the listener; nothing is sent here.
	 */
	public void getOtaInfo(OnAbsGetDataListener recevieDataListener){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return;
		}
		
		if(dataBuilder==null){
			return;
		}
	
		mChatService.recevieDataListener = recevieDataListener;
		
	}
	
	public void getOtaUpdate(OnAbsGetDataListener recevieDataListener){
		if(mChatService.getState()!= BluetoothChatService.STATE_CONNECTED){
			return;
		}
		
		if(dataBuilder==null){
			return;
		}
		
		mChatService.recevieDataListener = recevieDataListener;
	}
}
