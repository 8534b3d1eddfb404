/*
 * Shows one group's students for one trip phase as a RecyclerView list and turns taps on each row
 * into attendance, absence, arrival-notice, home-location and parent-contact actions. Each tap
 * changes the row's Item, writes the change to the local stores (Insert_students, ORDER_GEOF,
 * LocationDB) or to LocationService, and may start an AsyncTask. Those tasks report back through
 * the processFinish callbacks, which use index_select or last_index_select to find the row they
 * belong to. So those indexes must be set before a task starts. The phase code _type ("1" to "4")
 * and the cached preference values decide which controls a row shows and enables.
 */
package com.garmeno.ruba_pits.school_lastsuper.Student_list;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.ADD_GEO.AsyncResponseAddGeo;
import com.garmeno.ruba_pits.school_lastsuper.ADD_GEO.SEND_GEOF_PHP;
import com.garmeno.ruba_pits.school_lastsuper.ALL;
import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_students;
import com.garmeno.ruba_pits.school_lastsuper.DeleteAttendance.AsyncResponseDeleteAtt;
import com.garmeno.ruba_pits.school_lastsuper.DeleteAttendance.Send_Attendance2;
import com.garmeno.ruba_pits.school_lastsuper.NotificationStudent;
import com.garmeno.ruba_pits.school_lastsuper.R;
import com.garmeno.ruba_pits.school_lastsuper.Send_Attendance_To_Php.AsyncResponseAttendance;
import com.garmeno.ruba_pits.school_lastsuper.Students;
import com.garmeno.ruba_pits.school_lastsuper.inform_absence.AsyncResponseAbsence;
import com.garmeno.ruba_pits.school_lastsuper.inform_absence.Send_Abs;
import com.garmeno.ruba_pits.school_lastsuper.listeners.OnCustomerListChangedListener;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;
import com.garmeno.ruba_pits.school_lastsuper.utilities.ItemTouchHelperViewHolder;
import com.tortenia.pits.LocationService;
import com.tortenia.pits.database.LocationDB;
import com.tortenia.pits.database.ORDER_GEOF;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the list adapter and the receiver of results from the absence, attendance-delete
 * and geofence tasks it starts, so each callback runs against this adapter's current data and
 * indexes.
 */
