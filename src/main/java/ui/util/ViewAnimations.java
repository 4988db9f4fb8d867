/*
 * Runs short press-style animations on a view. scaleUpBounce enlarges the view to 110% on both
 * axes over 660 ms while raising its translationZ to one dimension resource. scaleDownBounce
 * shrinks it back to 100% and moves translationZ to another dimension resource. Each call builds a
 * fresh AnimatorSet and starts it at once, so calls made in quick succession run side by side.
 */
package ui.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.bravovio.account.R;

public abstract class ViewAnimations {
    public static void scaleDownBounce(Context context, View view) {
        // Scale always starts from 1.1 here, so a view that is not already enlarged jumps to that
        // size first.
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1.0f).setDuration(660);
        scaleYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1.0f).setDuration(660);
        scaleXAnimator.setInterpolator(new DecelerateInterpolator());
        playTogetherAndStart(
                scaleYAnimator, scaleXAnimator,
                createTranslationZAnimator(view, context.getResources().getDimension(R.dimen.dimension2)));
    }

    public static void scaleUpBounce(Context context, View view) {
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f).setDuration(660);
        scaleYAnimator.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f).setDuration(660);
        scaleXAnimator.setInterpolator(new DecelerateInterpolator());
        playTogetherAndStart(
                scaleYAnimator, scaleXAnimator,
                createTranslationZAnimator(view, context.getResources().getDimension(R.dimen.dimension3)));
    }

    public static Animator createTranslationZAnimator(View view, float targetZ) {
        // Given a single value, ObjectAnimator starts from the view's current translationZ, so the
        // lift eases from wherever it is.
        Animator translationZ = ObjectAnimator.ofFloat(view, "translationZ", targetZ).setDuration(270);
        translationZ.setInterpolator(new DecelerateInterpolator());
        return translationZ;
    }

    public static void playTogetherAndStart(Animator... animatorArr) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The scale and elevation animators start together, but the elevation animator ends after
        // 270 ms.
        animatorSet.playTogether(animatorArr);
        animatorSet.start();
    }

}
