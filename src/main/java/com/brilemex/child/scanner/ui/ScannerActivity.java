package com.brilemex.child.scanner.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.scanner.R;
import com.brilemex.child.sdk.Log;

/**
 * Stand-in for the QR code scanner (a camera device service): it shows the capture screen, but no
 * code is read from a camera here, so it only closes again without a result. A caller that gets
 * RESULT_OK reads the code from "scan_result".
 */
public class ScannerActivity extends Activity {

    private static final String TAG = "childedu.ScannerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_capture_view);
        TextView tipTv = (TextView) findViewById(R.id.viewfinder_view);
        boolean showTip = getIntent().getBooleanExtra("scan_is_show_tip", true);
        tipTv.setVisibility(showTip ? View.VISIBLE : View.INVISIBLE);
        Log.i(TAG, "scanner opened, no camera decoder here");
        setResult(RESULT_CANCELED);
    }
}
