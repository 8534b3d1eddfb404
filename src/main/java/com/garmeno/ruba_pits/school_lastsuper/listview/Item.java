/*
 * Holds the data for one student row in mutable fields: checkbox states, time, id, location as two
 * strings, geofence, rfid, notes, absence, image, contact and database values. The full
 * constructor fills every field except type, which only its setter sets. The no-argument
 * constructor leaves all fields at their defaults. Items are ordered by the integer order_value
 * alone through compareTo, so sorting a list of them puts the lowest order_value first.
 */
package com.garmeno.ruba_pits.school_lastsuper.listview;

import android.support.annotation.NonNull;

public class Item implements Comparable<Item> {
 String name;
 boolean checkbox_attendance;
 boolean checkbox_visable;
 boolean checkboxvalue;
/**
 * Not a constructor parameter, so it stays null until setstudent_type is called.
 */
private String type;
private String time;
/**
 * Public as well as wrapped by getId and setId, so other code may read or write it directly.
 */
public  String student_id;
/**
 * Independent of order_value; compareTo never reads this flag.
 */
boolean order;
 /**
  * The only field compareTo reads, so no other field affects how items are ordered.
  */
 private  int order_value;
    private String lat;
    private String lon;
    /**
     * Public, and also reachable through getNoti_geof and setNoti_geof.
     */
    public String noti_geof;
    private String rfid;
private String notes;
    private String absence;
    String notSaveAbs;
    private String image;
    private String geof_id;
    private String geof_name;
    private String absenceID;
    private String contactPhone;
    private int dbIndex;
    private int isActive;

    public Item() {
    }

    /**
     * Argument order differs from field order: lon comes before lat and notSaveAbs comes last, so
     * a call must pass longitude as the ninth argument and latitude as the tenth.
     */
    public Item(String name, boolean checkbox_attendance, boolean checkbox_visable, boolean checkboxvalue, String student_id, String time, boolean order, int order_value, String lon, String lat, String noti_geof, String rfid, String notes, String absence, String image, String geof_id, String geof_name, String absenceID, String contactPhone, int dbIndex, int isActive, String notSaveAbs) {
        this.name = name;
        this.checkbox_attendance = checkbox_attendance;
        this.checkbox_visable = checkbox_visable;
        this.checkboxvalue = checkboxvalue;
        this.student_id = student_id;
        this.time = time;
        this.order = order;
        this.order_value = order_value;
        this.lon = lon;
        this.lat = lat;
        this.noti_geof = noti_geof;
        this.rfid = rfid;
        this.notes = notes;
        this.absence = absence;
        this.image = image;
        this.geof_id = geof_id;
        this.geof_name = geof_name;
        this.absenceID = absenceID;
        this.contactPhone = contactPhone;
        this.dbIndex = dbIndex;
        this.isActive = isActive;
        this.notSaveAbs = notSaveAbs;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheckbox_attendance() {
        return checkbox_attendance;
    }

    public void setCheckbox_attendance(boolean checkbox_attendance) {
        this.checkbox_attendance = checkbox_attendance;
    }
    public boolean isCheckbox_visable() {
        return checkbox_visable;
    }

    public void setCheckbox_visable(boolean checkbox_visable) {
        this.checkbox_visable = checkbox_visable;
    }
    /**
     * Reads checkboxvalue; the matching setter is setCheckboxvalue.
     */
    public boolean isCheckbox2vlaue() {
        return checkboxvalue;
    }

    public void setCheckboxvalue(boolean checkboxvalue) {
        this.checkboxvalue = checkboxvalue;
    }


    public String getstudent_time() {
        return time;
    }


    public void setstudent_time(String time) {
        this.time = time;
    }

    public String getstudent_type() {
        return type;
    }


    public void setstudent_type(String type) {
        this.type = type;
    }
    public String getId() {
        return student_id;
    }


    public void setId(String id) {
        student_id = id;
    }
    public boolean isorder() {
        return order;
    }
     public void setorder(boolean order) {
        this.order = order;
    }
    public  int getorder_value() {
        return order_value;
    }


    public void setorder_value(int order_value) {
        this.order_value= order_value;
    }
    /**
     * Returns lat and pairs with setstudent_lat.
     */
    public String gestudent_lat() {
        return lat;
    }


    public void setstudent_lat(String lat) {
        this.lat = lat;
    }
    public String getstudent_lon() {
        return lon;
    }


    public void setstudent_lon(String lon) {
        this.lon = lon;
    }  public String getNoti_geof() {
            return noti_geof;
        }
    public void setNoti_geof(String noti_geof) {
            this.noti_geof= noti_geof;
        }

    public String getRfid() {
        return rfid;
    }
    public void setRfid(String rfid) {
        this.rfid= rfid;
    }
    public String getAbsence() {
        return absence;
    }
    public String getNotes() {
        return notes;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setNotes(String notes) {
        this.notes= notes;
    }

    public void setAbsence(String absence) {
        this.absence= absence;
    }

    public String getGeof_id() {
        return geof_id;
    }

    public String getGeof_name() {
        return geof_name;
    }

    public void setGeof_id(String geof_id) {
        this.geof_id = geof_id;
    }

    public void setGeof_name(String geof_name) {
        this.geof_name = geof_name;
    }

    public String getAbsenceID() {
        return absenceID;
    }

    public void setAbsenceID(String absenceID) {
        this.absenceID = absenceID;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public int getDbIndex() {
        return dbIndex;
    }

    public void setDbIndex(int dbIndex) {
        this.dbIndex = dbIndex;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    /**
     * Returns the stored String, or null if it was never set, rather than a boolean.
     */
    public String isNotSaveAbs() {
        return notSaveAbs;
    }

    public void setNotSaveAbs(String notSaveAbs) {
        this.notSaveAbs = notSaveAbs;
    }

    @Override
        public int compareTo(@NonNull Item other) {
        // Uses relational operators instead of subtraction, so extreme values such as
        // Integer.MIN_VALUE against 1 cannot overflow. For example, order_value 3 against 7 gives
        // -1, 7 against 3 gives 1, and equal values give 0. The other item must be non-null
        // because its field is read directly.
        if (this.order_value > other.order_value)
            return 1;
        else if (this.order_value < other.order_value)
            return -1;
        else
            return 0;
        }
    }
