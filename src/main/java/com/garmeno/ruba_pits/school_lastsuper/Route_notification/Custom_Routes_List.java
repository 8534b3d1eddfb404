/*
 * Adapter that shows each Routes_value in the given list as one row holding only its route name.
 */
package com.garmeno.ruba_pits.school_lastsuper.Route_notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.R;

import java.util.ArrayList;

public class Custom_Routes_List extends BaseAdapter {
    private ArrayList<Routes_value> route_list;
    private LayoutInflater inflter;

    public Custom_Routes_List(Context context, ArrayList<Routes_value> list_route) {

        this.route_list = list_route;

        inflter = LayoutInflater.from(context);


    }


    @Override
    public int getCount() {
        // The count and the rows both read the list passed to the constructor, so later changes to
        // it show up after notifyDataSetChanged.
        return route_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so each row shown
        // costs one inflation.
        View view = inflter.inflate(R.layout.list_view, null);


        TextView mrname = (TextView) view.findViewById(R.id.txt_name_route);

        mrname.setText(route_list.get(position).getRoutes_name());


        return view;


    }

    /**
     * Returns the Routes_value at a position. getItem yields null for every row, so callers use
     * this method to reach the model.
     */
    public Routes_value get_routes(int position) {

        return route_list.get(position);

    }

}
