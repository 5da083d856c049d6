// Stand-in for the device's fused location provider: while mock mode is on it keeps the mock
// location set and hands it back as the last location; with mock mode off it holds none.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    private boolean mockMode;
    private Location lastLocation;

    public synchronized void setMockMode(GoogleApiClient client, boolean isMockMode) {
        mockMode = isMockMode;
        if (!isMockMode)
            lastLocation = null;
    }

    public synchronized void setMockLocation(GoogleApiClient client, Location mockLocation) {
        if (mockMode)
            lastLocation = new Location(mockLocation);
    }

    public synchronized Location getLastLocation(GoogleApiClient client) {
        return lastLocation;
    }
}
