package com.ixvorix.isweep;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvorix.utils.FileUtils;
import com.ixvorix.utils.LogUtil;
import com.ixvorix.utils.OnOneOffClickListener;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the trashed images and lets the user delete the selected ones or keep all of them.
 */
public class ViewTrash extends Activity {

    private static final String TAG = "iSweep-" + ViewTrash.class.getSimpleName();

    private GridView gridview;
    private TrashGridAdapter adapter;

    private Context context;
    private Button keepAllButton;
    private ImageButton trashSelectedButton;
    private ProgressBar progressBar;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Log("onCreate " + getLocalClassName());
        setContentView(R.layout.activity_trash);

        gridview = (GridView) findViewById(R.id.gridTrashView);
        keepAllButton = (Button) findViewById(R.id.keepAllButton);
        trashSelectedButton = (ImageButton) findViewById(R.id.trashBigButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.progressText);

        // Set the adapter with the new Trash list
        adapter = new TrashGridAdapter(this, MainActivity.getTrashEntries());
        // Every trashed image starts selected, so by default all of them get deleted. The user
        // deselects the ones to keep.
        for (ImageEntry entry : MainActivity.getTrashEntries()) {
            entry.setSelected(true);   // default to trash
        }

        // Kept so DeleteAsync can reach the content resolver from its background thread.
        context = this;    // for async task
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.Log("onResume " + getLocalClassName());
        // New listeners are made on every resume, and each one ignores clicks for about a second
        // after it is created.
        keepAllButton.setOnClickListener(new KeepAllListener());
        trashSelectedButton.setOnClickListener(new TrashSelectedListener());

