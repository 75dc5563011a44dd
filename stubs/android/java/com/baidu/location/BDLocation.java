/* Stand-in for the Baidu location SDK's BDLocation: one fix of the stand-in location device. */
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;
	private final String mProvince;

	BDLocation(double latitude, double longitude, String province) {
		mLatitude = latitude;
		mLongitude = longitude;
		mProvince = province;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getProvince() {
		return mProvince;
	}
}
