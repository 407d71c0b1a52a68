/*
 * Provides horizontal scrolling with its own touch handling, fling and edge glows on top of
 * HorizontalScrollView. onInterceptTouchEvent decides when a horizontal move past the touch slop
 * becomes a drag and takes the gesture from the children. onTouchEvent then moves the content with
 * overScrollBy, pulls the edge glows, and on release starts a fling or spring-back on a private
 * OverScroller. computeScroll steps that scroller once per frame, and onDraw paints any glow still
 * active. Both handlers share the drag flag, the active pointer id, the last x and a velocity
 * tracker that is created on down or drag and recycled on up or cancel.
 */
package com.lanravik.smartboxhost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.EdgeEffect;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

@SuppressLint("NewApi")
public class RtoL_HorizontalScrollView extends HorizontalScrollView {
	
	/**
	 * A touch-down checks isFinished on this scroller, so a touch that lands while a fling or
	 * spring-back is running counts as a drag straight away.
	 */
	private OverScroller m_Scroller; //截获当前的View上的触屏事件、Scroller类，可以辅助判断当前是手动拉动还是惯性拉动
	
	private int m_TouchSlop; //判断偏移量
	
	private int m_MinimumVelocity; //最小速度
	
	private int m_MaximumVelocity; //最大速度
	
	/**
	 * Deltas are measured against this x, and it only moves once a drag is under way, so the slop
	 * check uses the distance from the down point.
	 */
	private int mLastMotionX; //x轴坐标
	
	private final int INVALID_POINTER = -1;
	
	/**
	 * Holds a pointer id, not an index, and is turned into an index with findPointerIndex on each
	 * event because indices shift as fingers lift.
	 */
	private int m_ActivePointerId = INVALID_POINTER;
	
	private boolean m_IsBeingDragged= false; //设置当前是否是拉动状态，默认状态下为false
	
	/**
	 * Created lazily and set back to null after recycling, so check for null or call one of the
	 * init helpers before using it.
	 */
	private VelocityTracker m_VelocityTracker; //检测拉动速度
	
	/**
	 * Both distances are set to 162 in initScrollView: this one limits finger drags past the ends,
	 * and the fling one limits flings and computeScroll.
	 */
	private int m_OverscrollDistance; 
	
	private int m_OverflingDistance;
	
	/**
	 * Each glow is drawn by onDraw only while its isFinished is false.
	 */
	private EdgeEffect m_EdgeGlowLeft;
	
