/*
 * Holds one classic-Bluetooth RFCOMM link to the HUD. connect opens the socket on a "hud-read"
 * thread and sets STATE_CONNECTED. That thread then reads length-prefixed frames until an
 * IOException and hands each frame, by its first byte, to whatever listener is in
 * recevieDataListener at that moment. Outgoing frames take the other path: callers post them to
 * DataHandler, which writes them on its own "hud-write" thread and drops them unless connected.
 * mState is volatile because the callers and both threads read it.
 */
package com.example.bletohud.bleDevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.example.bletohud.bleDevice.log.L;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 与HUD的经典蓝牙(RFCOMM)连接：写入Sender和Geter发出的帧，读回HUD的应答交给监听
 *
 */
public class BluetoothChatService {

	/**
	 * The well-known Serial Port Profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private volatile int mState = STATE_NONE;

	/**
	 * Assigned on the hud-read thread and used on the hud-write thread. mSocket is assigned before
	 * the volatile write of STATE_CONNECTED, so DataHandler, which checks mState first, sees the
	 * connected socket.
	 */
	private BluetoothSocket mSocket;

	/**
	 * 应答的接收者，Sender和Geter在发出请求前设置
	 */
	public volatile OnAbsGetDataListener recevieDataListener;

	/**
	 * 写线程上的Handler，交给Sender、Geter和V221Builder
	 */
	public final DataHandler dataHandler;

	public BluetoothChatService() {
		HandlerThread writeThread = new HandlerThread("hud-write");
		writeThread.start();
		dataHandler = new DataHandler(writeThread.getLooper());
	}

	public int getState() {
		return mState;
	}

	/**
	 * 在自己的线程上连接(蓝牙连接会阻塞)，连上后读HUD的帧直到连接断开
	 */
	public void connect(final BluetoothDevice device) {
		// Set before the thread starts, so a caller polling right after connect sees CONNECTING
		// rather than NONE.
		mState = STATE_CONNECTING;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					mSocket.connect();
					DataInputStream in = new DataInputStream(mSocket.getInputStream());
					// Set only after the streams are open, so DataHandler never writes to a socket
					// that is still connecting.
					mState = STATE_CONNECTED;
					while (true) {
						// 4字节总长度(包含长度本身)，然后是数据
						int length = in.readInt();
						// The length counts its own 4 bytes, so 00 00 00 06 gives a 2-byte body. A
						// length of 4 or less gives an empty body, which onFrame reports through
						// dataError.
						byte[] body = new byte[Math.max(length - 4, 0)];
						in.readFully(body);
						onFrame(length, body);
					}
				} catch (IOException e) {
					L.e(e);
				}
				// Reached only through an IOException, whether from connect or from a read. The
				// thread then ends, and nothing in this class reconnects.
				mState = STATE_NONE;
			}
		}, "hud-read").start();
	}

	/**
	 * 按数据第一个字节(所应答请求的id)分发；只有id没有值表示HUD无法应答
	 */
	private void onFrame(int length, byte[] body) {
		// Reads the volatile once, so all of one frame's callbacks go to the same listener. Frames
		// that arrive while no listener is set are dropped.
		OnAbsGetDataListener listener = recevieDataListener;
		if (listener == null) {
			return;
		}
		if (body.length == 0) {
			// Passes the length as 8 hex digits. An empty body comes from a length of 4, so this
			// gives "00000004".
			listener.dataError(AesUtil.parseByte2HexStr(ToolUtil.intToByteArray32(length)));
			return;
		}
		// A one-byte body is the HUD's way of saying it cannot answer that id.
		boolean noValue = body.length == 1;
		// Decoded for every frame, even ids whose value is binary. A one-byte body gives "".
		String text = new String(body, 1, body.length - 1, StandardCharsets.UTF_8);
		switch (body[0] & 0xff) {
		case 0x0E:
			if (noValue) listener.onGetFirmwareInfoFailed();
			else listener.onGetFirmwareInfo(new FirmwareInfo(text));
			break;
		case 0x51:
			if (noValue) listener.onGetHudLightFailed();
			else listener.onGetHudLight(body[1] & 0xff);
			break;
		case 0x50:
			if (noValue) listener.onGetSpeedRateFailed();
			else listener.onGetSpeedRate(body[1] & 0xff);
			break;
		case 0x0D:
			if (noValue) {
				listener.onGetTPMSFailed();
			} else {
				// 每条4字节：轮胎，压力(2字节，kPa)，温度(°C)
				for (int i = 1; i + 4 <= body.length; i += 4) {
					// Each record is the wheel, an unsigned 2-byte pressure, and a signed
					// temperature byte. For example, 03 00 FA FB gives wheel 3, 250 kPa and -5 °C.
					// A trailing remainder shorter than 4 bytes is skipped.
					listener.onGetTPMS(new TPMS(body[i] & 0xff, u16(body, i + 1), body[i + 3]));
				}
			}
			break;
		case 0x0B:
			if (noValue) listener.onGetOBDFailed();
			else listener.onGetOBD(text);
			break;
		case 0xEE:
			if (noValue) listener.onGetDiyDataFailed();
			else listener.onGetDiyData(text);
			break;
		case 0xF0:
			if (noValue) {
				listener.onGetOTAInfoFailed();
			} else {
				// For example, 00 03 00 01 gives total 3, number 1 and progress 0.333... A total
				// of 0 gives Infinity or NaN rather than an exception.
				int total = u16(body, 1);
				int number = u16(body, 3);
				listener.onGetOTAInfo(new OTAInfo(total, number));
				listener.onProgress(number / (double) total);
			}
			break;
		default:
			// Passes the whole body, id included, so 77 01 becomes "7701".
			listener.unKnowData(AesUtil.parseByte2HexStr(body));
		}
	}

	private static int u16(byte[] data, int index) {
		// Unsigned big-endian 16-bit read, 0 to 65535; for example 01 F4 gives 500. Needs index +
		// 1 inside the array.
		return ((data[index] & 0xff) << 8) | (data[index + 1] & 0xff);
	}

	/**
	 * 消息1：把obj中的帧写给HUD；未连接时丢弃
	 */
	public class DataHandler extends Handler {

		DataHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1 is handled. A frame posted while not connected is dropped, not queued
			// for later.
			if (msg.what != 1 || mState != STATE_CONNECTED) {
				return;
			}
			try {
				OutputStream out = mSocket.getOutputStream();
				// obj must already carry its 4-byte length prefix (see ToolUtil.getWriteData),
				// because it is written as is.
				out.write((byte[]) msg.obj);
				out.flush();
			} catch (IOException e) {
				L.e(e);
			}
		}
	}
}
