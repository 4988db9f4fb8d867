/*
 * Adapts a `GestureDetector` into a view touch listener by passing each touch event to it and
 * returning its result.
 */
package media.ake.showfun.video.episode

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class GestureTouchListener(private val detector: GestureDetector) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return this.detector.onTouchEvent(event)
    }
}
