package com.garmeno.ruba_pits.school_lastsuper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Menu opened from the groups screen: settings (notification time, language) and routes.
 */
public class Menu_setting extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before setContentView, so the menu shows in the chosen language.
        Config.getInstance(this).setAppLocale();
        setContentView(R.layout.menu_setting);

        Button but_setting = (Button) findViewById(R.id.but_setting);
        but_setting.setOnClickListener(this);
        Button but_routes = (Button) findViewById(R.id.but_routes);
        but_routes.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_setting) {
            startActivity(new Intent(this, Setting.class));
        } else if (v.getId() == R.id.but_routes) {
            startActivity(new Intent(this, Routes.class));
        }
    }
}
