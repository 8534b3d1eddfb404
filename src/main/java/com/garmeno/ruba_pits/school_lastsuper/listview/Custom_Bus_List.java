/*
 * Adapts a list of bus_value entries to a ListView, with each bus name shown in a single text row.
 * The bus ID and name of any row can be read by position.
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

import java.util.List;

public class Custom_Bus_List extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<bus_value> bus_list;
    private Context context;

    public Custom_Bus_List(Context aContext, List<bus_value> models_) {

        this.context = aContext;
        this.bus_list = models_;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {

        return bus_list.size();
    }

    @Override
    public Object getItem(int position) {

        return bus_list.get(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view ;

        // A new row is inflated only when no view is offered for reuse. The holder is stored in
        // the tag so that a reused row skips findViewById.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list, null);
            holder.name =  convertView.findViewById(R.id.name);
            view = convertView;
            view.setTag(holder);

        } else {
            holder = (Custom_Bus_List.ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.name.setText(this.bus_list.get(pos).getBus_name());

        return view;
    }

    @Override
    public long getItemId(int pos) {
        // The row position serves as the ID, so IDs do not stay stable when the list changes.
        return pos;
    }

    /**
     * Both accessors index the list directly and throw when pos is out of range.
     */
    public String get_bus_id(int pos) {
        return this.bus_list.get(pos).getBus_id();
    }

    public String get_bus_name(int pos) {
        return this.bus_list.get(pos).getBus_name();
    }

    public class ViewHolder {
        TextView name;
    }

}
