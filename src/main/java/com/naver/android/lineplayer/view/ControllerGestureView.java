/*
 * Turns raw touches on this layout into player gestures. Each event goes first to a
 * GestureDetector, which reports single and double taps, and then to a small state machine that
 * tracks two-finger pinches. The state moves from IDEL to DOUBLE_TOUCH_ZOOM while two pointers are
 * down, and back to IDEL when the last finger lifts. The finger span is kept between events to
 * decide the zoom direction. All results go to one GestureControllerListener, and pinch handling
 * stops while the application lock state is LOCK.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.naver.android.lineplayer.player.DisplayParameter;
import com.naver.android.lineplayer.player.Player;
import com.naver.android.lineplayer.player.policy.ApplicationSetting;
import com.naver.android.lineplayer.util.LogManager;

public class ControllerGestureView extends RelativeLayout {

	public static final int SEEKING_INTERVER_WITH_TOUCH = 1000;
	public static int X_AXIS_SENSITIVITY_START = 25;
	public static int Y_AXIS_SENSITIVITY_START = 25;
	public static int X_AXIS_SENSITIVITY = 10;
	public static int Y_AXIS_SENSITIVITY = 20;

	public static enum GestureState {
		IDEL,
		DOUBLE_TOUCH_ZOOM,
	}
	
	public static interface GestureControllerListener {
		public enum TouchAction {
			SINGLE_TAP,
			DOUBLE_TAP
		}
		public void onClick(TouchAction action);
		public void onPinchZoom(boolean isZoomIn);
		public void onGestureStart_Single();
		public void onGestureStop_Single();
		public void onGestureStop_Double();
	}
	
	private GestureDetector detector;
	
	private PointF mTouchPoint0;
	private PointF mTouchCenter;
	/**
	 * Finger span stored from the last two-finger event; -1 means there is no baseline, set when
	 * the second finger lifts.
	 */
	private double mDoubleTouchDistance = -1.0;
	private GestureState mGestureState = GestureState.IDEL;
	private GestureControllerListener mGestureListener = null;
	private Context mContext = null;
	
	public ControllerGestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ControllerGestureView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		// UnlockScreen registers this same listener again, while LockScreen detaches it so the
		// view stops reacting to touches at all.
		setOnTouchListener(mTouchListener);
		detector = new GestureDetector(context, mSimpleOnGestureListener);
        detector.setOnDoubleTapListener(mSimpleOnGestureListener);
	}
	
	public void setGestureControllerListener(GestureControllerListener gestureListener) {
		mGestureListener = gestureListener;
	}
	
	public void LockScreen() {
		setOnTouchListener(null);
	}
	
	public void UnlockScreen() {
		setOnTouchListener(mTouchListener);
	}
	
	/**
	 * Returns true when the current state equals any of the given states; a null or empty argument
	 * gives false.
	 */
	private boolean checkCurrentState(GestureState... currentState) {
		boolean isPerformTransition = false;
		
		if(currentState != null && currentState.length > 0) {
			for(GestureState cs: currentState) {
				if(mGestureState == cs) {
					isPerformTransition = true;
					break;
				}
			}
		}
		
		return isPerformTransition;
	}
	
	private void doDoubleTouchHandling(MotionEvent event) {
		PointF touchPoint0 = new PointF(event.getX(0), event.getY(0));
		PointF touchPoint1 = new PointF(event.getX(1), event.getY(1));
		
		PointF centerPoint = getCenter(touchPoint0, touchPoint1);
		double touchDistance = getDistance(touchPoint0, touchPoint1);
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_POINTER_2_UP:
				mDoubleTouchDistance = -1.0;
				return;
			case MotionEvent.ACTION_MOVE:
				Player.ScaleType currentscaletype = DisplayParameter.INSTANCE.getScaleType();
				// A positive delta means the fingers moved closer. The change must exceed 10% of
				// the stored span: with a stored 200 px and a new 170 px, the delta of 30 beats
				// the 20 px threshold and, in FIT_SCREEN, reports a zoom out.
				double distance_delta = mDoubleTouchDistance - touchDistance;
				
				double correct_touch_distance = mDoubleTouchDistance * 0.1;
				if (Math.abs(distance_delta) > correct_touch_distance) {
					if (distance_delta > 0.0f && currentscaletype == Player.ScaleType.FIT_SCREEN) {
						LogManager.INSTANCE.error_debug("ControllerGestrueView.doDoubleTouchHandling.MotionEvent.ACTION_MOVE (IN2)");
						if (mGestureListener != null) {
							mGestureListener.onPinchZoom(false); //zoom out
						}
					} else if (distance_delta < 0.0f && currentscaletype == Player.ScaleType.VIDEO_100X) { //1:1
						LogManager.INSTANCE.error_debug("ControllerGestrueView.doDoubleTouchHandling.MotionEvent.ACTION_MOVE (IN3)");
						if (mGestureListener != null) {
							mGestureListener.onPinchZoom(true);	//zoom in
						}
					} else {
						// The early returns keep the old baseline, so small moves add up until
						// they pass the threshold in a direction the current scale type allows.
						return;
					}
				} else {
					return;
				}
				break;
			default:
				break;
		}
		
		// Reached on any other two-finger action, or after a zoom was reported; the new span
		// becomes the baseline for the next move.
		mTouchPoint0 = touchPoint0;
		mTouchCenter = centerPoint;
		mDoubleTouchDistance = touchDistance;
		mGestureState = GestureState.DOUBLE_TOUCH_ZOOM;
	}
	
	private double getDistance(PointF v0, PointF v1) {
		// Euclidean distance between the two points, computed in double; 0 when either point is
		// null.
		double distance = 0.0f;
		if (v0 != null && v1 != null) {
			distance = ((double) (v0.x - v1.x) * (v0.x - v1.x) + 
						(double) (v0.y - v1.y) * (v0.y - v1.y));
			distance = Math.sqrt(distance);
		}
		return distance;
	}
	
	private PointF getCenter(PointF v0, PointF v1) {
		// Midpoint of the two points, or (0,0) when either point is null.
		PointF point = new PointF(0, 0);
		if (v0 != null && v1 != null) {
			point.x = (v0.x + v1.x) / 2.0f;
			point.y = (v0.y + v1.y) / 2.0f;
		}
		return point;
	}
	
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps are swallowed while locked, but single taps below are reported whatever
			// the lock state.
			if (ApplicationSetting.INSTANCE.getLockState() == ApplicationSetting.LockState.LOCK) {
				return false;
			}
			if (mGestureListener != null) {
				mGestureListener.onClick(GestureControllerListener.TouchAction.DOUBLE_TAP);
			}
			
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mGestureListener != null) {
				mGestureListener.onClick(GestureControllerListener.TouchAction.SINGLE_TAP);
			}
			return true;
		}
	};
	
	private OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(detector != null) {
				// Every event reaches the detector first, locked or not, so tap detection keeps
				// running.
				detector.onTouchEvent(event);
			}
			
			if (ApplicationSetting.INSTANCE.getLockState() != ApplicationSetting.LockState.LOCK) {
				// Two pointers run the pinch handling. One pointer after a pinch reports the end
				// of the pinch on each event until ACTION_UP returns the state to IDEL.
				if (event.getPointerCount() == 2 && checkCurrentState(GestureState.IDEL, GestureState.DOUBLE_TOUCH_ZOOM)) {
					doDoubleTouchHandling(event);
				} else if (event.getPointerCount() == 1 && checkCurrentState(GestureState.DOUBLE_TOUCH_ZOOM)) {
					if (mGestureListener != null) {
						mGestureListener.onGestureStop_Double();
					}
					mTouchPoint0 = null;
					if (event.getAction() == MotionEvent.ACTION_UP)
						mGestureState = GestureState.IDEL;
				} else if (event.getPointerCount() == 0) {
					mGestureState = GestureState.IDEL;
				}
			}
			// Returning false leaves the event unconsumed by this listener.
			return false;
		}
	};
	
}
