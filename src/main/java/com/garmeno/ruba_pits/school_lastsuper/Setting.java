/*
 * Shows the signed-in user name and lets the user pick a language (Ar or En) and a notification
 * time (3, 5, 10 or 15) from spinners backed by default shared preferences. Saving always stores
 * the time choice. When the language position differs from the stored one, saving also stores it,
 * starts MainActivity and closes this screen.
 */
package com.garmeno.ruba_pits.school_lastsuper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class Setting extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences perf;
    private Spinner select_time, select_lang;
    private TextView txt_name;
    private ArrayList<String> time, lang;
    private String user_name;
    private Button save;
    private LinearLayout layout_noti;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.green));
        }
        setContentView(R.layout.layout_setting);
        getSupportActionBar().setTitle(Html.fromHtml(getString(R.string.setting)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        declaration();
    }

    private void declaration() {
        perf = PreferenceManager.getDefaultSharedPreferences(this);
        lang = new ArrayList<>();
        lang.add("Ar");
        lang.add("En");
        time = new ArrayList<>();
        // These are the spinner labels; time_select2 stores the position of the chosen one.
        time.add("3");
        time.add("5");
        time.add("10");
        time.add("15");
        ArrayAdapter<String> dataAdapter_time = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, time);
        ArrayAdapter<String> dataAdapter_lang = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lang);
        layout_noti = (LinearLayout)findViewById(R.id.layout_noti);
        select_time = (Spinner) findViewById(R.id.select_time);
        select_lang = (Spinner) findViewById(R.id.select_lang);
        select_lang.setAdapter(dataAdapter_lang);
        select_time.setAdapter(dataAdapter_time);
        user_name = perf.getString("userName", "");
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText(user_name);
        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
        String lang_selcet = perf.getString("language", "");
        // Holds the time spinner position as text, "0" by default; an empty value also falls back
        // to position 0.
        String time_selcet = perf.getString("time_select2", "0");
        int pos=0;
        if (time_selcet.length() > 0)
            pos = Integer.parseInt(time_selcet);
        select_time.setSelection(pos);
        // Only the stored value "0" selects Ar; "1" or the empty default selects En.
        if (lang_selcet.equals("0"))
            select_lang.setSelection(0);
        else
            select_lang.setSelection(1);

        layout_noti.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            save_data();
        }
    }

    public void save_data() {
        String lang = perf.getString("language", "");
        // Language is kept as the spinner position, "0" for Ar and "1" for En.
        String select_language = String.valueOf(select_lang.getSelectedItemPosition());
        SharedPreferences.Editor edit = perf.edit();
        // Two keys are written: time_select2 keeps the position for restoring this spinner, and
        // time_noti2 keeps the chosen label, e.g. position "3" with label "15".
        edit.putString("time_select2", String.valueOf(select_time.getSelectedItemPosition()));
        edit.putString("time_noti2", String.valueOf(select_time.getSelectedItem()));
        // commit writes synchronously, so the time is stored before the message and before any
        // restart.
        edit.commit();
        ALL.show_custom_msg(this, this, getString(R.string.str51));

        // Compares the stored and chosen positions as strings. On a first save with nothing stored
        // and Ar chosen, "" vs "0" counts as a change and triggers the restart.
        if (!lang.equals(select_language)) {
            edit.putString("language", select_language);
            // The same editor is reused; it now holds only the language, since the time was
            // already committed.
            edit.commit();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing after starting MainActivity leaves this screen off the back stack.
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
