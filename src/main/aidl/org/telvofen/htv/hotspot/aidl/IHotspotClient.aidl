package org.telvofen.htv.hotspot.aidl;

interface IHotspotClient {
	void onHotspotStarted(String ssid, String psk);
	void onHotspotConnecting();
	void onHotspotConnected(String mac);
	void onHotspotDisconnected(String mac);
	void onHotspotStopped();
	void onHotspotError(int error_code);
}
