package com.cyvotix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * 基类: the TV module's tab fragments. The view is kept once built, so that onCreateView hands it
 * back (returns null the first time: the subclass inflates it). Cache and settings go through the
 * module's BaseActivity that shows the fragment.
 */
public class BaseFragment extends Fragment {

	protected View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView != null && contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * 加载缓存参数
	 */
	protected void loadCache() {
		((BaseActivity) getActivity()).loadCache();
	}

	protected void savaInitParams(Map map) {
		((BaseActivity) getActivity()).savaInitParams(map);
	}
}
