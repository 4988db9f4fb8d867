package app.message;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysato.comic.db.SystemMessageProvider;

import java.util.ArrayList;
import java.util.List;

import app.font.LanguageUtils;

import app.home.model.NoticeListResult;

/**
 * Builds CursorLoaders over SystemMessageProvider and turns their cursors into an unread count or
 * a notice list.
 */
public abstract class SystemMessageLoader {
    /**
     * These names must match the ones read with getColumnIndexOrThrow in sendMessages, or that
     * call throws.
     */
    private static final String[] messageColumns = new String[]{
            "id",
            "title",
            "content",
            "url",
            "create_time",
            "language",
            "is_new"
    };
    private static final String[] idColumns = new String[]{"id"};

    /** 加载消息的结果 */
    public interface MessageCallback {
        void onLoaded(Object result);
    }

    static CursorLoader createMessageLoader(Activity activity) {
        return buildMessageLoader(activity);
    }

    static CursorLoader createNewMessageLoader(Activity activity) {
        return buildNewMessageLoader(activity);
    }

    static void deliverCount(MessageCallback callback, Cursor data) {
        sendCount(callback, data);
    }

    static void deliverMessages(MessageCallback callback, Cursor data) {
        sendMessages(callback, data);
    }

    private static CursorLoader buildMessageLoader(Activity activity) {
        // English gives "is_new <> -1 AND language = 'en_us'". Any other language gives every row
        // not tagged en_us. Rows with a NULL language or NULL is_new match neither, since a SQL
        // comparison with NULL is never true.
        String selection = "is_new <> -1 AND language"; // 显示全部消息
        if (LanguageUtils.helper.isEnglish()) { // 英语
            selection += " = " + "'en_us'";
        } else { // 中文
            selection += " != " + "'en_us'";
        }
        return new CursorLoader(activity, SystemMessageProvider.systemMessageUri,
                messageColumns, selection, null,
                "create_time DESC");
    }

    private static CursorLoader buildNewMessageLoader(Activity activity) {
        // Only rows with is_new = 1 count as unread. Selecting only id is enough, because just the
        // row count is used.
        String selection = "is_new = 1 AND language";
        if (LanguageUtils.helper.isEnglish()) { // 英语
            selection += " = " + "'en_us'";
        } else { // 中文
            selection += " != " + "'en_us'";
        }
        return new CursorLoader(activity, SystemMessageProvider.systemMessageUri,
                idColumns, selection, null, null);
    }

    private static void sendCount(MessageCallback callback, Cursor data) {
        // A null cursor sends no callback at all.
        if (data != null) {
            callback.onLoaded(data.getCount());
        }
    }

    private static void sendMessages(MessageCallback callback, Cursor data) {
        try {
            // This is only reached with a non-null cursor, because deliverResult returns early on
            // null.
            int count = data.getCount();
            List<NoticeListResult.Notice> messages = new ArrayList<>(count);
            if (count > 0) {
                data.moveToFirst();
                for (int i = 0; i < count; i++) {
                    NoticeListResult.Notice noticeListResult = new NoticeListResult.Notice();
                    noticeListResult.id = data.getInt(data.getColumnIndexOrThrow("id"));
                    noticeListResult.content = data.getString(data.getColumnIndexOrThrow("content"));
                    noticeListResult.createTime = data.getLong(data.getColumnIndexOrThrow("create_time"));
                    noticeListResult.url = data.getString(data.getColumnIndexOrThrow("url"));
                    noticeListResult.title = data.getString(data.getColumnIndexOrThrow("title"));
                    noticeListResult.language = data.getString(data.getColumnIndexOrThrow("language"));
                    String newTag = data.getString(data.getColumnIndexOrThrow("is_new"));
                    // An empty or NULL is_new becomes -1. A non-numeric value throws
                    // NumberFormatException, and the cursor is still closed.
                    noticeListResult.isNew = TextUtils.isEmpty(newTag) ? -1 : Integer.parseInt(newTag);
                    messages.add(noticeListResult);
                    data.moveToNext();
                }
            }
            callback.onLoaded(messages);
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    public static void loadMessages(final Activity activity, final int loaderId, Bundle args, final MessageCallback callback) {
        // Destroying first leaves no earlier loader under this id to report through older
        // callbacks. The forceLoad at the end starts the query at once.
        activity.getLoaderManager().destroyLoader(loaderId);
        activity.getLoaderManager().restartLoader(loaderId, args, new LoaderManager.LoaderCallbacks() {

            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                // Only ids 1200 and 1201 build a loader. Any other id gets null.
                switch (id) {
                    case 1200: // 未读消息数
                        return createNewMessageLoader(activity);
                    case 1201: // 消息列表
                        return createMessageLoader(activity);
                }
                return null;
            }

            @Override
            public void onLoadFinished(Loader loader, Object data) {
                deliverResult(loader, (Cursor) data);
            }

            private void deliverResult(Loader loader, Cursor data) {
                if (data == null || callback == null) {
                    return;
                }
                // Dispatch uses the outer loaderId, which is the id passed to restartLoader.
                switch (loaderId) {
                    case 1200:
                        deliverCount(callback, data);
                        break;
                    case 1201:
                        deliverMessages(callback, data);
                        break;
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }
        }).forceLoad();
    }

}
