/*
 * Serves pages straight from the given list, kept by reference, so the page count is the list's
 * size at the time of the call.
 */
package com.bribetor.icity.ui.JointCard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 标签页: one page per fragment of the list, in its order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// position must lie within the list.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
