/*
 * Owns a SurfaceView created once per instance, puts it into a host FrameLayout and relays its
 * surface lifecycle to a caller-supplied SurfaceHolder.Callback. Along the way it tracks whether
 * the surface exists and its last known size. After construction, init attaches the view centred
 * and filling the container, setContentSize resizes it around the centre, and show and hide toggle
 * its visibility. release detaches the view and drops every reference, so it should be the last
 * call on the instance.
 */
package com.naver.android.lineplayer.player;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.naver.android.lineplayer.util.LogManager;

public class OemRenderer
{
	private FrameLayout mContainer;
	private int mSurfaceWidth;
	private int mSurfaceHeight;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceHolder.Callback mSurfaceCallbackListener;
	private SurfaceView mSurface;
	private boolean mIsSurfaceCreated;

	/**
	 * Records whether the surface exists and what size it has before forwarding each event to the
	 * callback passed to the constructor, so that callback already sees the updated
	 * isSurfaceCreated value.
	 */
	private final SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			LogManager.INSTANCE.debug("[OemRenderer][surfaceCreated] : " + this);
			mIsSurfaceCreated = true;

			Rect rect = holder.getSurfaceFrame();
			mSurfaceWidth = rect.width();
			mSurfaceHeight = rect.height();
			LogManager.INSTANCE.debug(String.format("[surfaceCreated] screen width: %d, screen height: %d",
						mSurfaceWidth, mSurfaceHeight));

			mSurfaceCallbackListener.surfaceCreated(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			LogManager.INSTANCE.debug(String.format("[OemRenderer][surfaceChanged] width: %d, height:%d", width, height));
			mSurfaceWidth = width;
			mSurfaceHeight = height;

			mSurfaceCallbackListener.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			LogManager.INSTANCE.debug("[OemRenderer][surfaceDestroyed] : " + this);
			mIsSurfaceCreated = false;

			mSurfaceCallbackListener.surfaceDestroyed(holder);
		}
	};

	public OemRenderer(Context context, SurfaceHolder.Callback callback) {
		LogManager.INSTANCE.debug("OemRenderer.constructor() : " + this);

		mSurface = new SurfaceView(context);
		mSurfaceHolder = mSurface.getHolder();
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
		mSurfaceCallbackListener = callback;
	}
	
	/**
	 * clear runs first so the surface leaves any earlier container before it is added, because a
	 * view can have only one parent. A null container is rejected.
	 */
	public void init(FrameLayout frameLayout)
	{
		LogManager.INSTANCE.debug("OemRenderer.init() : " + this);
		if(frameLayout == null)
		{
			throw new IllegalArgumentException();
		}

		clear();

		mContainer = frameLayout;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		mContainer.addView(mSurface, params);
	}
	
	public boolean isSurfaceCreated()
	{
		return mIsSurfaceCreated;
	}
	
	public void releaseRenderer()
	{
		LogManager.INSTANCE.debug("OemRenderer.releaseRenderer() : " + this);
	}

	/**
	 * Replaces the fill-parent layout with an exact pixel size centred in the container; for
	 * example, 800 by 480 inside a larger frame leaves equal margins on opposite sides.
	 */
	public void setContentSize(int width, int height)
	{
		LogManager.INSTANCE.debug(String.format("OemRenderer.setContentSize() width: %d, height: %d", width, height));

		if(mSurface != null)
		{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.gravity = Gravity.CENTER;
			if(mSurface != null)
			{
				mSurface.setLayoutParams(params);
			}
		}
	}

	/**
	 * Detaches the surface but keeps the container reference, which lets init call it before
	 * attaching the view elsewhere.
	 */
	public void clear()
	{
		LogManager.INSTANCE.debug("OemRenderer.clear()");
		
		if(mContainer != null)
			mContainer.removeView(mSurface);

	}
	
	public void release()
	{
		LogManager.INSTANCE.debug("OemRenderer.release()");
		// clear must run before mContainer is nulled, or the surface would stay attached to the
		// container.
		clear();
		mContainer = null;
		mSurfaceCallbackListener = null;
		
		mSurfaceHolder = null;
		mSurface = null;
	}

	public void show() {
		mSurface.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mSurface.setVisibility(View.GONE);
	}

	public SurfaceView getSurfaceView(){
		return mSurface;
	}
}
