/*
 * Gives typed getters over TV settings read from an ITvSettingsManager, through one lazily created
 * singleton. The manager is a static field fetched in getInstance, the only way to get an
 * instance, and each getter falls back to a fixed value when that fetch returned null. Each getter
 * reads one numeric key and turns the stored value into a boolean, int or string.
 * isDisplayCompatibilityMode also combines the default hotspot frequency with the device's current
 * Wi-Fi state from the platform connectivity services.
 */
package org.telvofen.htv.hotspot;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.telvofen.tv.persistentstorage.ITvSettingsManager;

public class SharingSettings {

	private static final String TAG = "SharingSettings";

	/**
	 * Static, so all callers share it; while it is null, each getInstance call tries the fetch
	 * again.
	 */
	private static ITvSettingsManager mTvSettingsManager = null;

	private SharingSettings() {
		Log.d(TAG, "SharingSettings()");
	}

	/**
	 * Always returns the same object; the holder class is initialized by the JVM only on first
	 * use, which creates the instance exactly once.
	 */
	public static final SharingSettings getInstance() {
		if (mTvSettingsManager == null) {
			mTvSettingsManager = ITvSettingsManager.Instance.getInterface();
		}
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final SharingSettings INSTANCE = new SharingSettings();
	}

	/**
	 * True only for a stored value of exactly 1; for example 0 or 2 give false, as does a missing
	 * manager.
	 */
	public boolean isPbsModeOn() {
		if (mTvSettingsManager != null) {
			int pbsmode = mTvSettingsManager.getInt(1156, 0, 1);
			Log.d(TAG,"PBSMGR_PROPERTY_PROFESSIONAL_MODE = " + pbsmode);
			if (pbsmode == 1) {
				return true;
			}
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}

		return false;
	}

	public boolean isSecureSharingEnabled() {
		if (mTvSettingsManager!=null) {
			int securesharing = mTvSettingsManager.getInt(1111, 0, 0);
			Log.d(TAG, "isSecureSharingEnabled = " + securesharing);
			return securesharing == 1;
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
			return false;
		}
	}

	/**
	 * Unlike the neighbouring flags, a missing manager yields true here.
	 */
	public boolean isGoogleCastEnabled() {
		if (mTvSettingsManager!=null) {
			int googlecast = mTvSettingsManager.getInt(1143, 0, 0);
			Log.d(TAG, "isGoogleCastEnabled = " + googlecast);
			return googlecast == 1;
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
			return true;
		}
	}

	public boolean isInternetHotspotEnabled() {
		if (mTvSettingsManager!=null) {
			int internethotspot = mTvSettingsManager.getInt(1168, 0, 0);
			Log.d(TAG, "isInternetHotspotEnabled = " + internethotspot);
			return internethotspot == 1;
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
			return false;
		}
	}

	/**
	 * The stored int is returned unchanged, or 0 when there is no manager.
	 */
	public int getGoogleCastSharingSetting() {
		if (mTvSettingsManager!=null) {
			int googlecastsharingsetting = mTvSettingsManager.getInt(1413, 0, 0);
			Log.d(TAG, "getGoogleCastSharingSetting = " + googlecastsharingsetting);
			return googlecastsharingsetting;
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
			return 0;
		}
	}

