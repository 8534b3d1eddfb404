/*
 * Adapts a list of student location records to a ListView, with one name row for each record. Each
 * record carries a comma-separated string ordered as longitude, latitude, ID, name and active
 * flag. getView splits this string to show the name and tints rows whose active field contains
 * "1". The get_ helpers split it again on every call and return a single field by row position.
 * For example, "35.9,31.9,7,name,1" yields longitude "35.9", ID "7" and active "1".
 */
package com.garmeno.ruba_pits.school_lastsuper.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cus_List_geof extends BaseAdapter {

    private Context mContext;
    private List<Student_Loction> NamesList;
    private LayoutInflater inflater = null;

    public Cus_List_geof(Context context, List<Student_Loction> items) {

        mContext = context;
        NamesList = items;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return NamesList.size();
    }


    @Override
    public Student_Loction getItem(int i) {
        return NamesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        View view ;

        if (convertView == null) {
            holder = new ViewHolder();

            // Rows are inflated once and then reused. The ViewHolder kept in the tag saves
            // repeated findViewById lookups.
            view = inflater.inflate(R.layout.list, null);
            holder.name =  view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        String student_loc = NamesList.get(pos).gestudent_loc1();
        // Strings of five characters or fewer are skipped without touching the row. A recycled
        // view then keeps the text and colour of the record it last showed.
        if(student_loc.length()>5) {
            // The split must give at least five fields. With fewer, the get calls below throw
            // IndexOutOfBoundsException.
            List<String> studentInfo = new ArrayList<String>(Arrays.asList(student_loc.split(",")));
            holder.name.setText(studentInfo.get(3));

            // 0 -> Inactive : [Longitude , Latitude, ID ,Name ,Active]
            if (studentInfo.get(4).contains("1")) {
                view.setBackgroundColor(Color.parseColor("#604EDA0E"));
            } else {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        return view;
    }

    public class ViewHolder {
        TextView name;

    }

    /**
     * Unlike getView, the helpers below make no length check and split the string again on every
     * call.
     */
    public String get_name(int position) {
        String student_loc = NamesList.get(position).gestudent_loc1();
        List<String> studentInfo = new ArrayList<String>(Arrays.asList(student_loc.split(",")));
        // 0 -> Inactive : [Longitude , Latitude, ID ,Name ,Active]
        return studentInfo.get(3);
    }

    public String get_lon(int position) {
        String student_loc = NamesList.get(position).gestudent_loc1();
        List<String> studentInfo = new ArrayList<String>(Arrays.asList(student_loc.split(",")));
        // 0 -> Inactive : [Longitude , Latitude, ID ,Name ,Active]
        return studentInfo.get(0);
    }

    public String get_lat(int position) {
        String student_loc = NamesList.get(position).gestudent_loc1();
        List<String> studentInfo = new ArrayList<String>(Arrays.asList(student_loc.split(",")));
        // 0 -> Inactive : [Longitude , Latitude, ID ,Name ,Active]
        return studentInfo.get(1);
    }

    public String get_id_geof(int position) {
        String student_loc = NamesList.get(position).gestudent_loc1();
        List<String> studentInfo = new ArrayList<String>(Arrays.asList(student_loc.split(",")));
        // 0 -> Inactive : [Longitude , Latitude, ID ,Name ,Active]
        return studentInfo.get(2);
    }


    public String get_active_geof(int position) {
        String student_loc = NamesList.get(position).gestudent_loc1();
        List<String> studentInfo = new ArrayList<String>(Arrays.asList(student_loc.split(",")));
        // 0 -> Inactive : [Longitude , Latitude, ID ,Name ,Active]
        return studentInfo.get(4);
    }
}
