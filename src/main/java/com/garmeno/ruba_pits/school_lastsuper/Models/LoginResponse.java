/*
 * Mutable holder for five login reply values. Each is a String stored exactly as passed to the
 * constructor, with one getter and one setter per field.
 */
package com.garmeno.ruba_pits.school_lastsuper.Models;

public class LoginResponse
{
    /**
     * success is a String, not a boolean, so callers compare its text themselves.
     */
    private String success;
    private String type;
    private String name;
    private String android;
    private String android_imp;
    /**
     * Argument order matters here: all five parameters are Strings, so swapping two of them still
     * compiles.
     */
    public LoginResponse(String success, String type, String name, String android, String android_imp) {
        this.success = success;
        this.type = type;
        this.name = name;
        this.android = android;
        this.android_imp = android_imp;
    }

    public String getSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAndroid() {
        return android;
    }

    public String getAndroid_imp() {
        return android_imp;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public void setAndroid_imp(String android_imp) {
        this.android_imp = android_imp;
    }
}
