/*
 * Mutable pair of route name and route id strings. Routes_PHP builds one from each JSON entry, and
 * Custom_Routes_List shows it by name.
 */
package com.garmeno.ruba_pits.school_lastsuper.Route_notification;

public class Routes_value {
    private String routes_name,routes_id;

    public Routes_value(String routes_name,String routes_id) {
        this.routes_name = routes_name;
        this.routes_id= routes_id;
    }

    public String getRoutes_id() {
        return routes_id;
    }

    public String getRoutes_name() {
        return routes_name;
    }

    public void setRoutes_id(String routes_id) {
        this.routes_id = routes_id;
    }

    public void setRoutes_name(String routes_name) {
        this.routes_name = routes_name;
    }
}
