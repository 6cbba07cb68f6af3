/* Stand-in for the Tencent location SDK (a device): the listener a location request answers. */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

	/** error is TencentLocation.ERROR_OK with a location, otherwise a code and a reason. */
	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
