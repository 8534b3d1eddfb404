/*
 * Replaces and reads back the contents of the geof table. insert deletes every row, then writes
 * one row per GEOFVALUE in list order. All_Geof reads every row into a new list. Each call opens
 * and closes its own database handle.
 */
package com.tortenia.pits.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GEOF {
    /**
     * Static and overwritten by each new GEOF, so every instance ends up sharing the most recently
     * created helper.
     */
    private static LocationDataDbHelper _db;
    private Context _contex;


    public GEOF(Context context)
    {
        _contex = context;
        _db = new LocationDataDbHelper(context);

    }


    public void insert(List<GEOFVALUE> list)
    {

        SQLiteDatabase sqldb = _db.getWritableDatabase();
        // Full replacement: an empty list leaves the table empty, and a null list throws after the
        // delete.
        sqldb.delete("geof", null, null);
        // One ContentValues is reused; all four keys are overwritten on each pass, so no values
        // carry over between rows.
        ContentValues values = new ContentValues();
        for (int i = 0 ; i < list.size(); i++) {
            // The value from getLat is stored in the column geof_alt.
            values.put("geof_alt", list.get(i).getLat());
            values.put("geof_lon", list.get(i).getLon());
            values.put("geof_name", list.get(i).getName());
            values.put("geof_id", list.get(i).getKey());


            long rowId = sqldb.insert("geof", null, values);
            if (rowId == -1)
                Log.e("Error", "Error occurred when inserting location data");
            else
                Log.e("insert", " done");

        }
        sqldb.close();

    }

    public List<GEOFVALUE> All_Geof()
    {
        SQLiteDatabase sqldb = _db.getReadableDatabase();
        Cursor cursor = sqldb.rawQuery("SELECT * FROM geof", null);
        if (cursor == null)
            return null;
        List<GEOFVALUE> dataList = new ArrayList<GEOFVALUE>();
        cursor.moveToFirst();
        while (! cursor.isAfterLast()) {
            // Columns 3, 4, 1 and 2 are passed in that order to GEOFVALUE's constructor; column 0
            // is not read.
            GEOFVALUE data = new GEOFVALUE(cursor.getString(3), cursor.getString(4), cursor.getString(1), cursor.getString(2));
            dataList.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        sqldb.close();
        return  dataList;

    }
}
