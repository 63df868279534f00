/*
 * Shows a fixed list of six reminder distances and returns the tapped one to the caller.
 * initDistanceData fills list before the adapter is attached. A row tap puts that row's text in
 * the "distacne_vl" extra, sets result code 1 and finishes, so each visit returns a single choice.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;

public class New2SmartBusRemindDistanceActivity extends BaseActivity {
	private BaseActivity context;
	private LayoutInflater mInflater;
	ListView distance_list;
	DistanceAdapter dAdapter;
	private ArrayList<String> list = new ArrayList<String>();
	
	private TextView topTitle;
	private TextView  shareBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new2_smart_bus_remind_distance);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		topTitle=(TextView) this.findViewById(R.id.centerTitle);
		shareBtn=(TextView) this.findViewById(R.id.shareButton);
		topTitle.setText("提醒站距");
		shareBtn.setVisibility(View.GONE);
		
		distance_list = (ListView) findViewById(R.id.distance_list);
		// Fills list before DistanceAdapter is created so getCount sees all six entries on the
		// first layout.
		initDistanceData();
		dAdapter = new DistanceAdapter();
		distance_list.setAdapter(dAdapter);
		distance_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				// The extra key is spelled exactly as written here, and the receiving screen has
				// to read the same key.
				intent.putExtra("distacne_vl", list.get(position));
				setResult(1, intent);
				finish();
			}

		});
	}

	private void initDistanceData() {
		// The order matters: the click position maps straight to this index because the list has
		// no header, and position 0 is drawn with smaller text in getView.
		list.add("即将到站");
		list.add("距离一站");
		list.add("距离两站");
		list.add("距离三站");
		list.add("距离四站");
		list.add("距离五站");
	}

	class DistanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0:list.size();
		}

		/**
		 * A position at or past the end returns null instead of throwing.
		 */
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
				convertView = mInflater.inflate(R.layout.new2_smart_bus_remind_distance_item_layout, null);
				holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.distance_tv.setText(StringHelper.convertToString(distance));
			// Both text sizes are set on every bind so that a view recycled from row 0 does not
			// keep 14dip in another row.
			if(position==0){
				holder.distance_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			}else{
				holder.distance_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			}
			return convertView;
		}

		private class LinesHolder {
			private TextView distance_tv;

		}

	}
}
