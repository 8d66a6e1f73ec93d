/*
 * Stand-in for Baidu's location fix (com.baidu.location.BDLocation): coordinates, address parts and
 * the fix type. The stand-in LocationService only builds successful fixes, of type 161 (a network
 * fix).
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final int locType;

	public BDLocation(double latitude, double longitude, String province, String city,
			String district, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public int getLocType() {
		return locType;
	}
}
