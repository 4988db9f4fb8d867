package app.danmaku.render;

import V1.g_2;

import android.graphics.Canvas;

/**
 * Both methods take the same item, notifier and config arguments; only draw also takes a Canvas.
 */
public interface DanmakuRenderer {

    public g_2 measure(K1.a_2 itemData, com.kuaishou.akdanmaku.ui.a_2 notifier, H1.a_2 renderConfig);

    public void draw(K1.a_2 itemData, Canvas canvas, com.kuaishou.akdanmaku.ui.a_2 notifier, H1.a_2 renderConfig);
}
