/*
 * App-wide singleton helper for the "bustool.db" database, whose schema version comes from the
 * application object. Its create hook adds the MemberInfo table when missing. Its drop and update
 * hooks only call the empty base hooks, so an upgrade keeps existing tables and re-runs the create
 * step.
 */
package com.example.xdemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.xdemo.BaseApp;
import com.example.xdemo.beans.MemberInfo;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * @Description :当前default database
 */
public class DbHelper extends BaseDbHelper {
    private static DbHelper instance;

    /**
     * Lazily builds the single instance with the application context on the first call; later
     * calls return that same object.
     */
    public static synchronized DbHelper getHelper() {
        if (instance == null) {
            synchronized (BaseDbHelper.class) {
                if (instance == null)
                    instance = new DbHelper(BaseApp.getAppContext());
            }
        }
        return instance;
    }

    private DbHelper(Context context) {
        // Raising the version returned by the app makes the next open run onUpgrade instead of
        // onCreate.
        super(context, "bustool.db", null, BaseApp.getAppContext().getDbVersion());
    }

    @Override
    protected void executeDropSQLs(SQLiteDatabase sqLiteDatabase,
                                   ConnectionSource connectionSource) {
        super.executeDropSQLs(sqLiteDatabase, connectionSource);
    }

    @Override
    protected void executeCreateSQLs(SQLiteDatabase sqLiteDatabase,
                                     ConnectionSource connectionSource) {
        super.executeCreateSQLs(sqLiteDatabase, connectionSource);
        try {
            // Creates the table only when absent, so running this again on every upgrade is
            // harmless; a SQLException is printed and swallowed, so the callback still completes.
            TableUtils.createTableIfNotExists(connectionSource, MemberInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void executeUpdateSQLs(SQLiteDatabase sqLiteDatabase,
                                     ConnectionSource connectionSource) {
        super.executeUpdateSQLs(sqLiteDatabase, connectionSource);
    }

}
