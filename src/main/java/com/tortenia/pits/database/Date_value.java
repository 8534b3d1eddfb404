/*
 * Plain holder for one record made of seven strings: day, two timestamps, start and end values,
 * totalWH and a time zone. Each field has a getter and a setter, and nothing is parsed or
 * validated, so callers get back exactly the strings they stored.
 */
package com.tortenia.pits.database;

public class Date_value {
    String day;
    String stimestamp;
    String etimestamp;
    String start;
    String end;
    String totalWH;
    String tz;



    /**
     * Order is day, stimestamp, etimestamp, start, end, totalWH, tz; since every parameter is a
     * String, swapped arguments compile silently.
     */
    public Date_value(String day, String stimestamp, String etimestamp, String start, String end, String totalWH ,String tz) {
        this.day = day;
        this.stimestamp = stimestamp;
        this.etimestamp = etimestamp;
        this.start = start;
        this.end = end;
        this.totalWH = totalWH;
        this.tz = tz;
    }

    /**
     * getDate and setDate read and write the field named day.
     */
    public String getDate() {
        return day;
    }

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public String getEtimestamp() {
        return etimestamp;
    }

    public String getStimestamp() {
        return stimestamp;
    }
    public String getTotalWH() {
        return totalWH;
    }

    public String getTz() {
        return tz;
    }

    public void setDate(String day) {
        this.day = day;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }
    public void setEtimestamp(String etimestamp) {
        this.etimestamp = etimestamp;
    }

    public void setStimestamp(String stimestamp) {
        this.stimestamp = stimestamp;
    }
    public void setTotalWH(String totalWH) {
        this.totalWH = totalWH;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }
}
