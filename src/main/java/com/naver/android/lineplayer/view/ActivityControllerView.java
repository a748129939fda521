/*
 * Drives the on-screen controls of a video player shown inside an activity. It inflates a title
 * bar, seek bar, bottom control bar, gesture surface and buffering indicator, and forwards the
 * player's state, times, title and settings to them. Showing and hiding the three bars goes
 * through one Handler: a show message makes them visible and queues a hide 4,000 ms later, and a
 * queued hide message doubles as the flag that the bars are up and counting down. Taps and pinches
 * reach the gesture listener, which forwards taps to the touch-event listener, and that listener
 * posts show or hide messages. setPlayState also edits that queue and decides whether the
 * buffering indicator is shown.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.naver.android.lineplayer.LinePlayerCommand;
import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.player.DisplayParameter;
import com.naver.android.lineplayer.player.Player;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;
import com.naver.android.lineplayer.util.LogManager;
import com.naver.android.lineplayer.view.controller.PlayerControllerListener;

/**
 * Activity 내부용 Controller View
 */
public class ActivityControllerView extends ControllerViewInterface {
    /** 항상 표시 또는 4,000 milliseconds 후에 숨김 */
    private final int TITLE_SEEKBAR_BOTTOM_CONTROL_SHOW_MESSAGE = 10033;
    /** Title, SeekBar, Bottom 모두 사라지게 함. */
    private final int TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE = 10034;
    /** Seeking 진행 중 표시용 message */
    private final int ON_SEEKING_MESSAGE = 10100;
    /** Controller 숨기는데 걸리는 시간 milliseconds, 4,000 = 4 sec */
    private final int CONTROLLER_VISIBLE_TIME = 4000;
    /** -- 외부 Listener -- */
    private PlayerControllerListener mPlayControllerListener = null;
    /** -- Controller -- */
    private PlayerSeekBarView mSeekBar;
    private PlayerTitleView mTitleView;
    private PlayerBottomControllerView mBottomControllerView;
    private ControllerGestureView mGestureView;
    private NaverProgressBarArea mBufferingView;
    /** -- data -- */
    private PlayState mPlayState = PlayState.PLAY_STATE_OPENING;
    /**
     * Read with mPlayState to decide whether single taps toggle the bars and whether a closed
     * stream keeps them on screen.
     */
    private LinePlayerCommand.VideoType mVideoType = LinePlayerCommand.VideoType.VOD;

    /**
     * 이전 스트림들의 길이까지 포함한 경과 시간. setContentCurrentTime 에서 현재 재생 위치에 더해진다.
     */
    private int mElapsedTime = 0;

    /**
     * init runs after super so the child views exist before any setter is called.
     */
    public ActivityControllerView(Context context) {
        super(context);

        init();
    }

    public ActivityControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Inflates the layout into this view itself; the lookups fill the fields every other method
     * uses.
     */
    private void init() {
        inflate(getContext(), R.layout.activity_controller, this);

        mSeekBar = (PlayerSeekBarView) findViewById(R.id.NewController_PlayerSeekBarView);
        mTitleView = (PlayerTitleView) findViewById(R.id.NewController_TitleView);
        mBottomControllerView = (PlayerBottomControllerView) findViewById(R.id.NewController_ControllerView);
        mBufferingView = (NaverProgressBarArea) findViewById(R.id.NewController_BufferingView);

        mGestureView = (ControllerGestureView) findViewById(R.id.NewController_GestureView);

        // A clickable view consumes the touch events it receives rather than letting them fall
        // through to views behind it.
        setClickable(true);

        /** touch & move event or pushed UI-Button Listener **/
        mSeekBar.setPlayerControllerListener(mPlayControllerListener);

        /** Gesture View 의 click action Listener **/
        mGestureView.setGestureControllerListener(mGestureControllerListener);

        /** UI 터치되었을 때 리스너 */
        mTitleView.setControllerTouchEventListener(mControllerTouchEventListener);

        /** UI 터치되었을 때 리스너 */
        mBottomControllerView.setControllerTouchEventListener(mControllerTouchEventListener);
    }

