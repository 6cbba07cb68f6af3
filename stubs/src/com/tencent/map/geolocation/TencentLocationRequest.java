/* Stand-in for the Tencent location SDK (a device): what a location request asks for. */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

	/** coordinates plus province, city and district */
	public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

	/** 0: coordinates only */
	private int requestLevel = 0;

	private TencentLocationRequest() {
	}

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	/** Each request is answered once here, so there is no period to keep. */
	public TencentLocationRequest setInterval(long interval) {
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}

	int getRequestLevel() {
		return requestLevel;
	}
}
