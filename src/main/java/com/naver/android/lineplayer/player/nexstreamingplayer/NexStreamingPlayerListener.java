/*
 * Adapts the NexPlayer engine's listener interface into a smaller set of abstract playback hooks
 * that a subclass implements. The engine calls the final overrides here. Most of them only write a
 * debug log, while a few forward to hooks such as onBuffering, onEnd, onContentSize and onRender,
 * dropping the NexPlayer argument. onAsyncCmdComplete turns each command completion into onOpen,
 * onStart, onStop, onPause, onResume or onSeek on success and into onError on failure, so engine
 * errors and failed commands reach the same hook. Two flags record whether the engine has started
 * its video and audio tasks, and the getters expose them.
 */
package com.naver.android.lineplayer.player.nexstreamingplayer;

import com.naver.android.lineplayer.util.LogManager;
import com.nexstreaming.nexplayerengine.NexClosedCaption;
import com.nexstreaming.nexplayerengine.NexID3TagInformation;
import com.nexstreaming.nexplayerengine.NexPictureTimingInfo;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexPlayer.NexErrorCode;

/**
 * Most overrides below ignore their engine arguments and only log, which this suppression covers.
 */
@SuppressWarnings("UnusedParameters")
public abstract class NexStreamingPlayerListener implements NexPlayer.IListener {

    /**
     * Result code for success: in onAsyncCmdComplete a cmdID of zero selects the success hook, and
     * any other value is converted to a NexErrorCode.
     */
    private final static int SUCCESS = 0;

    /**
     * Both flags start false and are set true only by onStartVideoTask and onStartAudioTask;
     * nothing in this class resets them, so once set they stay true for the listener's lifetime.
     */
    private boolean IsVideoTaskStart = false;
    private boolean IsAudioTaskStart = false;

    public boolean isVideoTaskStarted() {
        return IsVideoTaskStart;
    }

    public boolean isAudioTaskStarted() {
        return IsAudioTaskStart;
    }

    @Override
    public final void onTime(NexPlayer nexplayer, int time) {
        LogManager.INSTANCE.debug("[onTime]");
        int renderframes = nexplayer.getContentInfoInt(1002);
        if (renderframes != SUCCESS) {
            int avErrorNum = 60 - renderframes;
        }
        onTime(time);
    }

    @Override
    public final void onBufferingBegin(NexPlayer nexplayer) {
        onBufferingBegin();
    }

    @Override
    public final void onBuffering(NexPlayer nexplayer, int progress) {
        onBuffering(progress);
    }

    @Override
    public final void onBufferingEnd(NexPlayer nexplayer) {
        onBufferingEnd();
    }

