/*
 * Single callback that receives the new Player.ScaleType when the scale type changes.
 */
package com.naver.android.lineplayer.player;

public interface ScaleTypeChangeListener
{
	void onScaleTypeChanged(Player.ScaleType scaleType);
}
