/*
 * Tracks a finger across the shared grid points, marks each newly touched point and records its
 * number. It draws segments between the selected centres, plus a trailing line to the finger. On
 * release it disables further input and reports a result. In set mode that result is the raw digit
 * string; in verify mode it is whether the double MD5 of that string equals the stored value.
 * Input stays disabled until clearDrawlineState runs its reset, so the owner must call it before
 * another attempt is possible.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanravik.imhereobdsmartbox.R;
import com.zenvonex.encryption.SimpleMD5;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势的画线层：跟随手指连接九宫格的点，松手时给出经过的点的编号串（如 "1235"）。
 * 校验模式下与已保存的密码比较：保存的是 MD5(MD5(编号串))，与手势设置页缓存的一致。
 */
public class GestureDrawline extends View {

	private final List<GesturePoint> mPointList;
	/**
	 * Points in the order they were touched, with no repeats; it always stays in step with
	 * mPassWordSb.
	 */
	private final List<GesturePoint> mSelectedList = new ArrayList<GesturePoint>();
	private final StringBuilder mPassWordSb = new StringBuilder();
	private final boolean isVerify;
	private final String mPassWord;
	private final GestureCallBack mCallBack;
	private final Paint mPaint;
	/**
	 * Created with the view, so the delayed reset in clearDrawlineState runs on the thread that
	 * built it.
	 */
	private final Handler mHandler = new Handler();

	private float mMoveX;
	private float mMoveY;
	/**
	 * False from release until the reset runs, and while warning marks are shown; during that time
	 * touches are swallowed and the trailing line is hidden.
	 */
	private boolean isDrawEnable = true;

	public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		mPointList = list;
		this.isVerify = isVerify;
		mPassWord = passWord;
		mCallBack = callBack;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10);
		mPaint.setColor(Color.rgb(245, 142, 33));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One segment per consecutive pair; three selected points draw two lines.
		for (int i = 1; i < mSelectedList.size(); i++) {
			GesturePoint from = mSelectedList.get(i - 1);
			GesturePoint to = mSelectedList.get(i);
			canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), mPaint);
		}
		if (isDrawEnable && !mSelectedList.isEmpty()) {
			GesturePoint last = mSelectedList.get(mSelectedList.size() - 1);
			canvas.drawLine(last.getCenterX(), last.getCenterY(), mMoveX, mMoveY, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDrawEnable) {
			return true;
		}
		mMoveX = event.getX();
		mMoveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// DOWN and MOVE are handled the same way, so a gesture may start off any point. Only
			// points whose rectangle the finger actually enters are added; a point lying between
			// two selected ones is not filled in.
			GesturePoint point = getPointAt((int) mMoveX, (int) mMoveY);
			// The contains check keeps each number at most once, so a code is at most 9 digits
			// long.
			if (point != null && !mSelectedList.contains(point)) {
				point.setPointState(GesturePoint.STATE_CHECK);
				mSelectedList.add(point);
				mPassWordSb.append(point.getNum());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Releasing without touching any point leaves input enabled and calls no callback.
			if (mSelectedList.isEmpty()) {
				break;
			}
			isDrawEnable = false;
			invalidate();
			String inputCode = mPassWordSb.toString();
			if (isVerify) {
				// Example: the path 1→2→3→5 gives "1235", which is hashed twice and compared as a
				// string. Comparison is case-sensitive, so the stored value must have the same
				// form as SimpleMD5's output.
				String inputPwd = SimpleMD5.encrypt(SimpleMD5.encrypt(inputCode, 0, 32), 0, 32);
				if (inputPwd.equals(mPassWord)) {
					mCallBack.checkedSuccess();
				} else {
					mCallBack.checkedFail();
				}
			} else {
				// Set mode passes the plain digit string, unhashed.
				mCallBack.onGestureCodeInput(inputCode);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private GesturePoint getPointAt(int x, int y) {
		for (GesturePoint point : mPointList) {
			// Left and top edges count as inside, right and bottom as outside. Touches in the
			// outer quarter of a cell select nothing.
			if (x >= point.getLeftX() && x < point.getRightX() && y >= point.getTopY() && y < point.getBottomY()) {
				return point;
			}
		}
		return null;
	}

	/**
	 * 清除画线；delayTime 大于 0 时先把已连的点显示为错误状态，delayTime 毫秒后再清除
	 */
	public void clearDrawlineState(long delayTime) {
		// With delay 0 no warning marks are shown, but the reset is still posted and runs on the
		// next pass of the handler.
		if (delayTime > 0) {
			isDrawEnable = false;
			for (GesturePoint point : mSelectedList) {
				point.setPointState(GesturePoint.STATE_WARNING);
			}
			invalidate();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resets the images, the selection and the digit buffer together, so the next
				// gesture starts empty.
				for (GesturePoint point : mSelectedList) {
					point.setPointState(GesturePoint.STATE_NORMAL);
				}
				mSelectedList.clear();
				mPassWordSb.setLength(0);
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}

	/**
	 * 手势完成的回调
	 */
	public interface GestureCallBack {
		/** 设置模式：输入的编号串 */
		void onGestureCodeInput(String inputCode);

		/** 校验模式：密码正确 */
		void checkedSuccess();

		/** 校验模式：密码错误 */
		void checkedFail();
	}

	/**
	 * 九宫格的一个点
	 */
	public static class GesturePoint {
		public static final int STATE_NORMAL = 0;
		public static final int STATE_CHECK = 1;
		public static final int STATE_WARNING = 2;

		private final int leftX;
		private final int rightX;
		private final int topY;
		private final int bottomY;
		private final ImageView image;
		private final int num;

		public GesturePoint(int leftX, int rightX, int topY, int bottomY, ImageView image, int num) {
			this.leftX = leftX;
			this.rightX = rightX;
			this.topY = topY;
			this.bottomY = bottomY;
			this.image = image;
			this.num = num;
		}

		public int getLeftX() {
			return leftX;
		}

		public int getRightX() {
			return rightX;
		}

		public int getTopY() {
			return topY;
		}

		public int getBottomY() {
			return bottomY;
		}

		public int getCenterX() {
			// Integer midpoint: 450 and 630 give 540.
			return (leftX + rightX) / 2;
		}

		public int getCenterY() {
			return (topY + bottomY) / 2;
		}

		public int getNum() {
			return num;
		}

		/**
		 * Any state other than CHECK or WARNING shows the normal image.
		 */
		public void setPointState(int state) {
			if (state == STATE_CHECK) {
				image.setBackgroundResource(R.drawable.gesture_mima_on);
			} else if (state == STATE_WARNING) {
				image.setBackgroundResource(R.drawable.gesture_mima_wrong);
			} else {
				image.setBackgroundResource(R.drawable.gesture_mima_nor);
			}
		}
	}
}
