/*
 * Bottom play/pause/stop bar that inflates its own layout, shows the buttons suited to the current
 * play state and video type, and passes button clicks first to a PlayerControllerListener and then
 * to an optional touch-event listener. The owner pushes state in through setVideoType and
 * setPlayState. playingHandler reads the stored video type, so the type has to be set before a
 * playing state arrives for the bar to offer stop or pause. Visibility is kept in a private field
 * that getVisibility returns, while the real view visibility is changed by fade animations, so the
 * two can differ while a fade is running.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.naver.android.lineplayer.LinePlayerCommand;
import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;
import com.naver.android.lineplayer.util.AnimationFactory;
import com.naver.android.lineplayer.util.LogManager;
import com.naver.android.lineplayer.view.controller.PlayerControllerListener;

public class PlayerBottomControllerView_Line extends LinearLayout {
	
    private Button mPlayBtn;

    private Button mPauseBtn;

    private Button mStopBtn;

    /**
     * Defaults to LIVE, so until setVideoType is called a playing state shows the stop button
     * rather than pause.
     */
    private LinePlayerCommand.VideoType mVideoType = LinePlayerCommand.VideoType.LIVE;

    private PlayerControllerListener mPlayerControllerListener = null;

    /**
     * Controller UI의 Click Handler
     */
    private View.OnClickListener mCListener = new View.OnClickListener() {

        // One handler is shared by all three buttons and chooses the action by view id.
        // getVisibility here is the overridden one, so clicks that land during a fade-out are
        // dropped: the logical value is already GONE even though the bar is still drawn.
        @Override
        public void onClick(View v) {

            // Controller가 VISIBLE 상태일 때만 클릭을 처리한다.
            if (getVisibility() != View.VISIBLE) {
                return;
            }

            // Nothing is reported when no controller listener is set. The touch-event listener is
            // told only after the matching controller call, so it never hears about a click the
            // player did not receive.
            if (mPlayerControllerListener != null) {
                switch (v.getId()) {
                    case R.id.player_controller_play:
                        mPlayerControllerListener.OnPlay();
                        if (mControllerTouchEventListener != null) {
                            mControllerTouchEventListener
                                    .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.PLAY);
                        }
                        break;
                    case R.id.player_controller_pause:
                        mPlayerControllerListener.OnPause();
                        if (mControllerTouchEventListener != null) {
                            mControllerTouchEventListener
                                    .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.PAUSE);
                        }
                        break;
                    case R.id.player_controller_stop:
                        mPlayerControllerListener.OnStop();
                        if (mControllerTouchEventListener != null) {
                            mControllerTouchEventListener
                                    .onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.STOP);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    };

    /**
     * Optional observer told which button was pressed; it is only reached when
     * mPlayerControllerListener is also set.
     */
    private ControllerViewInterface.ControllerTouchEventListener mControllerTouchEventListener = null;

    public PlayerBottomControllerView_Line(Context context) {
        super(context);
        init(context);
    }

    public PlayerBottomControllerView_Line(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Controller View 구성
     * 
     * @param context
     */
    private void init(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
        // which is what lets findViewById find the buttons. They must be looked up before initUI
        // and setupListener use them.
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.player_controller_view_line, this, true);
        mPlayBtn = (Button) this.findViewById(R.id.player_controller_play);
        mPauseBtn = (Button) this.findViewById(R.id.player_controller_pause);
        mStopBtn = (Button) this.findViewById(R.id.player_controller_stop);

        initUI();

        setupListener();

        // visibility는 내부 값으로 관리하므로 초기 visibility 값을 저장해 둔다.
        mVisibilityValue = super.getVisibility();
    }

    private void setupListener() {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.setupListener()");
        mPlayBtn.setOnClickListener(mCListener);
        mPauseBtn.setOnClickListener(mCListener);
        mStopBtn.setOnClickListener(mCListener);
    }

    public void setPlayerControllerListener(PlayerControllerListener listener) {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.setPlayerControllerListener()");
        mPlayerControllerListener = listener;

    }

    public void setControllerTouchEventListener(
            ControllerViewInterface.ControllerTouchEventListener controllerTouchEventListener) {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.setControllerTouchEventListener()");
        mControllerTouchEventListener = controllerTouchEventListener;

    }

    /**
     * OPENING and BUFFERING only log, so during those states the buttons keep whatever the
     * previous state left.
     */
    public void setPlayState(ControllerViewInterface.PlayState playState) {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.setPlayState(" + playState + ")");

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
     * The type is only stored; it changes the buttons at the next PLAYING state, not the ones
     * currently shown.
     */
    public void setVideoType(LinePlayerCommand.VideoType videoType) {
        mVideoType = videoType;
    }

    /**
     * Resting layout with only play visible, used at construction and again on CLOSED.
     */
    private void initUI() {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.initUI()");
        mPlayBtn.setVisibility(View.VISIBLE);
        mPauseBtn.setVisibility(View.GONE);
        mStopBtn.setVisibility(View.GONE);
    }

    private void openingHandler() {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.openingHandler()");
    }

    private void playingHandler() {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.playingHandler()");
        mPlayBtn.setVisibility(View.GONE);
        // While playing, VOD offers pause, and LIVE and LIVE_RECORDED offer stop instead. Any
        // other type leaves pause and stop as they were, with play hidden.
        switch (mVideoType) {
            case VOD:
                mStopBtn.setVisibility(View.GONE);
                mPauseBtn.setVisibility(View.VISIBLE);
                break;
            case LIVE:
                mStopBtn.setVisibility(View.VISIBLE);
                mPauseBtn.setVisibility(View.GONE);
                break;
            case LIVE_RECORDED:
                mStopBtn.setVisibility(View.VISIBLE);
                mPauseBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    private void pausedHandler() {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.pausedHandler()");
        // PAUSED and STOPPED both return to the same play-only layout as initUI.
        mPlayBtn.setVisibility(View.VISIBLE);
        mPauseBtn.setVisibility(View.GONE);
        mStopBtn.setVisibility(View.GONE);
    }

    private void stoppedHandler() {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.stoppedHandler()");
        mPlayBtn.setVisibility(View.VISIBLE);
        mPauseBtn.setVisibility(View.GONE);
        mStopBtn.setVisibility(View.GONE);
    }

    private void bufferingHandler() {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.bufferingHandler()");
    }

    private void closedHandler() {
        LogManager.INSTANCE.error_debug("PlayerBottomControllerView.closedHandler()");
        initUI();
    }

    
    // =============================
    // customized visibility control
    // =============================
    private int mVisibilityValue = VISIBLE;
    /**
     * Show requests are ignored while the application lock state is LOCK, leaving the logical
     * value unchanged; hide requests always go through. A fade starts only when the logical value
     * changes. For example, setVisibility(INVISIBLE) on a shown bar fades it out and then sets the
     * real view to GONE, while getVisibility reports INVISIBLE. Java runs the VISIBLE field
     * initializer after the superclass constructor, which is why init overwrites it from
     * super.getVisibility().
     */
    @Override
    public void setVisibility(int visibility) {
    	if(visibility == View.VISIBLE
            	&&
            	ApplicationSetting.INSTANCE.getLockState() == ApplicationSetting.LockState.LOCK){       	
            return;
        }
        
    	if(getVisibility() != visibility) {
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
    /**
     * Returns the requested value, not the View flag, so callers see GONE as soon as a fade-out
     * begins even though the bar stays on screen until it ends.
     */
    @Override
    public int getVisibility() {
    	return mVisibilityValue;
    }
    private void visibleAnimation() {
    	super.setVisibility(View.VISIBLE); // 보이게 하고 Animation을 실행해 주자.
        // The real view is made VISIBLE before startAnimation so the fade-in is drawn. Clearing
        // the animation at its end leaves the view with no animation attached.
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
				PlayerBottomControllerView_Line.this.setAnimation(null);
			}
		};
		anim.setAnimationListener(animListener);
		startAnimation(anim);
	}
    /**
     * The view stays really visible while fading and is set GONE through super only in
     * onAnimationEnd. Going through super skips the overridden setVisibility, so neither the lock
     * check nor the logical value is touched.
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
				PlayerBottomControllerView_Line.this.setAnimation(null);
				PlayerBottomControllerView_Line.super.setVisibility(View.GONE);
			}
		};
		anim.setAnimationListener(animListener);
	
		startAnimation(anim);
	}
	

    
    
}
