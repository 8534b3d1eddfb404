/*
 * Mutable holder for one notification: reson, noti_text, reson_code and not_date, all plain
 * strings. The notification adapter shows reson, noti_text and not_date in each row.
 */
package com.garmeno.ruba_pits.school_lastsuper.NotificationPackage;

public class Notification_value {

    private String reson;
    private String noti_text;
    private String reson_code;
    private String not_date;

    /**
     * Argument order is reson, noti_text, reson_code, not_date. All are Strings, so a swap is not
     * caught at compile time.
     */
    public Notification_value(String reson, String noti_text, String reson_code, String not_date) {
        this.reson = reson;
        this.noti_text = noti_text;
        this.reson_code = reson_code;
        this.not_date = not_date;
    }

    public String getNot_date() {
        return not_date;
    }

    public String getNoti_text() {
        return noti_text;
    }

    public String getReson() {
        return reson;
    }

    public String getReson_code() {
        return reson_code;
    }

    public void setNot_date(String not_date) {
        this.not_date = not_date;
    }

    public void setNoti_text(String noti_text) {
        this.noti_text = noti_text;
    }

    public void setReson_code(String reson_code) {
        this.reson_code = reson_code;
    }

    public void setReson(String reson) {
        this.reson = reson;
    }
}
