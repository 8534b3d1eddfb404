/*
 * Mutable holder for one geofence stop and the student attached to it. Coordinates are kept as
 * strings, alongside a numeric order and distance, and compareTo sorts instances by order so a
 * list of stops can be put in sequence.
 */
package com.tortenia.pits.GET_Distance;

import android.support.annotation.NonNull;

public class GEOF_INFO implements Comparable<GEOF_INFO> {

    /**
     * Fields are package-private, so classes in GET_Distance can read or change them without the
     * setters.
     */
    String lon;
    String lat;
    String student_name, noti, geoid, geonmae, rfid, abs;
    String enter_bus, enter;
    String stdid;

    int distance;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    /**
     * Sort key used by compareTo.
     */
    int order;

    public int getOrder() {
        return order;
    }

    public String getStudent_name() {
        return student_name;
    }

    /**
     * The argument order differs from the field order: lon comes before lat, and _noti is stored
     * as noti. Because all of these are strings, passing them in the wrong order swaps values
     * without any error.
     */
    public GEOF_INFO(String student_name, int order, String lon, String lat, String _noti, String stdid, String abs
            , String geoid, String geonmae, String rfid, String enter, int distance, String enter_bus) {
        this.student_name = student_name;
        this.order = order;
        this.lon = lon;
        this.lat = lat;
        this.noti = _noti;
        this.stdid = stdid;
        this.abs = abs;
        this.geoid = geoid;
        this.geonmae = geonmae;
        this.rfid = rfid;
        this.enter = enter;
        this.distance = distance;
        this.enter_bus = enter_bus;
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


    public String getNoti() {
        return noti;
    }

    public void setNoti(String noti) {
        this.noti = noti;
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

    public String getGeoid() {
        return geoid;
    }


    public String getGeonmae() {
        return geonmae;
    }


    public void setGeoid(String geoid) {
        this.geoid = geoid;
    }

    public void setGeonmae(String geonmae) {
        this.geonmae = geonmae;
    }

    public String getAbs() {
        return abs;
    }

    public void setAbs(String abs) {
        this.abs = abs;
    }

    public String getRfid() {
        return rfid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getEnter() {
        return enter;
    }

    public void setEnter(String enter) {
        this.enter = enter;
    }

    public String getEnter_bus() {
        return enter_bus;
    }

    public void setEnter_bus(String enter_bus) {
        this.enter_bus = enter_bus;
    }

    @Override
    public int compareTo(@NonNull GEOF_INFO geof_info) {
        if (this.order > geof_info.order) {
            return 1;
        } else if (this.order < geof_info.order) {
            return -1;
        } else {
            return 0;
        }

    }
}
