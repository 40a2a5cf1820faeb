/*
 * Pairs a list of image entries with a list of image views and draws entry i into view i through
 * BitmapWorkerTask, hiding any view that has no entry. It also keeps the activity context and the
 * bitmap cache as statics that the worker tasks read. Only the first view takes input: a press
 * starts a drag, and a release opens ViewImage for the first entry.
 */
package com.ixvorix.isweep;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixvorix.utils.LogUtil;
import com.ixvorix.utils.OnOneOffClickListener;

import java.util.ArrayList;

public class FlicImageStack {
    private ArrayList<ImageEntry> imageListRef;
    private final ArrayList<ImageView> imageViews;
    private static Context activityContext;
    /**
     * Keyed by file path. With LruCache's default size of one per entry, it holds at most 5
     * bitmaps and evicts the least recently used.
     */
    public static LruCache<String, Bitmap> bmpCache;

    public FlicImageStack(Context context, ArrayList<ImageEntry> imageList, ArrayList<ImageView> imageViews) {
        this.imageListRef = imageList;
        this.imageViews = imageViews;
        FlicImageStack.activityContext = context;
        // Each new stack replaces the shared cache and context, which drops the bitmaps cached by
        // an earlier stack.
        bmpCache = new LruCache<String, Bitmap>(5);

        //set listeners
        imageViews.get(0).setOnClickListener(new StackShortClickListener());
        imageViews.get(0).setOnTouchListener(new StackTouchListener());
    }

    public void draw() {
        BitmapWorkerTask task;
        for (int i = 0; i < imageViews.size(); i++) {
            final ImageView view = imageViews.get(i);
            // Views past the end of the list, all of them once it is empty, are hidden so they do not
            // keep showing stale images.
            if (imageListRef.size() <= i) {
                view.post(new Runnable(){
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                continue;
            }
            // Only the view at index 0 is stamped, so only the front image gets a caption and, on
            // a cache miss, a progress dialog.
            task = new BitmapWorkerTask(view, imageListRef.get(i), MainActivity.getImageNumberInIteration(), MainActivity.getImagesCountInIteration(), i == 0);
            task.execute();
        }
    }


    public void invalidate() {
        draw();
    }

    public static Context getContext() {
        return activityContext;
    }

    private final class StackShortClickListener extends OnOneOffClickListener {
        @Override
        public void onOneClick(View v) {
            LogUtil.Log("StackShortClick");
            // With an empty list, the click does nothing.
            if (!imageListRef.isEmpty()) {
                Intent intent = new Intent(v.getContext(), ViewImage.class);
                intent.putExtra("filepath", imageListRef.get(0).getImageFilePath());
                intent.putExtra("taken", imageListRef.get(0).getImageTakenOn());
                intent.putExtra("angle", imageListRef.get(0).getOrientation());
                v.getContext().startActivity(intent);
            }
        }
    }

    private final class StackTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            LogUtil.Log("MotionEvent.ACTION=" + motionEvent.getAction());
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The view's tag becomes the drag's plain-text payload and is cast to
                // CharSequence, so the first view must carry a text tag.
                ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
                ClipData data = new ClipData(v.getTag().toString(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                View.DragShadowBuilder dragShadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, dragShadowBuilder, v, 0);
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                LogUtil.Log("MotionEvent.ACTION_UP");
                // A release becomes a click, so the one-off click listener opens the image. Move
                // events return true, so they are consumed here.
                v.performClick();
                return true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return false;
        }
    }




}
