/*
 * Shows the partners layout with the title set, the next button hidden and back wired to finish.
 */
package com.melsatra;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

/**
 * Static partners page opened from the More tab; back closes it.
 */
public class PartnersActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects it once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.partners_layout);

        // The page has no forward action, so the shared navbar's next button is hidden.
        findViewById(R.id.navbar_next_button_tv).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.navbar_label_tv)).setText(R.string.partners_title_str);
        View back = findViewById(R.id.navbar_back_button_tv);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
