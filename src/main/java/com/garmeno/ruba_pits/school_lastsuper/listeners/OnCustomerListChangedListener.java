/*
 * Callback that receives the whole item list after its order has changed.
 */
package com.garmeno.ruba_pits.school_lastsuper.listeners;

import com.garmeno.ruba_pits.school_lastsuper.listview.Item;

import java.util.ArrayList;

/**
 * on list changed listener interface
 */

public interface OnCustomerListChangedListener {
    void onNoteListChanged(ArrayList<Item> customerList);
}
