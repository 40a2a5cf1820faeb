/*
 * Posts a sweep reminder once per interval for as long as the service exists, using a Handler on
 * the thread that creates the service. onCreate sets the static running flag and schedules the
 * first run a full interval later. Each run posts the notification and then schedules itself
 * again. onDestroy removes the pending run and clears the flag. The static flag lets other code,
 * such as the test host, see whether an instance exists without binding to it.
 */
package com.ixvorix.isweep;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixvorix.utils.LogUtil;

/**
 * Reminds the user to sweep: while it runs, it posts notification 1 every REMINDER_INTERVAL_MS.
 * A tap on the notification opens MainActivity, which cancels it.
 */
public class NotificationService extends Service {
    static final int NOTIFICATION_ID = 1;
    /**
     * 7 × 24 × 60 × 60 = 604800 seconds, times 1000L gives 604,800,000 ms, computed as a long.
     */
    static final long REMINDER_INTERVAL_MS = 7 * 24 * 60 * 60 * 1000L;   // a week

    /**
     * Static, so it describes the process rather than one instance; it is true only between
     * onCreate and onDestroy.
     */
    private static boolean serviceRunning = false;
    private final Handler handler = new Handler();
    private final Runnable reminder = new Runnable() {
        @Override
        public void run() {
            showReminder();
            // Reposting this same Runnable is what keeps the loop going; removing it in onDestroy
            // is the only thing that stops it.
            handler.postDelayed(this, REMINDER_INTERVAL_MS);
        }
    };

    public static boolean isServiceRunning() {
        return serviceRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.Log("NotificationService.onCreate");
        serviceRunning = true;
        // The first reminder comes one whole interval after creation, not at once.
        handler.postDelayed(reminder, REMINDER_INTERVAL_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.Log("NotificationService.onDestroy");
        handler.removeCallbacks(reminder);
        serviceRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can't be bound, only started.
        return null;
    }

    private void showReminder() {
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
        // its extras, instead of creating one per reminder.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.reminder_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes each new reminder replace the last one rather than stack up, and it
        // is the id that gets cancelled later.
        mgr.notify(NOTIFICATION_ID, notification);
    }
}
