/*
 * Callback receiving the submission outcome: 1 when the server's reply was not "0", else 0.
 */
package com.garmeno.ruba_pits.school_lastsuper.Send_Attendance_To_Php;

public interface AsyncResponseAttendance {
    void processFinish(int output);
}
