/*
 * Fixed preset that passes a ShadowStroke and a CenterPlacer to RetainingLayouter.
 */
package app.danmaku.style;

import app.danmaku.position.CenterPlacer;
import app.danmaku.stroke.ShadowStroke;

public final class ShadowDanmakuStyle extends RetainingLayouter {
    
    public ShadowDanmakuStyle() {
        super(new ShadowStroke(0.5f), new CenterPlacer());
    }
}
