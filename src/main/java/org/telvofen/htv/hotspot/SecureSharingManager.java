/*
 * Binds to a hotspot service found by resolving an implicit intent, and forwards that service's
 * callbacks to the single listener given at construction. init() starts the binding.
 * onServiceConnected stores the service proxy, registers mClient with it and then calls
 * onHotspotInit; after that, start, stop and the compatibility and name-list calls go through the
 * proxy. While the proxy is null, each of those calls reports NOT_INIT to the listener instead.
 * deinit() stops the hotspot, unregisters mClient, unbinds and clears the listener, so later
 * service callbacks are no longer forwarded.
 */
package org.telvofen.htv.hotspot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import org.telvofen.htv.hotspot.aidl.IHotspotClient;
import org.telvofen.htv.hotspot.aidl.IHotspotService;

public class SecureSharingManager {
	private static final String TAG = "SecureSharingManager";

	/**
	 * Non-null only from onServiceConnected until unbindService or onServiceDisconnected clears
	 * it, and every public call uses it as its "initialized" test.
	 */
	private IHotspotService mServiceBinder = null;
	private Context mContext;
	/**
	 * Set from bindService's return value and again on connection; it stops a second bind and
	 * keeps unbindService from releasing a binding that was never made.
	 */
	private boolean mIsBound = false;

	private IHotspotListener mListener = null;

	/**
	 * Codes passed to onHotspotError. NOT_INIT and HOTSPOT_BIND_ERROR are raised here, and so are
	 * HOTSPOT_START_FAILED and HOTSPOT_STOP_FAILED when the call fails; the others reach the listener
	 * through mClient.
	 */
	public static interface ErrorCode {
		public static final int NOT_INIT = -1;
		public static final int HOTSPOT_BIND_ERROR = 0;
		public static final int HOTSPOT_NOT_SUPPORT = 1;
		public static final int HOTSPOT_NOT_FORMED = 2;
		public static final int HOTSPOT_START_FAILED = 3;
		public static final int HOTSPOT_STOP_FAILED = 4;
	}

	public static interface IHotspotListener {
		public void onHotspotInit();
		public void onHotspotStarted(String ssid, String psk);
		public void onHotspotConnecting();
		public void onHotspotConnected(String mac);
		public void onHotspotDisconnected(String mac);
		public void onHotspotStopped();
		public void onHotspotError(int error);
	}

	/**
	 * Only the application context of this context is used for resolving, binding and unbinding.
	 */
	public SecureSharingManager(Context context, IHotspotListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	public SharingSettings getSharingSettings() {
		return SharingSettings.getInstance();
	}

	/**
	 * Registered with the service as its callback. Each method logs, then copies mListener into a
	 * local before the null test, so a deinit that clears the field in between cannot cause a null
	 * call. Incoming binder calls run on binder threads, so the listener may be called off the
	 * main thread.
	 */
	private IHotspotClient.Stub mClient = new IHotspotClient.Stub() {
		@Override
		public void onHotspotStarted(String ssid, String psk)
				throws RemoteException {
			Log.d(TAG, "---------- onHotspotStarted ----------" + ssid);
			IHotspotListener listener = mListener;
			if (listener != null) {
				listener.onHotspotStarted(ssid, psk);
			}
		}

		@Override
		public void onHotspotConnecting() throws RemoteException {
			Log.d(TAG, "---------- onHotspotConnecting ----------");
			IHotspotListener listener = mListener;
			if (listener != null) {
				listener.onHotspotConnecting();
			}
		}

		@Override
		public void onHotspotConnected(String mac)	throws RemoteException {
			Log.d(TAG, "---------- onHotspotConnected ----------" + mac);
			IHotspotListener listener = mListener;
			if (listener != null) {
				listener.onHotspotConnected(mac);
			}
		}

		@Override
		public void onHotspotDisconnected(String mac) throws RemoteException {
			Log.d(TAG, "---------- onHotspotDisconnected ----------" + mac);
			IHotspotListener listener = mListener;
			if (listener != null) {
				listener.onHotspotDisconnected(mac);
			}
		}

		@Override
		public void onHotspotStopped() throws RemoteException {
			Log.d(TAG, "---------- onHotspotStopped ----------");
			IHotspotListener listener = mListener;
			if (listener != null) {
				listener.onHotspotStopped();
			}
		}

		@Override
		public void onHotspotError(int error_code) throws RemoteException {
			Log.d(TAG, "---------- onHotspotError ----------" + getErrorCodeName(error_code));
			IHotspotListener listener = mListener;
			if (listener != null) {
				listener.onHotspotError(error_code);
			}
		}
	};

	public void init() {
		Log.d(TAG, "---------- init ----------");
		bindService();
	}

	/**
	 * A RemoteException becomes HOTSPOT_START_FAILED; with no proxy the listener gets NOT_INIT and
	 * nothing is sent.
	 */
	public void start() {
		Log.d(TAG, "---------- start ----------");
		if (mServiceBinder != null) {
			try {
				mServiceBinder.start();
			} catch (RemoteException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onHotspotError(ErrorCode.HOTSPOT_START_FAILED);
				}
			}
		} else {
			Log.d(TAG, "Not Init");
			if (mListener != null) {
				 mListener.onHotspotError(ErrorCode.NOT_INIT);
			}
		}
	}