	/**
	 * Null when there is no manager; otherwise whatever getString returns for the key.
	 */
	public String getWifiNetworkName() {
		String result = null;
		if (mTvSettingsManager != null) {
			result = mTvSettingsManager.getString(1416, 0, null);
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return result;
	}

	public String getGatewayURL() {
		String result = null;
		if (mTvSettingsManager != null) {
			result = mTvSettingsManager.getString(1417, 0, null);
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return result;
	}

	/**
	 * Returns 0 when there is no manager, so isDisplayCompatibilityMode then returns false.
	 */
	public int getHotspotDefaultFrequency() {
		int result = 0;
		if (mTvSettingsManager!=null) {
			result = mTvSettingsManager.getInt(1092, 0, 1);
			Log.d(TAG, "get Hotspot Default Frequency = " + result);
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return result;
	}

	/**
	 * True only when the frequency setting is 1 and Wi-Fi is not connected. For example, with
	 * frequency 1 and only an Ethernet link with no Wi-Fi association, isWifiConnected returns
	 * false, so this returns true.
	 */
	public boolean isDisplayCompatibilityMode(Context context) {
		int freq = getHotspotDefaultFrequency();

		if (freq == 1) {
			return (!isWifiConnected(context));
		}
		return false;
	}

	/**
	 * Null context, no active network, or an active type other than Wi-Fi or Ethernet all give
	 * false.
	 */
	private boolean isWifiConnected(Context context) {
		if (context == null) {
			Log.d(TAG, "context == null");
			return false;
		}
		WifiManager wifiManager;
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				if (info.isConnected()) {
					Log.d(TAG, "wifi is connected");
					result = true;
				} else {
					Log.d(TAG, "wifi is disconnected");
				}
			} else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				int frequency = wifiInfo.getFrequency();
				String ssid = wifiInfo.getSSID();
				Log.d(TAG, "frequency=" + frequency + ", ssid=" + ssid);
				// WifiManager reports "<unknown ssid>" when no SSID is known. A positive frequency
				// with a real SSID means Wi-Fi is associated next to the wired link.
				if (frequency > 0 && !"<unknown ssid>".equals(ssid)){
					Log.d(TAG, "wired and wifi both connected");
					result = true;
				} else {
					Log.d(TAG, "only wired is connected");
				}
			}
		}

		return result;
	}

	/** returns true by default when the cross connection setting is not found **/
	public boolean isWiFiDirectCrossConnectionEnabled() {
		// A stored value other than 1 disables it; a missing manager falls through to true.
		if (mTvSettingsManager!=null) {
			int cross = mTvSettingsManager.getInt(1140, 0, 1);
			Log.d(TAG, "isWiFiDirectCrossConnectionEnabled = " + cross);
			return cross == 1;
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return true;
	}

	private static final String DEVICE_DEFAULT_NAME = "DemoTV";

	public String getTVName() {
		String tvname = DEVICE_DEFAULT_NAME;
		if (mTvSettingsManager!=null) {
			tvname = mTvSettingsManager.getString(121, 0, DEVICE_DEFAULT_NAME);
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return tvname;
	}

	private static final String DEFAULT_ROOM_ID = "00000";

	/**
	 * A null or empty stored value, or a missing manager, gives DEFAULT_ROOM_ID.
	 */
	public String getRoomID() {
		String roomid = DEFAULT_ROOM_ID;
		if (mTvSettingsManager!=null) {
			roomid = mTvSettingsManager.getString(1005, 0, null);
			if (roomid == null || roomid.length() <= 0) {
				roomid = DEFAULT_ROOM_ID;
			}
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return roomid;
	}

	private static final String DEFAULT_MODEL_NUMBER = "DemoTV";

	/**
	 * Keeps the text before the first "/". For example, "ABC123/EU" gives "ABC123", and a value
	 * with no slash is returned whole.
	 */
	public String getModelNumber() {
		String modelNumber = DEFAULT_MODEL_NUMBER;
		if (mTvSettingsManager!=null) {
			String settype = mTvSettingsManager.getString(311, 0, null);
			if (settype != null && settype.length() > 0) {
				String[] array = settype.split("/");
		  	  	modelNumber = array[0];
			} else {
				modelNumber = DEFAULT_MODEL_NUMBER;
			}
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return modelNumber;
	}

	/**
	 * The parsed color is kept only when there is no manager; otherwise the stored int replaces
	 * it, even when it is 0.
	 */
	public int getDDBHighLightedTxColor() {
		int color = Color.parseColor("#FFFFFFFF");
		if (mTvSettingsManager!=null) {
			color = mTvSettingsManager.getInt(1436, 0, 0);
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return color;
	}

	public int getDDBNonHighLightedTxColor() {
		int color = Color.parseColor("#FF0B5ED7");
		if (mTvSettingsManager!=null) {
			color = mTvSettingsManager.getInt(1437, 0, 0);
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return color;
	}

	public int getDDBBGColor() {
		int color = Color.parseColor("#FFFFFFFF");
		if (mTvSettingsManager!=null) {
			color = mTvSettingsManager.getInt(1438, 0, 0);
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return color;
	}

	/**
	 * -1 is returned only when there is no manager.
	 */
	public int getMyChoiceProperty() {
		int result = -1;
		if (mTvSettingsManager!=null) {
			result = mTvSettingsManager.getInt(1089, 0, 0);
		} else {
			Log.d(TAG, "ITvSettingsManager == null");
		}
		return result;
	}

}
