package com.galdarix.shuizhidao.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.Map;

/**
 * 定位回调: keeps the latest fix in DataManager and tells its listeners.
 */
public class MyLocationListener implements BDLocationListener {

	/** Fix types of a GPS, an offline and a network fix; any other type is a failed fix. */
	private static final int TYPE_GPS = 61;
	private static final int TYPE_OFFLINE = 66;
	private static final int TYPE_NETWORK = 161;

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || (location.getLocType() != TYPE_GPS
				&& location.getLocType() != TYPE_OFFLINE && location.getLocType() != TYPE_NETWORK)) {
			return;
		}
		DataManager dataManager = DataManager.getInstance();
		Map<String, String> address = dataManager.getAddress();
		address.put("province", location.getProvince() == null ? "" : location.getProvince());
		address.put("city", location.getCity() == null ? "" : location.getCity());
		address.put("aera", location.getDistrict() == null ? "" : location.getDistrict());
		dataManager.setLat(location.getLatitude());
		dataManager.setLng(location.getLongitude());
		dataManager.notifyDataChange();
	}
}
