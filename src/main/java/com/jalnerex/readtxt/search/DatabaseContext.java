/*
 * Context wrapper that puts SQLite database files in a database folder under the app's external
 * files dir, falling back to the internal files dir when that is unavailable. Both
 * openOrCreateDatabase overrides resolve the path through getDatabasePath, so databases opened
 * through this context land there.
 */
package com.jalnerex.readtxt.search;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File result = null;
        try {
            // getExternalFilesDir returns null when shared storage is not mounted, hence the
            // fallback.
            File dir = getExternalFilesDir(null);
            if (dir == null) {
                dir = getFilesDir();
            }
            Log.e(getClass().getSimpleName(), dir.getAbsolutePath());
            // dir已经指向要保存的数据库目录，若不存在，创建该目录
            dir = new File(dir, "database");
            Log.e(getClass().getSimpleName(), dir.getAbsolutePath());
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(getClass().getSimpleName(), "database dir initialize failed");
            }
            result = new File(dir, name);// new一个文件用以保存数据库
            Log.e(getClass().getSimpleName(), result.getAbsolutePath());

            // Creates an empty file up front; an IOException here makes the method return null.
            if (!result.exists() && !result.createNewFile()) {
                Log.e(getClass().getSimpleName(), "db file initialize failed");
            }

        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // mode and factory are ignored; the database opens with default flags and no cursor
        // factory.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return db;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Same as the overload above; errorHandler is ignored as well.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        return db;
    }
}
