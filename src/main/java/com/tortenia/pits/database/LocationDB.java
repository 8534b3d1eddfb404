/*
 * Buffers location and telemetry records in the locations table of the SQLite database opened by
 * LocationDataDbHelper, and hands them out for export. Records come in through insert or insert0
 * from an ALL_INFO object. queryAll2 turns up to ten rows into JSON objects, and deleteAll then
 * removes rows whose timestamp matches the machineDate of each exported object, so export and
 * delete are meant to run in that order on the same array. One instance is shared through
 * getInstance, and the static database helper is shared by every instance. Two counting methods
 * report how many rows are held in total or under the tracking filter.
 */
package com.tortenia.pits.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tortenia.pits.services.ALL_INFO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDB {

    /**
     * Log tag, the fully qualified class name.
     */
    private static final String TAG = LocationDB.class.getName();
    /**
     * Static, so every LocationDB shares one helper; each constructor call replaces it with a new
     * helper built from that call's context.
     */
    private static LocationDataDbHelper _dbHelper;
    /**
     * Context that queryAll2 uses to read the default shared preferences; when built through
     * getInstance it is the application context.
     */
    private Context _contex;
    private static LocationDB sInstance;
    /**
     * Columns read by queryLast, in table order but without _id, so index 0 is latitude, 1
     * longitude, 2 altitude and 3 accuracy. Reordering this array changes what queryLast reads.
     */
    private static final String[] projection = {
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_LATITUDE,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_LONGITUDE,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_ALTITUDE,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_ACCURACY,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_SPEED,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_TIMESTAMP,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_DATE,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_SATELLITES,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_BATTERY,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_MSG,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_EMERGENCY,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_HER_ACCURACY,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_VER_ACCURACY,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_IMEI,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_MSG_TYPE,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_STATUS,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_STATUS,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_HEADING,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ODOMETER,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_GROUPID,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_DALLASID,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_STUDENTID,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ATTENDANCE,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_RFID,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ATTTYPE,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_BUSNAME,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR1,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR2,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR3,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR4,
            LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR5
    };



    /**
     * Lazily creates the shared instance under the class lock, so concurrent first calls build
     * only one. The application context is stored, so the static field holds no activity. Later
     * calls ignore the context passed in.
     */
    public static synchronized LocationDB getInstance(Context context){
        if(sInstance == null){
            sInstance = new LocationDB(context.getApplicationContext());
            Log.d(TAG, "getInstance: is null");
        }
        // Logged on every call, including the first one that has just created the instance.
        Log.d(TAG, "getInstance: is not");
        return sInstance;
    }


    /**
     * Public, so callers can bypass getInstance; doing so builds a second helper and replaces the
     * static one used by all instances.
     */
    public LocationDB(Context context) {
        _contex= context;
        _dbHelper =new LocationDataDbHelper(context);
    }

    /**
     * Writes one row built from y_loc. z_type is not used, and emer appears only in the log line;
     * the stored emergency value comes from y_loc.getEmergency(). An insert failure is logged, not
     * thrown to the caller.
     */
    public void insert(ALL_INFO y_loc , String z_type , int emer ) {
        // Gets the data repository in write mode
        SQLiteDatabase db = _dbHelper.getWritableDatabase();



        ContentValues values = new ContentValues();
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_LATITUDE, y_loc.getLat());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_LONGITUDE, y_loc.getLon());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_ALTITUDE, y_loc.getAlt());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_ACCURACY, y_loc.getAcc());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_SPEED, y_loc.getSpeed());
        // The machine date goes into the timestamp column, which queryLast sorts by and deleteAll
        // matches on, so it acts as the key for removing exported rows.
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_TIMESTAMP, y_loc.getMachine_date());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_DATE, y_loc.getGps_date());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_SATELLITES, y_loc.getSatt());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_BATTERY, y_loc.getBattery());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_MSG, y_loc.getMsg());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_EMERGENCY, y_loc.getEmergency());
        // Horizontal and vertical accuracy are always stored as "0"; queryAll2 also emits "0" for
        // them without reading these columns.
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_HER_ACCURACY,"0");
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_VER_ACCURACY, "0");
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_IMEI, y_loc.getImei());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_MSG_TYPE, y_loc.getType_loc());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_STATUS, y_loc.getStatus());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_STATUS, y_loc.getYgps());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_HEADING, y_loc.getYheading());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ODOMETER, y_loc.getZodometer());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_GROUPID, y_loc.getGroupId());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_DALLASID, y_loc.getDallasId());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_STUDENTID, y_loc.getStudentId());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ATTENDANCE, y_loc.getAttendance());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_RFID, y_loc.getRfid());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ATTTYPE, y_loc.getAttType());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_BUSNAME, y_loc.getBusName());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR1, y_loc.getExtr1());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR2, y_loc.getExtr2());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR3, y_loc.getExtr3());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR4, y_loc.getExtr4());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR5, y_loc.getExtr5());

        // Logs the field values at error level, coordinates and IMEI included, on every insert.
        Log.e("insert into DB value" , "lat: " + y_loc.getLat() + "lon" + y_loc.getLon() + "alt" + y_loc.getAlt() + "acc" + y_loc.getAcc() + "speed" + y_loc.getSpeed() + "time" + y_loc.getMachine_date() +"Time2 " +y_loc.getGps_date() + "sat " + y_loc.getSatt() + "battery " + y_loc.getBattery() + "msg " + y_loc.getMsg() + "eme" + emer + "imei: " + y_loc.getImei() + "type " + y_loc.getType_loc() + "status" +y_loc.getStatus() +"gps " +y_loc.getYgps());

        // Insert the new row, returning the primary key value of the new row
        long log = db.insert(LocationDataDbHelper.LocationEntry.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing; the row is then not
        // stored, and only this log line records it.
        if(log==-1){
            Log.e(TAG, "Error occurred when inserting location data");
        }
    }
    /**
     * Same as insert, except latitude, longitude and altitude are stored as 0 whatever y_loc
     * holds; every other field is copied from y_loc just as insert does.
     */
    public void insert0(ALL_INFO y_loc , String z_type , int emer ) {
        // Gets the data repository in write mode
        SQLiteDatabase db = _dbHelper.getWritableDatabase();



        ContentValues values = new ContentValues();
        // Position columns are forced to 0 here, while accuracy and speed below still come from
        // y_loc.
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_LATITUDE, 0);
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_LONGITUDE, 0);
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_ALTITUDE, 0);
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_ACCURACY, y_loc.getAcc());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_SPEED, y_loc.getSpeed());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_TIMESTAMP, y_loc.getMachine_date());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_DATE, y_loc.getGps_date());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_SATELLITES, y_loc.getSatt());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_BATTERY, y_loc.getBattery());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_MSG, y_loc.getMsg());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_EMERGENCY, y_loc.getEmergency());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_HER_ACCURACY,"0");
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_VER_ACCURACY, "0");
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_IMEI, y_loc.getImei());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_MSG_TYPE, y_loc.getType_loc());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_STATUS, y_loc.getStatus());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_STATUS, y_loc.getYgps());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_HEADING, y_loc.getYheading());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ODOMETER, y_loc.getZodometer());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_GROUPID, y_loc.getGroupId());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_DALLASID, y_loc.getDallasId());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_STUDENTID, y_loc.getStudentId());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ATTENDANCE, y_loc.getAttendance());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_RFID, y_loc.getRfid());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_ATTTYPE, y_loc.getAttType());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_BUSNAME, y_loc.getBusName());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR1, y_loc.getExtr1());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR2, y_loc.getExtr2());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR3, y_loc.getExtr3());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR4, y_loc.getExtr4());
        values.put(LocationDataDbHelper.LocationEntry.COLUMN_NAME_GPS_EXTR5, y_loc.getExtr5());

        // The logged coordinates are read from y_loc, so they differ from the zeros just stored in
        // the row.
        Log.e("insert into DB value" , "lat: " + y_loc.getLat() + "lon" + y_loc.getLon() + "alt" + y_loc.getAlt() + "acc" + y_loc.getAcc() + "speed" + y_loc.getSpeed() + "time" + y_loc.getMachine_date() +"Time2 " +y_loc.getGps_date() + "sat " + y_loc.getSatt() + "battery " + y_loc.getBattery() + "msg " + y_loc.getMsg() + "eme" + emer + "imei: " + y_loc.getImei() + "type " + y_loc.getType_loc() + "status" +y_loc.getStatus() +"gps " +y_loc.getYgps());

        // Insert the new row, returning the primary key value of the new row
        long log = db.insert(LocationDataDbHelper.LocationEntry.TABLE_NAME, null, values);
        if(log==-1){
            Log.e(TAG, "Error occurred when inserting location data");
        }
    }

    /**
     * Returns the position from the row with the greatest timestamp, or null when the table is
     * empty. Rows are sorted ascending on timestamp, a TEXT column, so the order is by string
     * comparison: "9" sorts after "10". Only latitude, longitude, altitude and accuracy are filled
     * in, and the provider name is "db".
     */
    public android.location.Location queryLast() {

        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        Cursor c = db.query(LocationDataDbHelper.LocationEntry.TABLE_NAME, projection, null, null, null, null, LocationDataDbHelper.LocationEntry.COLUMN_NAME_TIMESTAMP);
        // A fresh cursor on an empty result reports isAfterLast as true, so this branch covers the
        // empty table as well as a null cursor.
        if (c == null || c.isAfterLast()) {
            if (c != null) c.close();
            return null;
        } else {
            // The last row of the ascending sort is the one with the greatest timestamp string.
            c.moveToLast();
            android.location.Location lastLocation = new android.location.Location("db");
            // The coordinate columns are TEXT; getDouble converts the stored text to a number.
            lastLocation.setLatitude(c.getDouble(0));
            lastLocation.setLongitude(c.getDouble(1));
            lastLocation.setAltitude(c.getDouble(2));
            lastLocation.setAccuracy(c.getFloat(3));
            c.close();
            return lastLocation;
        }
    }

    /**
     * Builds a JSON array from at most ten rows of the locations table, one object per row. There
     * is no ORDER BY, so SQLite picks which ten rows come back. Any exception is caught and
     * ignored, and the array built so far is returned, so a failure part-way yields a partial
     * array. Returns null only when the cursor itself is null.
     */
    public JSONArray queryAll2() {

        JSONArray res = new JSONArray();
        try{
                SQLiteDatabase db = _dbHelper.getReadableDatabase();

                // SELECT * includes _id at index 0, so the indexes below are one past the
                // positions in projection: latitude is 1 and extr5 is 31, following the column
                // order in SQL_CREATE_ENTRIES.
                String selectQuery = " " +
                        " SELECT  * FROM " + LocationDataDbHelper.LocationEntry.TABLE_NAME +" LIMIT 10";
                Cursor c = db.rawQuery(selectQuery, null);

                if (c == null) {
                    return null;
                }



                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // does not run and an empty array is returned.
                c.moveToFirst();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_contex);
                // The user name comes from shared preferences, not from the row, and is the same
                // for every object; when it is missing it reads as "" and is sent as "0".
                String y_username   = sharedPref.getString("name", "");
                while (c.isAfterLast() == false) {
                        JSONObject obj = new JSONObject();
                        // Each column is read as a string and passed through cursor_value, so an
                        // empty string is sent as "0".
                        obj.put("lat", cursor_value(String.valueOf(c.getString(1))));
                        obj.put("lon", cursor_value(String.valueOf(c.getString(2))));
                        obj.put("alt", cursor_value(String.valueOf(c.getString(3))));
                        obj.put("accuracy", cursor_value(String.valueOf(c.getString(4))));
                        obj.put("speed", cursor_value(String.valueOf(c.getString(5))));
                        obj.put("machineDate", cursor_value(String.valueOf(c.getString(6))));
                        obj.put("gpsDate", cursor_value(String.valueOf(c.getString(7))));
                        obj.put("satellites", cursor_value(String.valueOf(c.getString(8))));
                        obj.put("battery", cursor_value(String.valueOf(c.getString(9))));
                        obj.put("msg", cursor_value(String.valueOf(c.getString(10))));
                        obj.put("Emergency", cursor_value(String.valueOf(c.getString(11))));
                        obj.put("her_accuracy", "0");
                        obj.put("ver_accuracy", "0");
                        // type comes from msg_type at index 15, and both deviceId and userId take
                        // the imei column at index 14.
                        obj.put("type", cursor_value(String.valueOf(c.getString(15))));
                        obj.put("deviceId", cursor_value(String.valueOf(c.getString(14))));
                        obj.put("userId", cursor_value(String.valueOf(c.getString(14))));
                        obj.put("status", cursor_value(String.valueOf(c.getString(16))));
                        obj.put("y_gps", cursor_value(String.valueOf(c.getString(17))));
                        obj.put("y_heading", cursor_value(String.valueOf(c.getString(18))));
                        obj.put("y_username", cursor_value(y_username));
                        obj.put("z_odometer", cursor_value(String.valueOf(c.getString(19))));
                        obj.put("groupId", cursor_value(String.valueOf(c.getString(20))));
                        obj.put("dallasId", cursor_value(String.valueOf(c.getString(21))));
                        obj.put("studentId", cursor_value(String.valueOf(c.getString(22))));
                        obj.put("attendance", cursor_value(String.valueOf(c.getString(23))));
                        obj.put("rfid", cursor_value(String.valueOf(c.getString(24))));
                        obj.put("attType", cursor_value(String.valueOf(c.getString(25))));
                        obj.put("busName", cursor_value(String.valueOf(c.getString(26))));
                        obj.put("extr1", cursor_value(String.valueOf(c.getString(27))));
                        obj.put("extr2", cursor_value(String.valueOf(c.getString(28))));
                        obj.put("extr3", cursor_value(String.valueOf(c.getString(29))));
                        obj.put("extr4", cursor_value(String.valueOf(c.getString(30))));
                        obj.put("extr5", cursor_value(String.valueOf(c.getString(31))));



                        res.put(obj);

                        // Advancing after the object is added; the loop ends once the cursor moves
                        // past the last row.
                        c.moveToNext();
                }
                c.close();

        }catch (Exception ex){

        }

        return res;
    }

    /**
     * Maps an empty string to "0" and returns anything else unchanged. A SQL NULL column reaches
     * here already turned into the text "null" by String.valueOf, so it is passed on as "null",
     * not "0".
     */
    public String cursor_value(String y_string){
        if(y_string.isEmpty())
            return "0";
        else
            return y_string;
    }

    /**
     * For each object in y_array, deletes every row whose timestamp equals its machineDate, so any
     * other row sharing that timestamp is removed too. An element that is not an object or lacks
     * machineDate is skipped after its stack trace is printed. Always returns 1, whether or not
     * anything was deleted. Example: an array from queryAll2 holding machineDate "123" removes all
     * rows with timestamp "123".
     */
    public int deleteAll(JSONArray y_array) {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        int ct = y_array.length();
        for (int i = 0; i < ct; i++) {
            try{
                String msg =  y_array.getJSONObject(i).getString("machineDate");
                // machineDate is bound as a parameter, so it is compared as a literal value.
                db.delete(LocationDataDbHelper.LocationEntry.TABLE_NAME, LocationDataDbHelper.LocationEntry.COLUMN_NAME_TIMESTAMP + "=?", new String[]{msg});

            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
        return  1;
    }

    /**
     * Deletes every row whose status is 9 and whose msg_type is -1, the same filter that
     * buffer_size_tracking counts. Returns true without checking how many rows were removed.
     */
    public boolean removetraking9() {
        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        db.delete(LocationDataDbHelper.LocationEntry.TABLE_NAME, LocationDataDbHelper.LocationEntry.COLUMN_NAME_STATUS + "=\"" + "9" + "\" AND " + LocationDataDbHelper.LocationEntry.COLUMN_NAME_MSG_TYPE + "=\"" + "-1" + "\"" , null);
       return true;
    }


    /**
     * Counts every row of the locations table by running SELECT * and reading the cursor count; an
     * empty table gives 0.
     */
    public int buffer_size() {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        String selectQuery = " " +
                " SELECT  * FROM " + LocationDataDbHelper.LocationEntry.TABLE_NAME;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c == null) {
            c.close();
            return 0;
        }


        int x = c.getCount();
        c.close();
        return x;
    }

    /**
     * Counts the rows with status 9 and msg_type -1, which are exactly the rows removetraking9
     * deletes.
     */
    public int buffer_size_tracking() {
        SQLiteDatabase db = _dbHelper.getReadableDatabase();
        String selectQuery = " " +
                " SELECT  * FROM " + LocationDataDbHelper.LocationEntry.TABLE_NAME + " where " + LocationDataDbHelper.LocationEntry.COLUMN_NAME_STATUS + "=\"" + "9" + "\" AND " + LocationDataDbHelper.LocationEntry.COLUMN_NAME_MSG_TYPE + "=\"" + "-1" + "\"" ;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c == null) {
            c.close();
            return 0;
        }


        int x = c.getCount();
        c.close();
        return x;
    }

}
