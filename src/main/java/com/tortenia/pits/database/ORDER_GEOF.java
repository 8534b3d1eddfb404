/*
 * Keeps a local SQLite copy of an ordered list of GEOF_INFO entries in the order_std table, and
 * answers the queries and single-column updates that walk that list. insert wipes the table and
 * reloads it from a list. The readers rebuild GEOF_INFO objects from rows sorted by order_number.
 * The setters change one column on the rows that match a student id or an order number. All
 * methods open the database through the static LocationDataDbHelper, so queries see only what the
 * last insert stored, as later changed by the setters.
 */
package com.tortenia.pits.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tortenia.pits.GET_Distance.GEOF_INFO;

import java.util.ArrayList;
import java.util.List;

import static android.content.ContentValues.TAG;

public class ORDER_GEOF {
    /**
     * Static, so it is shared by every instance, and each constructor call replaces it with a new
     * helper for the given context.
     */
    private static  LocationDataDbHelper _db;

    private static ORDER_GEOF sInstance;

    private Context _contex;

    public ORDER_GEOF(Context _contex) {
        this._contex = _contex;
        _db = new LocationDataDbHelper(_contex);
    }
    /**
     * Lazily creates one shared instance bound to the application context, so a short-lived
     * context passed here is not kept. It is synchronized so that concurrent first calls build
     * only one instance, and later calls ignore ctx.
     */
    public static synchronized ORDER_GEOF getInstance(Context ctx) {
        if (sInstance == null)
        {
            sInstance = new ORDER_GEOF(ctx.getApplicationContext());
            Log.d(TAG, "getInstance: is null");
        }
        Log.d(TAG, "getInstance: is not");
        return sInstance;
    }

        // Replaces all stored order rows with the given list
        public void insert(List<GEOF_INFO> _list){
            // Clearing first means an empty list leaves the table empty, and a null list throws
            // only after the old rows are gone.
            Delete_All_Order();
            SQLiteDatabase db = _db.getWritableDatabase();
            // One ContentValues is reused for every row. Each row puts the same thirteen keys, so
            // every put overwrites the previous row's value and nothing stale carries over.
            ContentValues values = new ContentValues();
            for (int i=0;i<_list.size();i++) {
                values.put("order_lon", _list.get(i).getLon());
                values.put("order_lat", _list.get(i).getLat());
                values.put("order_stdid", _list.get(i).getStdid());
                values.put("order_stdname", _list.get(i).getStudent_name());
                values.put("order_number", _list.get(i).getOrder());
                values.put("order_std_abs", _list.get(i).getAbs());
                values.put("order_geoid", _list.get(i).getGeoid());
                values.put("order_geoname", _list.get(i).getGeonmae());
                values.put("order_enter", _list.get(i).getEnter());
                values.put("order_distance", _list.get(i).getDistance());
                values.put("order_noti", _list.get(i).getNoti());
                values.put("order_rfid", _list.get(i).getRfid());
                values.put("order_enter_bus", _list.get(i).getEnter_bus());

                // Each row is inserted on its own. A failed row is only logged, and the loop goes
                // on with the next one.
                long newRowId = db.insert("order_std", null, values);
                if (newRowId == -1) {
                    Log.e("Error", "Error occurred when inserting order data");
                } else {
                    Log.e("insert", " done");
                }

            }
            db.close();
    }

