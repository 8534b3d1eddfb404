package com.garmeno.ruba_pits.school_lastsuper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language chosen in Setting (pref "language": "0" Arabic, "1" English) to a
 * screen's resources. Call setAppLocale before setContentView.
 */
public class Config {

    private Context context;

    private Config(Context context) {
        this.context = context;
    }

    /**
     * A Config for the given context; nothing is kept between calls, so no screen is held.
     */
    public static Config getInstance(Context context) {
        return new Config(context);
    }

    /**
     * "0" selects Arabic and any other value English, as GroupsClass does. The locale becomes the
     * default and is applied to this context's resources and to the application's.
     */
    public void setAppLocale() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = prefs.getString("language", "");
        Locale locale = Locale.ENGLISH;
        if (lang.trim().equals("0")) {
            locale = new Locale("ar");
        }
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        Resources app_resources = context.getApplicationContext().getResources();
        if (app_resources != context.getResources()) {
            update(app_resources, locale);
        }
    }

    private void update(Resources resources, Locale locale) {
        Configuration conf = new Configuration(resources.getConfiguration());
        conf.locale = locale;
        resources.updateConfiguration(conf, resources.getDisplayMetrics());
    }
}
