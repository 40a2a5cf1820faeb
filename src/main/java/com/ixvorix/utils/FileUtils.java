package com.ixvorix.utils;

import android.content.Context;
import android.provider.MediaStore;

public class FileUtils {

    /**
     * Deletes an image through the media store, for when a plain File.delete is refused. The media
     * store removes its row for the path and the file itself. True when a row was deleted.
     */
    public static boolean deleteViaContentProvider(Context context, String path) {
        String where = MediaStore.Images.Media.DATA + " = ?";
        int deleted = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{path});
        LogUtil.Log("deleteViaContentProvider " + path + " rows=" + deleted);
        return deleted > 0;
    }
}
