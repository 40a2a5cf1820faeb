/*
 * Decodes the photo named by the "filepath" extra, sampled to about the screen's size. It rotates
 * the photo by the "angle" extra into a new bitmap and shows it under a text with the path and the
 * "taken" extra on two lines.
 */
package com.ixvorix.isweep;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvorix.utils.BitmapUtils;
import com.ixvorix.utils.LogUtil;

/**
 * Shows one photo full screen, turned by its orientation angle, with its file and date taken.
 */
public class ViewImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.Log("onCreate Activity " + getLocalClassName());
        setContentView(R.layout.activity_view_image);

        String filePath = getIntent().getStringExtra("filepath");
        // Without an angle extra this is 0, which yields an unrotated copy.
        int angle = getIntent().getIntExtra("angle", 0);
        ((TextView) findViewById(R.id.takenText)).setText(filePath + "\n" + getIntent().getStringExtra("taken"));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sampling to the display's pixel size keeps memory bounded; if decoding gives null, the
        // image view stays empty.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(this, filePath, metrics.widthPixels, metrics.heightPixels);
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            ((ImageView) findViewById(R.id.fullImage)).setImageBitmap(
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false));
        }
    }
}
