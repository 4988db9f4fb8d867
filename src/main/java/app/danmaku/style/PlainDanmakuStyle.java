/*
 * Fixed preset that passes a StrokeStyle and a ScrollPlacer to RetainingLayouter.
 */
package app.danmaku.style;

import app.danmaku.position.ScrollPlacer;
import app.danmaku.stroke.StrokeStyle;

public final class PlainDanmakuStyle extends RetainingLayouter {
    
    public PlainDanmakuStyle() {
        super(
            new StrokeStyle(0.0f, 0.0f, 3, null),
            new ScrollPlacer()
        );
    }
}
