/*
 * Stand-in for the local-database part of the native library (qihuadll). The library keeps the
 * client's SQLite database and hands the Java code result handles: DBExecSql runs one statement and
 * returns a handle (0 on failure), rows are read by (handle, row, column), and DBRelease frees it.
 * Here the database is opened with android.database.sqlite and the schema comes from
 * assets/qihua_schema.sql, which ships with the app.
 */
package com.ixvivik.qihua.nativestub;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeDb {

    private static final NativeDb INSTANCE = new NativeDb();

    private SQLiteDatabase db;
    private final Map<Long, List<String[]>> results = new HashMap<Long, List<String[]>>();
    private long nextHandle = 1;

    public static NativeDb get() {
        return INSTANCE;
    }

    /** SetDatabase: opens (creating if needed) the file and makes sure the schema is there. */
    public synchronized int open(String path) {
        close();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            for (String statement : schemaStatements()) {
                db.execSQL(statement);
            }
            return 1;
        } catch (RuntimeException e) {
            e.printStackTrace();
            db = null;
            return 0;
        }
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
        results.clear();
    }

    public synchronized boolean isOpen() {
        return db != null;
    }

    /** JNIDBExecSql: a SELECT is read whole into the result; any other statement gets an empty one. */
    public synchronized long exec(String sql) {
        if (db == null || sql == null) {
            return 0;
        }
        List<String[]> rows = new ArrayList<String[]>();
        try {
            String head = sql.trim().toLowerCase();
            if (head.startsWith("select") || head.startsWith("pragma") || head.startsWith("with")) {
                Cursor cursor = db.rawQuery(sql, null);
                try {
                    int columns = cursor.getColumnCount();
                    while (cursor.moveToNext()) {
                        String[] row = new String[columns];
                        for (int i = 0; i < columns; i++) {
                            row[i] = cursor.getString(i);
                        }
                        rows.add(row);
                    }
                } finally {
                    cursor.close();
                }
            } else {
                db.execSQL(sql);
            }
        } catch (RuntimeException e) {
            System.err.println("DBExecSql failed: " + e.getMessage() + " [" + sql + "]");
            return 0;
        }
        long handle = nextHandle++;
        results.put(handle, rows);
        return handle;
    }

    public synchronized int count(long handle) {
        List<String[]> rows = results.get(handle);
        return rows == null ? 0 : rows.size();
    }

    /** DBGetStrValue: NULL and out-of-range cells read as "". */
    public synchronized String string(long handle, int row, int column) {
        List<String[]> rows = results.get(handle);
        if (rows == null || row < 0 || row >= rows.size() || column < 0 || column >= rows.get(row).length) {
            return "";
        }
        String value = rows.get(row)[column];
        return value == null ? "" : value;
    }

    /** DBGetIntValue: the leading integer of the cell, as SQLite's column_int reads text; 0 when none. */
    public synchronized int integer(long handle, int row, int column) {
        String value = string(handle, row, column).trim();
        int end = 0;
        if (end < value.length() && (value.charAt(end) == '-' || value.charAt(end) == '+')) {
            end++;
        }
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        try {
            return (int) Long.parseLong(value.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized int release(long handle) {
        return results.remove(handle) == null ? 0 : 1;
    }

    /** For the server stand-in, which writes what the real server would sync into the tables. */
    public synchronized void write(String sql, Object... args) {
        if (db != null) {
            db.execSQL(sql, args);
        }
    }

    /** For the server stand-in: inserts a row and answers its rowid. */
    public synchronized long insert(String sql, Object... args) {
        write(sql, args);
        return lastInsertId();
    }

    /** The rowid of the row this connection inserted last (0 without a database). */
    public synchronized long lastInsertId() {
        List<String[]> rows = read("SELECT last_insert_rowid()");
        return rows.isEmpty() ? 0 : Long.parseLong(rows.get(0)[0]);
    }

    /** For the server stand-in: the rows of a query with bound arguments. */
    public synchronized List<String[]> read(String sql, String... args) {
        List<String[]> rows = new ArrayList<String[]>();
        if (db == null) {
            return rows;
        }
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Runs the body inside one transaction, as the native sync does. */
    public synchronized void transaction(Runnable body) {
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            body.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<String> schemaStatements() {
        List<String> statements = new ArrayList<String>();
        StringBuilder text = new StringBuilder();
        for (String line : readSchema().split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("--")) {
                continue;
            }
            text.append(line).append('\n');
        }
        for (String statement : text.toString().split(";")) {
            if (statement.trim().length() > 0) {
                statements.add(statement.trim());
            }
        }
        return statements;
    }

    private static String readSchema() {
        try {
            InputStream in = RuntimeEnvironment.getApplication().getAssets().open("qihua_schema.sql");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("assets/qihua_schema.sql is missing", e);
        }
    }
}
