/*
 * Shows a two-pane picker of highway entrances and exits and returns the chosen station to the
 * caller. DataAsyncTask fetches the data once, fills leftList with areas and preloads rightList
 * with the first area's stations. Tapping an area refills rightList from that area's nested "data"
 * list and moves the highlight held in oldPosition. Tapping a station packs its fields into a
 * result Intent whose code depends on the "from" extra, then finishes. Both adapters read the
 * shared lists directly, so the lists are changed in place and then notified.
 */
package com.bribetor.icity.ui.traffic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 高速出入口选择
 */
public class SpeedInOutSelectActivity extends BaseActivity {
	private TextView centerTitle,shareButton;
	private BaseActivity context;
	private ListView leftLv,rightLv;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	/**
	 * Each element is an area map with "area_name" and a nested "data" list of station maps;
	 * rightList holds the station maps of the selected area.
	 */
	private List<Map<String,Object>> leftList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> rightList = new ArrayList<Map<String,Object>>();
	/**
	 * Index of the highlighted area; it starts at 0, so the first row is highlighted as soon as
	 * data arrives.
	 */
	private int oldPosition;
	private String from = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_in_out_select);
		context = this;
		// Selects the result code used in the station click handler; it may be null if the caller
		// passed no extra.
		from = getIntent().getStringExtra("from");
		initView();
	}
	
	private void initView(){
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		leftLv = (ListView) findViewById(R.id.typeLv);
		rightLv = (ListView) findViewById(R.id.phoneLv);
		shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.GONE);
		centerTitle.setText("高速出入口选择");
		
		leftLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Updated before notifyDataSetChanged so getView repaints the new row as selected
				// and the previous one as plain.
				oldPosition = position;
				leftAdapter.notifyDataSetChanged();
				Map<String,Object> tmp = leftList.get(position);
				// The list is cleared and refilled in place rather than replaced, because
				// RightAdapter reads the rightList field and must see the new contents.
				if(rightList==null){
					rightList = new ArrayList<Map<String,Object>>();
				}else{
					rightList.clear();
				}
				rightList.addAll((List<Map<String,Object>>)tmp.get("data"));
				// Covers the case where no adapter exists yet; otherwise the existing adapter only
				// needs a refresh.
				if(rightAdapter == null){
					rightAdapter = new RightAdapter();
					rightLv.setAdapter(rightAdapter);
				}else{
					rightAdapter.notifyDataSetChanged();
				}
			}
		});

		rightLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> tmp = rightList.get(position);
				String name = StringHelper.convertToString(tmp.get("STATION_NAME"));
				String idNum = StringHelper.convertToString(tmp.get("ID_NUM"));
				String postCode = StringHelper.convertToString(tmp.get("POSTCODE"));
				String lng = StringHelper.convertToString(tmp.get("LNG"));
				String lat = StringHelper.convertToString(tmp.get("LAT"));
				String stationId = StringHelper.convertToString(tmp.get("STATION_ID"));
				// Both branches put the same six extras and differ only in the result code (10001
				// or 10002); any other "from" value sets no result, and the activity still closes.
				if ("10001".equals(from)) {
					Intent it = new Intent();
					it.putExtra("id", stationId);// 站点id
					it.putExtra("noteName", name);// 站点名称
					it.putExtra("idNum", idNum);// 站点类型ID
					it.putExtra("postCode", postCode);// 高速编号
					it.putExtra("lng", lng);// 经度
					it.putExtra("lat", lat);// 纬度
					setResult(10001, it);
				} else if ("10002".equals(from)) {
					Intent it = new Intent();
					it.putExtra("id", stationId);// 站点id
					it.putExtra("noteName", name);// 站点名称
					it.putExtra("idNum", idNum);// 站点类型ID
					it.putExtra("postCode", postCode);// 高速编号
					it.putExtra("lng", lng);// 经度
					it.putExtra("lat", lat);// 纬度
					setResult(10002, it);
				}
				SpeedInOutSelectActivity.this.finish();
			}
		});
		// Lists stay empty, and both panes blank, until this task's onPostExecute runs on the main
		// thread.
		new DataAsyncTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called on destroy because the activity can close while DataAsyncTask is still running,
		// before onPostExecute dismisses the dialog.
		stopLoadingDialog();
	}
	
	/**
	 * Renders leftList by area name and styles each row by comparing its position with
	 * oldPosition.
	 */
	class LeftAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return leftList.size();
		}

		@Override
		public Object getItem(int position) {
			return leftList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LeftHolder holder = null;
			Map<String,Object> cityName =  leftList.get(position);
			// Row views are reused; a new row gets a holder stored as its tag, and a recycled row
			// takes its holder back from the tag.
			if(convertView == null){
				holder = new LeftHolder();
				convertView = View.inflate(context, R.layout.speed_in_out_sel_left, null);
				holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
				holder.leftLine = (TextView) convertView.findViewById(R.id.switch_line);
				holder.bottonLine = (TextView) convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			}else{
				holder = (LeftHolder) convertView.getTag();
			}
			holder.cityName.setText(StringHelper.convertToString(cityName.get("area_name")));
			
			// Both branches set background, text colour and both lines, because a recycled row may
			// still carry the selected style from another position.
			if(oldPosition == position){
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.cityName.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
				holder.leftLine.setVisibility(View.VISIBLE);
				holder.bottonLine.setVisibility(View.VISIBLE);
			}else{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_248_248_248));
				holder.cityName.setTextColor(context.getResources().getColor(R.color.app_title_color));
				holder.leftLine.setVisibility(View.GONE);
				holder.bottonLine.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		class LeftHolder{
			public TextView cityName;
			public TextView leftLine;
			public TextView bottonLine;
		}
	}
	
	class RightAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 rather than failing when rightList is null.
			return rightList == null?0:rightList.size();
		}

		@Override
		public Object getItem(int position) {
			return rightList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RightHolder holder = null;
			Map<String,Object> info =  rightList.get(position);
			if(convertView == null){
				convertView = View.inflate(context, R.layout.speed_in_out_sel_right, null);
				holder = new RightHolder();
				holder.inoutName = (TextView) convertView.findViewById(R.id.inout_name);
				holder.inoutDesc = (TextView) convertView.findViewById(R.id.inout_desc);
				convertView.setTag(holder);
			}else{
				holder = (RightHolder) convertView.getTag();
			}
			// Shows each station's STATION_NAME as the title and DESCRIPTION as the second line.
			holder.inoutName.setText(StringHelper.convertToString(info.get("STATION_NAME")));
			holder.inoutDesc.setText(StringHelper.convertToString(info.get("DESCRIPTION")));
			return convertView;
		}
		
		class RightHolder{
			public TextView inoutName;
			public TextView inoutDesc;
		}
	}
	
	/**
	 * Fetches the area and station data off the main thread and fills both panes when it finishes.
	 */
	private class DataAsyncTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "");
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Any exception leaves this null, which onPostExecute treats as a blank reply and
			// shows the network toast.
			String str = null;
			try {
				IcityDataApi api = new IcityDataApi();
				str = api.getHSRInOutData(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}
		
		@Override
		protected void onPostExecute(String result) {
			dismissLoadingDialog();
			if(StringHelper.isNotBlank(result)){
				Map<String,Object> resMap = JSONUtil.readJsonMapObject(result);
				String resCode = StringHelper.convertToString(resMap.get("res_code"));
				String resMsg = StringHelper.convertToString(resMap.get("res_msg"));
				// A res_code of "0" means success; for example a reply with res_code "1" shows its
				// res_msg instead.
				if("0".equals(resCode)){
					List<Map<String,Object>> list = (List<Map<String,Object>>) resMap.get("data");
					// A missing or empty data list leaves both panes empty with no message.
					if(list!=null&&list.size()>0){
						leftList.addAll(list);
						// Resets the highlight to the first area to match the stations preloaded
						// into rightList below.
						oldPosition = 0;
						if(leftAdapter==null){
							leftAdapter = new LeftAdapter();
							leftLv.setAdapter(leftAdapter);
						}else{
							leftAdapter.notifyDataSetChanged();
						}
						// Preloads the first area's stations so the right pane is filled before
						// any tap.
						rightList.addAll((List<Map<String,Object>>)leftList.get(0).get("data"));
						if(rightAdapter==null){
							rightAdapter = new RightAdapter();
							rightLv.setAdapter(rightAdapter);
						}else{
							rightAdapter.notifyDataSetChanged();
						}
					}
				}else{
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			}else {
				// Reached for an empty or null reply, including when the request threw.
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
