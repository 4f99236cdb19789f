package de.obvovan.tagesschau.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import de.obvovan.tagesschau.R;

/**
 * This class extends Gallery with several functions to gravitate images to dock ensuring that only one
 * image is visible at a time in horizontal orientation.<br>
 * Furthermore images are scrolled down when performing backward swipe (swipe left) on first image.
 */
public class CustomGalleryBig extends Gallery implements View.OnTouchListener
{
	/**
	 * Selection at ACTION_DOWN; the edge resistance in onScroll applies only while the selection
	 * still equals it.
	 */
	private int m_currentlySelectedItem;
	private int m_currentScrollDistance;
	private float m_scrollDistanceX;
	private boolean m_wasScrolled = false;
	private MotionEvent m_downEvent;
	private MotionEvent m_scrollEvent1;
	/**
	 * Distance already passed to super.onScroll by the manual calls from onTouch before the first
	 * real onScroll; subtracted once there so it is not scrolled twice.
	 */
	private float m_firstScrollDist;
	private boolean m_isFirstScrolling = true;
	private boolean m_scrollEventCausedManually = false;
	private SlidingSpeed m_speedCalc;
	/**
	 * Correction value used for being able to roll up and down on first image in gallery
	 */
	private double m_xDirectionPixelCorrectionFactor = 1.43;
	/**
	 * Specifies the border value for blocking the gallery to roll up/down
	 */
	private int m_galleryBorderValue;
	private OnGalleryFlingListener mListener;

	private int FAST_ANIMATION_DURATION = 1000;
	private int STD_ANIMATION_DURATION = 1500;
	private int SLOW_ANIMATION_DURATION = 2500;
	private int NO_FURTHER_IMAGE_ANIMATION_DURATION = 500;

	public CustomGalleryBig(Context _context)
	{
		super(_context);
		initializeView(_context);
	}

	public CustomGalleryBig(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);

