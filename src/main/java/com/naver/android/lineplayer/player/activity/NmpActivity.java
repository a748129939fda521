/*
 * Hosts a PlayerView and forwards every lifecycle callback, saved state, new intents and all key
 * events to it. The view is built in onCreate from the launch intent and saved state, and a
 * subclass must then call setVideoArea to put it into its layout. On each resume the view runs its
 * default check and starts playback only when that check completes. When the view finishes, the
 * listener records the result code, broadcasts the same code and closes the activity.
 */
package com.naver.android.lineplayer.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.naver.android.lineplayer.player.Player;
import com.naver.android.lineplayer.player.view.PlayerView;
import com.naver.android.lineplayer.player.view.PlayerViewDefault;
import com.naver.android.lineplayer.util.LogManager;

public class NmpActivity extends FragmentActivity
{
	PlayerViewDefault.OnPlayerViewListener mPlayerViewFinishListener = new PlayerViewDefault.OnPlayerViewListener()
	{
		@Override
		public void onVideoSizeChanged(int width, int height)
		{
		}
		@Override
		public void onFinish(int resultCode)
		{
			// setResult serves a caller that used startActivityForResult. The broadcast carries
			// the same code under "resultCode" for receivers that did not start this activity that
			// way.
			setResult(resultCode);
			Intent intent = new Intent("com.naver.android.lineplayer.action.result");
			intent.putExtra("resultCode", resultCode);
			sendBroadcast(intent);

			finish();
		}
		@Override
		public void onTouchEvent(MotionEvent e)
		{
		}
	};
	private PlayerView mPlayerView = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onCreate()");
		super.onCreate(savedInstanceState);

		// Keeps the display on while this window is visible, so the screen timeout does not dim or
		// lock during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The view is created before any content view exists, so it has no parent until
		// setVideoArea adds it.
		mPlayerView = new PlayerView(this, savedInstanceState, getIntent(), mPlayerViewFinishListener);

		mPlayerView.setControllerView(Player.PlayerType.ACTIVITY, getWindow());
	}

	public PlayerView getPlayerView()
	{
		return mPlayerView;
	}

	/**
	 * addView throws if the player view already has a parent, so this must be called only once per
	 * view.
	 */
	public void setVideoArea(ViewGroup videoArea)
	{
		videoArea.addView(mPlayerView);
	}

	@Override
	public void finish()
	{
		LogManager.INSTANCE.error_debug("NmpActivity.finish()");

		super.finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onSaveInstanceState()");

		super.onSaveInstanceState(outState);

		mPlayerView.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onNewIntent() : " + intent);
		super.onNewIntent(intent);

		// The view receives the new intent before setIntent, so later getIntent calls return this
		// intent as well.
		mPlayerView.setNewPlayIntent(intent);
		
		setIntent(intent);
	}

	@Override
	protected void onRestart()
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onRestart()");

		super.onRestart();
		
		mPlayerView.playerViewOnRestart();
	}

	@Override
	protected void onStart()
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onStart()");
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onResume()");
		super.onResume();
		
		mPlayerView.playerViewOnResume();
		
		// Runs on every resume, including a return from pause. prepareAndPlay is reached only
		// through the completion callback.
		mPlayerView.defaultCheckAndAlert(new PlayerViewDefault.onDefaultCheckCompleteListener()
        {

			@Override
            public void onCheckComplete()
            {
				mPlayerView.prepareAndPlay();
            }

        });
	}

	@Override
	protected void onPause()
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onPause()");
		super.onPause();
		
		mPlayerView.playerViewOnPause();
	}
	
	@Override
	protected void onStop()
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onStop()");
		super.onStop();
		
		mPlayerView.playerViewOnStop();
	}

	@Override
	protected void onDestroy()
	{
		LogManager.INSTANCE.error_debug("NmpActivity.onDestroy()");
		super.onDestroy();
		
		mPlayerView.playerViewOnDestroy();
	}
	/**
	 * Returns the view's result without calling super, so the activity's default key handling,
	 * such as Back closing it, is not reached from here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return mPlayerView.handleKeyEvent(event);
	}
}
