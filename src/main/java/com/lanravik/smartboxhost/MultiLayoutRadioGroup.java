/*
 * Keeps a single selection across RadioButtons nested at any depth; the platform RadioGroup
 * manages only its direct children. After inflation, every RadioButton in the subtree gets one
 * shared listener. When a button becomes checked, all other buttons are unchecked by id and the
 * group's listener is told the new id.
 */
package com.lanravik.smartboxhost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit in nested layouts (for example several rows): checking
 * one unchecks the others and reports its id.
 */
public class MultiLayoutRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId);
	}

	/**
	 * True while uncheckOthers runs, so the unchecks it causes do not re-enter setCheckedId.
	 */
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored; only a button turning on changes the selection.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			setCheckedId(buttonView.getId());
		}
	};

	public MultiLayoutRadioGroup(Context context) {
		super(context);
	}

	public MultiLayoutRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the buttons present when inflation finishes are wired up; buttons added later are
		// not tracked.
		attachButtons(this);
	}

	private void attachButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(mChildListener);
			// When several buttons are checked in the layout, each one found calls setCheckedId in
			// turn. The last one in depth-first order therefore stays checked.
			if (button.isChecked()) {
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachButtons(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		mProtectFromCheckedChange = true;
		uncheckOthers(this, id);
		mProtectFromCheckedChange = false;
		// The listener is called after the flag is cleared, even when the same id was already
		// selected.
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	private void uncheckOthers(View view, int checkedId) {
		if (view instanceof RadioButton) {
			// Buttons are matched by id, so buttons sharing an id count as one and none of them is
			// unchecked.
			if (view.getId() != checkedId) {
				((RadioButton) view).setChecked(false);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				uncheckOthers(group.getChildAt(i), checkedId);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}
}
