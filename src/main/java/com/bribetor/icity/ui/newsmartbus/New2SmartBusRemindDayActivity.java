/*
 * Lets the user pick which weekdays a reminder repeats on and hands that choice back to the
 * caller. onCreate reads the day names from the "moreRepValue" extra, and initDayData turns them
 * into the seven Dayselected flags. The adapter shows a check image for each set flag, and tapping
 * a row flips its flag and redraws the list. The footer button rebuilds the comma-separated string
 * from the flags in Monday-to-Sunday order and returns it with result code 1.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;

public class New2SmartBusRemindDayActivity extends BaseActivity {
	private BaseActivity context;
	private LayoutInflater mInflater;
	ListView day_list;
	TextView ok_btn;
	private View footerView;
	private DistanceAdapter distanceAdapter;
	private ArrayList<String> list = new ArrayList<String>();
	private String moreRepValue;
	/**
	 * Parallel to list: index i is selected when the day at list.get(i) is; initDayData clears
	 * these initial values and sets them again from moreRepValue.
	 */
	private boolean[] Dayselected = new boolean[] { true, true, true, true, true, false, false };
	
	private TextView topTitle;
	private TextView  shareBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_remind_day_layout);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Expected to be a comma-separated list of the day names used in initDayData, and it must
		// be read before initView, which splits it to seed the selections.
		this.moreRepValue=this.getIntent().getStringExtra("moreRepValue");
		initView();
	}

	private void initView() {
		topTitle=(TextView) this.findViewById(R.id.centerTitle);
		shareBtn=(TextView) this.findViewById(R.id.shareButton);
		topTitle.setText("重复提醒");
		shareBtn.setVisibility(View.GONE);
		day_list = (ListView) findViewById(R.id.day_list);
		footerView = mInflater.inflate(R.layout.new2_smart_bus_add_remind_day_footer_layout, null);
		ok_btn = (TextView) footerView.findViewById(R.id.ok_btn);
		// Passing false for isSelectable keeps the footer from acting as a list item, so
		// onItemClick positions range only over the seven day rows and index Dayselected directly.
		day_list.addFooterView(footerView, null, false);

		// Runs before the adapter is built so list and Dayselected are already filled when the
		// ListView first asks for rows.
		initDayData();
		distanceAdapter = new DistanceAdapter();
		day_list.setAdapter(distanceAdapter);
		day_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Dayselected[position]) {
					Dayselected[position] = false;
				} else {
					Dayselected[position] = true;
				}
				distanceAdapter.notifyDataSetChanged();
			}

		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds moreRepValue from the current flags, so the returned string reflects
				// the user's toggles rather than the incoming extra.
				getDay();
				Log.e("-----moreRepValue-------:", moreRepValue);
				Intent intent=new Intent();
				intent.putExtra("moreRepValue", moreRepValue);
				setResult(1, intent);
				finish();
			}
		});

	}

	/**
	 * Joins the selected day names with commas in list order and no leading comma; for example,
	 * flags set at indexes 0 and 2 give "星期一,星期三", and no flags give an empty string.
	 */
	private void getDay() {
		moreRepValue = "";
		for (int i = 0; i < Dayselected.length; i++) {
			if (Dayselected[i]) {
				if ("".equals(moreRepValue))
					moreRepValue = list.get(i);
				else
					moreRepValue += ("," + list.get(i));
			}
		}
	}

	private void initDayData() {
		list.add("星期一");
		list.add("星期二");
		list.add("星期三");
		list.add("星期四");
		list.add("星期五");
		list.add("星期六");
		list.add("星期日");

		// For example, "星期一,星期三" splits into two names, while an empty string splits into one
		// empty element, which the loop below skips so that no day is set.
		String[] splitDay = moreRepValue.split(",");
		for (int i = 0; i < Dayselected.length; i++) {
			Dayselected[i] = false;
		}
		for (int i = 0; i < splitDay.length; i++) {
			if (!"".equals(splitDay[i]))
				Dayselected[weekToInt(splitDay[i])] = true;
		}

	}

	/**
	 * Maps a day name to its index in list; any string other than the seven names falls to the
	 * default and selects index 0.
	 */
	private int weekToInt(String week) {
		int result;
		switch (week) {
		case "星期一":
			result = 0;
			break;
		case "星期二":
			result = 1;
			break;
		case "星期三":
			result = 2;
			break;
		case "星期四":
			result = 3;
			break;
		case "星期五":
			result = 4;
			break;
		case "星期六":
			result = 5;
			break;
		case "星期日":
			result = 6;
			break;
		default:
			result = 0;
		}
		return result;
	}

	class DistanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			Object o = null;
			if (list != null && list.size() > 0) {
				if (list.size() > position) {
					o = list.get(position);
				}
			}
			return o;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinesHolder holder = null;
			String distance = list.get(position);
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new2_smart_bus_remind_day_item_layout, null);
				holder.day_tv = (TextView) convertView.findViewById(R.id.day_tv);
				holder.select_img = (ImageView) convertView.findViewById(R.id.select_img);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.day_tv.setText(StringHelper
					.convertToString(distance));
			// Visibility is set in both branches on every bind, because a recycled row would
			// otherwise keep the previous row's check state.
			if (Dayselected[position]) {
				holder.select_img.setVisibility(View.VISIBLE);
			} else {
				holder.select_img.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class LinesHolder {
			private TextView day_tv;
			private ImageView select_img;

		}

	}
}
