// Stand-in for the unserved yzq zxinglibrary (com.yzq.zxinglibrary): the camera QR scanner. No camera here, so it
// finishes at once with no result; a scan is handed back as the result Intent's "codedContent", as the scanner would.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