	public void stop() {
		Log.d(TAG, "---------- stop ----------");
		if (mServiceBinder != null) {
			try {
				mServiceBinder.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onHotspotError(ErrorCode.HOTSPOT_STOP_FAILED);
				}
			}
		} else {
			Log.d(TAG, "Not Init");
			if (mListener != null) {
				 mListener.onHotspotError(ErrorCode.NOT_INIT);
			}
		}
	}

	/**
	 * Returns null both when not initialized and when the remote call throws; only the first case
	 * notifies the listener.
	 */
	public List<String> getClientDeviceNameList() {
		List<String> result = null;
		Log.d(TAG, "---------- getClientDeviceNameList ----------");
		if (mServiceBinder != null) {
			try {
				result = mServiceBinder.getNameList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Not Init");
			if (mListener != null) {
				 mListener.onHotspotError(ErrorCode.NOT_INIT);
			}
		}
		return result;
	}

	/**
	 * A failed remote call is only logged; the listener is not told.
	 */
	public void setCompatibilityMode(boolean enable) {
		Log.d(TAG, "---------- setCompatibilityMode ----------" + enable);
		if (mServiceBinder != null) {
			try {
				mServiceBinder.setCompatibilityMode(enable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Not Init");
			if (mListener != null) {
				 mListener.onHotspotError(ErrorCode.NOT_INIT);
			}
		}
	}

	/**
	 * Returns false when not initialized or when the remote call throws, which callers cannot tell
	 * apart from a real false.
	 */
	public boolean getCompatibilityMode() {
		boolean enable = false;
		if (mServiceBinder != null) {
			try {
				enable = mServiceBinder.getCompatibilityMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Not Init");
			if (mListener != null) {
				 mListener.onHotspotError(ErrorCode.NOT_INIT);
			}
		}
		Log.d(TAG, "---------- getCompatibilityMode ----------" + enable);
		return enable;
	}
	/**
	 * stop runs first because it needs the proxy that unbindService clears. The listener is
	 * cleared last, so on a manager that was never bound, stop's NOT_INIT still reaches it.
	 */
	public void deinit() {
		Log.d(TAG, "---------- deinit ----------");
		stop();
		unbindService();
		mListener = null;

	}

	/**
	 * The intent is resolved to a concrete package and class and made explicit before binding. If
	 * nothing resolves, ri is null, mIsBound stays false and HOTSPOT_BIND_ERROR is reported.
	 */
	private void bindService() {
		if (!mIsBound) {
			Intent i = new Intent("org.telvofen.hotspot.HotspotService");
			PackageManager pm = mContext.getApplicationContext().getPackageManager();
			ResolveInfo ri = pm.resolveService(i,0);
			if (ri != null) {
				i.setClassName(ri.serviceInfo.packageName,ri.serviceInfo.name);
				// BIND_AUTO_CREATE creates the service if needed. A true result only means the
				// request was accepted; onHotspotInit waits for onServiceConnected.
				mIsBound = mContext.getApplicationContext().bindService(i,mConn,Context.BIND_AUTO_CREATE);
			}
			if (!mIsBound) {
				Log.d(TAG, "Could not bind to service.");
				// inform user error on binding service //
				if (mListener != null) {
					mListener.onHotspotError(ErrorCode.HOTSPOT_BIND_ERROR);
				}
			} else {
				Log.d(TAG, "bindService success");
			}
		} else {
			Log.d(TAG, "already bind success");
			// Before onServiceConnected, onHotspotInit is left to it.
			if (mListener != null && mServiceBinder != null) {
				mListener.onHotspotInit();
			}
		}
	}

	/**
	 * The callback is unregistered while the proxy is still usable, and only then is the
	 * connection released and the state reset.
	 */
	private void unbindService() {
		if (mIsBound) {
			if (mServiceBinder != null) {
				try {
					mServiceBinder.unregisterClientCallback(mClient);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			mContext.getApplicationContext().unbindService(mConn);
			mServiceBinder = null;
			mIsBound = false;
		}
	}

	private ServiceConnection mConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			mIsBound = true;
			// asInterface wraps the raw binder in an IHotspotService proxy, or returns the local
			// object when the service runs in this process.
			mServiceBinder = IHotspotService.Stub.asInterface(service);
			try {
				// If registering throws, onHotspotInit is skipped but mServiceBinder stays set, so
				// later calls still go to the service.
				mServiceBinder.registerClientCallback(mClient);
				if (mListener != null) {
					mListener.onHotspotInit();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			// The binding is released too, so that none is left to leak, and the next init() calls
			// bindService again.
			mServiceBinder = null;
			unbindService();
			mIsBound = false;
		}
	};

	/**
	 * Used only for log text; any code other than the six ErrorCode values gets a blank name.
	 */
	private String getErrorCodeName(int errorCode) {
		String result = "";
		if (errorCode == ErrorCode.NOT_INIT) {
			result = "NOT_INIT";
		} else if (errorCode == ErrorCode.HOTSPOT_BIND_ERROR) {
			result = "HOTSPOT_BIND_ERROR";
		} else if (errorCode == ErrorCode.HOTSPOT_NOT_SUPPORT) {
			result = "HOTSPOT_NOT_SUPPORT";
		} else if (errorCode == ErrorCode.HOTSPOT_NOT_FORMED) {
			result = "HOTSPOT_NOT_FORMED";
		} else if (errorCode == ErrorCode.HOTSPOT_START_FAILED) {
			result = "HOTSPOT_START_FAILED";
		} else if (errorCode == ErrorCode.HOTSPOT_STOP_FAILED) {
			result = "HOTSPOT_STOP_FAILED";
		}
		return result;
	}
}
