/* Stand-in for the Baidu location SDK's LocationClient: a location device with a fixed position taken from the
 * Java system properties location.latitude, location.longitude and location.province (defaults: a point in
 * Shenzhen). start() hands one fix to the registered listeners on the main looper, as the SDK delivers its fixes;
 * stop() drops a fix not yet delivered. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mHandler;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	// the stand-in device has one fixed position: the settings change nothing
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		final BDLocation location = new BDLocation(
				Double.parseDouble(System.getProperty("location.latitude", "22.5431")),
				Double.parseDouble(System.getProperty("location.longitude", "114.0579")),
				System.getProperty("location.province", "广东省"));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
