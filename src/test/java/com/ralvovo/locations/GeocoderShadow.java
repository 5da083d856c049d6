/*
 * Replaces Geocoder in Robolectric with fixed answers from static fields that tests set. Both
 * lookups return an empty list when no place is set and a one-element list holding the place
 * otherwise. They throw IOException while offline is set, and isPresent reports the present flag.
 */
package com.ralvovo.locations;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device's geocoder, answering with the place that a test gives it. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static boolean present = true;
    static boolean offline;
    static Address match;

    /**
     * Call this in each test's setup, because the static fields outlive a test and would otherwise
     * carry the last test's settings.
     */
    static void reset(Address place) {
        present = true;
        offline = false;
        match = place;
    }

    @Implementation
    protected static boolean isPresent() {
        return present;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        return answer();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        return answer();
    }

    private static List<Address> answer() throws IOException {
        if (offline)
            throw new IOException("offline");
        return match == null ? new ArrayList<Address>() : Collections.singletonList(match);
    }
}
