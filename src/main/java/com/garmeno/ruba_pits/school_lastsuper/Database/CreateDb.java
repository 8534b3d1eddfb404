/*
 * Defines the SQLite schema of the local Data.db file and manages it through SQLiteOpenHelper.
 * Table and column names are constants in the nested Columns_Name class, and the CREATE and DROP
 * statements are concatenated from them when the class loads. onCreate runs the four CREATE
 * statements the first time the file is opened. Any version change, up or down, drops all four
 * tables and recreates them empty, so no rows are carried across versions. Readers such as
 * Insert_groups fetch columns by position, so the column order in each CREATE statement is part of
 * the contract.
 */
package com.garmeno.ruba_pits.school_lastsuper.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CreateDb extends SQLiteOpenHelper {

    /**
     * Changing this number makes the next getReadableDatabase or getWritableDatabase call run
     * onUpgrade or onDowngrade, and both wipe every table.
     */
    public static final int DATABASE_VERSION = 13;
    public static final String DATABASE_NAME = "Data.db";
    /**
     * The type strings start with a space so they can be appended directly to a column name, e.g.
     * "group_id" + TEXT_TYPE gives "group_id TEXT".
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";

    /**
     * Extends BaseColumns to inherit _ID ("_id"), which is the INTEGER PRIMARY KEY of every table.
     * Some names repeat: COLUMN_NAME_STUDENTS_LON and COLUMN_NAME_LOC_LON are both "lon", and both
     * LAT constants are "lat".
     */
    public abstract static class Columns_Name implements BaseColumns {

        public static final String COLUMN_NAME_STID = "stid";
        public static final String TABLE_GROUPS = "Groups";
        public static final String COLUMN_NAME_GROUPS_ID = "group_id";
        public static final String COLUMN_NAME_GROUPS_NAME = "group_name";
        public static final String COLUMN_NAME_GROUPS_Active = "group_active";
        public static final String COLUMN_NAME_GROUPS_MORNING_TIME = "morning_time";
        public static final String COLUMN_NAME_GROUPS_EVENING_TIME = "evening_time";
        //Table student
        public static final String TABLE_STUDENTS = "Students";
        public static final String COLUMN_NAME_STUDENTS_STDID = "stdid";
        public static final String COLUMN_NAME_STUDENTS_NAME = "name";
        /**
         * The attendance time column is named "time". In the Students table it sits after
         * student_time, not right after attendance.
         */
        public static final String COLUMN_NAME_STUDENTS_ATTENDACE = "attendance";
        public static final String COLUMN_NAME_STUDENTS_ATTENDACE_TIME = "time";
        public static final String COLUMN_NAME_STUDENTS_GROUP_ID = "student_gid";
        public static final String COLUMN_NAME_STUDENTS_TIME = "student_time";
        public static final String COLUMN_NAME_STUDENTS_ORDER = "student_order";
        public static final String COLUMN_NAME_STUDENTS_LON = "lon";
        public static final String COLUMN_NAME_STUDENTS_LAT = "lat";
        public static final String COLUMN_NAME_GREEN_TIME = "green";
        public static final String COLUMN_NAME_NOTI_MSG = "noti";
        public static final String COLUMN_NAME_STUDENTS_RFID = "rfid";
        public static final String COLUMN_NAME_STUDENTS_NOTES = "notes";
        public static final String COLUMN_NAME_STUDENTS_ABSENCE = "absence";
        public static final String COLUMN_NAME_STUDENTS_IMGE = "image";
        public static final String COLUMN_NAME_STUDENTS_ABSENCE_ID = "absence_id";
        //Table geofence
        public static final String TABLE_LOCATION_ = "geof";
        public static final String COLUMN_NAME_LOC_RFID = "stud_rfid";
        public static final String COLUMN_NAME_LOC_TIME = "loc_time";
        public static final String COLUMN_NAME_GROUP_Id = "gropid";
        public static final String COLUMN_NAME_LOC_name = "loc_name";
        public static final String COLUMN_NAME_LOC_id = "loc_id";
        public static final String COLUMN_NAME_LOC_CHANGE = "change_loc";
        public static final String COLUMN_NAME_LOC_ACTIVE = "active";
        public static final String COLUMN_NAME_STUDENTS_GEO_ID="geo_id";
        public static final String COLUMN_NAME_STUDENTS_GEO_NAME="geo_name";
        public static final String COLUMN_NAME_STUDENTS_PHONE="stu_phone";
        public static final String COLUMN_NAME_STUDENTS_INDEX="stu_index";
        public static final String COLUMN_NAME_STUDENTS_ISACTIVE="stu_isactive";
        //check geofence for location student
        public static final String TABLE_STUD ="stud";
        public static final String COLUMN_NAME_STUD_ID="stud_id";
        public static final String COLUMN_NAME_STUD_NAME="stud_name";
        public static final String COLUMN_NAME_STUD_GROUP="stud_group";
        public static final String COLUMN_NAME_LOC_LOC1="loc1";
        public static final String COLUMN_NAME_LOC_LOC2="loc2";
        public static final String COLUMN_NAME_LOC_LOC3="loc3";
        public static final String COLUMN_NAME_LOC_LON="lon";
        public static final String COLUMN_NAME_LOC_LAT="lat";

    }


    /**
     * Groups positions are 0 _id, 1 group_id, 2 group_name, 3 morning_time, 4 evening_time and 5
     * group_active. Insert_groups reads these indexes directly, so inserting or reordering a
     * column here shifts what it reads.
     */
    private static final String SQL_CREATE_GROUPS =
            "CREATE TABLE " + Columns_Name.TABLE_GROUPS + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUPS_ID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUPS_NAME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUPS_MORNING_TIME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUPS_EVENING_TIME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUPS_Active + TEXT_TYPE +
                    " )";


    /**
     * DROP TABLE IF EXISTS lets onUpgrade run even when an older file lacks one of the tables.
     */
    private static final String SQL_DELETE_GROUPS =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_GROUPS;

    /**
     * Students has 22 columns, starting 0 _id, 1 stdid, 2 name, 3 attendance, 4 student_gid, 5
     * student_time, 6 time, 7 student_order and ending at 21 stu_isactive. Only student_order,
     * stu_index and stu_isactive are INTEGER, so times and coordinates compare as text, where "10"
     * sorts before "9".
     */
    private static final String SQL_CREATE_STUDENTS =
            "CREATE TABLE " + Columns_Name.TABLE_STUDENTS + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_STDID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_NAME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_ATTENDACE + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_GROUP_ID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_TIME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_ATTENDACE_TIME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_ORDER + INTEGER_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_LON + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_LAT + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GREEN_TIME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_NOTI_MSG + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_RFID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_NOTES + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_ABSENCE + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_IMGE + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_ABSENCE_ID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_GEO_ID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_GEO_NAME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_PHONE + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_INDEX + INTEGER_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUDENTS_ISACTIVE + INTEGER_TYPE +
                    " )";


    private static final String SQL_DELETE_STUDENTS =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_STUDENTS;






    /**
     * geof positions are 0 _id, 1 stud_rfid, 2 loc_time, 3 gropid, 4 loc_name, 5 loc_id, 6
     * change_loc, 7 active, 8 lon and 9 lat, and every value, including active, is TEXT.
     */
    private static final String SQL_CREATE_LOC =
            "CREATE TABLE " + Columns_Name.TABLE_LOCATION_ + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_RFID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_TIME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_GROUP_Id + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_name + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_id + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_CHANGE + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_ACTIVE + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_LON + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_LAT + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_LOC =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_LOCATION_;


    /**
     * stud positions are 0 _id, 1 stud_id, 2 stud_name, 3 stud_group, 4 loc1, 5 loc2, 6 loc3 and 7
     * stid, with no coordinate columns.
     */
    private static final String SQL_CREATE_STUD =
            "CREATE TABLE " + Columns_Name.TABLE_STUD + " (" +
                    Columns_Name._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUD_ID + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUD_NAME + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STUD_GROUP + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_LOC1 + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_LOC2 + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_LOC_LOC3 + TEXT_TYPE + COMMA_SEP +
                    Columns_Name.COLUMN_NAME_STID + TEXT_TYPE +
                    " )";
    private static final String SQL_DELETE_STUD =
            "DROP TABLE IF EXISTS " + Columns_Name.TABLE_STUD;


    /**
     * A null CursorFactory selects the default cursors. The file is created or opened on the first
     * get*Database call, not in this constructor.
     */
    public CreateDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when Data.db does not exist yet, and again from onUpgrade after the drops. No table
     * references another, so the creation order imposes no constraint.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_GROUPS);
        db.execSQL(SQL_CREATE_STUDENTS);
        db.execSQL(SQL_CREATE_STUD);
        db.execSQL(SQL_CREATE_LOC);
    }


    /**
     * Ignores both version numbers and rebuilds the whole schema, so going from 12 to 13 leaves
     * every group, student and location table empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_GROUPS);
        db.execSQL(SQL_DELETE_STUDENTS);
        db.execSQL(SQL_DELETE_STUD);
        db.execSQL(SQL_DELETE_LOC);
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so this override handles a lower version the
     * same way as an upgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
