/*
 * Keeps a queue of error records in the "error" SQLite table, reached through a process-wide
 * singleton. insert stamps each record with the current location from LocationService, or "0","0"
 * when there is none, and adds a row. ERRORFIRST10 reads up to ten rows into ErrorValue objects.
 * deleteCustomerfirst10 removes the ten rows with the lowest _id after the server accepts a batch.
 * Each method opens and closes its own database handle.
 */
package com.tortenia.pits.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.tortenia.pits.LocationService;

import java.util.ArrayList;

public class ERROR {
    /**
     * Static and reassigned by every constructor call, so creating an instance directly replaces
     * the helper the singleton uses.
     */
    private static LocationDataDbHelper _db;
    private Context _contex;
    private static ERROR sInstance;

    public ERROR(Context context)
    {
        _contex = context;
        _db = new LocationDataDbHelper(context);

    }
    public static synchronized ERROR getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the singleton from holding an Activity.
            sInstance = new ERROR(context.getApplicationContext());
        }
        return sInstance;
    }

    public void insert(ErrorValue errors)
    {
        try {
            LocationService ins = LocationService.getservices();
            // Stays "0" when the service is not running or has no location fix.
            String lon = "0";
            String lat = "0";

            if(ins != null)
            {
                Location loc = ins.get_current_location();
                if(loc != null)
                {
                    lon = String.valueOf(loc.getLongitude());
                    lat = String.valueOf(loc.getLatitude());
                }
            }
            SQLiteDatabase sqldb = _db.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("error_time", errors.getTime());
            values.put("error_text", errors.getError());
            values.put("error_group", errors.getGroup());
            values.put("error_id", errors.getError_id());
            values.put("error_me", errors.getError_me());
            values.put("error_lat", lat);
            values.put("error_lon", lon);
            // insert returns -1 on failure; that is only logged and the record is lost.
            long rowId = sqldb.insert("error", null, values);
            if (rowId == -1)
                Log.e("Error", "Error occurred when inserting location data");
            else
                Log.e("insert", " done");

            sqldb.close();
        }catch (Exception e)
        {
            // Any exception drops the record and reports it instead of throwing to the caller.
            FirebaseCrash.report(e);

        }}

    public ArrayList<ErrorValue> ERRORFIRST10()
    {
        try {
            SQLiteDatabase sqldb = _db.getReadableDatabase();
            // Without ORDER BY the rows returned are whatever SQLite yields first.
            Cursor cursor = sqldb.rawQuery("SELECT * FROM error LIMIT 10", null);
            if (cursor == null)
                return null;
            ArrayList<ErrorValue> dataList = new ArrayList<ErrorValue>();
            cursor.moveToFirst();
            while (! cursor.isAfterLast()) {

                // Column 0 is not read; columns 1 to 7 are passed by position to ErrorValue's
                // constructor, so its parameter order must match the table's column order.
                ErrorValue data = new ErrorValue(cursor.getString(1),cursor.getString(2)
                        ,cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7));
                dataList.add(data);

                cursor.moveToNext();
            }
            cursor.close();
            sqldb.close();
            return  dataList;
        } catch (Exception e) {
            // Any failure returns null, which SendError treats as nothing to send.
            return null;
        }
    }

    public boolean deleteCustomerfirst10() {
        boolean response ;
        try {
            SQLiteDatabase sqldb = _db.getWritableDatabase();
            // The subquery picks the ten smallest _id values; with fewer rows, all of them are
            // deleted.
            sqldb.delete("error", "_id in (select _id from error order by _id LIMIT 10);", null);
            sqldb.close();
            response=true;
        } catch (Exception e) {
            // false stops processFinishError from requesting the next batch.
            response = false;
        }
        return response;
    }
}
