package com.example.bletohud.bleDevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Message;

import com.example.bletohud.bleDevice.byteBuilder.V221Builder;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;
import com.example.bletohud.stubs.StandInHud;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each command and request through Sender or Geter, V221Builder and BluetoothChatService, with the
 * stand-in HUD on the far end of the socket; then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

	/**
	 * Caps both hud.next and Answers.next, in milliseconds.
	 */
	private static final long WAIT = 5000;

	private StandInHud hud;
	private BluetoothChatService service;
	private Sender sender;
	private Geter geter;
	/**
	 * JUnit makes a new test-class instance for each test, so every test starts with an empty
	 * queue.
	 */
	private final Answers answers = new Answers();

	@Before
	public void connect() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		hud = new StandInHud("V2.2.1");
		hud.start(device);
		service = new BluetoothChatService();
		service.connect(device);
		// The loop does not fail if the connection never comes up; connectReachesConnectedState
		// asserts the state.
		for (int i = 0; i < 500 && service.getState() != BluetoothChatService.STATE_CONNECTED; i++) {
			Thread.sleep(10);
		}
		V221Builder builder = new V221Builder(service.dataHandler);
		sender = new Sender(service, service.dataHandler);
		sender.setDataBuilder(builder);
		geter = new Geter(service, service.dataHandler);
		geter.setDataBuilder(builder);
	}

	/** The next body the HUD got, in hex. */
	private String got() throws InterruptedException {
		byte[] body = hud.next(WAIT);
		return body == null ? null : AesUtil.parseByte2HexStr(body);
	}

	private static Bitmap bitmap(int width, int height) {
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	private static String png(Bitmap bitmap) {
		return AesUtil.parseByte2HexStr(ToolUtil.Bitmap2Bytes(bitmap));
	}

	@Test
	public void connectReachesConnectedState() {
		assertEquals(BluetoothChatService.STATE_CONNECTED, service.getState());
	}

	@Test
	public void sendTimeSyncsThePhoneClock() throws Exception {
		// Truncated to whole seconds because the frame has second resolution. A frame stamped
		// 12:00:00 then still passes when the clock read 12:00:00.700 here.
		long before = System.currentTimeMillis() / 1000 * 1000;
		assertTrue(sender.sendTime());
		byte[] body = hud.next(WAIT);
		long after = System.currentTimeMillis();
		// 1 id byte, 2 year bytes and 5 one-byte fields.
		assertEquals(8, body.length);
		assertEquals(0x05, body[0]);
		Calendar sent = Calendar.getInstance();
		sent.clear();
		// Rebuilds the time in the same local time zone; the -1 undoes the month +1 in Utils.
		sent.set(((body[1] & 0xff) << 8) | (body[2] & 0xff), body[3] - 1, body[4], body[5], body[6], body[7]);
		assertTrue(sent.getTimeInMillis() >= before && sent.getTimeInMillis() <= after);
	}

	@Test
	public void textIsShownAndCancelled() throws Exception {
		assertTrue(sender.sendText("Hi"));
		// The text "Hi" goes out as its UTF-8 bytes 48 69 after 9 fixed bytes. The 07 cancel frame
		// repeats the same fixed bytes without any text.
		assertEquals("06003C00140300FFFFFF4869", got());
		assertTrue(sender.cancelShowText());
		assertEquals("07003C00140300FFFFFF", got());
	}

	@Test
	public void incomingCallSendsTheName() throws Exception {
		assertTrue(sender.sendPhoneWithName(1, "Bob", ""));
		// The name "Bob" appears as 42 6F 62, and the 1 appears as the byte 01.
		assertEquals("0C00000001426F6200", got());
	}

	@Test
	public void navigationStepIsResentUntilDirection255() throws Exception {
		// 方向1，500米，下一路口1小时2分5秒，2000米，限速60
		assertTrue(sender.sendNavigationInformationWithDirection(1, 500, "AB", "C", 3725, 2000, 60));
		// Traced: id 00, direction 01, distance 000001F4 (500), then "C" with its length byte (01
		// 43), then "AB" with its length byte (02 41 42), 0001 hours, 02 minutes, 05 seconds (3725
		// s), 000007D0 (2000) and 003C (60). The fourth argument goes out before the third.
		String step = "0001000001F401" + "43" + "02" + "4142" + "0001" + "02" + "05" + "000007D0" + "003C";
		assertEquals(step, got());
		assertEquals("resent after about a second", step, got());
		assertTrue(sender.sendNavigationInformationWithDirection(255, 0, "", "", 0, 0, 0));
		// The same layout with every field zero; the empty strings leave only their 00 length
		// bytes.
		String end = "00FF00000000" + "00" + "00" + "0000" + "00" + "00" + "00000000" + "0000";
		assertEquals(end, got());
		byte[] after;
		// Drains everything until 1.5 s pass with nothing. Only copies of the end frame may
		// appear, which shows the resending has stopped.
		while ((after = hud.next(1500)) != null) {
			assertEquals("nothing but the end is sent once 255 is sent", end, AesUtil.parseByte2HexStr(after));
		}

		assertTrue(sender.sendNavigationHold());
		assertEquals("420000", got());

		Bitmap turn = bitmap(10, 10);
		assertTrue(sender.sendCustomNavigationInformationWithDirection(2, turn, 500, "AB", "C", 3725, 2000, 60));
		String picture = png(turn);
		// id 40, direction 02, a 4-byte PNG length (hex length / 2 gives the byte count) and the
		// PNG. After that comes the plain step's tail from the distance on, with no leading 00 id.
		assertEquals("4002" + String.format("%08X", picture.length() / 2) + picture
				+ "000001F4" + "0143" + "024142" + "0001" + "02" + "05" + "000007D0" + "003C", got());
	}

	@Test
	public void speedCamerasReachTheHud() throws Exception {
		assertTrue(sender.sendListCameraInformation(new CamerasInfo[]{new CamerasInfo(1, 300, 60), new CamerasInfo(2, 50, 80)}));
		// An id of 01, then per camera: type, 2-byte distance, limit. So (2, 50, 80) gives 02 0032
		// 50.
		assertEquals("01" + "01012C3C" + "02003250", got());
		// 距离300，类别2，限速60
		assertTrue(sender.sendOneCameraInformation(300, 2, 60));
		// The arguments come as distance, type, limit, but the wire order is type, distance,
		// limit: 02 012C 3C.
		assertEquals("0102012C3C", got());
		// 49x49 is 2401 pixels, the largest size accepted; 50x50 is refused in a later test.
		Bitmap camera = bitmap(49, 49);
		assertTrue(sender.sendCustomeCameraInformationWithType(300, 2, 60, camera));
		String picture = png(camera);
		// Adds id 41 in front of the same four bytes, then a 4-byte PNG length and the PNG.
		assertEquals("4102012C3C" + String.format("%08X", picture.length() / 2) + picture, got());
	}

	@Test
	public void customPictureIsShownCentredAndCleared() throws Exception {
		Bitmap small = bitmap(200, 100);
		assertTrue(sender.sendImg(small));
		// 200x100 fits, so it is sent unscaled and centred: x = (320-200)/2 = 60 = 003C, y =
		// (160-100)/2 = 30 = 001E.
		assertEquals("08003C001E" + png(small), got());
		// 640x200 缩到 320x100：x 0，y 30
		assertTrue(sender.sendImg(bitmap(640, 200)));
		// Compares against a fresh blank 320x100 bitmap, which relies on a scaled blank bitmap
		// encoding to the same PNG bytes.
		assertEquals("080000001E" + png(bitmap(320, 100)), got());
		assertTrue(sender.clearImg());
		assertEquals("090000000000", got());
	}

	@Test
	public void lanePictureIsShownAndCancelled() throws Exception {
		Bitmap lane = bitmap(100, 40);
		assertTrue(sender.sendRoadImageWithPositionX(10, 20, lane));
		// The position goes out as two bytes each, 000A and 0014; 100x40 fits, so the PNG is
		// unscaled.
		assertEquals("03000A0014" + png(lane), got());
		assertTrue(sender.cancelShowRoadImage());
		assertEquals("0400", got());
		assertTrue(sender.sendCancleRoadImageWithPositionX());
		// The two cancel calls send different frames: 04 00, and 04 00 00 00 00.
		assertEquals("0400000000", got());
	}

	@Test
	public void brightnessIsSetAndReadBack() throws Exception {
		assertTrue(sender.sendLightAdjust(3));
		assertEquals("1103", got());
		assertTrue(geter.getLightLevel(answers));
		assertEquals("5105", got());
		assertEquals("light 3", answers.next());
	}

	@Test
	public void speedRatioIsSetAndReadBack() throws Exception {
		assertTrue(sender.setSpeedAdj(105));
		// 105 is 0x69.
		assertEquals("1069", got());
		assertTrue(geter.getSpeedRate(answers));
		assertEquals("5000", got());
		assertEquals("speed rate 105", answers.next());
	}

	@Test
	public void bluetoothPowerIsSet() throws Exception {
		assertTrue(sender.setBTPowerWithState(1));
		assertEquals("E001", got());
	}

	@Test
	public void customDataIsSentAndAnswered() throws Exception {
		assertTrue(sender.sendDiyData("hi", answers));
		assertEquals("EE6869", got());
		assertEquals("diy hi", answers.next());
		assertTrue(sender.sendCustomData("ab"));
		// Uses the same EE id but takes no listener, so no callback is checked.
		assertEquals("EE6162", got());
	}

	@Test
	public void hudInfoGivesTheFirmwareVersion() throws Exception {
		assertTrue(geter.getHUDInfo(answers));
		assertEquals("0E00", got());
		assertEquals("firmware V2.2.1", answers.next());
	}

	@Test
	public void tyresAreReadForAllWheels() throws Exception {
		// Stored before the request, and -5 is kept as the byte FB.
		hud.setTyre(0, 230, 28);
		hud.setTyre(3, 250, -5);
		assertTrue(geter.getTPMSInfo(0, answers));
		assertEquals("0DFF", got());
		assertEquals("tpms 0 230 28", answers.next());
		assertEquals("tpms 3 250 -5", answers.next());
	}

	@Test
	public void obdCommandIsAnswered() throws Exception {
		hud.setObd("010C", "RPM 1200");
		assertTrue(geter.getOBDInfo(1, "010C", answers));
		// The command "010C" goes out as ASCII 30 31 30 43 after 0B 01.
		assertEquals("0B01" + "30313043", got());
		assertEquals("obd RPM 1200", answers.next());
	}

	@Test
	public void otaFirmwareIsSentPacketByPacket() throws Exception {
		// The index pattern makes each packet's data different.
		byte[] firmware = new byte[10000];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) i;
		}
		// Sets the listener before any packet goes out; the return value is not checked.
		geter.getOtaUpdate(answers);
		// 10000 bytes split into 4096 + 4096 + 1808.
		int[] sizes = {4096, 4096, 10000 - 2 * 4096};
		for (int i = 0; i < 3; i++) {
			assertTrue(sender.upDateOta(firmware, i));
			byte[] body = hud.next(WAIT);
			// F0, total 0003, then the packet number, which is the index + 1.
			assertEquals("F00003000" + (i + 1), AesUtil.parseByte2HexnStr(body, 5));
			// 5 header bytes, the data, and a 16-byte MD5.
			assertEquals("packet " + i + " carries its data and MD5", 5 + sizes[i] + 16, body.length);
			assertEquals("ota 3 " + (i + 1), answers.next());
			// Both sides format the double the same way, for example "progress
			// 0.3333333333333333".
			assertEquals("progress " + (i + 1) / 3.0, answers.next());
		}
	}

	@Test
	public void heartbeatIsSent() throws Exception {
		assertTrue(sender.sentHeart());
		assertEquals("02FFFF", got());
	}

	@Test
	public void nothingIsSentWhenNotConnectedOrWithoutBuilder() throws Exception {
		// This service is never connected, so both calls return false.
		BluetoothChatService idle = new BluetoothChatService();
		Sender idleSender = new Sender(idle, idle.dataHandler);
		idleSender.setDataBuilder(new V221Builder(idle.dataHandler));
		assertFalse(idleSender.sendText("Hi"));
		assertFalse(new Geter(idle, idle.dataHandler).getHUDInfo(answers));

		// A Sender or Geter without setDataBuilder refuses the commands that need a builder, but
		// getHUDInfo still sends.
		Sender noBuilder = new Sender(service, service.dataHandler);
		assertFalse(noBuilder.sendText("Hi"));
		assertFalse(noBuilder.sendLightAdjust(3));
		Geter noBuilderGeter = new Geter(service, service.dataHandler);
		assertFalse(noBuilderGeter.getLightLevel(answers));
		assertTrue("HUD info builds its own frame", noBuilderGeter.getHUDInfo(answers));
		assertEquals("0E00", got());
		// Silence for 300 ms shows that 0E00 was the only frame sent.
		assertNull(hud.next(300));
	}

	@Test
	public void customPicturesOver2401PixelsOrNullAreRefused() throws Exception {
		// 50x50 is 2500 pixels, over 2401, so it is refused; null is refused too. None of the
		// three sends anything.
		assertFalse(sender.sendCustomeCameraInformationWithType(300, 2, 60, bitmap(50, 50)));
		assertFalse(sender.sendCustomeCameraInformationWithType(300, 2, 60, null));
		assertFalse(sender.sendCustomNavigationInformationWithDirection(1, bitmap(50, 50), 500, "A", "B", 0, 0, 60));
		assertNull(hud.next(300));
	}

	@Test
	public void spoiledOtaPacketFailsTheMd5Check() throws Exception {
		geter.getOtaUpdate(answers);
		// 5 header bytes, 4 data bytes and 16 check bytes; total 1 and number 1 are set at bytes 2
		// and 4.
		byte[] body = new byte[5 + 4 + 16];
		body[0] = (byte) 0xF0;
		body[2] = 1;
		body[4] = 1;
		// 数据全0，MD5也全0：校验不通过
		Message msg = service.dataHandler.obtainMessage(1);
		msg.obj = ToolUtil.getWriteData(body);
		msg.sendToTarget();
		assertEquals(AesUtil.parseByte2HexStr(body), got());
		assertEquals("ota failed", answers.next());
	}

	@Test
	public void unansweredQuestionsReachTheirFailedCallbacks() throws Exception {
		assertTrue(geter.getLightLevel(answers));
		assertEquals("light failed", answers.next());
		assertTrue(geter.getSpeedRate(answers));
		assertEquals("speed rate failed", answers.next());
		assertTrue(geter.getTPMSInfo(1, answers));
		assertEquals("tpms failed", answers.next());
		assertTrue(geter.getOBDInfo(1, "0105", answers));
		assertEquals("obd failed", answers.next());
		assertTrue(sender.sendDiyData("", answers));
		assertEquals("diy failed", answers.next());
	}

	@Test
	public void unknownIdAndFrameWithoutIdAreReported() throws Exception {
		// Set directly, since no Geter call does it in this test.
		service.recevieDataListener = answers;
		// 0x77 is not an id that onFrame handles.
		hud.send(new byte[]{0x77, 0x01});
		assertEquals("unknown 7701", answers.next());
		hud.send(new byte[0]);
		// An empty body arrives as length 4.
		assertEquals("error 00000004", answers.next());
	}

	/** Writes down each callback in order. */
	static class Answers extends OnAbsGetDataListener {
		private final BlockingQueue<String> told = new LinkedBlockingQueue<>();

		String next() throws InterruptedException {
			// Returns null after WAIT with no callback.
			return told.poll(WAIT, TimeUnit.MILLISECONDS);
		}

		@Override public void onProgress(double progress) { told.add("progress " + progress); }
		@Override public void dataError(String errorCode) { told.add("error " + errorCode); }
		@Override public void unKnowData(String data) { told.add("unknown " + data); }
		@Override public void onGetFirmwareInfo(FirmwareInfo info) { told.add("firmware " + info.getVersion()); }
		@Override public void onGetFirmwareInfoFailed() { told.add("firmware failed"); }
		@Override public void onGetOTAInfo(OTAInfo info) { told.add("ota " + info.getTotal() + " " + info.getNumber()); }
		@Override public void onGetOTAInfoFailed() { told.add("ota failed"); }
		@Override public void onGetTPMS(TPMS t) { told.add("tpms " + t.getWheel() + " " + t.getPressure() + " " + t.getTemperature()); }
		@Override public void onGetTPMSFailed() { told.add("tpms failed"); }
		@Override public void onGetHudLight(int lightNum) { told.add("light " + lightNum); }
		@Override public void onGetHudLightFailed() { told.add("light failed"); }
		@Override public void onGetSpeedRate(int scale) { told.add("speed rate " + scale); }
		@Override public void onGetSpeedRateFailed() { told.add("speed rate failed"); }
		@Override public void onGetDiyData(String data) { told.add("diy " + data); }
		@Override public void onGetDiyDataFailed() { told.add("diy failed"); }
		@Override public void onGetOBD(String data) { told.add("obd " + data); }
		@Override public void onGetOBDFailed() { told.add("obd failed"); }
	}
}
