/*
 * Callback receiving the parsed login response, or null when login failed.
 */
package com.garmeno.ruba_pits.school_lastsuper.File_login;

import com.garmeno.ruba_pits.school_lastsuper.Models.LoginResponse;

public interface AsyncResponseLogin {
    void processFinish(LoginResponse result);
}
