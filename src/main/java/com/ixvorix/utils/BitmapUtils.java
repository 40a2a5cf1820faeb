package com.ixvorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Debug;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.File;

public class BitmapUtils  {

    /**
     * Protect against memory issues loading bitmaps into memory ...
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only images larger than the request in at least one dimension are subsampled. After a
        // failed bounds decode, outWidth and outHeight are -1 and the result stays 1.
        if (height > reqHeight || width > reqWidth) {
            try {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                    // Example: 4000x3000 requested at 200x200 gives half sizes 2000x1500. The loop
                    // doubles to 8, which decodes to 500x375, and stops because 1500 / 8 is not
                    // above 200.
                    inSampleSize *= 2;
                }
            } catch (ArithmeticException e) {
                LogUtil.Log("ArithmeticException=" + e.getMessage() + " inSampleSize=" + inSampleSize);
                Crashlytics.logException(e);
                // If a division fails, no subsampling is used.
                inSampleSize = 1;
            }
        }
        LogUtil.Log("inSampleSize=" + inSampleSize);
        return inSampleSize;
    }


    /////////////////////////////////////////////////////
    //
    // checkForEnoughMemory 4MB min 10% of total heap
    //
    /////////////////////////////////////////////////////
    public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bytesPerPixel)
    {
        final double minmem = 4 * 1024 * 1024;  // 4MB min 10% of total heap size
        long reqsize = bmpwidth * bmpheight * bytesPerPixel;

        long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
        // The padding is the larger of 4 MB and 10% of the max heap. A 256 MB heap reserves 25.6
        // MB, while a 32 MB heap gets the 4 MB floor.
        long memPadding = (long) Math.max(minmem, Runtime.getRuntime().maxMemory() * 0.1);

        // The bitmap fits only if the requested size plus the native heap already allocated plus
        // the padding stays below the Java max heap.
        if (reqsize + allocNativeHeap + memPadding < Runtime.getRuntime().maxMemory()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Decodes a sampled bitmap and scales it to fit inside the requested size.
     */
    public static Bitmap decodeSampledBitmapFromFile(final Context context, String file, int reqWidth, int reqHeight) {
        // First decode image dimensions only
        Bitmap scaledBitmap = null;
        boolean degrade = false;   // low memory fallback
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        // Calculate inSample size
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // options.inJustDecodeBounds done, so set to false
            options.inJustDecodeBounds = false;

            // The estimate is the subsampled size at the 4 bytes per pixel of ARGB_8888. When it does
            // not fit, decode as 16-bit RGB_565 with dithering, which takes half of that.
            if (!checkBitmapFitsInMemory(options.outWidth / options.inSampleSize, options.outHeight / options.inSampleSize, 4)) {
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                degrade = true;
                LogUtil.Log("Low memory,using degraded params");
            }

        // Need to consider relative width and height image - fit inside requested size
        float scaleX = options.outWidth / (float) reqWidth;
        float scaleY = options.outHeight / (float) reqHeight;
        // The larger ratio is taken from the full-size dimensions, so the aspect ratio holds and
        // both sides fit the box. For example, 4000x3000 into 400x400 gives scale 10.
        float scale = Math.max(scaleX, scaleY);

        try {
            try {
                // try use standard library method
                Bitmap bmp = BitmapFactory.decodeFile(file, options);
                // Choose smaller sized of the two scaling results to ensure that it fits. The decode
                // left the subsampled size in options, and times inSampleSize gives the full size.
                scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) (options.outWidth * options.inSampleSize / scale), (int) (options.outHeight * options.inSampleSize / scale), false);
            } catch (OutOfMemoryError e) {
                // Context may be null, in which case there is no toast, only the log and report.
                // Any failure here leaves the result null.
                if (context != null) {
                    Toast.makeText(context, "Not enough memory to display the image...Sorry!", Toast.LENGTH_LONG).show();
                }
                LogUtil.Log("Problem loading file " + file + " LowMem=" + degrade);
                Crashlytics.logException(e);
            } catch (Exception e) {
                if (context != null ) {
                    Toast.makeText(context, "There was a problem to display the image...Report submitted!", Toast.LENGTH_LONG).show();
                }
                LogUtil.Log("Problem loading file "+file+" File exists="+(new File(file)).exists()+" LowMem="+degrade);
                Crashlytics.logException(e);
            }
        } catch (Throwable t) {
            // NOP - no op
        }
        return scaledBitmap;
    }


    /**
     * Decodes a sampled bitmap, crops it to a square, rotates it by angle and scales it to the requested size.
     */
    public static Bitmap decodeSampleCropBitmapFromFile(final Context context, String file, int reqWidth, int reqHeight, int angle) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap scaledBitmap = null;
        boolean degrade = false;
        int picWidth, picHeight, x , y, w, h;
        options.inJustDecodeBounds = true;
        try {
            // If reading the bounds throws, the method returns null before any sampling.
            BitmapFactory.decodeFile(file, options);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }

        // calculate sample-size of prescaling needed
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // set to false and decode again
            options.inJustDecodeBounds = false;
            if (!checkBitmapFitsInMemory(options.outWidth / options.inSampleSize, options.outHeight / options.inSampleSize, 4)) {
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                degrade = true;
                LogUtil.Log("Low memory,using degraded params");
            }

        // Get image dimensions with the scaled pictured
        picWidth = options.outWidth / options.inSampleSize;
        picHeight = options.outHeight / options.inSampleSize;

        // The crop is a square of the shorter side. For 500x375 wider than reqWidth, x = (500 -
        // 375) / 2 = 62, so 62 columns are skipped on the left. When the width is not above
        // reqWidth, the square starts at x = 0.
        if (picWidth > picHeight) {   // landscape frame
            if (picWidth > reqWidth) {
                // Center crop the longer side here
                x = (picWidth - picHeight) / 2;    // x will skip the cropped number of pixels
            } else {
                x = 0;
            }
            y = 0;       // no vertical cropping
            w = picHeight;
            h = picHeight;
        } else {                      // portrait frame
            x = 0;
            if (picHeight > reqHeight) {
                // Center crop the longer side here
                y = (picHeight - picWidth) / 2;
            } else {
                y = 0;
            }
            w = picWidth;
            h = picWidth;
        }

        try {
            try {
                // try use standard library method
                Matrix matrix = new Matrix();
                // The rotation applies to the cropped square. Because the crop is square, any
                // multiple of 90 degrees keeps width and height equal.
                matrix.postRotate(angle);
                Bitmap bmp = Bitmap.createBitmap(BitmapFactory.decodeFile(file, options), x, y, w, h, matrix, false);

                // The result is forced to exactly reqWidth x reqHeight, so a non-square request
                // stretches the square crop.
                scaledBitmap = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, false);
            } catch (OutOfMemoryError e) {
                if (context != null) {
                    Toast.makeText(context, "Not enough memory to display an image...Sorry!", Toast.LENGTH_LONG).show();
                }
                LogUtil.Log("Low Memory!"+file+"xx="+x+" y="+y+" w="+w+" h="+h+" lowMem="+degrade);
                LogUtil.Log("Exception="+e.getCause()+" "+e.getMessage());
                Crashlytics.logException(e);
            } catch (Exception e) {
                if (context != null ) {
                    Toast.makeText(context, "There was a problem to display an image...Report submitted!", Toast.LENGTH_LONG).show();
                }
                LogUtil.Log("Problem loading file="+file+"xx="+x+" y="+y+" w="+w+" h="+h+" File exists="+(new File(file)).exists());
                LogUtil.Log("Exception="+e.getCause()+" "+e.getMessage());
                Crashlytics.logException(e);
            }
        } catch (Throwable t) {
            // NOP - no op
        }
        return scaledBitmap;
    }


    /**
     * @param inBmp   Image
     * @param inTxt    Text string
     * @param textSize   pixel size of the font
     * @return   new bitmap with string added
     */
    public static Bitmap putStringIntoBitmap(Bitmap inBmp, String inTxt, int textSize) {
        // getConfig can return null for some formats, in which case ARGB_8888 is used.
        Bitmap.Config bitmapConfig = inBmp.getConfig();

        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // Canvas needs a mutable bitmap, so drawing goes onto a mutable copy and inBmp is left
        // unchanged.
        Bitmap bmp = inBmp.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bmp);

        // new antialiased Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // text color - white
        paint.setColor(Color.rgb(255, 255, 255));
        // text size
        paint.setTextSize(textSize);
        // text shadow
        paint.setShadowLayer(2f, 1f, 2f,
                             Color.BLACK);

        // Draw text at bottom of tile. Centre it.
        Rect bounds = new Rect();
        paint.getTextBounds(inTxt, 0, inTxt.length(), bounds);
        int textx = (bmp.getWidth() - bounds.width()) / 2; // Get width of printed string
        // drawText places text by its baseline. On a 200-pixel-tall tile with 20-pixel-high text,
        // the baseline is at 180, one text height above the bottom.
        int texty = bmp.getHeight() - bounds.height(); // get bottom within Bitmap
        canvas.drawText(inTxt, textx, texty, paint);  // draw above of bot

        return bmp;
    }


}
