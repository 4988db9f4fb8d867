/*
 * Logs ad requests, shows, clicks and usage in a per-key SQLite database and syncs them with the
 * ad server. init opens the database, restores the saved waterfall config from Preferences into
 * AdManager, then calls syncConfig. buildStatsJson flags the 100 oldest rows of each table
 * uploaded=1 as it writes the request body; a config reply deletes the flagged rows and saves the
 * config, and any other reply clears the flags so the rows are resent. The record methods do
 * nothing until init has made the helper for their key. The remaining methods post deflated JSON
 * for video, native-ad and entrance configs.
 */
package com.bravovio.ad;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.storage.DeflateUtils;
import app.storage.JsonBuilder;
import app.storage.Preferences;

import ads.api.AdWaterfallConfig;
import ads.api.ApiAdsResult;
import ads.api.ApiIpEntranceResult;
import ads.api.ApiResourceListResult;
import ads.api.BrandAdConfig;

import com.bravovio.ad.video.AdMediaCache;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.WebResponse;
import com.bravovio.web.WebTasks;

import callback.ResponseCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdCacheManager {
    private static final String tag = AdLog.tagFor(AdCacheManager.class);

    /**
     * Helper for a null key; initDefault sets it once.
     */
    private static AdDbHelper defaultHelper;
    /**
     * Helpers for non-null keys, created lazily by initKeyed; the map stays null until the first
     * keyed init, and getHelper treats that as no helper.
     */
    private static HashMap<String, AdDbHelper> siteHelpers;

    /**
     * Runs at most once per key in a process: once a helper exists for adId, later calls return
     * before touching the database or the network. A null adId selects the default database.
     */
    public static void init(final Context context, final String adId) {
        if(hasDatabase(adId))return;
        if(adId==null){
            initDefault(context);
        }else{
            initKeyed(context, adId);
        }
        syncConfig(context,adId);
    }
    private static boolean hasDatabase(String adId){
        return getHelper(adId)!=null;
    }
    /**
     * Clears the uploaded flag on every row of all four tables, returning rows flagged by
     * buildStatsJson to the pending pool so the next sync sends them again; syncConfig calls it
     * when the sites request does not return a config.
     */
    public static void resetUploadFlags(String adId){
        final AdDbHelper helper=getHelper(adId);
        if (helper==null)return;
        SQLiteDatabase db=helper.getWritableDatabase();
        ContentValues values = new ContentValues(1);
        values.put("uploaded", 0);
        db.update("ad_request", values, null, null);
        values = new ContentValues(1);
        values.put("uploaded", 0);
        db.update("ad_show", values, null, null);
        values = new ContentValues(1);
        values.put("uploaded", 0);
        db.update("ad_click", values, null, null);
        values = new ContentValues(1);
        values.put("uploaded", 0);
        db.update("ad_used", values, null, null);
    }
    /**
     * Deletes only rows flagged uploaded=1, the batch written by the last buildStatsJson, once the
     * server has answered with a config; rows added since then are unflagged and stay.
     */
    public static void deleteUploaded(String adId){
        final AdDbHelper helper=getHelper(adId);
        if (helper==null)return;
        SQLiteDatabase db=helper.getWritableDatabase();
        db.delete("ad_request", "uploaded=1",null);
        db.delete("ad_show", "uploaded=1",null);
        db.delete("ad_click", "uploaded=1",null);
        db.delete("ad_used", "uploaded=1",null);
    }
    /**
     * Swallows SQLException so that dropping a table that does not exist does not abort onUpgrade.
     */
    private static void execSafely(SQLiteDatabase db,String sql){
        if(db==null)return;
        try{
            db.execSQL(sql);
        }catch(SQLException ex){
        }
    }
    /**
     * The preferences key is the adId followed by sites_result_pref, or the bare key for a null
     * adId; initDefault and initKeyed read the same keys back.
     */
    private static void saveSitesResult(String adId,AdWaterfallConfig result){
        if(result==null)return;
        if(adId==null){
            Preferences.putString("sites_result_pref", result.toJson());
        }
        else{
            Preferences.putString(adId + "sites_result_pref", result.toJson());
        }
    }
    /**
     * Fire-and-forget: no result class or callback is passed, so the reply is not read. The body
     * is the deflated output of buildClickTrackJson.
     */
    public static void sendClickTrack(Context context,final String adId){
        String api = "https://adserver.example/api/nativeAds/click_track";
        String json = buildClickTrackJson(context, adId);
        byte[] payloadData = DeflateUtils.compress(json);
        HttpRequest request = HttpRequest.create(api).setBody(payloadData).setSerialProcess(true);
        WebTasks.fetchWithCallbackFlags(request, null, null, 0, null);
    }
/**
 * Package-private bridges used by the anonymous callback in syncConfig and by AdDbHelper.
 */
static String getTag(){
    return tag;
}
static void execDbSql(SQLiteDatabase db,String sql){

    execSafely(db,sql);
}
static void saveSites(String adId,AdWaterfallConfig result){

        saveSitesResult(adId,result);
}
    /**
     * Records a click with no item: -1 is stored in item_id and is later sent as id -1.
     */
    public static void addClick(String adId, String vendor, int type, String position) {
        addClickWithItem(adId, vendor, type, position,-1);
    }
    /**
     * Inserts one pending click row (uploaded=0), stamped with the current time in whole seconds
     * since the epoch. Nothing happens if init has not run for this key.
     */
    public static void addClickWithItem(String adId, String vendor, int type, String position,int itemId) {
        AdDbHelper helper = getHelper(adId);
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues(6);
        values.put("vendor", vendor);
        values.put("type", type);
        values.put("position", position);
        values.put("item_id",itemId);
        values.put("created_at", (int) (System.currentTimeMillis() / 1000));
        values.put("uploaded", 0);
        db.insert("ad_click", "_id", values);
    }

    /**
     * success is stored as 1 or 0 and is sent back unchanged as a number.
     */
    public static void addRequest(String adId,String vendor,int type,String position,boolean success){
        AdDbHelper helper = getHelper(adId);
        if(helper==null)return;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues(6);
        values.put("vendor",vendor);
        values.put("type",type);
        values.put("position",position);
        values.put("success",success?1:0);
        values.put("created_at",(int)(System.currentTimeMillis() / 1000));
        values.put("uploaded", 0);
        db.insert("ad_request", "_id", values);
    }

    public static void addShow(String adId, String vendor, int type, String position) {
        addShowWithItem(adId, vendor, type, position,-1);
    }
    /**
     * Same row shape as addClickWithItem, but written into ad_show, which appendShowRows reads.
     */
    public static void addShowWithItem(String adId, String vendor, int type, String position,int itemId) {
        AdDbHelper helper = getHelper(adId);
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues(6);
        values.put("vendor", vendor);
        values.put("type", type);
        values.put("position", position);
        values.put("item_id",itemId);
        values.put("created_at", (int) (System.currentTimeMillis() / 1000));
        values.put("uploaded", 0);
        db.insert("ad_show", "_id", values);
    }
    /**
     * is_pre is stored as 1 or 0; appendUsedRows turns it back into a JSON boolean.
     */
    public static void addUsed(String adId, int type, boolean isPre, String position, int state) {
        AdDbHelper helper = getHelper(adId);
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues(6);
        values.put("type", type);
        values.put("is_pre", isPre ? 1 : 0);
        values.put("position", position);
        values.put("state", state);
        values.put("created_at", (int) (System.currentTimeMillis() / 1000));
        values.put("uploaded", 0);
        db.insert("ad_used", "_id", values);
    }


    /**
     * Appends up to 100 click objects, oldest first with ties broken by _id, as comma-separated
     * JSON without the surrounding brackets, which buildStatsJson writes. The query does not
     * filter on the uploaded flag. Example: with 150 rows, the first 100 are written and flagged,
     * and the other 50 wait for a later sync.
     */
    private static void appendClickRows(String adId, StringBuilder result) {
        AdDbHelper helper = getHelper(adId);
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor stats = db.query("ad_click", null, null, null, null, null, "created_at ASC, _id ASC", "100");
        int vendorIndex = stats.getColumnIndex("vendor");
        int typeIndex = stats.getColumnIndex("type");
        int positionIndex = stats.getColumnIndex("position");
        int itemIdIndex = stats.getColumnIndex("item_id");
        int createdIndex = stats.getColumnIndex("created_at");
        while (stats.moveToNext()) {
            result.append("{");
            result.append("\"vendor\":").append("\"").append(stats.getString(vendorIndex)).append("\"");
            result.append(",");
            result.append("\"type\":").append(stats.getInt(typeIndex));
            result.append(",");
            result.append("\"position\":").append("\"").append(stats.getString(positionIndex)).append("\"");
            result.append(",");
            result.append("\"id\":").append(stats.getInt(itemIdIndex));
            result.append(",");
            result.append("\"created_at\":").append(stats.getInt(createdIndex));
            result.append("}");
            // isLast keeps a comma off the final object so that the array stays valid JSON.
            if (!stats.isLast()) result.append(",");
        }
        stats.close();
        // Flags the rows just sent as uploaded. syncConfig later deletes or resets them depending on
        // the response.
        ContentValues values = new ContentValues(1);
        values.put("uploaded", 1);
        // The subquery repeats the query's order and limit so that the same 100 rows are flagged.
        db.update("ad_click", values, "_id IN (SELECT _id FROM ad_click ORDER BY created_at ASC, _id ASC LIMIT 100)", null);
    }
    /**
     * Same batching as appendClickRows, for ad_request, emitting success instead of id.
     */
    private static void appendRequestRows(String adId, StringBuilder result) {
        AdDbHelper helper = getHelper(adId);
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor stats = db.query("ad_request", null, null, null, null, null, "created_at ASC, _id ASC", "100");
        int vendorIndex = stats.getColumnIndex("vendor");
        int typeIndex = stats.getColumnIndex("type");
        int positionIndex = stats.getColumnIndex("position");
        int successIndex = stats.getColumnIndex("success");
        int createdIndex = stats.getColumnIndex("created_at");
        while (stats.moveToNext()) {
            result.append("{");
            result.append("\"vendor\":").append("\"").append(stats.getString(vendorIndex)).append("\"");
            result.append(",");
            result.append("\"type\":").append(stats.getInt(typeIndex));
            result.append(",");
            result.append("\"position\":").append("\"").append(stats.getString(positionIndex)).append("\"");
            result.append(",");
            result.append("\"success\":").append(stats.getInt(successIndex));
            result.append(",");
            result.append("\"created_at\":").append(stats.getInt(createdIndex));
            result.append("}");
            if (!stats.isLast()) result.append(",");
        }
        stats.close();
        ContentValues values = new ContentValues(1);
        values.put("uploaded", 1);
        db.update("ad_request", values, "_id IN (SELECT _id FROM ad_request ORDER BY created_at ASC, _id ASC LIMIT 100)", null);
    }
    /**
     * Same batching for ad_show; item_id is written under the name id.
     */
    private static void appendShowRows(String adId, StringBuilder result) {
        AdDbHelper helper = getHelper(adId);
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor stats = db.query("ad_show", null, null, null, null, null, "created_at ASC, _id ASC", "100");
        int vendorIndex = stats.getColumnIndex("vendor");
        int typeIndex = stats.getColumnIndex("type");
        int positionIndex = stats.getColumnIndex("position");
        int itemIdIndex = stats.getColumnIndex("item_id");
        int createdIndex = stats.getColumnIndex("created_at");
        while (stats.moveToNext()) {
            result.append("{");
            result.append("\"vendor\":").append("\"").append(stats.getString(vendorIndex)).append("\"");
            result.append(",");
            result.append("\"type\":").append(stats.getInt(typeIndex));
            result.append(",");
            result.append("\"position\":").append("\"").append(stats.getString(positionIndex)).append("\"");
            result.append(",");
            result.append("\"id\":").append(stats.getInt(itemIdIndex));
            result.append(",");
            result.append("\"created_at\":").append(stats.getInt(createdIndex));
            result.append("}");
            if (!stats.isLast()) result.append(",");
        }
        stats.close();
        ContentValues values = new ContentValues(1);
        values.put("uploaded", 1);
        db.update("ad_show", values, "_id IN (SELECT _id FROM ad_show ORDER BY created_at ASC, _id ASC LIMIT 100)", null);
    }
    /**
     * Same batching for ad_used, which has no vendor column.
     */
    private static void appendUsedRows(String adId, StringBuilder result) {
        AdDbHelper helper = getHelper(adId);
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor stats = db.query("ad_used", null, null, null, null, null, "created_at ASC, _id ASC", "100");
        int typeIndex = stats.getColumnIndex("type");
        int isPreIndex = stats.getColumnIndex("is_pre");
        int positionIndex = stats.getColumnIndex("position");
        int stateIndex = stats.getColumnIndex("state");
        int createdIndex = stats.getColumnIndex("created_at");
        while (stats.moveToNext()) {
            result.append("{");
            result.append("\"type\":").append(stats.getInt(typeIndex));
            result.append(",");
            // Comparing to 1 writes true or false rather than the stored integer.
            result.append("\"is_pre\":").append(stats.getInt(isPreIndex) == 1);
            result.append(",");
            result.append("\"position\":").append("\"").append(stats.getString(positionIndex)).append("\"");
            result.append(",");
            result.append("\"state\":").append(stats.getInt(stateIndex));
            result.append(",");
            result.append("\"created_at\":").append(stats.getInt(createdIndex));
            result.append("}");
            if (!stats.isLast()) result.append(",");
        }
        stats.close();
        ContentValues values = new ContentValues(1);
        values.put("uploaded", 1);
        db.update("ad_used", values, "_id IN (SELECT _id FROM ad_used ORDER BY created_at ASC, _id ASC LIMIT 100)", null);
    }

    /**
     * Builds a VideoPreRequest from the arguments and sends it at once.
     */
    public static void loadConfig(Context context, int flags, final AdCallback callback) {
        new VideoPreRequest(context,flags,callback).sendRequest();
    }

    /**
     * Sends two independent requests, both with serial processing on. It must follow initDefault
     * or initKeyed, since building the stats body reads the helper for adId; without a helper the
     * arrays come out empty.
     */
    private static void syncConfig(Context context,final String adId){
        //同步投放配置
        String api="https://adserver.example/api/sites";
        String json=buildStatsJson(context,adId);
        byte[] payloadData = DeflateUtils.compress(json);
        HttpRequest request = HttpRequest.create(api).setBody(payloadData).setSerialProcess(true);
        WebTasks.fetchWithCallbackFlags(request, AdWaterfallConfig.class, new com.bravovio.web.ResponseCallback(){
            @Override
            public void onResponse(WebResponse response) {
                // Only an AdWaterfallConfig payload counts as success; a null response or any
                // other payload falls through to resetUploadFlags.
                if(response!=null ){
                    Object payload=response.result;
                    if(payload instanceof AdWaterfallConfig){
                        AdWaterfallConfig result=(AdWaterfallConfig) payload;
                        // Persisted so that the next process start can restore this config in
                        // initDefault or initKeyed before any network reply arrives.
                        AdCacheManager.saveSites(adId, result);
                        AdCacheManager.deleteUploaded(adId);
                        AdManager.setConfig(adId,result);
                        AdLog.logDebug(AdCacheManager.getTag(), "key = " + adId+" | sites = " + result.toJson());
                        return;
                    }
                }
                AdCacheManager.resetUploadFlags(adId);
            }
        }, 
        0, null);
        //同步视频资源
        String fileApi="https://adserver.example/api/partner/video/files";
        String filesJson=buildVideoFilesJson(context,adId);
        byte[] filesPayload = DeflateUtils.compress(filesJson);
        HttpRequest filesRequest = HttpRequest.create(fileApi)
                .setBody(filesPayload)
                .setSerialProcess(true);
        WebTasks.fetchWithCallbackFlags(filesRequest, ApiResourceListResult.class, new com.bravovio.web.ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                // Each listed file's URL and md5 go to AdMediaCache. This request never touches
                // the stats tables or their flags.
                if(response == null) return;
                Object payload=response.result;
                if(payload instanceof ApiResourceListResult) {
                    ApiResourceListResult result=(ApiResourceListResult)payload;
                    for(ApiResourceListResult.ResourceFile file:result.data) {
                        AdMediaCache.cacheUrl(file.url,file.md5);
                    }
                }
            }
        }, 0, null);
    }

    /**
     * Builds the stats body and, as a side effect, flags each table's batch uploaded=1; calling it
     * without sending the result leaves those rows flagged until resetUploadFlags or
     * deleteUploaded runs. The output shape is {device, key, requests[], shows[], clicks[],
     * used[], timestamp}.
     */
    public static String buildStatsJson(Context context,String adId){
        StringBuilder result=new StringBuilder();
        result.append("{");
        result.append("\"device\":").append(DeviceParams.getDeviceJson(context));
        result.append(",");
        result.append("\"key\":").append("\"");
        String keyValue=adId;
        // A null adId means the default database, so the key falls back to the TCAD_ID manifest
        // meta-data value, or to an empty string if the package lookup fails.
        if(keyValue==null){
            keyValue="";
            try{
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName() , PackageManager.GET_META_DATA);
                keyValue = appInfo.metaData.getString("TCAD_ID");
            }
            catch(PackageManager.NameNotFoundException ex){

            }
        }
        result.append(keyValue).append("\"");
        result.append(",");
        result.append("\"requests\":").append("[");
        appendRequestRows(adId,result);
        result.append("]");
        result.append(",");
        result.append("\"shows\":").append("[");
        appendShowRows(adId,result);
        result.append("]");
        result.append(",");
        result.append("\"clicks\":").append("[");
        appendClickRows(adId,result);
        result.append("]");
        result.append(",");
        result.append("\"used\":").append("[");
        appendUsedRows(adId,result);
        result.append("]");
        result.append(",");
        // Seconds since the epoch, truncated to int like every created_at value.
        result.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000));
        result.append("}");
        return result.toString();
    }

    /**
     * The id field carries adId as given, without the manifest fallback used elsewhere.
     */
    private static String buildClickTrackJson(Context context,String adId){
        StringBuilder result=new StringBuilder();
        result.append("{");
        result.append("\"device\":").append(DeviceParams.getDeviceJson(context));
        result.append(",");
        result.append("\"id\":").append("\"").append(adId).append("\"");
        result.append(",");
        result.append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000));
        result.append("}");
        return result.toString();
    }
    public static void loadVideoConfig(Context context, int vid, com.bravovio.web.ResponseCallback callback) {
        loadVideoConfigFor(context, null, vid, callback);
    }

    /**
     * Unlike buildStatsJson, the empty key is assigned only when the package lookup fails. The
     * video id goes both in the query string and in the body. A JSONException keeps whatever
     * fields were added before it, and the request is still sent.
     */
    public static void loadVideoConfigFor(Context context, String adId, int vid, com.bravovio.web.ResponseCallback callback) {
        String keyValue = adId;
        if (keyValue == null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                keyValue = appInfo.metaData.getString("TCAD_ID");
            } catch (PackageManager.NameNotFoundException ex) {
                keyValue = "";
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device", DeviceParams.buildDeviceObject(context));
            jsonObject.put("key", keyValue);
            jsonObject.put("video_id", vid);
            jsonObject.put("timestamp", (int) (System.currentTimeMillis() / 1000));
        } catch (JSONException ex) {

        }
        // %d formats vid in decimal; for example, vid 42 gives a query of video_id=42.
        String api = String.format("https://adserver.example/api/sites/loadAdConfigInVideo?video_id=%d", vid);
        byte[] payloadData = DeflateUtils.compress(jsonObject.toString());
        HttpRequest request = HttpRequest.create(api)
                .setBody(payloadData)
                .setTimeout(3);
        WebTasks.fetchWithCallbackFlags(request, BrandAdConfig.class, callback, 0, null);
    }

    /**
     * A null adId maps to the default helper. An unknown key, or any key before the first
     * initKeyed, maps to null, which every caller treats as a reason to skip.
     */
    private static AdDbHelper getHelper(String adId){
        if(adId==null){
            return defaultHelper;
        }
        if(siteHelpers!=null){
            return siteHelpers.get(adId);
        }
        return null;
    }
    /**
     * The key always comes from the TCAD_ID meta-data, not from adId; adId is used as a JSON field
     * name whose value is vip. The reply is parsed as ApiIpEntranceResult and delivered through
     * fetchAsyncWithBundle to the callback.ResponseCallback type.
     */
    public static void fetchEntranceConfig(Context context, final String adId, int vip, final ResponseCallback callback) {
        String keyValue = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            keyValue = appInfo.metaData.getString("TCAD_ID");
        } catch (PackageManager.NameNotFoundException ex) {
        }
        String payloadText = JsonBuilder.create()
                .putInt(adId, vip)
                .putObject("device", DeviceParams.buildDeviceObject(context))
                .putString("key", keyValue)
                .putInt("timestamp", (int) (System.currentTimeMillis() / 1000))
                .toJsonString();
        String api = "https://adserver.example/api/iPEntrance/index";
        byte[] payloadData = DeflateUtils.compress(payloadText);
        HttpRequest request = HttpRequest.create(api)
                .setBody(payloadData);
        WebTasks.fetchAsyncWithBundle(request, ApiIpEntranceResult.class, callback, null);
    }
    /**
     * Sends adId directly as the key. Each filter goes into the body only when non-empty, and
     * style is sent under the name position; for example, type "movie" with an empty year gives a
     * body with a type field but no year field.
     */
    public static void fetchNativeAds(Context context, final String adId, String type, String orders, String tags, String areaId, String year, String style, final com.bravovio.web.ResponseCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("device", DeviceParams.buildDeviceObject(context));
            data.put("key", adId);
            if (!TextUtils.isEmpty(type)) {
                data.put("type", type);
            }
            if (!TextUtils.isEmpty(orders)) {
                data.put("order", orders);
            }
            if (!TextUtils.isEmpty(tags)) {
                data.put("tag", tags);
            }
            if (!TextUtils.isEmpty(areaId)) {
                data.put("area", areaId);
            }
            if (!TextUtils.isEmpty(year)) {
                data.put("year", year);
            }
            if (!TextUtils.isEmpty(style)) {
                data.put("position", style);
            }
            data.put("timestamp", (int) (System.currentTimeMillis() / 1000));
        } catch (JSONException ex) {
        }
        byte[] payloadData = DeflateUtils.compress(data.toString());
        String api = "https://adserver.example/api/nativeAds";
        HttpRequest request = HttpRequest.create(api).setBody(payloadData);
        WebTasks.fetchWithCallbackFlags(request, ApiAdsResult.class, callback, 0, null);
    }

    /**
     * Schema version 4: four tables that share the created_at and uploaded columns, which the
     * record, batch and cleanup methods all depend on.
     */
    private static class AdDbHelper extends SQLiteOpenHelper{
        AdDbHelper(Context context,String name){
            super(context,name,null,4);
        }
        @Override
        public void onCreate(SQLiteDatabase db){
            db.execSQL("CREATE TABLE ad_request (_id INTEGER PRIMARY KEY,vendor TEXT,type INTEGER,position TEXT,success INTEGER,created_at INTEGER,uploaded INTEGER);");
            db.execSQL("CREATE TABLE ad_show (_id INTEGER PRIMARY KEY,vendor TEXT,type INTEGER,position TEXT,item_id INTEGER,created_at INTEGER,uploaded INTEGER);");
            db.execSQL("CREATE TABLE ad_click (_id INTEGER PRIMARY KEY,vendor TEXT,type INTEGER,position TEXT,item_id INTEGER,created_at INTEGER,uploaded INTEGER);");
            db.execSQL("CREATE TABLE ad_used (_id INTEGER PRIMARY KEY,type INTEGER,is_pre INTEGER,position TEXT,state INTEGER,created_at INTEGER,uploaded INTEGER);");
        }
        /**
         * From version 1 or 2, the three older tables are dropped and all four are recreated,
         * discarding stored rows; from version 3, only ad_used is added and existing rows are
         * kept. The DROP statements go through execDbSql so that a missing table does not stop the
         * recreation.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            if(oldVersion==1 || oldVersion==2){
                execDbSql(db,"DROP TABLE ad_request;");
                execDbSql(db,"DROP TABLE ad_show;");
                execDbSql(db,"DROP TABLE ad_click;");
                onCreate(db);
            }
            else if(oldVersion==3){
                db.execSQL("CREATE TABLE ad_used (_id INTEGER PRIMARY KEY,type INTEGER,is_pre INTEGER,position TEXT,state INTEGER,created_at INTEGER,uploaded INTEGER);");
            }
        }
    }
    /**
     * Opens tcad.db from the application context and loads the cached waterfall config, if any, so
     * that AdManager has a config before syncConfig gets an answer.
     */
    private static void initDefault(Context context){
        if(defaultHelper!=null)return;
        AdManager.setContext(context.getApplicationContext());
        if(defaultHelper==null){
            defaultHelper=new AdDbHelper(context.getApplicationContext(),"tcad.db");
        }
        String raw= Preferences.getString("sites_result_pref",null);
        if(raw!=null){
            AdWaterfallConfig data=new AdWaterfallConfig(raw);
            AdManager.setConfig(null, data);
        }
    }
    /**
     * The database file name and the preferences key are both prefixed with adId; for example,
     * adId "abc" opens abctcad.db and reads abcsites_result_pref. A key already in the map returns
     * early.
     */
    private static void initKeyed(Context context,String adId){
        if(adId==null)return;
        if(AdCacheManager.siteHelpers==null){
            siteHelpers=new HashMap<>();
        }
        //判断是否已存在
        AdDbHelper helper=siteHelpers.get(adId);
        if(helper!=null)return;
        AdManager.setContext(context.getApplicationContext());
        helper=new AdDbHelper(context.getApplicationContext(),adId+"tcad.db");
        siteHelpers.put(adId, helper);
        //加载adConfig
        String publisherId=adId;
        String raw=Preferences.getString(adId + "sites_result_pref", null);
        if(raw!=null){
            AdWaterfallConfig data=new AdWaterfallConfig(raw);
            AdManager.setConfig(publisherId, data);
        }
    }

    /**
     * Each id goes through init, so duplicates and ids that are already initialised are skipped; a
     * null entry initialises the default database.
     */
    public static void initAll(Context context, String... adIds) {
        for (String adId : adIds) {
            init(context, adId);
        }
    }

    /**
     * Same key fallback as buildStatsJson, but the body holds only device, key and timestamp, and
     * building it leaves the tables untouched.
     */
    public static String buildVideoFilesJson(Context context, String adId) {
        StringBuilder builder = new StringBuilder()
            .append("{")
            .append("\"device\":").append(DeviceParams.getDeviceJson(context))
            .append(",")
            .append("\"key\":").append("\"");
        String keyValue = adId;
        if (keyValue == null) {
            keyValue = "";
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                keyValue = appInfo.metaData.getString("TCAD_ID");
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        builder.append(keyValue).append("\"")
            .append(",")
            .append("\"timestamp\":").append((int) (System.currentTimeMillis() / 1000))
            .append("}");
        return builder.toString();
    }
}
