/*
 * Lists the transit ways of a BusRouteResult, one row per BusPath. Each row has a title and
 * description built by AMapUtil and, when there is one, the first boarding station. Tapping a row
 * opens BusTransferInfoActivity with that path and the whole route result as extras.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.amap.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘方案列表: one row per way of the route result (lines taken, time and distances); a tap opens
 * its details in BusTransferInfoActivity.
 */
public class BusResultListAdapter extends BaseAdapter {

	private Context context;
	private BusRouteResult mBusRouteResult;
	private List<BusPath> mBusPathList;

	public BusResultListAdapter(Context context, BusRouteResult busRouteResult) {
		this.context = context;
		this.mBusRouteResult = busRouteResult;
		// A null result or a null path list gives an empty list, so the adapter shows no rows and
		// needs no further null checks.
		this.mBusPathList = busRouteResult != null && busRouteResult.getPaths() != null
				? busRouteResult.getPaths() : new ArrayList<BusPath>();
	}

	@Override
	public int getCount() {
		return mBusPathList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBusPathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are recycled; the holder keeps the three text views so findViewById runs only
		// once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.new2_smart_bus_transfer_lines_item_layout, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_title_text);
			holder.des = (TextView) convertView.findViewById(R.id.item_parame_text);
			holder.bus_arrive_info = (TextView) convertView.findViewById(R.id.bus_arrive_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener captures this row's path. The listener is replaced on every
		// bind, so a recycled row opens the path it currently shows.
		final BusPath item = mBusPathList.get(position);
		holder.title.setText(AMapUtil.getBusPathTitle(item));
		holder.des.setText(AMapUtil.getBusPathDes(item));
		String station = AMapUtil.getFirstBusStation(item);
		// An empty station string hides the boarding line instead of showing a bare " 上车".
		if (station.length() > 0) {
			holder.bus_arrive_info.setVisibility(View.VISIBLE);
			holder.bus_arrive_info.setText(station + " 上车");
		} else {
			holder.bus_arrive_info.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BusTransferInfoActivity.class);
				intent.putExtra("bus_path", item);
				// The whole route result travels with the chosen path so the detail page has both.
				intent.putExtra("bus_result", mBusRouteResult);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView des;
		TextView bus_arrive_info;
	}
}
