/*
 * Front for the search history store that the UI calls. Reads go through
 * SearchHistoryDao.getRecent and are copied into a fresh list, while additions and removals are
 * passed straight to the DAO. The bulk removal reports its end through a Callback: prepare after
 * the loop, release when an exception escapes it. One shared instance is created lazily by
 * getInstance.
 */
package com.drarario.daily.ui.search.history;

import com.drarario.daily.logic.database.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史管理
 *
 */
public class SearchHistoryManager {

    public List<SearchHistory> getAll() {
        List<SearchHistory> all = new ArrayList<SearchHistory>();

        // A null from the DAO, which it returns after a database error, yields an empty list, so
        // callers can iterate without a null check.
        List<SearchHistory> list = SearchHistoryDao.getInstance().getRecent();
        if (list != null) {
            all.addAll(list);
        }
        return all;
    }

    /**
     * 添加一条搜索历史
     *
     */
    public void add(SearchHistory message) {
        SearchHistoryDao.getInstance().save(message);
    }

    /**
     * 删除一条搜索历史
     *
     */
    public void remove(SearchHistory message) {
        SearchHistoryDao.getInstance().delete(message);
    }

    /**
     * 删除列表中的所有搜索历史
     *
     */
    public void replaceAll(List<SearchHistory> messageList, Callback callback) {
        // A null or empty list skips the loop but still reports success. The DAO logs a
        // SQLException from each delete itself, so such a failure neither stops the loop nor
        // reaches this catch; only other exceptions lead to release.
        try {
            if (messageList != null && !messageList.isEmpty()) {
                for (SearchHistory message : messageList) {
                    remove(message);
                }
            }

            notifySuccess(callback);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(callback);
        }
    }

    /**
     * Declared volatile so the double-checked locking below publishes a fully built instance to
     * other threads.
     */
    private static volatile SearchHistoryManager instance = null;

    public static SearchHistoryManager getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchHistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Success is reported through Callback.prepare and failure through release below; a null
     * callback is ignored in both.
     */
    private void notifySuccess(Callback callback) {
        if (callback != null) {
            callback.prepare();
        }
    }

    private void notifyFailure(Callback callback) {
        if (callback != null) {
            callback.release();
        }
    }

}
