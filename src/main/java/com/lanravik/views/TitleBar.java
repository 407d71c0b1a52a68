/*
 * A RelativeLayout that builds its own three children in code: a left text view, a centered title,
 * and a right-hand horizontal row that collects action buttons. Actions implement the Action
 * interface. addAction picks an image view or a text view depending on whether getDrawable is
 * nonzero, and forwards clicks to performAction. TextAction and ImageAction each fix one side of
 * that choice.
 */
package com.lanravik.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左边返回，中间标题，右边动作按钮
 */
public class TitleBar extends RelativeLayout {

	private TextView mLeftView;
	private TextView mTitleView;
	private LinearLayout mRightLayout;

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = dip(12);
		// The bar is at least 48dp tall, and the left view and the action row take its full
		// height.
		setMinimumHeight(dip(48));

		mLeftView = new TextView(context);
		mLeftView.setGravity(Gravity.CENTER_VERTICAL);
		mLeftView.setPadding(pad, 0, pad, 0);
		mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(mLeftView, lp);

		mTitleView = new TextView(context);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centered on the whole bar, not on the space between the side views, so a
		// long title can overlap them.
		lp.addRule(CENTER_IN_PARENT);
		addView(mTitleView, lp);

		mRightLayout = new LinearLayout(context);
		mRightLayout.setOrientation(LinearLayout.HORIZONTAL);
		mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(mRightLayout, lp);
	}

	/**
	 * Converts dp to pixels and truncates: 12dp at density 1.33125 is 15.975, which becomes 15px.
	 */
	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/** 左边的返回按钮 **/
	public TextView getLeftView() {
		return mLeftView;
	}

	/** 中间的标题 **/
	public TextView getTitleView() {
		return mTitleView;
	}

	/**
	 * 在右边加一个动作按钮
	 * @return TextAction时为TextView，ImageAction时为ImageView
	 */
	public View addAction(final Action action) {
		View view;
		// A nonzero drawable id wins even if getText is also set; 0 means no image.
		if (action.getDrawable() != 0) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(action.getDrawable());
			iv.setScaleType(ImageView.ScaleType.CENTER);
			view = iv;
		} else {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText(action.getText());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// A text action takes the title's color at the moment it is added, so a later title
			// color change does not reach it; style the bar before adding actions.
			tv.setTextColor(mTitleView.getCurrentTextColor());
			view = tv;
		}
		int pad = dip(12);
		view.setPadding(pad, 0, pad, 0);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		// Actions are appended left to right in call order, and this class offers no way to remove
		// one.
		mRightLayout.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

	/**
	 * 标题栏动作
	 */
	public interface Action {
		String getText();

		int getDrawable();

		void performAction(View view);
	}

	/**
	 * 文字动作
	 */
	public static abstract class TextAction implements Action {
		private final String mText;

		public TextAction(String text) {
			mText = text;
		}

		@Override
		public String getText() {
			return mText;
		}

		@Override
		public int getDrawable() {
			return 0;
		}
	}

	/**
	 * 图片动作
	 */
	public static abstract class ImageAction implements Action {
		private final int mDrawable;

		public ImageAction(int drawable) {
			mDrawable = drawable;
		}

		@Override
		public String getText() {
			return null;
		}

		@Override
		public int getDrawable() {
			return mDrawable;
		}
	}
}
