/*
 * Pairs a bus name with a bus id, both strings that can be replaced later; the constructor takes
 * the name first and the id second.
 */
package com.garmeno.ruba_pits.school_lastsuper.listview;

public class bus_value {
    private String bus_name;
    private String bus_id;
    public bus_value(String bus_name, String bus_id ) {
        this.bus_name = bus_name;
        this.bus_id = bus_id;
    }
    public String getBus_id() {
        return bus_id;
    }
    public String getBus_name() {
        return bus_name;
    }
    public void setBus_id(String bus_id) {
        this.bus_id = bus_id;
    }
    public void setBus_name(String bus_name) {
        this.bus_name = bus_name;
    }
}
