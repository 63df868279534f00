/*
 * Lists saved bus reminders from the SharedPreferences file "ic_smart_bus_new_remind_info" and
 * lets the user switch each one on or off, add one, or open one for editing. getRemindLines
 * refills remindList from keys "remind_1" through "remind_N", where N is the stored "remind_size".
 * onResume reloads the list and refreshes the adapter, which holds that same list object. The
 * footer button starts the line search screen as request 1, and tapping a row opens the detail
 * screen with its zero-based position as request 2. Toggling a switch updates the entry, writes it
 * back under its 1-based key and sends the "com.icity.remind.modify" broadcast.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/****
 * 提醒
 * ***/
@SuppressLint("HandlerLeak")
public class New2SmartBusRemindFragment extends Fragment {
	private View view;
	private BaseActivity context;
	private LayoutInflater mInflater;

	private ListView remindListView;
	private View footerView;
	private TextView addRemindBtn;
	private RedminAdapter redminAdapter;

	/**
	 * A Rep value that equals one of these strings exactly is shown as "工作日" or "每天"; they use the
	 * same names, order and commas that New2SmartBusRemindDayActivity builds.
	 */
	private String wordDay = "星期一,星期二,星期三,星期四,星期五";
	private String everyDay = "星期一,星期二,星期三,星期四,星期五,星期六,星期日";

	/**
	 * RedminAdapter.lines refers to this same list, and getRemindLines clears and refills it in
	 * place, so notifyDataSetChanged is enough to show reloaded data.
	 */
	private List<Map<String, Object>> remindList = new ArrayList<>();
	
