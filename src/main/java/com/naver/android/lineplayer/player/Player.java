package com.naver.android.lineplayer.player;

import android.net.NetworkInfo;
import android.view.SurfaceHolder;

/**
 * Common contract for player implementations. UI updates come back through OnControlListener.
 */
public interface Player
{

	/**
	 * Types nested in an interface are implicitly public and static.
	 */
	enum PlayerType
	{
		ACTIVITY, POPUP
	}

	enum State
	{
		NONE, INIT, OPENING, OPENED, STARTING, STARTED, SEEKING, PAUSING, PAUSED, END, STOPPING, STOPPED, CLOSED, ERROR
	}

	enum ScaleType
	{
		FIT_SCREEN, VIDEO_100X
	}
	
	enum Codec
	{
		HW, SW, OEM
	}

	enum VideoProfile {
		BASELINE,
		MAIN,
		HIGH
	}
	
	enum Error
	{
		HTTP_STATUS_CODE
	}

	enum PlayerDecoder
	{
		TELVINEX_PLAYER, OEM
	}
	
	/**
	 * Exceptions which are able to occur in all players.
	 */
	static class PlayerException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public PlayerException(String detailMessage)
		{
			super(detailMessage);
		}

		public PlayerException(String detailMessage, Throwable throwable)
		{
			super(detailMessage, throwable);
		}
	}

	/**
	 *
	 * This interface is used for update UI.
	 *
	 */
	interface OnControlListener
	{
		void onBufferingBegin();

		void onBuffering(int percent);

		void onBufferingEnd();

		void onStateChange(State state);

		/**
		 * Time is in milliseconds, like start, seekTo and getCurrentTimeMillis.
		 */
		void onUpdateTimeMillis(int timeMillis);

		void doFinish(int returnCode);

		void onError(Error error);
	}

	/**
	 * For OEM Renderer, need to set surface api in VideoSurface
	 * @param holder SurfaceHolder
	 */
	void setSurfaceHolder(SurfaceHolder holder);

	/**
	 * Open the player with a given url.
	 *
	 * @param uri A Video url
	 */
	boolean open(String uri);

	/**
     * set Cookies with some headers which will be used as default cookies.
	 */
	void setCookies(String cookies);

	/**
	 * Get codec info.
	 *
	 * @return codec of the player
	 */
	Codec getCodecInfo();

	/**
	 * Get player state
	 * @return player state
	 */
	State getState();

	/**
	 * start function wrapping
	 */
	void start(int playPositionMillis);

	/**
	 * Position is in milliseconds.
	 */
	void seekTo(int millis);

	void pause();
	void resume();
	void stop();

	/**
	 * It is called for the status transition to close.
	 */
	void close();

	/**
	 * Release the player.
	 */
	void release();
	
	/**
	 *
	 * @return true : can call stop(), false : can't call stop() because state isn't.
	 */
	boolean isStoppable();
	
	int resetNetwork();

	void setSeekPositionAfterOpen(int position);
	
	void setScaleType(ScaleType scaleType, double scalePercent);
	
	void setRendererSize(int width, int height);
	
	/**
	 * Get play time.
	 * 
	 * @return play time milisecond.
	 */
	int getCurrentTimeMillis();
	
	/**
	 * Get content length milisecond.
	 * 
	 * @return content length time milisecond.
	 */
	int getContentLengthMillis();
	
	int getContentWidth();
	int getContentHeight();
	int getContentAvgFPS();

	/**
	 * Get content profile.
	 *
	 * @return VideoProfile
	 */
	VideoProfile getContentProfile();
	
	int getBufferingProgress();
	
	void resetBufferingTime();
	
	void notifyNetworkChange(NetworkInfo networkInfo);
	
	/**
	 * Gives rendering code a narrower view of the player than this interface.
	 */
	PlayerForRenderer getPlayerForRenderer();
}
