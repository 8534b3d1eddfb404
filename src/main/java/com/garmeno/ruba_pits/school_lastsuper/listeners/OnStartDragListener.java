package com.garmeno.ruba_pits.school_lastsuper.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * order item touch listener interface
 */

public interface OnStartDragListener {
    /**
     * Called on touch-down on a row's order handle to start dragging that holder.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
