/*
 * Callback through which Student_PHP hands its parsed student rows, or null when the request or
 * parsing failed, back to the caller.
 */
package com.garmeno.ruba_pits.school_lastsuper.Get_Student;

import com.garmeno.ruba_pits.school_lastsuper.listview.Item;

import java.util.ArrayList;

public interface AsyncResponseStudent {
        void processFinish(ArrayList<Item> output);
}