    @Override
    public void setPlayerControllerListener(PlayerControllerListener listener) {
        // The same listener goes to four child views and is kept here for the double-tap and pinch
        // callbacks.
        mSeekBar.setPlayerControllerListener(listener);
        mTitleView.setPlayerControllerListener(listener);
        mBufferingView.setPlayerControllerListener(listener);
        mBottomControllerView.setPlayerControllerListener(listener);

        mPlayControllerListener = listener;
    }

    @Override
    public void setPlayState(PlayState playState) {
        // The state is stored first because the handler and the single-tap filter read mPlayState
        // later.
        mPlayState = playState;
        mTitleView.setPlayState(playState);
        mBottomControllerView.setPlayState(playState);

        // For these states a queued seek marker from onSeeking means a seek just ended: the marker
        // is dropped and a show message restarts the 4 s countdown. Without a marker the bars are
        // hidden at once and any pending hide is cancelled. The exception is a closed LIVE or
        // LIVE_RECORDED stream, which leaves the bars visible.
        if (playState == PlayState.PLAY_STATE_CLOSED || playState == PlayState.PLAY_STATE_OPENING ||
            playState == PlayState.PLAY_STATE_INIT_FOR_PLAY || playState == PlayState.PLAY_STATE_PLAYING) {
            if (mControllerHideHandler.hasMessages(ON_SEEKING_MESSAGE)) {
                mControllerHideHandler.removeMessages(ON_SEEKING_MESSAGE);
                mControllerHideHandler.sendEmptyMessage(TITLE_SEEKBAR_BOTTOM_CONTROL_SHOW_MESSAGE);
            } else {
                if (playState == PlayState.PLAY_STATE_CLOSED &&
                    (mVideoType == LinePlayerCommand.VideoType.LIVE || mVideoType == LinePlayerCommand.VideoType.LIVE_RECORDED)) {
                    mTitleView.setVisibility(VISIBLE);
                    mBottomControllerView.setVisibility(VISIBLE);
                    mSeekBar.setVisibility(VISIBLE);
                } else {
                    mTitleView.setVisibility(GONE);
                    mBottomControllerView.setVisibility(GONE);
                    mSeekBar.setVisibility(GONE);
                }

                mControllerHideHandler.removeMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
            }
        } else if (playState == PlayState.PLAY_STATE_PAUSED) {
            mControllerHideHandler.removeMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
            mTitleView.setVisibility(VISIBLE);
            mBottomControllerView.setVisibility(VISIBLE);
            if (mSeekBar.getVisibility() != VISIBLE) {
                mSeekBar.setVisibility(VISIBLE);
            }
        } else if (playState == PlayState.PLAY_STATE_BUFFERING) {
            // The marker is left queued here, so the following playing state still sees it and
            // shows the bars again.
            if (mControllerHideHandler.hasMessages(ON_SEEKING_MESSAGE)) {
                mControllerHideHandler.sendEmptyMessage(TITLE_SEEKBAR_BOTTOM_CONTROL_SHOW_MESSAGE);
            }
        }

        // 버퍼링, 오픈 중에만 Buffer ProgressBar 를 표시한다.
        int vis;
        // For example, BUFFERING gives VISIBLE and PLAYING gives GONE; CLOSED and PAUSED also give
        // GONE.
        switch (playState) {
        case PLAY_STATE_BUFFERING:
        case PLAY_STATE_OPENING:
        case PLAY_STATE_INIT_FOR_PLAY:
            vis = VISIBLE;
            break;
        default:
            vis = GONE;
            break;
        }
        // setVisibility is called only when the value actually changes.
        if (mBufferingView.getVisibility() != vis) {
            mBufferingView.setVisibility(vis);
        }

    }

