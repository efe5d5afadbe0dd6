/*
 * Answers each question with a body whose first byte repeats the request id, or with that id alone
 * when it has no value, which BluetoothChatService reads as a failure. Frames 0x11 and 0x10 only
 * change what later 0x51 and 0x50 answers return.
 */
package com.example.bletohud.stubs;

import android.bluetooth.BluetoothDevice;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * 替身HUD：a plain stand-in for the HUD device, for the tests and the example under Robolectric. It is
 * not the HUD and draws nothing. It takes the far end of the RFCOMM socket that Robolectric hands
 * out, reads each frame (4-byte total length, then the body), keeps the bodies in order, prints each
 * with its id, and answers the questions from what it was sent and the values set on it.
 */
public class StandInHud implements Runnable {

	private final String firmwareVersion;
	private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
	/** 轮胎号 -> 4字节记录：轮胎，压力(2)，温度 */
	private final Map<Integer, byte[]> tyres = new TreeMap<>();
	/** OBD命令 -> 应答文本 */
	private final Map<String, String> obdTexts = new TreeMap<>();
	private volatile Integer light;
	private volatile Integer speedRate;
	private DataInputStream fromPhone;
	private DataOutputStream toPhone;

	public StandInHud(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	/**
	 * Takes the other end of device's RFCOMM socket and reads it on a thread of its own. Needs
	 * BLUETOOTH_CONNECT granted.
	 */
	public void start(BluetoothDevice device) throws IOException {
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		fromPhone = new DataInputStream(socket.getOutputStreamSink());
		toPhone = new DataOutputStream(socket.getInputStreamFeeder());
		Thread thread = new Thread(this, "stand-in HUD");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void setTyre(int wheel, int pressure, int temperature) {
		tyres.put(wheel, new byte[]{(byte) wheel, (byte) (pressure >> 8), (byte) pressure, (byte) temperature});
	}

	public synchronized void setObd(String command, String text) {
		obdTexts.put(command, text);
	}

	/**
	 * The next body the HUD got, or null when none comes within the time.
	 */
	public byte[] next(long millis) throws InterruptedException {
		return received.poll(millis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void run() {
		try {
			while (true) {
				byte[] body = new byte[fromPhone.readInt() - 4];
				fromPhone.readFully(body);
				received.add(body);
				System.out.printf("HUD got 0x%02X, %d bytes%n", body[0] & 0xff, body.length);
				answer(body);
			}
		} catch (IOException e) {
			System.out.println("HUD: connection ended, " + e);
		}
	}

	private synchronized void answer(byte[] body) throws IOException {
		int id = body[0] & 0xff;
		switch (id) {
		case 0x11:
			light = body[1] & 0xff;
			break;
		case 0x10:
			speedRate = body[1] & 0xff;
			break;
		case 0x51:
			reply(id, light == null ? new byte[0] : new byte[]{light.byteValue()});
			break;
		case 0x50:
			reply(id, speedRate == null ? new byte[0] : new byte[]{speedRate.byteValue()});
			break;
		case 0x0E:
			reply(id, firmwareVersion.getBytes(StandardCharsets.UTF_8));
			break;
		case 0x0D:
			ByteArrayOutputStream records = new ByteArrayOutputStream();
			for (byte[] record : tyres.values()) {
				if (body[1] == (byte) 0xFF || body[1] == record[0]) {
					records.write(record);
				}
			}
			reply(id, records.toByteArray());
			break;
		case 0x0B:
			String text = obdTexts.get(new String(body, 2, body.length - 2, StandardCharsets.UTF_8));
			reply(id, text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
			break;
		case 0xEE:
			reply(id, Arrays.copyOfRange(body, 1, body.length));
			break;
		case 0xF0:
			// total(2)，序号(2)，数据，数据的16字节MD5
			byte[] data = Arrays.copyOfRange(body, 5, body.length - 16);
			boolean intact = Arrays.equals(md5(data), Arrays.copyOfRange(body, body.length - 16, body.length));
			reply(id, intact ? Arrays.copyOfRange(body, 1, 5) : new byte[0]);
			break;
		default:
			// 其他帧只保存和打印
		}
	}

	private void reply(int id, byte[] value) throws IOException {
		byte[] body = new byte[1 + value.length];
		body[0] = (byte) id;
		System.arraycopy(value, 0, body, 1, value.length);
		send(body);
	}

	/**
	 * Sends one frame to the phone: the 4-byte total length, then body.
	 */
	public synchronized void send(byte[] body) throws IOException {
		toPhone.writeInt(4 + body.length);
		toPhone.write(body);
		toPhone.flush();
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
