/*
 * Shows a grid of months and returns the chosen one to the caller as an activity result. Each
 * resume starts a MonthBitmapWorkerTask over MainActivity.monthChooseEntries, which fills in
 * thumbnails and attaches the adapter. Each pause cancels that task and removes the back listener.
 */
package com.ixvorix.isweep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.ixvorix.utils.LogUtil;
import com.ixvorix.utils.OnOneOffClickListener;

public class MonthChooseActivity extends Activity {
    private static final String TAG = "iSweep-" + MonthChooseActivity.class.getSimpleName();
    private Button backButton;
    private MonthChooseGridAdapter adapter;
    private GridView gridview;
    private ProgressBar progressBar;
    private MonthBitmapWorkerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Log("onCreate Activity "  + this.getLocalClassName());
        setContentView(R.layout.activity_choose_month);
        gridview = (GridView) findViewById(R.id.gridChooseMonthView);
        backButton = (Button) findViewById(R.id.backButton);
        // The adapter shares MainActivity's static list, so thumbnails the task stores in it
        // appear through this adapter.
        adapter = new MonthChooseGridAdapter(this, MainActivity.monthChooseEntries);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

   }

    @Override
    protected void onResume() {
        LogUtil.Log("onResume Activity "  + this.getLocalClassName());
        super.onResume();
        // A new task is created on each resume because an AsyncTask can execute only once.
        task = new MonthBitmapWorkerTask(gridview, adapter, progressBar, MainActivity.monthChooseEntries); task.execute();
        backButton.setOnClickListener(new BackListener());

    }


    class BackListener extends OnOneOffClickListener {

        @Override
        public void onOneClick(View v) {
            LogUtil.Log("back pressed");
            Intent returnIntent = new Intent();
            // Back returns RESULT_CANCELED with -1 in "result". A grid pick returns RESULT_OK with
            // the month's iteration number instead.
            returnIntent.putExtra("result", -1);
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }



    @Override
    protected void onPause() {
        LogUtil.Log("onPause Activity "  + this.getLocalClassName());
        super.onPause();
        backButton.setOnClickListener(null);
        // Passing true interrupts the background thread if it is still decoding.
        task.cancel(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Log("Destroy Activity "  + this.getLocalClassName());
    }
}
