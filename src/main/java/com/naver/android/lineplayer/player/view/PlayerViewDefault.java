package com.naver.android.lineplayer.player.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.naver.android.lineplayer.LinePlayerCommand;
import com.naver.android.lineplayer.activity.alert.NAlertBox;
import com.naver.android.lineplayer.player.Player;
import com.naver.android.lineplayer.util.ApplicationUpdateUtil;
import com.naver.android.lineplayer.util.RootingCheckUtil;
import com.naver.android.lineplayer.view.ControllerViewInterface;

/**
 * <pre>
 * <b>설명</b>
 *  - 플레이어 뷰의 공통 상태(뷰 상태, 종료 플래그, Intent, 오디오 Focus)와 시작 전 기본 체크를 담당하는 추상 뷰
 * </pre>
 */

public abstract class PlayerViewDefault extends RelativeLayout {

    /**
     * One lock guards both the view state and the close flag, so a reader of either never sees a
     * half-written value; player type and intents are not guarded by it.
     */
    private final Object mPlayerViewStateLock = new Object();
    private boolean mIsTheOtherMusicPlay = false;

    private PlayerViewState mPlayerViewState = PlayerViewState.NONE;
    private PlayerCloseFlag mPlayerCloseFlag = PlayerCloseFlag.NONE;

    private Intent mIntent = null;
    private Intent mNewIntent = null;

    private boolean IsRootingChecked = false;

    private Player.PlayerType mPlayerType = Player.PlayerType.ACTIVITY;

    public PlayerViewDefault(Context context) {
        super(context);
    }

    public PlayerViewDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setPlayerViewState(PlayerViewState playerViewState) {
        synchronized (mPlayerViewStateLock) {
            this.mPlayerViewState = playerViewState;
        }
    }

    public PlayerViewState getPlayerViewState() {
        synchronized (mPlayerViewStateLock) {

            return mPlayerViewState;
        }
    }

    protected void setPlayerCloseFlag(PlayerCloseFlag playerCloseFlag) {
        synchronized (mPlayerViewStateLock) {
            this.mPlayerCloseFlag = playerCloseFlag;
        }
    }

    protected PlayerCloseFlag getPlayerCloseFlag() {
        synchronized (mPlayerViewStateLock) {

            return mPlayerCloseFlag;
        }
    }

    protected void setPlayerType(Player.PlayerType playerType) {
        mPlayerType = playerType;
    }

    protected Player.PlayerType getPlayerType() {
        return mPlayerType;
    }

