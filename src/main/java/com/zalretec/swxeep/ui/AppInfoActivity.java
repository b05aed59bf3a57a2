/*
 * Shows an info screen with a version label and buttons for rating, going back and sharing.
 * onCreate inflates the layout, looks up the three views and creates the analytics logger before
 * setOnClickListeners runs. It must run in that order, because the listeners are attached to those
 * fields and a null view would throw.
 */
package com.zalretec.swxeep.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.zalretec.swxeep.R;
import com.zalretec.swxeep.Utils;

public class AppInfoActivity extends AppCompatActivity {
    private View rateUs;
    private View back;
    private View share;
    private AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ((TextView) findViewById(R.id.version)).setText("v. 1.0.2");

        share = findViewById(R.id.share);
        rateUs = findViewById(R.id.rateus);
        back = findViewById(R.id.back);

        logger = AppEventsLogger.newLogger(this);

        setOnClickListeners();
    }

    /**
     * Sends the event with an empty parameter bundle; the null check covers a call made before
     * onCreate has created the logger.
     */
    private void logEvent(String event) {
        if (logger != null) {
            Bundle params = new Bundle();
            logger.logEvent(event, params);
        }
    }

    private void setOnClickListeners() {
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();
                Intent playIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName));
                try {
                    startActivity(playIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.sharing(AppInfoActivity.this);
            }
        });
    }

}
