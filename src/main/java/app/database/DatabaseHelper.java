/*
 * Opens a named SQLite database at version 1 through AppHelper.context. Its callbacks are empty,
 * so a new file gets no tables and version changes leave existing data untouched.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.billing.AppHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(String databaseName) {
        super(AppHelper.context, databaseName, null, 1);
    }
    @Override public void onCreate(SQLiteDatabase db) {}
    @Override public void onDowngrade(SQLiteDatabase db,
            int oldVersion, int newVersion) {}
    @Override public void onUpgrade(SQLiteDatabase db,
            int oldVersion, int newVersion) {}
}
