/*
 * Spinner adapter over a list of Parent_geof items. The closed view and the drop-down rows use the
 * same layout, each showing the item's name and group joined by " - ". get_lon and get_lat read an
 * item's coordinates back by position. The list is held by reference, so the caller's later
 * changes show up after notifyDataSetChanged.
 */
package com.garmeno.ruba_pits.school_lastsuper.Custom_geof;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.R;

import java.util.ArrayList;

public class Custom_parent_geof extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Parent_geof> list_geof = null;
    private Context _context;
    private int mResource;


    public Custom_parent_geof(final Context context,
                              final int resource,
                              final ArrayList<Parent_geof> geof ) {

        this._context = context;
        this.list_geof = geof;
        mInflater = LayoutInflater.from(context);
        mResource = resource;

    }

    @Override
    public int getCount() {
        return list_geof.size();
    }

    @Override
    public Object getItem(int position) {
        return list_geof.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id stops pointing at the same item once the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return createItemView(position, convertView, parent);

    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return createItemView(position, convertView, parent);

    }

    /**
     * Inflates a new row on every call without attaching it to parent, and the resource layout
     * must contain a TextView with id geof_name. For example, name "Gate A" with group "3" shows
     * "Gate A - 3".
     */
    private View createItemView(int position, View convertView, ViewGroup parent){
            final View view = mInflater.inflate(mResource,parent,false);

            TextView nameTextView = (TextView) view.findViewById(R.id.geof_name);

            Parent_geof geof= list_geof.get(position);

            nameTextView.setText(geof.getGeof_name() + " - " + geof.getGeof_group());



        return view;
    }

    /**
     * Returns the stored coordinate string unparsed, and a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public String get_lon(int position){
        return list_geof.get(position).getGeof_lon();
    }

    public String get_lat(int position){
        return list_geof.get(position).getGeof_lat();
    }


}
