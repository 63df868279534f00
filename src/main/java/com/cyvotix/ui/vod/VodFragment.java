/*
 * Builds the film home tab from the columns already held in Cache.INDEX_MOVIE_LIST and makes no
 * request of its own. onCreateView reuses a view the base fragment hands back. Only on a fresh
 * inflate does it call loadCache and then initView, so the blocks are built once per inflated
 * view. initView adds one block per column to columnsLayout, and showType sets each block's grid,
 * adapter and first-item span. The more link passes the column's fields on as extras to one of
 * three list screens.
 */
package com.cyvotix.ui.vod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotix.R;
import com.cyvotix.adapter.VodOneThreeAdapter;
import com.cyvotix.adapter.VodOneTwoAdapter;
import com.cyvotix.ui.BaseFragment;
import com.cyvotix.utils.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点播: the film columns of the login (Cache.INDEX_MOVIE_LIST), one block each: its name, a
 * "more" link to the column's list screen, and its films with the first one large (showType "2":
 * wide posters two a row, else three a row).
 */
public class VodFragment extends BaseFragment {

	private LinearLayout columnsLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		// A non-null view from the base class means the blocks were already built; building them
		// again would add every column a second time.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.itv_fragment_vod, container, false);
			loadCache();
			initView();
		}
		return contentView;
	}

	private void initView() {
		columnsLayout = (LinearLayout) findViewById(R.id.vod_columns);
		// A null list leaves columnsLayout with no blocks.
		if (Cache.INDEX_MOVIE_LIST != null) {
			for (Map<String, Object> column : Cache.INDEX_MOVIE_LIST) {
				addColumn(column);
			}
		}
	}

	private void addColumn(final Map<String, Object> column) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.itv_column_item, columnsLayout, false);
		((TextView) view.findViewById(R.id.column_title)).setText("" + column.get("showName"));
		view.findViewById(R.id.column_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openColumn(column);
			}
		});

		List<Map<String, Object>> movies = (List<Map<String, Object>>) column.get("movieList");
		if (movies == null) {
			movies = new ArrayList<Map<String, Object>>();
		}
		// showType is compared as text, so the number 2 and the string "2" both give two a row;
		// any other value, including a missing one, gives three.
		final int span = "2".equals("" + column.get("showType")) ? 2 : 3;
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), span);
		// 第一部影片占满一行
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// Example: with span 3, position 0 takes all three cells and positions 1, 2 and 3
				// fill the next row, so the first film stands alone on its row.
				return position == 0 ? span : 1;
			}
		});
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.column_recycler);
		recyclerView.setLayoutManager(gridLayoutManager);
		// With nested scrolling off, this grid takes no part in a parent's scrolling.
		recyclerView.setNestedScrollingEnabled(false);
		// The adapter matches the span: the two-a-row adapter for showType "2", the three-a-row
		// one otherwise.
		if (span == 2) {
			recyclerView.setAdapter(new VodOneTwoAdapter(getActivity(), movies));
		} else {
			recyclerView.setAdapter(new VodOneThreeAdapter(getActivity(), movies));
		}
		columnsLayout.addView(view);
	}

	/**
	 * The column's list screen, chosen by haveChild as the home function keys choose it.
	 */
	private void openColumn(Map<String, Object> column) {
		Intent intent = new Intent();
		// Every extra is a string, so a missing field arrives as the text "null"; the list
		// screen's search bar checks for exactly that.
		intent.putExtra("columnId", "" + column.get("columnId"));
		intent.putExtra("productCode", "" + column.get("productCode"));
		intent.putExtra("title", "" + column.get("showName"));
		intent.putExtra("searchWord", "" + column.get("searchWord"));
		// haveChild "0" opens a plain film list and "1" a screen with one row of child tabs. Any
		// other value, including a missing one ("null"), opens the two-level tab screen.
		if (("" + column.get("haveChild")).equals("0")) {
			intent.setClass(getActivity(), VodListIndexActivity.class);
		} else if (("" + column.get("haveChild")).equals("1")) {
			intent.setClass(getActivity(), VodListChildActivity.class);
		} else {
			intent.setClass(getActivity(), VodListTwoChildActivity.class);
		}
		startActivity(intent);
	}
}
