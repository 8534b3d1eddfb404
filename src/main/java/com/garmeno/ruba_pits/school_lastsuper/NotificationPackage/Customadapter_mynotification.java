/*
 * Feeds a ListView with notification rows taken from a list of Notification_value. getCount,
 * getItem and getView all index the same list the caller passed in, so that list is read live and
 * must not shrink while the view shows it. getView inflates the row layout only when no recycled
 * view is supplied. It caches the row's child views in a ViewHolder stored as the view's tag.
 */
package com.garmeno.ruba_pits.school_lastsuper.NotificationPackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.R;

import java.util.ArrayList;

public class Customadapter_mynotification extends BaseAdapter {
    private Context activity;
    private ArrayList<Notification_value> list_all;
    protected LayoutInflater inflater;
    private int lastPosition = -1;
    protected int layout;

    public Customadapter_mynotification(Context activity, ArrayList<Notification_value> list_all) {
        this.list_all = list_all;
        this.activity = activity;
        // The inflater is fetched once here, so getView does not look it up for every row.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



    }

    @Override
    public int getCount() {
        return list_all.size();
    }

    @Override
    public Notification_value getItem(int positone) {
        return list_all.get(positone);
    }

    @Override
    public long getItemId(int position) {

        // Row ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView,ViewGroup parent) {


        ViewHolder holder= null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // children are recorded in a holder. Otherwise the holder stored in the tag is reused,
        // which skips the findViewById calls.
        if(convertView==null)
        {
            holder=new ViewHolder();
            convertView= inflater.inflate(R.layout.customlistview, null);
            holder.reason= (TextView) convertView.findViewById(R.id.reason);
            holder.noti_text= (TextView) convertView.findViewById(R.id.noti_text);
            holder.not_date= (TextView) convertView.findViewById(R.id.not_date);
            holder.cardView= (CardView) convertView.findViewById(R.id.cardView);
            convertView.setTag(holder);

        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        holder.reason.setText(list_all.get(position).getReson());
        holder.noti_text.setText(list_all.get(position).getNoti_text());
        holder.not_date.setText(list_all.get(position).getNot_date());
        list_all.get(position).getReson_code();

        lastPosition = position;
        return convertView;
    }

    public class ViewHolder
    {
        TextView reason,not_date,noti_text;
        CardView cardView;
        ImageView listview_image;

    }
}
