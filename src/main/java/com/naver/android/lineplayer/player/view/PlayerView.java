/*
 * Hosts a video player inside an inflated layout and connects the host activity's lifecycle,
 * system broadcasts, surface callbacks and the on-screen controller to it. The constructor builds
 * the container, the broadcast receiver and the renderer. The host must then call
 * setControllerView and, after that, prepareAndPlay, which reads the intent extras, configures the
 * controller and calls play(); play creates or reuses the player on the UI thread and opens the
 * chosen URL. The player's state callbacks then move it from open to start, and on stop it is
 * always closed, after which the close flag decides whether the player is released, reopened or
 * the view finishes. mPlayerLock guards every read and write of mPlayer across the UI thread, the
 * handler and the player callbacks.
 */
package com.naver.android.lineplayer.player.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.naver.android.lineplayer.LinePlayerCommand;
import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.activity.alert.NAlertBox;
import com.naver.android.lineplayer.player.DisplayParameter;
import com.naver.android.lineplayer.player.OemRenderer;
import com.naver.android.lineplayer.player.Player;
import com.naver.android.lineplayer.player.activity.ProgramInformationActivity;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;
import com.naver.android.lineplayer.player.visualonplayer.TelviNexPlayer;
import com.naver.android.lineplayer.util.BroadcastManager;
import com.naver.android.lineplayer.util.LogManager;
import com.naver.android.lineplayer.util.NetworkUtil;
import com.naver.android.lineplayer.util.PreferenceManager;
import com.naver.android.lineplayer.util.StringHelper;
import com.naver.android.lineplayer.view.ActivityControllerView;
import com.naver.android.lineplayer.view.ControllerViewInterface;
import com.naver.android.lineplayer.view.controller.PlayerControllerListener;

public class PlayerView extends PlayerViewDefault {
	/**
	 * What on mHandler marks the 2-second window for a second back press; handleKeyEvent only
	 * tests whether this message is pending and never handles it.
	 */
	private final int BACKKEY_CHECK_MESSAGE   = 20344;

	/**
	 * Shared monitor for creating, using and releasing mPlayer, which is touched from UI
	 * runnables, handler posts and player callbacks.
	 */
	private final Object mPlayerLock = new Object();
	private PlayerViewDefault.OnPlayerViewListener mPlayerViewListener = null;
	private FrameLayout mContainer = null;
	private Player mPlayer = null;
	private OemRenderer mRenderer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private Handler mHandler = null;
	/**
	 * VOD resume position in ms, taken from the player while STARTED; it is used as the seek
	 * position on the next open and cleared once that open starts.
	 */
	private int mLastPlayedTime = 0;
	/**
	 * Live position in ms, taken from the msec values the player reports; it is used in the same
	 * way as mLastPlayedTime for non-VOD types.
	 */
	private int mLastPlayedTimeForLive = 0;
	/**
	 * The liveElapsedTime extra converted from seconds to ms; prepareAndPlay uses it as the
	 * starting offset of the controller's elapsed-time display.
	 */
	private int mDefaultElapsTime = 0;
	/**
	 * Result code held while an asynchronous stop and close complete; onPlayerClosed passes it
	 * back to doFinish in the FINISHING case.
	 */
	private int mFinishResultCode = LinePlayerCommand.LINE_PLAYER_RESULT_SUCCEEDED;

	private Window mWindow = null;

	private BroadcastManager mBroadcastManager = null;
	/**
	 * The network snapshot from the previous connected event, used to detect a switch from wifi to
	 * mobile; it stays null until the first non-wifi event records one.
	 */
	private NetworkUtil mPrevNetworksInfo = null;
	private Bundle savedInstanceState = null;
	/**
	 * 3G 경고창이 떳는지 체크하는 변수
	 */
	private boolean mIs3GAlertChecked = false;

	private boolean IsRestartedActivity = false;

	/**
	 * Chooses the finish path in doFinish and the buffering progress shown; only TELVINEX_PLAYER
	 * takes the stop-then-finish route.
	 */
	private Player.PlayerDecoder mPlayerDecoder = Player.PlayerDecoder.TELVINEX_PLAYER;
	/**
	 * Cached by prepareAndPlay; the controller listeners read this cached value, while the other
	 * methods call getVideoType() on the current intent.
	 */
	private LinePlayerCommand.VideoType mVideoType = LinePlayerCommand.VideoType.LIVE;
	/**
	 * Set by OnChangedQuality and read by getPlayUrl to choose the High-first fallback order.
	 */
	private boolean mIsHQPlay = false;
	private boolean mIsSeekable = true;

	/**
	 * The intent is set before viewInitialize runs because viewInitialize calls getVideoType,
	 * which reads the intent.
	 */
	public PlayerView(Context context, Bundle savedInstanceState, Intent intent, OnPlayerViewListener playerViewListener) {
		super(context);
		mPlayerViewListener = playerViewListener;
		setIntent(intent);
		viewInitialize(savedInstanceState);
	}

