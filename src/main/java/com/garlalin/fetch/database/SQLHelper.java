/*
 * A singleton SQLiteOpenHelper over "zwe.db", version 1, with three tables. ads holds one row per
 * adId and depth, with the creation time and downloaded file paths. trackers holds event URLs per
 * ad and depth, with duplicates ignored. queue holds URLs waiting to fire, flagged as impression
 * or not. Parsing inserts rows through parserToDB and addingEventTrackersToDB. Later updates set
 * paths or counts on every depth of an ad, and getAd merges the depths into one view.
 * clearAdsCreatedBefore expires old ads along with their files and trackers.
 */
package com.garlalin.fetch.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Stores each parsed ad (one row per wrapper depth), its tracker URLs by event, and the tracker
 * URLs queued to fire.
 */
public class SQLHelper extends SQLiteOpenHelper {

    /**
     * This order must match the fields array in parserToDB, which pairs values with columns by
     * index. onCreate adds these as TEXT columns in the same order.
     */
    private static final String[] AD_COLUMNS = {"mediaFileUrl", "clickUrl", "trackCount", "companionAdUrl",
            "companionClickThrough", "question", "hint", "option1Text", "option1Correct", "option2Text",
            "option2Correct", "option3Text", "option3Correct", "option4Text", "option4Correct", "answer",
            "endCardURL", "ctButton", "qaUrl"};

    private static SQLHelper instance;
    private final Context context;

    private SQLHelper(Context context) {
        super(context, "zwe.db", null, 1);
        this.context = context;
    }

