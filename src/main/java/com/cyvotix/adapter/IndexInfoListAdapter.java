/*
 * Outer RecyclerView adapter for the index page. Each column map gives a title from showName and a
 * nested vertical list of its movieList. When showType is "2" the nested list is filled by
 * IndexTwoAdapter, otherwise by IndexThreeAdapter. The nested list has nested scrolling turned off
 * so that only the outer list scrolls.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页栏目: one block per column of the index (showName), its films (movieList) in rows of two
 * wide posters when showType is "2", else in rows of three.
 */
public class IndexInfoListAdapter extends RecyclerView.Adapter<IndexInfoListAdapter.ViewHolder> {

	private Context context;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> dataList;

	public IndexInfoListAdapter(Context context, List<Map<String, Object>> dataList) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getItemCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.index_info_list_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.title = (TextView) view.findViewById(R.id.index_info_title);
		viewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.index_info_recycler);
		// Each nested list gets its own vertical layout manager, created once per holder.
		viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// the outer list scrolls
		viewHolder.recyclerView.setNestedScrollingEnabled(false);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		Map<String, Object> column = dataList.get(position);
		viewHolder.title.setText("" + column.get("showName"));
		// Unchecked cast: movieList must hold a List of Maps, or binding fails with
		// ClassCastException.
		List<Map<String, Object>> movies = (List<Map<String, Object>>) column.get("movieList");
		if (movies == null) {
			// A missing movieList shows an empty block instead of failing.
			movies = new ArrayList<Map<String, Object>>();
		}
		// Comparing through "" matches both the string "2" and the number 2 from parsed data.
		if ("2".equals("" + column.get("showType"))) {
			// A new inner adapter is created on every bind, replacing the one used by the recycled
			// holder.
			viewHolder.recyclerView.setAdapter(new IndexTwoAdapter(context, movies));
		} else {
			viewHolder.recyclerView.setAdapter(new IndexThreeAdapter(context, movies));
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		RecyclerView recyclerView;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
