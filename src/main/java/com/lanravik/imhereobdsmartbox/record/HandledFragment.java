/*
 * Base for tab fragments that tell their host activity which one is in front. The host is captured
 * in onCreate, the visible-to-user hint is stored, and onStart reports the fragment as selected
 * when that hint is true. Subclasses answer the host's edit-button queries.
 */
package com.lanravik.imhereobdsmartbox.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类
 */
public abstract class HandledFragment extends Fragment {
	private boolean isFrontVisible;//控制此Fragment是否为当前可视的

	protected HandledInterface mBackHandledInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A host of the wrong type fails here at creation, before onStart calls the host.
		if (!(getActivity() instanceof HandledInterface)) {
			throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
		} else {
			this.mBackHandledInterface = (HandledInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isFrontVisible) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}

	/**
	 * 此方法可以判断此Fragment是否可视
	 *
	 * @param isVisibleToUser  可视为true
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The hint can be set before the fragment starts, so it is stored here and acted on in
		// onStart.
		isFrontVisible = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 当点击主页面的右上角编辑按钮时，通知到相应的Fragment
	 *
	 * @return true 如果需要当点击了本地回放Fragment的编辑按钮后相应变换按钮上的文字；否则为false
	 */
	public abstract boolean onWigdetClick();

	/**
	 * 当前是否是编辑模式
	 *
	 * @return true为是; 否则为否
	 */
	public abstract boolean getIsEdit();

	/**
	 * 是否需要显示编辑按钮
	 *
	 * @return true 显示; 否则为否
	 */
	public abstract boolean isShowEdit();
}
