/*
 * Base ORMLite open helper whose create and upgrade callbacks only delegate to three protected
 * hooks, which do nothing here and are meant to be overridden. On a fresh database only the create
 * hook runs. On a version change the hooks run in a fixed order: drop, then create, then update,
 * whatever the old and new version numbers are. Separately, a static routine copies an app
 * database file from the app's private databases directory to the shared storage path from
 * FileUtils.
 */
package com.example.xdemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.xdemo.BaseApp;
import com.example.xdemo.util.FileUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class BaseDbHelper extends OrmLiteSqliteOpenHelper {

    public static final String TAG = "DBHelper";

    /**
     * 提供给子类进行构造调用的抽象构造函数
     *
     * @param context           Context
     * @param db_name           db_name
     * @param factory           CursorFactory
     * @param db_currentVersion db_currentVersion
     */
    protected BaseDbHelper(Context context, String db_name,
                           SQLiteDatabase.CursorFactory factory, int db_currentVersion) {
        // The version passed here is what the underlying SQLiteOpenHelper compares with the stored
        // one to decide between onCreate and onUpgrade when the database is first opened.
        super(context, db_name, factory, db_currentVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
                         ConnectionSource connectionSource) {
        executeCreateSQLs(sqLiteDatabase, connectionSource);
        Log.d(TAG, "DBOnCreate: ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int old_version, int new_version) {
        // Dropping first lets create rebuild the tables from scratch, and update then runs against
        // the new schema; old_version and new_version are only logged, so every version change
        // takes this same path.
        executeDropSQLs(sqLiteDatabase, connectionSource);
        executeCreateSQLs(sqLiteDatabase, connectionSource);
        executeUpdateSQLs(sqLiteDatabase, connectionSource);
        Log.d(TAG, "DBOnUpgrade: oldVersion=" + old_version + "; newVersion="
                + new_version);
    }

    /**
     * 备份数据库文件名dbName_cp.db
     *
     * @param dbName model名对应的表名
     * @return 备份数据库绝对路径
     */
    public static String copyDatabase(String dbName) {
        // Uses the database name as the backup name too, e.g. "bustool" is copied to "<storage
        // path>/bustool_cp.db".
        return copyDatabase(dbName, dbName);
    }

    /**
     * @param dbName model名对应的表名
     * @param backup 备份数据库文件名
     * @return 备份数据库绝对路径
     */
    public static String copyDatabase(String dbName, String backup) {
        String packageName = BaseApp.getAppContext().getPackageName();
        // ".db" is appended here, so dbName must be given without an extension.
        String inFileName = "/data/data/" + packageName + "/databases/"
                + dbName + ".db";
        File dbFile = new File(inFileName);
        String outFileName = FileUtils.getStoragePath() + File.separator
                + backup + "_cp.db";
        File backupFile = new File(outFileName);
        // When the source file does not exist nothing is written, yet the output path is still
        // returned; an IOException is printed and swallowed, so the return value does not show
        // whether a copy was made.
        if (dbFile.exists()) {
            // 创建文件，并得到fileInputStream的文件通道
            try (FileOutputStream fileOutputStream = new FileOutputStream(
                    backupFile);
                 FileInputStream fileInputStream = new FileInputStream(dbFile)) {
                FileChannel outChannel = fileOutputStream.getChannel();
                FileChannel inChannel = fileInputStream.getChannel();
                // 将fileInputStream通道的数据写入fileOutputStream
                inChannel.transferTo(0, dbFile.length(), outChannel);
            } catch (IOException iox) {
                iox.printStackTrace();
            }
        }
        return outFileName;
    }

    /**
     * The three hooks are empty; subclasses override them to drop, create or alter their tables.
     */
    protected void executeDropSQLs(SQLiteDatabase sqLiteDatabase,
                                   ConnectionSource connectionSource) {

    }

    protected void executeCreateSQLs(SQLiteDatabase sqLiteDatabase,
                                     ConnectionSource connectionSource) {

    }

    protected void executeUpdateSQLs(SQLiteDatabase sqLiteDatabase,
                                     ConnectionSource connectionSource) {

    }

}