	private void viewInitialize(Bundle savedInstanceState) {
		LogManager.INSTANCE.error_debug("PlayerView.viewInitialize(" + savedInstanceState + ")");
		inflate(getContext(), R.layout.player_view, this);
		setKeepScreenOn(true);

		// 1. init variables
		setPlayerCloseFlag(PlayerCloseFlag.NONE);
		mHandler = new Handler();
		this.savedInstanceState = savedInstanceState;
		// The saved position goes to the VOD or the live field depending on the intent's video
		// type; play() later reads the matching field as the seek position.
		if (savedInstanceState != null) {
			if (getVideoType() == LinePlayerCommand.VideoType.VOD) {
				mLastPlayedTime = savedInstanceState.getInt(Statics.LAST_PLAY_TIME);
			} else {
				mLastPlayedTimeForLive = savedInstanceState.getInt(Statics.LAST_PLAY_TIME);
			}
		}

		// 2. findViewById
		mContainer = (FrameLayout) findViewById(R.id.PlayerView_Container);
		mControllerViewArea = (RelativeLayout) findViewById(R.id.PlayerView_ControllerArea);

		// 실행상태 변경. PLAYER_VIEW_INITIALIZED
		setPlayerViewState(PlayerViewState.PLAYER_VIEW_INITIALIZED);

		// 3. init NBroadcastReceiver
		mBroadcastManager = new BroadcastManager(getContext(), mNBroadcastReceiver);

		// 4 .init OemRender
		mRenderer = new OemRenderer(getContext(), mSurfaceCallback);
		// The renderer reports surface events through mSurfaceCallback, which is how
		// mSurfaceHolder gets its value before or after the player exists.
		mRenderer.init(mContainer);
	}


	/**
	 * Only notifies the listener and releases nothing; if no listener was given, finishing does
	 * nothing.
	 */
	@Override
	protected void finish(int resultCode) {
		LogManager.INSTANCE.error_debug("PlayerView.finish()");
		if (mPlayerViewListener != null) {
			mPlayerViewListener.onFinish(resultCode);
		}
	}

	private void setState(PlayerCloseFlag newState) {
		LogManager.INSTANCE.error_debug("PlayerView.setState(" + newState + ")");
		setPlayerCloseFlag(newState);
	}

	/**
	 * Picks the stream by fallback order. HQ tries High, then Mid, then Low. When wifi is connected
	 * it tries Mid, then Low. Otherwise it tries Low, then Mid. Only the HQ branch reads
	 * videoUrlHigh. type_for_log only selects the log text.
	 */
	private String getPlayUrl() {
		String retUrl;
		String logText = "";
		int type_for_log = 0;
		if (mIsHQPlay) {
			retUrl = getIntent().getStringExtra("videoUrlHigh");
			type_for_log = 0;
			if (StringHelper.isEmpty(retUrl)) {
				type_for_log = 1;
				retUrl = getIntent().getStringExtra("videoUrlMid");
			}
			if (StringHelper.isEmpty(retUrl)) {
				type_for_log = 2;
				retUrl = getIntent().getStringExtra("videoUrlLow");
			}
		} else {
			boolean isWifiConnected = new NetworkUtil(getContext()).IsConnected(NetworkUtil.CON_DEVICE.STATE_WIFI);
			if (isWifiConnected) {
				type_for_log = 11;
				retUrl = getIntent().getStringExtra("videoUrlMid");
				if (StringHelper.isEmpty(retUrl)) {
					type_for_log = 12;
					retUrl = getIntent().getStringExtra("videoUrlLow");
				}
			} else {
				type_for_log = 22;
				retUrl = getIntent().getStringExtra("videoUrlLow");
				if (StringHelper.isEmpty(retUrl)) {
					type_for_log = 21;
					retUrl = getIntent().getStringExtra("videoUrlMid");
				}
			}
		}
		switch (type_for_log) {
			case 0:
				logText = "PlayerView.getPlayerUrl() isHQ=>HIGH";
				break;
			case 1:
				logText = "PlayerView.getPlayerUrl() isHQ=>MID";
				break;
			case 2:
				logText = "PlayerView.getPlayerUrl() isHQ=>LOW";
				break;
			case 11:
				logText = "PlayerView.getPlayerUrl() wifi=>MID";
				break;
			case 12:
				logText = "PlayerView.getPlayerUrl() wifi=>LOW";
				break;
			case 21:
				logText = "PlayerView.getPlayerUrl() 3G=>MID";
				break;
			case 22:
				logText = "PlayerView.getPlayerUrl() 3G=>LOW";
				break;
		}

		LogManager.INSTANCE.error_debug(logText);
		toast_debug(logText);
		return retUrl;
	}

	private void toast_debug(final String text) {
	}

	/**
	 * A missing extra means LIVE; a name that matches no enum constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	private LinePlayerCommand.VideoType getVideoType() {
		LinePlayerCommand.VideoType type;
		if (getIntent().getStringExtra("videoType") != null) {
			String videoType = getIntent().getStringExtra("videoType");
			type = LinePlayerCommand.VideoType.valueOf(videoType);
		} else {
			type = LinePlayerCommand.VideoType.LIVE;
		}

		return type;
	}

	/**
	 * Replaces any previous controller view in the area. It must run before prepareAndPlay, which
	 * dereferences mControllerView, and before any configuration change, which uses the stored
	 * window.
	 */
	public void setControllerView(Player.PlayerType playerType, Window window) {
		LogManager.INSTANCE.error_debug("PlayerView.setControllerView(" + playerType + "," + window + ")");
		mWindow = window;

		mControllerView = new ActivityControllerView(getContext());
		mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_INIT_FOR_PLAY);
		mControllerView.setPlayerControllerListener(mActivitiyControllerListener);
		mControllerView.setTitle(getIntent().getStringExtra("title"));
		mControllerViewArea.removeAllViews();
		mControllerViewArea.addView(mControllerView);
		setPlayerType(playerType);

