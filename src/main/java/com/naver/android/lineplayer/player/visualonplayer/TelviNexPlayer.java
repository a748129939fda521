/*
 * Adapts the TelviNex CPlayer wrapper and its VOCommonPlayer SDK player to the Player interface.
 * Opening waits for a surface: open() keeps the URL while no holder exists, and the renderer's
 * setSurfaceHolder callback reopens it once one arrives. In the same way, resume() leaves a
 * trigger that the callback acts on. SDK events reach mAppUIEventListener, which stores duration,
 * video size and buffering progress and moves the state through setState, and setState tells the
 * control listener. A one-second Timer reports play time while the state is STARTED, and
 * onContentSize turns the video size and scale type into a view size for both the SDK and the
 * renderer.
 */
package com.naver.android.lineplayer.player.visualonplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.naver.android.lineplayer.player.OemRenderer;
import com.naver.android.lineplayer.player.Player;
import com.naver.android.lineplayer.player.PlayerForRenderer;
import com.naver.android.lineplayer.util.LogManager;
import com.nhn.android.naverplayer.player.telvinex.CPlayer;
import com.nhn.android.naverplayer.player.telvinex.CommonFunc;
import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays through the TelviNex CPlayer wrapper. Opening is deferred until a surface holder exists,
 * and state changes are reported to the control listener.
 */
public class TelviNexPlayer implements Player {

    private Context mContext;
    private FrameLayout mContainer;
    private OnControlListener mControlListener;
    private Handler mHandler;
    private OemRenderer mRenderer;
    private Display mDisplay;

    /**
     * Writes happen inside setState under mStateLock; getState and isStoppable read the field
     * without taking the lock.
     */
    private State mState = State.NONE;
    private Object mStateLock = new Object();
    private Object mRendererLock = new Object();
    /**
     * Set by resume() when no surface exists yet. The setSurfaceHolder callback clears it and
     * calls resume() once a non-null holder arrives.
     */
    private boolean mResumeTrigger;
    /**
     * True from a non-null holder until a null one. resume() only starts the SDK player while this
     * is set.
     */
    private boolean mIsSurfaceCreated;
    private int mRendererWidth;
    private int mRendererHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    private ScaleType mScaleType;

    /**
     * Callbacks from the renderer, which pass the surface size and view on to the wrapper.
     */
    private final PlayerForRenderer mPlayerForRenderer = new PlayerForRenderer() {

        @Override
        public void surfaceChanged(final int playerWidth, final int playerHeight) {
            LogManager.INSTANCE.debug("TelviNexPlayer.surfaceChanged()");

            LogManager.INSTANCE.debug("[TelviNexPlayer] surfaceChanged() : " +
                    String.format("Container, width : [%d] height : [%d]", mContainer.getWidth(), mContainer.getHeight()));

            // The SDK view gets the renderer's size before the wrapper is told the surface change
            // is done.
            mTelviNexWrapper.getAPPControl().setViewSize(playerWidth, playerHeight);
            mTelviNexWrapper.setSurfaceChangeFinished();
        }

        @Override
        public void onSizeChanged() {
            LogManager.INSTANCE.debug("TelviNexPlayer.onSizeChanged()");
        }
        
        /**
         * Holder가 변경됨을 뜻함.
         * Surface가 파괴되거나 생성될 때 호출됨.
         * 대기 중인 URL이 있으면 Surface 생성 후 open한다.
         **/
    	@Override
    	public void setSurfaceHolder(SurfaceHolder holder) {
            LogManager.INSTANCE.debug("TelviNexPlayer.setSurfaceHolder(" + holder + ")");
            // A non-null holder means the surface exists, so the renderer's SurfaceView is
            // attached and sized to the container.
            if (holder != null) {
                SurfaceView surfaceView = mRenderer.getSurfaceView();
                mTelviNexWrapper.setPlayView(surfaceView);
                mTelviNexWrapper.getAPPControl().setViewSize(mContainer.getWidth(),mContainer.getHeight());
                mIsSurfaceCreated = true;
                // resume requested before the surface was ready
                if (mResumeTrigger) {
                    mResumeTrigger = false;
                    resume();
                }
            } else {
                mTelviNexWrapper.setPlayView(null);
                mIsSurfaceCreated = false;
            }

            // mHolder is assigned before open() so that open() finds a holder and starts, rather
            // than storing the URL again. A successful start clears mPlaybackUrl, so later holder
            // changes do not reopen.
            mHolder = holder;
            if (mHolder != null && mPlaybackUrl != null && !mPlaybackUrl.isEmpty()) {
                open(mPlaybackUrl);
            }
        }

		@Override
		public void setRectForRenderer(int left, int top, int right, int bottom) {
		}
    };

