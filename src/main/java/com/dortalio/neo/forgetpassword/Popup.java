/*
 * Shows a message screen whose contents come from the launching Intent. The "desc" extra fills the
 * body text, and an optional "header" extra replaces the title. The "gotologin" extra decides
 * whether OK only closes the screen or returns to LoginActivity. The forgot-password screens start
 * it to report blank input, server errors or success.
 */
package com.dortalio.neo.forgetpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.neo.LoginActivity;
import com.dortalio.neo.R;

public class Popup extends Activity implements View.OnClickListener {

    /**
     * Read once in onCreate. It defaults to false when the extra is missing, so OK then just
     * closes the popup.
     */
    boolean gotologin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgpop);

        String str = getIntent().getStringExtra("desc");
        gotologin = getIntent().getBooleanExtra("gotologin", false);

        // The header text is replaced only when the extra is present; otherwise the layout's own
        // header text stays.
        if (getIntent().getStringExtra("header") != null)
            ((TextView) findViewById(R.id.txtHeader)).setText(getIntent()
                    .getStringExtra("header"));

        ((TextView) findViewById(R.id.txtforgdesc)).setText(str);

        ((Button) findViewById(R.id.btnforgOk)).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnforgOk:
                if (gotologin) {
                    Intent i = new Intent(Popup.this, LoginActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is
                    // brought to the front and the activities above it are finished, so the
                    // forgot-password screens under this popup are dropped. finish() then removes
                    // the popup itself.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
                break;

            default:
                break;
        }

    }

}
