/*
 * A full-screen popup with two lists, a main menu and a second menu, each backed by its own string
 * list. Both lists share one item-click handler that tells them apart by view id and forwards the
 * position and string to the AdapterListItemClick callback. Tapping the background area dismisses
 * the popup and then notifies LayoutBackgroundClick. Menu data is changed only through the add and
 * clear methods, and none of them refreshes an adapter.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bribetor.icity.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerPopupWindowListView extends PopupWindow implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private BaseAdapter mAdapter;
	private ListView mListView;
	private List<String> MainMenu_list_string;

	private BaseAdapter sAdapter;
	private ListView sLKistView;
	private LinearLayout myTvLi;
	private List<String> SecondMenu_list_string;
	private AdapterListItemClick adapterListItemClick;
	private LayoutBackgroundClick layoutBackgroundClick;

	public SpinnerPopupWindowListView(Context context,
			AdapterListItemClick adapterListItemClick,
			LayoutBackgroundClick layoutBackgroundClick) {
		super();
		this.mContext = context;
		MainMenu_list_string = new ArrayList<String>();
		SecondMenu_list_string = new ArrayList<String>();
		this.adapterListItemClick = adapterListItemClick;
		this.layoutBackgroundClick = layoutBackgroundClick;
		init();
	}

	public void setItemClick(AdapterListItemClick adapterListItemClick) {
		this.adapterListItemClick = adapterListItemClick;
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.spinner_listview_layout, null);
		setContentView(view);
		// The popup is not focusable, so it does not take key input from the screen beneath it.
		setFocusable(false);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mListView = (ListView) view.findViewById(R.id.menu_one_lv);
		sLKistView = (ListView) view.findViewById(R.id.menu_two_lv);
		myTvLi = (LinearLayout) view.findViewById(R.id.myTvLi);
		myTvLi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then informs the caller, so the callback runs with the popup
				// already closed.
				dismiss();
				layoutBackgroundClick.layoutClick();
			}
		});
		mAdapter = new NormalSpinnerAdapter(mContext, MainMenu_list_string);
		mListView.setAdapter(mAdapter);
		// Both lists use this object as their listener; onItemClick decides which one fired.
		mListView.setOnItemClickListener(this);

		sAdapter = new NormalSpinnerAdapter(mContext, SecondMenu_list_string);
		sLKistView.setAdapter(sAdapter);
		sLKistView.setOnItemClickListener(this);
	}

	/**
	 * Inserts and shifts later entries down; a position beyond the current size throws
	 * IndexOutOfBoundsException.
	 */
	public void addMainMenuData(String string_content, int position) {
		MainMenu_list_string.add(position, string_content);
	}

	public void addMainMenuData(String string_content) {
		MainMenu_list_string.add(string_content);
	}

	public void addMainMenuData(List<String> list) {
		// A null or empty list is ignored rather than raising an error.
		if (list != null && list.size() != 0) {
			MainMenu_list_string.addAll(list);
		}
	}

	public void addSecondMenuData(String string_content, int position) {
		SecondMenu_list_string.add(position, string_content);
	}

	public void addSecondMenuData(String string_content) {
		SecondMenu_list_string.add(string_content);
	}

	public void addSecondMenuData(List<String> list) {
		if (list != null && list.size() != 0) {
			SecondMenu_list_string.addAll(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.menu_one_lv) {
			adapterListItemClick.mainitemClick(position,
					MainMenu_list_string.get(position));
			// Refreshed after the main callback returns, so second-menu data that the callback
			// changes is redrawn.
			sAdapter.notifyDataSetChanged();
		} else {
			adapterListItemClick.seconditemClick(position,
					SecondMenu_list_string.get(position));
		}
	}

	/**
	 * Does not notify any adapter; the caller must trigger a redraw.
	 */
	public void clearMainListData() {
		MainMenu_list_string.clear();
	}

	public void clearSecondListData() {
		SecondMenu_list_string.clear();
	}
}
