/* Stand-in for the Baidu location SDK's LocationClientOption: the request settings. The stand-in device has one
 * fixed position, so they change nothing and are not kept. */
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
