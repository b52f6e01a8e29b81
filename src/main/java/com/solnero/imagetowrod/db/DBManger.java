package com.solnero.imagetowrod.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnero.imagetowrod.bean.FileItem;

/**
 * 识别历史记录数据库（单例，线程安全）
 */
public class DBManger extends SQLiteOpenHelper {

    private static final String DB_NAME = "image_to_word.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_HISTORY = "ocr_history";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_READ_NAME = "read_name";
    private static final String COLUMN_FILE_PATH = "file_path";
    private static final String COLUMN_READ_TIME = "read_time";
    private static final String COLUMN_READ_SIZE = "read_size";

    private static volatile DBManger mInstance;

    private final Context mContext;

    public static DBManger getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DBManger instance = mInstance;
        if (instance == null || instance.mContext != appContext) {
            synchronized (DBManger.class) {
                instance = mInstance;
                // 应用上下文变化（进程重建）时重新打开数据库
                if (instance == null || instance.mContext != appContext) {
                    if (instance != null) {
                        instance.close();
                    }
                    instance = new DBManger(appContext);
                    mInstance = instance;
                }
            }
        }
        return instance;
    }

    private DBManger(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_READ_NAME + " TEXT, "
                + COLUMN_FILE_PATH + " TEXT, "
                + COLUMN_READ_TIME + " INTEGER, "
                + COLUMN_READ_SIZE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    /**
     * 查询全部历史记录，最新的在前；调用者负责关闭Cursor
     */
    public synchronized Cursor getCollection() {
        SQLiteDatabase db = getReadableDatabase();
        return db.query(TABLE_HISTORY,
                new String[]{COLUMN_ID, COLUMN_READ_NAME, COLUMN_FILE_PATH, COLUMN_READ_TIME, COLUMN_READ_SIZE},
                null, null, null, null,
                COLUMN_READ_TIME + " DESC, " + COLUMN_ID + " DESC");
    }

    /**
     * 是否已保存（按图片路径判断）
     */
    public synchronized boolean isCollection(FileItem item) {
        if (item == null || item.filePath == null) {
            return false;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_HISTORY, new String[]{COLUMN_ID},
                COLUMN_FILE_PATH + " = ?", new String[]{item.filePath},
                null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存一条记录
     */
    public synchronized void addCollection(FileItem item) {
        if (item == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_READ_NAME, item.fileName);
        values.put(COLUMN_FILE_PATH, item.filePath);
        values.put(COLUMN_READ_TIME, item.time);
        values.put(COLUMN_READ_SIZE, item.size);
        getWritableDatabase().insert(TABLE_HISTORY, null, values);
    }

    /**
     * 删除记录（按图片路径）
     */
    public synchronized void deleteCollection(String filePath) {
        if (filePath == null) {
            return;
        }
        getWritableDatabase().delete(TABLE_HISTORY, COLUMN_FILE_PATH + " = ?", new String[]{filePath});
    }
}
