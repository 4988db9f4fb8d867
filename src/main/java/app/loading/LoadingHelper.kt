/*
 * Plays a one-shot touch animation at a touch point by adding a LoadingFragment over a container.
 * show copies the MotionEvent into the fragment's arguments. The fragment then builds a
 * LoadingView2 placed from that event, starts the Lottie animation in onViewCreated and removes
 * itself when the animation ends.
 */
package app.loading

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.sysato.comic.video.R

object LoadingHelper {
    fun show(manager: FragmentManager?, container: ViewGroup?, event: MotionEvent) {
        if (manager != null && container != null) {
            // Committing after the state is saved throws IllegalStateException, so in that case
            // the animation is skipped.
            if (!manager.isStateSaved) {
                // MotionEvent.obtain makes a copy, because the caller's event may be recycled
                // after dispatch. The fragment is added by the container's id.
                manager.beginTransaction().add(container.id, LoadingFragment(MotionEvent.obtain(event))).commit()
            }
        }
    }

    /**
     * The touch coordinates are read once, when the view is created. The touch is kept in the
     * arguments, so a fragment the framework makes again plays at the same point.
     */
    class LoadingFragment() : Fragment() {
        /**
         * The framework recreates the fragment through the no-arg primary constructor; this one is
         * only for first creation.
         */
        constructor(event: MotionEvent) : this() {
            arguments = Bundle().apply { putParcelable("event", event) }
        }

        /**
         * Read first in onCreateView; it throws if the fragment has no event argument.
         */
        private val event by lazy { requireArguments().getParcelable<MotionEvent>("event")!! }

        /**
         * Lazy caches the first lookup, so it must first be read once the view exists, as in
         * onViewCreated, or it keeps null.
         */
        private val animationView by lazy {
            view?.findViewById<LottieAnimationView>(R.id.lottie_view)
        }

        private fun dismiss() {
            // The isAdded check skips a fragment that is already removed.
            if (isAdded) {
                try {
                    parentFragmentManager.beginTransaction().remove(this).commit()
                } catch (e: Exception) {
                    // 移除失败时忽略
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = LoadingView2(context)
            view.setTouchEvent(event)
            return view
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Stops the animation along with the view so it does not run on after the view is
            // gone.
            animationView?.cancelAnimation()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val lottieView = animationView ?: return
            lottieView.setAnimation(R.raw.touch_animation)
            lottieView.setSpeed(1.5f)
            lottieView.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                }

                // Removal after a single play means each show leaves one short-lived fragment.
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            lottieView.playAnimation()
        }
    }
}
