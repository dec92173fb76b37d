// Stand-in for the ad SDK's GreenDAO DAO of FileDownloadInfo (the DAO greenDAO 3 generates): the rows
// live in the table FILE_DOWNLOAD_INFO, keyed by downloadId; insert, update, delete and
// queryBuilder().list() are greenDAO's own AbstractDao members.
package com.teltenix.db.dao3;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.sdk.db.model.FileDownloadInfo;

public class FileDownloadInfoDao extends AbstractDao<FileDownloadInfo, String> {

    public static final String TABLENAME = "FILE_DOWNLOAD_INFO";

    public static class Properties {
        public static final Property DownloadId = new Property(0, String.class, "downloadId", true, "DOWNLOAD_ID");
        public static final Property Url = new Property(1, String.class, "url", false, "URL");
        public static final Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public static final Property CurrentLength = new Property(3, long.class, "currentLength", false, "CURRENT_LENGTH");
        public static final Property TotalLength = new Property(4, long.class, "totalLength", false, "TOTAL_LENGTH");
        public static final Property CreateTime = new Property(5, long.class, "createTime", false, "CREATE_TIME");
        public static final Property Status = new Property(6, int.class, "status", false, "STATUS");
    }

    /**
     * Only the DaoConfig constructor is here, while a DAO generated by greenDAO also has a
     * constructor that takes a DaoSession as well.
     */
    public FileDownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" ("
                + "\"DOWNLOAD_ID\" TEXT PRIMARY KEY NOT NULL, \"URL\" TEXT, \"FILE_PATH\" TEXT, "
                + "\"CURRENT_LENGTH\" INTEGER NOT NULL, \"TOTAL_LENGTH\" INTEGER NOT NULL, "
                + "\"CREATE_TIME\" INTEGER NOT NULL, \"STATUS\" INTEGER NOT NULL)");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileDownloadInfo entity) {
        stmt.clearBindings();
        if (entity.downloadId != null) {
            stmt.bindString(1, entity.downloadId);
        }
        if (entity.url != null) {
            stmt.bindString(2, entity.url);
        }
        if (entity.filePath != null) {
            stmt.bindString(3, entity.filePath);
        }
        stmt.bindLong(4, entity.currentLength);
        stmt.bindLong(5, entity.totalLength);
        stmt.bindLong(6, entity.createTime);
        stmt.bindLong(7, entity.status);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileDownloadInfo entity) {
        stmt.clearBindings();
        if (entity.downloadId != null) {
            stmt.bindString(1, entity.downloadId);
        }
        if (entity.url != null) {
            stmt.bindString(2, entity.url);
        }
        if (entity.filePath != null) {
            stmt.bindString(3, entity.filePath);
        }
        stmt.bindLong(4, entity.currentLength);
        stmt.bindLong(5, entity.totalLength);
        stmt.bindLong(6, entity.createTime);
        stmt.bindLong(7, entity.status);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public FileDownloadInfo readEntity(Cursor cursor, int offset) {
        FileDownloadInfo entity = new FileDownloadInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileDownloadInfo entity, int offset) {
        entity.downloadId = cursor.isNull(offset) ? null : cursor.getString(offset);
        entity.url = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.filePath = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.currentLength = cursor.getLong(offset + 3);
        entity.totalLength = cursor.getLong(offset + 4);
        entity.createTime = cursor.getLong(offset + 5);
        entity.status = cursor.getInt(offset + 6);
    }

    @Override
    protected final String updateKeyAfterInsert(FileDownloadInfo entity, long rowId) {
        return entity.downloadId;
    }

    @Override
    public String getKey(FileDownloadInfo entity) {
        return entity != null ? entity.downloadId : null;
    }

    @Override
    public boolean hasKey(FileDownloadInfo entity) {
        return entity.downloadId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
