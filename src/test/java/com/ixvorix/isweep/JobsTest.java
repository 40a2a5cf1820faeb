/*
 * Each test drives the app as on a phone through Host. Host seeds a fresh media store with
 * generated JPEGs dated some months back, starts the launcher activity and settles the activity
 * stack after each tap. The assertions check MainActivity's static picked, keep and trash lists,
 * the extras and texts of the screens started, the media store's rows, and the notification
 * manager. Because Host resets MainActivity's and the service's statics, tests don't carry state
 * into each other.
 */
package com.ixvorix.isweep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** One test a job, through the app as it runs on a phone. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh Host.
     */
    private final Host host = new Host();

    /**
     * Reads a TextView's text as a String, for comparing with the expected labels.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsNewestMonthWithFirstRunScreenAndStartsReminders() throws Exception {
        // Two photos two months back, taken at 12:05 and 12:01, plus one five months back. The
        // sweep opens on the newest month, so it picks two, with the 12:05 photo in front.
        File newest = host.photo("new.jpg", 2, 5);
        host.photo("old.jpg", 2, 1);
        host.photo("older.jpg", 5, 1);
        // There is no ranBefore call here, so the app opens on the first-run screen; settling has
        // also run the reminder service it starts.
        Activity start = host.launch();
        assertTrue(start instanceof StartActivity);
        assertTrue(NotificationService.isServiceRunning());
        host.tap(R.id.startButton);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(2, MainActivity.getPickedEntries().size());
        assertEquals(newest.getPath(), MainActivity.getPickedEntries().get(0).getImageFilePath());
        assertNotNull(((ImageView) host.top().findViewById(R.id.imageView1)).getDrawable());

        // The new Host resets only statics and the media store. The preferences written by the
        // first launch survive, so this launch skips the first-run screen.
        Host again = new Host();
        again.photo("p.jpg", 0, 0);
        assertTrue(again.launch() instanceof MainActivity);
    }

    @Test
    public void keepMovesFrontPhotoToKept() throws Exception {
        // Two photos this month; keep moves the front one into the kept list and leaves one
        // picked, so the month isn't over yet.
        host.sweep(0, 0);
        ImageEntry front = MainActivity.getPickedEntries().get(0);
        host.tap(R.id.keepButtonBottom);
        assertEquals(front, MainActivity.getKeepEntries().get(0));
        assertEquals(1, MainActivity.getPickedEntries().size());
    }

    @Test
    public void trashMovesFrontPhotoToTrashAndUpdatesCounters() throws Exception {
        // After one trash, the counters show 1 item and the front photo's size followed by " MB".
        Activity main = host.sweep(0, 0);
        ImageEntry front = MainActivity.getPickedEntries().get(0);
        host.tap(R.id.trashButtonBottom);
        assertEquals(front, MainActivity.getTrashEntries().get(0));
        assertEquals("1", text(main, R.id.trashedItemsCounter));
        assertEquals(front.getImageSizeForDisplay() + " MB", text(main, R.id.toClearCounter));
    }

    @Test
    public void undoTakesBackLastChoice() throws Exception {
        Activity main = host.sweep(0, 0);
        ImageEntry front = MainActivity.getPickedEntries().get(0);
        // Undo stays disabled until a choice has been made, and is enabled after one.
        assertFalse(main.findViewById(R.id.undoButton).isEnabled());
        host.tap(R.id.trashButtonBottom);
        assertTrue(main.findViewById(R.id.undoButton).isEnabled());
        host.tap(R.id.undoButton);
        assertEquals(front, MainActivity.getPickedEntries().get(0));
        assertTrue(MainActivity.getTrashEntries().isEmpty());
    }

    @Test
    public void tapOnFrontPhotoOpensIt() throws Exception {
        // A tap on the front photo opens ViewImage with its path and taken text as extras. The
        // non-null drawable shows that the file decoded.
        host.sweep(0);
        ImageEntry front = MainActivity.getPickedEntries().get(0);
        host.tap(R.id.imageView1);
        Activity view = host.top();
        assertTrue(view instanceof ViewImage);
        assertEquals(front.getImageFilePath(), view.getIntent().getStringExtra("filepath"));
        assertEquals(front.getImageTakenOn(), view.getIntent().getStringExtra("taken"));
        assertNotNull(((ImageView) view.findViewById(R.id.fullImage)).getDrawable());
    }

    @Test
    public void calendarChoosesMonthAndBackCancels() throws Exception {
        // One photo this month and two photos three months back, so the month grid lists two
        // months. Back cancels the choice and keeps the current month's single photo picked.
        host.sweep(0, 3, 3);
        host.tap(R.id.calendarButton);
        Activity choose = host.top();
        assertTrue(choose instanceof MonthChooseActivity);
        GridView grid = choose.findViewById(R.id.gridChooseMonthView);
        assertEquals(2, grid.getAdapter().getCount());
        host.tap(R.id.backButton);
        assertEquals(1, MainActivity.getPickedEntries().size());

        host.tap(R.id.calendarButton);
        ((GridView) host.top().findViewById(R.id.gridChooseMonthView)).getChildAt(1)
                .findViewById(R.id.thumbImage1).performClick();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(2, MainActivity.getPickedEntries().size());
    }

    @Test
    public void trashReviewKeepsAllOrDeletesSelected() throws Exception {
        Activity main = host.sweep(0, 0, 0);
        // With an empty trash, the top trash button only raises a dialog and MainActivity stays on
        // top.
        host.tap(R.id.trashButtonTop);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(host.top() instanceof MainActivity);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // After one trash the review opens as ViewTrash. Its first cell already has a bitmap,
        // because settling waits for the thumbnail task.
        host.tap(R.id.trashButtonBottom);
        host.tap(R.id.trashButtonTop);
        assertTrue(host.top() instanceof ViewTrash);
        GridView grid = host.top().findViewById(R.id.gridTrashView);
        assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.trashThumbImage)).getDrawable()).getBitmap());
        // Keep all, confirmed with the positive button, returns to the same MainActivity instance,
        // empties the trash and moves that photo to the kept list.
        host.tap(R.id.keepAllButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertSame(main, host.top());
        assertTrue(MainActivity.getTrashEntries().isEmpty());
        assertEquals(1, MainActivity.getKeepEntries().size());

        ImageEntry a = MainActivity.getPickedEntries().get(0);
        ImageEntry b = MainActivity.getPickedEntries().get(1);
        // Trashing the last two photos of the month opens the trash review by itself, without the
        // top button.
        host.tap(R.id.trashButtonBottom);
        host.tap(R.id.trashButtonBottom);
        assertTrue(host.top() instanceof ViewTrash);
        // The big trash button removes both files and their media store rows, leaving only the
        // kept photo's row.
        host.tap(R.id.trashBigButton);
        assertFalse(new File(a.getImageFilePath()).exists());
        assertFalse(new File(b.getImageFilePath()).exists());
        try (Cursor rows = host.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
        Activity next = host.top();
        // Then NextMonthActivity opens with finished set, as no older photos remain, and with
        // cleared equal to both sizes in MB within 0.0001.
        assertTrue(next instanceof NextMonthActivity);
        assertTrue(next.getIntent().getBooleanExtra("finished", false));
        float cleared = ImageEntry.convertBytesToMBytes(a.getImageSizeBytes() + b.getImageSizeBytes());
        assertEquals(cleared, next.getIntent().getFloatExtra("cleared", -1), 0.0001);
    }

    @Test
    public void finishedMonthShowsNextMonthScreenThenLoadsNextMonth() throws Exception {
        // One photo this month and one two months back. Keeping the current one ends the month.
        // The next screen gets the current month's long US name, the year, 0 cleared since nothing
        // was deleted, and finished false since an older month remains. Its text reads month,
        // space, year, then " swept".
        host.sweep(0, 2);
        host.tap(R.id.keepButtonBottom);
        Activity next = host.top();
        assertTrue(next instanceof NextMonthActivity);
        Calendar now = Calendar.getInstance();
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US), next.getIntent().getStringExtra("MONTH"));
        assertEquals(now.get(Calendar.YEAR), next.getIntent().getIntExtra("YEAR", 0));
        assertEquals(0f, next.getIntent().getFloatExtra("cleared", -1), 0);
        assertFalse(next.getIntent().getBooleanExtra("finished", true));
        assertEquals(next.getIntent().getStringExtra("MONTH") + " " + now.get(Calendar.YEAR) + " swept", text(next, R.id.monthText));
        // Continue returns to MainActivity, which has now loaded the older month's single photo.
        host.tap(R.id.continueButton);
        Activity main = host.top();
        assertTrue(main instanceof MainActivity);
        assertEquals(1, MainActivity.getPickedEntries().size());

        // Keeping that photo ends the last month, so finished is true. This time MainActivity
        // finished itself, leaving only NextMonthActivity on the stack with the finished line
        // shown.
        host.tap(R.id.keepButtonBottom);
        assertTrue(host.top().getIntent().getBooleanExtra("finished", false));
        assertTrue(host.stack.size() == 1 && main.isDestroyed());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.finishedText).getVisibility());
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        // Back raises an "Exit?" dialog whose negative button is the one labelled Exit. Pressing
        // positive closes the dialog and leaves the activity running.
        Activity main = host.sweep(0);
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit?", shadowOf(dialog).getTitle().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void bootStartsReminderService() {
        // The boot broadcast is delivered on the main looper. The receiver records it and asks to
        // start the reminder service, which is only checked as a started intent here, not run.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BootStartUpReceiver.isBootReceived());
        assertEquals(NotificationService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reminderOpensMainActivityWhichCancelsIt() throws Exception {
        // Creating the service schedules the first reminder a week out, so idling one interval
        // posts it once. Its tap intent targets MainActivity, and opening the sweep then cancels
        // notification 1.
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        NotificationManager mgr = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NotificationService.REMINDER_INTERVAL_MS));
        Notification reminder = shadowOf(mgr).getNotification(1);
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        host.sweep(0);
        assertNull(shadowOf(mgr).getNotification(1));
    }
}
