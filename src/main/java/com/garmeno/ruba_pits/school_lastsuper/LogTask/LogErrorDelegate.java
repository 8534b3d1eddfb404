/*
 * Callback through which the log upload task returns its result string.
 */
package com.garmeno.ruba_pits.school_lastsuper.LogTask;

public interface LogErrorDelegate
{
    void processFinish(String response);
}
