/*
 * Wraps a TelviNex VOCommonPlayer for the player screen. Calls go createPlayer first, then
 * setPlayView and setPlayerURL, then start. Every control method uses m_sdkPlayer, so it throws a
 * NullPointerException before createPlayer has run. start only opens the URL; playback begins in
 * m_sdkListener when the SDK reports that the open finished. Each listed SDK callback is forwarded
 * to the single UI listener as an APP_UI_EVENT_ID, and that listener's return code goes back to
 * the SDK.
 */
package com.nhn.android.naverplayer.player.telvinex;

import android.content.Context;
import android.view.SurfaceView;

import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

/**
 * Wraps the TelviNex SDK player: start opens the URL and plays once the open finishes, and every
 * SDK event is handed on to the UI listener as its APP_UI_EVENT_ID.
 */
public class CPlayer {

	/**
	 * APP_UI_EVENT_BEFORE_OPEN is sent by start itself; the other values that are sent come from
	 * SDK callbacks mapped in m_sdkListener.
	 */
	public enum APP_UI_EVENT_ID {
		APP_UI_EVENT_BEFORE_OPEN,
		APP_UI_EVENT_OPEN_FINISHED,
		APP_UI_EVENT_ON_ERROR,
		APP_UI_EVENT_CODEC_NOT_SUPPORTED,
		APP_UI_EVENT_VIDEO_SIZE_CHANGED,
		APP_UI_EVENT_RENDER_START,
		APP_UI_EVENT_VIDEO_START_BUFFER,
		APP_UI_EVENT_VIDEO_STOP_BUFFER,
		APP_UI_EVENT_PD_BUFFERING_PERCENT,
		APP_UI_EVENT_PD_DOWNLOAD_POSITION,
		APP_UI_EVENT_SEEK_COMPLETED,
		APP_UI_EVENT_PLAY_COMPLETE
	}

	/**
	 * notifyUI calls only onEvent, and its return code becomes the return code of the SDK callback
	 * that caused it.
	 */
	public interface APPUIEventListener {
		VOOSMPType.VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID apEventID, int nParam1, int nParam2, Object apInParam);

		VOOSMPType.VO_OSMP_RETURN_CODE onDownloadEvent(APP_UI_EVENT_ID eventId, int arg1, int arg2, Object obj);
	}

	/**
	 * Control of the playback view.
	 */
	public class APPControl {
		/**
		 * APPControl is an inner class, so it reads the outer m_sdkPlayer at call time and works
		 * only after createPlayer.
		 */
		public VOOSMPType.VO_OSMP_RETURN_CODE setViewSize(int width, int height) {
			return m_sdkPlayer.setViewSize(width, height);
		}

		public VOOSMPType.VO_OSMP_RETURN_CODE start() {
			return m_sdkPlayer.start();
		}
	}

	private final Context m_context;
	private final APPControl m_appControl = new APPControl();
	private AppBehaviorManager m_behavior;
	private VOCommonPlayer m_sdkPlayer;
	private APPUIEventListener m_UIListener;
	/**
	 * The view is kept so that setSurfaceChangeFinished can hand the same view to the SDK again.
	 */
	private SurfaceView m_playView;
	private String m_url;

	public CPlayer(Context context) {
		m_context = context;
	}

	public void setBehavior(AppBehaviorManager behavior) {
		m_behavior = behavior;
	}

	public void createPlayer() {
		m_sdkPlayer = new VOCommonPlayerImpl();
		// From here on, every SDK event goes through m_sdkListener.
		m_sdkPlayer.setOnEventListener(m_sdkListener);
	}

	public VOCommonPlayer getSdkPlayer() {
		return m_sdkPlayer;
	}

	public APPControl getAPPControl() {
		return m_appControl;
	}

	public void setUIListener(APPUIEventListener uiListener) {
		m_UIListener = uiListener;
	}

	public void setPlayView(SurfaceView view) {
		m_playView = view;
		// The view goes to the SDK at once, so createPlayer must have run before this call.
		m_sdkPlayer.setView(view);
	}

	/**
	 * Hands the view to the SDK again once its new size is set.
	 */
	public void setSurfaceChangeFinished() {
		m_sdkPlayer.setView(m_playView);
	}

	public void setPlayerURL(String url) {
		m_url = url;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE start() {
		notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_BEFORE_OPEN, 0, 0, null);
		// The result is only open's return code; playback is started later, in the OPEN_FINISHED
		// callback.
		return m_sdkPlayer.open(m_url);
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE seekTo(long msec) {
		return m_sdkPlayer.setPosition(msec);
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE stop() {
		return m_sdkPlayer.stop();
	}

	public void destroyPlayer() {
		m_sdkPlayer.destroy();
	}

	public long getCurrentPosition() {
		return m_sdkPlayer.getPosition();
	}

	/**
	 * The seekable range: 0 to the duration, or the live position at both ends.
	 */
	public long getLeftPosition() {
		// A duration above zero means a clip with an end, so the range runs from 0 to the duration
		// (0 to 30000 for a duration of 30000). A duration of zero or less puts both ends at the
		// current position (42000 to 42000 at position 42000), which leaves nothing to seek
		// within.
		return m_sdkPlayer.getDuration() > 0 ? 0 : m_sdkPlayer.getPosition();
	}

	public long getRightPosition() {
		return m_sdkPlayer.getDuration() > 0 ? m_sdkPlayer.getDuration() : m_sdkPlayer.getPosition();
	}

	public boolean isNowPlaying() {
		// Only the PLAYING status counts; any other status gives false.
		return m_sdkPlayer.getPlayerStatus() == VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
	}

	private VOOSMPType.VO_OSMP_RETURN_CODE notifyUI(APP_UI_EVENT_ID id, int nParam1, int nParam2, Object obj) {
		// With no UI listener set, events are dropped and the SDK gets VO_OSMP_ERR_NONE.
		if (m_UIListener == null) {
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		}
		return m_UIListener.onEvent(id, nParam1, nParam2, obj);
	}

	private final VOCommonPlayerListener m_sdkListener = new VOCommonPlayerListener() {
		@Override
		public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
			switch (id) {
				case VO_OSMP_SRC_CB_OPEN_FINISHED:
					// The UI hears of the open before playback begins, but its return code is
					// ignored; the SDK gets start's code instead.
					notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_OPEN_FINISHED, param1, param2, obj);
					// plays once the open finishes
					return m_sdkPlayer.start();
				case VO_OSMP_CB_ERROR:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_ON_ERROR, param1, param2, obj);
				case VO_OSMP_CB_CODEC_NOT_SUPPORT:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_CODEC_NOT_SUPPORTED, param1, param2, obj);
				case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_SIZE_CHANGED, param1, param2, obj);
				case VO_OSMP_CB_VIDEO_RENDER_START:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_RENDER_START, param1, param2, obj);
				case VO_OSMP_CB_VIDEO_START_BUFFER:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, param1, param2, obj);
				case VO_OSMP_CB_VIDEO_STOP_BUFFER:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, param1, param2, obj);
				case VO_OSMP_SRC_CB_DOWNLOAD_POSITION:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_PD_DOWNLOAD_POSITION, param1, param2, obj);
				case VO_OSMP_CB_SEEK_COMPLETE:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_SEEK_COMPLETED, param1, param2, obj);
				case VO_OSMP_CB_PLAY_COMPLETE:
					return notifyUI(APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE, param1, param2, obj);
				default:
					// Callbacks not listed above are acknowledged with VO_OSMP_ERR_NONE and never
					// reach the UI.
					return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			}
		}
	};
}