    private String mCookieString = "";
    private CPlayer mTelviNexWrapper;
    private VOCommonPlayer mTelviNexPlayer;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private int mBufferingProgress;
    private int mDuration;
    private int mLivePlayMilliSec;

    private SurfaceHolder mHolder;
    private String mPlaybackUrl;
    private boolean mIsOpened;
    /**
     * Static, so the config files are copied once per process, not once per player instance.
     */
    private static boolean mIsCopyied = false;
    private long mOpenTime;
    /**
     * Playback position in ms, applied at OPEN_FINISHED only when the content has a positive
     * duration. A value of zero or less means no seek.
     */
    private int mSeekPostionAfterOpen;
    private boolean mIsResumedFromSuspendState;
    private boolean mIsPlayerSuspended;

    public TelviNexPlayer(Context context, FrameLayout container, OnControlListener listener, Handler handler, OemRenderer renderer) {
        mContext = context;
        mContainer = container;
        mControlListener = listener;
        mHandler = handler;
        mRenderer = renderer;
        
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = wm.getDefaultDisplay();

        // The copy must come before loadCfgFile below, which reads appcfg.xml from the same user
        // path.
        if (!mIsCopyied) {
            CommonFunc.copyfile(mContext, "cap.xml", "cap.xml");
            CommonFunc.copyfile(mContext, "appcfg.xml", "appcfg.xml");
            mIsCopyied = true;
        }

        AppBehaviorManager abManager = new AppBehaviorManagerImpl(mContext);
        final String filePath = CommonFunc.getUserPath(mContext) + "/appcfg.xml";
        abManager.loadCfgFile(filePath);
        // Order: behavior set, wrapper registered with CommonFunc, createPlayer, listener
        // attached. The SDK player is fetched only after createPlayer.
        mTelviNexWrapper = new CPlayer(mContext);
        mTelviNexWrapper.setBehavior(abManager);
        CommonFunc.setCPlayer(mTelviNexWrapper);
        mTelviNexWrapper.createPlayer();
        mTelviNexWrapper.setUIListener(mAppUIEventListener);
        
        LogManager.INSTANCE.debug("[TelviNexPlayer] Constructor() : " +
                String.format("Container, width : [%d] height : [%d]", container.getWidth(), container.getHeight()));
        // The container may not be laid out yet, so this size can be 0x0. The setSurfaceHolder and
        // surfaceChanged callbacks send the size again later.
        mTelviNexWrapper.getAPPControl().setViewSize(container.getWidth(), container.getHeight());
        mTelviNexPlayer = mTelviNexWrapper.getSdkPlayer();
    }

    @Override
	public void setCookies(String cookies) {
		mCookieString = cookies;
	}

    @Override
    public boolean open(String url) {
        LogManager.INSTANCE.debug("[TelviNexPlayer] [LoadingTimeCheck] open() called");
 
        // OPENING is reported even when the open is deferred, so notifyNetworkChange skips
        // resetNetwork while the player waits for a surface.
        setState(State.OPENING);

        // Read by the LoadingTimeCheck logs at OPEN_FINISHED and VIDEO_SIZE_CHANGED to show the
        // elapsed ms since open.
        mOpenTime = System.currentTimeMillis();

        if (mHolder != null) {
            mTelviNexWrapper.setPlayerURL(url);
            mTelviNexWrapper.setPlayView(mRenderer.getSurfaceView());
            // Sends the value from setCookies; it is an empty string if setCookies was never
            // called.
            mTelviNexPlayer.setHTTPHeader("Set-Cookie: ", mCookieString);
            VOOSMPType.VO_OSMP_RETURN_CODE ret = mTelviNexWrapper.start();
            // On failure the state stays OPENING and mPlaybackUrl keeps its earlier value.
            if (ret != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                return false;
            }
            // Clearing the pending URL keeps later setSurfaceHolder callbacks from calling open()
            // again.
            mPlaybackUrl = "";
        } else {
            // no surface yet; opened once the surface holder is set
            mPlaybackUrl = url;
        }

        return true;
    }
    