	private RelativeLayout black_frame;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// view must be assigned before initView, because initView looks up its widgets inside it.
		view = inflater.inflate(R.layout.fragment_new2_smart_bus_remind, null);
		context = (BaseActivity) getActivity();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		return view;
	}
	

	public void fragmentHiddenOrShow(boolean flag) {
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads on every resume, which includes coming back from the add and edit screens.
		getRemindLines();
		if(redminAdapter==null){
			// The first resume creates the adapter; later resumes only notify it, since the list
			// object stays the same.
			redminAdapter = new RedminAdapter(remindList, true);
			remindListView.setAdapter(redminAdapter);
		}else{
			redminAdapter.notifyDataSetChanged();
		}
		// black_frame sits in the footer and is shown only when there are no reminders to list.
		if (remindList != null && remindList.size() > 0) {
			black_frame.setVisibility(View.GONE);
		} else {
			black_frame.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		remindListView = (ListView) view.findViewById(R.id.remind_list);
		footerView = mInflater.inflate(R.layout.new2_smart_bus_add_remind_footer_layout, null);
		addRemindBtn = (TextView) footerView.findViewById(R.id.add_remind_btn);
		black_frame = (RelativeLayout) footerView.findViewById(R.id.black_frame);
		black_frame.setVisibility(View.GONE);
		// isSelectable false keeps the footer out of item clicks, so onItemClick positions index
		// remindList directly.
		remindListView.addFooterView(footerView, null, false);
		addRemindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.viewClick(context, "Event_Bus_Outdoor_Click");
				Intent intent = new Intent(context, New2SmartBusRemindLineSearchActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		remindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("isEdit", "1");
				// The zero-based position is sent as a string; the stored key for that entry is
				// "remind_" plus position + 1.
				intent.putExtra("editRemindPos", position + "");
				intent.setClass(context, New2SmartBusRemindLineDetailActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both result codes reload the list from preferences, and onResume reloads and refreshes
		// the list again when the fragment comes back.
		if (requestCode == 1 && resultCode == 1) {

			getRemindLines();
		} else if (requestCode == 2 && resultCode == 1) {
			getRemindLines();
		}
	}

	class RedminAdapter extends BaseAdapter {
		List<Map<String, Object>> lines;
		boolean isHistory = false;

		public RedminAdapter(List<Map<String, Object>> lines, boolean isHistory) {
			this.lines = lines;
			this.isHistory = isHistory;
		}

		@Override
		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		public Object getItem(int position) {
			Object o = null;
			if (lines != null && lines.size() > 0) {
				if (lines.size() > position) {
					o = lines.get(position);
				}
			}
			return o;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinesHolder holder = null;
			final Map<String, Object> map = lines.get(position);
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.new_smart_bus_remind_item_layout, null);
				holder.remindTitle = (TextView) convertView.findViewById(R.id.remind_title);
				holder.remindInfo = (TextView) convertView.findViewById(R.id.remind_info);
				holder.swtichBtn = (ImageView) convertView.findViewById(R.id.switch_btn);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.remindTitle.setText(context.getResources().getString(R.string.smart_bus_new_remind_title_txt,
					StringHelper.convertToString(map.get("lineName")),
					StringHelper.convertToString(map.get("stationName"))));
			String remindDayString = StringHelper.convertToString(map.get("Rep"));
			if (wordDay.equals(remindDayString)) {
				remindDayString = "工作日";
			} else if (everyDay.equals(remindDayString)) {
				remindDayString = "每天";
			} else {
				// For any other set of days, the first name is kept whole and each later one is
				// cut to its third character, so "星期一,星期三,星期六" becomes "星期一,三,六".
				String[] splitDay = remindDayString.split(",");
				remindDayString = "";
				for (int i = 0; i < splitDay.length; i++) {
					if ("".equals(remindDayString)) {
						remindDayString = splitDay[i];
					} else {
						remindDayString += ("," + splitDay[i].substring(2, 3));
					}
				}

			}
			holder.remindInfo.setText(context.getResources().getString(R.string.smart_bus_new_remind_info_txt,
					remindDayString, StringHelper.convertToString(map.get("startTime")),
					StringHelper.convertToString(map.get("endTime"))));

			if ("1".equals(StringHelper.convertToString(map.get("isRemind")))) {
				holder.swtichBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_on);
			} else {
				holder.swtichBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_off);
			}
			// The final copy lets the click listener change this row's switch image without a full
			// list refresh.
			final LinesHolder clickHolder = holder;
			holder.swtichBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// map and remindList.get(position) are the same object, because lines is
					// remindList, so the put below also changes the value this check reads on the
					// next tap.
					if ("1".equals(StringHelper.convertToString(map.get("isRemind")))) {
						context.viewClick(context, "Event_Bus_Outdoor_Close");
						remindList.get(position).put("isRemind", "0");
						clickHolder.swtichBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_off);
					} else {
						context.viewClick(context, "Event_Bus_Outdoor_Open");
						remindList.get(position).put("isRemind", "1");
						clickHolder.swtichBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_on);
					}
					// Saves before broadcasting, so anything that reads the preferences after the
					// broadcast sees the new isRemind value.
					saveRemindLineInfo(position);
					Intent intentBroadCast = new Intent();
					intentBroadCast.setAction("com.icity.remind.modify");
					context.sendBroadcast(intentBroadCast);
				}
			});
			return convertView;
		}

		private class LinesHolder {
			private TextView remindTitle;
			private TextView remindInfo;
			private ImageView swtichBtn;
		}
	}

	/****
	 * 存储提醒线路
	 * 
	 * @param position
	 *            选中修改位置 ***/
	private void saveRemindLineInfo(int position) {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// Position p is stored under "remind_" + (p + 1), the 1-based key that getRemindLines
		// reads; remind_size is left unchanged.
		ed.putString("remind_" + (position + 1), JSONUtil.writeMapJSON(remindList.get(position)));
		ed.commit();
	}

	private void getRemindLines() {
		SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing has been saved, so the loop does not run and the list stays
		// empty.
		int historySize = sp.getInt("remind_size", 0);
		if (remindList != null) {
			remindList.clear();
		} else {
			remindList = new ArrayList<>();
		}
		for (int i = 1; i <= historySize; i++) {
			String info = sp.getString("remind_" + i, null);
			// Missing keys are skipped, so the list can be shorter than remind_size.
			if (info != null) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(info);
				remindList.add(map);
			}
		}

	}

}