    /**
     * ROOTING 체크후 해당 단말이 rooting 일경우 , 루팅 알럿을 띄웁니다.
     * 
     * @param defaultCheckCompleteListener
     * @return 체크를 계속 진행할 수 있으면 true
     */
    private boolean checkRooting(final onDefaultCheckCompleteListener defaultCheckCompleteListener) {

        boolean isRootingCheckContinue = true;

        // IsRootingChecked becomes true on both branches, so the rooting probe and its dialog run
        // at most once per view instance.
        if (IsRootingChecked == false && RootingCheckUtil.checkRooting()) {
            IsRootingChecked = true;
            NAlertBox.showDialog__ROOTING_CHECKED_AND_FINISH(getContext(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_SUCCEEDED);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // Re-entering the whole check is safe because IsRootingChecked is
                            // already true, so this pass goes straight to the update check; its
                            // boolean result is discarded, and completion is reported only through
                            // the listener.
                            defaultCheckAndAlert(defaultCheckCompleteListener);
                            return;
                    }
                }
            });

            // False means a dialog now owns the flow; the caller must wait for its buttons rather
            // than continue.
            isRootingCheckContinue = false;
        } else {
            IsRootingChecked = true;
            isRootingCheckContinue = true;
        }

        return isRootingCheckContinue;
    }

    /**
     * 강제 업데이트 대상인 경우 업데이트 다이얼로그를 띄우고, 확인시 종료한다.
     * 
     * @param intent
     * @return 체크를 계속 진행할 수 있으면 true
     */
    private boolean checkUpdateForcing(Intent intent) {
        boolean isForchingUpdateCheckContinue = true;
        // A null intent skips the update check entirely and counts as passing.
        if (intent != null && ApplicationUpdateUtil.checkUpdate(getContext(), intent.getData()) == false) {
            ApplicationUpdateUtil.showForsingUpdateDalog(getContext(), new ApplicationUpdateUtil.OnClickConfirmButton() {
                @Override
                public void onClick() {
                    doFinish(PlayerCloseFlag.FINISHING, LinePlayerCommand.LINE_PLAYER_RESULT_NEED_APP_UPDATE);
                }
            });

            isForchingUpdateCheckContinue = false;
        } else {
            isForchingUpdateCheckContinue = true;
        }

        return isForchingUpdateCheckContinue;
    }

    /**
     * 
     * <pre>
     * 디폴트로 체크되는 사항들(루팅, 강제 업데이트)을 검사하고 , 필요한 경우 알럿을 띄웁니다.
     * </pre>
     * 
     * 2001 : 강제 업데이트로 종료, 2000 : 루팅 단말로 종료
     * 
     * @param defaultCheckCompleteListener
     * @return 모든 체크를 통과하면 true
     */
    public boolean defaultCheckAndAlert(onDefaultCheckCompleteListener defaultCheckCompleteListener) {

        // The controller timeout runs during the checks and is stopped on either early exit, so it
        // does not fire while a blocking dialog is on screen.
        if (mControllerView != null) {
            mControllerView.startTimeoutTimer();
        }

        if (checkRooting(defaultCheckCompleteListener) == false) {
            if (mControllerView != null) {
                mControllerView.stopTimeoutTimer();
            }
            return false;
        }

        // Runs only after rooting passes, so at most one of the two dialogs is shown at a time.
        if (checkUpdateForcing(getIntent()) == false) {
            if (mControllerView != null) {
                mControllerView.stopTimeoutTimer();
            }
            return false;
        }

        // The listener runs before the state becomes CHECKLIST_COMPLETE, so inside onCheckComplete
        // the state still holds its previous value.
        if (defaultCheckCompleteListener != null) {
            defaultCheckCompleteListener.onCheckComplete();
        }
        setPlayerViewState(PlayerViewState.CHECKLIST_COMPLETE);
        return true;
    }

    // 3초 후에도 플레이어 뷰가 파괴되지 않았으면 강제로 finish 한다.
    protected void startPlayerFinishChecker() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the UI thread.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The state is read 3000 ms after the call; any value other than
                    // PLAYER_VIEW_DESTORYED forces finish with code 2003, and exceptions thrown
                    // from finish are dropped.
                    if (getPlayerViewState() != PlayerViewState.PLAYER_VIEW_DESTORYED) {
                        finish(LinePlayerCommand.LINE_PLAYER_RESULT_FAILED_UNINITIALIZE);
                    }
                } catch (Exception e) {
                }
            };
        }.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * 플레이어가 종료 중인지 체크합니다.
     */
    protected boolean isFinishing() {
        // Only FINISHING counts; FINISHED, STOP, FORCE_KILL and CHANGE_QUALITY all return false.
        return getPlayerCloseFlag() == PlayerCloseFlag.FINISHING;
    }

    /**
     * 시작 Intent 를 배정합니다.
     * 
     * @param intent
     */
    protected void setIntent(Intent intent) {
        mIntent = intent;
    }

    /**
     * 시작 Intent 를 리턴합니다.
     */
    protected Intent getIntent() {
        return mIntent;
    }

    /**
     * 재시작 Intent 를 배정합니다.
     * 
     * @param intent
     */
    protected void setNewIntent(Intent intent) {
        mNewIntent = intent;
    }

    /**
     * 재시작 Intent를 리턴합니다.
     */
    protected Intent getNewIntent() {
        return mNewIntent;
    }

    public abstract void doFinish(PlayerCloseFlag playerCloseFlag, int errorCode);

    public interface OnPlayerViewListener {
        /**
         * <pre>
         * touch event 발생했을때 , 전달하는 이벤트
         * </pre>
         * @param event
         */
        public void onTouchEvent(MotionEvent event);

        /**
         * <pre>
         * 비디오 Size 가 변경될때 전달하는 이벤트
         * </pre>
         * @param width
         * @param height
         */
        public void onVideoSizeChanged(int width, int height);

        /**
         * <pre>
         * 플레이어 종료시 , 전달하는 이벤트
         * </pre>
         * @param errorCode
         */
        public void onFinish(int errorCode);
    }

    public interface onDefaultCheckCompleteListener {
        void onCheckComplete();
    }

    /**
     * <pre>
     *  플레이어의 생명주기에 따라 변하는 플레이어 뷰의 상태값
     * </pre>
     */
    public static enum PlayerViewState {
        NONE, PLAYER_VIEW_INITIALIZED, CONTROLLER_SETTED, CHECKLIST_COMPLETE, PREPARED_AND_PLAYING, PLAYER_RELEASED, PLAYER_VIEW_DESTORYED,
    }

    /**
     * <pre>
     * 플레이어 종료 플래그에 관련된 상태값
     * 동일한 finish 가 여러번 호출될수 있기때문에 finish() 순서를 제어하기위한 flag 로 사용
     * </pre>
     */
    public static enum PlayerCloseFlag {
        // * NONE : 아무것도 하지 않은 상태
        // * STOP : 플레이어 뷰가 Stop 되었을때 설정되는 값
        // * FORCE_KILL : 플레이어 뷰가 외부에서 강제 종료되었을때 설정되는 값
        // * FINISHING : 플레이어를 종료중일때 설정되는 값
        // * FINISHED : 플레이어 종료가 끝났을때 설정되는 값
        // * CHANGE_QUALITY : Quality 변경해서 playerview를 재생성중일때 설정되는 값
        NONE, STOP, FORCE_KILL, FINISHING, FINISHED, CHANGE_QUALITY
    }

    /**
     * <pre>
     *  PlayerView Exception
     * </pre>
     */
    public static class PlayerViewStateException extends Exception {
        private static final long serialVersionUID = 1L;

        public PlayerViewStateException(String message) {
            super(message);
        }

        public PlayerViewStateException(String message, Throwable throwable) {
            super(message, throwable);
        }
    }

    protected class Statics {
        public static final String MODEL_MANAGER = "model_manager";
        public static final String PAUSE_TIME = "PauseTime";
        public static final String RESUME_TIME = "ResumeTime";
        public static final String LAST_PLAY_TIME = "last_played_time";
    }

    /* 오디오 Focus 변경을 처리하는 리스너 */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss gives focus back; gain and transient loss leave playback and
            // focus untouched here.
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // Loss Case의 경우, Focus 반환
                    mAudioManager.abandonAudioFocus(afChangeListener);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
            }
        }
    };

    /**
     * Focus를 획득하거나 Release할 때 호출하는 함수
     */
    protected void getAudioFocus(boolean getFocus) {
        // The same afChangeListener instance is used for request and abandon, because AudioManager
        // matches an abandon to its request by listener.
        AudioManager mAudioManager;

        // 인자 값에 따라, request 또는 abandon
        if (getFocus) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } else {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(afChangeListener);
        }
    }

    /**
     * 생성 시점의 쓰레드를 메인 쓰레드로 보고, 메인 쓰레드가 아닐때 호출하면 post 로 메인 쓰레드에서 실행하도록 한다.
     */
    private final Thread mMainThread = Thread.currentThread();

    /**
     * mMainThread is the thread that constructed this view, taken as the UI thread; calls from any
     * other thread are queued with post instead of running at once.
     */
    protected void runOnUiThread(final Runnable action) {
        if (mMainThread == Thread.currentThread()) {
            action.run();
        } else {
            post(action);
        }
    }

    protected abstract void finish(int errorCode);

    /**
     * Player 셋팅및 동작에 필요한 컨트롤러 뷰
     */
    protected RelativeLayout mControllerViewArea = null;
    protected ControllerViewInterface mControllerView = null;

}