    @Override
    public void start(int startTimeInMs) {
        // mDuration stays 0 until OPEN_FINISHED and is zero or less for live content; in both
        // cases the start time is ignored.
        if (mDuration > 0) {
            mTelviNexWrapper.seekTo(startTimeInMs);
        }
        // Starts through the app control, while resume() starts the SDK player directly. The state
        // is not changed here; RENDER_START later reports STARTED.
        VOOSMPType.VO_OSMP_RETURN_CODE ret = mTelviNexWrapper.getAPPControl().start();
        logMsg(ret.toString());
    }

    @Override
    public void seekTo(int positionInMs) {
        // The state becomes SEEKING only when a seek is issued, so live content keeps its state.
        if (mDuration > 0) {
            // The listener sees buffering begin. onSeekCompleted ends it and picks STARTED or
            // PAUSED, but only if the state is still SEEKING.
            setState(State.SEEKING);
            mTelviNexWrapper.seekTo(positionInMs);
            if (mControlListener != null) {
                mControlListener.onBufferingBegin();
            }
        }
    }

    @Override
    public void pause() {
        // Both PAUSING and PAUSED reach the listener. The timer stops before the SDK pauses, so no
        // time updates follow the pause.
        setState(State.PAUSING);
        stopPlayTimer();
        mTelviNexPlayer.pause();
        setState(State.PAUSED);
    }

    @Override
    public void resume() {
    	// Without a surface, only the trigger is recorded; the state stays as it was until the
    	// holder callback runs resume() again.
    	if(mIsSurfaceCreated) {
	        mTelviNexPlayer.start();
	        setState(State.STARTED);
	        // startPlayTimer does nothing if a timer is already running, so repeated resumes never
	        // stack timers.
	        startPlayTimer();
    	} else {
    		// not prepared yet
    		// wait for surface holder callback
    		mResumeTrigger = true;
    	}
    }

    @Override
    public void stop() {
        LogManager.INSTANCE.debug("[ANRTEST] stop() ++");
        setState(State.STOPPING);
        stopPlayTimer();
        // The timer stops first, so no tick reads the position while the wrapper stops.
        mTelviNexWrapper.stop();
        setState(State.STOPPED);
        LogManager.INSTANCE.debug("[ANRTEST] stop() --");
    }

    @Override
    public void close() {
        // The SDK player is closed before the timer stops, and the state becomes CLOSED, which
        // makes isStoppable false.
        mTelviNexPlayer.close();
        stopPlayTimer();
        setState(State.CLOSED);
    }

    @Override
    public void release() {
        LogManager.INSTANCE.debug("[ANRTEST] release() ++");
        // The state returns to NONE after the player is destroyed, so isStoppable is false from
        // here on.
        mTelviNexWrapper.destroyPlayer();
        LogManager.INSTANCE.debug("[ANRTEST] release() --");
        setState(State.NONE);
    }

    /**
     *  Sets the initial buffering time to 2500 ms and the playback buffering time to 5000 ms.
     */
    @Override
    public void resetBufferingTime() {
        mTelviNexPlayer.setInitialBufferingTime(2500);
        mTelviNexPlayer.setPlaybackBufferingTime(5000);
    }

    @Override
    public State getState() {
        return mState;
    }

    public void setState(State state) {
        LogManager.INSTANCE.debug("TelviNexPlayer.setState(" + state + ")");

        // A call with the current state does nothing. For example, the repeated STARTED from
        // RENDER_START reaches the listener only on its first arrival. The listener is called
        // outside the lock.
        if (mState != state) {
            synchronized (mStateLock) {
                mState = state;
            }

            if (mControlListener != null) {
                mControlListener.onStateChange(mState);
            }
        }
    }

    @Override
    public int getCurrentTimeMillis() {
        // The wrapper's position is narrowed to int milliseconds.
        int ms = (int)mTelviNexWrapper.getCurrentPosition();

        logMsg("CurrentTime : " + ms);
        return ms;
    }

    @Override
    public int getContentLengthMillis() {
        int ret = -1;
        try {
            // Returns mDuration, which is 0 until OPEN_FINISHED computes it from the left and
            // right positions.
            ret = mDuration;
        } catch (Exception e) {
        }
        return ret;
    }
    
    @Override
    public int getContentAvgFPS() {
    	return 0;
    }

    @Override
    public VideoProfile getContentProfile() {
        return Player.VideoProfile.BASELINE;
    }
    @Override
    public int getBufferingProgress() {
        // Milliseconds, computed from PD_DOWNLOAD_POSITION as a share of mDuration.
        return mBufferingProgress;
    }

