/*
 * Lists students with their absence state and lets the user mark or clear one student's absence
 * through a confirmation dialog. Tapping a row's icon stores its position in index_select and
 * opens the dialog. Confirming calls send_abs, which picks add or delete from the student's
 * current state, computes the distance to the student's stored location and starts a Send_Abs
 * task. The task calls processFinish on the UI thread. processFinish flips the stored absence flag
 * of the row at index_select when the result is "1", and otherwise shows an error message.
 * Credentials are read once from the default shared preferences at construction.
 */
package com.garmeno.ruba_pits.school_lastsuper.listview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.ALL;
import com.garmeno.ruba_pits.school_lastsuper.R;
import com.garmeno.ruba_pits.school_lastsuper.inform_absence.AsyncResponseAbsence;
import com.garmeno.ruba_pits.school_lastsuper.inform_absence.Send_Abs;

import java.util.ArrayList;

public class CustomListAbsence extends BaseAdapter implements AsyncResponseAbsence{
    private Context context;
    protected LayoutInflater inflater;
    protected int layout;
    private ArrayList<Item> List_student;
    private String _type;
    private String _username, _password;
    /**
     * Position of the row tapped last. processFinish applies the server result to this row, so a
     * second tap made before the reply arrives changes which row gets it.
     */
    private int index_select;
    private SharedPreferences prefs;
    private Activity activity;

    public CustomListAbsence(Activity activity, Context context, ArrayList<Item> list_std, String _type) {

        this.List_student = list_std;
        this.context = context;
        this._type = _type;
        this.activity=activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys give empty strings, and these are then sent as the credentials.
        _username = prefs.getString("userName", "");
        _password = prefs.getString("password", "");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getCount() {
        return List_student.size();
    }

    @Override
    public Item getItem(int i) {
        return List_student.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {


        ViewHolder holder;
        View view ;

        if(convertView==null){
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.std_list_abs, null);
            holder.name =  view.findViewById(R.id.name);
            holder.txt_abs =view.findViewById(R.id.txt_abs);
            holder.img_inform_abs =view.findViewById(R.id.img_inform_abs);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
            view = convertView;

        }

        //set std name
        holder.name.setText(List_student.get(position).getName());

        //Show absence status
        if (List_student.get(position).getAbsence().equals("1")){
            holder.txt_abs.setVisibility(View.VISIBLE);
            holder.img_inform_abs.setAlpha((float) 1.0);

        }else{
            holder.txt_abs.setVisibility(View.GONE);
            holder.img_inform_abs.setAlpha((float) 0.3);

        }

        //inform absence
        holder.img_inform_abs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is stored before the dialog opens, because
                // processFinish later reads it to find the row to update.
                index_select=position;
                final Item std_info = List_student.get(position);
                dialog_delete_ab(std_info);
                
            }
        });




        return view;
    }

    public class ViewHolder{
        TextView name,txt_abs;
        ImageView img_inform_abs ;
    }

    @Override
    public void processFinish(String result, String type) {
        // "1" means success. Null, "0" and any other value show the str32 message and leave the
        // list unchanged.
        if ("1".equals(result)){
            set_std_abs(index_select);

        }else{
            ALL.show_custom_msg(context, activity, context.getResources().getString(R.string.str32));
        }
    }

    private void set_std_abs(int i) {
        Item std_data = List_student.get(i);
        // Toggles the flag: "0" becomes "1" and any other value becomes "0". All rows are then
        // redrawn.
        std_data.setAbsence( std_data.getAbsence().equals("0") ? "1" : "0");
        notifyDataSetChanged();
    }

    private void dialog_delete_ab(final Item std_info) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.str3));
        alertDialog.setCancelable(false);

        // The message depends on the current state: str68 when the student is not absent ("0"),
        // and str66 otherwise. The student's name follows it in a separate font colour through
        // Html.fromHtml.
        String msg_abs =(std_info.getAbsence().equals("0")) ?
                context.getResources().getString(R.string.str68): context.getResources().getString(R.string.str66);


        alertDialog.setMessage(Html.fromHtml("<font color=#000000>" +
                msg_abs + "</font> <font color=#cc0029>" + std_info.getName() + "</font>"));


        alertDialog.setPositiveButton(context.getResources().getString(R.string.str8), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                     // The "delete_add" argument is overwritten inside send_abs, which picks the
                     // method from the absence state.
                     send_abs(std_info,"delete_add");

            }
        });
         alertDialog.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();

    }

    public void  send_abs(Item std_info, String method){
        String type_reason, reason_id, notes;

         // Type values "1" and "2" map to reason type "1", and every other value maps to "2".
         type_reason = (_type.equals("1") ||_type.equals("2")) ? "1" : "2";

        // An absent student is cleared using the stored absence ID and notes. Otherwise an absence
        // is added with reason ID "0" and a fixed note text.
        if (std_info.getAbsence().equals("1")) {
            reason_id = std_info.getAbsenceID();
            notes = std_info.getNotes();
            method = "delete";

        } else {
            reason_id = "0";
            notes = "غياب من قبل المشرفة";
            method = "add";
        }

        String distance ;

        // distance in km between the current location and the student's location
        Location cur_location =ALL.getCurrentLocation() ;
        if (cur_location!=null) {
            Location student_location = new Location("std_location");
            // Double.parseDouble throws NumberFormatException when the stored coordinates are not
            // numeric, and nothing on this path catches it.
            student_location.setLongitude(Double.parseDouble(std_info.getstudent_lon()));
            student_location.setLatitude(Double.parseDouble(std_info.gestudent_lat()));

            distance = String.valueOf(cur_location.distanceTo(student_location) / 1000.0);
        } else {
            // When there is no current location fix, the distance is sent as "0".
            distance = "0";
        }


        // The gid argument is passed empty for this request.
        Send_Abs send_abs = new Send_Abs(
                _username,
                _password, std_info.getId(), type_reason,
                notes,
                ALL.get_time_today(context)
                , method,
                reason_id,
                context
                , this
                , activity
                , ""
                , distance);

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        send_abs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


}
