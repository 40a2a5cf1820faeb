/*
 * Holds one photo's file path, capture date, byte size and orientation, plus a selection flag and
 * an untyped app-data slot, and formats the date and size for display.
 */
package com.ixvorix.isweep;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ImageEntry {
    private String imageFilePath;
    private Calendar imageTakenOn;
    private long imageSizeBytes;
    private int orientation;
    private Object appData;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getImageSizeBytes() {
        return imageSizeBytes;
    }

    public ImageEntry(String filePath, Calendar imageTakenOn, long imageSizeBytes, int orientation) {
        this.imageFilePath = filePath;
        this.imageTakenOn = imageTakenOn;
        this.imageSizeBytes = imageSizeBytes;
        this.orientation = orientation;
        this.appData = null;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public String getImageTakenOn() {
        // Gives month abbreviation, day and year. imageTakenOn must be non-null.
        SimpleDateFormat date = new SimpleDateFormat("MMM d yyy");
        return date.format(imageTakenOn.getTime());
    }

    public String getImageMonth() {
        SimpleDateFormat date = new SimpleDateFormat("MMM yyy");
        return date.format(imageTakenOn.getTime());
    }

    /**
     * Rounds to one decimal of decimal megabytes. For example, 2,345,678 bytes is 23.45678 tenths,
     * which rounds to 23 and is returned as 2.3.
     */
    public static Float convertBytesToMBytes (long imageSizeBytes) {
        float tenthsOfMByte;
        tenthsOfMByte = imageSizeBytes/ 100000f;
        return (float) Math.round(tenthsOfMByte) /10;
    }

    public Float getImageSizeForDisplay() {
        // Anything under 50,000 bytes would round to 0.0, so the display value never drops below
        // 0.1.
        return  Math.max(convertBytesToMBytes(imageSizeBytes), 0.1f);
    }

    public int getOrientation() {
        return orientation;
    }


    public Object getAppData() {
        return appData;
    }

    public void setAppData(Object appData) {
        this.appData = appData;
    }

}