		// Indexes 0..3 of the CustomGallery styleable give the fast, standard, slow and
		// edge-return durations in ms; only this constructor reads them.
		final TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CustomGallery);
		FAST_ANIMATION_DURATION = a.getInteger(0, 1000);
		STD_ANIMATION_DURATION = a.getInteger(1, 1500);
		SLOW_ANIMATION_DURATION = a.getInteger(2, 2500);
		NO_FURTHER_IMAGE_ANIMATION_DURATION = a.getInteger(3, 500);
		a.recycle();

		initializeView(_context);
	}

	public CustomGalleryBig(Context _context, AttributeSet _attrs, int _defStyle)
	{
		super(_context, _attrs, _defStyle);
		initializeView(_context);
	}

	public void setOnGalleryFlingListener(OnGalleryFlingListener _listener)
	{
		mListener = _listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		int animDuration = STD_ANIMATION_DURATION;

		// Speed below 500 picks the slow duration, above 1500 the fast one, otherwise the standard
		// one.
		float absVel = Math.abs(velocityX);

		if (absVel < 500)
		{
			animDuration = SLOW_ANIMATION_DURATION;
		}
		else if (absVel > 1500)
		{
			animDuration = FAST_ANIMATION_DURATION;
		}
		// super.onFling is not called here, so this only sets the duration and notifies; the fling
		// itself is started from onTouch on ACTION_UP.
		setAnimationDuration(animDuration);
		m_scrollDistanceX = 0;
		if (mListener != null)
		{
			// The argument is true when velocityX is negative.
			mListener.onGalleryFling(velocityX < 0);
		}
		return false;
	}

    /**
     * Here the scroll functionality is used to check if current item is the first or last item.
     * If forward swipe (swipe right) is detected and current item is last item swipe is blocked after
     * a specified value of pixels. Same is done with the first item when performing backward swipe.
     */
	@Override
	public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _distanceX, float _distanceY)
	{
		if (mListener != null && Math.abs(_distanceX) > 30)
		{
			mListener.onGalleryScroll();
		}

		// swipe is performed on first image
		if (getSelectedItemPosition() == m_currentlySelectedItem && getSelectedItemPosition() == 0 && m_scrollDistanceX < 0)
		{
			// Uses the total accumulated before this event; this event's distance is added further
			// down. Example: a total of -100 gives resistance (2 * 2.5)^2 = 25 and displacement
			// (int)(-100 / 1.43 + 25) = -44.
			double resistance = Math.pow(Math.log10(Math.abs(m_scrollDistanceX)) * 2.5, 2);
			m_currentScrollDistance = (int) (m_scrollDistanceX / m_xDirectionPixelCorrectionFactor + resistance);

			// Clamped to half the view width; a positive result is negated, so the offset is never
			// positive on the first image.
			if (Math.abs(m_currentScrollDistance) > m_galleryBorderValue)
			{
				m_currentScrollDistance = -m_galleryBorderValue;
			}
			else if (m_currentScrollDistance > 0)
			{
				m_currentScrollDistance *= -1; // we must use negative values here, because displacement is done negative along the way
			}

			scrollTo(m_currentScrollDistance, 0);
			m_wasScrolled = true;
		}
		// swipe is performed on last image
		else if (getSelectedItemPosition() == m_currentlySelectedItem && getSelectedItemPosition() == getCount() - 1 && m_scrollDistanceX > 0)
		{
			double resistance = Math.pow(Math.log10(Math.abs(m_scrollDistanceX)) * 2.5, 2);
			// Mirror of the first-image case: a total of 100 gives (int)(100 / 1.43 - 25) = 44,
			// clamped to +border.
			m_currentScrollDistance = (int) (m_scrollDistanceX / m_xDirectionPixelCorrectionFactor - resistance);

			if (Math.abs(m_currentScrollDistance) > m_galleryBorderValue)
			{
				m_currentScrollDistance = m_galleryBorderValue;
			}

			scrollTo(m_currentScrollDistance, 0);
			m_wasScrolled = true;
		}

		m_scrollEvent1 = _e1;

		// Manual calls from onTouch already pass a delta and must not be added to the accumulated
		// distance.
		if (m_scrollEventCausedManually)
		{
			super.onScroll(_e1, _e2, _distanceX, _distanceY);
		}
		else
		{
			m_scrollDistanceX = m_scrollDistanceX + _distanceX;
			if (m_isFirstScrolling)
			{
				m_isFirstScrolling = false;
				// The first real call subtracts what the manual calls already scrolled; clearing
				// the flag also stops the manual calls in onTouch.
				_distanceX = _distanceX - m_firstScrollDist;
			}
			super.onScroll(_e1, _e2, _distanceX, _distanceY);
		}

		return false;
	}

	/**
	 * Here onFling() is called manually depending on past scroll distance.
	 */
	@Override
	public boolean onTouch(View _v, MotionEvent _event)
	{
		if (_event.getAction() == MotionEvent.ACTION_UP)
		{
			float absDist = Math.abs(m_scrollDistanceX);
			if (m_speedCalc == null)
			{
				m_speedCalc = new SlidingSpeed(getWidth());
			}
			int initVelocity = m_speedCalc.getSpeed(_v.getWidth(), absDist);
			// A positive x scroll distance needs a negative fling velocity to keep going in the
			// same direction.
			if (m_scrollDistanceX > 0)
			{
				initVelocity = initVelocity * -1;
			}

			// simulate "flinging" if the user scrolls between a third of the border value and the border value
			if (absDist > m_galleryBorderValue / 3 && absDist < m_galleryBorderValue)
			{
				// Both bounds are exclusive: width 480 gives border 240, so a fling starts only
				// for distances between 80 and 240 px.
				super.onFling(null, null, initVelocity, 0);
			}
			// a short but quick scroll should fling as well
			else if (
					m_scrollEvent1 != null &&
							absDist < m_galleryBorderValue / 3 &&
							absDist > 5 &&
							(_event.getEventTime() - m_scrollEvent1.getDownTime() < 500))
			{
				// The 500 ms are measured from the down time of the first scroll event; a distance
				// exactly equal to border / 3 matches neither branch.
				super.onFling(null, null, initVelocity, 0);
			}
			// undo scrolling to make it look like nothing would have happened
			if (m_wasScrolled)
			{
				// Animates the edge offset back to 0; the fields are reset now, before the posted
				// steps run.
				undoScrollingAnimated();
				m_wasScrolled = false;
				m_scrollDistanceX = 0;
				m_currentScrollDistance = 0;
			}
			m_scrollDistanceX = 0;
			// Re-arms the manual scrolling in ACTION_MOVE for the next gesture.
			m_isFirstScrolling = true;
			m_firstScrollDist = 0;
		}
		else if (_event.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_currentlySelectedItem = getSelectedItemPosition();
			// Copied because the framework may recycle the event after this call; the copy is the
			// origin for the manual scroll distances.
			if (m_downEvent != null)
			{
				m_downEvent.recycle();
			}
			m_downEvent = MotionEvent.obtain(_event);
		}
		else if (_event.getAction() == MotionEvent.ACTION_MOVE && m_isFirstScrolling)
		{
			m_scrollEventCausedManually = true;
			float distX = _event.getX() - m_downEvent.getX();
			distX = distX * -1; // up and down is movement in the opposite direction
			if (Math.abs(distX) > 0.1)
			{
				// Passes only the change since the previous manual call; scroll distances run from
				// the previous to the current position, hence the negation above.
				onScroll(m_downEvent, _event, distX - m_firstScrollDist, 0);
			}
			m_scrollEventCausedManually = false;
			m_firstScrollDist = distX;
		}
		return false;
	}

	/**
	 * Called when view size was changed to it's correct size in screen
	 */
	@Override
	protected void onSizeChanged (int _width, int _height, int _widthOld, int _heightOld)
	{
		// Integer division happens before ceil, so odd widths round down: 481 gives 240.
		m_galleryBorderValue = (int) Math.ceil(_width / 2);
		// m_speedCalc is always set by initializeView, which every constructor calls.
		m_speedCalc.setWidth(_width);
		super.onSizeChanged(_width, _height, _widthOld, _heightOld);
	}

	private void initializeView(Context _c)
	{
		setOnTouchListener(this);
		// Width used until onSizeChanged supplies the measured one.
		m_speedCalc = new SlidingSpeed(130);
		this.setStaticTransformationsEnabled(false);
	}

	/**
	 * Animated scrolling is repeated amount of past scrolling steps saved in m_currentScrollDistance
	 */
	private void undoScrollingAnimated()
	{
		// Posts one step per pixel back toward 0, spread over NO_FURTHER_IMAGE_ANIMATION_DURATION:
		// 100 px and 500 ms give 101 steps 5 ms apart. When the pixels exceed the duration, the
		// delay becomes 0 and all steps are posted at once.
		int pixelsToGo = Math.abs(m_currentScrollDistance);
		int sleepTime = 0;
		if (pixelsToGo != 0)
		{
			sleepTime = NO_FURTHER_IMAGE_ANIMATION_DURATION / pixelsToGo;
		}
		Handler h = getHandler();
		for (int i = 0; i <= pixelsToGo; i++)
		{
			int pos = pixelsToGo - i;
			if (m_currentScrollDistance < 0)
			{
				pos = pos * -1;
			}
			// Each runnable captures its own final position.
			final int i1 = pos;
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					scrollTo(i1, 0);
				}
			}, sleepTime * i);
		}
	}

	/**
	 * Helper class to calculate the float-fling-speed needed for not getting bumpy scrolling-animation like object
	 * "sliding home" on various screen width.
	 */
	private class SlidingSpeed
	{
		private int m_refWidth;
		private int m_width;

		private SlidingSpeed(int _width)
		{
			m_refWidth = 320;
			m_width = _width;
		}

		public void setWidth(int _width)
		{
			m_width = _width;
		}

		/**
		 * The speed grows as the distance falls further short of half the view size; mod shifts it
		 * against the 320 px reference. Example: view 480 gives median 240, mod 80 + 10 = 90, and
		 * distance 235 gives 510 + 90 = 600.
		 */
		public int getSpeed(int _viewSize, float _distance)
		{
			int speed;

			// Integer division happens before widening to float.
			float median = _viewSize/2;
			int mod = (int)(median - m_refWidth/2);
			if (mod >= 0)
			{
				mod = mod + 10;
			}
			else if (mod < -60)
			{
				mod = mod - 75;
			}
			else if (mod < -30)
			{
				mod = mod - 50;
			}
			else
			{
				mod = mod - 20;
			}

			if (_distance >= median - 10)
			{
				speed = 510 + mod;
			}
			else if (_distance >= median - 20)
			{
				speed = 530 + mod;
			}
			else if (_distance >= median - 40)
			{
				speed = 570 + mod;
			}
			else if (_distance >= median - 50)
			{
				speed = 600 + mod;
			}
			else if (_distance >= median - 70)
			{
				speed = 615 + mod;
			}
			else if (_distance >= median - 80)
			{
				speed = 635 + mod;
			}
			else if (_distance >= median - 90)
			{
				speed = 650 + mod;
			}
			else if (_distance >= median - 100)
			{
				speed = 670 + mod;
			}
			else if (_distance >= median - 110)
			{
				speed = 685 + mod;
			}
			else if (_distance >= median - 130)
			{
				speed = 705 + mod;
			}
			else if (_distance >= median - 150)
			{
				speed = 720 + mod;
			}
			else if (_distance >= median - 170)
			{
				speed = 750 + mod;
			}
			else if (_distance >= median - 190)
			{
				speed = 770 + mod;
			}
			else
			{
				speed = 790 + mod;
			}

			return speed;
		}
	}
}
