// Stand-in for the device location SDK's options (the SDK can't be had here): LocationClient
// reads only the scan span; the other settings have no effect on the stand-in and are not kept.
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
	}
}
