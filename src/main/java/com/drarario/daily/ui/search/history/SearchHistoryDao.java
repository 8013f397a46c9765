/*
 * Reads and writes search history records through the table access object that DatabaseHelper
 * provides, as one shared instance. The helper is built on first use from the application context
 * and then reused. Every method catches SQLException, logs it with the class name and carries on,
 * so callers never see database errors from these calls.
 */
package com.drarario.daily.ui.search.history;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.logic.database.DatabaseHelper;
import com.drarario.daily.util.Logger;

import java.sql.SQLException;
import java.util.List;

/**
 * 搜索历史存储
 *
 */
public class SearchHistoryDao {
    private final static String TAG = SearchHistoryDao.class.getSimpleName();
    private static SearchHistoryDao instance = new SearchHistoryDao();
    private DatabaseHelper dbHelper = null;

    public static SearchHistoryDao getInstance() {
        return instance;
    }


    /**
     * Builds the helper on the first call only; every later call returns the same object.
     */
    private DatabaseHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(AppContextHolder.getContext());
        }
        return dbHelper;
    }

    /**
     * Returns at most 100 rows sorted on the create_mills column. On a SQLException it returns
     * null rather than an empty list, which SearchHistoryManager.getAll turns into an empty list.
     */
    public List<SearchHistory> getRecent() {
        List<SearchHistory> historyList = null;
        try {
            historyList = getDbHelper().getHistoryDao().queryBuilder().limit(100).orderBy("create_mills", false).query();
        } catch (SQLException e) {
            Logger.error(TAG, e);
        }
        return historyList;
    }

    public void save(SearchHistory history) {
        try {
            getDbHelper().getHistoryDao().createOrUpdate(history);
        } catch (SQLException e) {
            Logger.error(TAG, e);
        }
    }

    public void update(SearchHistory history) {
        try {
            getDbHelper().getHistoryDao().update(history);
        } catch (SQLException e) {
            Logger.error(TAG, e);
        }
    }

    public void delete(SearchHistory history) {
        try {
            getDbHelper().getHistoryDao().delete(history);
        } catch (SQLException e) {
            Logger.error(TAG, e);
        }
    }

}
