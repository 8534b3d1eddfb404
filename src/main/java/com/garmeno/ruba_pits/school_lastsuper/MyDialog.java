package com.garmeno.ruba_pits.school_lastsuper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Update prompt shown when the server reports an app version above this one. Extras:
 * "google_v" (the server's version) and "android_imp" ("1" = the update is required). A required
 * update cannot be put off: the later button is hidden and back does nothing.
 */
public class MyDialog extends AppCompatActivity implements View.OnClickListener {

    private Button but_update, but_later;
    private boolean forced = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dialog);

        String google_v = getIntent().getStringExtra("google_v");
        String android_imp = getIntent().getStringExtra("android_imp");
        forced = android_imp != null && android_imp.trim().equals("1");

        TextView txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_msg.setText(getResources().getString(R.string.update_msg) + " (" + google_v + ")");
        but_update = (Button) findViewById(R.id.but_update);
        but_update.setOnClickListener(this);
        but_later = (Button) findViewById(R.id.but_later);
        but_later.setOnClickListener(this);

        if (forced) {
            but_later.setVisibility(View.GONE);
            setFinishOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_update) {
            open_store();
            // A required update keeps the prompt up for when the user comes back.
            if (!forced) {
                finish();
            }
        } else if (v.getId() == R.id.but_later) {
            finish();
        }
    }

    /**
     * Opens this app's page in the store app, or on the web when no store app is installed.
     */
    private void open_store() {
        String pkg = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    @Override
    public void onBackPressed() {
        if (!forced) {
            super.onBackPressed();
        }
    }
}
