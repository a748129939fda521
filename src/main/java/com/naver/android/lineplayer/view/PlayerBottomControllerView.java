/*
 * A bottom control bar for a video player that inflates a row of play, pause, stop, prev, next and
 * repeat buttons plus an HQ toggle, then shows, hides or enables them by video type and play
 * state. Callers set the type with setVideoType, which resets the buttons through initUI, and then
 * drive setPlayState, which swaps play for pause (VOD) or for stop (live types). Taps go to two
 * optional listeners. The repeat mode lives in ApplicationSetting.INSTANCE and is saved as a long
 * under "PLAY_REPEAT". Visibility is tracked in mVisibilityValue rather than the real View state,
 * so hiding can fade out before going GONE.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.naver.android.lineplayer.LinePlayerCommand;
import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;
import com.naver.android.lineplayer.util.AnimationFactory;
import com.naver.android.lineplayer.util.DateTimeHelper;
import com.naver.android.lineplayer.util.PreferenceManager;
import com.naver.android.lineplayer.view.controller.PlayerControllerListener;

/**
 * 동영상 컨트롤을 하기 위한 View
 *
 */
public class PlayerBottomControllerView extends LinearLayout {
    
    /**
     * Until setVideoType is called, every state handler takes the LIVE branch, so playing shows
     * stop rather than pause.
     */
    private LinePlayerCommand.VideoType mVideoType = LinePlayerCommand.VideoType.LIVE;

    // 조작 버튼 노출 영역
    private LinearLayout mPlayerButtonArea = null;
    
    // Button
    private ToggleButton mHQBtn;
    
    /**
     * Play, pause and stop share one slot: initUI shows play and hides the others, and the state
     * handlers swap which one is visible.
     */
    private Button mPlayBtn, mPauseBtn, mStopBtn;
    private Button mPrevBtn, mNextBtn;
    private Button mReplayBtn;
    
    // Listener
    private PlayerControllerListener mPlayerControllerListener = null;
    
    /**
     * Created lazily by getTimeString on first use.
     */
    private DateTimeHelper mDateTimeHelper;
    
    // need to check current time field update is blocked.
    private boolean mBlockSeekBarCurrentTimeUpdate = false;
    
    public PlayerBottomControllerView(Context context) {
        super(context);
        // Field initializers, including mCListener, mChangeListener and mVisibilityValue, run
        // after super() and before init, so the listeners wired in init are already non-null.
        init(context);
    }

    public PlayerBottomControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Attaching to this view with attachToRoot true makes the layout's children direct
        // descendants, which lets the findViewById calls below resolve against this view.
        inflater.inflate(R.layout.player_controller_view, this, true);

        mHQBtn = (ToggleButton)findViewById(R.id.player_controller_hq_button);
        mPlayBtn = (Button)findViewById(R.id.player_controller_play);
        mPauseBtn = (Button)findViewById(R.id.player_controller_pause);
        mStopBtn = (Button)findViewById(R.id.player_controller_stop);
        mPrevBtn = (Button)findViewById(R.id.player_controller_prev);
        mNextBtn = (Button)findViewById(R.id.player_controller_next);
        mReplayBtn = (Button)findViewById(R.id.player_controller_replay);
        
        // 조작 버튼 노출 영역
        mPlayerButtonArea = (LinearLayout)findViewById(R.id.player_controller_button_area);

        mPrevBtn.setOnClickListener(mCListener);
        mPlayBtn.setOnClickListener(mCListener);
        mPauseBtn.setOnClickListener(mCListener);
        mStopBtn.setOnClickListener(mCListener);
        mNextBtn.setOnClickListener(mCListener);
        mReplayBtn.setOnClickListener(mCListener);
        mHQBtn.setOnCheckedChangeListener(mChangeListener);
        
        // update repeat state using setting value
        long repeat_state = PreferenceManager.getLong(getContext(),
                "PLAY_REPEAT", REPEAT_STATE_NONE_VALUE);
        // Only the stored value 2 maps to ALL; the default 0 or any other stored number falls back
        // to NONE, which overwrites whatever ApplicationSetting held before.
        if (repeat_state == REPEAT_STATE_ALL_VALUE) {
            ApplicationSetting.INSTANCE.setRepeatState(ApplicationSetting.RepeatState.REPEAT_STATE_ALL);
        } else {
            ApplicationSetting.INSTANCE.setRepeatState(ApplicationSetting.RepeatState.REPEAT_STATE_NONE);
        }
        
