package com.garmeno.ruba_pits.school_lastsuper.Show_student_geof;

import com.garmeno.ruba_pits.school_lastsuper.listview.StudentName;

import java.util.ArrayList;

/**
 * Callback for Show_Student.
 */
public interface AsyncResponseGeof {
    /**
     * output is null when the request or parsing failed.
     */
    public void processFinish(ArrayList<StudentName> output);
}