    /**
     * Returns every row as a GEOF_INFO in ascending order_number, and an empty table gives an
     * empty list.
     */
    public List<GEOF_INFO> aLL_ORDER_STUDENT(){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM order_std Order by order_number ASC", null);
        if (cursor == null) {
            Log.e("TAG", "Null cursor is returened by query");
            return null;
        } else {
            Log.e("TAG", "cursor is returened " + cursor);

            List<GEOF_INFO> student_list=new ArrayList<GEOF_INFO>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Columns are read by position, so this argument order must follow the table's
                // column layout, and the same mapping repeats in three more readers. Column 5 is
                // parsed as an int, so a non-numeric value throws NumberFormatException.
                student_list.add(new GEOF_INFO(cursor.getString(4),Integer.parseInt(cursor.getString(5)),cursor.getString(1),cursor.getString(2),cursor.getString(6),cursor.getString(3),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getInt(12),cursor.getString(13)));

                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return student_list;
        }
    }
    /**
     * Sets order_noti to "1" on every row with this student id. An id that matches no row still
     * returns true, since only -1 gives false.
     */
    public boolean student_noti_type(String id){
        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("order_noti", "1");


        if (db.update("order_std", cv, "order_stdid=?", new String[]{String.valueOf(id)}) == -1) {
            return false;
        }
        return true;
    }
    public  void Delete_All_Order() {
        SQLiteDatabase db = _db.getWritableDatabase();


        // An empty where clause makes SQLiteDatabase.delete remove every row of order_std.
        db.delete("order_std","",null);
    }

