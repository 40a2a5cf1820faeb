/*
 * Reads the swept month's name, its year, the megabytes cleared and a finished flag from the
 * starting intent, and fills the two texts from format strings. The finished line shows only when
 * the flag is set. The continue button just finishes this screen, which hands control back to the
 * activity below it; in the tests that activity then goes on to the next month.
 */
package com.ixvorix.isweep;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvorix.utils.LogUtil;

/**
 * Shown when a month is swept: the month, the MB cleared and, when no older photos are left, that
 * sweeping is finished.
 */
public class NextMonthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Log("onCreate Activity " + getLocalClassName());
        setContentView(R.layout.activity_next_month);

        String month = getIntent().getStringExtra("MONTH");
        // Missing extras fall back to year 0, cleared 0 and finished false, so a bare intent shows
        // zeros and hides the finished line.
        int year = getIntent().getIntExtra("YEAR", 0);
        float cleared = getIntent().getFloatExtra("cleared", 0);
        boolean finished = getIntent().getBooleanExtra("finished", false);

        ((TextView) findViewById(R.id.monthText)).setText(getString(R.string.month_swept, month, year));
        ((TextView) findViewById(R.id.clearedText)).setText(getString(R.string.cleared, cleared));
        // GONE rather than INVISIBLE, so the hidden line also gives up its space in the layout.
        findViewById(R.id.finishedText).setVisibility(finished ? View.VISIBLE : View.GONE);
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
