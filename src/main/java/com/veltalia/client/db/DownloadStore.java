/*
 * Keeps download tasks in a single SQLite table, with one row per task keyed by task_id. Writes go
 * through toValues and reads go through query, and both rely on the order of COLUMNS, so each
 * field lands in the same column and at the same cursor index. Status is saved as the enum
 * constant's name, which lets findByStatus match rows whose status string was set from
 * DownloadStatus.
 */
package com.veltalia.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltalia.client.constant.DownloadStatus;
import com.veltalia.client.model.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public final class DownloadStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_task";
    /**
     * Order matters: toValues uses these indexes as keys, and query reads cursor columns by the
     * same positions.
     */
    private static final String[] COLUMNS = {"task_id", "url", "file_name", "title", "file_path",
            "status", "apk_path", "app_name", "package_name"};

    public DownloadStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (task_id TEXT PRIMARY KEY, url TEXT, file_name TEXT,"
                + " title TEXT, file_path TEXT, status TEXT, apk_path TEXT, app_name TEXT,"
                + " package_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(DownloadTask task) {
        // Throws SQLException when a row with this task_id already exists, since task_id is the
        // primary key.
        this.getWritableDatabase().insertOrThrow(TABLE, null, toValues(task));
    }

    public void update(DownloadTask task) {
        // Rewrites every column of the matching row; if no row has this task_id, nothing changes
        // and no error is raised.
        this.getWritableDatabase().update(TABLE, toValues(task), "task_id = ?",
                new String[]{task.getTaskId()});
    }

    public DownloadTask findByDownloadId(String taskId) {
        List<DownloadTask> list = this.query("task_id = ?", taskId);
        // Returns null when no row matches; the primary key keeps the list to at most one task.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DownloadTask> findByStatus(DownloadStatus status) {
        // Relies on the constant name, e.g. INSTALLED, matching the stored status text exactly.
        return this.query("status = ?", status.toString());
    }

    private List<DownloadTask> query(String selection, String arg) {
        List<DownloadTask> list = new ArrayList<DownloadTask>();
        Cursor cursor = this.getReadableDatabase().query(TABLE, COLUMNS, selection,
                new String[]{arg}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setTaskId(cursor.getString(0));
                task.setUrl(cursor.getString(1));
                task.setFileName(cursor.getString(2));
                task.setTitle(cursor.getString(3));
                task.setFilePath(cursor.getString(4));
                task.setStatus(cursor.getString(5));
                task.setApkPath(cursor.getString(6));
                task.setAppName(cursor.getString(7));
                task.setPackageName(cursor.getString(8));
                list.add(task);
            }
        } finally {
            // Closed in finally so that a failing read still releases the cursor.
            cursor.close();
        }
        return list;
    }

    private static ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], task.getTaskId());
        values.put(COLUMNS[1], task.getUrl());
        values.put(COLUMNS[2], task.getFileName());
        values.put(COLUMNS[3], task.getTitle());
        values.put(COLUMNS[4], task.getFilePath());
        values.put(COLUMNS[5], task.getStatus());
        values.put(COLUMNS[6], task.getApkPath());
        values.put(COLUMNS[7], task.getAppName());
        values.put(COLUMNS[8], task.getPackageName());
        return values;
    }
}
