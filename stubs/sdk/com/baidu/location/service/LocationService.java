/*
 * Stand-in for the location service class of Baidu's location demo
 * (com.baidu.location.service.LocationService). Once started it hands every registered listener a
 * fix every scan span (from the option) on the main thread. The fix is read at each delivery from
 * the system property "stubs.location" as "lat,lng,province,city,district"; unset or empty means no
 * fix is delivered that time.
 */
package com.baidu.location.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class LocationService {

	/** Fix type of a network fix, the kind a successful fix from the setting reports. */
	private static final int TYPE_NETWORK_LOCATION = 161;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;

	private final Runnable delivery = new Runnable() {
		@Override
		public void run() {
			String setting = System.getProperty("stubs.location", "");
			if (!setting.isEmpty()) {
				String[] parts = setting.split(",");
				BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()),
						Double.parseDouble(parts[1].trim()), parts[2].trim(), parts[3].trim(),
						parts[4].trim(), TYPE_NETWORK_LOCATION);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
			handler.postDelayed(this, option.getScanSpan());
		}
	};

	public LocationService(Context context) {
	}

	public void setLocationOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** The first delivery is posted at once, the next ones one scan span apart. */
	public void start() {
		handler.removeCallbacks(delivery);
		handler.post(delivery);
	}

	public void stop() {
		handler.removeCallbacks(delivery);
	}
}
