package com.garmeno.ruba_pits.school_lastsuper.utilities;

/// Interface for RecyclerView drag and swipe callbacks, to be implemented by a RecyclerView Adapter
public interface ItemTouchHelperAdapter {
    //ItemTouchHelper onItemMove callback
    void onItemMove(int fromPosition, int toPosition);
    //ItemTouchHelper onItemDismiss callback
    void onItemDismiss(int position);
}
