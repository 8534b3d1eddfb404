package com.tortenia.pits.database;

/**
 * One geofence point of table geof: name, id and coordinates, all as text.
 */
public class GEOFVALUE {
    private String name;
    private String key;
    private String lat;
    private String lon;

    public GEOFVALUE(String name, String key, String lat, String lon) {
        this.name = name;
        this.key = key;
        this.lat = lat;
        this.lon = lon;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
