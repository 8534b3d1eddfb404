/*
 * Records status value and time pairs in the status table and reads them back or deletes them by
 * pair. Each method catches any exception, reports it through FirebaseCrash.report and returns a
 * fallback value instead of throwing.
 */
package com.tortenia.pits.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;

import static android.content.ContentValues.TAG;

public class STATUS {
    /**
     * Static as in ORDER_GEOF, so each new STATUS replaces the helper that all instances use.
     */
    private static LocationDataDbHelper _db;

    private Context _contex;

    public STATUS(Context _contex) {
        this._contex = _contex;
        _db = new LocationDataDbHelper(_contex);
    }

    /**
     * A failed insert (-1) is only logged, and the caller gets no signal.
     */
    public void insert(String data, String time){
       try {
           SQLiteDatabase db = _db.getWritableDatabase();
           ContentValues values = new ContentValues();
           values.put("status_val", data);
           values.put("status_time", time);
           long newRowId = db.insert("status", null, values);
           if (newRowId == -1) {
               Log.e("Error", "Error occurred when inserting location data");
           } else {
               Log.e("insert", " done" + data + ", " + time);
           }

           db.close();
       }catch (Exception e){
           FirebaseCrash.report(e);
       }
    }

    /**
     * Maps column 1 to column 2 for each row, so when rows share a column 1 value only the last
     * one read is kept. After an exception the map built so far is returned, so it may be partial.
     */
    public HashMap<String,String> All_STATUS(){
        HashMap<String,String> _list=new HashMap<>();
        try {

            SQLiteDatabase db = _db.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM status", null);
            if (cursor == null) {
                Log.e("TAG", "Null cursor is returened by query");
                return null;
            } else {
                Log.e("TAG", "cursor is returened " + cursor);

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    _list.put(cursor.getString(1), cursor.getString(2));
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();
                return _list;
            }
        }catch (Exception e){
            FirebaseCrash.report(e);
            return _list;
        }

    }

    /**
     * Deletes the rows whose value and time both match. It returns 1 whenever no exception occurs,
     * even if no row was removed, and 0 after a reported exception.
     */
    public int delete(String data,String time){
        try {
            SQLiteDatabase db = _db.getWritableDatabase();
            int result = db.delete("status", "status_val=? AND status_time=?", new String[]{String.valueOf(data), String.valueOf(time)});

            Log.e(TAG, "data delete result "  +result);
            return 1;
        }catch (Exception e){
            FirebaseCrash.report(e);
            return 0;
        }
    }
}
