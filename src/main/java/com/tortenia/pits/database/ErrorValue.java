/*
 * Plain holder for one error record: time, group, error text, error_id, error_me, latitude and
 * longitude, all strings, each with a getter and setter. Gson serializes these fields for
 * SendError, so the JSON keys are the field names.
 */
package com.tortenia.pits.database;

public class ErrorValue {
    String time;
    String error;
    String group;
    String error_id;
    String error_me;
    String lat ;
    String lon ;


    /**
     * Parameter order differs from field order: group comes before error, error_me before
     * error_id, and lon before lat. ERRORFIRST10 depends on this positional order; for example,
     * passing "35.1" then "31.9" as the last two arguments sets lon to 35.1 and lat to 31.9.
     */
    public ErrorValue(String time, String group, String error,String error_me,String error_id,String lon,String lat) {
        this.time = time;
        this.error = error;
        this.group = group;
        this.error_id = error_id ;
        this.error_me = error_me ;
        this.lat = lat ;
        this.lon = lon ;
    }

    public String getTime() {
        return time;
    }

    public String getError() {
        return error;
    }

    public String getGroup() {
        return group;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getError_id() {
        return error_id;
    }

    public String getError_me() {
        return error_me;
    }

    public void setError_id(String error_id) {
        this.error_id = error_id;
    }

    public void setError_me(String error_me) {
        this.error_me = error_me;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
