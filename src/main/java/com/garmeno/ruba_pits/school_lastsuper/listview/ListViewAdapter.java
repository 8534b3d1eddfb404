/*
 * Shows StudentName entries in a ListView, one name per row. The constructor copies the caller's
 * list into a private snapshot. filter rebuilds the caller's list in place from that snapshot, so
 * getCount, getView and the position accessors see only the rows currently shown.
 */
package com.garmeno.ruba_pits.school_lastsuper.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<StudentName> NamesList = null;
    /**
     * Filled once in the constructor, so later changes to the caller's list are not picked up. An
     * empty filter restores exactly this content.
     */
    private ArrayList<StudentName> arraylist;

    public ListViewAdapter(Context context, List<StudentName> NamesList) {
        mContext = context;
        this.NamesList = NamesList;
        inflater = LayoutInflater.from(mContext);
        this.arraylist = new ArrayList<StudentName>();
        this.arraylist.addAll(NamesList);
    }



    public class ViewHolder {
        TextView name;
    }

    @Override
    public int getCount() {
        return NamesList.size();
    }

    @Override
    public StudentName getItem(int position) {
        return NamesList.get(position);
    }

    /**
     * Uses the position as the id, so an entry's id changes when filtering moves it.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no row to recycle. Otherwise the holder stored in the tag
        // skips the findViewById lookup.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list, null);
            // Locate the TextView in the row layout
            holder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.name.setText(NamesList.get(position).getname());
        return view;
    }

    // Filters the shown names by the given text, ignoring case
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Clears and refills the caller's own list, so that list must support clear and add.
        NamesList.clear();
        if (charText.length() == 0) {
            NamesList.addAll(arraylist);
        } else {
            for (StudentName wp : arraylist) {
                // Lowercases both sides with the same locale and matches substrings. With names
                // Sara and Omar, filter text SA becomes sa and keeps only Sara.
                if (wp.getname().toLowerCase(Locale.getDefault()).contains(charText)) {
                    NamesList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Positions index the filtered list, so after filtering they refer to the rows shown, not to
     * the snapshot.
     */
    public String  get_loc1(int position) {
        return NamesList.get(position).gestudent_loc1();
    }
    public String  get_loc2(int position) {
        return NamesList.get(position).getstudent_loc2();
    } public String  get_loc3(int position) {
        return NamesList.get(position).getstudent_loc3();
    } public String  get_id(int position) {
        return NamesList.get(position).getstid();
    }  public String  get_name(int position) {
        return NamesList.get(position).getname();
    }

}
