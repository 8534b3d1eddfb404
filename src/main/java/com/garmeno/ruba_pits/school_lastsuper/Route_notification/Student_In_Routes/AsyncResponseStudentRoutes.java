/*
 * Callback receiving a route's parsed student list plus a flag telling its scope.
 */
package com.garmeno.ruba_pits.school_lastsuper.Route_notification.Student_In_Routes;

import com.garmeno.ruba_pits.school_lastsuper.listview.Item;

import java.util.ArrayList;

public interface AsyncResponseStudentRoutes {
    void processFinish(ArrayList<Item> outputitems, String flag);
}
