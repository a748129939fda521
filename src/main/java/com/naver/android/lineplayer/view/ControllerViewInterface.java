/*
 * Base controller view whose operations are all empty or return fixed defaults: isControlHold
 * gives false, checkControlPopup gives true and the elapsed time is 0. Subclasses override only
 * what they display, and callers can invoke any method on the base type. The nested enums name the
 * controller events, popup buttons and playback states passed through these methods. It also
 * changes post so that work sent from the thread that built the view runs at once instead of being
 * queued.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.naver.android.lineplayer.LinePlayerCommand;
import com.naver.android.lineplayer.view.controller.PlayerControllerListener;

public class ControllerViewInterface extends RelativeLayout {
	
	public static interface ControllerTouchEventListener {
		public enum ControlType {
			PLAY, PAUSE, STOP, SEEKING, REPEAT, LOCK, INFO, SINGLE_TAP
		};
		
		public void onEventOccured(ControlType type);
	}
	
	public enum ControlButton {
		POPUP_RETURN_TO_ACTIVITY,
		POPUP_RESUME,
		POPUP_CLOSE,
		POPUP_SINGLE_TAB
	}
	
	public static enum PlayState {
	    PLAY_STATE_INIT_FOR_PLAY,
	    PLAY_STATE_OPENING,
	    PLAY_STATE_PLAYING,
	    PLAY_STATE_BUFFERING,
	    PLAY_STATE_PAUSED,
	    PLAY_STATE_STOPPED,
	    PLAY_STATE_CLOSED,
	};
	
	public void LockScreen() {
	}
	
	public void UnlockScreen() {
	}
	
	public void setCurrentBatteryState(Intent intent) {
	}
	
	public void setPlayState(PlayState state) {
	}
	
	public void setPlayerControllerListener(PlayerControllerListener listener) {
	}
	
	public void setPlayContent() {
	}
	public void updateScaleModeState() {
	}
	public void setBufferingProgress(int buffering) {	
	}
	public void showSkipBtn(boolean isShow) {
	}
	public void setTitle(String title) {
	}
	public void updateLockState() {
	}
	public void setControllerVisible(boolean status) {
	}
	public boolean isControlHold() {
		return false;
	}
	public void showHoldButton() {
	}
	public void onSeeking() {	
	}
	public void onClickMenuKey() {
	}
	public void updatePrevNextBtn() {
	}
	public void startTimeoutTimer() {	
	}
	public void stopTimeoutTimer() {
	}
	public void showControllerDefaultState() {	
	}
	public void hideController() {
	}
	public void setPlayListViewVisibility(int visibility) {	
	}
	public boolean checkControlPopup() {
		return true;
	}
	public void setCurrentElapsedTime(int elapsedtime) {	
	}
	public int getCurrentElapsedTime() {
		return 0;
	}
	public void setCurrentTimeText() {	
	}
	public void setVideoType(LinePlayerCommand.VideoType type, boolean isSeekable) {
	}
	public void setContentCurrentTime(int currentTime, int bufferPercent) {	
	}
	public void setTotalPlayTime(long totalPlaytime) {	
	}
	public void setCurrentPlayTime(long currentPlaytime) {
	}	
	public void setBufferingTime(long bufferingTime) {	
	}
	public void setEnableHQButton(boolean enable) {
	}
	
	/**
	 * Thread that ran the constructor; post checks against it to choose between running the action
	 * inline and queuing it.
	 */
	private Thread mMainThread = null;
	
	public ControllerViewInterface(Context context) {
		super(context);
		mMainThread = Thread.currentThread();
	}
	
	public ControllerViewInterface(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainThread = Thread.currentThread();
	}
	
	@Override
	public boolean post(Runnable action) {
		// On the creating thread the action runs synchronously before post returns, so callers
		// must not count on it being deferred. From any other thread, View.post queues it and its
		// result is returned.
		if(mMainThread != null && Thread.currentThread() == mMainThread) {
			action.run();
			return true;
		}
		else {
			return super.post(action);
		}
	}
}
