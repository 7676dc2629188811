/*
 * Stand-in for the TV's hotspot service, a separate program that drives the Wi-Fi hardware and
 * is not rebuilt here. It keeps the hotspot state its clients see and tells every registered
 * client of it; connect() and disconnect() play a device's part.
 */
package org.telvofen.hotspot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.telvofen.htv.hotspot.SecureSharingManager;
import org.telvofen.htv.hotspot.aidl.IHotspotClient;
import org.telvofen.htv.hotspot.aidl.IHotspotService;

public class HotspotService extends Service {
	private final RemoteCallbackList<IHotspotClient> mClients = new RemoteCallbackList<>();
	private final Map<String, String> mDevices = new LinkedHashMap<>();
	private final SecureRandom mRandom = new SecureRandom();
	private boolean mStarted = false;
	private boolean mCompatibilityMode = false;

	private interface Event {
		void send(IHotspotClient client) throws RemoteException;
	}

	private void broadcast(Event event) {
		for (int i = mClients.beginBroadcast() - 1; i >= 0; i--) {
			try {
				event.send(mClients.getBroadcastItem(i));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mClients.finishBroadcast();
	}

	private final IHotspotService.Stub mBinder = new IHotspotService.Stub() {
		@Override
		public void start() {
			mStarted = true;
			String ssid = String.format("HTV-%04X", mRandom.nextInt(0x10000));
			String psk = String.format("%08d", mRandom.nextInt(100000000));
			broadcast(client -> client.onHotspotStarted(ssid, psk));
		}

		@Override
		public void stop() {
			if (!mStarted) {
				broadcast(client -> client.onHotspotError(SecureSharingManager.ErrorCode.HOTSPOT_STOP_FAILED));
				return;
			}
			mStarted = false;
			mDevices.clear();
			broadcast(client -> client.onHotspotStopped());
		}

		@Override
		public List<String> getNameList() {
			return new ArrayList<>(mDevices.values());
		}

		@Override
		public void setCompatibilityMode(boolean enable) {
			mCompatibilityMode = enable;
		}

		@Override
		public boolean getCompatibilityMode() {
			return mCompatibilityMode;
		}

		@Override
		public void registerClientCallback(IHotspotClient client) {
			mClients.register(client);
		}

		@Override
		public void unregisterClientCallback(IHotspotClient client) {
			mClients.unregister(client);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** A device joins the started hotspot. */
	public void connect(String mac, String name) {
		if (mStarted) {
			broadcast(client -> client.onHotspotConnecting());
			mDevices.put(mac, name);
			broadcast(client -> client.onHotspotConnected(mac));
		}
	}

	/** A device leaves the hotspot. */
	public void disconnect(String mac) {
		mDevices.remove(mac);
		broadcast(client -> client.onHotspotDisconnected(mac));
	}
}
