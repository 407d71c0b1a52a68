/*
 * Lays out children as a RelativeLayout while keeping the geometry of a rounded frame around them.
 * The constructor reads five sizes and colours from the RoundRectFrame styleable. onSizeChanged
 * then places the frame and contour rectangles for the new size, and dispatchDraw rebuilds the
 * rounded path from the frame rectangle before the children draw. The remaining accessors read or
 * replace these fields directly; none of them recomputes the rectangles or the path.
 */
package com.lanravik.smartboxhost;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanravik.imhereobdsmartbox.R;

public class RoundRectFrame extends RelativeLayout {
	/**
	 * Both setAncestorVisibility and setM_isAncestorVisible store this same flag.
	 */
	private boolean m_isAncestorVisible = false;
	public int m_connerRadius;
	public int m_contourWidth;
	public int m_frameWidth;
	public int m_frameColor;
	public int m_contourColor;
	public Path m_path;
	public RectF m_frameRect;
	public RectF m_contourRect;
	public Paint m_paint;

	public RoundRectFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are parsed before the path, rectangles and paint exist; parseAttributes
		// touches only the size and colour fields.
		parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.RoundRectFrame));
		m_path = new Path();
		m_frameRect = new RectF();
		m_contourRect = new RectF();
		m_paint = new Paint();
		m_paint.setAntiAlias(true);
	}
	
	// Indices into R.styleable.RoundRectFrame
	private void parseAttributes(TypedArray a) {
		// Each field is still 0 when read, so 0 is the fallback, and any resulting 0, whether
		// missing or set explicitly, is replaced: radius 15, widths 1, frame grey, contour white.
		// A fully transparent colour, whose value is 0, therefore can never be kept.
		m_connerRadius = (int) a.getDimension(0,
				m_connerRadius);
		if (m_connerRadius == 0) {
			m_connerRadius = 15;
		}
		m_contourWidth = (int) a.getDimension(
				2, m_contourWidth);
		if (m_contourWidth == 0) {
			m_contourWidth = 1;
		}
		m_frameWidth = (int) a.getDimension(1,
				m_frameWidth);
		if (m_frameWidth == 0) {
			m_frameWidth = 1;
		}
		m_frameColor = a.getColor(3, m_frameColor);
		if (m_frameColor == 0) {
			m_frameColor = Color.GRAY;
		}
		m_contourColor = a.getColor(4, m_contourColor);
		if (m_contourColor == 0) {
			m_contourColor = Color.WHITE;
		}
		// The TypedArray goes back to the pool once all five values are read, so it must not be
		// used after this.
		a.recycle();
	}
	/**
	 * 设置父类是否可视
	 * @param b
	 */
	public void setAncestorVisibility(boolean b){
		m_isAncestorVisible = b;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The frame is inset by frameWidth on every side, and the contour sits contourWidth
		// further out. At 200 by 100 with frame 3 and contour 1, the frame is (3, 3, 197, 97) and
		// the contour is (2, 2, 198, 98).
		int i = m_frameWidth - m_contourWidth;
		m_frameRect.set(m_frameWidth, m_frameWidth, w - m_frameWidth,h - m_frameWidth);
		m_contourRect.set(i, i, w - i, h - i);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The path is cleared and rebuilt on each pass, so it always matches the current frame
		// rectangle and radius.
		m_path.reset();
		m_path.addRoundRect(m_frameRect, m_connerRadius, m_connerRadius,
				Path.Direction.CW);
		super.dispatchDraw(canvas);
	}

	public int getM_connerRadius() {
		return m_connerRadius;
	}

	/**
	 * A new radius is picked up by the next dispatchDraw.
	 */
	public void setM_connerRadius(int m_connerRadius) {
		this.m_connerRadius = m_connerRadius;
	}

	public int getM_contourWidth() {
		return m_contourWidth;
	}

	public void setM_contourWidth(int m_contourWidth) {
		this.m_contourWidth = m_contourWidth;
	}

	public int getM_frameWidth() {
		return m_frameWidth;
	}

	/**
	 * The rectangles keep their old insets until onSizeChanged runs again.
	 */
	public void setM_frameWidth(int m_frameWidth) {
		this.m_frameWidth = m_frameWidth;
	}

	public int getM_frameColor() {
		return m_frameColor;
	}

	public void setM_frameColor(int m_frameColor) {
		this.m_frameColor = m_frameColor;
	}

	public int getM_contourColor() {
		return m_contourColor;
	}

	public void setM_contourColor(int m_contourColor) {
		this.m_contourColor = m_contourColor;
	}

	public Path getM_path() {
		return m_path;
	}

	/**
	 * dispatchDraw and onSizeChanged write into whatever path and rectangles these setters
	 * install, so passing null makes the next such call throw.
	 */
	public void setM_path(Path m_path) {
		this.m_path = m_path;
	}

	public RectF getM_frameRect() {
		return m_frameRect;
	}

	public void setM_frameRect(RectF m_frameRect) {
		this.m_frameRect = m_frameRect;
	}

	public RectF getM_contourRect() {
		return m_contourRect;
	}

	public void setM_contourRect(RectF m_contourRect) {
		this.m_contourRect = m_contourRect;
	}

	public Paint getM_paint() {
		return m_paint;
	}

	public void setM_paint(Paint m_paint) {
		this.m_paint = m_paint;
	}

	public boolean isM_isAncestorVisible() {
		return m_isAncestorVisible;
	}

	public void setM_isAncestorVisible(boolean m_isAncestorVisible) {
		this.m_isAncestorVisible = m_isAncestorVisible;
	}

}
