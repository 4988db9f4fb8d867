package app.dormenix;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sysato.comic.db.SystemMessageProvider;

import app.home.model.NoticeListResult;

public abstract class SystemMessageDb {

    private static boolean hasSystemMessage(Context context, int messageId) {
        ContentResolver contentResolver = context.getContentResolver();
        StringBuffer query = new StringBuffer(2).append("id")
                .append("=").append(String.valueOf(messageId));
        Cursor cursor = contentResolver.query(SystemMessageProvider.systemMessageUri, new String[]{"id"},
                query.toString(),null,null);
        boolean result = false;
        if(cursor != null){
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }

    public static void markMessageRead(Context context,NoticeListResult.Notice notice) {
        if(notice == null){
            return;
        }
        if(notice.isNew == 1){
            String query = "id" +
                    "=" + notice.id;
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("is_new", Integer.valueOf(0));
            contentResolver.update(SystemMessageProvider.systemMessageUri, contentValues,
                    query, null);
        }
    }

    public static void markMessageUnread(Context context, int id) {
        if (hasSystemMessage(context,id)) {
            ContentResolver contentResolver = context.getContentResolver();
            StringBuffer query = new StringBuffer().append("id")
                    .append("=").append(id);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("is_new", -1);
            contentResolver.update(SystemMessageProvider.systemMessageUri, contentValues,
                    query.toString(), null);
        }
    }
}
