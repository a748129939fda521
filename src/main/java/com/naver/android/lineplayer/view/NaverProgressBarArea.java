/*
 * Loading indicator shown while the player waits: a spinner above a line of text, stacked
 * vertically and centred. Showing the area starts a two-stage timeout on a Handler. Hiding it
 * stops the timeout and resets the text to the plain loading string. The first stage fires 20 s
 * after start and the second 40 s after that, and each one reports to the PlayerControllerListener
 * through onWaitingTimeout.
 */
package com.naver.android.lineplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.util.LogManager;
import com.naver.android.lineplayer.view.controller.PlayerControllerListener;

public class NaverProgressBarArea extends LinearLayout {
	
	private final int FIRST_20SEC_TIMEOUT_CHECK_MESSAGE = 200020;
	private final int LAST_40SEC_TIMEOUT_CHECK_MESSAGE  = 200040;
	
	private NaverProgressBar mNaverProgressBar;
	private TextView mProgressTextView;
	/**
	 * Guards the scheduling, removal and handling of the timeout messages against one another.
	 */
	private Object mTimeoutLock;
    private PlayerControllerListener mPlayerControllerListener;
    
	public NaverProgressBarArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNaverProgressBar = null;
		mProgressTextView = null;
		mTimeoutLock = new Object();
		mPlayerControllerListener = null;
		init();
	}
	
	public NaverProgressBarArea(Context context) {
		super(context);
		mNaverProgressBar = null;
		mProgressTextView = null;
		mTimeoutLock = new Object();
		mPlayerControllerListener = null;
		init();
	}

	private void init() {
		this.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		
		mNaverProgressBar = new NaverProgressBar(getContext());
		mNaverProgressBar.setBackgroundResource(R.drawable.player_loading);
		
		mProgressTextView = new TextView(getContext());
		mProgressTextView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mProgressTextView.setTextColor(getResources().getColor(R.color.naver_progressbar_area_text_color));
		mProgressTextView.setShadowLayer(0.5F, 1.0F, 1.0F, getResources().getColor(R.color.naver_progressbar_area_shadow_layer_color));
		mProgressTextView.setText(getContext().getString(R.string.video_loading));
		
		addView(mNaverProgressBar);
		addView(mProgressTextView);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mTimeoutCheckHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (mTimeoutLock) {
				switch (msg.what) {
				case FIRST_20SEC_TIMEOUT_CHECK_MESSAGE:
					LogManager.INSTANCE.error_debug("NaverProgressBar.mTimeoutCheckHandler.handleMessage(FIRST_20SEC_TIMEOUT_CHECK_MESSAGE)");
					if (mPlayerControllerListener != null)
						mPlayerControllerListener.onWaitingTimeout(false);
					mTimeoutCheckHandler.sendEmptyMessageDelayed(LAST_40SEC_TIMEOUT_CHECK_MESSAGE, 40 * 1000);
					break;
				case LAST_40SEC_TIMEOUT_CHECK_MESSAGE:
					LogManager.INSTANCE.error_debug("NaverProgressBar.mTimeoutCheckHandler.handleMessage(LAST_40SEC_TIMEOUT_CHECK_MESSAGE)");
					if (mPlayerControllerListener != null)
						mPlayerControllerListener.onWaitingTimeout(true);
					break;
				default:
					break;
				}
			}
		}
	};

	public void setPlayerControllerListener(PlayerControllerListener playerControllerListener) {
		mPlayerControllerListener = playerControllerListener;
	}
	
	public void setLoadingText(final String text) {
		// The text is set inside a posted Runnable, so callers off the UI thread can update it;
		// the change lands later, not when this returns.
		post(new Runnable() {
			@Override
			public void run() {
				mProgressTextView.setText(text);
			}
		});
	}
	
	public void setProgress(int progress) {
		String loadingTxt = getContext().getString(R.string.video_loading);
		// Negative progress keeps the bare loading string; a progress of 42 gives that string
		// followed by 42%.
		if (progress >= 0)
			loadingTxt = String.format("%s%d%%", getContext().getString(R.string.video_loading), progress);
        setLoadingText(loadingTxt);
	}

	public void startTimeoutTimer() {
		// Does nothing while either stage is pending, so repeated shows neither restart nor stack
		// the countdown.
		if(mTimeoutCheckHandler.hasMessages(FIRST_20SEC_TIMEOUT_CHECK_MESSAGE) == false && 
		   mTimeoutCheckHandler.hasMessages(LAST_40SEC_TIMEOUT_CHECK_MESSAGE)  == false) {
			synchronized (mTimeoutLock) {
				mTimeoutCheckHandler.sendEmptyMessageDelayed(FIRST_20SEC_TIMEOUT_CHECK_MESSAGE, 20 * 1000);
			}
		}
	}
	
	public void stopTimeoutTimer() {
		synchronized (mTimeoutLock) {
			// Both stages are removed, so a stop between the two stages also cancels the final
			// one.
			mTimeoutCheckHandler.removeMessages(FIRST_20SEC_TIMEOUT_CHECK_MESSAGE);
			mTimeoutCheckHandler.removeMessages(LAST_40SEC_TIMEOUT_CHECK_MESSAGE);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// The timer and text are handled before the visibility change. The children get the same
		// visibility, so the spinner starts or stops its animation along with the area.
		if (visibility != View.VISIBLE) {
			setProgress(-1);
			stopTimeoutTimer();
		} else
			startTimeoutTimer();
		
		super.setVisibility(visibility);
		
		mNaverProgressBar.setVisibility(visibility);
		mProgressTextView.setVisibility(visibility);
	}
}
