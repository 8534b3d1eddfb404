/*
 * Scans QR codes with the camera and records attendance through the student list adapter owned by
 * the Students screen. When select is "one", a code is looked up as a single student, who is
 * scrolled to and marked. For any other value, only a code equal to the stored bus id marks all
 * students. Camera permission is requested in onCreate on M and later, the camera is started in
 * onResume and stopped in onPause and onDestroy. The "time" extra decides whether a menu offers
 * the same mark-all path without scanning.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.zxing.Result;
import com.garmeno.ruba_pits.school_lastsuper.Student_list.CustomerListAdapter;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCode extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * The scanner is the whole content view and is created in onCreate.
     */
    private ZXingScannerView mScannerView;
    private static final int REQUEST_CAMERA = 1;
    /**
     * adapter and instance come from Students.instance() in onCreate and stay null when no
     * Students instance exists. select_all_student does nothing while adapter is null.
     */
    private CustomerListAdapter adapter;
    private Students instance;
    /**
     * "one" means per-student scanning; any other value means scanning the bus code.
     */
    private String select;
    private String time;
    /**
     * Replaced in onCreate by the stored BUSID, which also defaults to "0".
     */
    private String busid="0";

    /**
     * Overwritten in onCreate from the "groupid" extra and passed with each error saved through
     * ALL.saveError.
     */
    private String groupid="0";
    /**
     * Set when the user denies the camera, so onResume does not ask again; the rationale dialog's
     * OK still does.
     */
    private boolean denied = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // time is set from the intent in onCreate, before the menu is built. Only "2" or "3" shows
        // the menu.
        if (time.equals("3")||time.equals("2")) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu, menu);
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        getSupportActionBar().setTitle(getResources().getString(R.string.back));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        instance = Students.instance();
        if (instance != null) {
            adapter = instance.getadapter();
        }

        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        select = getIntent().getStringExtra("select");
        time = getIntent().getStringExtra("time");
        groupid = getIntent().getStringExtra("groupid");
        Log.d("TAG", "onCreate: "+time);


        // Below M, no runtime request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
        SharedPreferences shar_pref = PreferenceManager.getDefaultSharedPreferences(this);
        busid=shar_pref.getString(Preferences.BUSID,"0");
        Log.d("TAG", "onCreate: "+busid);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The menu item takes the same path as scanning the bus code.
            case R.id.show:

                select_all_student();

                return true;
            case android.R.id.home:

                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // An empty result, as when the request is interrupted, changes nothing.
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted) {
                        Toast.makeText(getApplicationContext(), "Permission Granted, Now you can access camera", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access and camera", Toast.LENGTH_LONG).show();
                        denied = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // When the system allows a rationale, a dialog offers to ask again;
                            // its Cancel leaves denied set.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                showMessageOKCancel(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                                    REQUEST_CAMERA);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }


                break;
        }
    }

    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(QRCode.this)
                .setMessage("You need to allow access to both the permissions")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Below M, camera access is granted at install, so checkPermission holds there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || checkPermission()) {
            if (checkPermission()) {
                if (mScannerView == null) {
                    mScannerView = new ZXingScannerView(this);
                    setContentView(mScannerView);
                }
                // The handler is registered before the camera starts, so the first decoded code
                // reaches handleResult.
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            } else if (!denied) {
                requestPermission();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts the camera again.
        mScannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        final String code = rawResult.getText();

        if (select.equals("one")){

            // Index 0 is read as the name or "error", index 1 as an integer list position, and
            // index 2 as input to is_student_enter.
            final String[] students_data = adapter.stdent_name(code);
            final String student_name=students_data[0];
            if (!student_name.equals("error")) {

                int pos = Integer.parseInt(students_data[1]);
                // Scrolls the Students list to the scanned student.
                Students.get_list().smoothScrollToPosition(pos);
                final String ss = instance.get_att_type();
                // When is_student_enter is false, a message is shown, the error is saved with code
                // "27" and the scanner closes.
                final boolean enter = adapter.is_student_enter(students_data[2]);
                if (enter) {
                    student_type_2(pos, ss, student_name, true);
                }else {
                    if (select.equals("one")) {
                            ALL.show_custom_msg(getApplicationContext(),this,getResources().getString(R.string.str58));
                            ALL.saveError("محاولة ادخال طالب غير موجود في الفوج ",groupid,getApplicationContext(),"27",ss);
                            finish();
                    }
                }
            }
            else {
                // An unknown code resumes the preview so scanning continues.
                mScannerView.resumeCameraPreview(this);
            }
        }else {
            // In bus mode, any code other than the stored bus id is ignored and scanning resumes.
            if (code.equals(busid)) {
                select_all_student();
            }else {
                mScannerView.resumeCameraPreview(this);
            }
        }
    }


    /**
     * get_studens_name_absence("1") yields the names to list. Text that is not empty opens a
     * confirmation dialog; empty text sends for everyone at once.
     */
    public void select_all_student() {
        if (adapter != null) {
            final String all_student = adapter.get_studens_name_absence("1");
                    if (all_student.length()>0){
                        show_student_absen_dialog(all_student);
                    }else {
                        set_qr_value_type_0_1_2();
                    }


        }
    }

    /**
     * Uses the student's order value to get the last order from the adapter and records attendance
     * through ALL.send_attendance. Only "error" and "done" are acted on. An error shows a message
     * and is saved with code "21".
     */
    private void student_type_2(int pos, String ss, String student_name, boolean enter) {
        final int order_value = adapter.get_student_info(pos).getorder_value();
        final String last_order = adapter.get_last_order(order_value);

        String done = ALL.send_attendance(adapter, pos, ss, enter, this, last_order);

        if (done.equals("error")) {
            if (select.equals("one")) {
                ALL.show_custom_msg(getApplicationContext(),this,getResources().getString(R.string.str15)+" (21) ");
                ALL.saveError("مشكلة في تسجيل حضور الطالب"+student_name+"بسب وجود مشكلة في احذ الموقع",groupid,this,"21",ss);
            }
        } else if (done.equals("done")) {
            if (select.equals("one")) {
                send_att_done(ss, student_name);
            }
        }
    }

    /**
     * Sends for all students with the mode from get_att_type and "0", then closes whatever the
     * outcome.
     */
    private void set_qr_value_type_0_1_2() {
        final String ss = instance.get_att_type();

        ALL.send_all_student_type_2(adapter, ss, this,"0");

        finish();
    }

    /**
     * The dialog is not cancelable. It shows a black heading followed by the listed names in red.
     * Yes sends for all, and No closes without sending.
     */
    public void show_student_absen_dialog(final String all_student) {

        final String ms = "<font color=#000000>" + getResources().getString(R.string.str50) + "<br/></font> <font color=#cc0029>" + all_student + "</font>";
        AlertDialog.Builder builder = new AlertDialog.Builder(QRCode.this);
        builder.setTitle(getResources().getString(R.string.str3));
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml(ms));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                set_qr_value_type_0_1_2();

            }
        });
        builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

            }
        });

        builder.show();
    }

    /**
     * setAllCheckBox(pos, "1") returns a status. Only "done" shows a confirmation, and only when
     * select is "one"; "exit", "disable" and other values do nothing.
     */
    public void student_type_0_1(int pos, String ss, String student_name, String select) {
        final String check = adapter.setAllCheckBox(pos, "1");
        switch (check) {
            case "exit":
                break;
            case "done":
                if (select.equals("one")) {
                    send_att_done(ss, student_name);
                }
                break;
            case "disable":
                break;
        }
    }

    /**
     * Modes "1" and "3" use one confirmation text, and other modes use the second. Only modes "1"
     * and "4" then close the scanner.
     */
    public void send_att_done(String ss, String student_name) {
        if (ss.equals("1") || ss.equals("3")) {
            ALL.show_custom_msg(getApplicationContext(),this,student_name + " " + getResources().getString(R.string.str39));
        } else {
            ALL.show_custom_msg(getApplicationContext(),this,student_name + " " + getResources().getString(R.string.str39_));
        }

        if (ss.equals("1") || ss.equals("4")) {
            finish();
        }
    }

}
