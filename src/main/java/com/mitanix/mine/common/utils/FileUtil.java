/*
 * Locates the app's folders on external storage (Mine and Mine/music), creating them when an
 * instance is made. It also resolves an image Uri returned by a picker to a file path through
 * MediaStore.
 */
package com.mitanix.mine.common.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * 应用在存储卡上的目录：Mine/ 与其下的 music/，创建时建好。
 */
public class FileUtil {
    public FileUtil() {
        // mkdirs creates Mine and music together; its result is ignored, so an existing folder is
        // fine.
        musicDir().mkdirs();
    }

    public File mineDir() {
        return new File(Environment.getExternalStorageDirectory(), "Mine");
    }

    public File musicDir() {
        return new File(mineDir(), "music");
    }

    /** 相册返回的 Uri 对应的文件路径 */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            // Document Uris carry an id like "image:42"; the part after the first colon is used as
            // the MediaStore image id to build a content Uri.
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id.substring(id.indexOf(':') + 1)));
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Null when the query returns no rows; the cursor is closed on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
