/*
 * One student stop on a route: name, id and coordinates as strings, plus an int order that sets
 * its sort position.
 */
package com.garmeno.ruba_pits.school_lastsuper.Route_notification;

import android.support.annotation.NonNull;

public class Route_INFO implements Comparable<Route_INFO> {
    String student_name;
    String lon;
    String lat;
    String stdid;
    int order;

    public Route_INFO(String student_name, String stdid, int order, String lon, String lat) {
        this.student_name = student_name;
        this.order=order;
        this.lon=lon;
        this.lat=lat;
        this.stdid=stdid;
    }
    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public int getOrder() {
        return order;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setOrder(int order) {
        this.order = order;
    }
    public String getStdid() {
        return stdid;
    }

    public void setStdid(String stdid) {
        this.stdid = stdid;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    @Override
    public int compareTo(@NonNull Route_INFO o) {

        if (this.order > o.order) {
            return 1;
        } else if (this.order < o.order) {
            return -1;
        }
        return 0;
    }

}
