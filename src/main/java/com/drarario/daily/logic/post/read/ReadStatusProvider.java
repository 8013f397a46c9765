package com.drarario.daily.logic.post.read;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.logic.database.DatabaseHelper;
import com.drarario.daily.util.Logger;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The read records in the app database: which posts the user opened, and when.
 */
public class ReadStatusProvider {

	private static final String TAG = ReadStatusProvider.class.getSimpleName();

	/**
	 * One opened post, a row of the ReadRecord table, keyed by the post id.
	 */
	@DatabaseTable(tableName = "ReadRecord")
	public static class ReadRecord {
		@DatabaseField(id = true, columnName = "id")
		public String id;
		@DatabaseField(columnName = "post_id")
		public long postId;
		@DatabaseField(columnName = "title")
		public String title;
		@DatabaseField(columnName = "read_time")
		public long readTime;
	}

	private static ReadStatusProvider instance;

	private DatabaseHelper dbHelper;

	public static synchronized ReadStatusProvider getInstance() {
		if (instance == null) {
			instance = new ReadStatusProvider();
		}
		return instance;
	}

	private synchronized DatabaseHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(AppContextHolder.getContext());
		}
		return dbHelper;
	}

	public boolean isRead(long postId) {
		try {
			return getDbHelper().getRecordDao().idExists(String.valueOf(postId));
		} catch (SQLException e) {
			Logger.error(TAG, e);
			return false;
		}
	}

	/** Adds the record, or updates the time and title of the post's record. */
	public void save(ReadRecord record) {
		record.id = String.valueOf(record.postId);
		try {
			getDbHelper().getRecordDao().createOrUpdate(record);
		} catch (SQLException e) {
			Logger.error(TAG, e);
		}
	}

	/** Every record; empty when the table cannot be read. */
	public List<ReadRecord> getAll() {
		try {
			return getDbHelper().getRecordDao().queryForAll();
		} catch (SQLException e) {
			Logger.error(TAG, e);
			return new ArrayList<ReadRecord>();
		}
	}
}