    @Override
    public void onSeeking() {
        LogManager.INSTANCE.error_debug("ActivityControllerView.onSeeking()");

        // TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE 가 mControllerHideHandler 에 queue 되어있을 경우만,
        // ON_SEEKING_MESSAGE 를 queue 한다.
        // Seeking 종료는 버퍼링 종료로 판단.
        if (mControllerHideHandler.hasMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE)) {
            // The marker is only queued while a hide countdown is pending. Its main use is to be
            // found by hasMessages in setPlayState. When it is delivered outside pause the handler
            // has no case for it, so nothing happens; during pause any message shows the bars.
            mControllerHideHandler.sendEmptyMessageDelayed(ON_SEEKING_MESSAGE, 100000);
        }
    }

    @Override
    public void setVideoType(LinePlayerCommand.VideoType videoType, boolean isSeekable) {
        LogManager.INSTANCE.error_debug("ActivityControllerView.setVideoType(" + videoType + ")");

        // Stored before being passed on, because tap handling and setPlayState read it. The live
        // icon appears only for LIVE, not for LIVE_RECORDED.
        mVideoType = videoType;

        mSeekBar.setVideoType(mVideoType, isSeekable);
        mBottomControllerView.setVideoType(mVideoType);

        mTitleView.setLiveIconVisible(mVideoType == LinePlayerCommand.VideoType.LIVE);
    }

    @Override
    public void startTimeoutTimer() {
        mBufferingView.startTimeoutTimer();
    }

    @Override
    public void stopTimeoutTimer() {
        mBufferingView.stopTimeoutTimer();
    }

    @Override
    public void showControllerDefaultState() {
        LogManager.INSTANCE.error_debug("ActivityControllerView.showControllerDefaultState()");

        // Cancelling the pending hide keeps the bars up until the next message. The buffering
        // indicator is hidden whatever the current state is.
        mControllerHideHandler.removeMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
        mTitleView.setVisibility(VISIBLE);
        mBottomControllerView.setVisibility(VISIBLE);
        mBufferingView.setVisibility(GONE);
        if (mSeekBar.getVisibility() != VISIBLE) {
            mSeekBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showSkipBtn(boolean isShow) {
        // nothing to do
    }

    @Override
    public void hideController() {
        LogManager.INSTANCE.error_debug("ActivityControllerView.hideController()");

        // An immediate hide still goes through the handler's checks: it is skipped if another hide
        // is queued or a seek is in progress, and while paused the bars are shown instead.
        mControllerHideHandler.sendEmptyMessage(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
    }

    @Override
    public void setBufferingProgress(int percent) {
        LogManager.INSTANCE.error_debug("ActivityControllerView.setBufferingProgress()");

        mBufferingView.setProgress(percent);
    }

    @Override
    public void setTitle(String str) {
        LogManager.INSTANCE.error_debug("ActivityControllerView.setTitle( " + str + " )");

        mTitleView.setTitle(str);
    }

    @Override
    public void updateLockState() {
        mTitleView.updateLockState();
    }

    @Override
    public void LockScreen() {
        // Only the seek and bottom bars are hidden. A later show message brings the seek bar back,
        // but not the bottom bar while the lock setting holds.
        mSeekBar.setVisibility(GONE);
        mBottomControllerView.setVisibility(GONE);
    }

    @Override
    public void UnlockScreen() {
        // Clearing the queued hides before posting a show restarts the countdown at a full 4,000
        // ms.
        mControllerHideHandler.removeMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
        mControllerHideHandler.sendEmptyMessage(TITLE_SEEKBAR_BOTTOM_CONTROL_SHOW_MESSAGE);
    }

    @Override
    public void setCurrentBatteryState(Intent intent) {
        mTitleView.setCurrentBatteryState(intent);
    }

    @Override
    public void setCurrentElapsedTime(int elapsedTime) {
        LogManager.INSTANCE.error_debug("ActivityControllerView.setCurrentElapsedTime(" + elapsedTime + ")");

        // Kept as an offset that setContentCurrentTime adds to each position update.
        mElapsedTime = elapsedTime;
    }

    @Override
    public void setCurrentTimeText() {
        mTitleView.updateCurrentTimeText();
    }

    @Override
    public boolean isControlHold() {
        // Reads the global lock setting on every call, so a lock toggled elsewhere takes effect at
        // the next message.
        return ApplicationSetting.INSTANCE.getLockState() == ApplicationSetting.LockState.LOCK;
    }

    @Override
    public int getCurrentElapsedTime() {
        return mElapsedTime;
    }

    @Override
    public void setContentCurrentTime(int iVODPosition, int iVODBufPosition) {
        // With an elapsed time of 60000 and a position of 5000, the seek bar gets 65000. The
        // buffered position is passed on without the offset.
        setCurrentPlayTime(mElapsedTime + iVODPosition);
        setBufferingTime(iVODBufPosition);
    }

    @Override
    public void setTotalPlayTime(long time) {
        if (mSeekBar != null) {
            mSeekBar.setTotalPlayTime(time);
        }
    }

    @Override
    public void setCurrentPlayTime(long time) {
        if (mSeekBar != null) {
            mSeekBar.setCurrentPlayTime(time);
        }
    }

    @Override
    public void setBufferingTime(long time) {
        if (mSeekBar != null) {
            mSeekBar.setBufferingTime(time);
        }
    }

    @Override
    public void showHoldButton() {
        // Only when locked. The show message then restores the title and seek bars, but keeps the
        // bottom bar hidden if it is hidden.
        if (isControlHold()) {
            mControllerHideHandler.sendEmptyMessage(TITLE_SEEKBAR_BOTTOM_CONTROL_SHOW_MESSAGE);
        }
    }

    @Override
    public void setEnableHQButton(boolean enabled) {
        mBottomControllerView.setEnableHQButton(enabled);
    }

    /**
     * Activity controller 내부 GestureListener
     **/
    private ControllerGestureView.GestureControllerListener mGestureControllerListener = new ControllerGestureView.GestureControllerListener() {

        /** 이 3개 이벤트가 발생될 때는 TitleBar / SeekBar / BottomBar 를 다루지 않는다. */
        @Override
        public void onGestureStart_Single() {
        }

        @Override
        public void onGestureStop_Single() {
        }

        @Override
        public void onGestureStop_Double() {
        }

        /** Single tap : Controller 표시/숨김, 더블탭 : 확대 축소 mode 변경 이벤트처리 **/
        @Override
        public void onClick(TouchAction action) {
            // A single tap is forwarded for VOD, and for LIVE or LIVE_RECORDED only while the
            // state is not CLOSED. This way taps cannot hide the bars a closed live stream keeps
            // shown.
            switch (action) {

            // Single tap(Click) : show/hide controller include seekbar, titlebar, lowbar
            case SINGLE_TAP:
                if (mControllerTouchEventListener != null) {
                    if (mVideoType == LinePlayerCommand.VideoType.VOD || ((mVideoType == LinePlayerCommand.VideoType.LIVE || mVideoType == LinePlayerCommand.VideoType.LIVE_RECORDED) &&
                        mPlayState != PlayState.PLAY_STATE_CLOSED)) {
                        mControllerTouchEventListener.onEventOccured(ControllerTouchEventListener.ControlType.SINGLE_TAP);
                    }
                }
                break;

            case DOUBLE_TAP:
                if (mPlayControllerListener != null) {
                    // Passes true when the current scale type is VIDEO_100X and false otherwise;
                    // the listener picks the new mode.
                    mPlayControllerListener.OnChangeScaleModeState(DisplayParameter.INSTANCE.getScaleType() == Player.ScaleType.VIDEO_100X);
                }
                break;
            }
        };

        @Override
        public void onPinchZoom(boolean isZoomIn) {
            LogManager.INSTANCE.error_debug("ActivityControllerView.onPinchZoom(" + isZoomIn + ")");
            if (mPlayControllerListener != null) {
                // The pinch direction is passed through as the same flag that the double tap
                // derives from the scale type.
                mPlayControllerListener.OnChangeScaleModeState(isZoomIn);
            }
        }
    };

    /**
     * Call on controller recieve touch event, ControlType define at ControlType
     **/
    private ControllerTouchEventListener mControllerTouchEventListener = new ControllerTouchEventListener() {
        @Override
        public void onEventOccured(ControlType type) {
            // These controls cancel the pending hide and post a show, so using them keeps the bars
            // up for another 4,000 ms.
            switch (type) {
            case LOCK:
            case INFO:
            case REPEAT:
            case SEEKING:
                mControllerHideHandler.removeMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
                mControllerHideHandler.sendEmptyMessage(TITLE_SEEKBAR_BOTTOM_CONTROL_SHOW_MESSAGE);
                break;

            case SINGLE_TAP:
                // 숨김 대기 중이 아니면 표시하고, 숨김 대기 중이면 즉시 숨긴다.
                if ( !mControllerHideHandler.hasMessages( TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE ) ) {
                    mControllerHideHandler.sendEmptyMessage( TITLE_SEEKBAR_BOTTOM_CONTROL_SHOW_MESSAGE );
                } else {
                    mControllerHideHandler.removeMessages( TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE );
                    mControllerHideHandler.sendEmptyMessage( TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE );
                }
                break;

            case PAUSE:
                // Pause leaves the bars up with no countdown; play hides them at once.
                mControllerHideHandler.removeMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
                break;

            case PLAY:
                mControllerHideHandler.removeMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
                mControllerHideHandler.sendEmptyMessage(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE);
                break;
            }
        }
    };

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructed this view.
     */
    private Handler mControllerHideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogManager.INSTANCE.error_debug("ActivityControllerView.mControllerHideHandler.handleMessage(" + msg.what + ")");

            // Pause 상태에서는 어떤 Message 가 발생되든 Controller 를 바로 표시한다.
            if (mPlayState == PlayState.PLAY_STATE_PAUSED) {
                if (mTitleView.getVisibility() != VISIBLE) {
                    mTitleView.setVisibility(VISIBLE);
                }
                // The bottom bar stays hidden while the lock setting holds.
                if (mBottomControllerView.getVisibility() != VISIBLE && !(isControlHold())) {
                    mBottomControllerView.setVisibility(VISIBLE);
                }
                if (mSeekBar.getVisibility() != VISIBLE) {
                    mSeekBar.setVisibility(VISIBLE);
                }
            } else {
                switch (msg.what) {
                // 항상 표시 또는 4,000 milliseconds 후에 숨김
                case TITLE_SEEKBAR_BOTTOM_CONTROL_SHOW_MESSAGE:
                    if (mTitleView.getVisibility() != VISIBLE) {
                        mTitleView.setVisibility(VISIBLE);
                    }
                    if (mBottomControllerView.getVisibility() != VISIBLE && !(isControlHold())) {
                        mBottomControllerView.setVisibility(VISIBLE);
                    }
                    if (mSeekBar.getVisibility() != VISIBLE) {
                        mSeekBar.setVisibility(VISIBLE);
                    }

                    // Earlier hides are not removed. For example, shows at 0 ms and 1000 ms queue
                    // hides for 4000 and 5000. At 4000 the first hide finds the second still
                    // queued and does nothing, and at 5000 the second one hides the bars.
                    sendEmptyMessageDelayed(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE, CONTROLLER_VISIBLE_TIME);
                    break;
                case TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE:
                    // Only the last queued hide acts, and only when the seek bar is not being
                    // dragged.
                    if (!hasMessages(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE) && !mSeekBar.isSeeking()) {
                        mTitleView.setVisibility(GONE);
                        mBottomControllerView.setVisibility(GONE);
                        mSeekBar.setVisibility(GONE);
                    }
                    // Seeking 중이면 숨기지 않고 다시 숨김 message 를 보낸다.
                    else {
                        if (mSeekBar.isSeeking()) {
                            // A drag in progress pushes the hide back by another 4,000 ms, and
                            // this repeats until the drag ends.
                            sendEmptyMessageDelayed(TITLE_SEEKBAR_BOTTOM_CONTROL_HIDE_MESSAGE, CONTROLLER_VISIBLE_TIME);
                        }
                    }
                    break;
                }
            }
        }
    };

    private void pressedPlayButton() {
        if (isControlHold()) {

        }
    }
}
