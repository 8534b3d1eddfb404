/*
 * Immutable holder of one tracking record, built once by the constructor and read back through one
 * getter per field. There are no setters, so a row cannot change after it is built. Nothing is
 * parsed, checked or defaulted, so nulls and empty text come out exactly as they went in.
 * Converting numbers such as coordinates or speed is left to the code that reads them.
 */
package com.tortenia.pits.services;

/**
 * One tracking row as LocationDB stores it. Every value is text; the constructor takes them in the
 * order the service builds a row.
 */
public class ALL_INFO {

    /**
     * lon comes first and lat second, the reverse of the usual latitude-then-longitude order, so
     * positional callers must not swap them.
     */
    private String lon;
    private String lat;
    private String acc;
    private String machine_date;
    private String imei;
    private String speed;
    private String battery;
    private String satt;
    private String gps_date;
    private String msg;
    private String type_loc;
    private String emergency;
    private String alt;
    private String status;
    private String ygps;
    private String yheading;
    private String zodometer;
    private String groupId;
    private String dallasId;
    private String studentId;
    private String rfid;
    private String busName;
    private String attendance;
    private String attType;
    /**
     * extr1 to extr5 are stored and returned like every other field; nothing here gives them a
     * meaning.
     */
    private String extr1;
    private String extr2;
    private String extr3;
    private String extr4;
    private String extr5;

    /**
     * All twenty-nine parameters are Strings taken by position, so two swapped arguments still
     * compile and end up under the wrong getters; a caller must follow the field order above
     * exactly.
     */
    public ALL_INFO(String lon, String lat, String acc, String machine_date, String imei, String speed,
                    String battery, String satt, String gps_date, String msg, String type_loc,
                    String emergency, String alt, String status, String ygps, String yheading,
                    String zodometer, String groupId, String dallasId, String studentId, String rfid,
                    String busName, String attendance, String attType, String extr1, String extr2,
                    String extr3, String extr4, String extr5) {
        // Each value is kept by reference without a copy; Strings are immutable, so a getter
        // returns exactly what the caller passed.
        this.lon = lon;
        this.lat = lat;
        this.acc = acc;
        this.machine_date = machine_date;
        this.imei = imei;
        this.speed = speed;
        this.battery = battery;
        this.satt = satt;
        this.gps_date = gps_date;
        this.msg = msg;
        this.type_loc = type_loc;
        this.emergency = emergency;
        this.alt = alt;
        this.status = status;
        this.ygps = ygps;
        this.yheading = yheading;
        this.zodometer = zodometer;
        this.groupId = groupId;
        this.dallasId = dallasId;
        this.studentId = studentId;
        this.rfid = rfid;
        this.busName = busName;
        this.attendance = attendance;
        this.attType = attType;
        this.extr1 = extr1;
        this.extr2 = extr2;
        this.extr3 = extr3;
        this.extr4 = extr4;
        this.extr5 = extr5;
    }

    /**
     * Every getter returns the stored text unchanged, null included.
     */
    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getAcc() {
        return acc;
    }

    public String getMachine_date() {
        return machine_date;
    }

    public String getImei() {
        return imei;
    }

    public String getSpeed() {
        return speed;
    }

    public String getBattery() {
        return battery;
    }

    public String getSatt() {
        return satt;
    }

    public String getGps_date() {
        return gps_date;
    }

    public String getMsg() {
        return msg;
    }

    public String getType_loc() {
        return type_loc;
    }

    public String getEmergency() {
        return emergency;
    }

    public String getAlt() {
        return alt;
    }

    public String getStatus() {
        return status;
    }

    public String getYgps() {
        return ygps;
    }

    public String getYheading() {
        return yheading;
    }

    public String getZodometer() {
        return zodometer;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getDallasId() {
        return dallasId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getRfid() {
        return rfid;
    }

    public String getBusName() {
        return busName;
    }

    public String getAttendance() {
        return attendance;
    }

    public String getAttType() {
        return attType;
    }

    public String getExtr1() {
        return extr1;
    }

    public String getExtr2() {
        return extr2;
    }

    public String getExtr3() {
        return extr3;
    }

    public String getExtr4() {
        return extr4;
    }

    public String getExtr5() {
        return extr5;
    }
}
