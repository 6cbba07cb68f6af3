/*
 * Stand-in for the Tencent location SDK (a device): each request is answered once, on the main
 * looper, with Android's own last known fix (newest of the gps, network and passive providers).
 * At REQUEST_LEVEL_ADMIN_AREA the province, city and district come from android.location.Geocoder
 * where it answers, else they are "". With no fix the listener gets error ERROR_NO_FIX and a reason.
 * The coordinates are handed on as Android gives them.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TencentLocationManager {

	public static final int COORDINATE_TYPE_WGS84 = 0;
	public static final int COORDINATE_TYPE_GCJ02 = 1;

	/** error code when the device has no fix to hand on */
	private static final int ERROR_NO_FIX = 1;

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private static TencentLocationManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** listener -> its answer still waiting on the main looper */
	private final Map<TencentLocationListener, Runnable> pending = new HashMap<TencentLocationListener, Runnable>();

	private TencentLocationManager(Context context) {
		this.context = context;
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager(context.getApplicationContext());
		}
		return instance;
	}

	/** The device gives WGS-84 fixes; they are handed on unconverted whatever type is set. */
	public void setCoordinateType(int coordinateType) {
	}

	/** Posts one answer for this request; returns 0 (request accepted). */
	public synchronized int requestLocationUpdates(final TencentLocationRequest request,
			final TencentLocationListener listener) {
		removeUpdates(listener);
		Runnable answer = new Runnable() {
			@Override
			public void run() {
				synchronized (TencentLocationManager.this) {
					if (pending.get(listener) != this) {
						return;
					}
					pending.remove(listener);
				}
				deliver(request, listener);
			}
		};
		pending.put(listener, answer);
		handler.post(answer);
		return 0;
	}

	public synchronized void removeUpdates(TencentLocationListener listener) {
		Runnable answer = pending.remove(listener);
		if (answer != null) {
			handler.removeCallbacks(answer);
		}
	}

	private void deliver(TencentLocationRequest request, TencentLocationListener listener) {
		Location fix = lastKnownFix();
		if (fix == null) {
			listener.onLocationChanged(null, ERROR_NO_FIX, "no last known location on this device");
			return;
		}
		String province = "";
		String city = "";
		String district = "";
		if (request.getRequestLevel() >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA) {
			Address address = geocode(fix);
			if (address != null) {
				province = orEmpty(address.getAdminArea());
				city = orEmpty(address.getLocality());
				district = orEmpty(address.getSubLocality());
			}
		}
		listener.onLocationChanged(new TencentLocation(fix.getLatitude(), fix.getLongitude(),
				province, city, district), TencentLocation.ERROR_OK, "OK");
	}

	private Location lastKnownFix() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location newest = null;
		for (String provider : PROVIDERS) {
			try {
				Location fix = lm.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			} catch (SecurityException e) {
				// no location permission: this provider gives nothing
			} catch (IllegalArgumentException e) {
				// the device has no such provider
			}
		}
		return newest;
	}

	@SuppressWarnings("deprecation")
	private Address geocode(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> list = new Geocoder(context, Locale.getDefault())
					.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return list == null || list.isEmpty() ? null : list.get(0);
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
