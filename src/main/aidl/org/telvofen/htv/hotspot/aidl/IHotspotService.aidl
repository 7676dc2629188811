package org.telvofen.htv.hotspot.aidl;

import org.telvofen.htv.hotspot.aidl.IHotspotClient;

interface IHotspotService {
	void start();
	void stop();
	List<String> getNameList();
	void setCompatibilityMode(boolean enable);
	boolean getCompatibilityMode();
	void registerClientCallback(IHotspotClient client);
	void unregisterClientCallback(IHotspotClient client);
}
