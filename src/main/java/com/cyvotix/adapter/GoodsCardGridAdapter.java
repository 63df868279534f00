/*
 * Grid adapter for child goods: each cell shows one map's goodsName. The cell whose position
 * equals childIndex gets the selected background and blue text, and every other cell gets the
 * unselected look.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotix.R;

import java.util.List;
import java.util.Map;

/**
 * 子商品: one cell per child goods (goodsName); the cell at childIndex is shown as chosen.
 */
public class GoodsCardGridAdapter extends android.widget.BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> dataList;
	private int childIndex;

	public GoodsCardGridAdapter(Context context, List<Map<String, Object>> dataList, int childIndex) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.childIndex = childIndex;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView goodsView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goods_card_grid_item, parent, false);
			goodsView = (TextView) convertView.findViewById(R.id.childGoodsName);
			// The tag holds the TextView itself, so recycled cells skip findViewById.
			convertView.setTag(goodsView);
		} else {
			goodsView = (TextView) convertView.getTag();
		}
		// The "" prefix turns a missing goodsName into the text "null" instead of failing.
		goodsView.setText("" + dataList.get(position).get("goodsName"));
		// Both branches set the background and colour because a recycled cell may still carry the
		// other state.
		if (position == childIndex) {
			goodsView.setBackgroundResource(R.drawable.goods_card_select);
			goodsView.setTextColor(Color.parseColor("#3285FF"));
		} else {
			goodsView.setBackgroundResource(R.drawable.goods_card_unselect);
			goodsView.setTextColor(Color.parseColor("#6c6c6c"));
		}
		return convertView;
	}
}
