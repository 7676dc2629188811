/*
 * Checks SharingSettings getters against settings kept in a temporary properties file. store
 * writes the file, points tv.settings at it and returns the singleton, and the @After method
 * clears the property again. The settings manager rereads the file at each call, so a later store
 * changes what an instance obtained earlier returns. Getters have two sets of defaults: one with
 * no manager at all, and another when a manager exists but the key is absent.
 */
package org.telvofen.htv.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * SharingSettings keeps the first manager it gets in a static field, so the tests run by name and
 * the one without a manager comes first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SharingSettingsTest {
	private static final File SETTINGS = new File(System.getProperty("java.io.tmpdir"), "sharing-settings-test.properties");

	/**
	 * Every call overwrites the same file, so a manager kept from an earlier test reads the newest
	 * contents.
	 */
	private static SharingSettings store(String settings) throws IOException {
		Files.writeString(SETTINGS.toPath(), settings);
		System.setProperty("tv.settings", SETTINGS.getPath());
		return SharingSettings.getInstance();
	}

	@After
	public void clearSettingsPath() {
		System.clearProperty("tv.settings");
	}

	/**
	 * NAME_ASCENDING sorts this before isDisplayCompatibilityMode... and readsStoredSettings, so
	 * it runs while tv.settings is still unset and no manager has been kept.
	 */
	@Test
	public void fallbacksWithoutManager() {
		SharingSettings settings = SharingSettings.getInstance();
		assertTrue(settings.isGoogleCastEnabled());
		assertTrue(settings.isWiFiDirectCrossConnectionEnabled());
		assertFalse(settings.isPbsModeOn());
		assertFalse(settings.isSecureSharingEnabled());
		assertFalse(settings.isInternetHotspotEnabled());
		// Without a manager this is false, whatever the network state.
		assertFalse(settings.isDisplayCompatibilityMode(RuntimeEnvironment.getApplication()));
		assertEquals(0, settings.getGoogleCastSharingSetting());
		assertEquals(0, settings.getHotspotDefaultFrequency());
		// Without a manager this is -1; with a manager and no stored value it is 0.
		assertEquals(-1, settings.getMyChoiceProperty());
		assertEquals(0xFFFFFFFF, settings.getDDBHighLightedTxColor());
		assertEquals(0xFF0B5ED7, settings.getDDBNonHighLightedTxColor());
		assertEquals(0xFFFFFFFF, settings.getDDBBGColor());
		assertNull(settings.getWifiNetworkName());
		assertNull(settings.getGatewayURL());
		assertEquals("DemoTV", settings.getTVName());
		assertEquals("00000", settings.getRoomID());
		assertEquals("DemoTV", settings.getModelNumber());
	}

	@Test
	public void isDisplayCompatibilityModeOnlyForFrequencyOneWithoutWifi() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		WifiManager wifi = context.getSystemService(WifiManager.class);
		// 1092=1 sets the hotspot default frequency to 1; with 2, the mode is false at the end of
		// this test.
		SharingSettings settings = store("1092=1\n");

		// No active network counts as having no Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertTrue(settings.isDisplayCompatibilityMode(context));
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		assertFalse(settings.isDisplayCompatibilityMode(context));
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		assertTrue(settings.isDisplayCompatibilityMode(context));

		// Ethernet is active: Wi-Fi counts only with a frequency and a known SSID.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setFrequency(2412);
		shadowOf(wifi).setConnectionInfo(info);
		assertTrue(settings.isDisplayCompatibilityMode(context));
		shadowOf(info).setSSID("Lobby");
		assertFalse(settings.isDisplayCompatibilityMode(context));
		shadowOf(info).setFrequency(0);
		assertTrue(settings.isDisplayCompatibilityMode(context));

		store("1092=2\n");
		// The same instance rereads the file, and with frequency 2 the mode is off even though the
		// Wi-Fi state just gave true.
		assertFalse(settings.isDisplayCompatibilityMode(context));
	}

	/**
	 * Builds an available NetworkInfo of the given type and state with subtype 0, its detailed
	 * state CONNECTED or DISCONNECTED to match.
	 */
	private static NetworkInfo network(int type, NetworkInfo.State state) {
		NetworkInfo.DetailedState detail = (state == NetworkInfo.State.CONNECTED)
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(detail, type, 0, true, state);
	}

	@Test
	public void readsStoredSettings() throws IOException {
		// The asserts tie each key to one getter: 1092 to the hotspot frequency, 1005 to the room
		// ID and 311 to the model number, which drops the /12 part, so 55ABC123/12 reads back as
		// 55ABC123.
		SharingSettings settings = store("1156=1\n1111=1\n1143=2\n1168=1\n1140=0\n"
				+ "1413=3\n1092=2\n1089=4\n1436=-1\n1437=255\n1438=16\n"
				+ "1416=Lobby\n1417=http://gateway\n121=Room TV\n1005=4711\n311=55ABC123/12\n");
		assertTrue(settings.isPbsModeOn());
		assertTrue(settings.isSecureSharingEnabled());
		assertFalse(settings.isGoogleCastEnabled());
		assertTrue(settings.isInternetHotspotEnabled());
		assertFalse(settings.isWiFiDirectCrossConnectionEnabled());
		assertEquals(3, settings.getGoogleCastSharingSetting());
		assertEquals(2, settings.getHotspotDefaultFrequency());
		assertEquals(4, settings.getMyChoiceProperty());
		assertEquals(-1, settings.getDDBHighLightedTxColor());
		assertEquals(255, settings.getDDBNonHighLightedTxColor());
		assertEquals(16, settings.getDDBBGColor());
		assertEquals("Lobby", settings.getWifiNetworkName());
		assertEquals("http://gateway", settings.getGatewayURL());
		assertEquals("Room TV", settings.getTVName());
		assertEquals("4711", settings.getRoomID());
		assertEquals("55ABC123", settings.getModelNumber());

		// Nothing stored, but an empty room ID: each getter's own default.
		store("1005=\n");
		// An empty room ID falls back to 00000 like a missing one. The other defaults differ from
		// fallbacksWithoutManager: isPbsModeOn true, frequency 1, getMyChoiceProperty 0 and all
		// three colours 0, where no manager gave false, 0, -1 and fixed colours.
		assertTrue(settings.isPbsModeOn());
		assertFalse(settings.isSecureSharingEnabled());
		assertFalse(settings.isGoogleCastEnabled());
		assertFalse(settings.isInternetHotspotEnabled());
		assertTrue(settings.isWiFiDirectCrossConnectionEnabled());
		assertEquals(0, settings.getGoogleCastSharingSetting());
		assertEquals(1, settings.getHotspotDefaultFrequency());
		assertEquals(0, settings.getMyChoiceProperty());
		assertEquals(0, settings.getDDBHighLightedTxColor());
		assertEquals(0, settings.getDDBNonHighLightedTxColor());
		assertEquals(0, settings.getDDBBGColor());
		assertNull(settings.getWifiNetworkName());
		assertNull(settings.getGatewayURL());
		assertEquals("DemoTV", settings.getTVName());
		assertEquals("00000", settings.getRoomID());
		assertEquals("DemoTV", settings.getModelNumber());
	}
}
