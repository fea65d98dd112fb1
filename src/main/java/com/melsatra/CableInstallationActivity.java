/*
 * Shows the cable installation layout as a fixed page, hiding the navigation bar's next button and
 * titling the bar with a literal label.
 */
package com.melsatra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

public class CableInstallationActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cable_installation_layout);
        View nextView = findViewById(R.id.navbar_next_button_tv);
        nextView.setVisibility(View.INVISIBLE);
        TextView textViewLabel = (TextView)findViewById(R.id.navbar_label_tv);
        textViewLabel.setText("CableInstallation");
    }
}
