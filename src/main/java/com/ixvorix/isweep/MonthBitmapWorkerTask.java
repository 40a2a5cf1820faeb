/*
 * Builds a labelled thumbnail for every month entry on a background thread, then attaches the grid
 * adapter so the grid shows them. A progress bar is shown before the work and hidden after it. The
 * entries list is changed in place: each entry's bitmap field gets the result that
 * MonthChooseGridAdapter later reads.
 */
package com.ixvorix.isweep;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.ixvorix.utils.BitmapUtils;
import com.ixvorix.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class MonthBitmapWorkerTask extends AsyncTask<Integer, Void, Void> {
    private final WeakReference<ArrayList<MainActivity.MonthChooseEntry>> monthChooseEntriesRef;
    private final WeakReference<MonthChooseGridAdapter> adapterRef;
    private final WeakReference<GridView> gridViewRef;
    private WeakReference<ProgressBar> progressBarRef;

    public MonthBitmapWorkerTask(GridView gridView, MonthChooseGridAdapter adapter, ProgressBar progressBar, ArrayList<MainActivity.MonthChooseEntry> monthChooseEntries) {
        monthChooseEntriesRef = new WeakReference<ArrayList<MainActivity.MonthChooseEntry>>(monthChooseEntries);
        adapterRef = new WeakReference<MonthChooseGridAdapter>(adapter);
        gridViewRef = new WeakReference<GridView>(gridView);
        progressBarRef = new WeakReference<ProgressBar>(progressBar);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Any failure here is ignored, including a progress bar that has already been
            // collected.
            progressBarRef.get().setVisibility(View.VISIBLE);
        } catch (Exception e) {}

    }

    @Override
    protected Void doInBackground(Integer... params) {
        Bitmap bmpTemp;
        float density = FlicImageStack.getContext().getResources().getDisplayMetrics().density;
        // Thumbnails are square, a third of the screen width on each side, for example 360 pixels
        // on a 1080-pixel-wide screen.
        int thumbnailSide = FlicImageStack.getContext().getResources().getDisplayMetrics().widthPixels / 3;
        for (MainActivity.MonthChooseEntry monthEntry : monthChooseEntriesRef.get()) {
            bmpTemp = BitmapUtils.decodeSampleCropBitmapFromFile(null, monthEntry.imageEntry.getImageFilePath(), thumbnailSide, thumbnailSide, monthEntry.imageEntry.getOrientation());
            // A failed decode leaves the entry's bitmap as it was.
            if (bmpTemp != null) {
                // The month label is drawn at 15dp text size.
                monthEntry.bitmap = BitmapUtils.putStringIntoBitmap(bmpTemp, monthEntry.imageEntry.getImageMonth(), (int)(15 * density));
            }
        }
        return null;

    }


    @Override
    protected void onPostExecute(Void result) {
        LogUtil.Log("onPostExecute");
        // The adapter is set only after every entry has been processed, so the grid first appears
        // with all decodes finished.
        if (gridViewRef.get() != null) gridViewRef.get().setAdapter(adapterRef.get());
        dissmissProgressDialog();

    }
    public void dissmissProgressDialog() {
        if (progressBarRef.get() != null) {
            try {
                progressBarRef.get().setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }


}