        // Execute the task to load image bitmap thumbnails in background
        TrashBitmapWorkerTask trashBitmapWorkerTask = new TrashBitmapWorkerTask(gridview, adapter, progressBar, progressText, MainActivity.getTrashEntries());
        // A new task runs on every resume, so thumbnails are reloaded each time this screen comes
        // back.
        trashBitmapWorkerTask.execute();
    }


    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.Log("onPause " + getLocalClassName());

        // Listeners are cleared while paused so no dialog or delete can start from this screen.
        keepAllButton.setOnClickListener(null);
        trashSelectedButton.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.Log("Destroy Activity " + getLocalClassName());

        gridview.setAdapter(null);
    }


    class KeepAllListener extends OnOneOffClickListener {
        @Override
        public void onOneClick(final View clickedView) {
            LogUtil.Log("Keep All pressed");
            // Keep Dialog with YES-NO answer
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(clickedView.getContext());
            alertDialog.setMessage("Are you sure you want to Keep All?");
            // Not cancelable, so the user must answer YES or NO.
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.Log("Put photos back here+exit");

                        // move trash entries into keep entries
                        ArrayList<ImageEntry> tmpTrashEntries = new ArrayList<ImageEntry>(MainActivity.getTrashEntries());
                        // Iterates a copy because the loop removes entries from the trash list
                        // itself. Each add(0, ...) goes to the front, so trash [A, B, C] ends up
                        // as [C, B, A, ...] in the keep list.
                        for (final ImageEntry entry : tmpTrashEntries) {
                            entry.setSelected(false);   // update the selected flag
                            MainActivity.getKeepEntries().add(0, entry);
                            MainActivity.getTrashEntries().remove(entry);
                        }

                        dialog.dismiss();
                        // NO only logs. The screen stays open and the selection is unchanged.
                        finish();
                    }
                }
            );

            alertDialog.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.Log("NO chosen in keepAllButton");
                        }
                    }
            );

            AlertDialog alert = alertDialog.create();
            alert.show();

        }
    }


    class TrashSelectedListener extends OnOneOffClickListener {
        @Override
        public void onOneClick(final View clickedView) {
            LogUtil.Log("Trash selected pressed");

            // Detach the adapter before the images are deleted
            gridview.setAdapter(null);
            // Keep All would change the trash list while the delete goes through it
            keepAllButton.setEnabled(false);
            // The one-off listener ignores further taps for about a second, so a double tap does
            // not start two deletes.
            DeleteAsync deleteAsync = new DeleteAsync();
            deleteAsync.execute();
        }
    }


    /**
     * Asynchronous image delete task.
     */
    class DeleteAsync extends AsyncTask<Void, Integer, String> {
        // make progress bar visible
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
            progressText.setText("0%");                   // starting at 0 %

            progressBar.setVisibility(View.VISIBLE);      // show progress stuff
            progressText.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setProgress(100);
            progressText.setText("100%");

            // finish() only schedules closing, so the view updates below still apply.
            finish();

            progressBar.setVisibility(View.INVISIBLE);     // hide progress stuff again
            progressText.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressText.setText(values[0]+"%");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
              try {
                // Delete selected pictures, move unselected ones back to the keep list
                float percent = 100f / (MainActivity.getTrashEntries().size() == 0 ? 1 : MainActivity.getTrashEntries().size());  // Protect divide by zero
                Integer progress = 0;

                ArrayList<ImageEntry> trashToDelete = new ArrayList<ImageEntry>(MainActivity.getTrashEntries().size());
                ArrayList<ImageEntry> keepEntries = new ArrayList<ImageEntry>(MainActivity.getTrashEntries().size());
                // This loop only reads the trash list. Removals happen in the loops below so this
                // iteration is not disturbed.
                for (ImageEntry entry : MainActivity.getTrashEntries()) {

                    if (entry.isSelected()) {
                        // Try standard delete
                        File fileToDelete = new File(entry.getImageFilePath());
                        // After a plain file delete, the MediaStore row with the same path is
                        // removed too, so the gallery stops listing it. The content-provider route
                        // is used only when File.delete fails.
                        if (fileToDelete.delete()) {
                            // Standard delete works
                            trashToDelete.add(entry);
                            String where = MediaStore.Images.Media.DATA+"== ?";
                            String [] selectionArgs = {entry.getImageFilePath()};
                            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
                            LogUtil.Log("Deleted " + entry.getImageFilePath());
                        } else if (FileUtils.deleteViaContentProvider(context, entry.getImageFilePath())) {
                            trashToDelete.add(entry);
                            LogUtil.Log(android.util.Log.INFO, TAG, "deleted via content provider " + entry.getImageFilePath());
                        } else {
                            // A file that cannot be deleted stays in the trash list and stays
                            // selected.
                            LogUtil.Log(android.util.Log.INFO, TAG, "Problem deleting " + entry.getImageFilePath());
                            // Toasts must be shown on the UI thread
                            final String failedPath = entry.getImageFilePath();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Could not delete " + failedPath, Toast.LENGTH_LONG).show();
                                }
                            });

                            // Reported without the file path.
                            Crashlytics.logException(new Exception("Could not delete file!"));
                        }
                    } else {
                        // clear the app data of entries that are kept
                        entry.setAppData(null);
                        keepEntries.add(entry);
                    }
                    progress += 1;
                    // Delivered to onProgressUpdate on the UI thread as a rounded percentage.
                    publishProgress(Math.round(progress * percent));
                }

                // Iterate and remove entries
                for (ImageEntry entry : trashToDelete) {
                    // Only entries whose files are gone leave the trash list, and only they add
                    // their size in bytes to the cleared stats.
                    MainActivity.getTrashEntries().remove(entry);
                    MainActivity.incLastCleared(entry.getImageSizeBytes());   // update user stats
                }

                // Iterate and insert entries into the "keepEntries"
                for (ImageEntry entry : keepEntries) {
                    // moved entries from trash into keeper list preserving selection flag
                    MainActivity.getKeepEntries().add(0, entry);
                    // Kept entries go to the front of the keep list in reverse order, still
                    // unselected and without app data.
                    MainActivity.getTrashEntries().remove(entry);
                }

              } catch (Exception e) {
                  // general exception -
                  //   maybe activity finished before progress, etc ...
                  LogUtil.Log("User exitted app, some activities still running ... Expected!");
              }

            } catch (Throwable e) { // Catch everything
            }
            // Any exception or error above silently stops the remaining steps. This can leave
            // deleted files in the trash list. onPostExecute still runs and closes the screen.
            return null;
        }
    }   // Asynchronous Delete

}
