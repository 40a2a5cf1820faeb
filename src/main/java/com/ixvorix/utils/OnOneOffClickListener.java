package com.ixvorix.utils;

import android.os.AsyncTask;
import android.view.View;

import com.crashlytics.android.Crashlytics;

/**
 * Click listener that ignores further clicks until it is reset.
 */
public abstract class OnOneOffClickListener implements View.OnClickListener {

    private static final String TAG = OnOneOffClickListener.class.getName();
    /**
     * Starts disabled, so clicks in the first second after construction are ignored.
     */
    private boolean clickable = false;

    protected OnOneOffClickListener() {
        // Enables clicks from a background thread after one second.
        new DelayedReset().execute();               // reenable initially
    }

    @Override
    public final void onClick(View v) {
        if (clickable) {
            clickable = false;
            onOneClick(v);

            // The runnable runs on the UI thread one second later, so clicks in between are
            // ignored and that thread is not held.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            }, 1000);
        }
    }

    public void reset() {
        clickable = true;
    }

    public abstract void onOneClick(View v);

    private class DelayedReset extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LogUtil.Log(android.util.Log.WARN, TAG, e.getMessage());
                Crashlytics.logException(e);
            }
            reset();
            return null;
        }
    }
}
