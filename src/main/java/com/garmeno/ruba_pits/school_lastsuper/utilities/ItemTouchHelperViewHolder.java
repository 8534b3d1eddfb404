package com.garmeno.ruba_pits.school_lastsuper.utilities;

/// Interface for Long Press and Swipe Interactions

public interface ItemTouchHelperViewHolder {

    //ItemTouchHelper callback when the item becomes active (dragged or swiped).
    void onItemSelected();

    //ItemTouchHelper callback when the interaction with the item has ended.
    void onItemClear();

}
