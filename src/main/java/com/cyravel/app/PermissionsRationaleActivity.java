/*
 * Shows a fixed screen that explains how Health Connect data is used, with a button whose click is
 * handled by IndexedClickListener with index 2. The heading, explanation and button sit in a
 * column inside a ScrollView, so the text stays reachable on small screens.
 */
package com.cyravel.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class PermissionsRationaleActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        // These padding values are raw pixels, not converted from dp.
        root.setOrientation(LinearLayout.VERTICAL); root.setPadding(48, 56, 48, 56); root.setBackgroundColor(Color.WHITE);
        TextView heading = new TextView(this); heading.setText("Connected Health"); heading.setTextSize(24); heading.setTextColor(Color.rgb(23, 53, 45)); root.addView(heading);
        TextView body = new TextView(this); body.setText("Ubuzima+ reads only the Health Connect information you explicitly allow. Supported records are used for personal wellness tracking and continuity, not diagnosis or prescribing. You can change Health Connect permissions at any time in Android settings."); body.setTextSize(16); body.setTextColor(Color.DKGRAY); body.setPadding(0, 28, 0, 28); root.addView(body);
        Button viewPrivacy = new Button(this); viewPrivacy.setText("View privacy information"); viewPrivacy.setAllCaps(false);
        viewPrivacy.setOnClickListener(new IndexedClickListener(2, this)); root.addView(viewPrivacy);
        root.setGravity(Gravity.TOP); ScrollView scroll = new ScrollView(this); scroll.addView(root); setContentView(scroll);
    }
}
