/*
 * Callback that receives the route list from Routes_PHP, which passes null on failure.
 */
package com.garmeno.ruba_pits.school_lastsuper.Route_notification;

import java.util.ArrayList;

public interface AsyncResponseRoutes {
    void processFinish(ArrayList<Routes_value> output);
}
