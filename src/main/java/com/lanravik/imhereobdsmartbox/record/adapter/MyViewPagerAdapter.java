/*
 * Serves a caller-supplied list of fragments as pager pages and labels them from a string-array
 * resource. The fragment list alone decides how many pages there are, and the titles are only
 * looked up by position.
 */
package com.lanravik.imhereobdsmartbox.record.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanravik.imhereobdsmartbox.R;
import com.lanravik.smartboxhost.ProxyApplication;

import java.util.List;

/**
 * 记录仪页的两个 Tab（远程浏览、本地回放），标题取自 record_photo_tab_type
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragmentList;
	private final String[] mTitles;

	public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		mFragmentList = fragmentList;
		// Titles are read once, at construction, through the application context.
		mTitles = ProxyApplication.getAppContext().getResources().getStringArray(R.array.record_photo_tab_type);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions beyond the title array get an empty title. With 3 fragments and 2 titles, for
		// example, page 2 shows no label.
		return position < mTitles.length ? mTitles[position] : "";
	}
}
