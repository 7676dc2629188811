/*
 * Drives SecureSharingManager against HotspotService under Robolectric. installHotspotService
 * makes the service resolvable and bindable, and the listener writes each callback as one line
 * into mEvents. Each test then compares that list after calling the manager or after playing a
 * device through connect and disconnect. Binding completes only when the main looper is idled, so
 * initBound runs install, init and idle, then clears the events.
 */
package org.telvofen.htv.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telvofen.hotspot.HotspotService;

@RunWith(RobolectricTestRunner.class)
public class SecureSharingManagerTest {
	private final List<String> mEvents = new ArrayList<>();
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final SecureSharingManager mManager = new SecureSharingManager(mApp, new EventListener(mEvents::add));

	/**
	 * The Android system's part of binding: the action resolves to the stand-in service, and
	 * bindService hands on its binder.
	 */
	static HotspotService installHotspotService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("org.telvofen.hotspot.HotspotService");
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.serviceInfo = new ServiceInfo();
		resolveInfo.serviceInfo.packageName = app.getPackageName();
		resolveInfo.serviceInfo.name = HotspotService.class.getName();
		// Makes the action resolve to this package's HotspotService; without this entry, init
		// reports HOTSPOT_BIND_ERROR, as the first test shows.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
		HotspotService service = Robolectric.setupService(HotspotService.class);
		// bindService for this component gets this service's binder, so the object returned here
		// is the one the bound manager hears from when tests call connect and disconnect.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app.getPackageName(), HotspotService.class.getName()), service.onBind(intent));
		return service;
	}

	/** Hands on each event as a line of text. */
	static class EventListener implements SecureSharingManager.IHotspotListener {
		private final Consumer<String> mOut;

		EventListener(Consumer<String> out) {
			mOut = out;
		}

		public void onHotspotInit() { mOut.accept("init"); }
		public void onHotspotStarted(String ssid, String psk) { mOut.accept("started " + ssid + " " + psk); }
		public void onHotspotConnecting() { mOut.accept("connecting"); }
		public void onHotspotConnected(String mac) { mOut.accept("connected " + mac); }
		public void onHotspotDisconnected(String mac) { mOut.accept("disconnected " + mac); }
		public void onHotspotStopped() { mOut.accept("stopped"); }
		public void onHotspotError(int error) { mOut.accept("error " + error); }
	}

	private HotspotService initBound() {
		HotspotService service = installHotspotService();
		mManager.init();
		shadowOf(Looper.getMainLooper()).idle();
		mEvents.clear();
		return service;
	}

	@Test
	public void initBindsOrReportsBindError() {
		mManager.init();
		// No service resolves yet, so init reports one bind error and nothing else.
		assertEquals(Arrays.asList("error " + SecureSharingManager.ErrorCode.HOTSPOT_BIND_ERROR), mEvents);

		installHotspotService();
		mEvents.clear();
		mManager.init();
		// Binding waits for the main looper, so nothing has been reported yet.
		assertEquals(Collections.emptyList(), mEvents);
		shadowOf(Looper.getMainLooper()).idle();
		mManager.init();
		assertEquals(Arrays.asList("init", "init"), mEvents);
	}

	@Test
	public void startReportsNetwork() {
		initBound();
		mManager.start();
		assertEquals(1, mEvents.size());
		// HotspotService builds the SSID as HTV- plus four upper-case hex digits and the key as
		// eight zero-padded digits; for example, 0x1A and 42 give HTV-001A 00000042.
		assertTrue(mEvents.get(0), mEvents.get(0).matches("started HTV-\\w{4} \\d{8}"));
	}

	@Test
	public void devicesJoinAndLeave() {
		HotspotService service = initBound();
		mManager.start();
		mEvents.clear();
		// connect adds two events, connecting then connected, and the name appears in the
		// manager's list.
		service.connect("02:00:00:00:00:01", "Phone");
		assertEquals(Arrays.asList("Phone"), mManager.getClientDeviceNameList());
		service.disconnect("02:00:00:00:00:01");
		assertEquals(Collections.emptyList(), mManager.getClientDeviceNameList());
		assertEquals(Arrays.asList("connecting", "connected 02:00:00:00:00:01", "disconnected 02:00:00:00:00:01"), mEvents);
	}

	@Test
	public void compatibilityModeRoundTrips() {
		initBound();
		mManager.setCompatibilityMode(true);
		assertTrue(mManager.getCompatibilityMode());
		mManager.setCompatibilityMode(false);
		assertFalse(mManager.getCompatibilityMode());
	}

	@Test
	public void stopReportsStoppedOrServiceError() {
		initBound();
		mManager.start();
		mEvents.clear();
		mManager.stop();
		// The hotspot is already stopped, so the service answers with HOTSPOT_STOP_FAILED instead
		// of a second stopped event.
		mManager.stop();
		assertEquals(Arrays.asList("stopped", "error " + SecureSharingManager.ErrorCode.HOTSPOT_STOP_FAILED), mEvents);
	}

	@Test
	public void deinitStopsAndUnbinds() {
		HotspotService service = initBound();
		mManager.start();
		mEvents.clear();
		mManager.deinit();
		assertEquals(Arrays.asList("stopped"), mEvents);
		assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
		assertNull(mManager.getClientDeviceNameList());

		// Events that the service sends later reach no listener.
		SecureSharingManager other = new SecureSharingManager(mApp, null);
		// other binds with no listener and starts the hotspot, so connect has a started hotspot to
		// broadcast from; mEvents still holding only stopped shows that the deinit manager's
		// listener is no longer called.
		other.init();
		shadowOf(Looper.getMainLooper()).idle();
		other.start();
		service.connect("02:00:00:00:00:01", "Phone");
		assertEquals(Arrays.asList("stopped"), mEvents);
	}

	@Test
	public void callsBeforeConnectionReportNotInit() {
		mManager.start();
		mManager.stop();
		assertNull(mManager.getClientDeviceNameList());
		mManager.setCompatibilityMode(true);
		assertFalse(mManager.getCompatibilityMode());
		// Without binding, each of these five calls reports NOT_INIT, one event apiece, and the
		// two getters give null and false.
		assertEquals(Collections.nCopies(5, "error " + SecureSharingManager.ErrorCode.NOT_INIT), mEvents);
	}
}
