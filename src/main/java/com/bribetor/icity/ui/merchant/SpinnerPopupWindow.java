/*
 * Inflates spinner_popupwindow_layout into a full-screen popup whose ListView shows list_string
 * through NormalSpinnerAdapter. Callers fill the list with addData and empty it with clerarData;
 * each call refreshes the list. Item picks and taps on myTvLi go to the two callbacks passed to
 * the constructor.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bribetor.icity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup with one list of choices: a pick goes to AdapterItemClick with its position
 * and text; a tap on the background dismisses it and tells LayoutBackgroundClick.
 */
public class SpinnerPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private Context mContext;
	private NormalSpinnerAdapter mAdapter;
	private ListView mListView;
	/**
	 * The adapter reads this same list, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<String> list_string = new ArrayList<String>();
	private AdapterItemClick adapterItemClick;
	private LayoutBackgroundClick layoutBackgroundClick;

	public SpinnerPopupWindow(Context context, AdapterItemClick adapterItemClick,
			LayoutBackgroundClick layoutBackgroundClick) {
		super();
		this.mContext = context;
		this.adapterItemClick = adapterItemClick;
		this.layoutBackgroundClick = layoutBackgroundClick;
		// Both callbacks are called without a null check, so neither may be null.
		init();
	}

	private void init() {
		// Inflated with no parent, so the layout params of the root are not applied.
		View view = LayoutInflater.from(mContext).inflate(R.layout.spinner_popupwindow_layout, null);
		setContentView(view);
		// Not focusable, so the back key stays with the screen underneath, which closes the popup.
		setFocusable(false);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mListView = (ListView) view.findViewById(R.id.menu_lv);
		LinearLayout myTvLi = (LinearLayout) view.findViewById(R.id.myTvLi);
		myTvLi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the callback runs, so the callback sees it already
				// closed.
				dismiss();
				layoutBackgroundClick.layoutClick();
			}
		});
		mAdapter = new NormalSpinnerAdapter(mContext, list_string);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void addData(String string_content) {
		list_string.add(string_content);
		mAdapter.notifyDataSetChanged();
	}

	public void clerarData() {
		list_string.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup stays open after a pick; dismissing it is left to the callback.
		adapterItemClick.itemClick(position, list_string.get(position));
	}
}
