// Stand-in for the unserved CitySelect (com.cretin.tools.cityselect): only the members this app calls.
package com.cretin.tools.cityselect.model;

/** A city in the list: its name and the caller's own data for it (e.g. a region id). */
public class CityModel {
    private final String cityName;
    private final Object extra;

    public CityModel(String cityName, Object extra) {
        this.cityName = cityName;
        this.extra = extra;
    }

    public String getCityName() {
        return cityName;
    }
}
