package com.garmeno.ruba_pits.school_lastsuper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shown when the silent re-login says this login is no longer valid. The only way out is OK,
 * which logs out and opens the login screen.
 */
public class LogoutDialog extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_dialog);
        setFinishOnTouchOutside(false);

        TextView txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_msg.setText(getResources().getString(R.string.login_error));
        Button but_ok = (Button) findViewById(R.id.but_ok);
        but_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.but_ok) {
            ALL.logout(this, this);
        }
    }

    /**
     * Back does nothing, so the invalid login cannot be kept by closing the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
