package danmaku;

import android.content.Context;

import danmakuview.DanmakuView;

/** Puts the viewer's danmaku on the full-screen player's danmaku layer and tells its listener. */
public class DanmakuController {
    private final DanmakuView view;
    private Listener listener;

    public DanmakuController(Context context, DanmakuView view) {
        this.view = view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the text now; the play position is where it belongs in the video. */
    public void send(String text, int position) {
        view.add(text);
        if (listener != null) {
            listener.onDanmakuSent(text, position);
        }
    }

    public interface Listener {
        default void onDanmakuSent(String text, int position) {
        }
    }
}
