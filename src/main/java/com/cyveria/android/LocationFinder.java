/*
 * Reverse-geocodes the device's fix into CampaignStore, then sends the location and stats requests
 * through ApiClient. findLocation finishes the lookup first, because Geocoder's call blocks, so
 * the requests created after it can read the fresh address fields.
 */
package com.cyveria.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Puts the device's last known place into CampaignStore's address fields, and reports it with the
 * app's stats. Needs a location permission; without a fix the fields stay as they were.
 */
final class LocationFinder {
    private final Context context;

    LocationFinder(Context context) {
        this.context = context;
    }

    /** The place is sent at most once a week (from the date of the last accepted update). */
    void findLocation() {
        requestLocation(null);
        ApiClient apiClient = new ApiClient(context);
        // The location update is skipped whenever canShowLaunchBar(true) is true. The stats
        // request is always sent.
        if (!CyveriaCore.canShowLaunchBar(true)) apiClient.execute2(AppUtils.ActionType.UpdateUserLocationInfo, null);
        apiClient.execute2(AppUtils.ActionType.RecordAppUserStats, null);
    }

    /** Reverse-geocodes the given fix, or the last known one when it is null. */
    void requestLocation(Location location) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Every enabled provider is asked in turn, but only the first non-null fix is kept, so
            // a later provider's fix never replaces it. A fix passed in skips all of them.
            for (String provider : manager.getProviders(true)) {
                if (location == null) location = manager.getLastKnownLocation(provider);
            }
            // Geocoder.isPresent is false when the device has no geocoding backend; without a fix
            // or a backend, the store is left untouched.
            if (location == null || !Geocoder.isPresent()) return;
            // Asks for at most one address, and this call blocks until the geocoder answers.
            List<Address> places = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (places != null && !places.isEmpty()) {
                Address place = places.get(0);
                CampaignStore.saveAppUserDetails(place.getAddressLine(0), place.getLocality(), place.getAdminArea(), place.getCountryName(), place.getThoroughfare());
            }
        } catch (Exception e) {
            // A missing location permission surfaces as a SecurityException from
            // getLastKnownLocation and ends up here.
            AppUtils.log("CyveriaSDK", "location: " + e.getMessage());
        }
    }
}
