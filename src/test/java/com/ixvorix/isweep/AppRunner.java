package com.ixvorix.isweep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The start command: runs the app in Robolectric as a phone would, on the photos of -Dphotos=DIR,
 * then does the user's -Dsteps (comma separated) one by one and draws the screen after each into
 * PNGs under target/, one for each open activity. A step is a view id to tap (id#n for the n-th such
 * view, as in a grid), back, positive or negative (a dialog's buttons), drag:X (the front photo
 * dropped at x = X), idle:MS (time passes), or boot (the device starts). Exit in the exit dialog
 * ends the process, and so the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        File[] photos = new File(System.getProperty("photos", "photos")).listFiles();
        if (photos == null) throw new IllegalArgumentException("No folder " + System.getProperty("photos"));
        for (File photo : photos) {
            if (photo.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png)"))
                host.addPhoto(photo, photo.lastModified());
        }
        host.launch();
        show(host, 0, "start");
        String steps = System.getProperty("steps", "");
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            doStep(host, step.trim());
            host.settle();
            show(host, ++n, step);
        }
    }

    private static void doStep(Host host, String step) {
        Activity top = host.top();
        if (step.equals("back")) {
            top.onBackPressed();
        } else if (step.equals("positive") || step.equals("negative")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                    step.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (step.startsWith("drag:")) {
            host.drag(Float.parseFloat(step.substring(5)));
        } else if (step.startsWith("idle:")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
        } else if (step.equals("boot")) {
            host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        } else {
            String[] idAndIndex = (step + "#0").split("#");
            int id = top.getResources().getIdentifier(idAndIndex[0], "id", top.getPackageName());
            ArrayList<View> views = new ArrayList<>();
            find(top.getWindow().getDecorView(), id, views);
            views.get(Integer.parseInt(idAndIndex[1])).performClick();
        }
    }

    private static void find(View view, int id, ArrayList<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), id, found);
    }

    /**
     * Draws each activity of the stack into a PNG, the top one last and with a dialog over it if one
     * shows, and prints what shows.
     */
    private static void show(Host host, int n, String step) throws Exception {
        Activity top = host.top();
        System.out.println("== step " + n + " (" + step + "): " + (top == null ? "app closed" : top.getLocalClassName()));
        NotificationManager mgr = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification sbn : shadowOf(mgr).getActiveNotifications())
            System.out.println("   notification " + sbn.getId() + ": " + sbn.getNotification().extras.getCharSequence("android.text"));
        for (int i = 0; i < host.stack.size(); i++) {
            Activity activity = host.stack.get(i).get();
            View root = activity.getWindow().getDecorView();
            // Drawn as they end, since state animations (a check box's tick) don't run here.
            root.jumpDrawablesToCurrentState();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (activity == top && dialog != null && dialog.isShowing()) {
                View dialogRoot = dialog.getWindow().getDecorView();
                canvas.drawColor(0x80000000);
                canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
                dialogRoot.draw(canvas);
            }
            File png = new File("target", String.format(Locale.ROOT, "isweep-%02d-%d-%s.png", n, i, activity.getLocalClassName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   " + (activity == top ? "screen: " : "beneath: ") + png.getAbsolutePath());
        }
    }
}
