/*
 * Plays a one-shot like animation at the point of a touch, in a fragment that removes itself
 * afterwards. Its view is a LikeContainerView that holds the inflated layout and the touch
 * coordinates. onViewCreated loads and plays the animation at 1.5x speed. When the animation ends,
 * the fragment commits a transaction that removes itself. onDestroyView cancels the animation.
 */
package com.sysato.comic.like

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.sysato.comic.video.R

/**
 * Serves only as an outer scope for LikeAnimFragment.
 */
class VideoLike {
    class LikeAnimFragment() : Fragment() {
        // The touch is kept in the arguments, so a fragment the framework makes again plays at
        // the same point.
        constructor(touchEvent: MotionEvent) : this() {
            arguments = Bundle().apply { putParcelable("touch_event", touchEvent) }
        }

        /**
         * This is read in onCreateView. The !! throws if the arguments have no touch_event, as
         * happens when only the no-argument constructor was used.
         */
        private val touchEvent by lazy { requireArguments().getParcelable<MotionEvent>("touch_event")!! }

        /**
         * The view is first looked up in onViewCreated, once it exists. The Lazy then returns that
         * same result every time, including in onDestroyView.
         */
        private val likeAnimLazy: Lazy<LottieAnimationView?> = lazy {
            view?.findViewById<LottieAnimationView>(R.id.like_anim)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return LikeContainerView(context).also {
                LayoutInflater.from(it.context).inflate(R.layout.layout_video_like, it)
                it.likeAnimView = it.findViewById(R.id.like_anim)
                it.touchX = touchEvent.x.toInt()
                it.touchY = touchEvent.y.toInt()
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            likeAnimLazy.value?.apply {
                setAnimation(R.raw.like)
                speed = 1.5f
                addAnimatorListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) = Unit

                    override fun onAnimationEnd(animation: Animator) {
                        // Remove this fragment once the animation has played
                        if (isAdded) {
                            try {
                                val transaction = parentFragmentManager.beginTransaction()
                                transaction.remove(this@LikeAnimFragment)
                                transaction.commit()
                            } catch (e: Exception) {
                            }
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) = Unit

                    override fun onAnimationRepeat(animation: Animator) = Unit
                })
                playAnimation()
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            likeAnimLazy.value?.apply {
                cancelAnimation()
            }
        }
    }
}
