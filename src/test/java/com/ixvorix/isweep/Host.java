package com.ixvorix.isweep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.View;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

/**
 * Plays the phone's part for the start command and the tests: a media store with photos, an
 * activity stack that starts what the app starts and hands results back, the services the app
 * starts, and waiting until background tasks and the main looper are done.
 */
class Host {
    final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final ArrayList<Integer> requestCodes = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    private static MediaProvider store;
    private File dir;

    /** A phone just started: the app's statics as in a new process, and an empty media store. */
    Host() {
        ReflectionHelpers.setStaticField(MainActivity.class, "mCurrentIteration", 0);
        ReflectionHelpers.setStaticField(MainActivity.class, "mNextMonthActivityShown", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "mLastCleared", 0L);
        ReflectionHelpers.setStaticField(NotificationService.class, "serviceRunning", false);
        // The last test's media store is shut, so that its database is closed.
        if (store != null) store.shutdown();
        store = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
    }

    /** Adds a photo file to the media store, taken at the given time. */
    void addPhoto(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Writes a noisy JPEG (well over 10 KB) taken monthsAgo months back (on the 2nd, at 12:minute) and adds it. */
    File photo(String name, int monthsAgo, int minute) throws Exception {
        if (dir == null) dir = Files.createTempDirectory("photos").toFile();
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(name.hashCode());
        for (int y = 0; y < 256; y++)
            for (int x = 0; x < 256; x++)
                image.setRGB(x, y, random.nextInt(0xffffff));
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        Calendar taken = Calendar.getInstance();
        taken.add(Calendar.MONTH, -monthsAgo);
        taken.set(Calendar.DAY_OF_MONTH, 2);
        taken.set(Calendar.HOUR_OF_DAY, 12);
        taken.set(Calendar.MINUTE, minute);
        addPhoto(file, taken.getTimeInMillis());
        return file;
    }

    /** Adds a photo for each month given (months back), then opens the app on the sweep. */
    Activity sweep(int... monthsAgo) throws Exception {
        for (int i = 0; i < monthsAgo.length; i++)
            photo("p" + i + ".jpg", monthsAgo[i], i);
        ranBefore();
        return launch();
    }

    /** Marks the app as run before, so that it opens on the sweep rather than the first-run screen. */
    void ranBefore() {
        app.getSharedPreferences(MainActivity.class.getName(), 0).edit().putString(app.getString(R.string.lastTimeRan), "before").commit();
    }

    void tap(int id) {
        top().findViewById(id).performClick();
        settle();
    }

    /** Drags the front photo and drops it at x. */
    void drag(float x) {
        View main = top().findViewById(R.id.mainPlaceHolder);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_ENDED}) {
            main.dispatchDragEvent(DragEvent.obtain(action, x, 0, 0, 0, 0, null, null, null, null, null, false));
        }
        settle();
    }

    /** Starts the app as the launcher does, with the activity the manifest names for it. */
    Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        stack.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
        requestCodes.add(-1);
        settle();
        return top();
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs background tasks and the main looper until nothing is left, following the app's starts and finishes. */
    void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (NotificationService.class.getName().equals(service.getComponent().getClassName())
                        && !NotificationService.isServiceRunning())
                    Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
            }
            ShadowActivity.IntentForResult started;
            while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause();
                stack.add(Robolectric.buildActivity(activityClass(started.intent), started.intent).setup());
                requestCodes.add(started.requestCode);
                below.stop();
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (!activity.isFinishing()) continue;
                boolean wasTop = i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (wasTop) gone.pause().stop();
                gone.destroy();
                changed = true;
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                    back.restart();
                    if (requestCode >= 0)
                        shadowOf(back.get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    back.resume().postResume();
                    // What it started while resuming is pushed on the next round, before it may be removed.
                    break;
                }
            }
        }
        // A second passes before the user's next step, so the one-off listeners take taps again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main looper until the AsyncTask threads are done and nothing is queued. */
    void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // Time moves on by a frame, so that layout passes run while a task waits for one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
