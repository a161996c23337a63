// Part of the PRDownloader stand-in (com.downloader.internal): the "database" of partial downloads,
// kept in SharedPreferences so a download started again after a restart continues where it stopped.
package com.downloader.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

public class ResumeRecords {

    private static final String PREFERENCES = "com.downloader.resume_records";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final SharedPreferences preferences;

    ResumeRecords(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    synchronized void save(int id, String url, String dirPath, String fileName) {
        try {
            JSONObject record = new JSONObject()
                    .put("url", url)
                    .put("dir", dirPath)
                    .put("file", fileName)
                    .put("time", System.currentTimeMillis());
            preferences.edit().putString(String.valueOf(id), record.toString()).apply();
        } catch (JSONException ignore) {
        }
    }

    /** Whether a partial download of this url to this id was recorded. */
    synchronized boolean has(int id, String url) {
        JSONObject record = read(preferences.getString(String.valueOf(id), null));
        return record != null && url != null && url.equals(record.optString("url"));
    }

    synchronized void remove(int id) {
        preferences.edit().remove(String.valueOf(id)).apply();
    }

    /**
     * Removes the records older than the given days (0: all), with their partial files, except
     * those of downloads still in the queue.
     */
    public void removeOlderThan(int days, DownloadRequestQueue queue) {
        long limit = System.currentTimeMillis() - days * DAY_MS;
        Map<String, ?> all;
        synchronized (this) {
            all = preferences.getAll();
        }
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            int id;
            try {
                id = Integer.parseInt(entry.getKey());
            } catch (NumberFormatException e) {
                continue;
            }
            JSONObject record = read(entry.getValue() instanceof String ? (String) entry.getValue() : null);
            if (record != null && days > 0 && record.optLong("time") > limit) {
                continue;
            }
            if (queue.isQueued(id)) {
                continue;
            }
            synchronized (queue.lockOf(id)) {
                if (queue.isQueued(id)) {
                    continue;
                }
                if (record != null) {
                    File temp = DownloadTask.tempFile(record.optString("dir"), record.optString("file"));
                    temp.delete();
                }
                remove(id);
            }
        }
    }

    private static JSONObject read(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }
}
