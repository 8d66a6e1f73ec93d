package com.galdarix.uhome.uAnalytics.data;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.galdarix.uhome.uAnalytics.util.SystemUtil;

/**
 * Writes the first non-null fix into the static LocationHelper.location as latitude:longitude,
 * replacing the earlier value, and ends the owner's updates. Null fixes leave it as it was.
 */
class LocationCallback implements LocationListener {
	
	final LocationHelper owner;
	
	LocationCallback(LocationHelper ref) {
		owner = ref;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			LocationHelper.location = location.getLatitude() + ":"
					+ location.getLongitude();
			owner.locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		SystemUtil.logDebug("test", "onProviderEnabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		SystemUtil.logDebug("test", "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
