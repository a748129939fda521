/*
 * A horizontal seek bar view that draws playback progress, buffered progress and a thumb as flat
 * rectangles, and turns touch drags into progress values. The range and starting values come from
 * android-namespace XML attributes, or from defaults when there are none. setProgress and setMax
 * change their fields and recompute a cached thumb rectangle under one lock, so getThumbRect
 * returns a matching copy. onDraw recomputes all positions from the current fields on each frame.
 * Touches map an x coordinate to a progress value, then the listener is called in gesture order.
 */
package com.naver.android.lineplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.util.LogManager;

public class NaverSeekBar extends View {

	/**
	 * Each callback fires after progress has been updated from the touch: start on down, tracking
	 * on each move, and stop on up or cancel.
	 */
	public interface OnNaverSeekBarChangeListener {
		void onStartTrackingTouch(NaverSeekBar seekBar);
		void onTracking(NaverSeekBar seekBar);
		void onStopTrackingTouch(NaverSeekBar seekBar);
	}

	private int mMax = 0;
	private int mProgress = 0;
	private int mSecondProgress = 0;

	private Paint mPaintFG;
	private Paint mPaintBG;
	private Paint mPaintBuffering;
	private Paint mPaintThumb;

	/**
	 * Width of the thumb rectangle in pixels, read from a dimension resource.
	 */
	private int mThumbWidth;

	private NaverSeekBar.OnNaverSeekBarChangeListener mOnNaverSeekbarChanged = null;

	/**
	 * Guards mProgress and mMax together with mThumbRect, so a reader never sees a thumb rect out
	 * of step with them.
	 */
	private Object mLock = new Object();

	/**
	 * True from ACTION_DOWN until ACTION_UP, ACTION_CANCEL or any setEnabled call.
	 */
	private boolean mIsTracking = false;

	private Rect mThumbRect = new Rect(0, 0, 0, 0);

	/**
	 * Namespace of the standard max, progress and secondaryProgress attributes read in init.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/**
	 * The constructor used when created programmatically.
	 *
	 * @param context
	 */
	public NaverSeekBar(Context context) {
		super(context);
		init(null);
	}

