package com.welmerex.gaea.client.db.cache;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.gaea.client.config.db.ClientContext;

import java.util.ArrayList;

/**
 * The SQLite file behind the script cache object, under the storage root's data/db folder. The
 * connection is shared: close() closes it for every instance.
 */
public class SqlCacheDatabase {
    private static SQLiteDatabase db = null;

    /**
     * Opens (creating when missing) data/db/fileName and runs createSql, which makes the cache
     * table; when the table is already there that statement fails and is ignored.
     */
    public boolean open(String fileName, String createSql) {
        if (db != null && db.isOpen()) {
            return true;
        }
        try {
            db = SQLiteDatabase.openOrCreateDatabase(ClientContext.databasePath(fileName, true), null);
        } catch (SQLException e) {
            Log.e("SqlCacheDatabase", "open(): " + e.getMessage());
            db = null;
            return false;
        }
        if (createSql != null && createSql.length() > 0) {
            try {
                db.execSQL(createSql);
            } catch (SQLException e) {
                // the table exists already
            }
        }
        return true;
    }

    public static void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public boolean execute(String sql) {
        return execute(sql, new String[0]);
    }

    /**
     * Runs one statement with its ? parameters bound to args.
     */
    public boolean execute(String sql, String[] args) {
        if (db == null) {
            return false;
        }
        try {
            db.execSQL(sql, args);
            return true;
        } catch (SQLException e) {
            Log.e("SqlCacheDatabase", "execute(): " + e.getMessage());
            return false;
        }
    }

    /**
     * The rows of a query, each a String[] in column order, without a header row.
     */
    public ArrayList<String[]> queryRows(String sql) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        if (db == null) {
            return rows;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            ClientContext.addRows(cursor, rows);
        } catch (SQLException e) {
            Log.e("SqlCacheDatabase", "queryRows(): " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * The first column of the first row of a query, or null when there is no row.
     */
    public String queryValue(String sql) {
        ArrayList<String[]> rows = queryRows(sql);
        if (rows.size() == 0 || rows.get(0).length == 0) {
            return null;
        }
        return rows.get(0)[0];
    }
}
