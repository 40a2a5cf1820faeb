/*
 * Lets the user sweep device photos one calendar month at a time, where iteration N means the
 * month N months before the current one. Images for a month are read from MediaStore into
 * mPickedEntries, newest first. Dragging the front image past a side bound, or tapping a bottom
 * button, moves it into mKeepEntries or mTrashEntries, and one undo can move it back. All of this
 * state lives in static fields, which are exposed through public static getters and shared with
 * FlicImageStack. When a month runs out, userChoiceDone opens the trash review or the
 * month-finished screen, and onResume then loads the next non-empty month. The calendar button
 * fills monthChooseEntries and starts MonthChooseActivity for a result, which onActivityResult
 * uses to jump to the chosen month.
 */
package com.ixvorix.isweep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvorix.utils.LogUtil;
import com.ixvorix.utils.OnOneOffClickListener;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity {
    private static final String TAG = "iSweep-" + MainActivity.class.getSimpleName();

    /**
     * Fraction of half the screen width, on each side of the center, where a drag that ends there
     * counts as neither keep nor trash.
     */
    private static final float UNSURE_ZONE_PCNT = 0.35f;
    /**
     * Upper limit on how many consecutive empty months are skipped while searching for a month
     * with images, so a device with no photos cannot loop forever.
     */
    private static final int EMPTY_ITERATIONS_ALLOWED = 48;

    /**
     * Tag that onCreate sets on the front image view, which is index 0 of mImageView.
     */
    static final String CURRENTIMAGE_TAG = "Current";

    // Intent request codes
    private static final int CHOOSE_MONTH_REQUEST = 1;

    /**
     * These views are static so static and inner-class code can reach them. They are looked up in
     * onCreate and set to null in onDestroy, so code that runs outside that window meets nulls,
     * which the NullPointerException handlers below catch.
     */
    private static ImageButton mTrashButtonBottom;
    private static ImageButton mKeepButtonBottom;
    private static ImageButton mTrashButtonTop;
    private static ImageButton mCalendarButton;
    private static Button mUndoButton;

    /**
     * Pixel x limits computed in onCreate. A drag that ends left of mTrashRightBound trashes the
     * image, and one that ends right of mKeepLeftBound keeps it.
     */
    private static int mTrashRightBound;
    private static int mKeepLeftBound;

    private static TextView mTrashIndicator;
    /**
     * Number of months back from the current month, where 0 is this month. Being static, it is not
     * reset when the activity is recreated in the same process, so a new onCreate reloads the
     * month the user was on.
     */
    private static Integer mCurrentIteration = 0;
    /**
     * mPickedEntries holds the images still to decide, and index 0 is the image on screen. Keep
     * and trash insert each new decision at index 0, so undo always takes back from index 0.
     * Together the three lists hold every image of the current month.
     */
    private static ArrayList<ImageEntry> mPickedEntries;
    private static ArrayList<ImageEntry> mKeepEntries;
    private static ArrayList<ImageEntry> mTrashEntries;

    /**
     * Three image views, where index 0 is the front image that is hidden during a drag and shown
     * again after it.
     */
    private static ArrayList<ImageView> mImageView;

    public static View imageStackView;
    private static FlicImageStack mImageStack;
    /**
     * Filled by getImagePerMonth just before MonthChooseActivity starts, and cleared when that
     * activity returns a result.
     */
    public static ArrayList<MonthChooseEntry> monthChooseEntries;

    /**
     * Running byte count for the current month. It is reset to 0 whenever a new month is loaded,
     * and showMonthFinishedActivity converts it to MB.
     */
    private static long mLastCleared;

    private static TextView mToClearCounter;
    // Image related views

    public static View mainView;
    private static ImageView mSmallTrashIndicator;
    public static TextView textViewBottom;
    public static TextView textViewTop;
    /**
     * Half of the display width in pixels, taken once in onCreate. It is compared against
     * mLastLocationDrag to detect a drag that never moved, which is treated as a click.
     */
    private static int mScreenCenter;
    /**
     * Last x position reported during a drag. It is reset to the center when a drag starts, so a
     * drag with no location events ends exactly at the center.
     */
    private static int mLastLocationDrag = 0;

    /**
     * Records the last move so that undo knows which list to take back from. Only KEEP and TRASH
     * enable the undo button, so after one undo a second undo does nothing until a new choice is
     * made.
     */
    enum eUserAction {
        USER_ACTION_NONE,
        USER_ACTION_KEEP,
        USER_ACTION_TRASH,
        USER_ACTION_UNDO
    }
    private static eUserAction mLastAction = eUserAction.USER_ACTION_NONE;
    /**
     * Set to true when userChoiceDone has already shown the month-finished screen, so onResume
     * does not show it a second time. Set to false when the trash review was opened instead, so
     * onResume shows that screen on return.
     */
    private static boolean mNextMonthActivityShown = false;

    /**
     * These getters return the live lists themselves, so callers see, and can change, the
     * activity's state directly.
     */
    public static ArrayList<ImageEntry> getPickedEntries() {
        return mPickedEntries;
    }
    public static ArrayList<ImageEntry> getKeepEntries() {
        return mKeepEntries;
    }
    public static ArrayList<ImageEntry> getTrashEntries() {
        return mTrashEntries;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Entry describing a month the sweeping can be started from
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public class MonthChooseEntry {
        /**
         * One entry per month that has images. It holds that month's first, newest image, its
         * iteration number and its image count, as built by getImagePerMonth.
         */
        public Bitmap bitmap;
        public ImageEntry imageEntry;
        public Integer iterationNumber;
        public Integer numOfImages;

        /**
         * The bitmap field is left unset by this constructor.
         */
        MonthChooseEntry(ImageEntry entry, int iterationNumber, int numOfImages) {
            this.imageEntry = entry;
            this.iterationNumber = iterationNumber;
            this.numOfImages = numOfImages;
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // On create
    //
    // Init stuff and start the notification service
    //
    // Get images per mCurrentIteration in db
    // Show images from the latest to the most ancient (back in time)
    //
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Crash reporting is set up before anything else, so later LogUtil calls and reported
        // exceptions have a kit to go to.
        super.onCreate(savedInstanceState);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)           // Enables Crashlytics debugger
                .build();
        Fabric.with(fabric);

        // Create log tool with log target build and log method
        new LogUtil(LogUtil.TARGET_BUILD.TARGET_BUILD_DEBUG, LogUtil.LOG_METHOD.LOG_METHOD_CRASHLYTICS);

        // The logger created on the line above is in place before this first log call.
        LogUtil.Log(Log.INFO, TAG, "onCreate");

        // Cancel the notification if its still exist due to crash or something
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification that is still showing under NotificationService's id as soon as
        // the app opens.
        mgr.cancel(NotificationService.NOTIFICATION_ID);

        LogUtil.Log(Log.INFO, TAG, "onCreate service running=" + NotificationService.isServiceRunning() + " Boot received=" + BootStartUpReceiver.isBootReceived());

        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        //
        // Fresh start only (not restored from a saved instance)
        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        if (savedInstanceState == null) {
            // Preferences are stored under this class's name. The last-run time is a formatted
            // string under the key from R.string.lastTimeRan, and null means the app has never run
            // here.
            SharedPreferences sharedPref = this.getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
            final String now = sdf.format(Calendar.getInstance().getTime());
            final String lastTimeRan = sharedPref.getString(this.getString(R.string.lastTimeRan), null);
            LogUtil.Log("Time=" + now + " Last time was running at:" + lastTimeRan);

            // No timestamp was saved this means this is the first time somebody run the app
            if (lastTimeRan == null && getImagesCountInDevice() > 0) {
                // Show the start screen first
                Intent i = new Intent(this, StartActivity.class);
                // The start screen is shown only on the very first run, and only if the device has
                // any images. onCreate carries on afterwards, so this activity sits underneath it.
                startActivity(i);
            }

            // Update last run time
            SharedPreferences.Editor editor = sharedPref.edit();
            // The new timestamp is written after the first-run check, so that check sees the value
            // saved before this launch.
            editor.putString(getString(R.string.lastTimeRan), now);
            editor.apply();

            // See if the service is started if so don't start it
            if (NotificationService.isServiceRunning() == false) {
                // The service is started only when NotificationService reports that it is not
                // running, which avoids a second start on every launch.
                LogUtil.Log("Service is not started.Start it now!");

                Intent i = new Intent(this, NotificationService.class);
                this.startService(i);
            }
        } else {
            // A restored instance skips the first-run screen, the timestamp update and the service
            // start.
            LogUtil.Log(Log.DEBUG, TAG, "Saved instance!");
        }
        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

        // Init all UI objects - try and get the views
        setContentView(R.layout.activity_main);

        // Create new array each onCreate
        mPickedEntries = new ArrayList<>();
        // The lists are replaced on each onCreate, but mCurrentIteration is kept, so they are
        // filled again for that same month.
        mTrashEntries = new ArrayList<>();
        mKeepEntries = new ArrayList<>();
        monthChooseEntries = new ArrayList<>();

        // Grab all image available
        getImagesForIteration(mCurrentIteration, mPickedEntries);

        // Make sure method does not endless loop in case of not having any picture
        while (mPickedEntries.isEmpty() && mCurrentIteration < EMPTY_ITERATIONS_ALLOWED) {
            // If the current month is empty, later months are tried in turn. For example, if this
            // month has no photos but last month does, mCurrentIteration becomes 1. After 48 empty
            // months the loop stops and the list stays empty.
            getImagesForIteration(++mCurrentIteration, mPickedEntries);
        }

        // Views are stored by index, and FlicImageStack is given this same list.
        mImageView = new ArrayList<>(3);
        mImageView.add(0, (ImageView) findViewById(R.id.imageView1));
        mImageView.add(1, (ImageView) findViewById(R.id.imageView2));
        mImageView.add(2, (ImageView) findViewById(R.id.imageView3));
        // The front view is marked with CURRENTIMAGE_TAG.
        mImageView.get(0).setTag(CURRENTIMAGE_TAG);

        // Worked example for a screen 1080 pixels wide: the center is 540, and 540 × 0.35 rounds
        // down to 189. That makes the trash bound 351 and the keep bound 729, leaving 351 to 729
        // as the zone where nothing happens.
        mScreenCenter = getResources().getDisplayMetrics().widthPixels / 2;
        mTrashRightBound = mScreenCenter - (int) (mScreenCenter * UNSURE_ZONE_PCNT);
        mKeepLeftBound = mScreenCenter + (int) (mScreenCenter * UNSURE_ZONE_PCNT);

        // Init button references
        mTrashButtonBottom = (ImageButton) findViewById(R.id.trashButtonBottom);
        mKeepButtonBottom = (ImageButton) findViewById(R.id.keepButtonBottom);
        mTrashButtonTop = (ImageButton) findViewById(R.id.trashButtonTop);
        mCalendarButton = (ImageButton) findViewById(R.id.calendarButton);
        mUndoButton = (Button) findViewById(R.id.undoButton);

        mSmallTrashIndicator = (ImageView) findViewById(R.id.smallTrashIndicator);
        mToClearCounter = (TextView) findViewById(R.id.toClearCounter);
        mTrashIndicator = (TextView) findViewById(R.id.trashedItemsCounter);
        // The main placeholder receives the drag events that decide keep or trash.
        mainView = findViewById(R.id.mainPlaceHolder);
        textViewBottom = (TextView) findViewById(R.id.textView);
        textViewTop = (TextView) findViewById(R.id.toBeClearedText);

        // The main placeholder is given the drag listener here.
        mainView.setOnDragListener(new MyDragListener());
        imageStackView = findViewById(R.id.imageStack);

        // The stack gets the same list and views, so moves made by keep, trash and undo show up
        // when invalidate calls mImageStack.invalidate().
        mImageStack = new FlicImageStack(this, mPickedEntries, mImageView);
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // On destroy
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    protected void onDestroy() {
        // Setting the static fields to null lets the views and lists be collected after the
        // activity is gone. Runnables posted earlier that run after this point hit the nulls, and
        // their handlers catch that.
        super.onDestroy();

        LogUtil.Log(Log.INFO, TAG, "onDestroy");

        // Free allocated memory
        mImageView = null;
        mPickedEntries = null;
        mKeepEntries = null;
        mTrashEntries = null;
        mTrashButtonBottom = null;
        mKeepButtonBottom = null;
        mTrashButtonTop = null;
        mImageStack = null;
        imageStackView = null;
        textViewTop = null;
        mUndoButton = null;
        mSmallTrashIndicator = null;
        mToClearCounter = null;
        mTrashIndicator = null;
        mainView = null;
        textViewBottom = null;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // On resume
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.Log(Log.INFO, TAG, "onResume");

        // Init listeners
        try {
            // The picked list is empty on resume when the month was finished, either directly or
            // through the trash review. Loading the next month replaces the lists, so the
            // month-finished screen has to read its counts before that happens.
            if (mPickedEntries.isEmpty()) {
                // Finished current iteration
                if (mNextMonthActivityShown == false)
                    showMonthFinishedActivity();    // First finish current iteration -> start next iteration activity
                // this will set new values for mCurrentIteration, mTrashEntries, mKeepEntries, mLastCleared
                retrieveImagesForNextIteration();   // this will update mPickedEntries with images and reset other vars
            }
            // Undo is reset here because the lists may have just been replaced, which leaves
            // nothing valid to undo.
            mLastAction = eUserAction.USER_ACTION_NONE;
            // Listeners are attached on every resume because onPause removes them.
            mTrashButtonTop.setOnClickListener(new TrashButtonTopClickListener());
            mTrashButtonBottom.setOnClickListener(new TrashButtonBottomClickListener());
            mCalendarButton.setOnClickListener(new CalendarClickListener());
            mKeepButtonBottom.setOnClickListener(new KeepButtonBottomClickListener());
            mUndoButton.setOnClickListener(new UndoButtonClickListener());
            // Update UI
            invalidate(mSmallTrashIndicator);
        } catch (NullPointerException e) {
            // Any null view or list here means the static state was lost. The state is logged and
            // the exception is reported, then the whole process exits instead of running on
            // without it.
            LogUtil.Log(Log.INFO, TAG, "mTrashButtonTop=" + mTrashButtonTop + " mTrashButtonBottom=" + mTrashButtonBottom + " mKeepButtonBottom" + mKeepButtonBottom + " mUndoButton=" + mUndoButton + " mPickedEntries=" + mPickedEntries);

            Crashlytics.logException(e);
            Toast.makeText(getApplicationContext(), "Something went wrong... Reported to developer.", Toast.LENGTH_LONG).show();
            System.exit(0);
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // On pause
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.Log(Log.INFO, TAG, "onPause");

        try {
            // Clearing the listeners means taps that arrive between pause and resume do nothing.
            mTrashButtonTop.setOnClickListener(null);
            mTrashButtonBottom.setOnClickListener(null);
            mKeepButtonBottom.setOnClickListener(null);
            mUndoButton.setOnClickListener(null);
        } catch (NullPointerException e) {
            // The same recovery as in onResume: log, report, show a toast, then exit the process.
            LogUtil.Log(Log.INFO, TAG, "mTrashButtonTop=" + mTrashButtonTop + " mTrashButtonBottom=" + mTrashButtonBottom + " mKeepButtonBottom" + mKeepButtonBottom + " mUndoButton=" + mUndoButton);

            Crashlytics.logException(e);
            Toast.makeText(getApplicationContext(), "Something went wrong... Reported to developer.", Toast.LENGTH_LONG).show();
            System.exit(0);
        }
    }

    /**
     * onStop, onStart and onRestart only log the lifecycle step.
     */
    @Override
    protected void onStop() {
        super.onStop();

        LogUtil.Log(Log.INFO, TAG, "onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtil.Log(Log.INFO, TAG, "onStart");

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtil.Log(Log.INFO, TAG, "onRestart");
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Back pressed cause application main activity to exit - warn user if he really wants to quit
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    public void onBackPressed() {
        // Prompt user to confirm if he really wishes to exit
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("Exit?");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure you want to exit sweeping ?");

        // The dialog can only be closed with one of its two buttons.
        alertDialog.setCancelable(false);

        // Confirm Cancel Button
        alertDialog.setPositiveButton("Cancel", new AlertDialog.OnClickListener() {
            // Closes the dialog and leaves the sweep as it was.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.Log(Log.INFO, TAG, "User choose to cancel exit");
                dialog.cancel();
            }
        });
        // Setting Confirm Button
        alertDialog.setNegativeButton("Exit", new AlertDialog.OnClickListener() {
            // Calls finish and then System.exit, which ends the whole process, including all of
            // the static sweep state.
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.Log(Log.INFO, TAG, "User confirmed exit");
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });

        // Showing Alert Message
        AlertDialog alert = alertDialog.create();
        // The dialog is built and then shown here.
        alert.show();

    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Last cleared controlling methods
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public static long getLastCleared() {
        // Bytes cleared in the current month, as set or increased by setLastCleared and
        // incLastCleared.
        return mLastCleared;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Set/Increase last cleared
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public static void setLastCleared(long lastCleared) {
        // Overwrites the cleared byte count. retrieveImagesForSpecificIteration calls this with 0
        // whenever a new month is loaded.
        mLastCleared = lastCleared;
        LogUtil.Log("Last cleared=" + lastCleared);
    }

    /**
     * Adds to the cleared byte count for the current month, then logs the new total.
     */
    public static void incLastCleared(long incCleared) {
        mLastCleared += incCleared;
        LogUtil.Log("Last cleared increase by " + incCleared + " now=" + mLastCleared);
    }

    /**
     * Fills imageEntries with the first month from nextIteration onward that has any images, and
     * returns that month's iteration. It tries at most 49 months, the start plus 48. Example:
     * starting at 3 with months 3 and 4 empty and month 5 full, it returns 5. If all are empty, it
     * returns nextIteration + 48 and leaves the list empty.
     */
    private int getNextFullIteration(int nextIteration, ArrayList<ImageEntry> imageEntries) {
        int emptyIteration = 0;
        LogUtil.Log("getNextFullIteration=" + nextIteration);
        getImagesForIteration(nextIteration, imageEntries);
        while (imageEntries.isEmpty() && emptyIteration < EMPTY_ITERATIONS_ALLOWED) {
            nextIteration = nextIteration + 1;
            emptyIteration = emptyIteration + 1;
            LogUtil.Log("emptyIteration=" + emptyIteration);
            getImagesForIteration(nextIteration, imageEntries);
        }

        return nextIteration;
    }

    /**
     * Moves one month further back, then searches from there for the next month that has images.
     */
    private void retrieveImagesForNextIteration() {
        mCurrentIteration = mCurrentIteration + 1;

        retrieveImagesForSpecificIteration(mCurrentIteration);
    }

    /**
     * Loads the first non-empty month at or after iter into mPickedEntries. It also clears the
     * keep and trash lists and the cleared byte count, so the new month starts from nothing.
     */
    private void retrieveImagesForSpecificIteration(int iter) {
        mCurrentIteration = iter;
        mCurrentIteration = getNextFullIteration(mCurrentIteration, mPickedEntries);
        mTrashEntries.clear();
        mKeepEntries.clear();
        setLastCleared(0);
    }

    /**
     * Returns the current date and time moved back by iter months. Only its month and year are
     * used by callers.
     */
    private Calendar getDateOfIteration(int iter) {
        // Create calendar for previous mCurrentIteration
        Calendar rolledDate = Calendar.getInstance();
        rolledDate.add(Calendar.MONTH, (iter * -1));
        return rolledDate;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Get all images in specific mCurrentIteration
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private ArrayList<ImageEntry> getImagesForIteration(Integer iter, ArrayList<ImageEntry> imagesArray) {
        // Builds a date window covering the whole calendar month that is iter months back. It then
        // queries all external images taken inside that window and fills imagesArray with those
        // that pass the file checks.
        ContentResolver cr = getContentResolver();
        Uri allImagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The two placeholders take the window's start and end in milliseconds since the epoch.
        // Both comparisons are strict.
        String selection = MediaStore.Images.Media.DATE_TAKEN + " > ?  AND " + MediaStore.Images.Media.DATE_TAKEN + " < ? ";
        // The query reads four columns: the file path, the date taken, the size and the
        // orientation.
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE, MediaStore.Images.ImageColumns.ORIENTATION};
        Calendar picCal;
        Calendar rolledDate = Calendar.getInstance();
        Calendar firstDay = Calendar.getInstance();
        Calendar lastDay = Calendar.getInstance();
        String[] selectionArgs;
        String fullPath;
        String dateTaken;

        // Clear array list first - new mCurrentIteration
        imagesArray.clear();

        // Holds each row's orientation and size until the next row is read.
        int imageOrientation;
        long imageSize;

        // Create calendar for previous mCurrentIteration
        rolledDate.add(Calendar.MONTH, (iter * -1));

        // Create object for first day of the month given in rolledDate
        firstDay.set(rolledDate.get(Calendar.YEAR), rolledDate.get(Calendar.MONTH),
                rolledDate.getActualMinimum(Calendar.DATE),
                rolledDate.getActualMinimum(Calendar.HOUR_OF_DAY), rolledDate.getActualMinimum(Calendar.MINUTE), rolledDate.getActualMinimum(Calendar.SECOND));

        // Create object for last day of the month given in rolledDate
        lastDay.set(rolledDate.get(Calendar.YEAR), rolledDate.get(Calendar.MONTH),
                rolledDate.getActualMaximum(Calendar.DATE),
                rolledDate.getActualMaximum(Calendar.HOUR_OF_DAY), rolledDate.getActualMaximum(Calendar.MINUTE), rolledDate.getActualMaximum(Calendar.SECOND));

        // Create selection arguments (month range)
        selectionArgs = new String[]{String.valueOf(firstDay.getTimeInMillis()), String.valueOf(lastDay.getTimeInMillis())};

        // Sorting by date taken, newest first, puts the most recent image at index 0, so the user
        // goes back in time within the month.
        Cursor cursor = cr.query(allImagesUri, projection, selection, selectionArgs, "datetaken DESC");

        // Insertion index, so rows are appended in the cursor's newest-first order.
        Integer idx = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // A row becomes an ImageEntry only if its file exists on disk and is larger
                    // than 10 KB (10240 bytes). Other rows are logged and dropped, so this list
                    // can be shorter than the row count that checkImagesCountInDatabase returns
                    // for the same month.
                    picCal = Calendar.getInstance();
                    // Grab cursor data to temporary values
                    fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    dateTaken = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    imageOrientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                    imageSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));

                    // Set image DataTaken to calendar object
                    picCal.setTimeInMillis(Long.parseLong(dateTaken));

                    // Skip files that do not exist or are too small
                    if ((fileExists(fullPath) == true) && (imageSize > 10 * 1024))
                        imagesArray.add(idx++, new ImageEntry(fullPath, picCal, imageSize, imageOrientation));
                    else
                        LogUtil.Log("File " + fullPath + " does not exist OR too small");

                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not it had any rows.
            cursor.close();
        }
        // Logs the month's iteration number and how many images passed the checks.
        LogUtil.Log(Log.DEBUG, TAG, "Iteration #" + iter + " size=" + imagesArray.size());
        // The same list that was passed in is returned, now holding that month's images.
        return imagesArray;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    //
    // Goes through the database and find only one image out of each month to display
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public ArrayList<MonthChooseEntry> getImagePerMonth(ArrayList<MonthChooseEntry> monthChooseEntries) {
        // Scratch list reused for every month probed. Only its first entry and its size are kept,
        // in the month entries.
        ArrayList<ImageEntry> imageEntries = new ArrayList<>();

        int iteration = 0;
        int fullIteration = 0;

        // Walks from this month backward. For example, with images only in months 0 and 2: month 0
        // is added, the search from 1 lands on 2 and adds it, and the search from 3 finds nothing
        // through 51, which ends the loop. The walk also stops once iteration reaches 1024.
        monthChooseEntries.clear();
        do {
            LogUtil.Log("iteration=" + iteration);
            iteration = getNextFullIteration(iteration, imageEntries);
            if (imageEntries.isEmpty() == false) {
                // Create MonthChooseEntry structure, save the first template Image,iteration and size of iteration
                MonthChooseEntry entry = new MonthChooseEntry(imageEntries.get(0), iteration, imageEntries.size());
                // fullIteration counts only the months that have images, so the entries are packed
                // with no gaps.
                monthChooseEntries.add(fullIteration, entry);
                fullIteration = fullIteration + 1;
            }
            iteration = iteration + 1;
        } while (imageEntries.isEmpty() == false && iteration < 1024);
        LogUtil.Log("iterationS=" + iteration);

        return monthChooseEntries;
    }

    /**
     * Checks on disk that the path stored in MediaStore still points to a file.
     */
    private boolean fileExists(String filePath) {
        java.io.File file = new java.io.File(filePath);
        return file.exists();
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Return images count in database for the given iteration
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private int checkImagesCountInDatabase(int iteration) {
        ContentResolver cr = getContentResolver();
        Uri allImagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Images.Media.DATE_TAKEN + " > ?  AND " + MediaStore.Images.Media.DATE_TAKEN + " < ? ";
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        Calendar rolledDate = Calendar.getInstance();
        Calendar firstDay = Calendar.getInstance();
        Calendar lastDay = Calendar.getInstance();

        // Create calendar for previous mCurrentIteration (negative value)
        rolledDate.add(Calendar.MONTH, (iteration * -1));

        // Create object for first day of the month given in rolledDate
        firstDay.set(rolledDate.get(Calendar.YEAR), rolledDate.get(Calendar.MONTH),
                rolledDate.getActualMinimum(Calendar.DATE),
                rolledDate.getActualMinimum(Calendar.HOUR_OF_DAY), rolledDate.getActualMinimum(Calendar.MINUTE), rolledDate.getActualMinimum(Calendar.SECOND));

        // Create object for last day of the month given in rolledDate
        lastDay.set(rolledDate.get(Calendar.YEAR), rolledDate.get(Calendar.MONTH),
                rolledDate.getActualMaximum(Calendar.DATE),
                rolledDate.getActualMaximum(Calendar.HOUR_OF_DAY), rolledDate.getActualMaximum(Calendar.MINUTE), rolledDate.getActualMaximum(Calendar.SECOND));

        // Create selection arguments (month range)
        String[] selectionArgs = new String[]{String.valueOf(firstDay.getTimeInMillis()), String.valueOf(lastDay.getTimeInMillis())};

        // The sort order has no effect on the count taken from this cursor.
        Cursor cursor = cr.query(allImagesUri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN);

        Integer answer;
        if (cursor == null)
            answer = 0;
        else {
            answer = cursor.getCount();
            cursor.close();
        }
        return answer;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // return total images count in current mCurrentIteration
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public static int getImagesCountInIteration() {
        // Total images in the current month, since every image sits in exactly one of the three
        // lists.
        return mPickedEntries.size() + mKeepEntries.size() + mTrashEntries.size();
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // return total images count in device
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private int getImagesCountInDevice() {
        // Counts all image rows in external storage, with no date window.
        ContentResolver cr = getContentResolver();
        Uri allImagesUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};

        Cursor cursor = cr.query(allImagesUri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN);

        Integer answer = cursor.getCount();
        cursor.close();

        return answer;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // return current image number (within a mCurrentIteration)
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public static int getImageNumberInIteration() {
        // One-based position of the front image within the month. For example, after 2 keeps and 3
        // trashes the front image is number 6.
        return (mKeepEntries.size() + mTrashEntries.size() + 1);
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Calculate the amount of volume (in MB) will be cleared from device
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private float getDisplayableVolumeToBeCleared() {
        // Sums the sizes of the trashed images and converts the total to MB. Any non-empty trash
        // is shown as at least 0.1 so that small files never read as 0, and an empty trash gives
        // 0.
        long totalVolumeBytes = 0;

        float answer = 0;
        if (mTrashEntries.size() > 0) {
            for (ImageEntry imageEntry : mTrashEntries)
                totalVolumeBytes = totalVolumeBytes + imageEntry.getImageSizeBytes();
            // Convert to MB value, at least 0.1MB
            answer = Math.max(ImageEntry.convertBytesToMBytes(totalVolumeBytes), 0.1f);
        }

        return answer;
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // User choose to trash image
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private void userChooseTrash(View v) {
        // Moves the front image to the front of the trash list. When nothing is left to pick, for
        // example after a late second drop, it does nothing.
        LogUtil.Log(Log.DEBUG, TAG, "Trash chosen");
        if (mPickedEntries.isEmpty() == false) {
            mTrashEntries.add(0, mPickedEntries.get(0));
            mPickedEntries.remove(0);

            mLastAction = eUserAction.USER_ACTION_TRASH;
            // Runs the shared end-of-choice handling, which checks for the end of the month and
            // refreshes the screen.
            userChoiceDone(v);
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // User choose to keep image
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private void userChooseKeep(View v) {
        // Same as trash but moves the front image into the keep list.
        LogUtil.Log(Log.DEBUG, TAG, "Keep chosen");
        if (mPickedEntries.isEmpty() == false) {
            mKeepEntries.add(0, mPickedEntries.get(0));
            mPickedEntries.remove(0);
            mLastAction = eUserAction.USER_ACTION_KEEP;
            // Runs the shared end-of-choice handling here too.
            userChoiceDone(v);
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // User choose to undo previous operation (keep/trash)
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private void userChooseUndo(View v) {
        // Takes back only the single last keep or trash, by moving index 0 of that list back to
        // the front of the picked list. Any other last action, or an empty source list, returns
        // without changing anything.
        LogUtil.Log(Log.DEBUG, TAG, "Undo click");
        // First check last choice
        if (mLastAction == eUserAction.USER_ACTION_KEEP) {
            if (mKeepEntries.isEmpty() == false) {
                // Add item to picked images array
                mPickedEntries.add(0, mKeepEntries.get(0));
                // Remove last item
                mKeepEntries.remove(0);
            } else
                // nothing to undo - return
                return;
        } else {
            if (mLastAction == eUserAction.USER_ACTION_TRASH) {
                if (mTrashEntries.isEmpty() == false) {
                    // Add item to picked images array
                    mPickedEntries.add(0, mTrashEntries.get(0));
                    // Remove last item
                    mTrashEntries.remove(0);
                } else
                    // Nothing to undo - return
                    return;
            } else
                // No previous action to undo - return
                return;
        }

        // Recording UNDO disables the undo button, so a second undo does nothing until a new
        // choice is made.
        mLastAction = eUserAction.USER_ACTION_UNDO;

        userChoiceDone(v);
    }

    /**
     * Describes the month that was just finished and checks whether any earlier month still has
     * images. It probes raw row counts from mCurrentIteration + 1 up to mCurrentIteration + 47,
     * stopping at the first month with rows. If none is found, the result is marked finished and
     * this activity ends.
     */
    private void showMonthFinishedActivity() {
        // Assume no images available for next month
        int nextMonthImages = 0;

        // The date is taken before the lists move on, so it names the month that was just swept.
        Calendar dateOfIteration = getDateOfIteration(mCurrentIteration);

        int iterator = mCurrentIteration + 1;
        // Search next months for any available images in sequential order
        do {
            nextMonthImages = checkImagesCountInDatabase(iterator);
            iterator += 1;
        } while (((iterator - mCurrentIteration) < EMPTY_ITERATIONS_ALLOWED) && nextMonthImages == 0);

        Intent i = new Intent(this, NextMonthActivity.class);
        // The month name uses a US locale, so it is always in English, whatever the device
        // language.
        i.putExtra("MONTH", dateOfIteration.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US));
        i.putExtra("YEAR", dateOfIteration.get(Calendar.YEAR));
        // mLastCleared is passed through convertBytesToMBytes and shown as at least 0.1 when it
        // is non-zero, so a small cleared amount never reads as 0. Exactly 0 is sent as 0.0.
        i.putExtra("cleared", (getLastCleared() == 0) ? 0.0f : Math.max(ImageEntry.convertBytesToMBytes(getLastCleared()), 0.1f));

        // finished is true only when the probe found no rows in any of the months it checked.
        i.putExtra("finished", nextMonthImages == 0);

        LogUtil.Log("Next month # of images=" + nextMonthImages);

        // Hides the front image while the next screen is in front of this one.
        mImageView.get(0).setVisibility(View.INVISIBLE);
        // NextMonthActivity is started here.
        startActivity(i);
        if (nextMonthImages == 0)
            finish();
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // User clicked on one of the keep/trash buttons, main action flow happen here
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private void userChoiceDone(View v) {
        // We reached the end, pickedEntries is empty
        if (mPickedEntries.isEmpty() == true) {
            // With both picked and trash empty, the month ends at once. Otherwise the user reviews
            // the trash first, and onResume shows the month-finished screen once they return,
            // because the flag is left false.
            if (mTrashEntries.isEmpty() == true) {
                showMonthFinishedActivity();
                mNextMonthActivityShown = true;
            } else {
                // User has unchecked trash images, so create intent and take him to review them
                Intent i = new Intent(v.getContext(), ViewTrash.class);

                // Trigger activity launch the intent
                v.getContext().startActivity(i);
                // In this case the next mCurrentIteration activity won't be shown...
                mNextMonthActivityShown = false;
            }
        }
        // Update UI
        invalidate(v);
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // Main UI update method
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    private void invalidate(View v) {
        // Post UI work as a message to View
        if (mTrashEntries.size() > 0) {
            // The indicator changes are posted to the view's message queue, so they run later on
            // the UI thread. By that time onDestroy may have set the views to null, which the
            // catch handles.
            v.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSmallTrashIndicator.setVisibility(View.VISIBLE);
                        mTrashIndicator.setVisibility(View.VISIBLE);
                        mTrashIndicator.setText(String.valueOf(mTrashEntries.size()));
                    } catch (NullPointerException e) {
                        LogUtil.Log("Null pointer, probably app closed while background thread still running...");
                    }
                }
            });
        } else {
            // Hides both trash indicators when the trash is empty.
            v.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mSmallTrashIndicator.setVisibility(View.INVISIBLE);
                        mTrashIndicator.setVisibility(View.INVISIBLE);
                    } catch (NullPointerException e) {
                        LogUtil.Log("Null pointer, probably app closed while background thread still running...");
                    }
                }
            });
        }


        // Set undo button enabled/disabled
        if (mLastAction == eUserAction.USER_ACTION_TRASH || mLastAction == eUserAction.USER_ACTION_KEEP)
            mUndoButton.setEnabled(true);
        else
            mUndoButton.setEnabled(false);

        textViewTop.setVisibility(View.VISIBLE);
        // Shows the MB that would be freed, as worked out by getDisplayableVolumeToBeCleared.
        mToClearCounter.setText(String.valueOf(getDisplayableVolumeToBeCleared()) + " MB");

        // Redraws the image stack from the current lists.
        mImageStack.invalidate();
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    //
    // onActivityResult will be invoked once any activity that was started for result
    // will finish
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        LogUtil.Log("onActivityResult(" + requestCode + "," + resultCode + ")");
        // The month list is cleared for any result, since it is rebuilt each time the calendar is
        // opened.
        if (requestCode == CHOOSE_MONTH_REQUEST) {
            monthChooseEntries.clear();
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // A missing extra falls back to month 0, the current month, and the search then
                // moves on to the first month with images.
                int iter = data.getIntExtra("result", 0);
                LogUtil.Log("iteration chosen=" + iter);
                // Call method to retrieve specific mCurrentIteration content and make sure its full mCurrentIteration
                // which means it has at least one image to display
                retrieveImagesForSpecificIteration(iter);
            }
            if (resultCode == RESULT_CANCELED) {
                // A cancelled choice leaves the current month and lists as they were.
                LogUtil.Log("Cancelled, no month chosen...");
            }
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    //
    // Main place holder drag listener
    // This listener sets main background color (red if trashing, green if keeping image)
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Decides keep or trash from where the drag ends, and tints the background by how far
            // it has moved from the center.
            ImageView frontImage = mImageView.get(0);

            // The center is recomputed for each event from the current display width.
            int center = getResources().getDisplayMetrics().widthPixels / 2;
            int barAlphaRed, barAlphaGreen;

            // Turns distance from the center into alpha. At the screen edge the red alpha reaches
            // 128 and the green alpha 156. Example with a center of 540: the red scale is 540 /
            // 128 = 4.22, so a drag at x = 270 gives alpha 270 / 4.22, which is 64.
            float alphaScaleRed = center / 128.0f;
            float alphaScaleGreen = center / 156.0f;

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Hide the current image immediately
                    frontImage.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                frontImage.setVisibility(View.INVISIBLE);
                            } catch (NullPointerException e) {
                                LogUtil.Log(Log.INFO, TAG, "Null pointer, probably app closed while background thread still running...");
                            }
                        }
                    });
                    // Starting from the center means a drag with no movement ends at the center
                    // and is treated as a click.
                    mLastLocationDrag = center;
                    LogUtil.Log("Drag Started");
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    // The decision made at the end of the drag uses this last tracked x.
                    mLastLocationDrag = (int) event.getX();
                    barAlphaRed = (int) (Math.abs(center - mLastLocationDrag) / alphaScaleRed);
                    barAlphaGreen = (int) (Math.abs(center - mLastLocationDrag) / alphaScaleGreen);

                    int color;
                    // The alpha goes in the top byte of the ARGB color, and the red or green value
                    // in the lower three bytes.
                    color = (barAlphaRed << 24);
                    if (center > mLastLocationDrag) {
                        // set red color
                        color = color | 0x00ff4763;
                    } else {
                        // set green color
                        color = (barAlphaGreen << 24) | 0x008ac24a;
                    }
                    // Applies the tint to the main view.
                    mainView.setBackgroundColor(color);
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    break;

                case DragEvent.ACTION_DROP:
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    LogUtil.Log("Drag Ended Location " + mLastLocationDrag);
                    // Example on a screen 1080 pixels wide: ending at 800 keeps and ending at 200
                    // trashes. Ending at 500 is in the unsure zone, so nothing changes and the
                    // image reappears. Ending at exactly 540 with no movement performs a click.
                    if (mLastLocationDrag > mKeepLeftBound) {
                        userChooseKeep(v);
                    } else if (mLastLocationDrag < mTrashRightBound) {
                        userChooseTrash(v);
                    } else if (mLastLocationDrag == mScreenCenter) {
                        // User click on the image viewer show the file name
                        frontImage.performClick();
                    }
                    // Restore background color
                    mainView.setBackgroundColor(Color.argb(0, 255, 255, 255));

                    // The front image is shown again only while there are images left to decide.
                    if (mPickedEntries.isEmpty() == false)
                        frontImage.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    frontImage.setVisibility(View.VISIBLE);
                                } catch (NullPointerException e) {
                                    LogUtil.Log(Log.INFO, TAG, "Null pointer, probably app closed while background thread still running...");
                                }
                            }
                        });
                    break;

                default:
                    break;
            }
            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // rest of the drag's events.
            return true;
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    //
    // User clicked trash top button - show trashed images
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    class TrashButtonTopClickListener implements ImageButton.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the trash review when anything is in the trash. Otherwise it shows a dialog
            // saying the trash is empty.
            if (getTrashEntries().size() != 0) {

                // User has unchecked trash images, so create intent and take him to review them
                Intent i = new Intent(v.getContext(), ViewTrash.class);

                // Trigger activity launch the intent
                v.getContext().startActivity(i);
            } else {
                // Prompt user that trash can is empty
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                // Setting Dialog Title
                alertDialog.setTitle("Info");
                // Setting Dialog Message
                alertDialog.setMessage("Your trash can is empty!\nPick some image to trash first...");

                // The dialog can only be closed with its button.
                alertDialog.setCancelable(false);
                // Setting Confirm Button
                alertDialog.setPositiveButton("Got It!", new AlertDialog.OnClickListener() {
                    // Nothing else to do; pressing the dialog's button closes it.
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
                // Showing Alert Message
                AlertDialog alert = alertDialog.create();
                // Shows the empty-trash dialog.
                alert.show();

            }
        }
    }

    /**
     * The bottom keep, trash and undo buttons call the same methods as the drag gestures, through
     * OnOneOffClickListener's onOneClick.
     */
    class KeepButtonBottomClickListener extends OnOneOffClickListener {
        @Override
        public void onOneClick(View v) {
            userChooseKeep(v);
        }
    }

    /**
     * Trashes the front image, the same as dragging it to the left.
     */
    class TrashButtonBottomClickListener extends OnOneOffClickListener {
        @Override
        public void onOneClick(View v) {
            userChooseTrash(v);
        }
    }

    /**
     * Takes back the last keep or trash.
     */
    class UndoButtonClickListener extends OnOneOffClickListener {
        @Override
        public void onOneClick(View v) {
            userChooseUndo(v);
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    //
    // User clicked "calendar" image button
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    class CalendarClickListener implements ImageButton.OnClickListener {
        /**
         * Builds the month list on the UI thread before starting the picker. This can probe up to
         * 1024 months, and the result comes back through onActivityResult.
         */
        @Override
        public void onClick(View v) {
            // Gather one image per month from the database
            getImagePerMonth(monthChooseEntries);
            // MonthChooseActivity is started for a result under the request code
            // CHOOSE_MONTH_REQUEST.
            Intent i = new Intent(v.getContext(), MonthChooseActivity.class);

            // Start activity for result iteration
            startActivityForResult(i, CHOOSE_MONTH_REQUEST);
        }
    }
}