    @Override
    public final void onEndOfContent(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onEndOfContent]");
        onEnd();
    }

    @Override
    public final void onError(NexPlayer nexplayer, NexErrorCode errorCode) {
        LogManager.INSTANCE.debug("[onError]");
        onError(errorCode);
    }

    @Override
    public final void onAsyncCmdComplete(NexPlayer nexplayer, int messageId, int cmdID, int arg1, int arg2) {
        LogManager.INSTANCE.debug("[onAsyncCmdComplete]");
        switch (messageId) {
            case 1:
            case 2:
                if (cmdID != SUCCESS) {
                    // Example: messageId 1 with cmdID 0 calls onOpen; with any non-zero cmdID the
                    // code is converted through NexErrorCode.fromIntegerValue, logged by name and
                    // passed to onError, and onOpen is not called.
                    NexErrorCode errorCode = NexErrorCode.fromIntegerValue(cmdID);
                    LogManager.INSTANCE.error(String.format("[onAsyncCmdComplete(OPEN)] error: %s", errorCode.name()));
                    onError(errorCode);
                } else {
                    onOpen();
                }
                break;
            case 5:
            case 6:
                if (cmdID != SUCCESS) {
                    NexErrorCode errorCode = NexErrorCode.fromIntegerValue(cmdID);
                    LogManager.INSTANCE.error(String.format("[onAsyncCmdComplete(START)] error: %s", errorCode.name()));
                    onError(errorCode);
                } else {
                    onStart();
                }
                break;
            case 8:
                if (cmdID != SUCCESS) {
                    NexErrorCode errorCode = NexErrorCode.fromIntegerValue(cmdID);
                    LogManager.INSTANCE.error(String.format("[onAsyncCmdComplete(STOP)] error: %s", NexPlayer.NexErrorCode.fromIntegerValue(cmdID).name()));
                    onError(errorCode);
                } else {
                    onStop();
                }
                break;
            case 9:
                if (cmdID != SUCCESS) {
                    NexErrorCode errorCode = NexErrorCode.fromIntegerValue(cmdID);
                    LogManager.INSTANCE.error(String.format("[onAsyncCmdComplete(PAUSE)] error: %s", errorCode.name()));
                    onError(errorCode);
                } else {
                    onPause();
                }
                break;
            case 10:
                if (cmdID != SUCCESS) {
                    NexErrorCode errorCode = NexErrorCode.fromIntegerValue(cmdID);
                    LogManager.INSTANCE.error(String.format("[onAsyncCmdComplete(RESUME)] error: %s", errorCode.name()));
                    onError(errorCode);
                } else {
                    onResume();
                }
                break;
            case 11:
                if (cmdID != SUCCESS) {
                    NexErrorCode errorCode = NexErrorCode.fromIntegerValue(cmdID);
                    LogManager.INSTANCE.error(String.format("[onAsyncCmdComplete(SEEK)] error: %s", errorCode.name()));
                    onError(errorCode);
                } else {
                    // On success the seek hook receives arg1, not cmdID, because cmdID is always
                    // zero on this path.
                    onSeek(arg1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAudioRenderPrepared(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onAudioRenderPrepared]");
    }

    @Override
    public final void onAudioRenderCreate(NexPlayer nexplayer, int samplingRate, int channelNum) {
        LogManager.INSTANCE.debug("[onAudioRenderCreate]");
    }

    @Override
    public final void onAudioRenderDelete(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onAudioRenderDelete]");
    }

    @Override
    public final void onVideoRenderPrepared(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onVideoRenderPrepared]");
    }

    @Override
    public final void onVideoRenderCreate(NexPlayer nexplayer, int width, int height, Object rgbBuffer) {
        LogManager.INSTANCE.debug("[onVideoRenderCreate]");
        onContentSize(width, height);
    }

    @Override
    public final void onVideoRenderDelete(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onVideoRenderDelete]");
    }

    @Override
    public final void onVideoRenderRender(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onVideoRenderRender]");
        onRender();
    }

    @Override
    public final void onTextRenderInit(NexPlayer nexplayer, int textAvailable) {
        LogManager.INSTANCE.debug("[onTextRenderInit]");
    }

    @Override
    public final void onTextRenderRender(NexPlayer nexplayer, int trackIndex, NexClosedCaption text) {
        LogManager.INSTANCE.debug("[onTextRenderRender]");
    }

    @Override
    public void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] arrPictureTimingInfo) {
    }

    @Override
    public String onModifyHttpRequest(NexPlayer mp, int size, Object arg) {
        return null;
    }

    @Override
    public final void onSignalStatusChanged(NexPlayer nexplayer, int messageId, int cmdID) {
        LogManager.INSTANCE.debug("[onSignalStatusChanged]");
    }

    @Override
    public final void onDataInactivityTimeOut(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onDataInactivityTimeOut]");
    }

    @Override
    public final void onDownloaderError(NexPlayer nexplayer, int id, int error) {
        LogManager.INSTANCE.debug("[onDownloaderError]");
    }

    @Override
    public final void onDownloaderAsyncCmdComplete(NexPlayer nexplayer, int messageId, int cmdID, int arg1) {
        LogManager.INSTANCE.debug("[onDownloaderAsyncCmdCoplayerlete]");
    }

    @Override
    public final void onDownloaderEventBegin(NexPlayer nexplayer, int messageId, int cmdID) {
        LogManager.INSTANCE.debug("[onDownloaderEventBegin]");
    }

    @Override
    public final void onDownloaderEventProgress(NexPlayer nexplayer, int messageId, int progress, long param1, long param2) {
        LogManager.INSTANCE.debug("[onDownloaderEventProgress]");
    }

    @Override
    public final void onDownloaderEventComplete(NexPlayer nexplayer, int messageId) {
        LogManager.INSTANCE.debug("[onDownloaderEventCoplayerlete]");
    }

    @Override
    public final void onDownloaderEventState(NexPlayer nexplayer, int messageId, int cmdID) {
        LogManager.INSTANCE.debug("[onDownloaderEventState]");
    }

    @Override
    public final void onRecordingErr(NexPlayer nexplayer, int err) {
        LogManager.INSTANCE.debug("[onRecordingErr]");
    }

    @Override
    public final void onRecordingEnd(NexPlayer nexplayer, int size) {
        LogManager.INSTANCE.debug("[onRecordingEnd]");
    }

    @Override
    public final void onRecording(NexPlayer nexplayer, int messageId, int cmdID) {
        LogManager.INSTANCE.debug("[onRecording]");
    }

    @Override
    public final void onTimeshiftErr(NexPlayer nexplayer, int err) {
        LogManager.INSTANCE.debug("[onTimeshiftErr]");
    }

    @Override
    public final void onTimeshift(NexPlayer nexplayer, int messageId, int cmdID) {
        LogManager.INSTANCE.debug("[onTimeshift]");
    }

    @Override
    public final void onRTSPCommandTimeOut(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onRTSPCommandTimeOut]");
    }

    @Override
    public final void onVideoRenderCapture(NexPlayer nexplayer, int width, int height, int cmdID, Object bitmap) {
        LogManager.INSTANCE.debug("[onVideoRenderCapture]");
    }

    @Override
    public final void onTimedMetaRenderRender(NexPlayer nexplayer, NexID3TagInformation id3TagInfo) {
        LogManager.INSTANCE.debug("[onTimedMetaRenderRender]");
    }

    @Override
    public final void onStartVideoTask(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onStartVideoTask]");
        IsVideoTaskStart = true;
    }

    @Override
    public final void onStartAudioTask(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onStartAudioTask]");
        IsAudioTaskStart = true;
    }

    @Override
    public final void onStateChanged(NexPlayer nexplayer, int messageId, int cmdID) {
        LogManager.INSTANCE.debug("[onStateChanged]");
    }

    @Override
    public final void onPauseSupervisionTimeOut(NexPlayer nexplayer) {
        LogManager.INSTANCE.debug("[onPauseSupervisionTimeOut]");
    }

    @Override
    public final void onStatusReport(NexPlayer mp, int messageId, int message) {
        LogManager.INSTANCE.debug("[onStatusReport]");
    }

    /**
     * The hooks below are called only from the final overrides above and never receive the
     * NexPlayer instance; onOpen follows a zero cmdID for messageId 1 or 2.
     */
    public abstract void onOpen();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Receives both engine-reported errors and codes from failed async commands.
     */
    public abstract void onError(NexErrorCode errorCode);

    /**
     * resultCode is the completion's arg1 for messageId 11.
     */
    public abstract void onSeek(int resultCode);

    public abstract void onEnd();

    public abstract void onBufferingBegin();

    public abstract void onBufferingEnd();

    /**
     * time is passed unchanged from the engine's onTime.
     */
    public abstract void onTime(int time);

    public abstract void onBuffering(int percent);

    /**
     * Called from onVideoRenderCreate with the engine's reported dimensions.
     */
    public abstract void onContentSize(int width, int height);

    public abstract void onRender();
}
