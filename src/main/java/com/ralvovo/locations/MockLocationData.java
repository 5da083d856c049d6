package com.ralvovo.locations;

import java.io.Serializable;

/**
 * The place to send as the mock location. It travels between the screens and the service as an
 * intent extra, so it is Serializable.
 */
public class MockLocationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String cityProvince;
    private final String country;
    private final double latitude;
    private final double longitude;

    public MockLocationData(String cityProvince, String country, double latitude, double longitude) {
        this.cityProvince = cityProvince;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCityProvince() {
        return cityProvince;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