        initUI();
        // Runs after the repeat state is set above, so the replay icon matches the saved
        // preference from the start.
        updateRepeatState();
        
       // Syncs the tracked value with the real visibility after inflation, because the overridden
       // getVisibility returns only mVisibilityValue.
       mVisibilityValue = super.getVisibility();
    }
    
    public void setPlayerControllerListener(PlayerControllerListener listener) {
        this.mPlayerControllerListener = listener;
    }
    
    /**
     * These numbers are what rollingRepeat writes to and init reads from the "PLAY_REPEAT"
     * preference, so changing them makes earlier saved values map to NONE.
     */
    private final int REPEAT_STATE_NONE_VALUE = 0;
    private final int REPEAT_STATE_ALL_VALUE = 2;
    
    // 반복재생 순차전환 : 전체, 반복 없음
    private void rollingRepeat() {
        ApplicationSetting.RepeatState repeatState = ApplicationSetting.INSTANCE.getRepeatState();
        
        // Starts at 0 so that every path except NONE→ALL saves 0; for example, the state ALL saves
        // 0 and becomes NONE, and NONE saves 2 and becomes ALL.
        long apply_value = REPEAT_STATE_NONE_VALUE;
        if (repeatState == ApplicationSetting.RepeatState.REPEAT_STATE_NONE) {
            repeatState = ApplicationSetting.RepeatState.REPEAT_STATE_ALL;
            apply_value = REPEAT_STATE_ALL_VALUE;
        } else {
            repeatState = ApplicationSetting.RepeatState.REPEAT_STATE_NONE;
        }
        // The shared setting is updated before the preference is written and the icon is
        // refreshed, so the click handler's listener call afterward sees the new state.
        ApplicationSetting.INSTANCE.setRepeatState(repeatState);
        PreferenceManager.setLong(getContext(),
                "PLAY_REPEAT", apply_value);
        
        // update repeat button ui
        updateRepeatState();
    }
    
    private String getTimeString(long msec) {
        if (mDateTimeHelper == null) {
            mDateTimeHelper = new DateTimeHelper();
        }
        
        // Formats a millisecond value through DateTimeHelper's colon-separated form.
        return mDateTimeHelper.getColonSeperatedTimeString(msec);
    }
    
    /**
     * 비디오 타입을 정한다. (VOD, LIVE, LIVE_RECORDED)
     * 
     * @param type VOD, LIVE, LIVE_RECORDED
     */
    public void setVideoType(LinePlayerCommand.VideoType type) {
        // Resetting first wipes any play-state visuals, so setPlayState has to be applied again
        // after a type change.
        initUI();
        
        mVideoType = type;
        switch (mVideoType) {
        case VOD:
            // Only VOD enables replay, prev and next; for the live types these stay disabled from
            // initUI.
            mReplayBtn.setEnabled(true);
            updatePrevNextBtn();
            break;
        case LIVE:
        case LIVE_RECORDED:
            break;        
        }
    }

    public void setPlayState(ControllerViewInterface.PlayState state) {
        // OPENING and BUFFERING reach handlers that change no button, so the previous layout stays
        // on screen.
        switch (state) {
        case PLAY_STATE_OPENING:
            openingHandler();
            break;
        case PLAY_STATE_PLAYING:
            playingHandler();
            break;
        case PLAY_STATE_PAUSED:
            pausedHandler();
            break;
        case PLAY_STATE_STOPPED:
            stoppedHandler();
            break;
        case PLAY_STATE_BUFFERING:
            bufferingHandler();
            break;
        case PLAY_STATE_CLOSED:
            closedHandler();
            break;
        }
    }
    
    private void initUI() {
        // Play is shown but disabled until a pause or a live close enables it, and the HQ toggle
        // is left untouched here.
        mPlayBtn.setEnabled(false);
        mPlayBtn.setVisibility(View.VISIBLE);
        
        mPauseBtn.setVisibility(View.GONE);
        
        mStopBtn.setVisibility(View.GONE);
        
        mPrevBtn.setEnabled(false);
        mNextBtn.setEnabled(false);
        mReplayBtn.setEnabled(false);
    }
    
    private void openingHandler() {
        switch (mVideoType) {
        case VOD:
            break;
        case LIVE:
        case LIVE_RECORDED:
            
            break;
        }
    }
    
    private void playingHandler() {
        switch (mVideoType) {
        case VOD:
            // VOD swaps play for pause, while the live types below swap it for stop; prev, next
            // and replay keep their current enabled state.
            mPlayBtn.setVisibility(View.GONE);
            
            mPauseBtn.setEnabled(true);
            mPauseBtn.setVisibility(View.VISIBLE);
            
            break;
        case LIVE:
        case LIVE_RECORDED:
            mPlayBtn.setVisibility(View.GONE);
            
            mStopBtn.setEnabled(true);
            mStopBtn.setVisibility(View.VISIBLE);
            
            break;
        }
    }
    
    private void pausedHandler() {
        switch (mVideoType) {
        case VOD:
            // Hides whichever button playingHandler showed for this type and brings back an
            // enabled play.
            mPauseBtn.setVisibility(View.GONE);
            
            mPlayBtn.setEnabled(true);
            mPlayBtn.setVisibility(View.VISIBLE);
            
            break;
        case LIVE:
        case LIVE_RECORDED:
            mStopBtn.setVisibility(View.GONE);
            
            mPlayBtn.setEnabled(true);
            mPlayBtn.setVisibility(View.VISIBLE);
            
            break;
        }
    }
    
    private void stoppedHandler() {
        switch (mVideoType) {
        case VOD:
            // A stop resets to the initUI layout for every type, which also disables prev, next
            // and replay even for VOD.
            initUI();
            
            break;
        case LIVE:
        case LIVE_RECORDED:
            initUI();
            
            break;
        }
    }
    
    private void bufferingHandler() {
        
    }

    private void closedHandler() {
        initUI();
        
        switch (mVideoType) {
        case VOD:
            break;
        case LIVE:
        case LIVE_RECORDED:
            // After the reset, the live types get an enabled play button, while VOD keeps play
            // disabled.
            mPlayBtn.setEnabled(true);
            
            break;
        }
        
        
    }
    
    private ControllerViewInterface.ControllerTouchEventListener mControllerTouchEventListener = null;
    
    public void setControllerTouchEventListener(ControllerViewInterface.ControllerTouchEventListener listener) {
        this.mControllerTouchEventListener = listener;
    }
    
    private View.OnClickListener mCListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the tracked visibility, so taps are ignored as soon as a hide is requested,
            // even while the fade-out is still drawing.
            if (getVisibility() == View.VISIBLE) {
                switch (v.getId()) {
                case R.id.player_controller_prev:
                    if (mPlayerControllerListener != null) {
                        // For each button the player listener is called first and the touch
                        // listener second; either may be null and is then skipped.
                        mPlayerControllerListener.OnPrevSeeking();
                    }
                    if (mControllerTouchEventListener != null) {
                        // Prev and next both report SEEKING, so the touch listener cannot tell
                        // their direction apart.
                        mControllerTouchEventListener
                        .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.SEEKING);
                    }
                    break;
                case R.id.player_controller_play:
                    if (mPlayerControllerListener != null) {
                        mPlayerControllerListener.OnPlay();
                    }
                    if (mControllerTouchEventListener != null) {
                        mControllerTouchEventListener
                        .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.PLAY);
                    }
                    break;
                case R.id.player_controller_pause:
                    if (mPlayerControllerListener != null) {
                        mPlayerControllerListener.OnPause();
                    }
                    if (mControllerTouchEventListener != null) {
                        mControllerTouchEventListener
                        .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.PAUSE);
                    }
                    break;
                case R.id.player_controller_stop:
                    if (mPlayerControllerListener != null) {
                        mPlayerControllerListener.OnStop();
                    }
                    if (mControllerTouchEventListener != null) {
                        mControllerTouchEventListener
                        .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.STOP);
                    }
                    break;
                case R.id.player_controller_next:
                    if (mPlayerControllerListener != null) {
                        mPlayerControllerListener.OnNextSeeking();
                    }
                    if (mControllerTouchEventListener != null) {
                        mControllerTouchEventListener
                        .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.SEEKING);
                    }
                    break;
                case R.id.player_controller_replay:
                    // 전체반복(All)과 반복없음(Off)으로 순차 전환
                    rollingRepeat();
                    
                    if (mPlayerControllerListener != null) {
                        // Called after rollingRepeat, so the listener can read the already toggled
                        // state from ApplicationSetting.
                        mPlayerControllerListener.OnChangeRepeatState();
                    }
                    if (mControllerTouchEventListener != null) {
                        mControllerTouchEventListener
                        .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.REPEAT);
                    }
                    break;
                default:
                }
            }
        }
    };
    
    private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // HQ 버튼의 체크상태 변경을 리스너에 전달
            if (buttonView.getId() == R.id.player_controller_hq_button) {
                if (mPlayerControllerListener != null) {
                    // CompoundButton calls this for user taps and also for programmatic setChecked
                    // changes, so the quality listener hears both.
                    mPlayerControllerListener.OnChangedQuality(isChecked);
                }
            }
        }
    };
    
    /**
     * Update repeat ui state using ApplicationSetting's repeatstate
     */
    public void updateRepeatState() { 
        ApplicationSetting.RepeatState state = ApplicationSetting.INSTANCE.getRepeatState();
        
        // Only NONE gets the off icon; any other RepeatState shows the repeat icon.
        if (state == ApplicationSetting.RepeatState.REPEAT_STATE_NONE) {
            mReplayBtn.setBackgroundResource(R.drawable.player_controller_replay_off_btn);
        } else {
            // 본 버튼은 전체반복(All)과 반복없음(Off)으로 순차 전환을 위한 버튼이므로
            // 반복없음이 아니면 모두 해당 아이콘 사용
            mReplayBtn.setBackgroundResource(R.drawable.player_controller_replay1_btn);
        }
    }
    
    public void setEnableHQButton(boolean enable) {
        // Changes only whether the toggle accepts input; its checked state and the listener are
        // unaffected.
        mHQBtn.setEnabled(enable);
    }

    public void updatePrevNextBtn() {
        switch (mVideoType) {
        case VOD:
            // Only VOD enables prev and next; for the live types this method leaves them as they
            // are.
            mNextBtn.setEnabled(true);
            mPrevBtn.setEnabled(true);
            
            break;
        case LIVE:
            break;
        case LIVE_RECORDED:
            break;
        }
    }
    
    private int mVisibilityValue = View.VISIBLE;
    
    @Override
    public void setVisibility(int visibility) {
        // 잠금모드일땐 controller 화면을 출력하지 않는다.
        if ((visibility == View.VISIBLE) && (ApplicationSetting.INSTANCE.getLockState() == ApplicationSetting.LockState.LOCK)) {
            // A show request while locked is dropped and mVisibilityValue keeps its old value, so
            // a later unlocked show still animates.
            return;
        }

        // Compares against the tracked value, so repeating the same request starts no new
        // animation.
        if (getVisibility() != visibility) {
            // animation 기능
            switch (visibility) {
            case View.VISIBLE:
                visibleAnimation();
                break;
            default:
                // Every non-VISIBLE value, INVISIBLE included, runs the fade-out, which ends with
                // the real view GONE while getVisibility reports the requested value.
                goneAnimation();

                break;
            }
        }

        // Updated at once, before any animation ends, which is what the click guard and the next
        // setVisibility comparison read.
        mVisibilityValue = visibility;
    }

    @Override
    public int getVisibility() {
        return mVisibilityValue;
    }

    private void visibleAnimation() {
        // The real view must be visible before the fade-in starts, or the animation would not be
        // drawn.
        super.setVisibility(View.VISIBLE);

        final Animation anim = AnimationFactory
                .getAnimationWithFillAfter(getContext(), R.anim.fade_in);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished fill-after animation so the view is not left holding it.
                setAnimation(null);
            }

        });

        startAnimation(anim);
    }

    private void goneAnimation() {
        final Animation anim = AnimationFactory
                .getAnimationWithFillAfter(getContext(), R.anim.fade_out);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAnimation(null);

                // Calls the superclass directly from the inner class, which skips the override and
                // leaves mVisibilityValue unchanged.
                PlayerBottomControllerView.super.setVisibility(View.GONE);
            }

        });

        // Unlike the fade-in, the view stays visible while this plays and turns GONE only when it
        // ends.
        startAnimation(anim);
    }
}
