/*
 * Fills the shared static location string with a latitude:longitude pair, either from the last
 * known GPS or network fix or from location updates sent to LocationCallback. The callback writes
 * the same static field and stops updates through the package-visible locationManager after its
 * first non-null fix. Because one listener serves both providers, removeUpdates on it ends both
 * registrations.
 */
package com.galdarix.uhome.uAnalytics.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.galdarix.uhome.uAnalytics.util.SystemUtil;

public class LocationHelper {
	/**
	 * Shared by every instance and by LocationCallback; stays empty until a fix arrives.
	 */
	public static String location = "";
	public TelephonyManager telephonyManager = null;
	LocationManager locationManager = null;
	private LocationListener listener = new LocationCallback(this);

	@SuppressWarnings({ "deprecation", "static-access" })
	public void requestLocation(Context context) {
		if (SystemUtil.isAutoLocationEnabled(context)) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// A last-known GPS fix is used at once. Without one, updates are requested every 10 s
			// with no minimum distance, until the listener's first fix ends them.
			if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Location gpsLocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(gpsLocation != null) {
					location = gpsLocation.getLatitude() + ":"+ gpsLocation.getLongitude();
				}else {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 10000, 0, listener);
				}
			}
			// Network updates are requested even when a last-known fix exists, and a network fix
			// read here overwrites any GPS value set above.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 10000, 0, listener);
				Location networkLocation = 
						locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (networkLocation != null) {
					location = networkLocation.getLatitude() + ":" + 
								networkLocation.getLongitude();
					SystemUtil.logDebug("test", "latitude  : " + networkLocation.getLatitude()
							+ " longitude: " + networkLocation.getLongitude());
				}
			}
		}
	}
}
