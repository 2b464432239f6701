/*
 * Resolves a Uri to a file path. File Uris give their path directly, media-provider documents are
 * looked up by id in the matching MediaStore table, and other content Uris are queried for their
 * DATA column.
 */
package us.feras.motion.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathFinder {
    private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

    /**
     * Returns the file path behind a file: or content: Uri, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            // Any other scheme, or none, yields null.
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri) && MEDIA_DOCUMENTS.equals(uri.getAuthority())) {
            // A media document id reads "<type>:<id>", e.g. "audio:42".
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            Uri contentUri;
            // Any type other than image or video is looked up as audio.
            switch (typeAndId[0]) {
                case "image":
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case "video":
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
            }
            // The id goes in as a selection argument, so "image:42" queries the images table for
            // _ID = 42.
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{typeAndId[1]});
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, and a null cursor, which query may
        // return, is skipped by the check below.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        // Also reached when the query finds no row.
        return null;
    }
}
