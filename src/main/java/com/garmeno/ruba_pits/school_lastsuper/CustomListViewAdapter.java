/*
 * Binds a list of GroupValue items to card rows, colouring each card by the group's active flag
 * and the row's text by its selection state. The row whose id matches the saved "groupid"
 * preference also shows the saved bus name and a trip-time icon. The constructor reads the bus,
 * trip and group preferences once, so rows show those values as they were when the adapter was
 * built. getView reuses inflated rows through a holder kept in the view tag. set_color_select
 * changes the selected flag across the shared list and triggers a redraw.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.listview.GroupValue;

import java.util.ArrayList;

public class CustomListViewAdapter extends ArrayAdapter<GroupValue> {

    /**
     * Overwritten with the item being bound on each getView call, so it holds the last row drawn,
     * not the selected one.
     */
    public GroupValue value;
    /**
     * Static, so it is shared by every instance of this adapter; getView overwrites it and the
     * holder below on each call.
     */
    static View v;
    static ViewHolder holder;
    /**
     * The same list passed to the ArrayAdapter constructor; set_color_select and active_group read
     * and change items in it directly.
     */
    private ArrayList<GroupValue> data;
    static Context context;
    private SharedPreferences prefs;
    public static String busname;
    public static String busid;
    public static String group_name;
    public static int index;
    public static String trip_time;
    public static String super_active;
    public static String groupid;

    public CustomListViewAdapter(Context context, int textViewResourceId,
                                 ArrayList<GroupValue> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.data = objects;
        //Create SharedPreferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read only here, so a later change to these preferences shows only after a new adapter is
        // built.
        this.busid = prefs.getString("busid", "");
        this.busname = prefs.getString("busname", "");
        this.trip_time = prefs.getString("trip_time", "");
        this.super_active = prefs.getString("super_active", "");
        this.groupid = prefs.getString("groupid", "");

    }

    // holder pattern
    private class ViewHolder {
        TextView txtname;
        TextView bus_name;
        LinearLayout cell_filed;
        ImageView imageView;
        private ImageView mo_ev;
        private CardView cardView;
    }

    /**
     * Reuses convertView when one is given; otherwise it inflates a row and caches its child views
     * in a holder. It then sets the title, card colour, bus label, icon and text colour from the
     * item at position.
     */
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {


        this.value = getItem(position);
        this.index = position;
        this.v = convertView;

        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no recycled row, so findViewById runs only here; later
        // calls read the views back from the tag.
        if (convertView == null) {
            if (vi != null) {
                convertView = vi.inflate(R.layout.customlistview2, null);
            }
            holder = new ViewHolder();
            if (convertView != null) {
                holder.txtname = (TextView) convertView
                        .findViewById(R.id.listview_item_title);
                holder.bus_name = (TextView) convertView
                        .findViewById(R.id.bus_name);
                holder.cell_filed = (LinearLayout) convertView.findViewById(R.id.filed);
                holder.cardView = (CardView) convertView.findViewById(R.id.cardView);
                holder.mo_ev = (ImageView) convertView.findViewById(R.id.mo_ev);

                convertView.setTag(holder);
            }
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Appends the user id in brackets unless it is "-", e.g. name "A" with id "12" shows "A
        // (12)".
        String name = value.getname();
        if (!value.getUserid().equals("-")) {
            name = name + " (" + value.getUserid() + ")";
        }
        holder.txtname.setText(name);

        // A substring test, so any active value containing '1', such as "1" or "10", counts as
        // active.
        if (this.value.getActive().contains("1")) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.active_group));
        }else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.notactive_group));
        }

        // Runs after the active check, so the current group always gets the active colour whatever
        // its own flag.
        if (this.value.getid().equals(this.groupid)) {
            holder.bus_name.setVisibility(View.VISIBLE);
            holder.mo_ev.setVisibility(View.VISIBLE);
            holder.bus_name.setText("("+this.busname+")");
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.active_group));
            // "1" shows the morning icon; any other value, including the "0" written at login,
            // shows the leaving icon.
            if (this.trip_time.equals("1"))
                holder.mo_ev.setImageResource(R.drawable.morning);
            else
                holder.mo_ev.setImageResource(R.drawable.leaving);
        }else {
            // Hidden explicitly because a recycled row may still show the label and icon from an
            // earlier current-group row.
            holder.bus_name.setVisibility(View.GONE);
            holder.mo_ev.setVisibility(View.GONE);
        }

        // The selected row gets the notactive_group text colour and every other row gets green.
        if (this.value.getSelecte()) {
            holder.txtname.setTextColor(context.getResources().getColor(R.color.notactive_group));
        }else {
            holder.txtname.setTextColor(context.getResources().getColor(R.color.green));
        }

        convertView.setTag(holder);

        return convertView;
    }

    public ArrayList<GroupValue> getAllData() {
        return data;
    }

    /**
     * Marks only the item at pos as selected and clears all others; a pos outside 0..size-1 clears
     * every item. notifyDataSetChanged makes visible rows rebind, so getView applies the new
     * colours.
     */
    public void set_color_select(int pos) {
        ArrayList<GroupValue> lis = this.getAllData();
        int counter = 0;

        for (counter = 0; counter < lis.size(); counter++) {
            if (counter == pos) {
                lis.get(counter).setSelecte(true);
            } else {
                lis.get(counter).setSelecte(false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the raw active string; an out-of-range position throws IndexOutOfBoundsException.
     */
    public String active_group(int position) {
        return this.data.get(position).getActive();

    }
}
