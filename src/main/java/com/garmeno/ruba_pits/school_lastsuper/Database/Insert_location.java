/*
 * Buffers location events in the local SQLite table "geof" and reads them back in a queue-like
 * way. insert appends one row per event. location_data serializes every row into one string.
 * get_geof_list reads a single row into a GEOF_VALUE, and delete_first_location removes a row
 * picked the same way. All instances share one static CreateDb helper, and getInstance keeps a
 * single instance built on the application context.
 */
package com.garmeno.ruba_pits.school_lastsuper.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garmeno.ruba_pits.school_lastsuper.ADD_GEO.GEOF_VALUE;

import static android.content.ContentValues.TAG;

public class Insert_location {

    /**
     * Static, so every instance uses the helper made by the most recent constructor call.
     */
    private static CreateDb _db ;
    private Context _contex;

    private static Insert_location sInstance;
    public Insert_location(Context context) {
        this._contex = context;
        _db = new CreateDb(_contex);
    }

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot both
     * construct one. On the first call both log lines run.
     */
    public static synchronized Insert_location getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new Insert_location(context.getApplicationContext());
            Log.d(TAG, "getInstance: is null");
        }
        Log.d(TAG, "getInstance: is not");
        return sInstance;
    }

    /**
     * Every value is stored as a string. Each call adds a new row and never replaces an earlier
     * row for the same student. The database is closed afterwards.
     */
    public void insert(String stud_rfid,String gropid,String loc_time,String loc_name, String loc_id,String change_loc
                        ,String active ,String lon,String lat){
        SQLiteDatabase db = _db.getWritableDatabase();
        SQLiteDatabase dbr = _db.getReadableDatabase();
        Cursor  userc = dbr.rawQuery("SELECT * FROM geof WHERE stud_rfid=?", new String[]{stud_rfid});
        userc.moveToFirst();
        userc.close();

          ContentValues data = new ContentValues();
              data.put("stud_rfid", stud_rfid);
              data.put("loc_time", loc_time);
              data.put("gropid", gropid);
              data.put("loc_name", loc_name);
              data.put("loc_id", loc_id);
              data.put("change_loc", change_loc);
              data.put("active", active);
              data.put("lon", lon);
              data.put("lat", lat);
              db.insert( "geof", null, data );

        db.close();
    }


    /**
     * Empties the whole geof table.
     */
    public void delete_location(){
        SQLiteDatabase db = _db.getWritableDatabase();
        db.delete( "geof", null, null);

    }

    /**
     * Removes the row get_geof_list reads, once it has been sent.
     */
    public void delete_first_location(){
        SQLiteDatabase db = _db.getWritableDatabase();
        // Uses the same unordered "limit 1" form as the query in get_geof_list.
        db.delete( "geof", "_id IN (SELECT _id FROM geof limit 1)", null);
    }
    /**
     * Returns an empty string when the table has no rows. Fields of a row are joined with commas
     * and rows with "**", for example "r1a,r1b,...**r2a,r2b,...". Columns 1 to 9 are read by
     * position and column 0 is skipped.
     */
    public String location_data() {
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        String data = "";
        c = db.rawQuery("SELECT * FROM geof", null);
        if (c == null) {
            return null;

        } else {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // The log shows columns in table order, while the built string below emits column
                // 3 before column 2.
                Log.d("location data ", c.getString(1) + "," + c.getString(2) + "," + c.getString(3) + "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6)
                        + "," + c.getString(7) + "," + c.getString(8) + "," + c.getString(9));
                data = data + c.getString(1) + "," + c.getString(3) + "," + c.getString(2) + "," + c.getString(4) + "," + c.getString(5) + "," + c.getString(6)
                        + "," + c.getString(7) + "," + c.getString(8) + "," + c.getString(9);
                c.moveToNext();
                // The separator goes only between rows, so the string never ends with "**".
                if (!c.isAfterLast()) {
                    data = data + "**";
                }
            }
            c.close();
        }
        db.close();
        return data;
    }

    /**
     * Returns null when the table is empty, because the loop never runs. Columns 1, 8, 9, 4, 2 and
     * 5 are passed to GEOF_VALUE by position, so reordering the table's columns changes what it
     * receives.
     */
    public GEOF_VALUE get_geof_list(){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        GEOF_VALUE geof_value = null;
        c = db.rawQuery("SELECT * FROM geof limit 1", null);
        if (c == null) {
            return null;

        } else {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                geof_value = new GEOF_VALUE(c.getString(1),c.getString(8),c.getString(9),c.getString(4)
                , c.getString(2), c.getString(5));
                c.moveToNext();
            }
            c.close();

        }
        db.close();
        return geof_value;
    }






    /**
     * Returns how many buffered rows match both the student and the group; 0 when none.
     */
    public int student_count_data_in_buffer(String gropid,String studentrid) {
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        c = db.rawQuery("SELECT * FROM geof WHERE stud_rfid=? AND gropid=?", new String[]{studentrid, gropid});
        int count=c.getCount();
        c.close();
        db.close();
        return count;
    }

    /**
     * The result is inverted from a plain "exists" check. It returns true when no buffered row has
     * this location name for the student and group, and false when one already does.
     */
    public boolean student_location_name(String gropid,String studentrid,String loc_name){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        c = db.rawQuery("SELECT * FROM geof WHERE stud_rfid=? AND gropid=? AND loc_name=?", new String[]{studentrid, gropid, loc_name});
        if (c.getCount()>0){
            c.close();
            db.close();
            return false;
        }
        c.close();
        db.close();
        return true;
    }




}