		setPlayerViewState(PlayerViewState.CONTROLLER_SETTED);
	}

	/**
	 * With a stoppable TelviNex player the stop is asynchronous: the code is saved, stop() is
	 * issued and the checker is started, and the STOPPED and then CLOSED callbacks release the
	 * player and call doFinish again. On that second call mPlayer is null, so it reaches finish().
	 * In every other case the view finishes at once.
	 */
	@Override
	public void doFinish(PlayerCloseFlag state, int resultCode) {
		LogManager.INSTANCE.error_debug("PlayerView.doFinish(" + state + ", " + resultCode + ")");
		setState(state);

		if (mPlayerDecoder == Player.PlayerDecoder.TELVINEX_PLAYER) {
			synchronized (mPlayerLock) {
				if (mPlayer != null && mPlayer.isStoppable()) {
					mFinishResultCode = resultCode;
					mPlayer.stop();
					startPlayerFinishChecker();
				} else {
					finish(resultCode);
				}
			}
		} else {
			finish(resultCode);
		}
	}

	/**
	 * Runs on the UI thread from onUpdateTimeMillis and records nothing unless the player is
	 * STARTED. VOD reads the player's own current time, while live keeps the reported msec.
	 */
	private void updateCurrentLastPlayedTime(int msec) {
		if (mPlayer != null && mPlayer.getState() == Player.State.STARTED) {
			if (getVideoType() == LinePlayerCommand.VideoType.VOD) {
				mLastPlayedTime = mPlayer.getCurrentTimeMillis();
			} else if (mControllerView != null) {
				//라이브의 경우는 msec Update를 사용한다.
				mLastPlayedTimeForLive = msec;
			}
		}
	}

	/**
	 * Saves whichever position field matches the intent's video type under a single key.
	 */
	public void onSaveInstanceState(Bundle outState) {
		LogManager.INSTANCE.error_debug("PlayerView.onSaveInstanceState(" + outState + ")");
		if (getVideoType() == LinePlayerCommand.VideoType.VOD) {
			outState.putInt("last_played_time", mLastPlayedTime);
		} else {
			outState.putInt("last_played_time", mLastPlayedTimeForLive);
		}
	}

	/**
	 * A different High URL, including a null against a non-null one, clears both positions so the
	 * new content opens at 0. Two equal URLs, including both null, keep the resume point.
	 */
	public void setNewPlayIntent(Intent intent) {
		LogManager.INSTANCE.error_debug("PlayerView.setNewPlayIntent(" + intent + ")");
		String currentUrl = getIntent().getStringExtra("videoUrlHigh");
		String newUrl = intent.getStringExtra("videoUrlHigh");
		if (currentUrl == null ? newUrl != null : !currentUrl.equals(newUrl)) {
			mLastPlayedTime = 0;
			mLastPlayedTimeForLive = 0;
		}
		setNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Clears any close flag left from earlier so a later close is handled as NONE. The receivers
	 * registered here are unregistered in playerViewOnPause.
	 */
	public void playerViewOnResume() {
		LogManager.INSTANCE.error_debug("PlayerView.playerViewOnResume()");
		setPlayerCloseFlag(PlayerCloseFlag.NONE);
		getAudioFocus(true);

		//1. 리시버 등록
		mBroadcastManager.registeReceivers();
	}

	public void playerViewOnRestart() {
		LogManager.INSTANCE.error_debug("PlayerView.playerViewOnRestart()");
		IsRestartedActivity = true;
	}

	/**
	 * Reached both from the host and from onPlayerClosed on CHANGE_QUALITY. In the second case
	 * mPlayer still exists, so play() reuses it and only reopens it with a freshly chosen URL.
	 */
	public void prepareAndPlay() {
		if (checkIntentParameters()) {
			if (mPlayer == null) {
				LogManager.INSTANCE.error_debug("PlayerView.prepareAndPlay() mPlayer == null");
			} else {
				LogManager.INSTANCE.error_debug("PlayerView.prepareAndPlay() / Player State = " + mPlayer.getState());
			}
			mVideoType = getVideoType();
			switch (mVideoType) {
				case VOD:
					mIsSeekable = true;
					mControllerView.setCurrentElapsedTime(0);
					break;
				case LIVE:
				case LIVE_RECORDED:
					mDefaultElapsTime = 0;
					String elapseString = getIntent().getStringExtra("liveElapsedTime");
					if (elapseString != null) {
						// Example: liveElapsedTime "90" gives 90000 ms; with a saved live position
						// of 5000 the controller starts at 95000. A non-numeric value throws
						// NumberFormatException.
						mDefaultElapsTime = Integer.parseInt(elapseString) * 1000;
					}
					mControllerView.setCurrentElapsedTime(mDefaultElapsTime + mLastPlayedTimeForLive);
					mIsSeekable = false;
					break;
				default:
					mIsSeekable = false;
					break;
			}
			mControllerView.setVideoType(mVideoType, mIsSeekable);

			mControllerView.setTitle(getIntent().getStringExtra("title"));
			//재생 진행
			play(getPlayUrl());

			//playerClose
			setPlayerCloseFlag(PlayerCloseFlag.NONE);

			setPlayerViewState(PlayerViewState.PREPARED_AND_PLAYING);
		} else {
			LogManager.INSTANCE.error_debug("PlayerView.prepareAndPlay() - Error: invalid parameter");
			// Invalid extras go through the normal finish path with the invalid-parameter result
			// code.
			doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_FAILED_INVALID_PARAMETER);
		}
	}

	/**
	 * Stops only when no close is already in progress (flag NONE), so a finish, stop or quality
	 * change that is under way is not interrupted. The stop leads to close and then release in
	 * onPlayerClosed.
	 */
	public void playerViewOnPause() {
		LogManager.INSTANCE.error_debug("PlayerView.playerViewOnPause()");
		//1. 재생 중지 : play 일때 stop 시킨다.
		synchronized (mPlayerLock) {
			if (mPlayer != null && mPlayer.isStoppable() && getPlayerCloseFlag() == PlayerCloseFlag.NONE) {
				mPlayer.stop();
			}
		}
		// Records the pause moment in preferences; playerViewOnDestroy resets this value and
		// ResumeTime to 0.
		PreferenceManager.setLong(getContext(), "PauseTime", System.currentTimeMillis());
		//2. 오디오 focus
		getAudioFocus(false);
		//3. Receiver
		if (mBroadcastManager != null) {
			mBroadcastManager.unregisterReceivers();
		}
	}

	public void playerViewOnStop() {
		LogManager.INSTANCE.error_debug("PlayerView.playerViewOnStop()");
	}

	/**
	 * Releases the player and renderer under the lock, then kills the app's own process, so no
	 * code after this call runs in the process.
	 */
	public void playerViewOnDestroy() {
		LogManager.INSTANCE.error_debug("PlayerView.playerViewOnDestroy()");
		PreferenceManager.setLong(getContext(), "ResumeTime", 0);
		PreferenceManager.setLong(getContext(), "PauseTime", 0);

		synchronized (mPlayerLock) {
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}

			if (mRenderer != null) {
				mRenderer.release();
				mRenderer = null;
			}
		}
		setPlayerViewState(PlayerViewState.PLAYER_VIEW_DESTORYED);

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Runs on the UI thread. The player is created only when none exists and is otherwise reused.
	 * The seek position and the current surface holder, which may still be null, are set before
	 * open(); surfaceCreated passes a holder that arrives later.
	 */
	private void play(final String path) {
		LogManager.INSTANCE.error_debug("PlayerView.play(" + path + ")");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (mPlayerLock) {
					if (mPlayer == null) {
						mPlayer = new TelviNexPlayer(getContext().getApplicationContext(), mContainer, mControlListener, mHandler, mRenderer);
						if (mPlayer != null) {
							mPlayer.setScaleType(DisplayParameter.INSTANCE.getScaleType(), 1.0d);
						}
					}

					if (mPlayer != null) {
						int lastPlayedTime;
						if (getVideoType() == LinePlayerCommand.VideoType.VOD) {
							lastPlayedTime = mLastPlayedTime;
						}else {
							lastPlayedTime = mLastPlayedTimeForLive;
						}
						mPlayer.setSeekPositionAfterOpen(lastPlayedTime);
						mPlayer.setSurfaceHolder(mSurfaceHolder);
						mPlayer.open(path);
					}
				}
			}
		});
	}

	/**
	 * The player callbacks may arrive off the UI thread, so the controller update is posted with
	 * runOnUiThread.
	 */
	private void onPlayerOpening () {
		LogManager.INSTANCE.error_debug("PlayerView.onPlayerOpening()");
		if (mControllerView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_OPENING);
				}
			});
		}
	}

	/**
	 * Starts at the remembered position and then clears both fields. Later reopens still resume
	 * correctly because time updates keep refreshing the fields while the player is STARTED.
	 */
	private void onPlayerOpened () {
		LogManager.INSTANCE.error_debug("PlayerView.onPlayerOpened()");
		synchronized (mPlayerLock) {
			if (mPlayer != null) {
				int lastPlayedTime;
				if (getVideoType() == LinePlayerCommand.VideoType.VOD) {
					lastPlayedTime = mLastPlayedTime;
				}else {
					lastPlayedTime = mLastPlayedTimeForLive;
				}
				mPlayer.start(lastPlayedTime);

				mLastPlayedTime = 0;
				mLastPlayedTimeForLive = 0;

				if (mPlayerViewListener != null) {
					mPlayerViewListener.onVideoSizeChanged(mPlayer.getContentWidth(), mPlayer.getContentHeight());
				}
			}
			if (mControllerView != null) {
				// The HQ button is enabled only when the intent carries a High URL, the one stream
				// only the HQ order reads.
				mControllerView.setEnableHQButton(!StringHelper.isEmpty(getIntent().getStringExtra("videoUrlHigh")));
			}

			if (mControllerView != null && mPlayer != null) {
				mControllerView.setTotalPlayTime(mPlayer.getContentLengthMillis());
			}
		}

	}

	/**
	 * After switching the controller to playing, the stored scale type is applied again 1000 ms
	 * later through mHandler.
	 */
	private void onPlayerStarted () {
		LogManager.INSTANCE.error_debug("PlayerView.onPlayerStarted()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_PLAYING);
			}
		});

		// 재생 시작 1초 후에 화면 비율을 다시 적용한다.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (mPlayerLock) {
					if (mPlayer != null) {
						mPlayer.setScaleType(DisplayParameter.INSTANCE.getScaleType(), 1.0d);
					}
				}
			}
		}, 1000);
	}

	private void onPlayerPaused () {
		LogManager.INSTANCE.error_debug("PlayerView.onPlayerPaused()");
		if (mControllerView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_PAUSED);
				}
			});
		}
	}

	/**
	 * Every stop is followed by close(), so each stop ends in onPlayerClosed, where the close flag
	 * decides what happens next.
	 */
	private void onPlayerStopped () {
		LogManager.INSTANCE.error_debug("PlayerView.onPlayerStopped() : " + getPlayerCloseFlag());

		if (mControllerView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_STOPPED);
				}
			});
		}

		synchronized (mPlayerLock) {
			if (mPlayer != null) {
				mPlayer.close();
			}
		}
	}

	/**
	 * NONE releases the player so the next play() creates a new one. CHANGE_QUALITY reopens the
	 * same player. FINISHING releases it and completes the finish. STOP has no case, so the player
	 * is kept, which lets OnPlay reopen it through play().
	 */
	private void onPlayerClosed () {
		LogManager.INSTANCE.error_debug("PlayerView.onPlayerClosed() : " + getPlayerCloseFlag());
		if (mControllerView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_CLOSED);
				}
			});
		}

		switch(getPlayerCloseFlag()) {
			case NONE:
				synchronized (mPlayerLock) {
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}
				}
				break;
			case CHANGE_QUALITY:
				prepareAndPlay();
				break;
			case FINISHING:
				synchronized (mPlayerLock) {
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}
				}

				if (mPlayerDecoder == Player.PlayerDecoder.TELVINEX_PLAYER) {
					// mPlayer is null by now, so this second doFinish goes straight to finish()
					// with the code first passed to doFinish.
					doFinish(getPlayerCloseFlag(), mFinishResultCode);
				}
				break;
		}
	}

	/**
	 * The type is stored in DisplayParameter first, so the delayed reapply in onPlayerStarted and
	 * any newly created player use it.
	 */
	private void changeScaleType(Player.ScaleType scaleType) {
		DisplayParameter.INSTANCE.setScaleType(scaleType);
		synchronized (mPlayerLock) {
			if (mPlayer != null) {
				mPlayer.setScaleType(scaleType, 1.0d);
			}
		}

		switch (scaleType) {
			case VIDEO_100X:
			case FIT_SCREEN:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mControllerView != null && mPlayer != null) {
							mControllerView.updateScaleModeState();
						}
					}
				});
				break;
		}
	}

	/**
	 * Handles the clock, battery, connectivity and stop broadcasts while the receivers are
	 * registered between resume and pause.
	 */
	private BroadcastManager.NBroadcastReceiver mNBroadcastReceiver = new BroadcastManager.NBroadcastReceiver() {
		@Override
		public void onTimeTick(Intent intent) {
			if (mControllerView != null) {
				mControllerView.setCurrentTimeText();
			}
		}

		@Override
		public void onBatteryChanged(Intent intent) {
			if (mControllerView != null) {
				mControllerView.setCurrentBatteryState(intent);
			}
		}

		@Override
		public void onConnectivityChanged(Intent intent) {
			// The player is told about every change that carries NetworkInfo; the wifi and mobile
			// handling below runs only when the extra is absent or reports a connected network.
			NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");

			synchronized (mPlayerLock) {
				if (mPlayer != null && networkInfo != null) {
					mPlayer.notifyNetworkChange(networkInfo);
				}
			}

			if (networkInfo == null || networkInfo.isConnected()) {
				NetworkUtil netinfo = new NetworkUtil(getContext());
				boolean bWifiConnected = netinfo.IsConnected(NetworkUtil.CON_DEVICE.STATE_WIFI);
				// Only a connected non-wifi network gets further handling; if NetworkUtil reports
				// a disconnected state, the event is dropped without updating mPrevNetworksInfo.
				if (!bWifiConnected) {
					if (netinfo != null) {
						//연결이 끊긴 상태면 처리하지 않는다.
						if (netinfo.IsDisConnected()) {
							return;
						}
					}
					if (!mIs3GAlertChecked) {
						//3G 경고창은 최초 한번만 발생하도록 ...
						mIs3GAlertChecked = true;
						//display 3g_alert message
						NAlertBox.showDialog__CHANGE_TO_MOBILE_NETWORK_TOAST(getContext(), mHandler);
					}

					//최초
					if (mPrevNetworksInfo == null) {
						mPrevNetworksInfo = netinfo;
						return;
					}

					//wifi상태에서 전환시
					boolean bPrevWifi = mPrevNetworksInfo.IsConnected(NetworkUtil.CON_DEVICE.STATE_WIFI);
					// Example: the previous snapshot showed wifi and this one shows mobile, so a
					// STARTED player is paused and the dialog's button resumes it, but only if it
					// is still PAUSED at that moment.
					if (bPrevWifi) {
						synchronized (mPlayerLock) {
							if (mPlayer != null && mPlayer.getState() == Player.State.STARTED) {
								mPlayer.pause();
							}
						}

						NAlertBox.showDialog__CHANGE_TO_MOBILE_NETWORK(getContext(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								synchronized (mPlayerLock) {
									if (mPlayer != null && mPlayer.getState() == Player.State.PAUSED) {
										mPlayer.resume();
									}
								}
							}
						});
					}
				}
				// Records the snapshot for comparison with the next event; wifi events also reach
				// this line.
				mPrevNetworksInfo = netinfo;
			}

		}

		@Override
		public void onActionStop(Intent intent) {
			doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_SUCCEEDED);
		}
	};

	/**
	 * mSurfaceHolder always tracks the live surface and is null after it is destroyed; an existing
	 * player's renderer side is updated directly.
	 */
	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LogManager.INSTANCE.debug("[PlayerView.surfaceDestroyed]");
			mSurfaceHolder = null;
			if (mPlayer != null) {
				mPlayer.getPlayerForRenderer().setSurfaceHolder(null);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LogManager.INSTANCE.debug("[PlayerView.surfaceCreated]");
			mSurfaceHolder = holder;
			if (mPlayer != null) {
				LogManager.INSTANCE.debug("[PlayerView.surfaceCreated] ++");
				mPlayer.getPlayerForRenderer().setSurfaceHolder(holder);
				LogManager.INSTANCE.debug("[PlayerView.surfaceCreated] --");
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			LogManager.INSTANCE.debug("[PlayerView.surfaceChanged]");
			if (mPlayer != null) {
				LogManager.INSTANCE.debug("[PlayerView.surfaceChanged] ++");
				mPlayer.getPlayerForRenderer().surfaceChanged(width, height);
				LogManager.INSTANCE.debug("[PlayerView.surfaceChanged] --");
			}
		}
	};

	/**
	 * Maps player state changes to the handlers above. END either finishes the view or, when
	 * repeat is on, seeks to 0 and resumes.
	 */
	private Player.OnControlListener mControlListener = new Player.OnControlListener() {
		@Override
		public void onStateChange(Player.State state) {
			LogManager.INSTANCE.error_debug("PlayerView.mControlListener.onStateChange(" + state + ")");
			switch (state) {
				case OPENING:
					onPlayerOpening();
					break;
				case OPENED:
					onPlayerOpened();
					break;
				case STARTED:
					onPlayerStarted();
					break;
				case PAUSED:
					onPlayerPaused();
					break;
				case STOPPED:
					onPlayerStopped();
					break;
				case CLOSED:
					onPlayerClosed();
					break;
				case END:
					LogManager.INSTANCE.error_debug("PlayerView.mControlListener.onStateChange( END )");
					//반복 재생이 꺼져 있으면 종료하고, 켜져 있으면 처음부터 다시 재생한다.
					if (ApplicationSetting.INSTANCE.getRepeatState() == ApplicationSetting.RepeatState.REPEAT_STATE_NONE) {
						PlayerView.this.doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_SUCCEEDED);
					} else {
						if (mPlayer != null) {
							synchronized (mPlayerLock) {
								mPlayer.seekTo(0);
								mPlayer.resume();
							}
						}
					}
					break;
			}
		}

		@Override
		public void onBufferingBegin() {
			LogManager.INSTANCE.error_debug("PlayerView.mControlListener.onBufferingBegin()");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mControllerView != null) {
						mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_BUFFERING);
						// Only TelviNexPlayer reports a percentage; -1 is passed for other
						// decoders.
						if (mPlayerDecoder == Player.PlayerDecoder.TELVINEX_PLAYER) {
							mControllerView.setBufferingProgress(0);
						} else {
							mControllerView.setBufferingProgress(-1);
						}
					}
				}
			});
		}

		@Override
		public void onBuffering(final int percent) {
			LogManager.INSTANCE.error_debug("PlayerView.mControlListener.onBuffering(" + percent + ")");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mControllerView != null) {
						mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_BUFFERING);
						if (mPlayerDecoder == Player.PlayerDecoder.TELVINEX_PLAYER) {
							mControllerView.setBufferingProgress(percent);
						} else {
							mControllerView.setBufferingProgress(-1);
						}
					}
				}
			});
		}

		@Override
		public void onBufferingEnd() {
			LogManager.INSTANCE.error_debug("PlayerView.mControlListener.onBufferingEnd()");

			// Progress -1 clears the buffering indicator before the controller returns to playing.
			if (mPlayer != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mControllerView != null) {
							mControllerView.setBufferingProgress(-1);
							mControllerView.setPlayState(ControllerViewInterface.PlayState.PLAY_STATE_PLAYING);
						}
					}
				});
			}
		}

		@Override
		public void onError(Player.Error error) {
			LogManager.INSTANCE.error_debug("PlayerView.mControlListener.onError(" + error + ")");
			switch (error) {
				default:
					break;
			}
		}

		@Override
		public void doFinish(int resultCode) {
			PlayerView.this.doFinish(PlayerCloseFlag.FINISHING, resultCode);
		}

		// The player and controller are checked again inside the posted runnable because the
		// player may be released between the post and the moment it runs.
		@Override
		public void onUpdateTimeMillis(final int msec) {
			synchronized (mPlayerLock) {
				if (mPlayer != null && mControllerView != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogManager.INSTANCE.debug("[PlayerView][onUpdateTimeMillis] msec: " + msec);
							if (mControllerView != null && mPlayer != null) {
								mControllerView.setContentCurrentTime(msec, mPlayer.getBufferingProgress());
								updateCurrentLastPlayedTime(msec);
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Turns controller actions into player calls. The boolean results report whether the action
	 * was carried out.
	 */
	private PlayerControllerListener mActivitiyControllerListener = new PlayerControllerListener() {
		@Override
		public void OnClose() {
			LogManager.INSTANCE.error_debug("PlayerView.mActivitiyControllerListener.OnClose()");
			doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_SUCCEEDED);
		}

		@Override
		public boolean OnStop() {
			// The STOP flag is set even when no stop is issued. It makes onPlayerClosed keep the
			// player and lets OnPlay reopen it later.
			LogManager.INSTANCE.error_debug("PlayerView.mActivitiyControllerListener.OnStop()");
			//내부 stop상태를 set함.
			setState(PlayerCloseFlag.STOP);

			synchronized (mPlayerLock) {
				if (mPlayer != null && mPlayer.isStoppable()) {
					mPlayer.stop();
					return true;
				}
			}

			return false;
		}

		@Override
		public boolean OnPlay() {
			// A paused player is resumed. After a user stop the same URL order is reopened through
			// play(). Otherwise, including when there is no player, the result is false.
			LogManager.INSTANCE.error_debug("PlayerView.mActivitiyControllerListener.OnPlay()");
			synchronized (mPlayerLock) {
				if (mPlayer != null) {
					if (mPlayer.getState() == Player.State.PAUSED) {
						mPlayer.resume();
						return true;
					} else if (getPlayerCloseFlag() == PlayerCloseFlag.STOP) {
						mControllerView.setTitle(getIntent().getStringExtra("title"));
						if (mVideoType != LinePlayerCommand.VideoType.VOD) {
							// the player counts live time from 0 again on each open
							mControllerView.setCurrentElapsedTime(mControllerView.getCurrentElapsedTime() + mLastPlayedTimeForLive);
						}
						play(getPlayUrl());
						setPlayerCloseFlag(PlayerCloseFlag.NONE);
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean OnPause() {
			LogManager.INSTANCE.error_debug("PlayerView.mActivitiyControllerListener.OnPause()");
			synchronized (mPlayerLock) {
				if (mPlayer != null && mPlayer.getState() == Player.State.STARTED) {
					mPlayer.pause();
					return true;
				}
			}

			return false;
		}

		// A pinch out gives FIT_SCREEN and a pinch in gives VIDEO_100X.
		@Override
		public void OnChangeScaleModeState(boolean isPinchOut) {
			LogManager.INSTANCE.error_debug("PlayerView.mActivitiyControllerListener.OnChangeScaleModeState()");
			changeScaleType((isPinchOut) ? Player.ScaleType.FIT_SCREEN : Player.ScaleType.VIDEO_100X);
		}

		@Override
		public void OnChangeLockState() {
			// Applies whatever lock state the setting currently holds; any value other than LOCK
			// or UNLOCK changes nothing.
			LogManager.INSTANCE.error_debug("PlayerView.mActivitiyControllerListener.OnChangeLockState()");
			if (mControllerView != null) {
				ApplicationSetting.LockState lockState = ApplicationSetting.INSTANCE.getLockState();
				if (lockState == ApplicationSetting.LockState.LOCK) {
					mControllerView.LockScreen();
				} else if (lockState == ApplicationSetting.LockState.UNLOCK) {
					mControllerView.UnlockScreen();
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			LogManager.INSTANCE.error_debug("PlayerView.mActivitiyControllerListener.onTouchEvent(" + e + ")");
			if (mPlayerViewListener != null) {
				mPlayerViewListener.onTouchEvent(e);
			}
			return false;
		}

		@Override
		public void onWaitingTimeout(boolean finishPlayer) {
			LogManager.INSTANCE.error_debug("PlayerView.mActivitiyControllerListener.onWaitingTimeout(" + finishPlayer + ")");
			if (finishPlayer) {
				NAlertBox.showDialog__SERVER_CONNECTION_ERROR_WITH_ERROR_CODE(getContext(), Integer.toString(LinePlayerCommand.LINE_PLAYER_RESULT_FAILED_BUFFERING_TIMEOUT), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_FAILED_BUFFERING_TIMEOUT);
					}
				});
			}
			else {
				NAlertBox.showDialog__NETWORK_TRANSFER_DONT_WORKING_PLZ_CHECK_YOUR_NETWORK(getContext(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
		}

		@Override
		public void onClickVersionInfo() {
			getContext().startActivity(new Intent(getContext(), ProgramInformationActivity.class));
		}

		@Override
		public void OnStartSeeking(int msec) {
			LogManager.INSTANCE.error_debug("PlayerView.OnStartSeeking()");

			if (mVideoType == LinePlayerCommand.VideoType.VOD) {
			}
		}

		@Override
		public void OnSeeking(int msec) {
			LogManager.INSTANCE.error_debug("PlayerView.OnSeeking()");

			if (mVideoType == LinePlayerCommand.VideoType.VOD) {
			}
		}

		@Override
		public void OnStopSeeking(int msec) {
			LogManager.INSTANCE.error_debug("PlayerView.OnStopSeeking()");

			if (mVideoType == LinePlayerCommand.VideoType.VOD) {
				synchronized (mPlayerLock) {
					if (mPlayer != null) {
						// msec is passed to seekTo unchanged. Seeking applies only to VOD;
						// live types are set unseekable in prepareAndPlay.
						mPlayer.seekTo(msec);
					}
				}

				if (mControllerView != null) {
					mControllerView.onSeeking();
				}
			}
		}

		// Example: at 25000 ms this seeks to 15000. The value is passed to seekTo as computed,
		// with no clamping here.
		@Override
		public void OnPrevSeeking() {
			LogManager.INSTANCE.error_debug("PlayerView.OnPrevSeeking()");
			if (mVideoType == LinePlayerCommand.VideoType.VOD) {
				synchronized (mPlayerLock) {
					if (mPlayer != null) {
						mPlayer.seekTo(mPlayer.getCurrentTimeMillis() - 10000);
					}
				}

				if (mControllerView != null) {
					mControllerView.onSeeking();
				}
			}
		}

		// Example: at 25000 ms this seeks to 35000; any limit at the content length is up to the
		// player.
		@Override
		public void OnNextSeeking() {
			LogManager.INSTANCE.error_debug("PlayerView.OnNextSeeking()");
			if (mVideoType == LinePlayerCommand.VideoType.VOD) {
				synchronized (mPlayerLock) {
					if (mPlayer != null) {
						mPlayer.seekTo(mPlayer.getCurrentTimeMillis() + 10000);
					}
				}

				if (mControllerView != null) {
					mControllerView.onSeeking();
				}
			}
		}

		@Override
		public void OnChangeRepeatState() {
		}

		// The flag is set before close(), so onPlayerClosed calls prepareAndPlay, which picks the
		// URL with the new mIsHQPlay. The position comes from the last time update.
		@Override
		public void OnChangedQuality(boolean isHQ) {
			mIsHQPlay = isHQ;
			setPlayerCloseFlag(PlayerCloseFlag.CHANGE_QUALITY);
			synchronized (mPlayerLock) {
				if (mPlayer != null) {
					mPlayer.close();
				}
			}
		}
	};

	/**
	 * Landscape turns on fullscreen with VIDEO_100X, and portrait turns it off with FIT_SCREEN.
	 * DisplayParameter is not changed, so the reapply in onPlayerStarted still uses the stored
	 * type.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			synchronized (mPlayerLock) {
				if (mPlayer != null) {
					mPlayer.setScaleType(Player.ScaleType.VIDEO_100X, 1.0d);
				}
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			synchronized (mPlayerLock) {
				if (mPlayer != null) {
					mPlayer.setScaleType(Player.ScaleType.FIT_SCREEN, 1.0d);
				}
			}
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A first back press, if the controller's popup check passes, posts a 2000 ms marker and shows
	 * a toast. A second press while the marker is pending finishes the view. While controls are
	 * held, back and menu only show the hold button.
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		boolean is_handled = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					if (mControllerView != null && mControllerView.isControlHold()) {
						mControllerView.showHoldButton();
						return is_handled;
					}
					if (!mHandler.hasMessages(BACKKEY_CHECK_MESSAGE)) {
						// Handler 2초 메시지가 살아있을 경우는 종료 subflow를 탄다. 아래에서 처리
						if (mControllerView != null) {
							if (!mControllerView.checkControlPopup()) {
								return is_handled;
							}
						}
						mHandler.sendEmptyMessageDelayed(BACKKEY_CHECK_MESSAGE, 2000);
						Toast.makeText(getContext().getApplicationContext(), R.string.message_back_key_pressed, Toast.LENGTH_SHORT).show();
						return is_handled;
					}
					// Reached only when the marker is pending, because the branch above returns
					// whenever it is absent.
					if (mHandler.hasMessages(BACKKEY_CHECK_MESSAGE)) {
						doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_SUCCEEDED);
						return is_handled;
					}
					break;
				case KeyEvent.KEYCODE_MENU:
					if (mControllerView != null && mControllerView.isControlHold()) {
						mControllerView.showHoldButton();
						return is_handled;
					}
					if (mControllerView != null) {
						mControllerView.onClickMenuKey();
					}
					is_handled = true;
					break;
				// There is no break here, so after doFinish execution continues into default and
				// the event is still passed to super.dispatchKeyEvent.
				case KeyEvent.KEYCODE_MEDIA_STOP:
					doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_SUCCEEDED);
				default:
					break;
			}
		}

		if (!is_handled) {
			is_handled = super.dispatchKeyEvent(event);
		}

		return is_handled;
	}

	/**
	 * Requires a title and at least one of the High, Mid or Low URLs; a missing intent also fails.
	 */
	private boolean checkIntentParameters() {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}

		if (StringHelper.isEmpty(getIntent().getStringExtra("title")) ||
				(StringHelper.isEmpty(getIntent().getStringExtra("videoUrlHigh")) &&
						StringHelper.isEmpty(getIntent().getStringExtra("videoUrlMid")) &&
						StringHelper.isEmpty(getIntent().getStringExtra("videoUrlLow")))) {
			return false;
		}

		return true;
	}
}
