/*
 * Callbacks that player controller views raise for user actions: playback and seeking, with
 * positions in milliseconds, quality, scale, lock and repeat changes, info clicks, touches and a
 * waiting timeout.
 */
package com.naver.android.lineplayer.view.controller;

import android.view.MotionEvent;

public interface PlayerControllerListener {
	public boolean OnPlay();

	public boolean OnPause();
	
	public boolean OnStop();

	public void OnClose();
	
	public void OnNextSeeking();

	public void OnPrevSeeking();

	public void OnStartSeeking(int msec);

	public void OnSeeking(int msec);

	public void OnStopSeeking(int msec);
	
	public void OnChangedQuality(boolean isHigh);
	
	public void OnChangeScaleModeState(boolean scaleMode);
	
	/**
	 * Takes no argument. PlayerTitleView calls it after writing the new state to
	 * ApplicationSetting, so implementers read the state from there.
	 */
	public void OnChangeLockState();

	public void OnChangeRepeatState();
	
	public void onClickVersionInfo();
	
	public boolean onTouchEvent(MotionEvent event);
	
	public void onWaitingTimeout(boolean finishPlayer);
}
