// Stand-in for the device location SDK's result (the SDK can't be had here): one fix.
// The city stays null: the stand-in does no reverse geocoding.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return null;
	}
}