	private EdgeEffect m_EdgeGlowRight;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public RtoL_HorizontalScrollView(Context context){
		super(context);
		// Every constructor ends here, so the scroller, thresholds and glows exist before any
		// touch or draw.
		initScrollView();
	}
	/**
	 * Constructor with Attributes
	 * 
	 * @param context
	 * @param attrs
	 */
	public RtoL_HorizontalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
		initScrollView();
	}

	/**
	 * constructor with attrs and defStyle
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public RtoL_HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScrollView();
	}
	/**
	 * 根据当前子View来判断当前ScrollView可以移动的范围
	 * @return
	 */
	private int getScrollRange() {
		// Range is the child's width minus the inner width, floored at 0, e.g. child 1200, view
		// 500 with 20+20 padding gives 1200-460 = 740, while a 300-wide child gives 0.
		int scrollRange = 0;
		if(getChildCount() > 0) {
			View child = getChildAt(0);
			scrollRange = Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
		}
		return scrollRange;
	}
	
	private void initScrollView() {
		m_Scroller = new OverScroller(getContext());
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		// onDraw must run to paint the edge glows.
		setWillNotDraw(false);
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		m_TouchSlop = configuration.getScaledTouchSlop();//判断当前拉动位置和初始位置的偏移量
		m_MinimumVelocity = configuration.getScaledMinimumFlingVelocity();//获取最小的像素变换值
		m_MaximumVelocity = configuration.getScaledMaximumFlingVelocity();//获取最大的像素变换值
		// This is a raw value, not scaled by display density like the ViewConfiguration values
		// above.
		m_OverscrollDistance = 162;
		m_OverflingDistance = 162;
		Context context = getContext();
		m_EdgeGlowLeft = new EdgeEffect(context);
		m_EdgeGlowRight = new EdgeEffect(context);
	}
	
	private boolean inChild(int x, int y) {
		if (getChildCount() > 0) {
			final int scrollX = getScrollX();
			final View child = getChildAt(0);
			// Shifts the child's horizontal bounds by the scroll, e.g. left 0, right 1200 and
			// scrollX 300 accept x from -300 up to 899; y is not shifted because there is no
			// vertical scroll.
			return !(y < child.getTop() || y >= child.getBottom() || x < (child.getLeft() - scrollX)
					|| x >= child.getRight() - scrollX);
		}
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		/**
		 * 1、如果当前事件为手指在屏幕上移动的事件，并且当前手势已经为拉动状态，截取子view的触摸事件
		 */
		if ((action == MotionEvent.ACTION_MOVE) && (m_IsBeingDragged)) {
			// Once a drag has started, moves are taken without checking the slop again.
			return true;
		}
		/**
		 * 2、通过当前的Action的类型进一步确定状态
		 */
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			/**
			 * 判断手指移动偏移量是否超出规定范围
			 */
			final int activePointerId = m_ActivePointerId;
			// No pointer is tracked after a down outside the child or after up or cancel, so those
			// moves are ignored.
			if(activePointerId != INVALID_POINTER) {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final int x = (int)ev.getX(pointerIndex);
				// E.g. slop 16 and down at 100: a move to 110 gives 10 and is not a drag, but a
				// move to 120 gives 20, starts the drag and sets the baseline to 120.
				final int xDiff = Math.abs(x - mLastMotionX);
				if (xDiff > m_TouchSlop) {
					m_IsBeingDragged = true;
					mLastMotionX = x;
					initVelocityTrackerIfNotExists();
					m_VelocityTracker.addMovement(ev);
					if(getParent() != null) {
						// Keeps the parent from taking back this gesture for as long as it lasts.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			/**
			 * 手指按下事件，初始化各个参数值
			 */
			final int x = (int)ev.getX();
			// A down outside the child is not tracked, and returning false leaves the event to the
			// children.
			if(!inChild(x, (int)ev.getY())) {
				m_IsBeingDragged = false;
				recycleVelocityTracker();
				break;
			}
			mLastMotionX = x;
			m_ActivePointerId = ev.getPointerId(0);
			initOrResetVelocityTracker();
			m_VelocityTracker.addMovement(ev);
			// A still-moving scroller makes this touch a drag, so the view intercepts and can
			// catch the content.
			m_IsBeingDragged = !m_Scroller.isFinished();
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			/**
			 * 当前手势为滑出拉动范围、或者抬起的状态的话，重置各个参数值
			 */
			m_IsBeingDragged = false;
			m_ActivePointerId = INVALID_POINTER;
			// Pulls any overshoot back into 0 to range when the gesture ends before onTouchEvent
			// has handled it.
			m_Scroller.springBack(getScrollX(),  getScrollY(), 0, getScrollRange(), 0, 0);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			// After any handover, re-read the baseline from whichever pointer is now active.
			mLastMotionX = (int) ev.getX(ev.findPointerIndex(m_ActivePointerId));
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			final int index = ev.getActionIndex();
			mLastMotionX = (int) ev.getX(index);
			// A newly added finger becomes the one that drives the scroll.
			m_ActivePointerId = ev.getPointerId(index);
			break;
		}
		}
		// True sends the rest of the gesture to onTouchEvent and cancels it for the children.
		return m_IsBeingDragged;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		initVelocityTrackerIfNotExists();
		// Every event is recorded, including the down, so the release velocity covers the whole
		// drag.
		m_VelocityTracker.addMovement(ev);
		switch(ev.getAction()) {
		/**
		 * 手指首次按下
		 */
		case MotionEvent.ACTION_DOWN: {
			// With no child there is nothing to scroll, so the gesture is declined.
			if (getChildCount() == 0){
				return false;
			}
			m_IsBeingDragged = !m_Scroller.isFinished();
			if(m_IsBeingDragged) {
				final ViewParent parent = getParent();
				if(parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			/**
			 * 若仍在惯性滚动，停止滚动
			 */
			if(!m_Scroller.isFinished()) {
				// Stops the fling where it is, so the finger picks up the content at its current
				// position.
				m_Scroller.abortAnimation();
			}
			mLastMotionX = (int) ev.getX();
			m_ActivePointerId = ev.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if(m_ActivePointerId < 0) {
			    return true;
            }
            int activePointerIndex = ev.findPointerIndex(m_ActivePointerId);
            if (activePointerIndex < 0) {
            	return true;
            }
            int x = (int) ev.getX(activePointerIndex);
			// Positive when the finger moves left, which increases scrollX.
			int deltaX = mLastMotionX - x;
			if(!m_IsBeingDragged && Math.abs(deltaX) > m_TouchSlop) {
				final ViewParent parent = getParent();
				if(parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				m_IsBeingDragged = true;
				// Removes the slop so the content does not jump, e.g. slop 16 turns a delta of 25
				// into 9 and -25 into -9.
				deltaX += deltaX > 0 ? -m_TouchSlop : m_TouchSlop;
			}
			if(m_IsBeingDragged) {
			    mLastMotionX = x;
			    final int oldX = getScrollX();
			    final int oldY = getScrollY();
			    final int range = getScrollRange();		
			    // A true result means the move was clamped at the overscroll limit, so the tracker
			    // is cleared and a release there does not fling with the speed built up earlier.
			    if (overScrollBy(deltaX, 0, getScrollX(), 0, range,  0, m_OverscrollDistance, 0, true)) {
			    	m_VelocityTracker.clear();
			    }
			    // Reports the positions before and after this move to the listener.
			    onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
			    // The unclamped target, e.g. oldX 10 and deltaX -30 give -20, which is past the
			    // left end, so the left glow is pulled by -30 divided by the width.
			    final int pulledToX = oldX + deltaX;
			    if (pulledToX < 0) {
			    	m_EdgeGlowLeft.onPull((float)deltaX / getWidth());
			    	if (!m_EdgeGlowRight.isFinished()) {
			    	    m_EdgeGlowRight.onRelease();
			    	}
			    } else if (pulledToX > range) {
			    	m_EdgeGlowRight.onPull((float)deltaX /getWidth());
			    	if (!m_EdgeGlowLeft.isFinished()) {
			    		m_EdgeGlowLeft.onRelease();
			    	}
			    }
			    if(m_EdgeGlowLeft != null && m_EdgeGlowLeft.isFinished()) {
			    	m_EdgeGlowRight.isFinished();
			    }
			}
			break;
		case MotionEvent.ACTION_UP:
			if (m_IsBeingDragged) {
				final VelocityTracker velocityTracker = m_VelocityTracker;
				// Units of 1000 give pixels per second, capped at the maximum fling speed.
				velocityTracker.computeCurrentVelocity(1000, m_MaximumVelocity);
				int initialVelocity = (int)velocityTracker.getXVelocity(m_ActivePointerId);					
				if (getChildCount() > 0) {				
					if ((Math.abs(initialVelocity) > m_MinimumVelocity)) {
						// Negated because a finger moving right (positive velocity) must lower
						// scrollX.
						fling(-initialVelocity);
					} else {
						m_Scroller.springBack(getScrollX(), getScrollY(), 0, getScrollRange(), 0, 0);
						fling(-initialVelocity);
					}
				}			
				// Clears the drag state and drops the tracker, so the next gesture starts with a
				// fresh one.
				m_ActivePointerId = INVALID_POINTER;
				m_IsBeingDragged =false;		
				recycleVelocityTracker();
					
				if(m_EdgeGlowLeft != null) {
					// Released glows fade out over the next frames drawn by onDraw.
					m_EdgeGlowLeft.onRelease();
					m_EdgeGlowRight.onRelease();
				}
			}
			break;			
		case MotionEvent.ACTION_CANCEL:		    
		    // A cancel only has work to do if a drag was under way.
		    if (m_IsBeingDragged && getChildCount() > 0) {
		    	m_Scroller.springBack(getScrollX(), getScrollY(), 0, getScrollRange(), 0, 0);
		    	m_ActivePointerId = INVALID_POINTER;
		    	m_IsBeingDragged = false;
		    	recycleVelocityTracker();
		    	if (m_EdgeGlowLeft != null) {
		    		m_EdgeGlowLeft.onRelease();
		    	    m_EdgeGlowRight.onRelease();
		    	}
		    }
		    break;
		case MotionEvent.ACTION_POINTER_UP:
		    // Hands tracking over to a remaining finger if the lifted one was active.
		    onSecondaryPointerUp(ev);
		    break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(m_EdgeGlowLeft != null) {
			final int scrollX = getScrollX();
			if (!m_EdgeGlowLeft.isFinished()) {
				// The rotation makes the glow, which draws along the top of its own box, run down
				// the left edge, and min(0, scrollX) keeps it at the visible left edge during a
				// left overshoot.
				final int restoreCount = canvas.save();
				final int height = getHeight() -  getPaddingTop() -  getPaddingBottom();
		
				canvas.rotate(270);
				canvas.translate(-height + getPaddingTop(), Math.min(0,  scrollX));
				m_EdgeGlowLeft.setSize(height, getWidth());
				m_EdgeGlowLeft.draw(canvas);
				canvas.restoreToCount(restoreCount);
			}
			if (!m_EdgeGlowRight.isFinished()) {
				final int restoreCount = canvas.save();
				final int width = getWidth();
				final int height = getHeight() - getPaddingTop() - getPaddingBottom();			
				canvas.rotate(90);				
				// Places the glow at the visible right edge, e.g. range 740, width 500 and scrollX
				// 760 give 760+500 = 1260.
				canvas.translate(-getPaddingTop(), -(Math.max(getScrollRange(), scrollX) + width));
				m_EdgeGlowRight.setSize(height,  width);
				m_EdgeGlowRight.draw(canvas);
				canvas.restoreToCount(restoreCount);
			}		
		}
	}


	
	/**
	 * Flings on m_Scroller, which a touch-down checks and stops, rather than on the base class's
	 * scroller.
	 */
	@Override
	public void fling(int velocityX) {
		if (getChildCount() > 0) {
			// Flings from the current x within 0 to range and may overshoot either end by
			// m_OverflingDistance.
			m_Scroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0, getScrollRange(), 0, 0, m_OverflingDistance, 0);
			// Requests the next frame, and that frame's computeScroll reads the scroller.
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Moves the view along m_Scroller's fling or spring-back on each frame, then lets the base class
	 * run its own scroller.
	 */
	@Override
	public void computeScroll() {
		if (m_Scroller.computeScrollOffset()) {
			// Moves by the gap between the scroller's x and the current scroll, with isTouchEvent
			// false because this is animation.
			overScrollBy(m_Scroller.getCurrX() - getScrollX(), 0, getScrollX(), getScrollY(), getScrollRange(), 0,
					m_OverflingDistance, 0, false);
			// Requests frames again until computeScrollOffset reports the animation finished.
			postInvalidateOnAnimation();
		}
		super.computeScroll();
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
	    // Index of the pointer that is lifting, taken from the action's index bits.
	    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
	            MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	    final int pointerId = ev.getPointerId(pointerIndex);
	    if (pointerId == m_ActivePointerId) {
	        // Picks the other of the first two pointers, e.g. if index 0 lifts, index 1 takes
	        // over.
	        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	        mLastMotionX = (int) ev.getX(newPointerIndex);
	        m_ActivePointerId = ev.getPointerId(newPointerIndex);
	        if (m_VelocityTracker != null) {
	            // Cleared so the switch to another finger is not read as a sudden jump in speed.
	            m_VelocityTracker.clear();
	        }
	    }
	}
	public boolean isDragging(){
		return m_IsBeingDragged;
	}
	/**
	 * Only one listener is held: each set call replaces it, and null removes it.
	 */
	private OnScrollChangedListener  onScrollChangedListener;
	
	public void setOnScrollListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
	
	public interface OnScrollChangedListener {
	    
	    public void onScrollChanged(int l, int t, int oldl, int oldt);
	}
	
	/**
	 * Used on a down so the velocity measurement starts fresh for each gesture.
	 */
	private void initOrResetVelocityTracker() {
		if (m_VelocityTracker == null) {
			m_VelocityTracker = VelocityTracker.obtain();
		} else {
			m_VelocityTracker.clear();
		}
	}
	
	private void initVelocityTrackerIfNotExists() {
		if(m_VelocityTracker == null) {
			m_VelocityTracker = VelocityTracker.obtain();
		}
	}
	
	private void recycleVelocityTracker() {
		if(m_VelocityTracker != null) {
			// The tracker goes back to the pool, and the field is set to null so it cannot be used
			// again.
			m_VelocityTracker.recycle();
			m_VelocityTracker = null;
		}
	}
}
