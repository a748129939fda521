/*
 * Seek bar strip with current and total time labels and a floating time bubble that follows the
 * thumb while the user drags. Drag callbacks from NaverSeekBar become OnStartSeeking, OnSeeking
 * and OnStopSeeking calls on a PlayerControllerListener. The player pushes duration, position and
 * buffered amount back through the setters, which move the bar only for VOD. setVideoType resets
 * the bar and picks which labels show; it has to come before the time setters, because they check
 * the stored type. As in the bottom controller, visibility is a private logical value changed with
 * fades, and that value gates the drag callbacks.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.lineplayer.LinePlayerCommand;
import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;
import com.naver.android.lineplayer.util.AnimationFactory;
import com.naver.android.lineplayer.util.DateTimeHelper;
import com.naver.android.lineplayer.util.LogManager;
import com.naver.android.lineplayer.view.controller.PlayerControllerListener;

public class PlayerSeekBarView extends LinearLayout {
	
    private FrameLayout mTimeArea;
    private NaverSeekBar mSeekBar;
    private TextView mCurTime;
    private TextView mTotalTime;
    /**
     * Time bubble placed by left margin under the thumb; it is shown only during a drag.
     */
    private TextView mSeekInfo;

    /**
     * Null until setVideoType runs. Every time setter compares it against VOD, so before then they
     * only update the current-time text.
     */
    private LinePlayerCommand.VideoType mVideoType;

    private PlayerControllerListener mPlayerControllerListener = null;

    private DateTimeHelper mDateTimeHelper;
    
    private boolean mBlockSeekBarCurrentTimeUpdate = false;

    /**
     * Set when a drag start has been passed to the listener, so the matching stop is still
     * delivered if the bar was hidden in between; cleared on stop.
     */
    private boolean mIsSeekingReported = false;

    public PlayerSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.player_seekbar_view, this, true);

        mTimeArea = (FrameLayout) this.findViewById(R.id.player_controller_time_area);
        mSeekBar = (NaverSeekBar) this.findViewById(R.id.player_controller_seek_bar);
        mCurTime = (TextView) this.findViewById(R.id.player_controller_cur_time);
        mTotalTime = (TextView) this.findViewById(R.id.player_controller_total_time);
        mSeekInfo = (TextView) this.findViewById(R.id.player_controller_seek_info);

        // initUI needs the views found above. It leaves the bar empty and disabled until
        // setVideoType enables it.
        initUI();

        setupListener();
        
        // visibility는 내부 값으로 관리하므로 초기 visibility 값을 저장해 둔다.
        mVisibilityValue = super.getVisibility();
    }

    /**
     * Direct control of the bubble, separate from the drag callbacks, which also show and hide it.
     */
    public void setSeekInfoVisibility(int visible) {
        mSeekInfo.setVisibility(visible);
    }

    private void setupListener() {

        mSeekBar.setOnNaverSeekBarChangeListener(new NaverSeekBar.OnNaverSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(NaverSeekBar seekBar) {
            	LogManager.INSTANCE.error_debug("PlayerSeekBarView.NaverSeekBarChangeListener.onStartTrackingTouch()");

                // A drag on a logically hidden bar, including one that is fading out, reports
                // nothing and does not mark the drag.
                if (getVisibility() != View.VISIBLE) {
                    return;
                }
                
                // The text and position are set before the bubble is shown, so it never appears
                // with an old time or at its previous spot.
                updateSeekInfoUI();
                mSeekInfo.setVisibility(View.VISIBLE);
                // The drag is marked as reported before the listener is called, which pairs this
                // start with the stop below.
                mIsSeekingReported = true;

                int progress = seekBar.getProgress();

                if (mPlayerControllerListener != null) {
                    mPlayerControllerListener.OnStartSeeking(progress);
                }
            }

            @Override
            public void onTracking(NaverSeekBar seekBar) {
            	LogManager.INSTANCE.error_debug("PlayerSeekBarView.NaverSeekBarChangeListener.onTracking()");
                
                // Unlike the stop callback, moves made while the bar is hidden are always dropped,
                // even after a reported start.
                if (getVisibility() != View.VISIBLE) {
                    return;
                }

                int progress = seekBar.getProgress();
                
                updateSeekInfoUI();

                if (mPlayerControllerListener != null) {
                    mPlayerControllerListener.OnSeeking(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(NaverSeekBar seekBar) {
            	LogManager.INSTANCE.error_debug("PlayerSeekBarView.NaverSeekBarChangeListener.onStopTrackingTouch()");
                
                // A drag whose start was reported ends here even if the bar was hidden meanwhile.
                if (getVisibility() != View.VISIBLE && !mIsSeekingReported) {
                    return;
                }
                // Cleared here so the next drag starts unmarked; the bubble is then hidden and the
                // final progress is reported.
                mIsSeekingReported = false;

                mSeekInfo.setVisibility(View.GONE);

                int progress = seekBar.getProgress();

                if (mPlayerControllerListener != null) {
                    mPlayerControllerListener.OnStopSeeking(progress);
                }
            }
        });
    }

    public void setPlayerControllerListener(PlayerControllerListener listener) {
    	LogManager.INSTANCE.error_debug("PlayerSeekBarView.setPlayerControllerListener()");
        mPlayerControllerListener = listener;
    }

    /**
     * Uses the bar's own tracking flag, not mIsSeekingReported, so a drag that began while the bar
     * was hidden still counts as seeking.
     */
    public boolean isSeeking() {
    	LogManager.INSTANCE.error_debug("PlayerSeekBarView.isSeeking() : " + (mSeekBar.isTracking()));
        return mSeekBar.isTracking();
    }

    /**
     * The formatter is created on first use and then reused. updateSeekInfoUI passes the bar's
     * progress here unchanged, so progress is formatted on the same msec scale as the play times.
     */
    private String getTimeString(long msec) {
        if (mDateTimeHelper == null) {
            mDateTimeHelper = new DateTimeHelper();
        }
        return mDateTimeHelper.getColonSeperatedTimeString(msec);
    }

    public void setVideoType(LinePlayerCommand.VideoType videoType, boolean isSeekAble) {
    	LogManager.INSTANCE.error_debug("PlayerSeekBarView.setVideoType()");
        // Resetting first zeroes max and disables the bar; it is then re-enabled only when
        // isSeekAble is true.
        initUI();

        mVideoType = videoType;
        mSeekBar.setEnabled(isSeekAble);

        // Live types, or any source that cannot seek, show the bar and the current time but hide
        // the total time. A seekable VOD shows all three. Example: a VOD with isSeekAble false
        // takes the first branch, so its total time is hidden. A seekable type outside these keeps
        // the layout initUI left.
        if (mVideoType == LinePlayerCommand.VideoType.LIVE || mVideoType == LinePlayerCommand.VideoType.LIVE_RECORDED
                || !isSeekAble) {
            mSeekBar.setVisibility(View.VISIBLE);
            mCurTime.setVisibility(View.VISIBLE);
            mTotalTime.setVisibility(View.GONE);

            setBackgroundColor(Color.TRANSPARENT);
        } else {
            if (mVideoType == LinePlayerCommand.VideoType.VOD) {
                mSeekBar.setVisibility(View.VISIBLE);
                mCurTime.setVisibility(View.VISIBLE);
                mTotalTime.setVisibility(View.VISIBLE);

                setBackgroundColor(Color.TRANSPARENT);
            }
        }

    }

    /**
     * Only STOPPED and CLOSED change the view, both by resetting through initUI. The other
     * handlers switch on the type without acting.
     */
    public void setPlayState(ControllerViewInterface.PlayState playState) {
    	
    	LogManager.INSTANCE.error_debug("PlayerSeekBarView.setPlayState()");

        switch (playState) {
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
            default:
                break;
        }

    }

    /**
     * Leaves an empty, disabled bar with max 0 and the bubble hidden. Both labels show the
     * default_play_time string until real times arrive.
     */
    private void initUI() {
    	LogManager.INSTANCE.error_debug("PlayerSeekBarView.initUI()");

        mSeekBar.setSecondaryProgress(0);
        mSeekBar.setProgress(0);
        mSeekBar.setMax(0);

        mSeekBar.setEnabled(false);
        
        mSeekInfo.setVisibility(View.GONE);
        String initPlayTime = getResources().getString(R.string.default_play_time);
        mCurTime.setText(initPlayTime);
        mTotalTime.setText(initPlayTime);
    }

    private void openingHandler() {

        switch (mVideoType) {
            case LIVE:
                break;
            case LIVE_RECORDED:
                break;
            case VOD:
                break;
            default:
                break;
        }
    }

    private void playingHandler() {

        switch (mVideoType) {
            case LIVE:
                break;
            case LIVE_RECORDED:
                break;
            case VOD:
                break;
            default:
                break;
        }
    }

    private void pausedHandler() {

        switch (mVideoType) {
            case LIVE:
                break;
            case LIVE_RECORDED:
                break;
            case VOD:
                break;
            default:
                break;
        }
    }

    private void stoppedHandler() {

        switch (mVideoType) {
            case LIVE:
                initUI();
                break;
            case LIVE_RECORDED:
                initUI();
                break;
            case VOD:
                initUI();
                break;
            default:
                break;
        }
    }

    private void bufferingHandler() {

    }

    private void closedHandler() {
        initUI();
    }

    /**
     * seekBar thumb와 연동해서 seek time 정보 표시
     */
    private void updateSeekInfoUI() {
        
        int parentWidth = this.getWidth();
        int currentSeekTime = mSeekBar.getProgress();
        mSeekInfo.setText(getTimeString(currentSeekTime));

        // measure(0, 0) passes unspecified measure specs, so the bubble reports the natural width
        // of its new text before it is centred.
        mSeekInfo.measure(0, 0);

        int seekInfoUIWidth = mSeekInfo.getMeasuredWidth();
        Rect rtThumb = mSeekBar.getThumbRect();
        int thumbWidth = rtThumb.width();
        
    	// 1. thumb의 중심 위치를 찾아낸다.
    	int thumbCenter = rtThumb.left + thumbWidth/2;
    	
    	// 2. seekInfo UI의 중심을 thumbCenter에 맞춘다.
        int seekInfoUILeftMargin = thumbCenter - seekInfoUIWidth/2;
        
        LinearLayout.LayoutParams seekInfoLayoutParams = (LinearLayout.LayoutParams) mSeekInfo.getLayoutParams();
        // Example with a parent 400 wide and a bubble 60 wide: a thumb at left 370 and width 20
        // gives centre 380 and margin 350, clamped to 340. A thumb at left 0 gives centre 10 and
        // margin -20, clamped to 0.
        if (seekInfoUILeftMargin < 0) {
        	// seekInfoView는 절대로 좌측으로 삐져나올 수 없다.
            seekInfoUILeftMargin = 0;
        } else if (seekInfoUILeftMargin > parentWidth - seekInfoUIWidth) {
        	// seekInfoView가 부모의 우측 경계를 벗어나지 않도록 최대 left margin을 지킨다.
            seekInfoUILeftMargin = parentWidth - seekInfoUIWidth;
        }
        
        seekInfoLayoutParams.leftMargin = seekInfoUILeftMargin;

        // Setting the params again requests a layout pass, so the new margin takes effect.
        mSeekInfo.setLayoutParams(seekInfoLayoutParams);
    }

    /**
     * Ignored for non-VOD types, so live bars keep max 0. The long is cast to int, so values above
     * Integer.MAX_VALUE wrap.
     */
    public void setTotalPlayTime(long totalPlayTime) {

        if (mVideoType == LinePlayerCommand.VideoType.VOD) {
            mSeekBar.setMax((int) totalPlayTime);

            mTotalTime.setText(getTimeString(totalPlayTime));
        }
    }

    /**
     * Returns the bar's max, which is 0 after any reset and stays 0 for non-VOD types.
     */
    public int getTotalPlayTime() {
        return mSeekBar.getMax();
    }

    public void setCurrentPlayTime(long currentPlayTime) {

        // The current-time label always updates, live types included. The bar itself moves only
        // for VOD and never while the user holds the thumb, so playback updates do not pull a drag
        // back.
        mCurTime.setText(getTimeString(currentPlayTime));

        // 사용자가 드래그 중일 때는 seekbar 위치를 갱신하지 않는다.
        if (!mSeekBar.isTracking() && !mBlockSeekBarCurrentTimeUpdate) {
            if (mVideoType == LinePlayerCommand.VideoType.VOD) {
                mSeekBar.setProgress((int) currentPlayTime);
            }
        }
    }

    public int getCurrentPlayTime() {
        return mSeekBar.getProgress();
    }

    public void setBufferingTime(long bufferingTime) {
        // The buffered position is drawn as secondary progress, for VOD only, on the same scale
        // that setTotalPlayTime gives to max.
        if (mVideoType == LinePlayerCommand.VideoType.VOD) {
            mSeekBar.setSecondaryProgress((int) bufferingTime);
        }
    }
    
    
    // =============================
    // customized visibility control
    // =============================
    private int mVisibilityValue = VISIBLE;
    @Override
    public void setVisibility(int visibility) {
    	// Same lock rule as the bottom controller: show requests are ignored under LOCK, hide
    	// requests always proceed, and only a change of the logical value starts a fade.
    	if(visibility == View.VISIBLE
            	&&
            	ApplicationSetting.INSTANCE.getLockState() == ApplicationSetting.LockState.LOCK){       	
            return;
        }
        
    	if(getVisibility() != visibility) {
            mVisibilityValue = visibility;
            switch(visibility) {
            	case View.VISIBLE :
            		visibleAnimation();
            		break;
            	case View.GONE:
            	case View.INVISIBLE:
            	default :
            		goneAnimation();  // 애니메이션 끝난 다음에 시각적으로 사라지게 하자.
            		break;
            }
    	}
    	mVisibilityValue = visibility;
    }
    @Override
    public int getVisibility() {
    	// This logical value is what the drag callbacks check. It becomes GONE when a fade-out
    	// starts, while the view is still on screen.
    	return mVisibilityValue;
    }
    private void visibleAnimation() {
    	super.setVisibility(View.VISIBLE); // 보이게 하고 Animation을 실행해 주자.
    	// The bubble is hidden on every show, so one left over from an earlier drag does not come
    	// back with the bar.
    	mSeekInfo.setVisibility(View.GONE);
        Animation anim = AnimationFactory.getAnimationWithFillAfter(getContext(), R.anim.fade_in);
        
        Animation.AnimationListener animListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				PlayerSeekBarView.this.setAnimation(null);
			}
		};
		anim.setAnimationListener(animListener);
		startAnimation(anim);
	}
    /**
     * The real GONE is applied through super only when the fade ends. The bubble is hidden at that
     * point too, covering a drag that was still showing it when the hide began.
     */
    private void goneAnimation() {
    	Animation anim = AnimationFactory.getAnimationWithFillAfter(getContext(), R.anim.fade_out);
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				PlayerSeekBarView.this.setAnimation(null);
				PlayerSeekBarView.super.setVisibility(View.GONE);
				PlayerSeekBarView.this.mSeekInfo.setVisibility(View.GONE);
			}
		};
		anim.setAnimationListener(animListener);
	
		startAnimation(anim);
	}
	
}
