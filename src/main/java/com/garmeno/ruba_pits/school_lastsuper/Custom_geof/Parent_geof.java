/*
 * Mutable holder for one entry's name, group, longitude and latitude, all kept as the strings
 * passed in with no parsing or validation. The constructor takes lon before lat, and the spinner
 * adapter reads them back with the matching getters.
 */
package com.garmeno.ruba_pits.school_lastsuper.Custom_geof;

public class Parent_geof {

    private  String geof_name;
    private String geof_group;
    private String geof_lon;
    private String geof_lat;

    public Parent_geof(String name, String group, String lon, String lat){

        this.geof_name=name;
        this.geof_group=group;
        this.geof_lon=lon;
        this.geof_lat=lat;
    }

    public String getGeof_group() {
        return geof_group;
    }

    public String getGeof_lat() {
        return geof_lat;
    }

    public String getGeof_lon() {
        return geof_lon;
    }

    public String getGeof_name() {
        return geof_name;
    }

    public void setGeof_group(String geof_group) {
        this.geof_group = geof_group;
    }

    public void setGeof_lat(String geof_lat) {
        this.geof_lat = geof_lat;
    }

    public void setGeof_lon(String geof_lon) {
        this.geof_lon = geof_lon;
    }

    public void setGeof_name(String geof_name) {
        this.geof_name = geof_name;
    }
}
