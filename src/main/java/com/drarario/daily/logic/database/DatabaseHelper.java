/*
 * ORMLite helper for the app's SQLite database. It creates the search-history and read-record
 * tables on first creation, and on upgrade adds the read-record table to databases from version 1.
 * The two DAOs are built lazily and cached in fields for the life of the helper. The framework
 * calls onUpgrade when the stored version is lower than DB_VERSION, so a schema change needs a
 * higher DB_VERSION and a matching branch in onUpgrade.
 */
package com.drarario.daily.logic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarario.daily.logic.post.read.ReadStatusProvider;
import com.drarario.daily.ui.search.history.SearchHistory;
import com.drarario.daily.util.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库辅助类
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // 标记
    private static final String TAG = "DatabaseHelper";
    /**
     * The file name of the database; changing it would start an empty database and leave the old
     * file unused.
     */
    private static final String DB_NAME = "android_mobile_drarario.db";
    /**
     * 该字段为自定义的数据库版本号, 用于控制数据库的升级,必须保持递增.
     */
    private static final int DB_VERSION = 2;

    public static final int VERSION_1 = 1; // 第一个版本
    public static final int VERSION_2 = 2; // 第二个版本
    public static final int VERSION_3 = 3; // 第三个版本

    /**
     * 历史表
     */
    private Dao<SearchHistory, String> historyDao = null;
    private Dao<ReadStatusProvider.ReadRecord, String> recordDao = null;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 创建表.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Each table is created on its own, and createTable swallows its error, so a failure on
        // the first table does not stop the second.
        createTable(connectionSource, SearchHistory.class);
        createTable(connectionSource, ReadStatusProvider.ReadRecord.class);

    }

    /**
     * A SQLException is logged and not rethrown, so the caller cannot tell that the table is
     * missing.
     */
    private void createTable(ConnectionSource connectionSource, Class clazz) {
		try {
            Logger.debug(TAG, "createTable: " + clazz.getSimpleName());
        	TableUtils.createTable(connectionSource, clazz);
        } catch (SQLException e) {
            Logger.error(TAG, "Can't create database", e);
        }
	}

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            // A fresh install gets both tables from onCreate; only a database still at version 1
            // lacks the read-record table, so upgrading from 1 to 2 creates it here.
            if (oldVersion <= VERSION_1) {
                createTable(connectionSource, ReadStatusProvider.ReadRecord.class);
            }
        } catch (Exception e) {
            Logger.error(DatabaseHelper.class.getName(), "Can't upgrade databases", e);
            // Rethrowing stops the open, so the stored version is not raised after a failed
            // upgrade. Errors inside createTable never reach this catch because that method
            // already handles them.
            throw new RuntimeException(e); // something went wrong, we can't
            // proceed
        }
    }

    /**
     * Builds the ALTER statement by plain string concatenation; an SQL error is logged and
     * swallowed.
     */
    private void renameTable(SQLiteDatabase db, String originTable, String targetTable) {
        String SQL = "ALTER TABLE " + originTable + " RENAME TO " + targetTable + ";";
        try {
            db.execSQL(SQL);
        } catch (android.database.SQLException e) {
            Logger.logException(TAG, e);
        }
    }

    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        String SQL = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";";
        try {
            db.execSQL(SQL);
        } catch (android.database.SQLException e) {
            Logger.logException(TAG, e);
            // A duplicate column means the column already exists, so that case is treated as done;
            // every error has already been logged above.
            if (e.getMessage().contains("duplicate column name")) {
                // noop, we have this status on local db already
            }
        }

    }


    /*
     * DAO
     */
    /**
     * 历史记录
     */
    public Dao<SearchHistory, String> getHistoryDao() throws SQLException {
        // The DAO is created on the first call and reused afterwards.
        if (historyDao == null) {
            historyDao = getDao(SearchHistory.class);
        }
        return historyDao;
    }

    public Dao<ReadStatusProvider.ReadRecord, String> getRecordDao() throws SQLException {
        if (recordDao == null) {
            recordDao = getDao(ReadStatusProvider.ReadRecord.class);
        }
        return recordDao;
    }

    /**
     * Close the database connections.
     */
    @Override
    public void close() {
        // Only the parent is closed; the cached DAO fields keep their values.
        super.close();
    }

}
