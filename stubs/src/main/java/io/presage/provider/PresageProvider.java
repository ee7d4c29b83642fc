/*
 * Stand-in, not the real PresageProvider: only the members ServiceUtils calls. A working provider keeping its
 * rows in memory, one table per UriType.
 */
package io.presage.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables and their columns: SDK_BUILD (sdkbuild, seeded with BUILD), SDK_VERSION (sdkversion, seeded with
 * VERSION), APIKEY (package, apikey, update_time), the others k / v. PROFIG stands for the profig tables
 * (DATA_OPTIN_ABOVE_V_2_1 to ADS_OPTIN): a query lists their rows, a delete clears them. Booleans are stored
 * as 1 / 0. An update without selection of a row not there (same package / k) stores it. A selection is
 * `column = ?`, `column = "value"` or `column = 'value'`.
 */
public class PresageProvider extends ContentProvider {
    public static final int BUILD = 100;
    public static final String VERSION = "1.0.0";

    public enum UriType {
        SDK_BUILD("sdkbuild"), SDK_VERSION("sdkversion"), APIKEY("package", "apikey", "update_time"), AAID,
        // the profig tables, in one run
        DATA_OPTIN_ABOVE_V_2_1, MY_PROFIG_APIKEY, ADS_TIMEOUT, PROFIG_JSON, LAUNCH_OPTIN, ADS_OPTIN,
        PROFIG;

        final String[] columns;

        UriType(String... columns) {
            this.columns = columns.length == 0 ? new String[]{"k", "v"} : columns;
        }

        /** The column naming a row in an update, or null for one-column tables. */
        String key() {
            return columns.length > 1 ? columns[0] : null;
        }
    }

    private static final EnumSet<UriType> PROFIG_TABLES = EnumSet.range(UriType.DATA_OPTIN_ABOVE_V_2_1, UriType.ADS_OPTIN);
    private static final Pattern SELECTION = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:(\\?)|\"([^\"]*)\"|'([^']*)')\\s*");

    private final Map<UriType, List<Map<String, Object>>> tables = new EnumMap<>(UriType.class);

    public static Uri buildUri(UriType type, String authority) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(type.name().toLowerCase(Locale.ROOT)).build();
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".PresageProvider";
    }

    @Override
    public boolean onCreate() {
        for (UriType type : UriType.values()) {
            tables.put(type, new ArrayList<>());
        }
        tables.get(UriType.SDK_BUILD).add(row("sdkbuild", BUILD));
        tables.get(UriType.SDK_VERSION).add(row("sdkversion", VERSION));
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriType type = typeOf(uri);
        String[] columns = projection != null ? projection : type.columns;
        String[] where = parse(selection, selectionArgs);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (UriType table : type == UriType.PROFIG ? PROFIG_TABLES : EnumSet.of(type)) {
            for (Map<String, Object> row : tables.get(table)) {
                if (matches(row, where)) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        values[i] = row.get(columns[i]);
                    }
                    cursor.addRow(values);
                }
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<Map<String, Object>> table = writable(uri);
        table.add(toRow(values));
        return ContentUris.withAppendedId(uri, table.size() - 1);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriType type = typeOf(uri);
        List<Map<String, Object>> table = writable(uri);
        Map<String, Object> update = toRow(values);
        String[] where = parse(selection, selectionArgs);
        String key = type.key();
        int count = 0;
        for (Map<String, Object> row : table) {
            if (matches(row, where) && (key == null || !update.containsKey(key) || Objects.equals(update.get(key), row.get(key)))) {
                row.putAll(update);
                count++;
            }
        }
        if (count == 0 && selection == null) {
            table.add(update);
            count = 1;
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        UriType type = typeOf(uri);
        String[] where = parse(selection, selectionArgs);
        int count = 0;
        for (UriType table : type == UriType.PROFIG ? PROFIG_TABLES : EnumSet.of(type)) {
            for (Iterator<Map<String, Object>> it = tables.get(table).iterator(); it.hasNext(); ) {
                if (matches(it.next(), where)) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static UriType typeOf(Uri uri) {
        return UriType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
    }

    private List<Map<String, Object>> writable(Uri uri) {
        UriType type = typeOf(uri);
        if (type == UriType.PROFIG) {
            throw new IllegalArgumentException("PROFIG can only be queried or deleted: " + uri);
        }
        return tables.get(type);
    }

    private static Map<String, Object> row(String column, Object value) {
        Map<String, Object> row = new HashMap<>();
        row.put(column, value);
        return row;
    }

    private static Map<String, Object> toRow(ContentValues values) {
        Map<String, Object> row = new HashMap<>();
        for (String column : values.keySet()) {
            Object value = values.get(column);
            row.put(column, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
        }
        return row;
    }

    /** {column, value} of the selection, or null for none. */
    private static String[] parse(String selection, String[] selectionArgs) {
        if (selection == null) {
            return null;
        }
        Matcher m = SELECTION.matcher(selection);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported selection: " + selection);
        }
        String value = m.group(2) != null ? selectionArgs[0] : m.group(3) != null ? m.group(3) : m.group(4);
        return new String[]{m.group(1), value};
    }

    private static boolean matches(Map<String, Object> row, String[] where) {
        return where == null || Objects.equals(where[1], Objects.toString(row.get(where[0]), null));
    }
}
