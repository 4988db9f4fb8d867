/*
 * Builds each house-ad request in three steps: startBody opens a JSON object holding the device,
 * key and position, the caller appends its own fields, and post closes the object. Post also adds
 * a timestamp, deflates the text and sends it, naming the result class the callback receives. The
 * splash path also reads the local splash table that reportShown fills with one row per shown
 * item. The table sits behind a single helper that is created lazily on the application context.
 */
package com.bravovio.ad.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ads.api.ApiAdImageResult;
import ads.api.ApiSplashesResult;
import ads.api.ApiUrlResult;
import app.context.AppContext;
import app.storage.DeflateUtils;
import com.bravovio.ad.AdCacheManager;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.DeviceParams;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebTasks;

/**
 * Requests of the house ads (vendor 0): the web banner, the image interstitial and the splash
 * list, each a deflated JSON body with the device, the ad key and the position. Splash items
 * already shown are kept in a local table and sent back with the next splash request.
 */
abstract class AdQxunUtils {
    private static final String BANNER_API = "https://ads.example/api/app/banner/request";
    private static final String INTERSTITIAL_API = "https://ads.example/api/app/interstitial_ad2/request";
    private static final String SPLASH_API = "https://adserver.example/api/splashes";

    /**
     * Created on first use by getDatabase and then kept for the rest of the process; all reads and
     * writes of the splash table go through it.
     */
    private static DatabaseHelper databaseHelper;

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // A single database file at version 1, whose onCreate makes the splash table: one row
            // per shown item, holding the item id and the time in seconds since the epoch.
            super(context, "adqxun.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE splash (_id INTEGER PRIMARY KEY,item_id INTEGER,created_at INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized, so two threads asking at once still share one helper. It holds the application
     * context, so an activity passed in is not kept alive by the static field.
     */
    private static synchronized DatabaseHelper getDatabase(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    /**
     * Turns on JavaScript and DOM storage for the banner page and hides both scroll bars.
     */
    static void setupWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Leaves the object open: callers append fields that each begin with a comma, then hand the
     * builder to post, which closes it. The device JSON goes in as it is, while key and position
     * are quoted and escaped, so a key ab"c becomes "ab\"c".
     */
    private static StringBuilder startBody(Context context, String key, String position) {
        return new StringBuilder()
                .append("{\"device\":").append(DeviceParams.getDeviceJson(context))
                .append(",\"key\":").append(org.json.JSONObject.quote(key))
                .append(",\"position\":").append(org.json.JSONObject.quote(position));
    }

    private static void post(String api, StringBuilder body, Class resultClass, ResponseCallback callback) {
        // The timestamp is in whole seconds, so 1700000000500 ms becomes 1700000000. The brace
        // added here closes the object startBody opened, so post must come last, and only once per
        // body.
        body.append(",\"timestamp\":").append((int) (System.currentTimeMillis() / 1000)).append("}");
        // The finished JSON text is compressed with DeflateUtils and becomes the request body;
        // WebTasks gets request code 0 and a null extra.
        HttpRequest request = HttpRequest.create(api).setBody(DeflateUtils.compress(body.toString()));
        WebTasks.fetchWithCallbackFlags(request, resultClass, callback, 0, null);
    }

    /** The web banner: the answer names the page the banner shows. */
    static void requestAd(Context context, String key, int videoId, String position, ResponseCallback callback) {
        // The banner and the interstitial both add video_id after position; only the endpoint and
        // the result class differ between them.
        post(BANNER_API, startBody(context, key, position).append(",\"video_id\":").append(videoId),
                ApiUrlResult.class, callback);
    }

    /** The image interstitial. */
    static void loadAd(Context context, String key, int videoId, String position, ResponseCallback callback) {
        post(INTERSTITIAL_API, startBody(context, key, position).append(",\"video_id\":").append(videoId),
                ApiAdImageResult.class, callback);
    }

    /** Counts a shown interstitial in the ad statistics that the next config sync uploads. */
    static void reportImpression(Context context, String key, String position) {
        AdCacheManager.addShow(null, AdManager.getVendorKey(0), 3, position);
    }

    /** The splash list; the items shown so far go along, oldest first. */
    static void requestSplash(Context context, String key, boolean isVip, String position, ResponseCallback callback) {
        // The shows array is written row by row, oldest first, with a comma after every row but
        // the last. Two rows give [{"item_id":5,"created_at":100},{"item_id":7,"created_at":200}],
        // and an empty table gives [].
        StringBuilder body = startBody(context, key, position).append(",\"is_vip\":").append(isVip).append(",\"shows\":[");
        Cursor cursor = getDatabase(context).getReadableDatabase()
                .query("splash", null, null, null, null, null, "created_at ASC");
        while (cursor.moveToNext()) {
            body.append("{\"item_id\":").append(cursor.getInt(cursor.getColumnIndex("item_id")))
                    .append(",\"created_at\":").append(cursor.getInt(cursor.getColumnIndex("created_at")))
                    .append("}");
            if (!cursor.isLast()) {
                body.append(",");
            }
        }
        cursor.close();
        post(SPLASH_API, body.append("]"), ApiSplashesResult.class, callback);
    }

    /**
     * Each call adds one row, so an item shown twice appears twice in the next splash request.
     * With no context passed in, it opens the database through the application.
     */
    static void reportShown(int itemId) {
        ContentValues values = new ContentValues(2);
        values.put("item_id", itemId);
        values.put("created_at", (int) (System.currentTimeMillis() / 1000));
        getDatabase(AppContext.getApplication()).getWritableDatabase().insert("splash", "_id", values);
    }
}
