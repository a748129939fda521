/*
 * Title bar overlay for the player: it inflates its own layout and shows a title, a 12-hour clock,
 * a battery icon and percentage, and an optional live icon, plus info and lock buttons. Both
 * buttons share one click listener that forwards to a PlayerControllerListener and, if set, a
 * touch-event listener. The lock button flips the lock state kept in the shared
 * ApplicationSetting, then updateLockState hides or restores the title area and info button.
 * setVisibility fades the view in or out, while getVisibility reports the requested value at once
 * rather than the real one. Nothing in this class schedules refreshes, so callers must call
 * updateCurrentTimeText and pass in battery intents.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;
import com.naver.android.lineplayer.util.AnimationFactory;
import com.naver.android.lineplayer.util.LogManager;
import com.naver.android.lineplayer.view.controller.PlayerControllerListener;

import java.util.Date;

public class PlayerTitleView extends LinearLayout {

	private final String AM_TEXT = "AM";
	private final String PM_TEXT = "PM";
	
	private ImageView mBatteryImage;
	private TextView mBatteryText;
	private TextView mCurrentTime;
	private TextView mTitle;
	private ImageView mLiveIcon;
	private ImageButton mInfoButton;
	
	private ImageButton mLock;
	private LinearLayout mTitleTextArea = null;
	
	
	private PlayerControllerListener mPlayerControllerListener = null;
	private ControllerViewInterface.ControllerTouchEventListener mControllerTouchEventListener = null;
	private OnClickListener mCListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are dropped before a controller listener is set, or once hiding has been
			// requested, including while the fade-out still shows the view, because getVisibility
			// returns the requested value.
			if ((getVisibility() == View.VISIBLE && mPlayerControllerListener != null) == false)
				return;
			
			ApplicationSetting.LockState curLockState;
			ApplicationSetting.LockState newLockState;
			switch (v.getId()) {
				case R.id.player_title_info_button:
					mPlayerControllerListener.onClickVersionInfo();
					if (mControllerTouchEventListener != null)
						mControllerTouchEventListener.onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.INFO);
					break;
				case R.id.player_title_lock:
					curLockState = ApplicationSetting.INSTANCE.getLockState();
					// LOCK becomes UNLOCK and UNLOCK becomes LOCK; any other state is written back
					// unchanged. The view is refreshed before the controller is told, so the
					// controller sees updated buttons.
					newLockState = curLockState;
					if (curLockState == ApplicationSetting.LockState.LOCK) {
						newLockState = ApplicationSetting.LockState.UNLOCK;
					} 
					else if (curLockState == ApplicationSetting.LockState.UNLOCK) {	
						newLockState = ApplicationSetting.LockState.LOCK;
					}
					ApplicationSetting.INSTANCE.setLockState(newLockState);
					updateLockState();
					mPlayerControllerListener.OnChangeLockState();
					if (mControllerTouchEventListener != null)
						mControllerTouchEventListener.onEventOccured(ControllerViewInterface.ControllerTouchEventListener.ControlType.LOCK);
					break;
			}
		}					
	};
	
	public PlayerTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayerTitleView(Context context) {
		super(context);
		init(context);
	}

	// Requested visibility; the real view visibility lags behind while the fade-out runs
	private int mVisibilityValue = View.VISIBLE;
	/**
	 * The layout is inflated into this view with attachToRoot true, so the findViewById calls
	 * below find its children.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.player_title_view, this, true);
		
		mBatteryImage = (ImageView) findViewById(R.id.player_title_battery_image);
		mBatteryText = (TextView) findViewById(R.id.player_title_battery_text);
		mCurrentTime = (TextView) findViewById(R.id.player_title_current_time);
		mTitle = (TextView) findViewById(R.id.player_title_title);
		mLiveIcon = (ImageView) findViewById(R.id.player_title_live_icon);
		mInfoButton = (ImageButton) findViewById(R.id.player_title_info_button);
		mLock = (ImageButton) findViewById(R.id.player_title_lock);
		mTitleTextArea = (LinearLayout) findViewById(R.id.player_title_view_group1);
		
		initUI();
		setupListener();
		// Starts the requested value from the view's real visibility at this point, so the first
		// setVisibility call compares against it.
		mVisibilityValue = super.getVisibility();
	}
	public void setLiveIconVisible(boolean visible) {
		mLiveIcon.setVisibility( visible ? View.VISIBLE : View.GONE);
	}
	
	private void setupListener() {
		mInfoButton.setOnClickListener(mCListener);
		mLock.setOnClickListener(mCListener);
	}
	
	/**
	 * Reads the shared setting on every call. LOCK leaves only the lock button visible and UNLOCK
	 * brings back the title area and info button; any other state changes nothing.
	 */
	public void updateLockState() {
		LogManager.INSTANCE.error_debug("PlayerTitleView.updateLockState()");
		ApplicationSetting.LockState lockState = ApplicationSetting.INSTANCE.getLockState();
		if (lockState == ApplicationSetting.LockState.LOCK) {
			mTitleTextArea.setVisibility(View.GONE);
			mInfoButton.setVisibility(View.GONE);
			mLock.setImageResource(R.drawable.player_title_lock_btn);
		}
		else if (lockState == ApplicationSetting.LockState.UNLOCK) {			
			if (mInfoButton.getVisibility() != View.VISIBLE)
				mInfoButton.setVisibility(View.VISIBLE);
			if (mTitleTextArea.getVisibility() != View.VISIBLE)
				mTitleTextArea.setVisibility(View.VISIBLE);
			mLock.setImageResource(R.drawable.player_title_unlock_btn);
		}
	}

	public void setPlayerControllerListener(PlayerControllerListener listener) {
		this.mPlayerControllerListener = listener;
	}
	
	public void setControllerTouchEventListener(ControllerViewInterface.ControllerTouchEventListener controllerTouchEventListener) {
		this.mControllerTouchEventListener = controllerTouchEventListener;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void updateCurrentTimeText() {
		// The deprecated Date getters read hours and minutes in the device's default time zone.
		Date date = new Date(System.currentTimeMillis());
		// Converts to a 12-hour clock in local time, e.g. 13:05 gives "PM 01:05", 12:30 gives
		// "PM 12:30" and 00:10 gives "AM 12:10".
		mCurrentTime.setText(String.format("%s %02d:%02d", (date.getHours() < 12 ? AM_TEXT : PM_TEXT), ((date
				.getHours() + 11) % 12) + 1, date.getMinutes()));
	}

	/**
	 * Reads extras from a battery-changed intent. Example: level 45 maps to player_icon_battery03
	 * and the text "45%". Level 100 while plugged into USB shows player_icon_battery07 instead,
	 * because the charging check runs last. A level above 100 keeps the "icon-small" value, since
	 * no branch matches it.
	 */
	public void setCurrentBatteryState(Intent intent) {
		int resId = 0;

		resId = intent.getIntExtra("icon-small", 0);
		int level = intent.getIntExtra("level", 0);
		int plugged = intent.getIntExtra("plugged", 0);
		String batteryPerTxt = String.format("%d%%", level);
		mBatteryText.setText(batteryPerTxt);

		if (level < 20) {
			resId = R.drawable.player_icon_battery01;
		} else if (level < 40) {
			resId = R.drawable.player_icon_battery02;
		} else if (level < 60) {
			resId = R.drawable.player_icon_battery03;
		} else if (level < 80) {
			resId = R.drawable.player_icon_battery04;
		} else if (level < 100) {
			resId = R.drawable.player_icon_battery05;
		} else if (level == 100) {
			resId = R.drawable.player_icon_battery06;
		}

		// 충전 중 일 경우
		if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			resId = R.drawable.player_icon_battery07;
		}

		mBatteryImage.setImageResource(resId);
	}

	/**
	 * Only PLAY_STATE_CLOSED does anything: it clears the title and refreshes the clock.
	 */
	public void setPlayState(ControllerViewInterface.PlayState playState) {
		switch (playState) {
			case PLAY_STATE_CLOSED :
				initUI();
				break;
			default:
				break;
		}
	}

	private void initUI() {
		mTitle.setText("");
		updateCurrentTimeText();
	}
	
	public void setVisibility(int visibility) {
		// Compared against the requested value, so repeating the same request does not restart a
		// fade. Every value other than VISIBLE, INVISIBLE included, runs the fade-out, which ends
		// in GONE.
		if (getVisibility() != visibility) {
			switch (visibility) {
				case View.VISIBLE:
					visibleAnimation();
					break;
				default:
					goneAnimation();
					break;
			}			
		}
		// Stored after the animation starts, so callers see the target state at once.
		mVisibilityValue = visibility;
	}
	
	public int getVisibility() {
		return mVisibilityValue;
	}

	private void visibleAnimation() {
		// The real visibility must be VISIBLE before the fade-in starts, or the animation would
		// have nothing on screen to draw.
		super.setVisibility(View.VISIBLE);

		Animation anim = AnimationFactory.getAnimationWithFillAfter(getContext(), R.anim.fade_in);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation at the end drops the transform that fill-after kept
				// applied.
				setAnimation(null);
			}
		});
		startAnimation(anim);
	}

	private void goneAnimation() {
		Animation anim = AnimationFactory.getAnimationWithFillAfter(getContext(), R.anim.fade_out);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setAnimation(null);
				// The view becomes GONE only after the fade-out finishes, so it stays drawn while
				// it fades.
				PlayerTitleView.super.setVisibility(View.GONE);
			}
		});
		startAnimation(anim);
	}

}
