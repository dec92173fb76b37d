// Stand-in for the ad SDK's database helper: opens its SQLite database once, as a greenDAO
// StandardDatabase, and hands out the DAO of the download records.
package app.sdk.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltenix.db.dao3.FileDownloadInfoDao;

import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoHelper {

    private static final String DB_NAME = "mgmi_download.db";

    private static volatile DaoHelper instance;

    private final FileDownloadInfoDao fileDownloadInfoDao;

    private DaoHelper(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                FileDownloadInfoDao.createTable(new StandardDatabase(db), true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        DaoConfig config = new DaoConfig(new StandardDatabase(helper.getWritableDatabase()), FileDownloadInfoDao.class);
        fileDownloadInfoDao = new FileDownloadInfoDao(config);
    }

    public static DaoHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoHelper.class) {
                if (instance == null) {
                    instance = new DaoHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public FileDownloadInfoDao getFileDownloadInfoDao() {
        return fileDownloadInfoDao;
    }
}
