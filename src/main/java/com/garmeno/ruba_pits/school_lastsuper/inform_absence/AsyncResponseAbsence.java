/*
 * Callback that receives a background request's result string along with a label for the request
 * type.
 */
package com.garmeno.ruba_pits.school_lastsuper.inform_absence;

public interface AsyncResponseAbsence {
    void processFinish(String result, String type);
}
