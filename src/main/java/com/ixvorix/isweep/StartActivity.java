/*
 * Shows the first-run layout. Its start button only finishes this screen, so the user lands back
 * on whatever launched it, which in the tests is the sweep screen.
 */
package com.ixvorix.isweep;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixvorix.utils.LogUtil;

/**
 * First-run screen: tells how sweeping works; its button returns to the sweep.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Log("onCreate Activity " + getLocalClassName());
        setContentView(R.layout.activity_start);
        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
