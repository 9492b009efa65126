/*
 * Exposes one SQLite table through a content provider under the tv.welrevio.commondata authority.
 * Each operation maps the incoming URI to a table name with getTable. It then forwards the call to
 * the database object held by CommonDataDbHelper and returns that call's cursor, row count or new
 * row URI. The helper is created in onCreate, which the platform runs before any query, insert,
 * update or delete reaches this provider.
 */
package tv.welrevio.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.velbeno.store.database.CommonDataDbHelper;

public class CommonDataContentProvider extends ContentProvider {

    private CommonDataDbHelper database;

    /**
     * Only the t_background path is registered, with code 1; every other URI matches NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // 添加UriMatcher匹配规则
        uriMatcher.addURI("tv.welrevio.commondata",
                "t_background", 1);
    }

    /**
     * Returns the table for a matched URI, or an empty string for any URI with no rule; for
     * example, a t_background URI gives "t_background".
     */
    public static String getTable(Uri uri) {
        String tables = "";
        switch (uriMatcher.match(uri)) {
            case 1:
                tables = "t_background";
                break;
            default:
                break;
        }
        return tables;
    }


    @Override
    public boolean onCreate() {
        database = new CommonDataDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String tables = getTable(uri);
        Cursor cursor = database.database.query(tables, projection, selection,
                selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tables = getTable(uri);
        long id = database.database.insert(tables, null, values);
        // SQLite insert returns -1 on failure, which yields null; otherwise the row id is
        // appended, so id 5 on the t_background URI yields that URI ending in /5.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tables = getTable(uri);
        int num = database.database.delete(tables, selection, selectionArgs);
        return num;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String tables = getTable(uri);
        int num = database.database
                .update(tables, values, selection, selectionArgs);
        return num;
    }

}
