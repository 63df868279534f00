/*
 * Turns a list of bus steps into display rows once, in the constructor, so getView only copies two
 * prepared strings into a reused row view. Each step can add up to two rows, the walk first and
 * then the ride, and the rows never change after construction.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.bribetor.icity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 乘车分段信息: the steps of one way in order, a row for each walk (distance, minutes) and each
 * ride (line, where to get on, stops, where to get off).
 */
public class BusSegmentListAdapter extends BaseAdapter {

	private Context context;
	/** each row: title, description */
	private List<String[]> rows = new ArrayList<String[]>();

	public BusSegmentListAdapter(Context context, List<BusStep> steps) {
		this.context = context;
		// A null step list leaves rows empty, so getCount returns 0.
		if (steps == null) {
			return;
		}
		for (BusStep step : steps) {
			RouteBusWalkItem walk = step.getWalk();
			if (walk != null && walk.getDistance() > 0) {
				// Seconds are rounded up to whole minutes: 61 s gives (61 + 59) / 60 = 2, and 60 s
				// gives 1. A walk of zero distance adds no row.
				long minutes = (walk.getDuration() + 59) / 60;
				rows.add(new String[] { "步行" + (int) walk.getDistance() + "米", "约" + minutes + "分钟" });
			}
			RouteBusLineItem line = step.getBusLine();
			if (line != null) {
				String on = line.getDepartureBusStation() != null ? line.getDepartureBusStation().getBusStationName() : "";
				String off = line.getArrivalBusStation() != null ? line.getArrivalBusStation().getBusStationName() : "";
				// The stop count is getPassStationNum() + 1, so a ride passing 3 stations shows
				// 乘坐4站. A missing boarding or alighting station leaves its name empty.
				rows.add(new String[] { line.getBusLineName(),
						on + " 上车 · 乘坐" + (line.getPassStationNum() + 1) + "站 · " + off + " 下车" });
			}
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates its layout and caches the two text views in a holder; a recycled row
		// reuses the holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.bus_segment_list_item_layout, null);
			holder.title = (TextView) convertView.findViewById(R.id.segment_title);
			holder.des = (TextView) convertView.findViewById(R.id.segment_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String[] row = rows.get(position);
		holder.title.setText(row[0]);
		holder.des.setText(row[1]);
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView des;
	}
}
