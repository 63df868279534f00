/*
 * RecyclerView adapter for the orders in one group: each row shows the product or film name and
 * its validity end date from the order map.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotix.R;

import java.util.List;
import java.util.Map;

/**
 * The orders of one order group: the product (or film) ordered and its end date.
 */
public class OrderChildAdapter extends RecyclerView.Adapter<OrderChildAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> dataList;

	public OrderChildAdapter(Context context, List<Map<String, Object>> dataList) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
	}

	@Override
	public int getItemCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.order_child_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.orderName = (TextView) view.findViewById(R.id.order_name);
		viewHolder.period = (TextView) view.findViewById(R.id.order_period);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		Map<String, Object> resInfo = dataList.get(position);
		// 包月订单是产品名，单片订单是影片名
		Object name = resInfo.get("productName") != null ? resInfo.get("productName") : resInfo.get("movieName");
		// If both productName and movieName are missing, the row shows "null".
		viewHolder.orderName.setText("" + name);
		// A missing endTime is likewise shown as "null" after the label.
		viewHolder.period.setText("有效期：" + resInfo.get("endTime"));
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView orderName;
		TextView period;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
