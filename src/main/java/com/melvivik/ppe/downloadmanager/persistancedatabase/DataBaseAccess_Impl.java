package com.melvivik.ppe.downloadmanager.persistancedatabase;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataBaseAccess_Impl extends DataBaseAccess {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DownloadStatusEntity> __insertionAdapterOfDownloadStatusEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadSize;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusWithInfo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateETag;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDownloadData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRecord;

  public DataBaseAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadStatusEntity = new EntityInsertionAdapter<DownloadStatusEntity>(__db) {
      @Override
      public String createQuery() {
        // REPLACE deletes any row that clashes on a unique key, including the primary key _ID, and
        // inserts a new one, so columns missing from the entity are reset rather than kept. The
        // column order here has to match the bind indexes 1 to 15 below.
        return "INSERT OR REPLACE INTO `download_status_table` (`_ID`,`userId`,`downloadUrl`,`downloadStatus`,`additionalInformation`,`folderName`,`createdTimestamp`,`totalSize`,`downloadedSize`,`errorCode`,`groupId`,`eTag`,`localFilePath`,`contentID`,`lastViewedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadStatusEntity value) {
        // _ID is always bound as a number, even 0. Whether 0 gets a fresh id depends on how the
        // entity declares its key.
        stmt.bindLong(1, value.get_ID());
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.downloadUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.downloadUrl);
        }
        stmt.bindLong(4, value.downloadStatus);
        if (value.additionalInformation == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.additionalInformation);
        }
        if (value.folderName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.folderName);
        }
        stmt.bindLong(7, value.createdTimestamp);
        stmt.bindLong(8, value.totalSize);
        stmt.bindLong(9, value.downloadedSize);
        stmt.bindLong(10, value.errorCode);
        stmt.bindLong(11, value.groupId);
        if (value.eTag == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.eTag);
        }
        if (value.localFilePath == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.localFilePath);
        }
        if (value.contentID == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.contentID);
        }
        stmt.bindLong(15, value.lastViewedTime);
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_status_table SET downloadStatus = ? WHERE downloadUrl = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadSize = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_status_table SET downloadedSize = ? WHERE downloadUrl = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusWithInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_status_table SET downloadStatus = ?, errorCode = ? WHERE downloadUrl = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateETag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_status_table SET eTag = ? WHERE downloadUrl = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDownloadData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_status_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_status_table WHERE downloadUrl = ?";
        return _query;
      }
    };
  }

  // The insert runs inside its own transaction so that the REPLACE delete and the insert commit
  // together, or are both rolled back if either throws.
  @Override
  public void insertOrUpdate(final DownloadStatusEntity downloadStatusEntity) {
    // This throws if called from inside a Room suspending transaction. Calling it there on the
    // same connection could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDownloadStatusEntity.insert(downloadStatusEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Every call made inside the super method shares this one transaction. The whole batch commits
  // only if the method returns normally, and an exception rolls back every row it wrote.
  @Override
  public void updateInTransaction(final List<DownloadStatusEntity> downloadStatusEntities) {
    // Unlike the single-row methods, these wrappers do not assert against suspending transactions.
    __db.beginTransaction();
    try {
      super.updateInTransaction(downloadStatusEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Like updateInTransaction, this is all-or-nothing across the list: partial migration writes are
  // never committed.
  @Override
  public void updateInTransactionForMigrate(final List<DownloadStatusEntity> downloadStatusEntities) {
    __db.beginTransaction();
    try {
      super.updateInTransactionForMigrate(downloadStatusEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wrapping the reads in one transaction gives a consistent snapshot across the per-URL lookups.
  // setTransactionSuccessful still runs before returning, so any writes made in the super method
  // are committed.
  @Override
  public List<DownloadStatusEntity> getRecordsFromDB(final List<String> downloadUrls) {
    __db.beginTransaction();
    try {
      List<DownloadStatusEntity> _result = super.getRecordsFromDB(downloadUrls);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(final int status, final String downloadUrl) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls and must be released in finally. Otherwise later
    // callers get a new statement each time instead of the cached one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    _stmt.bindLong(1, status);
    // A null URL binds SQL NULL, and "downloadUrl = NULL" is never true, so the update touches no
    // rows and does not fail.
    if (downloadUrl == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, downloadUrl);
    }
    // Binding happens before the transaction starts, and the write itself is wrapped so that a
    // failed update is rolled back before the statement is released.
    __db.beginTransaction();
    try {
      // The number of affected rows is discarded, so callers cannot tell whether the URL existed.
      // Every row sharing the URL is updated.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The transaction ends before the statement is released, and both happen even when the
      // update throws.
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void updateDownloadSize(final long downloadSize, final String downloadUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadSize.acquire();
    _stmt.bindLong(1, downloadSize);
    // A null URL matches no row, so the size is not written anywhere.
    if (downloadUrl == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, downloadUrl);
    }
    // This method writes only downloadedSize. totalSize and downloadStatus keep their current
    // values.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadSize.release(_stmt);
    }
  }

  @Override
  public void updateStatusWithInfo(final int status, final String downloadUrl, final int errorCode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusWithInfo.acquire();
    // Status and error code are written in one statement, so a reader never sees one of them
    // changed without the other.
    _stmt.bindLong(1, status);
    _stmt.bindLong(2, errorCode);
    // A null URL matches no row, so neither value is stored.
    if (downloadUrl == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, downloadUrl);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusWithInfo.release(_stmt);
    }
  }

  @Override
  public void updateETag(final String eTag, final String downloadUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateETag.acquire();
    // A null eTag is stored as SQL NULL, which clears any eTag saved earlier for this URL.
    if (eTag == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, eTag);
    }
    if (downloadUrl == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, downloadUrl);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateETag.release(_stmt);
    }
  }

  @Override
  public void deleteAllDownloadData() {
    __db.assertNotSuspendingTransaction();
    // This removes every row with no filter. The table structure stays in place.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDownloadData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDownloadData.release(_stmt);
    }
  }

  @Override
  public void deleteRecord(final String downloadUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecord.acquire();
    // A null URL deletes nothing, because "= NULL" never matches.
    if (downloadUrl == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, downloadUrl);
    }
    __db.beginTransaction();
    try {
      // Every row with this URL is deleted, not just the first one.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecord.release(_stmt);
    }
  }

  @Override
  public List<DownloadStatusEntity> getAllDownloadedData() {
    final String _sql = "SELECT * FROM download_status_table";
    // This query has no parameters, so it acquires zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs outside any transaction started here. The cursor must be closed and the
    // statement released in finally, or the pooled query object and the cursor window leak.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name makes the mapping independent of column order in SELECT *. A
      // renamed or dropped column throws here instead of reading the wrong data.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfAdditionalInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInformation");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSize");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localFilePath");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "contentID");
      final int _cursorIndexOfLastViewedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedTime");
      // The initial list capacity is taken from the cursor's row count. An empty table returns an
      // empty list, never null.
      final List<DownloadStatusEntity> _result = new ArrayList<DownloadStatusEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadStatusEntity _item;
        _item = new DownloadStatusEntity();
        final int _tmp;
        // _ID is read as an int, so values above Integer.MAX_VALUE would be truncated.
        _tmp = _cursor.getInt(_cursorIndexOfID);
        _item.set_ID(_tmp);
        // Nullable text columns are checked first so that a stored NULL stays null rather than
        // becoming a default value.
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _item.downloadUrl = null;
        } else {
          _item.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        // Numeric columns are read without a null check, so a stored NULL comes back as 0.
        _item.downloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        if (_cursor.isNull(_cursorIndexOfAdditionalInformation)) {
          _item.additionalInformation = null;
        } else {
          _item.additionalInformation = _cursor.getString(_cursorIndexOfAdditionalInformation);
        }
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _item.folderName = null;
        } else {
          _item.folderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        _item.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _item.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.downloadedSize = _cursor.getLong(_cursorIndexOfDownloadedSize);
        _item.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfLocalFilePath)) {
          _item.localFilePath = null;
        } else {
          _item.localFilePath = _cursor.getString(_cursorIndexOfLocalFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfContentID)) {
          _item.contentID = null;
        } else {
          _item.contentID = _cursor.getString(_cursorIndexOfContentID);
        }
        _item.lastViewedTime = _cursor.getLong(_cursorIndexOfLastViewedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadStatusEntity> getInProgressDownloads(final int status) {
    // The status is compared exactly. Despite the method name, any status value can be passed in.
    final String _sql = "SELECT * FROM download_status_table WHERE downloadStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfAdditionalInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInformation");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSize");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localFilePath");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "contentID");
      final int _cursorIndexOfLastViewedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedTime");
      final List<DownloadStatusEntity> _result = new ArrayList<DownloadStatusEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadStatusEntity _item;
        _item = new DownloadStatusEntity();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfID);
        _item.set_ID(_tmp);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _item.downloadUrl = null;
        } else {
          _item.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        _item.downloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        if (_cursor.isNull(_cursorIndexOfAdditionalInformation)) {
          _item.additionalInformation = null;
        } else {
          _item.additionalInformation = _cursor.getString(_cursorIndexOfAdditionalInformation);
        }
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _item.folderName = null;
        } else {
          _item.folderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        _item.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _item.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.downloadedSize = _cursor.getLong(_cursorIndexOfDownloadedSize);
        _item.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfLocalFilePath)) {
          _item.localFilePath = null;
        } else {
          _item.localFilePath = _cursor.getString(_cursorIndexOfLocalFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfContentID)) {
          _item.contentID = null;
        } else {
          _item.contentID = _cursor.getString(_cursorIndexOfContentID);
        }
        _item.lastViewedTime = _cursor.getLong(_cursorIndexOfLastViewedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadStatusEntity getDownloadRecord(final String downloadUrl) {
    // Only the first matching row is mapped. If several rows share a URL, which one is returned
    // depends on SQLite's row order.
    final String _sql = "SELECT * FROM download_status_table WHERE downloadUrl = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (downloadUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfAdditionalInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInformation");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSize");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localFilePath");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "contentID");
      final int _cursorIndexOfLastViewedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedTime");
      final DownloadStatusEntity _result;
      // No matching row yields null rather than an empty entity, so callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new DownloadStatusEntity();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfID);
        _result.set_ID(_tmp);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _result.downloadUrl = null;
        } else {
          _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        _result.downloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        if (_cursor.isNull(_cursorIndexOfAdditionalInformation)) {
          _result.additionalInformation = null;
        } else {
          _result.additionalInformation = _cursor.getString(_cursorIndexOfAdditionalInformation);
        }
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _result.folderName = null;
        } else {
          _result.folderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        _result.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _result.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.downloadedSize = _cursor.getLong(_cursorIndexOfDownloadedSize);
        _result.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfLocalFilePath)) {
          _result.localFilePath = null;
        } else {
          _result.localFilePath = _cursor.getString(_cursorIndexOfLocalFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfContentID)) {
          _result.contentID = null;
        } else {
          _result.contentID = _cursor.getString(_cursorIndexOfContentID);
        }
        _result.lastViewedTime = _cursor.getLong(_cursorIndexOfLastViewedTime);
      } else {
        // A null URL also ends here, because "= NULL" matches nothing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadStatusEntity getDownloadRecordForFileName(final String filename) {
    // This is an exact string match against the stored localFilePath, so the caller's path must
    // match the stored form exactly, character for character.
    final String _sql = "SELECT * FROM download_status_table WHERE localFilePath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filename == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filename);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfAdditionalInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInformation");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSize");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localFilePath");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "contentID");
      final int _cursorIndexOfLastViewedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedTime");
      final DownloadStatusEntity _result;
      // Only the first match is returned. Null is returned when no row has this path or when the
      // filename is null.
      if(_cursor.moveToFirst()) {
        _result = new DownloadStatusEntity();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfID);
        _result.set_ID(_tmp);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _result.downloadUrl = null;
        } else {
          _result.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        _result.downloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        if (_cursor.isNull(_cursorIndexOfAdditionalInformation)) {
          _result.additionalInformation = null;
        } else {
          _result.additionalInformation = _cursor.getString(_cursorIndexOfAdditionalInformation);
        }
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _result.folderName = null;
        } else {
          _result.folderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        _result.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _result.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.downloadedSize = _cursor.getLong(_cursorIndexOfDownloadedSize);
        _result.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfLocalFilePath)) {
          _result.localFilePath = null;
        } else {
          _result.localFilePath = _cursor.getString(_cursorIndexOfLocalFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfContentID)) {
          _result.contentID = null;
        } else {
          _result.contentID = _cursor.getString(_cursorIndexOfContentID);
        }
        _result.lastViewedTime = _cursor.getLong(_cursorIndexOfLastViewedTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadStatusEntity> getDownloadRecords(final int status, final List<String> downloadUrls) {
    // The SQL is assembled here because the number of IN placeholders depends on the list size, so
    // this query cannot be a fixed shared statement.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM download_status_table WHERE downloadStatus = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND downloadUrl IN (");
    final int _inputSize = downloadUrls.size();
    // One "?" is appended per URL, so the SQL text changes with the list size. An empty list gives
    // "IN ()", which SQLite accepts and which matches nothing, so the result is an empty list. A
    // null list throws here, before any query runs.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Rows come back newest first by createdTimestamp. The status filter and the IN list both have
    // to match, so a URL whose row has a different status is left out rather than returned as
    // null.
    _stringBuilder.append(") ORDER BY createdTimestamp DESC");
    final String _sql = _stringBuilder.toString();
    // Slot 1 holds the status and the URLs take slots 2 to n+1. For three URLs the count is 4, and
    // the binding loop below has to fill exactly these slots in this order.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    for (String _item : downloadUrls) {
      // A null entry binds SQL NULL, and "downloadUrl IN (NULL)" never matches, so such entries
      // are skipped silently instead of causing an error.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfAdditionalInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInformation");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSize");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localFilePath");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "contentID");
      final int _cursorIndexOfLastViewedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedTime");
      final List<DownloadStatusEntity> _result = new ArrayList<DownloadStatusEntity>(_cursor.getCount());
      // The loop variable is named _item_1 because _item is already used by the binding loop
      // above.
      while(_cursor.moveToNext()) {
        final DownloadStatusEntity _item_1;
        _item_1 = new DownloadStatusEntity();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfID);
        _item_1.set_ID(_tmp);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item_1.userId = null;
        } else {
          _item_1.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _item_1.downloadUrl = null;
        } else {
          _item_1.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        _item_1.downloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        if (_cursor.isNull(_cursorIndexOfAdditionalInformation)) {
          _item_1.additionalInformation = null;
        } else {
          _item_1.additionalInformation = _cursor.getString(_cursorIndexOfAdditionalInformation);
        }
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _item_1.folderName = null;
        } else {
          _item_1.folderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        _item_1.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _item_1.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item_1.downloadedSize = _cursor.getLong(_cursorIndexOfDownloadedSize);
        _item_1.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _item_1.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item_1.eTag = null;
        } else {
          _item_1.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfLocalFilePath)) {
          _item_1.localFilePath = null;
        } else {
          _item_1.localFilePath = _cursor.getString(_cursorIndexOfLocalFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfContentID)) {
          _item_1.contentID = null;
        } else {
          _item_1.contentID = _cursor.getString(_cursorIndexOfContentID);
        }
        _item_1.lastViewedTime = _cursor.getLong(_cursorIndexOfLastViewedTime);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadStatusEntity> getInterruptAndCancelledRecords() {
    // Only rows whose status is one of these two literal codes are returned. If the status codes
    // change, this query has to change with them because it takes no parameter.
    final String _sql = "SELECT * FROM download_status_table WHERE downloadStatus = 108 or downloadStatus = 110";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadStatus");
      final int _cursorIndexOfAdditionalInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInformation");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folderName");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfDownloadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedSize");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "eTag");
      final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "localFilePath");
      final int _cursorIndexOfContentID = CursorUtil.getColumnIndexOrThrow(_cursor, "contentID");
      final int _cursorIndexOfLastViewedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastViewedTime");
      final List<DownloadStatusEntity> _result = new ArrayList<DownloadStatusEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadStatusEntity _item;
        _item = new DownloadStatusEntity();
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfID);
        _item.set_ID(_tmp);
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfDownloadUrl)) {
          _item.downloadUrl = null;
        } else {
          _item.downloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        }
        _item.downloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus);
        if (_cursor.isNull(_cursorIndexOfAdditionalInformation)) {
          _item.additionalInformation = null;
        } else {
          _item.additionalInformation = _cursor.getString(_cursorIndexOfAdditionalInformation);
        }
        if (_cursor.isNull(_cursorIndexOfFolderName)) {
          _item.folderName = null;
        } else {
          _item.folderName = _cursor.getString(_cursorIndexOfFolderName);
        }
        _item.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _item.totalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.downloadedSize = _cursor.getLong(_cursorIndexOfDownloadedSize);
        _item.errorCode = _cursor.getInt(_cursorIndexOfErrorCode);
        _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        if (_cursor.isNull(_cursorIndexOfLocalFilePath)) {
          _item.localFilePath = null;
        } else {
          _item.localFilePath = _cursor.getString(_cursorIndexOfLocalFilePath);
        }
        if (_cursor.isNull(_cursorIndexOfContentID)) {
          _item.contentID = null;
        } else {
          _item.contentID = _cursor.getString(_cursorIndexOfContentID);
        }
        _item.lastViewedTime = _cursor.getLong(_cursorIndexOfLastViewedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // This returns a count of rows, not a URL or a boolean, and it is 0 whenever the URL's row does
  // not have the required status.
  @Override
  public int getCompletedCountforGroup(final String downloadUrl) {
    // The inner SELECT matches on both the URL and status 106, so when the URL has no row with
    // that status it yields NULL, "groupId = NULL" matches nothing, and the count is 0. The outer
    // COUNT does not filter by status, so it counts every row in that group, whatever its status.
    // If several matching rows carry different groupIds, SQLite uses only the first row the
    // subquery returns.
    final String _sql = "SELECT COUNT(*) FROM download_status_table WHERE groupId = (SELECT groupId FROM download_status_table WHERE downloadUrl = ? AND downloadStatus = 106)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (downloadUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // COUNT(*) always returns exactly one row, so the 0 fallback applies only if the cursor
      // yields no row at all.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since every field maps straight to a SQLite integer or text
  // column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
