/*
 * Loads one image entry's bitmap off the UI thread and shows it in an ImageView, sized to the gap
 * between two of MainActivity's text views. onPreExecute may open a progress dialog.
 * doInBackground measures the free area and calls mySampleCropBitmapFromFile, which checks the
 * shared FlicImageStack.bmpCache before decoding. onPostExecute shows the result and closes the
 * dialog. When stamp is set, the task also raises its thread priority and draws a caption onto the
 * bitmap.
 */
package com.ixvorix.isweep;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.ixvorix.utils.BitmapUtils;
import com.ixvorix.utils.LogUtil;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private final String TAG = "BitmapWorker";
    /**
     * Weak references let the view and entry be collected if the screen goes away while the task
     * runs, so each get() may return null.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<ImageEntry> entryReference;
    /**
     * imageNumber and totalImages are used only for the "(n/total)" part of the caption drawn when
     * stamp is set.
     */
    private boolean stamp;
    private int imageNumber;
    private int totalImages;
    ProgressDialog progressDialog;



    public BitmapWorkerTask(ImageView imageView, ImageEntry entry, int imageNumber, int totalImages, boolean stamp) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        entryReference = new WeakReference<ImageEntry>(entry);
        this.stamp = stamp;
        this.imageNumber = imageNumber;
        this.totalImages = totalImages;
        progressDialog = null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog appears only for a stamped task whose image is not cached yet, because a
        // cache hit returns quickly.
        if (stamp) {
            if (FlicImageStack.bmpCache.get(entryReference.get().getImageFilePath()) == null) {
                try {
                    progressDialog = ProgressDialog.show(imageViewReference.get().getContext(), "Wait a moment", "Grabbing your images...", true);
                } catch (Exception e) {
                    // If the dialog cannot be shown, the exception is reported and progressDialog
                    // stays null, so the later dismiss does nothing.
                    Crashlytics.logException(e);
                }
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        Bitmap bmpTemp = null;

        if (stamp) {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        }

        // scale is the display density. It turns dp values into pixels: the 30dp margin, the 180dp
        // base side and the caption text sizes.
        float scale = FlicImageStack.getContext().getResources().getDisplayMetrics().density;

        int cropImageSizeForDensity;
        int freeHeight;
        int i;
        try {
            // A NullPointerException here means MainActivity's static views are gone. The task
            // then returns null, and onPostExecute only logs.
            freeHeight = MainActivity.textViewBottom.getTop() - MainActivity.textViewTop.getBottom() - (int) (30 * scale);
        } catch (NullPointerException e) {
            LogUtil.Log("Exception " + e.getMessage() + " Probably app closed");
            e.printStackTrace();
            return null;
        }
        // wait until the layout has been measured
        for (i = 0; freeHeight == 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                freeHeight = MainActivity.textViewBottom.getTop() - MainActivity.textViewTop.getBottom() - (int) (30 * scale);
            } catch (NullPointerException e) {
                LogUtil.Log("Exception " + e.getMessage() + " Probably app closed" + ".i=" + i);
                e.printStackTrace();
                return null;
            }
            LogUtil.Log("retry height #" + i);
        }

        // The base side is 180dp in pixels, for example 360 at density 2.
        cropImageSizeForDensity = (int)(180*scale);
        int displayWidth;

                try {
                    // Available width is the screen width minus the main view's left and right
                    // padding.
                    displayWidth = FlicImageStack.getContext().getResources().getDisplayMetrics().widthPixels - MainActivity.mainView.getPaddingRight() - MainActivity.mainView.getPaddingLeft();
                } catch (NullPointerException e) {
                    LogUtil.Log("Exception " + e.getMessage() + " Probably app closed");
                    e.printStackTrace();
                    return null;
                }
               // The target side is the smaller of free height and width, and targetScale
               // stretches the base to it. For example, with height 900, width 1000 and base 360,
               // targetScale is 2.5 and the decode is 900x900.
               int targetSide = Math.min(freeHeight, displayWidth);
               float targetScale = (float)targetSide / cropImageSizeForDensity;
               bmpTemp = mySampleCropBitmapFromFile(null, entryReference.get(),
            cropImageSizeForDensity, cropImageSizeForDensity, targetScale, scale, this.stamp);

        return bmpTemp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        final ImageView imageView = imageViewReference.get();
        if (bitmap != null) {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            if (imageView != null) {
                LogUtil.Log("There was a problem to display an image...Report submitted!");
            }
        }
        // Runs whether or not a bitmap arrived, so a dialog opened in onPreExecute never stays up.
        dissmissProgressDialog();

    }



    /**
     * Returns the cached bitmap for the entry's path, or decodes one at reqWidth and reqHeight
     * times targetScale and caches it. For example, base 360 with targetScale 2.5 gives 900x900.
     * Returns null for a null entry or a failed decode, and a failed decode is not cached, so the
     * next run tries again.
     */
    public Bitmap mySampleCropBitmapFromFile(Context context, ImageEntry imageEntry, int reqWidth, int reqHeight, float targetScale, float scaleDensity, boolean stamp) {
        Bitmap bmpTemp = null;

        if (imageEntry != null) {
            bmpTemp = FlicImageStack.bmpCache.get(imageEntry.getImageFilePath());
            if (bmpTemp == null) {
                bmpTemp = BitmapUtils.decodeSampleCropBitmapFromFile(context, imageEntry.getImageFilePath(), (int)(reqWidth * targetScale), (int)(reqHeight * targetScale), imageEntry.getOrientation());
                if (bmpTemp == null) return null;
                FlicImageStack.bmpCache.put(imageEntry.getImageFilePath(), bmpTemp);
            }
            // The caption is added after the cache lookup, so it uses the current imageNumber and
            // totalImages on every run. A bitmap at least reqWidth wide gets size, date and
            // position at 18dp text; a narrower one gets only the size at 9dp.
            if (stamp) {
                if (bmpTemp.getWidth() >= reqWidth) {
                    bmpTemp = BitmapUtils.putStringIntoBitmap(bmpTemp, imageEntry.getImageSizeForDisplay() + "MB" + " - " + imageEntry.getImageTakenOn() + " (" + imageNumber + "/" + totalImages + ")", (int) (scaleDensity * 18));
                } else {
                    bmpTemp = BitmapUtils.putStringIntoBitmap(bmpTemp, imageEntry.getImageSizeForDisplay() + "MB", (int) (scaleDensity * 9));
                }
            }
        }
        return bmpTemp;
    }

    public void dissmissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

    }

}
