package com.naver.android.lineplayer.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationFactory {

	/**
	 * Loads the anim resource and keeps its end state once it has run.
	 */
	public static Animation getAnimationWithFillAfter(Context context, int animResId) {
		Animation anim = AnimationUtils.loadAnimation(context, animResId);
		anim.setFillAfter(true);
		return anim;
	}
}
