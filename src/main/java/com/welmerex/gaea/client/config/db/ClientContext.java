package com.welmerex.gaea.client.config.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.gaea.client.config.GlobalConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * One SQLite database file under the storage root's data/db folder: the system database or an
 * app's own. It can be closed and opened again.
 */
public class ClientContext {
    private SQLiteDatabase db = null;

    public ClientContext() {
    }

    /**
     * Opens data/db/fileName; create makes the file when it is missing. The user name and
     * password are not used by SQLite. appId names the app the database belongs to ("" for the
     * system database); the file is the same data/db folder either way. An open database is
     * closed first.
     */
    public boolean open(String fileName, boolean create, String user, String password, String appId) {
        close();
        String path = databasePath(fileName, create);
        int flags = create ? (SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY)
                : SQLiteDatabase.OPEN_READWRITE;
        try {
            db = SQLiteDatabase.openDatabase(path, null, flags);
        } catch (SQLException e) {
            Log.e("ClientContext", "open(): " + e.getMessage());
            db = null;
        }
        return db != null;
    }

    /**
     * The path of data/db/fileName under the storage root; makeFolder creates data/db when it is
     * missing.
     */
    public static String databasePath(String fileName, boolean makeFolder) {
        String dir = GlobalConfig.getFileRootPath() + "data/db/";
        File folder = new File(dir);
        if (makeFolder && !folder.exists()) {
            folder.mkdirs();
        }
        return dir + fileName;
    }

    private boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Runs one statement that returns no rows; false when the database is not open or the
     * statement fails.
     */
    public boolean execSQL(String sql) {
        return execSQL(sql, new Object[0]);
    }

    /**
     * Runs one statement with its values bound to the ? placeholders.
     */
    public boolean execSQL(String sql, Object[] args) {
        if (!isOpen() || sql == null) {
            return false;
        }
        try {
            db.execSQL(sql, args);
            return true;
        } catch (SQLException e) {
            Log.e("ClientContext", "execSQL(): " + e.getMessage());
            return false;
        }
    }

    /**
     * Runs a query. Row 0 of the result holds the column names; each later row holds one record
     * as a String[] in column order. The list is empty when the database is not open or the
     * query fails.
     */
    public ArrayList<String[]> query(String sql) {
        return query(sql, null);
    }

    /**
     * query with its values bound to the ? placeholders.
     */
    public ArrayList<String[]> query(String sql, String[] args) {
        if (!isOpen() || sql == null) {
            return new ArrayList<String[]>();
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            ArrayList<String[]> rows = new ArrayList<String[]>();
            rows.add(cursor.getColumnNames());
            addRows(cursor, rows);
            return rows;
        } catch (SQLException e) {
            Log.e("ClientContext", "query(): " + e.getMessage());
            return new ArrayList<String[]>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Adds each remaining row of the cursor to rows as a String[] in column order.
     */
    public static void addRows(Cursor cursor, ArrayList<String[]> rows) {
        int count = cursor.getColumnCount();
        while (cursor.moveToNext()) {
            String[] row = new String[count];
            for (int i = 0; i < count; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
        }
    }

    public boolean tableExists(String tableName) {
        if (!isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
                    new String[] { tableName });
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            Log.e("ClientContext", "tableExists(): " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
