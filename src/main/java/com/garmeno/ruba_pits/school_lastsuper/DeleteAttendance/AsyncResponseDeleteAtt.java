/*
 * Callback receiving the attendance-removal task's "0" or "1" outcome string.
 */
package com.garmeno.ruba_pits.school_lastsuper.DeleteAttendance;

public interface AsyncResponseDeleteAtt {
    void processFinishDelete(String result);
}
