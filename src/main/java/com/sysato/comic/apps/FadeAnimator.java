/*
 * Fades a view in from fully transparent to fully opaque, keeping one current animation so that a
 * new fade cancels the one still running.
 */
package com.sysato.comic.apps;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 简单动画类
 */
public class FadeAnimator {

	/** 透明渐变动画 */
	private AlphaAnimation fadeAnimation = null;
	/** 当前正在执行的动画 */
	private AlphaAnimation currentAnimation = null;

	/**
	 * 开启透明淡入动画
	 * 
	 * @param target 指定对象
	 * @param durationMillis 持续时间，小于0时不执行
	 */
	public void startFadeIn(View target, int durationMillis) {
		// A zero duration still runs; only a negative duration or a missing view is ignored.
		if (target == null || durationMillis < 0) {
			return;
		}
		if (currentAnimation != null) {
			currentAnimation.cancel();
		}
		currentAnimation = new AlphaAnimation(0.0f, 1.0f);
		currentAnimation.setDuration(durationMillis);
		// Keeps the view opaque after the fade ends instead of letting it snap back.
		currentAnimation.setFillAfter(true);
		target.startAnimation(currentAnimation);
	}
}
