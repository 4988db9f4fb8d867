/*
 * Contract for rendering items: prepare an item, then draw it at a tick onto a displayer under a
 * render config, with drawIfVisible returning a boolean; clear and setSize act on the renderer as
 * a whole.
 */
package app.danmaku.style;

import app.flags.RenderConfig;
import app.player.model.DanMuRenderItem;

import com.kuaishou.akdanmaku.ui.a_2;

public interface DanmakuRenderer {
    void prepare(DanMuRenderItem item);

    void draw(DanMuRenderItem item, long tick, a_2 displayer,
              RenderConfig config);

    boolean drawIfVisible(DanMuRenderItem item, long tick, a_2 displayer,
                          RenderConfig config);

    void clear();

    void setSize(int width, int height);
}