@SuppressWarnings({"SameParameterValue", "deprecation", "FieldCanBeLocal", "ConstantConditions", "unused"})
public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.ItemViewHolder>
        implements AsyncResponseAddGeo, AsyncResponseAttendance, AsyncResponseAbsence, AsyncResponseDeleteAtt {
    // Holds the Item most recently bound by onBindViewHolder; every bind overwrites it, and being
    // static it is shared by all adapter instances.
    public static Item items;
    // Last attendance timestamp in epoch seconds handed out by setAllCheckBox, so each later one
    // is strictly greater; every new adapter resets it to 0.
    private static Long timestamp = 0L;
    private Context mContext;
    private ArrayList<Item> data;
    private OnCustomerListChangedListener mListChangedListener;
    private SharedPreferences prefs;
    // Row of the last attendance checkbox tap; processFinish_geof and processFinishDelete read it
    // to find the student a result belongs to.
    private int last_index_select = 0;
    private String id_group;
    private String _type;
    private String trip_time;
    private String super_active, group_active, route_id;
    private Activity activity;
    // Row whose absence dialog was last opened; processFinish reads it when the Send_Abs result
    // arrives.
    private int index_select;
    public int abs_index = 0;
    private String _username, _password;
    private Send_Attendance2 send_attendance = null;
    // Students of the paired earlier phase (phase 1 for phase 2, phase 3 for phase 4), loaded once
    // here and read by is_student_enter and get_all_student_prev.
    private ArrayList<Item> enter_list;


    // Reads the preference values once, so later changes to trip_time, super_active, groupid or
    // route_id are not seen until a new adapter is built.
    public CustomerListAdapter(ArrayList<Item> data, Context mContext, Activity act,
                               OnCustomerListChangedListener listener, String id_g, String type) {
        this.data = data;
        this.mContext = mContext;
        this.mListChangedListener = listener;
        id_group = id_g;
        _type = type;
        timestamp = 0L;
        activity = act;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        trip_time = prefs.getString("trip_time", "");
        super_active = prefs.getString("super_active", "");
        group_active = prefs.getString("groupid", "");
        route_id = prefs.getString("route_id", "");
        Insert_students db = new Insert_students(mContext);
        // Only the local copy of type is remapped, so enter_list is read for the earlier phase
        // while _type keeps the phase this list shows; for example "2" loads phase "1" records.
        if (type.equals("2")) {
            type = "1";
        } else if (type.equals("4")) {
            type = "3";
        }
        enter_list = db.All_Students(id_group, type);
        // Reads the same default preferences as the field; only the credentials are taken from it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        _username = prefs.getString("userName", "");
        _password = prefs.getString("password", "");

    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.listview_item, viewgroup, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Stores the row in the static field, which other code can read as the last bound student.
        items = data.get(position);
        Log.d("TAG", "onBindViewHolder: name: " + items.getName() + " id: " + items.getId() + " lon:" + items.getstudent_lon() + " lat: " + items.gestudent_lat() + " index: " + items.getDbIndex() + " order: " + items.getorder_value() + " abs:"+items.getAbsence()+" noti: "+items.getNoti_geof());
        holder.name.setText(items.getName());

        // get_student_status returns "0" unless the absence value contains "1", and then returns
        // the localized absence label, so the contains("0") tests below mean the student is not
        // absent.
        String abss = get_student_status(items.getAbsence());
        if (abss.contains("0")) {
            // A flag of "1" means multi-absence selection mode: the multi_abs button replaces
            // delete_abs and shows in its inactive state.
            if (items.isNotSaveAbs().equals("1")) {
                holder.absence.setVisibility(View.GONE);
                holder.delete_abs.setVisibility(View.GONE);
                holder.multi_abs.setVisibility(View.VISIBLE);
                holder.multi_abs.setBackgroundResource(R.drawable.abs_inactive);
            } else {
                holder.absence.setVisibility(View.GONE);
                holder.delete_abs.setVisibility(View.VISIBLE);
                holder.multi_abs.setVisibility(View.GONE);
                holder.delete_abs.setBackgroundResource(R.drawable.abs_inactive);
            }
            holder.yes_no.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.linear_cell.setAlpha(1f);
        } else {
            // Absent rows are drawn at half opacity, and their label shows the status text
            // followed by the notes in parentheses.
            holder.linear_cell.setAlpha(.5f);
            String abs_text = abss + "( " + items.getNotes() + " )";
            holder.absence.setVisibility(View.VISIBLE);
            holder.absence.setText(abs_text);
            holder.multi_abs.setVisibility(View.GONE);
            holder.delete_abs.setVisibility(View.VISIBLE);
            holder.delete_abs.setBackgroundResource(R.drawable.abs_active);
            holder.yes_no.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);

        }
        // A flag of "3" marks a student picked for a multi-absence that is not yet saved, and it
        // overrides the absent or present layout above; save_multi_abs switches the flag between
        // "1" and "3".
        if (items.isNotSaveAbs().equals("3")) {
            holder.multi_abs.setVisibility(View.VISIBLE);
            holder.delete_abs.setVisibility(View.GONE);
            holder.absence.setVisibility(View.GONE);
            holder.multi_abs.setBackgroundResource(R.drawable.abs_notsave);
        }
        // The "no location" label shows when either stored coordinate is the string "0"; for
        // example lat "31.9" with lon "0" still shows it.
        if (!items.gestudent_lat().equals("0") && !items.getstudent_lon().equals("0")) {
            holder.loc.setVisibility(View.GONE);
        } else {

            holder.loc.setVisibility(View.VISIBLE);
        }
        String urlpath = items.getImage();
        // Only paths containing ".jpg" are loaded; every other case, and a failed load, sets the
        // placeholder, which also clears an image left in a recycled holder.
        if (urlpath != null && !urlpath.isEmpty() && urlpath.contains(".jpg")) {

            Picasso.with(mContext).load(urlpath).into(holder.student_image, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    holder.student_image.setImageResource(R.drawable.user);
                }
            });
        } else {
            holder.student_image.setImageResource(R.drawable.user);
        }
        // A checked student whose time is longer than one character holds an unsent timestamp and
        // gets the not_save2 background; a time of "0" or empty gets ch3.
        if (items.isCheckbox_attendance()) {

            if (items.getstudent_time().length() > 1) {
                holder.checkBox.setBackgroundResource(R.drawable.not_save2);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.ch3);
                holder.checkBox.setChecked(true);
            }
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.uche3);
            holder.checkBox.setChecked(false);
        }
        // checkBox2 selects students to receive a message and shows only when the row's visibility
        // flag is set.
        if (items.isCheckbox_visable()) {
            holder.checkBox2.setVisibility(View.VISIBLE);
            if (items.isCheckbox2vlaue()) {

                holder.checkBox2.setChecked(true);
            } else {
                holder.checkBox2.setChecked(false);
            }
        } else {
            holder.checkBox2.setVisibility(View.GONE);
        }
        // A noti_geof of "1" means the arrival notice was already sent; otherwise the icon shows
        // whether the student is inactive (0) or still pending.
        if (items.noti_geof.equals("1")) {
            holder.yes_no.setBackgroundResource(R.drawable.yes);
        } else {
            if (items.getIsActive() == 0) {
                holder.yes_no.setBackgroundResource(R.drawable.notactive);
            } else {
                holder.yes_no.setBackgroundResource(R.drawable.no);
            }
        }
        // The arrival-notice button is hidden for phases "2" and "3" and shown for "1" and "4".
        if (_type.equals("2") || _type.equals("3")) {
            holder.yes_no.setVisibility(View.GONE);
        } else {
            holder.yes_no.setVisibility(View.VISIBLE);
        }
        // Controls are enabled only when this group is the active one and trip_time matches the
        // phase: "1" enables phases 1 and 2, "3" enables phases 3 and 4, and absent students stay
        // disabled. Any other trip_time disables both controls.
        if (trip_time.equals("1") && group_active.equals(id_group)) {
            if (_type.equals("3") || _type.equals("4")) {
                holder.yes_no.setEnabled(false);
                holder.checkBox.setEnabled(false);
            } else {
                if (abss.contains("0")) {
                    holder.yes_no.setEnabled(true);
                    holder.checkBox.setEnabled(true);
                } else {
                    holder.yes_no.setEnabled(false);
                    holder.checkBox.setEnabled(false);
                }
            }
        } else if (trip_time.equals("3") && group_active.equals(id_group)) {
            if (_type.equals("1") || _type.equals("2")) {
                holder.yes_no.setEnabled(false);
                holder.checkBox.setEnabled(false);
            } else {
                if (abss.contains("0")) {
                    holder.yes_no.setEnabled(true);
                    holder.checkBox.setEnabled(true);
                } else {
                    holder.yes_no.setEnabled(false);
                    holder.checkBox.setEnabled(false);
                }

            }

        } else {
            holder.yes_no.setEnabled(false);
            holder.checkBox.setEnabled(false);
        }
        // For phases 2 and 4 with an active supervisor, this gate overrides the one above. For
        // example, in phase "2" a student checked in during phase 1 shows at full opacity, while
        // one who was not is dimmed to 0.3 and fully disabled.
        if (super_active.contains("1") && group_active.equals(id_group) && (_type.equals("2") || _type.equals("4"))) {
            boolean b = is_student_enter(items.getId());
            if (b == true) {
                holder.itemView.setAlpha(1f);
                holder.itemView.setEnabled(true);
                if (abss.contains("0")) {
                    holder.checkBox.setEnabled(true);
                    holder.yes_no.setEnabled(true);
                } else {
                    holder.checkBox.setEnabled(false);
                    holder.yes_no.setEnabled(false);
                }
            } else {
                holder.itemView.setAlpha(.3f);
                holder.itemView.setEnabled(false);
                holder.checkBox.setEnabled(false);
                holder.yes_no.setEnabled(false);
            }
        }
        // Both branches toggle the same flag; the listener uses the position captured at bind
        // time.
        holder.checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkBox2.isChecked()) {
                    setAllCheckBox2(position);

                } else {
                    setAllCheckBox2(position);
                }

            }
        });
        // Order on each tap: refresh the Students screen value, warn about unsent buffered
        // records, apply the message-selection filter if this row shows checkBox2, then toggle
        // attendance.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Students.instance().showAccValue();
                showBuffermessage();
                if (data.get(position).isCheckbox_visable()) {
                    set_send_message_student(Students.set_value());
                }
                set_student_type2_attendance(position);
            }
        });
        holder.student_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable drawable = holder.student_image.getDrawable();
                show_image(drawable);
            }
        });
        // Posts the arrival notice for this student; on success Send_noti_geof calls show, which
        // marks the row and stores noti_geof "1".
        holder.yes_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                Item std_info = data.get(position);
                Send_noti_geof send = new Send_noti_geof(prefs.getString("userName", ""), prefs.getString("password", ""), std_info.getId(), id_group);
                send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        holder.delete_abs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_delete_ab(position);
            }
        });
        holder.multi_abs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_multi_abs(position);
            }
        });
        // Returning false leaves the long press unconsumed after NotificationStudent is opened
        // with the student's id and name.
        holder.linear_cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Item item = data.get(position);
                Intent intent = new Intent(mContext, NotificationStudent.class);
                intent.putExtra("stdid", item.getId());
                intent.putExtra("stdName", item.getName());
                mContext.startActivity(intent);
                return false;
            }
        });
        // Opens the call-or-SMS chooser for the parent's contact number.
        holder.relative_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_callParent(position);

            }
        });
    }

    // Warns when LocationDB still holds more than 15 records not yet sent to the server; a size of
    // 16 is the first that shows the message, which includes the count.
    private void showBuffermessage() {
        int size = LocationDB.getInstance(mContext).buffer_size();
        if (size > 15) {
            String msg = " يرجى التأكد من الانترنت يوجد " + size + " حركة لم يتم ارسالها الى السيرفر ";
            ALL.show_custom_msg(mContext, activity, msg);
        }

    }

    // A contact number that is the literal "null" or has at most one character counts as missing,
    // and no dialog is shown.
    private void dialog_callParent(final int position) {

        final String num = data.get(position).getContactPhone();
        if (num.equals("null") || num.length() <= 1) {
            ALL.show_custom_msg(mContext, activity, mContext.getResources().getString(R.string.no_call));
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        b.setTitle("");
        b.setCancelable(false);
        b.setMessage("الرجاء الاختيار...");
        b.setPositiveButton("اتصال", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + num));
                // Without the CALL_PHONE permission the tap just returns; no permission request is
                // made here.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mContext.startActivity(callIntent);
            }
        });
        // The SMS button opens the messaging app through an "sms:" URI prefilled with the number.
        b.setNegativeButton("رسالة", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                callIntent.setData(Uri.parse("sms:" + num));
                mContext.startActivity(callIntent);
                dialog.dismiss();
            }
        });
        b.setNeutralButton("الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        b.show();
    }

    // Any flag other than "1" becomes "1", and "1" becomes "3"; the whole list is then rebound.
    public void save_multi_abs(int index_select) {
        Item std_info = data.get(index_select);
        String f = std_info.isNotSaveAbs().equals("1") ? "3" : "1";
        std_info.setNotSaveAbs(f);
        notifyDataSetChanged();

    }

    // Saves the row in index_select for processFinish. The dialog wording depends on whether the
    // student is currently absent, and confirming calls send_abs.
    public void dialog_delete_ab(int index_select) {
        final Item std_info = data.get(index_select);
        this.index_select = index_select;
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        b.setTitle(mContext.getResources().getString(R.string.str3));
        b.setCancelable(false);

        String str = std_info.getAbsence().equals("0") ? mContext.getResources().getString(R.string.str68) : mContext.getResources().getString(R.string.str66);
        b.setMessage(Html.fromHtml("<font color=" + "#000000" + ">" + str + "</font> <font color=" + "#cc0029" + ">" + std_info.getName() + "</font>"));
        b.setPositiveButton(mContext.getResources().getString(R.string.str8), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                send_abs(std_info, "delete");

            }
        });
        b.setNeutralButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Rebinding on cancel restores the row's icons to match its unchanged data.
                notifyDataSetChanged();
            }
        });


        b.show();
    }

    // absence_type is "1" for phases 1 and 2 and "2" for phases 3 and 4. A student whose absence
    // is "1" gets a delete request carrying the stored notes and absence id; anyone else gets an
    // add request with a fixed note and reason "0".
    public void send_abs(Item std_info, String delete) {
        final String absence_type = (_type.equals("1") || _type.equals("2")) ? "1" : "2";
        final String del_reason, abs, reason;
        if (std_info.getAbsence().equals("1")) {
            del_reason = "delete";
            abs = std_info.getNotes();
            reason = std_info.getAbsenceID();
        } else {
            del_reason = "add";
            abs = "غياب من قبل المشرفة";
            reason = "0";
        }
        // distance is the straight-line gap in kilometres from the current fix to the student's
        // home (2500 m gives "2.5") and stays "0" without a fix. If a coordinate does not parse,
        // the exception skips sending.
        try {
            String distance = "0";
            Location c_loc = ALL.getCurrentLocation();
            if (c_loc != null) {
                Location std_loc = new Location("std_location");
                std_loc.setLongitude(Double.parseDouble(std_info.getstudent_lon()));
                std_loc.setLatitude(Double.parseDouble(std_info.gestudent_lat()));
                double dis = c_loc.distanceTo(std_loc);
                dis = dis / 1000.0;
                distance = String.valueOf(dis);
            }
            Send_Abs send = new Send_Abs(_username, _password, std_info.getId(), absence_type,
                    abs, ALL.get_time_today(mContext), del_reason, reason, mContext, this, activity, id_group, distance);
            send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {

        }
    }

    public int getAbsIndex() {
        return abs_index;
    }

    // Called with the Send_Abs result. It uses index_select, so the row must still be at the index
    // it had when the dialog opened.
    @Override
    public void processFinish(String result, String time) {
        abs_index = index_select;
        Item std_info = data.get(abs_index);

        // Only the exact result "1" counts as success; the new absence value is the opposite of
        // the current one.
        if (result != null && result.equals("1")) {
            String update = null;
            if (std_info.getAbsence().equals("0")) {
                update = "1";
            } else {
                update = "0";
            }

            // The ORDER_GEOF update is skipped only when all three hold: phase "3", student not
            // checked in, and the absence being cleared. For example, clearing an absence for an
            // unchecked phase-3 student leaves ORDER_GEOF as it was.
            if (!_type.equals("3") || std_info.isCheckbox_attendance() || !update.equals("0")) {
                ORDER_GEOF.getInstance(mContext).set_student_abs(std_info.getId(), update);
            }
            // After a phase-3 absence change, all local phase-4 attendance rows for this group are
            // deleted.
            if (_type.equals("3")) {
                Insert_students db = Insert_students.getInstance(mContext);
                db.Deleate_All_Student_AT_TIME(id_group, "4");
            }
            // Tells the Students screen the change is done; the row itself is rebuilt from there
            // rather than edited here.
            Students.instance().submit("done");

        } else {
            // On failure the rows are rebound to their unchanged state and the problem is logged
            // under code 15.
            ALL.show_custom_msg(mContext, activity, mContext.getResources().getString(R.string.str32) + "(15)");
            notifyDataSetChanged();
            String log = "حصل مشكلة في تبليغ غياب للطالب " + std_info.getName();
            ALL.saveError(log, id_group, mContext, "15", _type);
        }
    }

    // With no stored home, asks for a geofence name and adds one at the current fix. Otherwise it
    // checks the current fix against the stored home.
    private void show_if_std_have_location_set(final Item std_info, final Location curent_location) {
        String lon = std_info.getstudent_lon();
        String lat = std_info.gestudent_lat();
        if (lon.equals("0") || lat.equals("0")) {
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            b.setCancelable(false);
            b.setTitle(mContext.getResources().getString(R.string.no_location));
            b.setMessage(mContext.getResources().getString(R.string.str61));
            final EditText input = new EditText(mContext);
            // setTextAlignment needs API 17, so older devices keep the default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            b.setView(input);
            // The suggested name is the home label, the student name and the phase's time of day,
            // which is morning for phases 1 and 2.
            String _day = mContext.getString(R.string.evening);
            if (_type.equals("1") || _type.equals("2")) {
                _day = mContext.getString(R.string.morning);
            }
            final String home = mContext.getString(R.string.home) + " " + std_info.getName() + " " + _day;
            // Input passes ALL.txt_filter and is cut at 50 characters.
            input.setFilters(new InputFilter[]{ALL.txt_filter(), new InputFilter.LengthFilter(50)});
            input.setText(home);
            b.setPositiveButton(mContext.getResources().getString(R.string.str10),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String text = input.getText().toString();
                            // An empty name sends nothing and shows an error message.
                            if (!text.isEmpty()) {
                                send_loc(curent_location, std_info, text, "add");
                            } else {
                                ALL.show_custom_msg(mContext, activity, mContext.getResources().getString(R.string.str59));
                            }
                        }
                    });
            b.setNegativeButton(mContext.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog al = b.create();
            al.show();
        } else {
            Location b_location = new Location("studentHome");
            double lo = Double.parseDouble(std_info.getstudent_lon());
            double la = Double.parseDouble(std_info.gestudent_lat());

            b_location.setLongitude(lo);
            b_location.setLatitude(la);
            // Without a current fix the stored home is not checked.
            if (curent_location == null) {
                return;
            }
            // d is the fix's age in seconds, computed by subtracting the fix time from the device
            // clock.
            long timeAgo = curent_location.getTime() / 1000L;
            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis() / 1000L;
            long d = now - timeAgo;
            Log.d("TAG", "show_if_std_have_location_set: " + d);
            // warn only for a fresh, accurate fix that is far from the stored home
            if (curent_location.getAccuracy() <= 50 && d >= -60 && d <= 60) {
                // Example: accuracy 30 m, a fix 20 s old and home 650 m away opens the update
                // dialog; accuracy 80 m, a 90 s old fix, or a 300 m gap does not.
                if (curent_location.distanceTo(b_location) > 400) {
                    show_dialog_error_set_location(curent_location, std_info);
                }
            }
        }
    }

    // Logs the mismatch under code 10 before asking. Update resends the current fix in "update"
    // mode under the existing geofence name, while Continue and Cancel both only dismiss and
    // rebind.
    private void show_dialog_error_set_location(final Location location, final Item std_info) {
        String error = "يبعد موقع بيت الطالب " + std_info.getName() + " اكثر من 400 متر عن الموقع الحالي للمشرفة";
        ALL.saveError(error, id_group, mContext, "10", _type);
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        b.setTitle(mContext.getResources().getString(R.string.str3));
        b.setCancelable(false);
        b.setMessage(mContext.getResources().getString(R.string.str70));
        b.setPositiveButton(mContext.getResources().getString(R.string.update_geof),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        send_loc(location, std_info, std_info.getGeof_name(), "update");
                    }
                });
        b.setNeutralButton(mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }
                });
        b.setNegativeButton(mContext.getResources().getString(R.string.Continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        notifyDataSetChanged();
                    }
                });

        b.show();

    }

    // tp is "1" for phases 1 and 2 and "2" for phases 3 and 4. "add" sends empty geofence id and
    // old-coordinate fields, while "update" passes the geofence id and the stored old coordinates.
    // The result returns through processFinish_geof.
    private void send_loc(Location location, Item std_info, String name, String mode) {
        String tp = "1";
        if (_type.equals("3") || _type.equals("4")) {
            tp = "2";
        }
        String username = prefs.getString("userName", "");
        String password = prefs.getString("password", "");
        String lon = String.valueOf(location.getLongitude());
        String lat = String.valueOf(location.getLatitude());
        SEND_GEOF_PHP send;
        if (mode.equals("add")) {
            send = new SEND_GEOF_PHP(username, password, std_info.getId(), lon, lat, name, mContext, this, tp, activity, "", mode, "", "");
        } else {
            send = new SEND_GEOF_PHP(username, password, std_info.getId(), lon, lat, name, mContext, this, tp, activity, std_info.getGeof_id(), mode, std_info.getstudent_lon(), std_info.gestudent_lat());
        }
        send.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // A null or any value without "1" maps to "0"; callers test the result with contains("0").
    private String get_student_status(String a) {
        if (a != null) {
            if (a.contains("1")) {
                return activity.getResources().getString(R.string.absence);
            }
        }
        return "0";
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    // A null drawable falls back to the placeholder, set as the background; tapping the enlarged
    // image closes the dialog.
    private void show_image(Drawable drawable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.show_image, null);

        final ImageView std_image = (ImageView) view.findViewById(R.id.img_dialog);
        if (drawable == null) {
            std_image.setBackgroundResource(R.drawable.user);
        } else {
            std_image.setImageDrawable(drawable);
        }
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        // The transparent window background leaves only the image visible around the dialog's
        // content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
        std_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void processFinish_geof(String result) {
        // Success shows a confirmation and asks the Students screen to reload with "send".
        if (result != null && result.equals("1")) {

            if (_type.equals("3")) {

            } else if (_type.equals("4")) {

            }

            ALL.show_custom_msg(mContext, activity, mContext.getResources().getString(R.string.str51));
            Students.instance().submit("send");

        } else {
            ALL.show_custom_msg(mContext, activity, mContext.getResources().getString(R.string.str15) + "(16)");
            // On failure the location check is repeated for the row of the last checkbox tap,
            // using LocationService's fix when that service exists. The error is logged under code
            // 16.
            Item std_info = get_student_info(last_index_select);
            LocationService services = LocationService.getservices();
            if (services != null) {
                Location currentLocation = services.get_current_location();
                show_if_std_have_location_set(std_info, currentLocation);
            }

            String log = "حصل مشكلة في تحديد او تعديل موقع الطالب " + std_info.getName();
            ALL.saveError(log, id_group, mContext, "16", _type);

        }
    }

    // Gives every row the same multi-absence flag, for example "1" to put the whole list into
    // selection mode, then rebinds.
    public void SelectMultiAbs(String chek) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setNotSaveAbs(chek);
        }
        notifyDataSetChanged();
    }

    // Returns the adapter's own list, so changes made by the caller show on the next rebind.
    public ArrayList<Item> getAllData() {
        return data;
    }

    public void visable(int position, boolean b) {
        data.get(position).setCheckbox_visable(b);
        notifyDataSetChanged();
    }

    public Item get_student_info(int position) {

        return data.get(position);
    }

    // Flips attendance and sets the time to the current epoch seconds, writes both through
    // Insert_students, then rebinds; it runs after LocationService accepts an entry.
    public void set_student_attendance(int position) {
        String t = String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000L);
        Item items = data.get(position);
        items.setCheckbox_attendance(!items.isCheckbox_attendance());
        items.setstudent_time(t);
        Insert_students db = new Insert_students(mContext);
        db.update_student(items.student_id, items.isCheckbox_attendance(), t, id_group, _type);
        notifyDataSetChanged();

    }

    // The "update" preference is set to "1" before anything else, even when the call returns
    // "exit". With attendance "1" the call can only mark present, so an already checked student
    // returns "exit" unchanged.
    public String setAllCheckBox(int position, String attendance) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("update", "1");
        edit.apply();

        Item items = data.get(position);
        boolean _in_out = !items.isCheckbox_attendance();
        if (attendance.equals("1")) {
            if (!_in_out) {
                return "exit";
            }
        }
        items.setCheckbox_attendance(_in_out);
        long timestamp_mil;
        Insert_students db = new Insert_students(mContext);

        // Formatting and parsing in GMT drops the milliseconds, giving whole epoch seconds; a
        // parse failure leaves date null and the time 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date now = new Date();
        String s = formatter.format(now);
        Date date = null;
        try {
            date = formatter.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (date != null) {
            timestamp_mil = date.getTime() / 1000L;
        } else {
            timestamp_mil = 0;
        }

        // keep timestamps strictly increasing across calls
        if (timestamp > timestamp_mil) {
            // A device clock behind the last issued value starts from that value instead.
            timestamp_mil = timestamp;
        }
        // Example: last 1000 and now 1000 gives 1001; last 1000 and now 995 gives 1000, then 1001.
        if (timestamp.longValue() == timestamp_mil) {
            timestamp_mil = timestamp_mil + 1;

        }
        timestamp = Long.valueOf(timestamp_mil);
        // A row that already held a timestamp gets "0", but the database still receives the new
        // timestamp.
        if (items.getstudent_time().length() > 1) {
            items.setstudent_time("0");
        } else {
            items.setstudent_time(String.valueOf(timestamp_mil));
        }
        db.update_student(items.student_id, items.isCheckbox_attendance(), String.valueOf(timestamp_mil), id_group, _type);
        notifyDataSetChanged();
        // Every toggle that is not rejected is also posted to the server.
        send_absence(items);
        return "done";
    }

    // Posts nothing when the database has no students for this group and phase. The single record
    // is "id,attendance,time,phase,name", for example "17,1,5000,1,<name>".
    public void send_absence(Item items) {
        Insert_students all_Students = new Insert_students(mContext);
        ArrayList<Item> student_att = all_Students.All_Students(id_group, _type);
        if (student_att.size() != 0) {
            String att = "0";
            if (items.isCheckbox_attendance()) {
                att = "1";
            }
            String sid = items.getId();
            String data = sid + "," + att + "," + items.getstudent_time() + "," + _type + "," + items.getName();
            if (data.length() >= 1) {
                send_attendance = new Send_Attendance2(_username, _password, data, _type, id_group, mContext, this, activity);
                send_attendance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    // A result of "0" means the removal failed, so the row of the last tap is checked again and
    // code 17 is logged; any other result shows the success message.
    @Override
    public void processFinishDelete(String result) {
        if (result.equals("0")) {
            ALL.show_custom_msg(mContext, activity, mContext.getResources().getString(R.string.str15) + "(17)");
            Item std_info = get_student_info(last_index_select);
            std_info.setCheckbox_attendance(true);
            notifyDataSetChanged();
            String log = "حصل مشكلة في الغاء حضور الطالب" + std_info.getName();
            ALL.saveError(log, id_group, mContext, "17", _type);

        } else {
            ALL.show_custom_msg(mContext, activity, mContext.getResources().getString(R.string.str73));
        }
    }


    // Flips the message-selection flag for one row and rebinds.
    private void setAllCheckBox2(int position) {
        Item items = data.get(position);
        items.setCheckboxvalue(!items.isCheckbox2vlaue());
        notifyDataSetChanged();

    }

    // Joins every row whose time is longer than one character, separated by "**". Two rows give
    // "5,1,900,1,A**6,0,910,1,B"; no qualifying rows give "".
    public String get_all_info(ArrayList<Item> datta, String tp) {
        String data = "";
        for (int i = 0; i < datta.size(); i++) {
            String at = "0";
            String t = datta.get(i).getstudent_time();
            if (datta.get(i).isCheckbox_attendance()) {
                at = "1";
            }
            if (t.length() > 1) {
                if (!data.isEmpty()) {
                    data = data + "**";
                }
                data = data + datta.get(i).getId() + "," + at + "," + datta.get(i).getstudent_time() + "," + tp + ","+datta.get(i).getName();
            }
        }
        return data;
    }

    // Matched by substring in this order: "Attendees" selects the checked-in students, "Absentees"
    // the others, "All" everyone. Any other value clears every selection.
    public void set_send_message_student(String type) {

        if (type.contains("Attendees")) {
            ArrayList<Item> data = getAllData();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isCheckbox_attendance()) {

                    data.get(i).setCheckboxvalue(true);
                } else {
                    data.get(i).setCheckboxvalue(false);
                }
            }

        } else if (type.contains("Absentees")) {
            ArrayList<Item> data = getAllData();
            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).isCheckbox_attendance()) {
                    data.get(i).setCheckboxvalue(true);
                } else {
                    data.get(i).setCheckboxvalue(false);
                }
            }

        } else if (type.contains("All")) {
            ArrayList<Item> data = getAllData();
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setCheckboxvalue(true);
            }

        } else {
            ArrayList<Item> data = getAllData();
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setCheckboxvalue(false);
            }
        }
        notifyDataSetChanged();
    }

    // Ids of rows selected with checkBox2, in list order.
    public ArrayList<String> student_to_send_notif() {
        ArrayList<String> all = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isCheckbox2vlaue()) {
                all.add(data.get(i).getId());
            }
        }
        return all;
    }

    // Ids of rows currently marked present.
    public ArrayList<String> attendees() {
        ArrayList<String> all = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isCheckbox_attendance()) {
                all.add(data.get(i).getId());
            }
        }
        return all;
    }

    // Ids of rows not marked present, whatever their absence status.
    public ArrayList<String> absentees() {
        ArrayList<String> all = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (!data.get(i).isCheckbox_attendance()) {
                all.add(data.get(i).getId());
            }
        }
        return all;
    }

    // Replaces the list with the given one and makes checkBox2 visible on every row.
    public void visable2(ArrayList<Item> dataa) {
        data = dataa;
        for (int i = 0; i < dataa.size(); i++) {
            data.get(i).setCheckbox_visable(true);
            notifyDataSetChanged();
        }
    }

    // Changes a row only when the group and phase also match this adapter. The row and
    // Insert_students get noti_geof "1", and when route_id is set and not "0" ORDER_GEOF is
    // updated too, with its errors ignored.
    public void noti_show(String stidd, String gid, String type) {
        Log.d("Scheduling Demo", "noti_show: " + stidd + "  " + gid + "  " + type);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().equals(stidd) && gid.equals(id_group) && type.equals(_type)) {
                Item items = data.get(i);
                items.setNoti_geof("1");
                Insert_students db = new Insert_students(mContext);
                db.update_noti_msg(items.student_id,id_group,_type);
                if (route_id != null && !route_id.equals("0")) {
                    try {
                        ORDER_GEOF.getInstance(mContext).student_noti_type(stidd);
                    } catch (Exception e) {
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void show(String stidd) {
        noti_show(stidd, id_group, _type);
    }

    // The first enter_list entry with this id decides the result. Phases 2 and 4 need that entry
    // checked in, phases 1 and 3 need its absence to be "0", and an id not in the list gives
    // false.
    public boolean is_student_enter(String id) {
        for (int i = 0; i < enter_list.size(); i++) {
            if (enter_list.get(i).getId().equals(id)) {
                if ((_type.equals("2") || _type.equals("4")) && enter_list.get(i).isCheckbox_attendance()) {
                    return true;
                } else if ((_type.equals("1") || _type.equals("3")) && enter_list.get(i).getAbsence().equals("0")) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    // Finds the row by RFID and returns name, row index and student id; with no match it returns
    // "error", "-1", "0".
    public String[] stdent_name(String id) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getRfid().equals(id)) {
                return new String[]{data.get(i).getName(), String.valueOf(i), data.get(i).getId()};
            }
        }
        return new String[]{"error", "-1", "0"};
    }

    // Stores the row before sending so later callbacks can find it; the coordinates must parse as
    // numbers or the call throws before sending.
    public void set_student_type2_attendance(int indexSelect) {
        last_index_select = indexSelect;
        Item std_info = get_student_info(indexSelect);
        Location loc_stud = new Location("location2");
        loc_stud.setLatitude(Double.parseDouble(std_info.gestudent_lat()));
        loc_stud.setLongitude(Double.parseDouble(std_info.getstudent_lon()));
        send_att_to_server(indexSelect, std_info);

    }
    // Shown when a student is entered out of the stored order; the attempt is logged under code
    // 11.
    private void show_dilaog_error_att(Item std_info, int indexSelect, String last_order) {
        if (std_info != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            b.setCancelable(false);
            b.setTitle(mContext.getResources().getString(R.string.str3));
            String str = "<font color=" + "#000000" + ">" + mContext.getResources().getString(R.string.str69) + "</font> <font color=" + "#cc0029" + ">" + std_info.getName() + "!!!!</font>";
            str = str + " " + mContext.getResources().getString(R.string.err_3);
            b.setMessage(Html.fromHtml(str));
            b.setNeutralButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog al = b.create();
            al.show();
            ALL.saveError("محاولة ادخال الطالب " + std_info.getName() + " في غير الترتيب الصحيح ", id_group, mContext, "11", _type);
        }
    }
    public void send_att(){

    }
    // A currently unchecked student is being marked present, and ORDER_GEOF first gets absence
    // "0". In phases 1 and 4 the student's stored order must equal get_last_order's result; for
    // example order 3 against expected 2 shows the warning and nothing is sent.
    private void send_att_to_server(final int indexSelect, final Item std_info) {
        final String std_atendanc = std_info.isCheckbox_attendance() ? ("0") : ("1");
        if (std_atendanc.equals("1")) {
            setStudentAttendance(std_info.getId(), "0");
            String order = String.valueOf(std_info.getDbIndex());
            String last_order = get_last_order(Integer.parseInt(order));
            if (!order.equals(last_order) && (_type.equals("1") || _type.equals("4"))) {
                show_dilaog_error_att(std_info, indexSelect, last_order);
            } else {
                send_attendance_server(indexSelect, std_info, last_order);
            }
        } else {
            // Unmarking a checked-in student always asks for confirmation first.
            remove_att_student_type_2(std_info, indexSelect);
        }
    }
    // Writes the value into ORDER_GEOF's absence field: "0" when a student is entered, "1" when an
    // entry is removed.
    public void setStudentAttendance(String student_id, String attendance){

        ORDER_GEOF db= ORDER_GEOF.getInstance(mContext);
        db.set_student_abs(student_id, attendance);
    }
    // Needs a running LocationService. The entry goes through it with "dbIndex,last_order"
    // attached, and only an accepted entry flips the row and plays the sound. A refusal logs code
    // 19, no service logs code 20, and in phases 1 and 4 the home-distance check runs whatever the
    // outcome.
    private void send_attendance_server(final int indexSelect,final Item std_info,String last_order) {
        try {
            LocationService services = LocationService.getservices();
            if (services != null) {
                Location currentLocation = services.get_current_location();
                String id_only_micro = std_info.getDbIndex()+","+last_order;
                boolean b = services.send_student_attendance(std_info.getId(), std_info.getRfid(), "1", _type, true,id_only_micro);
                if (b) {
                    set_student_attendance(indexSelect);
                    ALL.sound_enter(mContext);
                    Students.instance().CheckinternetConnection();
                } else {
                    Students instance = Students.instance();
                    if (instance != null) {
                        ALL.show_custom_msg(mContext, instance, mContext.getResources().getString(R.string.str15) + " (19) ");
                        String log = "حصل مشكلة في تسجيل حضور الطالب" + std_info.getName();
                        ALL.saveError(log, id_group, mContext, "19", _type);
                    }
                }
                if (currentLocation != null && (_type.equals("1") || _type.equals("4"))) {
                    show_if_std_have_location_set(std_info, currentLocation);
                }
            } else {
                Students instance = Students.instance();
                if (instance != null) {
                    ALL.show_custom_msg(mContext, instance, mContext.getResources().getString(R.string.student_error_enter) + " (20) ");
                    String log = "مشكلة في تسجيل حضور الطالب" + std_info.getName() + "بسب وجود مشكلة في احذ الموقع";
                    ALL.saveError(log, id_group, mContext, "20", _type);
                }

            }
        } catch (Exception e) {
        }
    }

    // Asks Insert_students for the order value expected next before this index, for this group and
    // phase.
    public String get_last_order(int indexSelect) {
        Insert_students db= new Insert_students(mContext);
        String last_order=db.get_last_order("1","1",indexSelect,id_group,_type);
        return last_order;
    }

    // On confirmation the student's ORDER_GEOF absence is set to "1" and setAllCheckBox unchecks
    // and posts the change. In phases 1 and 4 LocationService also records the exit and sends
    // "id,name" as an emergency message.
    private void remove_att_student_type_2(final Item std_info, final int indexSelect) {
        if (std_info != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            b.setCancelable(false);
            b.setTitle(mContext.getResources().getString(R.string.str3));
            String str = "<font color=" + "#000000" + ">" + mContext.getResources().getString(R.string.str65) + "</font> <font color=" + "#cc0029" + ">" + std_info.getName() + "</font>";
            b.setMessage(Html.fromHtml(str));
            b.setPositiveButton(mContext.getResources().getString(R.string.str8), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setStudentAttendance(std_info.getId(), "1");
                    new Insert_students(mContext);
                    setAllCheckBox(indexSelect, "0");
                    if (_type.equals("1") || _type.equals("4")) {
                        LocationService services = LocationService.getservices();
                        if (services != null) {
                            services.update_studet_enter_in_db(std_info.getId(), "0", "bus");
                            String data = std_info.student_id + "," + std_info.getName();
                            services.send_msg_emergency(data, "0", "0");
                        }
                    }
                }
            });
            b.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog al = b.create();
            al.show();
        }
    }

    @Override
    public void processFinish(int result) {

    }
    // Returns the live list only for phases "2" and "3"; every other phase rebinds and returns
    // null, so callers must check for null.
    public  ArrayList<Item> select_all_student() {
        if (_type.equals("2")) {

            return data;
        } else if (_type.equals("3")) {
            return data;
        }
        notifyDataSetChanged();
        return null;
    }

    // The phase maps to the value passed to all_Absentees: "2" gives "1", "3" gives "3", anything
    // else "0".
    public String get_studens_name_absence(String time) {
        Insert_students db = new Insert_students(mContext);
        String A="0";
        if(_type.equals("2")){
            A="1";
        }
        else if(_type.equals("3")){
            A="3";
        }
        return db.all_Absentees(id_group, A, time,"0");
    }
    // Collects rows flagged "3" into two strings: the names, each preceded by "<br/>", and a JSON
    // array of absence_type, stdid, time and gid. With no flagged rows it returns "" and "[]".
    public  ArrayList<String> student_abs_not_save() {
        String name="";
        JSONArray array_att = new JSONArray();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isNotSaveAbs().equals("3")) {
                    String str="<br/>"+data.get(i).getName();
                    name=name+str;
                    JSONObject all_obj2 = new JSONObject();
                    String A = (_type.equals("1") || _type.equals("2")) ? "1" : "2";
                    try {
                    all_obj2.put("absence_type", A);
                        all_obj2.put("stdid",data.get(i).getId());
                    all_obj2.put("time", ALL.get_time_today(mContext));
                        all_obj2.put("gid",id_group);
                        array_att.put(all_obj2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


            }

        }
        list.add(name);
        list.add(array_att.toString());
        return list;
    }

    // Returns the earlier-phase list loaded by the constructor, not the displayed rows.
    public ArrayList<Item> get_all_student_prev() {
            return enter_list;
    }

    // Sorts ascending by numeric absence, so absence "0" rows come before "1" rows and equal rows
    // keep their order. A non-numeric value throws, and nothing is rebound here.
    public void setStudentAbsFirst(){
        Collections.sort(data, new Comparator<Item>(){
            public int compare(Item one, Item other){
                if(Integer.parseInt(one.getAbsence()) > Integer.parseInt(other.getAbsence()))
                    return 1;
                else if(Integer.parseInt(one.getAbsence()) < Integer.parseInt(other.getAbsence()))
                    return -1;
                else
                    return 0;
            }
        });

    }


    public static class ViewHolder {
    }

    // Caches each row's view lookups once per holder, and changes the row background while
    // ItemTouchHelper has it selected.
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        LinearLayout student_map;
        TextView name, absence, loc;
        CheckBox checkBox, checkBox2;
        ImageView yes_no, delete_abs, multi_abs;
        CircleImageView student_image;
        RelativeLayout relative_call, relative_enter, relative_noti;
        LinearLayout linear_cell;

        /**
         * Every id must exist in listview_item, or the matching field stays null and binding that
         * view fails.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_attendance);
            checkBox2 = (CheckBox) itemView.findViewById(R.id.checkbox2);
            name = (TextView) itemView.findViewById(R.id.name);
            loc = (TextView) itemView.findViewById(R.id.loc);
            absence = (TextView) itemView.findViewById(R.id.absence);
            delete_abs = (ImageView) itemView.findViewById(R.id.delete_abs);
            multi_abs = (ImageView) itemView.findViewById(R.id.multi_abs);
            relative_call = (RelativeLayout) itemView.findViewById(R.id.relative_call);
            yes_no = (ImageView) itemView.findViewById(R.id.yes_no);
            student_map = (LinearLayout) itemView.findViewById(R.id.student_map);
            linear_cell = (LinearLayout) itemView.findViewById(R.id.linear_cell);
            student_image = (CircleImageView) itemView.findViewById(R.id.student_image);
            relative_enter = (RelativeLayout) itemView.findViewById(R.id.relative_enter);
            relative_noti = (RelativeLayout) itemView.findViewById(R.id.relative_noti);


        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // 0 is a fully transparent color, which clears the selection highlight.
            itemView.setBackgroundColor(0);
        }
    }

    // An inner class so it can reach the adapter's context, activity and show method; the loading
    // dialog opens in the constructor, on the calling thread.
    @SuppressLint("StaticFieldLeak")
    public class Send_noti_geof extends AsyncTask<Object, Object, Integer> {
        String _username, _password, _stid, _gid;
        AlertDialog dialog;

        private Send_noti_geof(String username, String password, String sid, String gid) {
            _username = username;
            _password = password;
            _stid = sid;
            _gid = gid;
            dialog = ALL.show_wait_loading(mContext);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Object... strings) {

            String url = "https://api.school-bus.example/mobileapp_sup.php";
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<>(5);
                nameValuePairs.add(new BasicNameValuePair("USER", _username));
                nameValuePairs.add(new BasicNameValuePair("PASS", _password));
                nameValuePairs.add(new BasicNameValuePair("page", "notif_geof"));
                nameValuePairs.add(new BasicNameValuePair("stid", _stid));
                nameValuePairs.add(new BasicNameValuePair("gid", _gid));
                // UTF-8 form encoding carries non-ASCII values such as names without loss.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = client.execute(httppost);
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String retSrc = EntityUtils.toString(entity);
                    if (retSrc != null && retSrc.contains("1")) {
                        return 1;
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                return 0;
            } catch (ClientProtocolException e2) {
                return 0;
            } catch (IOException e3) {
                e3.printStackTrace();
                return 0;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed only while the activity is not finishing.
            if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
                dialog.dismiss();
            }
            // Success marks the row through show, ignoring any error it throws; failure shows code
            // 18 and logs it.
            if (result.equals(1)) {
                try {
                    show(_stid);
                } catch (Exception e) {
                }
            } else {
                ALL.show_custom_msg(mContext, activity, mContext.getResources().getString(R.string.str15) + " (18) ");
                String log = "حصل مشكلة في ارسال اشعار الوصول للاهل";
                ALL.saveError(log, id_group, mContext, "18", _type);
            }
        }
    }


}
