/*
 * Holds one group's name, ID, active value, EL, user ID, morning_stime and evening_stime strings,
 * plus a mutable selecte flag. All of these are set in the constructor and exposed through getters
 * and setters.
 */
package com.garmeno.ruba_pits.school_lastsuper.listview;

public class GroupValue {
    private String name,id, active, EL, userid,evening_stime,morning_stime;
    private boolean selecte ;

    /**
     * The argument order differs from the field order: selecte comes fifth, and morning_stime
     * comes before evening_stime. Callers must pass the arguments in this order.
     */
    public GroupValue (String name, String id, String active, String EL, boolean selecte, String userid, String morning_stime, String evening_stime) {
        this.name = name;
        this.id =id;
        this.active =active;
        this.EL =EL;
        this.selecte=selecte;
        this.userid =userid;
        this.morning_stime = morning_stime;
        this.evening_stime = evening_stime;

    }

    public String getname() {
        return name;
    }
    public void setname(String name) {
        this.name = name;
    }

    public String getid() {
        return id;
    }
    public void setid(String id) {
        this.id = id;
    }
    public String getActive() {
        return active;
    }
    public void setActive(String active) {
        this.active = active;
    }

    public String getEL() {
        return EL;
    }
    public void setEL(String EL) {
        this.EL = EL;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean getSelecte() {
        return selecte;
    }

    public void setSelecte(boolean selecte) {
        this.selecte = selecte;
    }

    public String getEvening_stime() { return evening_stime; }
    public String getMorning_stime() { return morning_stime; }

    public void setEvening_stime(String evening_stime) {
        this.evening_stime = evening_stime;
    }
    public void setMorning_stime(String morning_stime) {
        this.morning_stime = morning_stime;
    }

    @Override
    public String toString(){
        return id;
    }

}
