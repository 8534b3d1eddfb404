/*
 * Mutable holder for one group's name, its id and the two time strings groupstime and groupetime.
 * All four are kept as raw strings, with no parsing or checks.
 */
package com.garmeno.ruba_pits.school_lastsuper.Models;

public class GroupTimeValue
{
    /**
     * These fields are package-private, so classes in this package can read them without going
     * through the getters.
     */
    String group_name;
    String groupstime;
    String groupetime;
    String group_id;
    public GroupTimeValue(String group_name, String groupstime, String groupetime,String group_id) {
        this.group_name = group_name;
        this.groupstime = groupstime;
        this.groupetime = groupetime;
    this.group_id=group_id; }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroupstime() {
        return groupstime;
    }

    public String getGroupetime() {
        return groupetime;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroupstime(String groupstime) {
        this.groupstime = groupstime;
    }

    public void setGroupetime(String groupetime) {
        this.groupetime = groupetime;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
