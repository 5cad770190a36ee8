/*
 * Keeps backup settings in a private SharedPreferences file named "AllBackupPreference": the
 * stored path of each backup id's latest export, per-id maximum backup counts, the last backup
 * time and several flags. getInstance creates one shared instance on first use, and every later
 * caller gets that same object. Each private save helper commits synchronously and then rewrites a
 * same-named text dump of all entries on external storage. Readers return defaults for absent
 * keys. BackupTask compares these defaults as sentinels: "NA" means no backup is recorded and "No
 * limit" means no maximum.
 */
package com.application.filemanager.custom.systembackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.application.filemanager.custom.appbackup.BackupUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Map;

public class BackupPreferences {
    /**
     * Created by the first getInstance call using that call's context; contexts passed on later
     * calls are ignored.
     */
    private static BackupPreferences instance;
    private SharedPreferences prefs;

    private BackupPreferences(Context context) {
        prefs = context.getSharedPreferences("AllBackupPreference", Context.MODE_PRIVATE);
    }

    public static BackupPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new BackupPreferences(context);

        }
        return instance;
    }

    private boolean getBoolean(String name, boolean defaultValue) {
        return prefs.getBoolean(name, defaultValue);
    }

    private String getString(String name, String defaultValue) {
        return prefs.getString(name, defaultValue);
    }

    private boolean saveBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        // commit writes synchronously and reports success. The dump to external storage runs
        // whatever that result is, and its own failures never change it.
        boolean saved = editor.commit();
        writeToSdCard(prefs);
        return saved;
    }

    private boolean saveLong(String name, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, value);
        boolean saved = editor.commit();
        writeToSdCard(prefs);
        return saved;
    }

    private boolean saveString(String name, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        boolean saved = editor.commit();
        writeToSdCard(prefs);
        return saved;
    }

    // Dumps all preference entries to a file on external storage
    public static void writeToSdCard(SharedPreferences sharedPref) {
        // Targets the root of external storage. FileWriter without append truncates, so each save
        // rewrites the whole dump.
        File sd = new File(Environment.getExternalStorageDirectory().toString());
        File dest = new File(sd, "AllBackupPreference");
        try {
            FileWriter fw = new FileWriter(dest);
            PrintWriter writer = new PrintWriter(fw);

            for (Map.Entry<String, ?> entry : sharedPref.getAll()
                    .entrySet()) {
                // One "key: value" line per entry, for example "cyclecount: 0".
                writer.println(entry.getKey() + ": "
                        + entry.getValue().toString());
            }
            writer.close();
            fw.close();

        } catch (Exception ex) {
            // Any exception from the dump, such as an I/O error, is only printed, and the caller
            // still gets the commit result.
            System.out.println("<<<checking AppPreference.writetoSD() " + ex);
        }
    }

    public void setFetchInfo(boolean fetchinfo) {
        saveBoolean("fetch_info", fetchinfo);

    }

    public boolean isFetchInfo() {
        return getBoolean("fetch_info", false);
    }

    public boolean isHideIncompleteDataWarnings() {
        return getBoolean("hideincompletedatawarnings", true);
    }

    public boolean isOverrideBackup() {
        return getBoolean("overridebackup", false);
    }

    public void setLastBackupDay(long currentTime) {
        saveLong("last_backup_day", currentTime);
    }

    public String getMaxBackup(int id) {
        // Key "maxbackup_" plus the id. Any value other than "No limit" is parsed as an integer by
        // BackupTask.isLimitReached.
        return getString("maxbackup_" + id, "No limit");
    }

    public String getCycleCount() {
        return getString("cyclecount", "0");
    }

    public String getStorageLocation() {
        return getString("storage.location", BackupUtils.backupPath);
    }

    public void setBackup(int id, String path) {
        // Key is "backup_" plus the id, for example "backup_2" for id 2. The value is the joined
        // filenames of the latest export.
        saveString("backup_" + String.valueOf(id), path);

    }

    public String getBackup(int id) {
        return getString("backup_" + String.valueOf(id), "NA");
    }
}
