/*
 * Full-screen page that loads the terms URL from a string resource into a WebView. It offers only
 * a back button, and logs each lifecycle step.
 */
package com.melsatra;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.melsatra.dorel.safety1.R;

public class AgreementActivity extends Activity {
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setEvents, because the back listener finishes the activity through this
        // field.
        mainActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agreement_main_layout);
        WebView v = (WebView) findViewById(R.id.webwiew);
        // The URL comes from the shared library's string resources rather than this app's own R
        // class.
        v.loadUrl(getString(com.melsatra.netviewalibs.R.string.terms_url));
        setEvents();
    }

    private AgreementActivity mainActivity = null;

    public void setEvents() {
        TextView back = (TextView) findViewById(R.id.navbar_back_button_tv);
        TextView done = (TextView) findViewById(R.id.navbar_next_button_tv);
        // The next button is hidden because this page has nothing to submit.
        done.setVisibility(View.INVISIBLE);
        findViewById(R.id.navbar_back_button_tv).setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainActivity.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Each lifecycle callback logs under the "MyLOG" tag with the instance, so separate
        // instances can be told apart.
        Log.d("MyLOG", "onStart " + this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d("MyLOG", "onResume " + this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("MyLOG", "onPause " + this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d("MyLOG", "onStop " + this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("MyLOG", "onDestroy " + this);
        super.onDestroy();
    }

}
