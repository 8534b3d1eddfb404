/*
 * Holds one location string that gestudent_loc1 returns and setstudent_loc1 replaces.
 */
package com.garmeno.ruba_pits.school_lastsuper.listview;

public class Student_Loction {


    private String loc1;

    public Student_Loction(String loc1) {
        this.loc1 = loc1;

    }
    public String gestudent_loc1() {
        return loc1;
    }


    public void setstudent_loc1(String loc1) {
        this.loc1 = loc1;
    }

}
