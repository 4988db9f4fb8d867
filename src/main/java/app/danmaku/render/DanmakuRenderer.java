/*
 * Pairs measuring a render item into a Size with drawing it onto a Canvas; both calls take a
 * Displayer and a RenderConfig.
 */
package app.danmaku.render;

import android.graphics.Canvas;

import app.danmaku.engine.Size;
import app.flags.RenderConfig;
import app.player.model.DanMuRenderItem;
import display.Displayer;

public interface DanmakuRenderer {

    public Size measure(DanMuRenderItem itemData, Displayer notifier, RenderConfig renderConfig);

    public void draw(DanMuRenderItem itemData, Canvas canvas, Displayer notifier, RenderConfig renderConfig);
}