    /**
     * With adult "1" this picks the lowest order_number row that has order_noti, order_enter and
     * order_std_abs all "0" and non-zero coordinates. Otherwise the order_noti check is dropped
     * and order_enter must equal enter. For example, with rows 1, 2 and 3 where only row 1 has
     * order_noti "1", the adult case gives row 2, and null comes back when nothing matches.
     */
    public GEOF_INFO get_first_student_to_send_notification(String adult, String enter){
        SQLiteDatabase db = _db.getReadableDatabase();


        Cursor cursor;
        if(adult.equals("1")){
            cursor = db.rawQuery(
                    "SELECT * FROM order_std WHERE order_noti=\""+"0"+"\""+"AND order_enter=\""+"0"+"\""+"AND order_std_abs=\""+"0"+"\""+"AND order_lon!=\""+"0"+"\""+"AND order_lat!=\""+"0"+
                            "\""+"Order by order_number ASC limit 1", null);
        }else{
            cursor = db.rawQuery(
                    "SELECT * FROM order_std WHERE order_enter=? "+"AND order_std_abs=\""+"0"+"\""+"AND order_lon!=\""+"0"+"\""+"AND order_lat!=\""+"0"+
                            "\""+"Order by order_number ASC limit 1", new String[]{String.valueOf(enter)});
        }

          GEOF_INFO student = null;

            cursor.moveToFirst();
            // Because of limit 1, this loop runs at most once.
            while (!cursor.isAfterLast()) {

                student=new GEOF_INFO(cursor.getString(4),Integer.parseInt(cursor.getString(5)),cursor.getString(1),cursor.getString(2),cursor.getString(6),cursor.getString(3),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getInt(12),cursor.getString(13));
                cursor.moveToNext();
            }
            cursor.close();
            db.close();
            return student;

    }
    // Sums column 12 over all rows from the given order number onwards
    public int total_distance(int order, String user) {
        SQLiteDatabase db = _db.getReadableDatabase();
        int distance = 0;
        // The order value is joined into the SQL text. For order 2 and rows 1 to 4 holding 100,
        // 200, 300 and 400 in that column, the result is 900, and no match gives 0.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM order_std WHERE order_number >=" + order + " Order by order_number ASC", null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            distance += cursor.getInt(12);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return distance;

    }
    /**
     * The one user value is bound to all four placeholders, so it is both the required order_noti
     * and order_std_abs value and the excluded lon and lat value. With user "0" this returns the
     * first row from order onwards that is not notified, not absent and has non-zero coordinates,
     * or null.
     */
    public GEOF_INFO get_next_order(int order,String user){
        SQLiteDatabase db = _db.getReadableDatabase();
        String value = String.valueOf(user);
        Cursor cursor = db.rawQuery(
                "SELECT * FROM order_std WHERE order_noti=? "+"AND order_std_abs=? "+"AND order_lon!=? "+"AND order_lat!=? "+"AND order_number >="+order+" Order by order_number ASC limit 1", new String[]{value, value, value, value});
        GEOF_INFO student = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            student=new GEOF_INFO(cursor.getString(4),Integer.parseInt(cursor.getString(5)),cursor.getString(1),cursor.getString(2),cursor.getString(6),cursor.getString(3),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getInt(12),cursor.getString(13));
            cursor.moveToNext();

        }
        cursor.close();
        db.close();
        return student;

    }
    /**
     * Returns the row whose order_number equals order, or null if there is none.
     */
    public GEOF_INFO get_student_order(int order){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor cursor = db.rawQuery(
                "SELECT * FROM order_std WHERE  order_number ="+order+" Order by order_number ASC limit 1", null);
        GEOF_INFO student = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            student=new GEOF_INFO(cursor.getString(4),Integer.parseInt(cursor.getString(5)),cursor.getString(1),cursor.getString(2),cursor.getString(6),cursor.getString(3),cursor.getString(7),cursor.getString(8),cursor.getString(9),cursor.getString(10),cursor.getString(11),cursor.getInt(12),cursor.getString(13));


            cursor.moveToNext();

        }
        cursor.close();
        db.close();
        return student;

    }
    /**
     * Counts the rows that lie before order, or that have order_std_abs equal to user and
     * order_number at most user_order, and then adds one. For example, with order 3, user "1",
     * user_order "4" and rows 1 to 5 where only row 4 is marked "1", it counts rows 1, 2 and 4 and
     * returns "4".
     */
    public String get_last_order(String user,String user_order,int order){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(
                    "SELECT count(*)" + " FROM order_std WHERE ("+
                    "order_std_abs=? " +
                    "AND " +
                    "order_number<=?" +
                    ")OR "+
                    "order_number <" +order
                    , new String[]{String.valueOf(user), String.valueOf(user_order)});}catch (Exception e){
            Log.d(TAG, "get_last_order: "+e);

        }
        cursor.moveToFirst();
        int last_order_value=cursor.getInt(0);
        last_order_value+=1;
        cursor.close();


        return String.valueOf(last_order_value);

    }
    /**
     * Writes value into order_distance for the rows with this order_number, which is joined into
     * the where clause.
     */
    public boolean set_distance_vale(int order, int value){
        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("order_distance", value);

        if (db.update("order_std", cv, "order_number=" + order, null) == -1) {
            Log.d(TAG, "student_noti_type: error update " +order+" dis:"+ value);

            return false;

        }else {
            Log.d(TAG, "student_noti_type: done update " +order+" dis:"+ value);
            return true;
        }

    }
    /**
     * Sets order_enter on every row of this student id, returning true unless update gives -1.
     */
    public boolean set_student_enter(String user, String enter){



        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("order_enter", enter);

        if (db.update("order_std", cv, "order_stdid=?", new String[]{String.valueOf(user)}) == -1) {
            return false;
        }
        return true;

    }

    /**
     * Same as set_student_enter, but for the order_enter_bus column.
     */
    public boolean set_student_enter_to_bus(String user, String enter){
        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("order_enter_bus", enter);

        if (db.update("order_std", cv, "order_stdid=?", new String[]{String.valueOf(user)}) == -1) {
            return false;
        }
        return true;
    }
    /**
     * Stores the absence flag in order_std_abs, which the notification, next-order and last-order
     * queries filter on.
     */
    public boolean set_student_abs(String user,String abs){


        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("order_std_abs", abs);

        if (db.update("order_std", cv, "order_stdid=?", new String[]{String.valueOf(user)}) == -1) {
            Log.d(TAG, "set_student_abs: error update "+ user    );

            return false;
        } else {
            Log.d(TAG, "set_student_abs: done update "+ user    );

            return true;
        }

    }

    /**
     * Reads column 13 by position. If several rows share the id, the last row read decides, and no
     * row leaves the default "0" and gives false. Only the exact text "1" counts as entered.
     */
    public boolean is_student_enter(String user ){

        SQLiteDatabase db = _db.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT * FROM order_std WHERE  order_stdid =?" , new String[]{String.valueOf(user)});

        cursor.moveToFirst();
        String enter_value="0";
        while (!cursor.isAfterLast()) {

            enter_value=cursor.getString(13);
            cursor.moveToNext();

        }
        cursor.close();
        db.close();
        if(enter_value.equals("1")){
            return true;
        }
        return false;
    }
}
