package org.telvofen.htv.hotspot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telvofen.hotspot.HotspotService;

/**
 * The library's example, as an app uses it. Android here is Robolectric, so it runs as a JUnit
 * class, left out of the default test run by its name:
 * mvn -B test -Dtest=SharingExample -Dtv.settings=src/test/java/org/telvofen/htv/hotspot/sample-tv.properties
 */
@RunWith(RobolectricTestRunner.class)
public class SharingExample {
	@Test
	public void run() {
		// The Android system's part: the hotspot service is installed.
		HotspotService service = SecureSharingManagerTest.installHotspotService();

		SecureSharingManager manager = new SecureSharingManager(RuntimeEnvironment.getApplication(),
				new SecureSharingManagerTest.EventListener(event -> System.out.println("event: " + event)));
		manager.init();
		shadowOf(Looper.getMainLooper()).idle();
		manager.start();

		// Two devices join the hotspot.
		service.connect("02:00:00:00:00:01", "Phone");
		service.connect("02:00:00:00:00:02", "Tablet");
		System.out.println("devices: " + manager.getClientDeviceNameList());
		System.out.println("compatibility mode: " + manager.getCompatibilityMode());

		SharingSettings settings = manager.getSharingSettings();
		System.out.println("TV name: " + settings.getTVName());
		System.out.println("model number: " + settings.getModelNumber());
		System.out.println("room ID: " + settings.getRoomID());
		System.out.println("secure sharing: " + settings.isSecureSharingEnabled());
		System.out.println("Wi-Fi network name: " + settings.getWifiNetworkName());

		manager.deinit();
	}
}
