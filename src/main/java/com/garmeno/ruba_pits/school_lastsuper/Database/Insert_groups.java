/*
 * Writes and reads the Groups table of Data.db and can empty all four tables. Each method takes
 * its own database handle from a CreateDb helper held in a static field, so every instance shares
 * it and each new instance replaces it. Reads build model objects from column positions, which
 * ties them to the column order in CreateDb.
 */
package com.garmeno.ruba_pits.school_lastsuper.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garmeno.ruba_pits.school_lastsuper.ALL;
import com.garmeno.ruba_pits.school_lastsuper.Database.CreateDb.Columns_Name;
import com.garmeno.ruba_pits.school_lastsuper.Models.GroupTimeValue;
import com.garmeno.ruba_pits.school_lastsuper.listview.GroupValue;

import java.util.ArrayList;

import static android.content.ContentValues.TAG;

public class Insert_groups {

    private static CreateDb _db;
    private Context _context;

    public Insert_groups(final Context context) {
        _db = new CreateDb(context);
        this._context = context;
    }

    /**
     * Replaces the whole Groups table with groups; an empty list leaves the table empty. Alarm status
     * is refreshed afterwards.
     */
    public void insert(ArrayList<GroupValue> groups) {

        SQLiteDatabase db = _db.getWritableDatabase();
        db.delete(Columns_Name.TABLE_GROUPS, null, null);
        ContentValues values = new ContentValues();
        // One ContentValues is reused because all five keys are overwritten on each pass, so
        // nothing carries over from the previous group. Each insert runs on its own, outside a
        // transaction.
        for (int i = 0; i < groups.size(); i++) {
            values.put(Columns_Name.COLUMN_NAME_GROUPS_ID, groups.get(i).getid());
            values.put(Columns_Name.COLUMN_NAME_GROUPS_NAME, groups.get(i).getname());
            values.put(Columns_Name.COLUMN_NAME_GROUPS_MORNING_TIME, groups.get(i).getMorning_stime());
            values.put(Columns_Name.COLUMN_NAME_GROUPS_EVENING_TIME, groups.get(i).getEvening_stime());
            values.put(Columns_Name.COLUMN_NAME_GROUPS_Active, groups.get(i).getActive());
            db.insert(Columns_Name.TABLE_GROUPS, null, values);

        }
        db.close();
        ALL.updateAlarmStatus(_context);
    }


    public ArrayList<GroupValue> All_Groups(){


        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " +
                Columns_Name.TABLE_GROUPS, null);

        if (cursor == null) {

            return null;
        }

        ArrayList<GroupValue> ArrGroup=new ArrayList<>();
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list, not null, is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            // The indexes are 2 group_name, 1 group_id, 5 group_active, 3 morning_time and 4
            // evening_time. The literals "N", false and "-" are the same for every row.
            ArrGroup.add(new GroupValue(cursor.getString(2), cursor.getString(1),
                    cursor.getString(5), "N", false, "-",
                    cursor.getString(3), cursor.getString(4)));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return ArrGroup;
    }


    public ArrayList<GroupTimeValue> GroupsTime() {

        SQLiteDatabase db = _db.getReadableDatabase();

        // Keeps groups where at least one time differs from the text "0". Morning "0" with evening
        // "0" is dropped, morning "0" with any other evening is kept, and a NULL time never counts
        // as set.
        Cursor cursor = db.rawQuery("SELECT * FROM " +
                Columns_Name.TABLE_GROUPS + " where ( " +
                Columns_Name.COLUMN_NAME_GROUPS_MORNING_TIME + " !=\"" + "0" + "\" or " +
                Columns_Name.COLUMN_NAME_GROUPS_EVENING_TIME + "!=\"" + "0" + "\" ) ", null);

        if (cursor == null) {

            return null;
        }

        ArrayList<GroupTimeValue> ArrGroup = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns go in as 2, 3, 4, 1: group_name, morning_time, evening_time, group_id.
            ArrGroup.add(new GroupTimeValue(cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return ArrGroup;
    }


    public void Deleate_All() {
        SQLiteDatabase db = _db.getReadableDatabase();

        // An empty where clause deletes every row, and the four tables themselves remain.
        db.delete(Columns_Name.TABLE_GROUPS, "", null);
        db.delete(Columns_Name.TABLE_STUDENTS, "", null);
        db.delete(Columns_Name.TABLE_STUD, "", null);
        db.delete(Columns_Name.TABLE_LOCATION_, "", null);

        db.close();
    }

    public String isGroupActive(String group_id) {

        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor cursor = null;
        try {
            // group_id is bound as a query argument, not concatenated into the SQL.
            cursor = db.rawQuery("SELECT * FROM " + Columns_Name.TABLE_GROUPS
                    + " WHERE " + " " + Columns_Name.COLUMN_NAME_GROUPS_ID + "=?", new String[]{String.valueOf(group_id)});
        } catch (Exception e) {
            Log.d(TAG, "get_last_order: " + e);
        }
        // Stays "0" when no row matches, and with duplicate ids the last row's group_active wins.
        String active = "0";
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            active = cursor.getString(5);
            cursor.moveToNext();
        }
        cursor.close();
        return active;
    }


}
