/*
 * Stand-in for a QR-code scanner (the device camera's scanner is not rebuilt). It answers the scan
 * intent of AddCameraStep1Activity (action = the app's package name, category DEFAULT, extra
 * SCAN_FORMATS) and returns what it is given: a text field, filled from the intent's SCAN_RESULT
 * extra when there is one, and a button that returns the text as SCAN_RESULT with RESULT_OK. Not
 * part of the app.
 */
package standin.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText code = new EditText(this);
        code.setId(android.R.id.input);
        code.setHint("code read by the scanner");
        code.setText(getIntent().getStringExtra("SCAN_RESULT"));
        Button use = new Button(this);
        use.setId(android.R.id.button1);
        use.setText("Use this code");
        use.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(code);
        layout.addView(use);
        setContentView(layout);
    }
}
