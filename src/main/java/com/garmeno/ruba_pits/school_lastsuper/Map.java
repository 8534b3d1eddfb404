package com.garmeno.ruba_pits.school_lastsuper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.garmeno.ruba_pits.school_lastsuper.Database.Insert_location;
import com.tortenia.pits.LocationService;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Map screen: a WebView showing assets/map.html, where the position is drawn by the page's
 * setPosition(lat, lon, label, focus). Its buttons open Name_Student for the group's geofences, to
 * edit them or (value "show") to show one here; save_new keeps a geofence from there in table geof
 * until the Groups screen sends it.
 */
public class Map extends AppCompatActivity implements View.OnClickListener {

    @SuppressLint("StaticFieldLeak")
    private static Map map_instance;
    private WebView webView;
    private Button but_students, but_show;
    private String group_id, value_map;
    private SharedPreferences prefs;
    /**
     * Last fix handed over by Locations_G.
     */
    private Location _location;
    /**
     * Set once WebClient reports the page loaded (through show_location), so fixes are drawn only
     * on a loaded page.
     */
    private boolean page_loaded = false;
    /**
     * True when this screen started Locations_G itself, because tracking was not running.
     */
    private boolean location_service = false;

    public static Map mapinstance() {
        return map_instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.getInstance(this).setAppLocale();
        setContentView(R.layout.activity_map);
        map_instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group_id = bundle.getString("group_id");
            value_map = bundle.getString("value_map");
        }

        but_students = (Button) findViewById(R.id.but_students);
        but_students.setOnClickListener(this);
        but_show = (Button) findViewById(R.id.but_show);
        but_show.setOnClickListener(this);

        // Without tracking there is no LocationService fix, so Locations_G supplies this screen's
        // positions through set_location.
        if (!ALL.isServiceRunning(this)) {
            location_service = true;
            startService(new Intent(this, Locations_G.class));
        }

        webView = (WebView) findViewById(R.id.web_map);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient(this));
        webView.loadUrl("file:///android_asset/map.html");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_students || v.getId() == R.id.but_show) {
            Intent intent = new Intent(this, Name_Student.class);
            intent.putExtra("group_id", group_id);
            intent.putExtra("value", v.getId() == R.id.but_show ? "show" : value_map);
            startActivity(intent);
        }
    }

    /**
     * Called by WebClient when the page has loaded. Shows the current position: the tracking
     * service's fix while it runs, otherwise the last fix from Locations_G.
     */
    public void show_location() {
        page_loaded = true;
        Location location = null;
        LocationService service = LocationService.getservices();
        if (service != null) {
            location = service.get_current_location();
        }
        if (location == null) {
            location = _location;
        }
        if (location != null) {
            set_marker(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                    prefs.getString("group_select", ""), false);
        }
    }

    /**
     * Shows a stored point (a student's geofence) besides the current position, centred on it.
     */
    public void show_location(String lon, String lat) {
        set_marker(lat, lon, getResources().getString(R.string.Show_Location), true);
    }

    public void set_location(Location location) {
        _location = location;
        if (page_loaded) {
            set_marker(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                    prefs.getString("group_select", ""), false);
        }
    }

    /**
     * Keeps a new or changed geofence of a student in table geof; the Groups screen's data button
     * sends it later.
     */
    public void save_new(String stdId, String name, String geofId, String changeLoc, String active, String lon, String lat) {
        Insert_location.getInstance(this).insert(stdId, group_id, get_loc_time(), name, geofId, changeLoc, active, lon, lat);
        ALL.show_custom_msg(this, this, getResources().getString(R.string.str51));
    }

    /**
     * Location type sent as location_time: "1" morning, "2" evening (as CustomerListAdapter sends
     * for legs 1/2 and 3/4). Taken from the running trip's half, else from the clock, morning
     * before 11:00.
     */
    private String get_loc_time() {
        String trip_time = prefs.getString("trip_time", "0");
        if (trip_time.equals("1")) {
            return "1";
        } else if (trip_time.equals("3")) {
            return "2";
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        try {
            Date limit = simpleDateFormat.parse("11:00");
            Date now = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            if (now.before(limit)) {
                return "1";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "2";
    }

    private void set_marker(String lat, String lon, String label, boolean focus) {
        String script = "setPosition(" + JSONObject.quote(lat) + "," + JSONObject.quote(lon) + ","
                + JSONObject.quote(label) + "," + focus + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    @Override
    protected void onDestroy() {
        if (location_service) {
            stopService(new Intent(this, Locations_G.class));
        }
        if (map_instance == this) {
            map_instance = null;
        }
        super.onDestroy();
    }
}
