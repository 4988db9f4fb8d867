/*
 * Holds a static hook taking a danmu host and an integer state.
 */
package app.player3;

public abstract class DanmuHelper {

   // Intentionally does nothing.
   public static void applyDanmuState(StatisticsHelper.DanmuHost danmuHost, int state) {
   }
}
