package com.example.bletohud;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.example.bletohud.bleDevice.AesUtil;
import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.Geter;
import com.example.bletohud.bleDevice.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.Sender;
import com.example.bletohud.bleDevice.byteBuilder.V221Builder;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.stubs.StandInHud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * 示例：the app's part, against the stand-in HUD under Robolectric.
 * Run it with: mvn -q test -Dtest=HudExample
 */
@RunWith(RobolectricTestRunner.class)
public class HudExample {

	@Test
	public void run() throws Exception {
		// Both hud.start and service.connect create RFCOMM sockets, so the permission is granted
		// before either of them runs.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		StandInHud hud = new StandInHud("V2.2.1");
		hud.start(device);

		BluetoothChatService service = new BluetoothChatService();
		service.connect(device);
		// Polls at most 500 times at 10 ms each, about 5 s. The loop does not fail if the
		// connection never comes up; the printed state shows the result.
		for (int i = 0; i < 500 && service.getState() != BluetoothChatService.STATE_CONNECTED; i++) {
			Thread.sleep(10);
		}
		System.out.println("state: " + service.getState());

		// The Sender and the Geter both post finished frames to the same dataHandler, so the
		// hud-write thread writes their frames in the order they are posted.
		V221Builder builder = new V221Builder(service.dataHandler);
		Sender sender = new Sender(service, service.dataHandler);
		sender.setDataBuilder(builder);
		Geter geter = new Geter(service, service.dataHandler);
		geter.setDataBuilder(builder);

		sender.sendText("Hello HUD");
		// The tests show this step being resent about once a second until a direction-255 step is
		// sent.
		sender.sendNavigationInformationWithDirection(1, 500, "Main St", "Oak Ave", 90, 2000, 60);
		// 方向255结束导航，重发线程随之停止
		sender.sendNavigationInformationWithDirection(255, 0, "", "", 0, 0, 0);
		sender.sendLightAdjust(3);

		// The count of 2 matches the two callbacks below. The await result is ignored, so the
		// example goes on after 5 s even if an answer never arrives.
		final CountDownLatch told = new CountDownLatch(2);
		OnAbsGetDataListener listener = new OnAbsGetDataListener() {
			@Override
			public void onGetHudLight(int lightNum) {
				System.out.println("listener: light level " + lightNum);
				told.countDown();
			}

			@Override
			public void onGetFirmwareInfo(FirmwareInfo firmwareInfo) {
				System.out.println("listener: firmware " + firmwareInfo.getVersion());
				told.countDown();
			}
		};
		// Both requests use the same listener. The service hands each answer to whatever listener
		// is set when that answer arrives.
		geter.getLightLevel(listener);
		geter.getHUDInfo(listener);
		told.await(5, TimeUnit.SECONDS);

		byte[] body;
		// next returns null once 1.5 s pass with no body, which ends the loop. Any navigation
		// resends the HUD got before the end step show up here as well.
		while ((body = hud.next(1500)) != null) {
			System.out.println("HUD got: " + AesUtil.parseByte2HexStr(body));
		}
	}
}
