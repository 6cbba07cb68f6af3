/* Stand-in for the Tencent location SDK (a device): one location fix with its administrative area. */
package com.tencent.map.geolocation;

public class TencentLocation {

	public static final int ERROR_OK = 0;

	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;

	TencentLocation(double latitude, double longitude, String province, String city, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** "" when the area is unknown */
	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