    public static synchronized SQLHelper getInstance(Context context) {
        // The helper is keyed on the application context, so calls from any activity of one app
        // share it. A different application context builds a new helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SQLHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mediaPath and companionPath are filled in after insert by updateAd. created holds the
        // insert time in ms, which clearAdsCreatedBefore compares against.
        StringBuilder ads = new StringBuilder("CREATE TABLE ads (adId INTEGER, depth INTEGER, created INTEGER, mediaPath TEXT, companionPath TEXT");
        for (String column : AD_COLUMNS) {
            ads.append(", ").append(column).append(" TEXT");
        }
        // With (adId, depth) as the key, parserToDB's CONFLICT_REPLACE overwrites a re-parsed
        // depth. The replacing row has no mediaPath or companionPath until they are set again.
        db.execSQL(ads.append(", PRIMARY KEY (adId, depth))").toString());
        // Inserting a URL already stored for the same adId, event and depth is silently ignored.
        db.execSQL("CREATE TABLE trackers (adId INTEGER, event TEXT, depth INTEGER, extra TEXT, url TEXT, UNIQUE (adId, event, depth, url) ON CONFLICT IGNORE)");
        // queue has no key, so one URL can be queued more than once, and removeQueued deletes
        // every copy at once.
        db.execSQL("CREATE TABLE queue (url TEXT, impression INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addingEventTrackersToDB(int adId, String event, int depth, String extra, String url) {
        ContentValues values = new ContentValues();
        values.put("adId", adId);
        values.put("event", event);
        values.put("depth", depth);
        values.put("extra", extra);
        values.put("url", url);
        getWritableDatabase().insert("trackers", null, values);
    }

    public void setTrackCount(int adId, int trackCount) {
        // trackCount is stored as text, and on every depth row of the ad because updateAd matches
        // on adId alone.
        updateAd(adId, "trackCount", String.valueOf(trackCount));
    }

    /**
     * Drops the trackers of ads found unavailable, but their ERRORS URLs, which are fired next.
     */
    public void clearEventTrackers(String[] adIds) {
        for (String adId : adIds) {
            // One delete runs per id, so an empty array deletes nothing. Rows whose event is the
            // ERRORS key are left in place.
            getWritableDatabase().delete("trackers", "adId = ? AND event != ?", new String[]{adId, Tracker.ERRORS.getKey()});
        }
    }

    public boolean isNewEntry(int adId, int depth) {
        Cursor cursor = getReadableDatabase().query("ads", null, "adId = ? AND depth = ?",
                new String[]{String.valueOf(adId), String.valueOf(depth)}, null, null, null);
        boolean isNew = cursor.getCount() == 0;
        cursor.close();
        return isNew;
    }

    /**
     * Stores one depth of an ad; true when it was written.
     */
    public boolean parserToDB(int adId, String mediaFileUrl, String clickUrl, int trackCount, String companionAdUrl,
                              String companionClickThrough, String question, String hint, String option1Text,
                              String option1Correct, String option2Text, String option2Correct, String option3Text,
                              String option3Correct, String option4Text, String option4Correct, String answer,
                              String endCardURL, String ctButton, int depth, String qaUrl) {
        // trackCount is boxed here, so String.valueOf turns 3 into "3" for its TEXT column.
        Object[] fields = {mediaFileUrl, clickUrl, trackCount, companionAdUrl, companionClickThrough, question, hint,
                option1Text, option1Correct, option2Text, option2Correct, option3Text, option3Correct, option4Text,
                option4Correct, answer, endCardURL, ctButton, qaUrl};
        ContentValues values = new ContentValues();
        values.put("adId", adId);
        values.put("depth", depth);
        values.put("created", System.currentTimeMillis());
        for (int i = 0; i < AD_COLUMNS.length; i++) {
            // A null field stays SQL NULL rather than the text "null", so getAd skips it.
            values.put(AD_COLUMNS[i], fields[i] == null ? null : String.valueOf(fields[i]));
        }
        // insertWithOnConflict returns -1 on failure, which makes this false.
        return getWritableDatabase().insertWithOnConflict("ads", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public void companionURLPathToDB(String path, int adId) {
        updateAd(adId, "companionPath", path);
    }

    public void downloaderToDB(String path, int adId) {
        updateAd(adId, "mediaPath", path);
    }

    private void updateAd(int adId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Matching on adId alone updates every depth row of the ad, so getAd finds the value
        // whichever depth it merges last.
        getWritableDatabase().update("ads", values, "adId = ?", new String[]{String.valueOf(adId)});
    }

    /**
     * Every depth of an ad in one set of values; a deeper depth's value wins over a missing one.
     */
    public ContentValues getAd(int adId) {
        ContentValues ad = new ContentValues();
        // Rows come in ascending depth, so a deeper row's non-null value overwrites a shallower
        // one. For example, depth 0 clickUrl "a" and depth 1 clickUrl NULL give "a", while depth 1
        // "b" gives "b".
        Cursor cursor = getReadableDatabase().query("ads", null, "adId = ?", new String[]{String.valueOf(adId)},
                null, null, "depth");
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (!cursor.isNull(i)) {
                    // getString is used for every column, so adId, depth and created come back as
                    // strings as well.
                    ad.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        }
        cursor.close();
        // An unknown adId yields empty values, so getAsString("mediaPath") returns null.
        return ad;
    }

    public ArrayList<String> getTrackerUrls(int adId, String event) {
        return urls("trackers", "adId = ? AND event = ?", String.valueOf(adId), event);
    }

    public void queue(String url, boolean impression) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // The boolean is stored as 1 or 0, matching the "1" or "0" that getQueued selects on.
        values.put("impression", impression ? 1 : 0);
        getWritableDatabase().insert("queue", null, values);
    }

    public ArrayList<String> getQueued(boolean impression) {
        return urls("queue", "impression = ?", impression ? "1" : "0");
    }

    public void removeQueued(String url) {
        getWritableDatabase().delete("queue", "url = ?", new String[]{url});
    }

    /**
     * Returns the url column of every matching row in no guaranteed order, or an empty list when
     * none match.
     */
    private ArrayList<String> urls(String table, String selection, String... args) {
        ArrayList<String> urls = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"url"}, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(0));
        }
        cursor.close();
        return urls;
    }

    /**
     * Removes the ads stored before the given time, with their files and trackers; returns their ids.
     */
    public ArrayList<Integer> clearAdsCreatedBefore(long time) {
        ArrayList<Integer> adIds = new ArrayList<Integer>();
        String[] before = {String.valueOf(time)};
        Cursor cursor = getReadableDatabase().query("ads", new String[]{"adId", "mediaPath", "companionPath"},
                "created < ?", before, null, null, null);
        while (cursor.moveToNext()) {
            adIds.add(cursor.getInt(0));
            // Indexes 1 and 2 are mediaPath and companionPath from the projection above; each
            // non-null path's file is deleted.
            for (int i = 1; i <= 2; i++) {
                if (!cursor.isNull(i)) {
                    new File(cursor.getString(i)).delete();
                }
            }
            // Trackers are deleted by adId for every expired row, ERRORS URLs included. An ad with
            // two expired depths runs this delete twice.
            getWritableDatabase().delete("trackers", "adId = ?", new String[]{cursor.getString(0)});
        }
        cursor.close();
        // The ads rows go only after the loop, which used the same cutoff. The returned list holds
        // one entry per expired depth row, so an id can appear more than once.
        getWritableDatabase().delete("ads", "created < ?", before);
        return adIds;
    }
}
