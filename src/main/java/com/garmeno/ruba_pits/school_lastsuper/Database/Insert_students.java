/*
 * Manages two SQLite tables through CreateDb. "Students" holds attendance rows built from Item
 * objects, keyed by group and time; "stud" holds a group's roster built from StudentName. insert
 * and insert_all replace a group's rows wholesale. Later calls update single rows (attendance,
 * order, notification flag) or read them back as Item lists and "<br/>"-joined name strings. Rows
 * are read by column position, so every Item constructor call depends on the table's column order.
 * For time "3", insert also pushes each student's attendance into ORDER_GEOF as an absence flag.
 */
package com.garmeno.ruba_pits.school_lastsuper.Database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garmeno.ruba_pits.school_lastsuper.listview.Item;
import com.garmeno.ruba_pits.school_lastsuper.listview.StudentName;
import com.tortenia.pits.database.ORDER_GEOF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static android.content.ContentValues.TAG;

public class Insert_students {

    /**
     * Static helper, replaced on each constructor call and shared by all instances.
     */
    private static CreateDb _db ;
    private static Context _context;

    private static Insert_students sInstance;

    /**
     * _context is overwritten on every call, even after the instance exists. ORDER_GEOF therefore
     * gets the most recent caller's application context.
     */
    public static synchronized Insert_students getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        _context = context.getApplicationContext();
        if (sInstance == null) {
            sInstance = new Insert_students(context.getApplicationContext());
            Log.d(TAG, "getInstance: is null");
        }
        Log.d(TAG, "getInstance: is not");
        return sInstance;
    }

    public Insert_students(Context context) {
        // Writes the static field through this; there is only one _context for all instances.
        this._context = context;
        _db = new CreateDb(_context);
    }


    // Replaces all rows of the group and time with the given list.
    public boolean insert(ArrayList<Item> student_list,String student_gid,String student_time,String student_green) {
        SQLiteDatabase db=_db.getWritableDatabase();
        SQLiteDatabase dbr = _db.getReadableDatabase();
        // The delete below runs only when this count finds rows for the group and time.
        Cursor  userc = dbr.rawQuery("SELECT * FROM Students WHERE student_gid=? AND time=?", new String[]{student_gid, student_time});
        userc.moveToFirst();
        if(userc.getCount()==0) {
            // nothing to do.
        }
        else{

            db.execSQL("delete from Students WHERE student_gid=? AND time=?", new Object[]{student_gid, student_time});

        }
        userc.close();
        // One ContentValues is reused for every row. Every key is put on each iteration, so no
        // value carries over from the previous student.
        ContentValues data = new ContentValues();

        ORDER_GEOF order_geof = ORDER_GEOF.getInstance(_context);
        // Sorts the caller's list in place by Item's natural ordering. stu_index therefore records
        // each student's position after this sort.
        Collections.sort(student_list);
        for (int i = 0; i <student_list.size(); i++){
            data.put("stdid", student_list.get(i).getId());
            data.put("name", student_list.get(i).getName());
            data.put("time", student_time);
            data.put("student_gid", student_gid);
            data.put("student_order", student_list.get(i).getorder_value());
            data.put("lon", student_list.get(i).getstudent_lon());
            data.put("lat", student_list.get(i).gestudent_lat());
            data.put("green", student_green);
            data.put("noti", student_list.get(i).getNoti_geof());
            data.put("rfid", student_list.get(i).getRfid());
            data.put("notes", student_list.get(i).getNotes());
            data.put("absence", student_list.get(i).getAbsence());
            data.put("image", student_list.get(i).getImage());
            data.put("absence_id",student_list.get(i).getAbsenceID());
            data.put("geo_id", student_list.get(i).getGeof_id());
            data.put("geo_name",student_list.get(i).getGeof_name());
            data.put("student_time",student_list.get(i).getstudent_time());
            data.put("attendance",student_list.get(i).isCheckbox_attendance());
            data.put("stu_phone",student_list.get(i).getContactPhone());
            // A 1-based position, which get_last_order compares against stu_order.
            data.put("stu_index",i+1);
            data.put("stu_isactive",student_list.get(i).getIsActive());
            db.insert( "Students", null, data );

            // Only for time "3": a checked attendance sends "0" to set_student_abs, an unchecked
            // one sends "1".
            if (student_time.equals("3")) {
                if (student_list.get(i).isCheckbox_attendance()) {
                    order_geof.set_student_abs(student_list.get(i).getId(),"0");
                } else {
                    order_geof.set_student_abs(student_list.get(i).getId(),"1");

                }
            }

        }

        // Always returns true.
        return true;
    }

    /**
     * Writes attendance and student_time for one row. If the row exists and its column 5 holds
     * more than two characters, "0" is written instead of student_time1; for example, "08:15"
     * gives "0" while "5" keeps student_time1. When no row matches, the update changes nothing.
     */
    public void update_student(String stdid,boolean attendance,String student_time1,String student_gid,String time) {
        SQLiteDatabase db=_db.getWritableDatabase();
        SQLiteDatabase dbr = _db.getReadableDatabase();
        Cursor  userc = dbr.rawQuery("SELECT * FROM Students WHERE student_gid=? AND time=? AND stdid=?", new String[]{student_gid, time, stdid});
        userc.moveToFirst();
        String student_time = student_time1;
        if(userc.getCount()==0) {
            student_time = student_time1;
        }
        else{
            if (userc.getString(5).length()>2) {
                student_time = "0";
            }
        }
        ContentValues data = new ContentValues();
        data.put("attendance", attendance);
        data.put("student_time", student_time);
        db.update("Students",data, "stdid=? AND time=? AND student_gid=?", new String[]{stdid, time, student_gid});
        userc.close();
    }

    /**
     * The filter has no time condition, so the order changes in every time slot of the group.
     */
    public void update_student_order(String student_gid,String student_order,String stdid) {
        SQLiteDatabase db = _db.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("student_order", student_order);
        db.update("Students", data, "student_gid=? AND stdid=?", new String[]{student_gid, stdid});
    }

    /**
     * Returns the last matching row as an Item, or null when none match. Column 3 counts as
     * checked when its text contains "1".
     */
    public Item GetStudentsInformation(String student_gid,String time,String stdid){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        Item item = null;
        c = db.rawQuery("SELECT * FROM Students WHERE student_gid=? AND time=? AND stdid=?",
                new String[]{student_gid, time, stdid});
        if (c == null) {
            return null;

        } else {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                boolean check_bool=false;
                String check = c.getString(3);
                if(check.contains("1")){
                    check_bool=true;
                }
                // Arguments are taken by position; for example, columns 16 and 17 are passed in
                // swapped order relative to the column numbering.
                item = new Item(c.getString(2),check_bool,false,true,c.getString(1),c.getString(5),false,c.getInt(7)
                        ,c.getString(8),c.getString(9),c.getString(11),c.getString(12),c.getString(13)
                        ,c.getString(14),c.getString(15),c.getString(17),c.getString(18),c.getString(16),c.getString(19),
                        c.getInt(20),c.getInt(21),"0");
                c.moveToNext();
            }
            c.close();

        }
        return item;
    }

    /**
     * Null absence values in column 21 become "0" before parsing; a non-numeric value makes
     * Integer.parseInt throw. The list is sorted twice. Collections.sort is stable, so the second
     * sort, by absence descending, keeps the natural order within equal absence. Example: absences
     * 0, 2, 1 end up as 2, 1, 0.
     */
    public ArrayList<Item> All_Students(String student_gid,String student_at_tiem){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        c = db.rawQuery("SELECT * FROM Students WHERE student_gid=? AND time=?",
                new String[]{student_gid, student_at_tiem});
        if (c == null) {
            return null;

        } else {
            ArrayList<Item> list = new ArrayList<Item>();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                boolean check_bool=false;
                String check = c.getString(3);
                if(check.contains("1")){
                    check_bool=true;
                }
                Log.d(TAG, "All_Students: "+c.getString(20)+" order: "+c.getString(7)+
                        " "+c.getString(2));
                String std_abs=c.getString(21);
                if (std_abs==null)
                    std_abs="0";

                    list.add(new Item(c.getString(2),check_bool,false,true,c.getString(1),c.getString(5),false,c.getInt(7)
                            ,c.getString(8),c.getString(9),c.getString(11),c.getString(12),c.getString(13)
                            ,c.getString(14),c.getString(15),c.getString(17),c.getString(18),c.getString(16),c.getString(19),
                            c.getInt(20),Integer.parseInt(std_abs),"0"));
                    c.moveToNext();

            }
            c.close();
            Collections.sort(list);
            // Higher absence values first.
            Collections.sort(list, new Comparator<Item>() {
                @Override
                public int compare(Item item, Item t1) {
                    // Absence is parsed on each comparison, so every Item needs a numeric absence
                    // string.
                    if (Integer.parseInt(item.getAbsence()) > Integer.parseInt(t1.getAbsence()))
                        return -1;
                    return (Integer.parseInt(item.getAbsence()) < Integer.parseInt(t1.getAbsence())) ? 1 : 0;
                }
            });

            return list;
        }
    }


    /**
     * Replaces the group's whole roster in "stud"; the delete runs only when rows for the group
     * already exist.
     */
    public void insert_all(ArrayList<StudentName> student_list,String stud_group) {
        SQLiteDatabase db=_db.getWritableDatabase();
        SQLiteDatabase dbr = _db.getReadableDatabase();
        Cursor  userc = dbr.rawQuery("SELECT * FROM stud WHERE stud_group=?", new String[]{stud_group});
        userc.moveToFirst();
       if(userc.getCount()==0) {}
       else
           db.execSQL("delete from stud WHERE stud_group=?",
                   new Object[]{stud_group});

        ContentValues data = new ContentValues();
        for (int i = 0; i <student_list.size(); i++){
            data.put("stud_id", student_list.get(i).getnameid());
            data.put("stud_name", student_list.get(i).getname());
            data.put("stud_group", stud_group);
            data.put("loc1", student_list.get(i).gestudent_loc1());
            data.put("loc2", student_list.get(i).getstudent_loc2());
            data.put("loc3", student_list.get(i).getstudent_loc3());
            data.put("stid", student_list.get(i).getstid());
            db.insert( "stud", null, data );
        }
      userc.close();
    }

    /**
     * Builds each StudentName from columns 2, 1, 4, 5, 6 and 7; column 3 is not passed.
     */
    public ArrayList<StudentName> All_Stud(String stud_group){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        c = db.rawQuery("SELECT * FROM stud WHERE stud_group=?", new String[]{stud_group});
        if (c == null) {
            return null;

        } else {
            ArrayList<StudentName> list=new ArrayList<StudentName>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(new StudentName(c.getString(2), c.getString(1), c.getString(4), c.getString(5), c.getString(6), c.getString(7)));
                c.moveToNext();
            }
            c.close();
            return list;
        }


    }

    /**
     * Returns one green value per row, in query order. The list is empty when no row matches.
     */
    public ArrayList<String> green_times(String student_gid,String student_at_time){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        ArrayList<String> list=new ArrayList<String >();
        c = db.rawQuery("SELECT green FROM Students WHERE student_gid=? AND time=?", new String[]{student_gid, student_at_time});
        if (c == null) {
            return null;

        } else {
            c.moveToFirst();
            while (!c.isAfterLast()) {

                list.add(( c.getString(0)));
                c.moveToNext();
            }
            c.close();
        }
        return list;
    }

    /**
     * Resets student_time, attendance and noti on every row of the group and time. It then rereads
     * them through All_Students, so the result is sorted the same way.
     */
    public ArrayList<Item> update_att_time(String student_gid,String student_time){
        SQLiteDatabase db =_db.getWritableDatabase();
        ContentValues data = new ContentValues();

            data.put("student_time","0");
            data.put("attendance","false");
            data.put("noti","0");
        db.update( "Students", data,"student_gid=? AND time=?", new String[]{student_gid, student_time});


        return All_Students(student_gid,student_time);


    }

    /**
     * Sets noti to "1" for one row. Any exception is swallowed, so the caller gets no sign of
     * failure.
     */
    public void update_noti_msg(String stdid,String student_gid,String student_time){
        try {
            SQLiteDatabase db = _db.getWritableDatabase();
            ContentValues data = new ContentValues();
            data.put("noti", "1");
            db.update("Students", data, "stdid=? AND time=? AND student_gid=?", new String[]{stdid, student_time, student_gid});
            db.close();
        }
        catch (Exception e){

        }
    }

    /**
     * For time "1" rows are filtered by attendance = att and student_absence is ignored; otherwise
     * they are filtered by absence and att is ignored. Each name is prefixed with "<br/>", for
     * example "<br/>A<br/>B". An empty string means no match.
     */
    @SuppressLint("Recycle")
    public String all_Absentees(String student_gid,String student_at_time,String student_absence , String att){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;

        if(student_at_time.equals("1")) {
            c = db.rawQuery("SELECT name FROM Students WHERE student_gid=? AND time=? AND attendance=?"
                    , new String[]{student_gid, student_at_time, att});
        }
        else{
            c = db.rawQuery("SELECT name FROM Students WHERE student_gid=? AND time=? AND absence=?"
                , new String[]{student_gid, student_at_time, student_absence});
        }
        if (c == null) {
            return null;
        }
        else {
            c.moveToFirst();
            String names_val="";
            while (!c.isAfterLast()) {


                names_val = names_val + "<br/>" + c.getString(0);
                c.moveToNext();
            }
            c.close();

            return names_val;
        }
    }
    /**
     * Does the same as the absence branch of all_Absentees, without the attendance case.
     */
    public String StudentAbs(String student_gid,String student_at_time,String student_absence){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;

            c = db.rawQuery("SELECT name FROM Students WHERE student_gid=? AND time=? AND absence=?"
                    , new String[]{student_gid, student_at_time, student_absence});

        if (c == null) {
            return null;
        }
        else {
            c.moveToFirst();
            String names_val="";
            while (!c.isAfterLast()) {


                names_val = names_val + "<br/>" + c.getString(0);
                c.moveToNext();
            }
            c.close();

            return names_val;
        }
    }

    /**
     * Unlike All_Students, it filters by absence, does not sort, passes "" in place of columns 17
     * and 18, and closes the database.
     */
    public ArrayList<Item> All_Students_attend(String student_gid,String student_at_time,String student_absence){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        c = db.rawQuery("SELECT * FROM Students WHERE student_gid=? AND time=? AND absence=?"  , new String[]{student_gid, student_at_time, student_absence});
        if (c == null) {
            return null;

        } else {
            ArrayList<Item> list=new ArrayList<Item>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                boolean check_bool=false;
                String check = c.getString(3);
                if(check.contains("1")){
                    check_bool=true;
                }
                list.add(new Item(c.getString(2), check_bool, false, true, c.getString(1), c.getString(5),
                        false, c.getInt(7), c.getString(8),c.getString(9),c.getString(11),c.getString(12),c.getString(13)
                        , c.getString(14),c.getString(15),"","",c.getString(16),c.getString(19),c.getInt(20),c.getInt(21),"0"));
                c.moveToNext();
            }
            c.close();
            db.close();
            return list;
        }
    }
    /**
     * Counts rows of the group and time whose stu_index is below stu_order and that either have
     * absence equal to order_at_qiery or attendance 1 with absence "0". It returns that count plus
     * one as a string. Example: stu_order 4 with matches at indexes 1 and 3 gives "3".
     */
    public String get_last_order(String order_at_qiery,String g,int stu_order,String student_gid,String student_at_tiem){
        SQLiteDatabase db = _db.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT DISTINCT * FROM Students WHERE" +
                    " ( student_gid=? AND time=?) AND ((absence=? AND stu_index<" + stu_order + ")" +
                    " OR ( attendance =1 AND absence=\"0\" AND stu_index<" + stu_order + "))",
                    new String[]{student_gid, student_at_tiem, order_at_qiery});
        }
        catch (Exception e){
            Log.d(TAG, "get_last_order: "+e);
        }
        c.moveToFirst();
        // This loop only logs the order column; the count comes from getCount below.
        while (!c.isAfterLast()) {
            Log.d(TAG, "get_last_order: "+c.getInt(7));
            c.moveToNext();
        }
           int count =0;
        if (c!=null) {
           count = c.getCount();
        }
        c.close();
        db.close();

        String order = String.valueOf(count+1);
        return order;
    }



    /**
     * Clears both tables completely.
     */
    public void Deleate_All_Student(){
        SQLiteDatabase db = _db.getReadableDatabase();
        db.delete( "Students", "", null);
        db.delete("stud","",null);
    }
    /**
     * Removes only this group and time's Students rows, but empties the whole stud table.
     */
    public void Deleate_All_Student_AT_TIME(String student_gid,String student_at_tiem){
        SQLiteDatabase db = _db.getReadableDatabase();
        db.execSQL("delete from Students WHERE student_gid=? AND time=?", new Object[]{student_gid, student_at_tiem});
        db.delete("stud","",null);
        db.close();
    }

}
