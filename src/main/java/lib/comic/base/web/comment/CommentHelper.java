package lib.comic.base.web.comment;

import android.content.Context;

import com.sysato.comic.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import app.comic.util2.CommentActions;
import callback.ResponseCallback;

/**
 * A comment list's actions on one comment (delete, like), whose answers go to the list's own
 * bus, and the counts and times its rows show.
 */
public abstract class CommentHelper {

    public static void delete(int type, int commentId, EventBus eventBus, int position) {
        CommentActions.deleteComment(type, commentId, toBus(eventBus), position);
    }

    public static void upvote(int type, int commentId, EventBus eventBus, int position) {
        CommentActions.upvoteComment(type, commentId, toBus(eventBus), position);
    }

    /** A count as shown on a row: 999 stays 999, 1234 reads 1.2k. */
    public static String formatCount(Context context, int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        return (count / 100) / 10f + "k";
    }

    public static String formatTime(Context context, long time) {
        return Utils.formatTimeAgo(context, time);
    }

    private static ResponseCallback toBus(final EventBus eventBus) {
        return new ResponseCallback() {
            @Override
            public void onResult(Object result) {
                if (eventBus != null && result != null) {
                    eventBus.post(result);
                }
            }
        };
    }
}
