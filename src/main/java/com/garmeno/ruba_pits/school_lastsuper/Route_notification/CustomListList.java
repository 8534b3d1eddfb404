package com.garmeno.ruba_pits.school_lastsuper.Route_notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.R;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searchable list of student names.
 */
public class CustomListList extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Item> list_student;
    private ArrayList<Item> arraylist;

    /**
     * list_student is the caller's list and is cleared and refilled by filter, so the caller can
     * index it by the tapped position. arraylist keeps the full copy taken here.
     */
    public CustomListList(Context context, ArrayList<Item> list_student) {
        this.list_student = list_student;
        inflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<Item>();
        this.arraylist.addAll(list_student);
    }

    public class ViewHolder {
        TextView name;
    }

    @Override
    public int getCount() {
        return list_student.size();
    }

    @Override
    public Item getItem(int position) {
        return list_student.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list, null);
            holder.name = (TextView) view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(list_student.get(position).getName());
        return view;
    }

    /**
     * Keeps the names containing the text, ignoring case. An empty text restores every name.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list_student.clear();
        if (charText.length() == 0) {
            list_student.addAll(arraylist);
        } else {
            for (Item item : arraylist) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    list_student.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
