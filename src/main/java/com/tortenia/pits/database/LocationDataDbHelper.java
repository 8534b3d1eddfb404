/*
 * Defines the SQLite database file, its schema version and five tables: locations, geof, status,
 * order_std and error. LocationEntry holds the table and column names that LocationDB uses to
 * build its queries, and onCreate builds all five tables from the SQL strings when the file is
 * first created. Any change of version, up or down, drops all five tables and recreates them
 * empty, so buffered rows are lost. The column order of the locations table fixes the cursor
 * indexes that LocationDB reads through SELECT *.
 */
package com.tortenia.pits.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class LocationDataDbHelper extends SQLiteOpenHelper {
    /**
     * Raising or lowering this number makes the next open run onUpgrade or onDowngrade, and both
     * drop and recreate every table.
     */
    public static final int DATABASE_VERSION = 14;
    /**
     * File name of the database, created in the app's database directory.
     */
    public static final String DATABASE_NAME = "LocationSamples.db";
    /**
     * Each type string starts with a space so it can be appended straight after a column name.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE=" INTEGER";
    private static final String REAL_TYPE= " REAL";
    private static final String COMMA_SEP = ",";
    /**
     * Locations table: _id as INTEGER PRIMARY KEY, then the columns in the order queryAll2 reads
     * them by index, latitude at 1 through extr5 at 31. Latitude, longitude, altitude and
     * timestamp are TEXT while accuracy, speed and battery are REAL; SQLite treats these as type
     * affinities, converting values where it can. Inserting a column here shifts every later index
     * read by queryAll2.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + LocationEntry.TABLE_NAME + " (" +
                    LocationEntry._ID + " INTEGER PRIMARY KEY," +
                    LocationEntry.COLUMN_NAME_LATITUDE + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_LONGITUDE + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_ALTITUDE + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_ACCURACY + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_SPEED + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_TIMESTAMP + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_DATE + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_SATELLITES + INTEGER_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_BATTERY + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_MSG + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_EMERGENCY + INTEGER_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_HER_ACCURACY + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_VER_ACCURACY + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_IMEI + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_MSG_TYPE + TEXT_TYPE + COMMA_SEP +

                    LocationEntry.COLUMN_NAME_STATUS + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_STATUS + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_HEADING + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_ODOMETER + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_GROUPID + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_DALLASID + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_STUDENTID + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_ATTENDANCE + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_RFID + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_ATTTYPE + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_BUSNAME + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_EXTR1 + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_EXTR2 + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_EXTR3 + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_EXTR4 + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_NAME_GPS_EXTR5 + REAL_TYPE +
                    " )";

    /**
     * Geofence table: two REAL coordinate columns, a name and an id stored as text.
     */
    private static final String SQL_CREATE_GEOF =
            "CREATE TABLE " + LocationEntry.TABLE_GEOF + " (" +
                    LocationEntry._ID + " INTEGER PRIMARY KEY," +
                    LocationEntry.COLUMN_GEOF_LATITUDE + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_GEOF_LONGITUDE + REAL_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_GEOF_NAME + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_GEOF_ID + TEXT_TYPE +
                    " )";

    /**
     * Status table holding a status value and a time, both as text.
     */
    private static final String SQL_CREATE_STATUS =
            "CREATE TABLE " + LocationEntry.TABLE_STATUS + " (" +
                    LocationEntry._ID + " INTEGER PRIMARY KEY," +
                    LocationEntry.COLUMN_STATUS + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_TIME + TEXT_TYPE  +
                    " )";

    /**
     * order_std table; its longitude column is declared before latitude, so positional reads must
     * follow this order.
     */
    private static final String SQL_CREATE_ORDER =
            "CREATE TABLE " + LocationEntry.TABLE_ORDER + " (" +
                    LocationEntry._ID + " INTEGER PRIMARY KEY," +
                    LocationEntry.COLUMN_ORDER_LON + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_LAT + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_STDID + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_STdNAME + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_NUMBER + INTEGER_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_NOTI + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_STD_ABS + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_GEOID + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_GEONAME + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_RFID + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_ENTER_STUDENT + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_DISTANCE + INTEGER_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ORDER_ENTER_BUS + INTEGER_TYPE +
                    " )";

    /**
     * Error table: time, group, text, me, id and two coordinates, all TEXT.
     */
    private static final String SQL_CREATE_ERROR =
            "CREATE TABLE " + LocationEntry.TABLE_ERROR + " (" +
                    LocationEntry._ID + " INTEGER PRIMARY KEY," +
                    LocationEntry.COLUMN_ERROR_TIME + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_GROUP + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ERROR_TEXT + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ERROR_ME + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ERROR_ID + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ERROR_LON + TEXT_TYPE + COMMA_SEP +
                    LocationEntry.COLUMN_ERROR_LAT + TEXT_TYPE +
                    " )";



    /**
     * IF EXISTS lets onUpgrade run without failing when a table is not present.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + LocationEntry.TABLE_NAME;

    private static final String SQL_DELETE_ORDER =
            "DROP TABLE IF EXISTS " + LocationEntry.TABLE_ORDER;

    private static final String SQL_DELETE_ERROR =
            "DROP TABLE IF EXISTS " + LocationEntry.TABLE_ERROR;

    private static final String SQL_DELETE_GEOF =
            "DROP TABLE IF EXISTS " + LocationEntry.TABLE_GEOF;

    private static final String SQL_DELETE_STATUS =
            "DROP TABLE IF EXISTS " + LocationEntry.TABLE_STATUS;

    /**
     * Only records the name and version; the file is opened, and onCreate, onUpgrade or
     * onDowngrade run, on the first getWritableDatabase or getReadableDatabase call.
     */
    public LocationDataDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file does not yet exist, and creates all five tables in one
     * pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_GEOF);
        db.execSQL(SQL_CREATE_STATUS);
        db.execSQL(SQL_CREATE_ORDER);
        db.execSQL(SQL_CREATE_ERROR);


    }

    /**
     * Drops all five tables whatever oldVersion and newVersion are, then rebuilds them through
     * onCreate, so every stored row is discarded on any version step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_DELETE_GEOF);
        db.execSQL(SQL_DELETE_STATUS);
        db.execSQL(SQL_DELETE_ORDER);
        db.execSQL(SQL_DELETE_ERROR);
        onCreate(db);
    }

    /**
     * A downgrade is handled like an upgrade, so opening with a lower version wipes the data
     * instead of throwing as SQLiteOpenHelper does by default.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Holds name constants only; BaseColumns supplies _ID, used as the primary key of every table.
     */
    public static abstract class LocationEntry implements BaseColumns {
        public static final String TABLE_NAME                       =   "locations";
        public static final String TABLE_STATUS                     =   "status";
        public static final String TABLE_ORDER                      =   "order_std";
        public static final String TABLE_ERROR                      =   "error";
        public static final String TABLE_GEOF                       =   "geof";

        /**
         * SQL column names of the locations table; queryAll2 writes JSON keys that sometimes
         * differ from them, such as timestamp sent as machineDate and imei sent as deviceId and
         * userId.
         */
        public static final String COLUMN_NAME_LATITUDE             =   "latitude";
        public static final String COLUMN_NAME_LONGITUDE            =   "longitude";
        public static final String COLUMN_NAME_ALTITUDE             =   "altitude";
        public static final String COLUMN_NAME_ACCURACY             =   "accuracy";
        public static final String COLUMN_NAME_SPEED                =   "speed";
        public static final String COLUMN_NAME_TIMESTAMP            =   "timestamp";
        public static final String COLUMN_NAME_GPS_DATE             =   "gpsDate";
        public static final String COLUMN_NAME_SATELLITES           =   "satellites";
        public static final String COLUMN_NAME_BATTERY              =   "battery";
        public static final String COLUMN_NAME_MSG                  =   "msg";
        public static final String COLUMN_NAME_EMERGENCY            =   "Emergency";
        public static final String COLUMN_NAME_HER_ACCURACY         =   "her_accuracy";
        public static final String COLUMN_NAME_VER_ACCURACY         =   "ver_accuracy";
        public static final String COLUMN_NAME_IMEI                 =   "imei";
        public static final String COLUMN_NAME_MSG_TYPE             =   "msg_type";

        public static final String COLUMN_NAME_STATUS               =   "status";
        public static final String COLUMN_NAME_GPS_STATUS           =   "ygps";
        public static final String COLUMN_NAME_GPS_HEADING          =   "heading";
        public static final String COLUMN_NAME_GPS_ODOMETER         =   "odometer";
        public static final String COLUMN_NAME_GPS_GROUPID          =   "groupId";
        public static final String COLUMN_NAME_GPS_DALLASID         =   "dallasId";
        public static final String COLUMN_NAME_GPS_STUDENTID        =   "studentId";
        public static final String COLUMN_NAME_GPS_ATTENDANCE       =   "attendance";
        public static final String COLUMN_NAME_GPS_RFID             =   "rfid";
        public static final String COLUMN_NAME_GPS_ATTTYPE          =   "attType";
        public static final String COLUMN_NAME_GPS_BUSNAME          =   "busName";
        public static final String COLUMN_NAME_GPS_EXTR1            =   "extr1";
        public static final String COLUMN_NAME_GPS_EXTR2            =   "extr2";
        public static final String COLUMN_NAME_GPS_EXTR3            =   "extr3";
        public static final String COLUMN_NAME_GPS_EXTR4            =   "extr4";
        public static final String COLUMN_NAME_GPS_EXTR5            =   "extr5";

        public static final String COLUMN_GEOF_LATITUDE             =   "geof_alt";
        public static final String COLUMN_GEOF_LONGITUDE            =   "geof_lon";
        public static final String COLUMN_GEOF_NAME                 =   "geof_name";
        public static final String COLUMN_GEOF_ID                   =   "geof_id";

        /**
         * Columns of the status table.
         */
        public static final String COLUMN_TIME                      =   "status_time";
        public static final String COLUMN_STATUS                    =   "status_val";

        /**
         * Columns of the order_std table.
         */
        public static final String COLUMN_ORDER_LAT                 =   "order_lat";
        public static final String COLUMN_ORDER_LON                 =   "order_lon";
        public static final String COLUMN_ORDER_STDID               =   "order_stdid";
        public static final String COLUMN_ORDER_STdNAME             =   "order_stdname";
        public static final String COLUMN_ORDER_NUMBER              =   "order_number";
        public static final String COLUMN_ORDER_NOTI                =   "order_noti";
        public static final String COLUMN_ORDER_STD_ABS             =   "order_std_abs";
        public static final String COLUMN_ORDER_GEOID               =   "order_geoid";
        public static final String COLUMN_ORDER_GEONAME             =   "order_geoname";
        public static final String COLUMN_ORDER_RFID                =   "order_rfid";
        public static final String COLUMN_ORDER_ENTER_STUDENT       =   "order_enter";
        public static final String COLUMN_ORDER_DISTANCE            =   "order_distance";
        public static final String COLUMN_ORDER_ENTER_BUS           =   "order_enter_bus";

        /**
         * Columns of the error table.
         */
        public static final String COLUMN_ERROR_TIME                =   "error_time";
        public static final String COLUMN_GROUP                     =   "error_group";
        public static final String COLUMN_ERROR_TEXT                =   "error_text";
        public static final String COLUMN_ERROR_ME                  =   "error_me";
        public static final String COLUMN_ERROR_ID                  =   "error_id";
        public static final String COLUMN_ERROR_LON                 =   "error_lon";
        public static final String COLUMN_ERROR_LAT                 =   "error_lat";
    }
}
