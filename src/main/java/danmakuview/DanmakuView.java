/*
 * Draws danmaku as texts that slide left one step per frame. add places a text at the current
 * right edge in the next of four lanes, round robin, and starts redrawing. onDraw draws each item,
 * moves it 6 px unless paused, and drops it once it has fully passed the left edge. It schedules
 * another frame while items remain and the view is not paused.
 */
package danmakuview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The full-screen player's danmaku layer: each text enters at the right edge in the next of a few
 * lanes and moves left across the video until it has left the screen.
 */
public class DanmakuView extends View {
    private static final int LANES = 4;
    private static final float SPEED_PX_PER_FRAME = 6f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Item> items = new ArrayList<>();
    private int nextLane;
    private boolean paused;

    public DanmakuView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    public void add(String text) {
        Item item = new Item();
        item.text = text;
        // This is the width at the time of adding. Before layout it is 0, so the text starts at
        // the left edge.
        item.x = getWidth();
        item.lane = nextLane;
        // Lanes cycle 0, 1, 2, 3, 0, so the fifth text shares lane 0 with the first.
        nextLane = (nextLane + 1) % LANES;
        items.add(item);
        postInvalidateOnAnimation();
    }

    public List<String> getTexts() {
        List<String> texts = new ArrayList<>();
        for (Item item : items) {
            texts.add(item.text);
        }
        return texts;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineHeight = paint.getTextSize() * 1.5f;
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            // Lane n's baseline sits at 1.5 × text size × (n+1); for a 16 px text size, lane 0 is
            // at 24 px and lane 1 at 48 px.
            canvas.drawText(item.text, item.x, lineHeight * (item.lane + 1), paint);
            if (!paused) {
                item.x -= SPEED_PX_PER_FRAME;
            }
            // An item goes only after its right end passes x = 0, so a paused item stays in the
            // list.
            if (item.x + paint.measureText(item.text) < 0) {
                iterator.remove();
            }
        }
        if (!paused && !items.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }

    private static class Item {
        String text;
        float x;
        int lane;
    }
}
