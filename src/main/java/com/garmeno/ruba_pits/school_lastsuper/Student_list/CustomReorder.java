package com.garmeno.ruba_pits.school_lastsuper.Student_list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeno.ruba_pits.school_lastsuper.R;
import com.garmeno.ruba_pits.school_lastsuper.listeners.OnCustomerListChangedListener;
import com.garmeno.ruba_pits.school_lastsuper.listeners.OnStartDragListener;
import com.garmeno.ruba_pits.school_lastsuper.listview.Item;
import com.garmeno.ruba_pits.school_lastsuper.utilities.ItemTouchHelperAdapter;
import com.garmeno.ruba_pits.school_lastsuper.utilities.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Custom Adapter class for drag and drop list
 */
public class CustomReorder extends RecyclerView.Adapter<CustomReorder.ItemViewHolder> implements ItemTouchHelperAdapter {
    /**
     * The list is kept by reference, not copied: swaps and removals here change the caller's list,
     * and getAllData returns this same instance.
     */
    private ArrayList<Item> data;
    /**
     * Static and overwritten on every bind, so it holds the last item bound by any instance of
     * this adapter.
     */
    public static  Item items ;
    private Context mContext;
    private OnStartDragListener mDragStartListener;
    private OnCustomerListChangedListener mListChangedListener;

    //ItemViewHolder class
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView name;
        ImageView order, rmove;

        public ItemViewHolder(View itemView) {
            super(itemView);
            //getting views
            name =  itemView.findViewById(R.id.name);
            order =itemView.findViewById(R.id.img_order);
            rmove =  itemView.findViewById(R.id.rmove);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() { itemView.setBackgroundColor(Color.TRANSPARENT); }
    }

    //ViewHolder Class
    public static class ViewHolder {}

    //Arraylist data declared to set data from ArrayList items to data
    public CustomReorder(ArrayList<Item> data, Context context, OnStartDragListener dragLlistener,
                         OnCustomerListChangedListener listChangedListener) {
        this.data = data;
        this.mContext = context;
        this.mDragStartListener = dragLlistener;
        this.mListChangedListener = listChangedListener;
        
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // get views from xml

        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_order, parent, false);
        CustomReorder.ItemViewHolder viewHolder = new CustomReorder.ItemViewHolder(layoutView);
        return viewHolder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
     items = data.get(position);
        holder.name.setText(items.getName());

        //touch listener for drag and drop
        holder.order.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the touch-down on the order icon starts a drag. Returning false leaves the
                // event unconsumed, so other handlers still receive it.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    //drag starts when the use touch order image
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
        //onClick listener to remove data from arraylist on remove icon is pressed
        holder.rmove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // The row's current position: a drag moves rows without binding them again.
                    int position = holder.getAdapterPosition();
                    data.remove(position);  // remove the item from list
                    notifyItemRemoved(position); //notify the adapter
                    notifyItemRangeChanged(position, data.size());
                } catch (Exception e) {}
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    //method to swap data in the array list
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        try {
            Collections.swap(data, fromPosition, toPosition);
        } catch (Exception e) {}
        // The listener receives the list after the swap, before the adapter animates the move.
        mListChangedListener.onNoteListChanged(data);
        notifyItemMoved(fromPosition, toPosition);
    }

    //swipe to dismiss is not handled
    @Override
    public void onItemDismiss(int position) {

    }

    //get all data from array list
    public ArrayList<Item> getAllData() {
        return data;
    }

    //toggle the attendance checkbox of an item
    public void setCheckBox(int position) {
        Item model = data.get(position);
        model.setCheckbox_attendance(!model.isCheckbox_attendance());
        // Redraws every row, not only the toggled one.
        notifyDataSetChanged();
    }


}
