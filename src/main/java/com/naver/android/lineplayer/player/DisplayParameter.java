package com.naver.android.lineplayer.player;

public enum DisplayParameter
{
	/**
	 * This is a single process-wide instance. Only mScaleType is volatile, so the size fields
	 * carry no cross-thread visibility guarantee.
	 */
	INSTANCE;

	/*
	 * Display region
	 *
	 *  		
	 *  surfaceContainer		mRendererWidth x mRendererHeight
	 * +-+-----------------------------------+
	 * | |									|
	 * |	rendererWidth x rendererHeight		|
	 * +---------------------------------+	|
	 * |								 |	|
	 * |								 |	|
	 * |								 |	|
	 * |								 |	|
	 * | contentWidth x contentHeight	 |	|
	 * +---------------------------------+	|
	 * +-------------------------------------+
	 * 
	 */
	
	private volatile Player.ScaleType mScaleType = Player.ScaleType.VIDEO_100X;
	/**
	 * Content size stays 800x480 until the setters store a decoder-reported frame size.
	 */
	private int mContentWidth = 800;
	private int mContentHeight = 480;
	/**
	 * Renderer size stays 0 until the setters run, so any ratio taken from it must handle zero.
	 */
	private int mRendererWidth;
	private int mRendererHeight;

	private ScaleTypeChangeListener mScaleTypeChangeListener;
	
	public interface ScaleTypeChangeListener
	{
		void onScaleTypeChanged(Player.ScaleType scaleType);
	}
	
	/**
	 * Only one listener is kept. A new call replaces the old one, and null stops notifications.
	 */
	public void setScaleTypeChangeListener(ScaleTypeChangeListener listener)
	{
		mScaleTypeChangeListener = listener;
	}

	
	public Player.ScaleType getScaleType()
	{
		return mScaleType;
	}

	/**
	 * The value is stored before notifying, so the listener sees the new type from getScaleType
	 * too. The listener is notified even when the type is unchanged.
	 */
	public void setScaleType(Player.ScaleType scaleType)
	{
		mScaleType = scaleType;
		if(mScaleTypeChangeListener != null)
		{
			mScaleTypeChangeListener.onScaleTypeChanged(mScaleType);
		}
	}

	public int getContentWidth()
	{
		return mContentWidth;
	}

	/**
	 * Set zoom-in/-out video frame size.
	 * This width and height means a content width and height which is
	 * provided by decoder libraries.
	 * This content may be not displayed because of application's
	 * dimensions.
	 *
	 * @param contentWidth - video frame width
	 */
	public void setContentWidth(int contentWidth)
	{
		mContentWidth = contentWidth;
	}
	
	public int getContentHeight()
	{
		return mContentHeight;
	}
	
	/**
	 * Set zoom-in/-out video frame size.
	 * This width and height means a content width and height which is
	 * provided by decoder libraries.
	 * This content may be not displayed because of application's
	 * dimensions.
	 *
	 * @param contentHeight - video frame height
	 */
	public void setContentHeight(int contentHeight)
	{
		mContentHeight = contentHeight;
	}

	/**
	 *
	 * @return rendering width
	 */
	public int getRendererWidth()
	{
		return mRendererWidth;
	}

	public void setRendererWidth(int rendererWidth)
	{
		mRendererWidth = rendererWidth;
	}

	public int getRendererHeight()
	{
		return mRendererHeight;
	}

	public void setRendererHeight(int rendererHeight)
	{
		mRendererHeight = rendererHeight;
	}
}