    @Override
    public int getContentWidth() {
        return mVideoWidth;
    }

    @Override
    public int getContentHeight() {
        return mVideoHeight;
    }

    @Override
    public Codec getCodecInfo() {
        return Codec.HW;
    }

    @Override
    public boolean isStoppable() {
        // True only in states after opening has finished and before close, end or error, such as
        // OPENED, STARTED, SEEKING and PAUSED.
        return (mState != State.NONE &&
                mState != State.INIT &&
                mState != State.OPENING &&
                mState != State.CLOSED &&
                mState != State.END &&
                mState != State.ERROR);
    }

    @Override
    public void setScaleType(ScaleType scaleType, double scalePercent) {
    	 mScaleType = scaleType;

         // Passing 0,0 makes onContentSize use the container size. Nothing is laid out until the
         // video size is known.
         onContentSize(0, 0, mVideoWidth, mVideoHeight);
    }

    @Override
    public void notifyNetworkChange(NetworkInfo networkInfo) {
        LogManager.INSTANCE.debug("TelviNexPlayer.notifyNetworkChange(" + networkInfo + ")");
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                break;
            case ConnectivityManager.TYPE_WIFI:
                break;
            default:
            }

            boolean netconnected = networkInfo.isConnected();
            if (netconnected) {
                // No reset while OPENING. resetNetwork always returns 0, so any connected network
                // outside OPENING logs the new type.
                if (getState() != State.OPENING) {
                    if (resetNetwork() == 0) {
                        LogManager.INSTANCE.debug(String.format("Network Change to: %d", networkInfo.getType()));
                    }
                }
            }
        }
    }

    @Override
    public int resetNetwork() {
        return 0;
    }

    
    /**
     * One timer at a time, guarded by mTimer. It fires at once and then every 1000 ms on the
     * Timer's own thread, so onUpdateTimeMillis runs off the caller's thread.
     */
    private void startPlayTimer() {
        if (mTimer != null) {
            logMsg("Already Timer Started.");
        } else {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    logMsg("TimerTask.run() ++");
                    if (mControlListener != null && getState() == State.STARTED) {
                        int playTime = 0;
                        // For live content the first tick reports 1000, then 2000 and 3000,
                        // counting from the value reset at OPEN_FINISHED, not from the stream
                        // position.
                        if (mDuration > 0) {
                            playTime = getCurrentTimeMillis();
                        } else {
                            // live: no duration, count elapsed time per tick
                            playTime = mLivePlayMilliSec = mLivePlayMilliSec + 1000;
                        }
                        mControlListener.onUpdateTimeMillis(playTime);
                    }
                }
            };
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    private void stopPlayTimer() {
        if (mTimer != null) {
            // Cancels the task and the timer and purges the queue. With no timer running, the
            // method only clears both fields.
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer.purge();
        }

        mTimer = null;
        mTimerTask = null;
    }

    private void logMsg(String msg) {
    }

    /**
     * Set on the wrapper in the constructor. It returns ERR_NONE for every event whatever it
     * handles.
     */
    CPlayer.APPUIEventListener mAppUIEventListener = new CPlayer.APPUIEventListener() {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID apEventID, int nParam1, int nParam2, Object apInParam) {
            logMsg(apEventID.toString());

            switch (apEventID) {
            case APP_UI_EVENT_CODEC_NOT_SUPPORTED:
                setState(State.ERROR);
                break;
            case APP_UI_EVENT_BEFORE_OPEN:
                resetBufferingTime();
            	break;
            case APP_UI_EVENT_SEEK_COMPLETED:
                onSeekCompleted();
            	break;
            case APP_UI_EVENT_PD_DOWNLOAD_POSITION:
                // nParam1 is taken as a percent of the duration: 120000 ms at 25 gives 30000 ms.
                mBufferingProgress = (mDuration * nParam1)/100;
            	break;
            case APP_UI_EVENT_ON_ERROR:
                String errorMsg = (String)apInParam;
                // Log error msg first
                LogManager.INSTANCE.error(errorMsg);
                setState(State.ERROR);
            	break;
            case APP_UI_EVENT_OPEN_FINISHED:
                // Marks that the open has finished. Whichever of RENDER_START or
                // VIDEO_SIZE_CHANGED comes next starts the timer and reports OPENED, once.
                mIsOpened = true;

                LogManager.INSTANCE.debug("[TelviNexPlayer] [LoadingTimeCheck] APP_UI_EVENT_OPEN_FINISHED : " + (System.currentTimeMillis() - mOpenTime));

                LogManager.INSTANCE.debug("[TelviNexPlayer] APP_UI_EVENT_OPEN_FINISHED : mSeekPostionAfterOpen : " + mSeekPostionAfterOpen);
                int rightPosition = (int)mTelviNexWrapper.getRightPosition();
                int leftPosition = (int)mTelviNexWrapper.getLeftPosition();
                // Duration is the span between the two positions, for example 65000 - 5000 =
                // 60000. Zero or less is treated as live by seekTo, start and the timer.
                mDuration = rightPosition - leftPosition;
                
                LogManager.INSTANCE.debug("[TelviNexPlayer] APP_UI_EVENT_OPEN_FINISHED : mDuration : " + mDuration);
                // Live content has no seek; its elapsed counter starts again with each open.
                if (mDuration > 0) {
                    // if start position is specified, then seek
                    if (mSeekPostionAfterOpen > 0) {

                        // The seek happens here, after open, because mDuration is only known at
                        // this point.
                        mTelviNexWrapper.seekTo(mSeekPostionAfterOpen);
                    } else {
                        // no start position specified.
                        mLivePlayMilliSec = 0;

                    }
                } else {
                    // Live content restarts its elapsed counter at zero on each open.
                    mLivePlayMilliSec = 0;
                }
            	break;
            case APP_UI_EVENT_RENDER_START:
                LogManager.INSTANCE.debug("[TelviNexPlayer] [LoadingTimeCheck] APP_UI_EVENT_RENDER_START : ");
                // Consumes mIsOpened, so this block runs for the first render after an open unless
                // a size change came first.
                if (mIsOpened) {
                    mIsOpened = false;
                    startPlayTimer();
                    setState(State.OPENED);
                }

                if (mIsResumedFromSuspendState) {
                    mIsResumedFromSuspendState = false;
                    
                    // A player resumed from suspension is started again here if the SDK still
                    // reports it paused.
                    if (mTelviNexPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
                        mTelviNexPlayer.start();
                    }
                }

                // Every render start ends in STARTED, so after OPENED the listener also sees
                // STARTED in the same event.
                setState(State.STARTED);

            	break;
            case APP_UI_EVENT_VIDEO_START_BUFFER:
               if (mControlListener != null)
                   mControlListener.onBufferingBegin();
               break;
            case APP_UI_EVENT_VIDEO_STOP_BUFFER:
               if (mControlListener != null)
                   mControlListener.onBufferingEnd();
               break;
            case APP_UI_EVENT_VIDEO_SIZE_CHANGED:
            	LogManager.INSTANCE.debug("[TelviNexPlayer] [LoadingTimeCheck] APP_UI_EVENT_VIDEO_SIZE_CHANGED : " + String.format("nParam1 : %d, nParam2 : %d", nParam1, nParam2));
        	LogManager.INSTANCE.debug("[TelviNexPlayer] [LoadingTimeCheck] APP_UI_EVENT_VIDEO_SIZE_CHANGED : " + (System.currentTimeMillis() - mOpenTime));
               // The size is only stored here; the layout changes when setScaleType or
               // setRendererSize next calls onContentSize.
               mVideoWidth = nParam1;
               mVideoHeight = nParam2;
                if (mIsOpened) {
                    mIsOpened = false;
                    startPlayTimer();
                    setState(State.OPENED);
                }
            	break;
            case APP_UI_EVENT_PD_BUFFERING_PERCENT:
                if (mControlListener != null) {
                    mControlListener.onBuffering(nParam1);
                }
                break;
            case APP_UI_EVENT_PLAY_COMPLETE:
                // END makes isStoppable false, and the stopped timer sends no more time updates.
                stopPlayTimer();
                setState(State.END);
                break;
            default:
            	break;
            }

            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID eventId,
        		int arg1, int arg2, Object obj) {
        	// Download events are not handled; null is returned for each one.
        	return null;
        }
    };

    protected void onSeekCompleted() {
		LogManager.INSTANCE.debug("TelviNexPlayer.onSeekComplete()");
		// A seek that completes after a pause or stop changes nothing, because the state is no
		// longer SEEKING.
		if (mState == State.SEEKING) {
			if (mControlListener != null) {
				mControlListener.onBufferingEnd();
			}

			if(mTelviNexWrapper != null){
				if(mTelviNexWrapper.isNowPlaying()){
					setState(State.STARTED);
				}else{
					setState(State.PAUSED);
				}
			}
		}
    }
    
    @SuppressLint("NewApi") 
    private int getDisplayWidth() {
        return mDisplay.getWidth();
    }
    
    @SuppressLint("NewApi") 
    private int getDisplayHeight() {
        return mDisplay.getHeight();
    }
    
    /**
     * A player size of 0,0 means the container size. It returns without effect while the video
     * size or container size is still zero.
     */
    private void onContentSize(int playerWidth, int playerHeight, int videoWidth, int videoHeight) {
    	LogManager.INSTANCE.debug("TelviNexPlayer.onContentSize("+videoWidth+", "+videoHeight+")");

        if (videoWidth == 0 || videoHeight == 0 || mContainer == null) {
            return;
        }

        // If 0, 0 is given, use the container size.
        if (playerWidth == 0 && playerHeight == 0) {
            playerWidth = mContainer.getWidth();
            playerHeight = mContainer.getHeight();
            if (playerWidth == 0 || playerHeight == 0) {

                return;
            }
        }

        // Keeps the requested area, not the scaled size; VIDEO_100X uses it when the aspect ratios
        // match.
        mRendererWidth = playerWidth;
        mRendererHeight = playerHeight;

        int width = 0, height = 0;
        double scalePercent = 0.0;
        double adaptedWidth = 0;
        double adaptedHeight = 0;

        switch (mScaleType) {
            // The larger ratio fills the area and crops the overflow. Portrait 1080x1920 with
            // 1280x720 video gives ratios 0.84375 and about 2.667, so the result is about
            // 3413x1920.
            case FIT_SCREEN:
                adaptedWidth = (double)playerWidth / (double)videoWidth;
                adaptedHeight = (double)playerHeight / (double)videoHeight;

                scalePercent = Math.max(adaptedWidth, adaptedHeight);

                width = (int) (videoWidth * scalePercent);
                height = (int) (videoHeight * scalePercent);

                break;

            case VIDEO_100X:
                // When the two ratios differ by less than 0.01, the full area is used. Otherwise
                // the smaller ratio letterboxes: 1080x1920 with 1280x720 video gives 1080x607.
                if (Math.abs(((double) playerWidth / (double) videoWidth)
                        - ((double) playerHeight / (double) videoHeight)) < 0.01) {

                    width = mRendererWidth;
                    height = mRendererHeight;
                } else {
                    adaptedWidth = (double)playerWidth / (double)videoWidth;
                    adaptedHeight = (double)playerHeight / (double)videoHeight;

                    scalePercent = Math.min(adaptedWidth, adaptedHeight);

                    width = (int) (videoWidth * scalePercent);
                    height = (int) (videoHeight * scalePercent);
                }
                break;
        }

        LogManager.INSTANCE.debug("TelviNexPlayer.onContentSize scaled ("+width+", "+ height+")");

        // The SDK view size and the renderer content size are set together under mRendererLock,
        // and only while a renderer is attached.
        synchronized (mRendererLock) {
            if (mRenderer != null) {

                VOOSMPType.VO_OSMP_RETURN_CODE result = mTelviNexWrapper.getAPPControl().setViewSize(width, height);
                LogManager.INSTANCE.debug("TelviNexPlayer.setViewSize() result : " + result.name());

                mRenderer.setContentSize(width, height);
            }
        }
        
    }

 @Override
 	public void setSeekPositionAfterOpen(int startTimeInMs) {
    	// Only stored here; it is read at OPEN_FINISHED, so it must be set before the open
    	// finishes to take effect.
    	mSeekPostionAfterOpen = startTimeInMs;
     }

 @Override
    public void setRendererSize(int width, int height) {
     // The caller's size replaces the container size; 0,0 falls back to the container.
     onContentSize(width, height, mVideoWidth, mVideoHeight);
    }

	@Override
    public PlayerForRenderer getPlayerForRenderer() {
	    return mPlayerForRenderer;
    }

	@Override
    public void setSurfaceHolder(SurfaceHolder holder) {
		// Only stores the holder and marks the surface as created. Unlike the renderer callback,
		// it does not attach the view, set its size or open a pending URL.
		mHolder = holder;
		if (holder != null) {
			mIsSurfaceCreated = true;
		}
    }
	
	
}
