/*
 * Builds one message row in code, with the inflated message_other_item layout on top and an
 * OtherMessageItemTrendView appended below it; setData then fills both from a MessageItem. Each
 * call to setData sets every field and the trend view's visibility, so a view reused for another
 * item keeps nothing from the last one.
 */
package message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysato.comic.R;
import com.sysato.comic.layouts.items.OtherMessageItemTrendView;
import com.sysato.comic.models.OtherMessageResult;

import app.comic.util2.DateFormatter;
import image.loader.ImageTaskManager;

/** One reply or like: who sent it, when, its text, and the work it is about when it has one. */
public class MessageItemView extends LinearLayout {
    private final ImageView avatarView;
    private final TextView nicknameView;
    private final TextView timeView;
    private final TextView messageView;
    private final OtherMessageItemTrendView trendView;

    public MessageItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with this view as the root attaches the layout's children here, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.message_other_item, this);
        avatarView = findViewById(R.id.message_avatar);
        nicknameView = findViewById(R.id.message_nickname);
        timeView = findViewById(R.id.message_time);
        messageView = findViewById(R.id.message_text);
        trendView = new OtherMessageItemTrendView(context, null);
        addView(trendView);
    }

    public void setData(OtherMessageResult.MessageItem item) {
        ImageTaskManager.loadBitmapInto(item.image, avatarView, 0);
        nicknameView.setText(item.nickname);
        timeView.setText(DateFormatter.formatTimestamp(item.createdAt));
        messageView.setText(item.message);
        OtherMessageResult.CartoonBrief cartoon = item.cartoon;
        // Set in both directions: an item without a cartoon hides the trend view even if the
        // previous item showed it.
        trendView.setVisibility(cartoon == null ? View.GONE : View.VISIBLE);
        if (cartoon != null) {
            trendView.setTitle(cartoon.title);
            trendView.setSubTitle(cartoon.episodeTitle);
            trendView.setImage(cartoon.image);
            trendView.setLikeNum(String.valueOf(cartoon.likeCount));
            trendView.setCommentNum(String.valueOf(cartoon.commentCount));
        }
    }
}
