/*
 * Receives SEND_GEOF_PHP's result: "1", "0", or null after an exception.
 */
package com.garmeno.ruba_pits.school_lastsuper.ADD_GEO;

public interface AsyncResponseAddGeo {
	void processFinish_geof(String output);
}
