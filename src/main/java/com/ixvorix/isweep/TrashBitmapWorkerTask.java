/*
 * Builds the trash thumbnails in AsyncTask phases. onPreExecute shows the progress views.
 * doInBackground decodes a square thumbnail, a third of the screen width, into each entry's
 * appData and publishes the percent done. onPostExecute attaches the adapter to the grid and hides
 * the progress views. Views, adapter and list are held only weakly so the task doesn't keep a
 * closed screen alive, and each UI step checks its reference for null first. The grid gets its
 * adapter only after the loop, so every cell binds to an entry that already has its bitmap.
 */
package com.ixvorix.isweep;

import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvorix.utils.BitmapUtils;
import com.ixvorix.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Decodes a square thumbnail of each trashed entry into its appData, showing the progress, then
 * attaches the adapter to the grid.
 */
class TrashBitmapWorkerTask extends AsyncTask<Integer, Integer, Void> {
    private final WeakReference<ArrayList<ImageEntry>> trashEntriesRef;
    private final WeakReference<TrashGridAdapter> adapterRef;
    private final WeakReference<GridView> gridViewRef;
    private final WeakReference<ProgressBar> progressBarRef;
    private final WeakReference<TextView> progressTextRef;

    public TrashBitmapWorkerTask(GridView gridView, TrashGridAdapter adapter, ProgressBar progressBar, TextView progressText, ArrayList<ImageEntry> trashEntries) {
        trashEntriesRef = new WeakReference<ArrayList<ImageEntry>>(trashEntries);
        adapterRef = new WeakReference<TrashGridAdapter>(adapter);
        gridViewRef = new WeakReference<GridView>(gridView);
        progressBarRef = new WeakReference<ProgressBar>(progressBar);
        progressTextRef = new WeakReference<TextView>(progressText);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setProgressVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // The thumbnail side is a third of the screen width, as in the month grid.
        int side = FlicImageStack.getContext().getResources().getDisplayMetrics().widthPixels / 3;
        // Looping over a copy means later changes to the list don't move the indexes. The entries
        // themselves are shared, so their appData lands on the same objects the adapter shows.
        ArrayList<ImageEntry> entries = new ArrayList<ImageEntry>(trashEntriesRef.get());
        for (int i = 0; i < entries.size(); i++) {
            ImageEntry entry = entries.get(i);
            entry.setAppData(BitmapUtils.decodeSampleCropBitmapFromFile(null, entry.getImageFilePath(), side, side, entry.getOrientation()));
            // Integer percent: with 3 entries this publishes 100/3 = 33, 200/3 = 66, then 300/3 =
            // 100. The last value is always 100, and an empty list publishes nothing.
            publishProgress((i + 1) * 100 / entries.size());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread; values[0] is the percent published above, and the text gets a
        // trailing "%".
        if (progressBarRef.get() != null) progressBarRef.get().setProgress(values[0]);
        if (progressTextRef.get() != null) progressTextRef.get().setText(values[0] + "%");
    }

    @Override
    protected void onPostExecute(Void result) {
        LogUtil.Log("onPostExecute");
        if (gridViewRef.get() != null) gridViewRef.get().setAdapter(adapterRef.get());
        // INVISIBLE keeps the views' layout space, unlike GONE.
        setProgressVisibility(View.INVISIBLE);
    }

    /**
     * Shared by the pre and post phases; a view that has already been collected is skipped.
     */
    private void setProgressVisibility(int visibility) {
        if (progressBarRef.get() != null) progressBarRef.get().setVisibility(visibility);
        if (progressTextRef.get() != null) progressTextRef.get().setVisibility(visibility);
    }
}
