/* Stand-in, not the real Presage ContentResolverWrapper: only the members ServiceUtils calls. */
package io.presage.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import io.presage.util.Logger;

/** A ContentResolver whose calls answer null / 0 instead of throwing when a provider is gone or refuses. */
public class ContentResolverWrapper {
    private static final String TAG = "ContentResolverWrapper";
    private final ContentResolver resolver;

    public ContentResolverWrapper(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (RuntimeException e) {
            Logger.error(TAG, "query failed: " + uri, e);
            return null;
        }
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            return resolver.update(uri, values, selection, selectionArgs);
        } catch (RuntimeException e) {
            Logger.error(TAG, "update failed: " + uri, e);
            return 0;
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            return resolver.delete(uri, selection, selectionArgs);
        } catch (RuntimeException e) {
            Logger.error(TAG, "delete failed: " + uri, e);
            return 0;
        }
    }
}
