/*
 * Declares what a player must accept from a renderer: size-change notices, surface dimensions, a
 * drawing rectangle and a surface holder.
 */
package com.naver.android.lineplayer.player;

import android.view.SurfaceHolder;

public interface PlayerForRenderer
{
	void onSizeChanged();
	void surfaceChanged(int width, int height);
	void setRectForRenderer(int left, int top, int width, int height);
	void setSurfaceHolder(SurfaceHolder holder);
}