	/**
	 * The constructor used when inflating a layout.
	 *
	 * @param context
	 * @param attrs
	 */
	public NaverSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public NaverSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// With no attributes the defaults are max 100, progress 0 and secondary 50; attribute
		// values are taken as given, without clamping.
		mMax = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		mProgress = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID_NS, "progress", 0);
		mSecondProgress = attrs == null ? 50 : attrs.getAttributeIntValue(ANDROID_NS, "secondaryProgress", 50);

		mPaintBG = new Paint();
		mPaintBG.setStyle(Paint.Style.FILL);
        mPaintBG.setColor(getResources().getColor(R.color.naver_seek_bar_bg));
		
		mPaintBuffering = new Paint();
		mPaintBuffering.setStyle(Paint.Style.FILL);
        mPaintBuffering.setColor(getResources().getColor(R.color.naver_seek_bar_buffering));
		
		mPaintFG = new Paint();
		mPaintFG.setStyle(Paint.Style.FILL);
        mPaintFG.setColor(0xCC5CC06C);
		
		mPaintThumb = new Paint();
		mPaintThumb.setStyle(Paint.Style.FILL);
        mPaintThumb.setColor(getResources().getColor(R.color.naver_seek_bar_thumb));

        mThumbWidth = getResources().getDimensionPixelSize(R.dimen.player_controller_seek_thumb_width);
        // Being clickable makes View's default touch handling, used for cancel and other actions,
        // consume events.
        setClickable(true);
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnNaverSeekBarChangeListener(NaverSeekBar.OnNaverSeekBarChangeListener l) {
        mOnNaverSeekbarChanged = l;
    }
	
	/**
	 * Returns current position(msec)
	 * @return current position(msec)
	 */
	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int msec) {
		// Clamps into 0..mMax, e.g. with max 100 a value of 150 becomes 100 and -5 becomes 0.
		synchronized(mLock) {
			if(msec < 0)
				msec = 0;
			else if(msec > mMax)
				msec = mMax;
			mProgress = msec;
			updateThumbRect();
		}
        // postInvalidate lets setProgress be called from a non-UI thread.
        postInvalidate();
	}

    /**
     * The thumb ends at the progress position and its left edge is held at 0. With width 200, max
     * 100, progress 50 and thumb 10, currentPos is 100 and the rect is 90..100; at progress 2,
     * currentPos is 4, so the rect is 0..10. Before layout the width is 0, so the rect is
     * 0..mThumbWidth.
     */
    private void updateThumbRect() {
        double percent;
        if (mMax != 0)
            percent = (double)mProgress / (double)mMax;
        else
            percent = 0;

        int width = getWidth();
        int height = getHeight();

        int currentPos = (int)(width * percent);
        int left = Math.max(0, currentPos - mThumbWidth);
        int right = left + mThumbWidth;
        mThumbRect.set(left, 0, right, height);
    }

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		synchronized(mLock) {
			// The thumb rect is recomputed against the new range.
			mMax = max;
			updateThumbRect();
		}
		postInvalidate();
	}

	/**
	 * Sets buffered position(msec)
	 * @param progress
	 */
	public void setSecondaryProgress(int progress) {
		mSecondProgress = progress;
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int h = getHeight();
		int w = getWidth();

		// With no positive range the whole bar is filled with the foreground paint.
		if(mMax > 0) {
            double percent1;
            if (mMax != 0)
                percent1 = (double)mProgress / (double)mMax;
            else
                percent1 = 0;

            double percent2;
            if (mMax != 0)
                percent2 = (double)mSecondProgress / (double)mMax;
            else
                percent2 = 0;

            int currentPos = (int) (w * percent1);
			int secondPos = (int) (w * percent2);
			// The foreground runs from 0 to whichever is further right, the thumb's right edge or
			// the buffered position: width 200, currentPos 50, thumb 10 and secondPos 120 give
			// 0..120.
			Rect rtFG = new Rect(0, 0, Math.max(currentPos + mThumbWidth, secondPos), h);
			canvas.drawRect(rtFG, mPaintFG);
			
			Rect rtThumb = new Rect(currentPos, 0, currentPos+mThumbWidth, h);
			canvas.drawRect(rtThumb, mPaintThumb);
			
			// The buffering strip starts after the thumb and is drawn only when the buffered
			// position is more than 9 pixels past currentPos.
			if(currentPos + 9 < secondPos) {
				Rect rtBuffering = new Rect(currentPos + mThumbWidth, 0, secondPos, h);
				canvas.drawRect(rtBuffering, mPaintBuffering);
			}
			
			// The background fills whatever lies right of the foreground.
			Rect rtBG = new Rect(Math.max(currentPos + mThumbWidth, secondPos), 0, w, h);
			canvas.drawRect(rtBG, mPaintBG);
		} else {
			Rect rtFG = new Rect(0, 0, w, h);
			canvas.drawRect(rtFG, mPaintFG);
		}
	}

    /**
     * x is clamped to 0..width, then scaled to the range: width 200, max 1000, x 50 gives 250,
     * then setProgress clamps it again.
     */
    private void updateProgress(int newX) {
        double x = newX;

        double w = getWidth();

        if (x < 0)
            x = 0;
        else if (x > w)
            x = w;

        double newPercent = x/w;

        int progress = (int)(mMax * newPercent);

        setProgress(progress);
    }

    public boolean isTracking() {
        return mIsTracking;
    }

    /**
     * This returns a copy of the rect, which setProgress and setMax update.
     */
    public Rect getThumbRect() {
        synchronized(mLock) {
            return new Rect(mThumbRect);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Tracking ends without calling onStopTrackingTouch.
        mIsTracking = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogManager.INSTANCE.error_debug("NaverSeekBar.onTouchEvent()");
        boolean consumed = false;
        boolean bDefault = false;
        // A disabled bar consumes every touch but changes nothing.
        if(!isEnabled()) {
            consumed = true;
            return consumed;
        }
        int x = (int) event.getX();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                consumed = true;
                updateProgress(x);
                if (mOnNaverSeekbarChanged != null)
                    mOnNaverSeekbarChanged.onStartTrackingTouch(this);
                mIsTracking = true;
                break;
            case MotionEvent.ACTION_MOVE :
                consumed = true;

                updateProgress(x);

                if(mOnNaverSeekbarChanged != null)
                    mOnNaverSeekbarChanged.onTracking(this);
                break;

            case MotionEvent.ACTION_UP :
                // The final position is the lift point; neither consumed nor bDefault is set here,
                // so this action returns false.
                updateProgress(x);
                if(mOnNaverSeekbarChanged != null)
                    mOnNaverSeekbarChanged.onStopTrackingTouch(this);
                mIsTracking = false;
                break;

            // A cancelled gesture ends the drag where the thumb is, then goes to View's default
            // handling like other actions.
            case MotionEvent.ACTION_CANCEL :
                if(mOnNaverSeekbarChanged != null)
                    mOnNaverSeekbarChanged.onStopTrackingTouch(this);
                mIsTracking = false;
                bDefault = true;
                break;

            default :
                bDefault = true;
        }

        // For cancel and unhandled actions the return value comes from View's default handling.
        if(bDefault)
            consumed = super.onTouchEvent(event);

        return consumed;
    }
}
