/*
 * Spinner layout that animates itself while it is visible. Showing it attaches a rotation
 * animation loaded from resources, and hiding it detaches that animation.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.util.AnimationFactory;

public class NaverProgressBar extends LinearLayout{
	
	public NaverProgressBar(Context context) {
		super(context);
		setAnimation( null );
		this.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));			
	}

	public NaverProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimation( null );
		this.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
	}
	
	/**
	 * An animation is built only when none is attached, so repeated VISIBLE calls keep the running
	 * spin rather than restarting it.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE) {
			if( this.getAnimation() == null ){
				// Loaded with fill-after and given a linear interpolator so the rotation turns at
				// an even speed.
				Animation anim = AnimationFactory.getAnimationWithFillAfter(this.getContext(), R.anim.naver_progress_rotate2);
				anim.setRepeatMode(Animation.INFINITE);
				anim.setInterpolator( this.getContext(), android.R.anim.linear_interpolator);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}	
					public void onAnimationEnd(Animation animation) {
						// Clearing the animation when it ends lets the next VISIBLE call build a
						// fresh one.
						setAnimation( null );
					}
				});
				setAnimation( anim );
			}
		}
		else {
			setAnimation( null );
		}
	}	
}
