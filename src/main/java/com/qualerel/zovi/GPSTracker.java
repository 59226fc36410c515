/*
 * The position is read once, in the constructor. Later calls return that snapshot and never update
 * it, so getting a fresh fix needs a new instance.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position: the newest fix that the GPS or network provider holds when it
 * is created. canGetLocation is false when there is none (or no permission to read it).
 */
public class GPSTracker {
	private Location location;

	public GPSTracker(Context context) {
		try {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (!locationManager.isProviderEnabled(provider))
					continue;
				Location last = locationManager.getLastKnownLocation(provider);
				// Across the two providers the later timestamp wins: a network fix from a minute
				// ago beats a GPS fix from an hour ago.
				if (last != null && (location == null || last.getTime() > location.getTime()))
					location = last;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// 0.0 when there is no fix. Check canGetLocation first, because 0,0 is also a real
		// coordinate.
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}
}
