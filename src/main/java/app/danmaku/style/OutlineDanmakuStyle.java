/*
 * Fixed preset that passes a StrokeStyle and a CenterPlacer to RetainingLayouter.
 */
package app.danmaku.style;

import app.danmaku.position.CenterPlacer;
import app.danmaku.stroke.StrokeStyle;

public final class OutlineDanmakuStyle extends RetainingLayouter {
    
    public OutlineDanmakuStyle() {
        super(
            new StrokeStyle(0.0f, 0.5f, 1, null),
            new CenterPlacer()
        );
    }
}
