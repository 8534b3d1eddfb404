/*
 * Holds a student's name, a name id, three location strings and stid. The name and name id have no
 * setters and stay fixed after construction, while the three locations and stid can be replaced.
 */
package com.garmeno.ruba_pits.school_lastsuper.listview;

public class StudentName {
private   String name;
private String loc1;
    private String loc2;
    private String loc3;
    private String stid;
private  String nameid;
    /**
     * Argument order is name, nameid, then loc1 to loc3 and stid, so the second argument is the
     * name id, not a location.
     */
    public StudentName(String name, String nameid, String loc1, String loc2, String loc3, String stid) {
        this.name = name;
        this.nameid = nameid;
        this.loc1 = loc1;
        this.loc2 = loc2;
        this.loc3 = loc3;
        this.stid = stid;

    }
    public String getname() {
        return name;
    }



    public String getnameid() {
        return nameid;
    }



    public String gestudent_loc1() {
        return loc1;
    }


    public void setstudent_loc1(String loc1) {
        this.loc1 = loc1;
    }

    public String getstudent_loc2() {
        return loc2;
    }


    public void setstudent_loc2(String loc2) {
        this.loc2 = loc2;
    }

    public String getstudent_loc3() {
        return loc3;
    }


    public void setstudent_loc3(String loc3) {
        this.loc3 = loc3;
    } public String getstid() {
        return stid;
    }


    public void setstid(String stid) {
        this.stid = stid;
    }

}
