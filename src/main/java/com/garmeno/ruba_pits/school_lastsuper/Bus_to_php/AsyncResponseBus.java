/*
 * Single-method callback that receives the background task's string result on completion.
 */
package com.garmeno.ruba_pits.school_lastsuper.Bus_to_php;

public interface AsyncResponseBus {
    void processFinish(String output);
}
