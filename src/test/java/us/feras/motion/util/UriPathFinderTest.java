/*
 * Checks UriPathFinder.getPath on file, media-store, documents and web URIs. A test content
 * provider under MediaStore.AUTHORITY answers every query with one path that shows which id or
 * selection it was asked for, so each expected path traces how the URI was resolved.
 */
package us.feras.motion.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UriPathFinderTest {

    /**
     * The media store: a row's file is /music/<last path segment or the id asked for>.mp3.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Without selection args the id is the URI's last segment, as in "7"; with them it is
            // the selection text followed by the first arg, so "_id=?" and "42" give
            // "/music/_id=?42.mp3".
            String id = selectionArgs == null ? uri.getLastPathSegment() : selection + selectionArgs[0];
            cursor.addRow(new Object[]{"/music/" + id + ".mp3"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void findsFileBehindFileMediaAndDocumentUris() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ResolveInfo documents = new ResolveInfo();
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.providers.media.documents";
        // A provider resolving the documents interface with the media documents authority is
        // registered so that the built URI counts as a documents URI.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);

        assertEquals("/sdcard/song.mp3", UriPathFinder.getPath(context, Uri.parse("file:///sdcard/song.mp3")));
        assertEquals("/music/7.mp3", UriPathFinder.getPath(context, Uri.parse("content://media/external/audio/media/7")));
        // The document id "audio:42" reaches the provider as selection "_id=?" with argument "42".
        assertEquals("/music/_id=?42.mp3", UriPathFinder.getPath(context,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "audio:42")));
        // A URI that is neither file, content nor a known document yields null.
        assertNull(UriPathFinder.getPath(context, Uri.parse("http://example.com/song.mp3")));
    }
}
