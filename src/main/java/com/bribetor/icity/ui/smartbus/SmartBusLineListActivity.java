/*
 * Shows the bus lines that serve one station, whose name arrives as the "station_name" intent
 * extra. onCreate builds the views and starts GetStaionsNameListTask, which fetches the lines in
 * the background and replaces the shared lines list. mHandler moves the work to the UI thread:
 * message 1 shows the loading dialog and message 0 hides it, updates the count title and binds
 * LinesAdapter. Tapping a row opens SmartBusLineInfoActivity for that line, and the map button
 * opens SmartBusAMapActivity with stationInfo, the space-separated list of distinct line names.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

@SuppressLint("HandlerLeak")
public class SmartBusLineListActivity extends BaseActivity {
	private static final String TAG="BusLineListActivity";
	
	private BaseActivity context;
	private ListView lineList;
	private LinesAdapter linesAdapter;
	private LayoutInflater mInflater;
	private TextView listTitle;
	private TextView topTitle;
	private TextView toMap;
	
	/**
	 * Both start empty so the map button still passes a non-null stationInfo if it is pressed
	 * before the task finishes.
	 */
	private String stationName="";
	private String stationInfo="";
	
	/**
	 * The same list backs the adapter, the title count and the row click handler, and
	 * onPostExecute swaps in the fetched list.
	 */
	private List<Map<String, Object>> lines = new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android only accepts window features before content is set, so this must come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_bus_line_list);
		context = this;
		mInflater = (LayoutInflater) context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		
		stationName=getIntent().getStringExtra("station_name");
		
		initView();
		Log.e(TAG, "----"+Cache.LOCATION_LATITUDE +"  "+Cache.LOCATION_LONGITUDE);
		new GetStaionsNameListTask().execute(new String[] { stationName });
		
	}

	private void initView(){
		topTitle = (TextView)findViewById(R.id.centerTitle);
		toMap = (TextView) findViewById(R.id.shareButton);
		listTitle = (TextView) findViewById(R.id.line_list_title);
		lineList = (ListView) findViewById(R.id.line_list);
		topTitle.setText(stationName+"站");
		toMap.setText(getResources().getString(R.string.to_map_txt));
		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes lines directly, which works because LinesAdapter shows
				// lines in the same order with no filtering.
				Map<String,Object> map=lines.get(position);
				Intent intent = new Intent();
				intent.putExtra("lineNo", StringHelper.convertToString(map.get("LINE_NO")));
				intent.putExtra("lineName", StringHelper.convertToString(map.get("LINE_NAME")));
				intent.putExtra("isUpDown", StringHelper.convertToString(map.get("LINE_IS_UPDOWN")));
				intent.putExtra("stationName", stationName);
				intent.setClass(context, SmartBusLineInfoActivity.class);
				startActivity(intent);
			}
		});
		
		toMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SmartBusAMapActivity.class);
				intent.putExtra("stationInfo", stationInfo);
				intent.putExtra("stationName", stationName);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		context.stopLoadingDialog();
	}
	
	class GetStaionsNameListTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
		
		@SuppressWarnings("unchecked")
		@Override
		protected  List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetStaionsNameListTask", "doInBackground..." + params[0]);
			// Called on the worker thread, but mHandler was created on the main thread, so the
			// dialog is started there.
			mHandler.sendEmptyMessage(1);
			IcityDataApi api = new IcityDataApi();
			String stationName = params[0];
			List<Map<String, Object>> stations = null;
			try {
				// Only res_code "0" yields a list; any other code, or any exception thrown here,
				// leaves stations null, which onPostExecute handles as "nothing found".
				Map<String, Object> result = api.getLinesListByStation(getUserId_2(), getUserAccount(), stationName);
				String resultCode = StringHelper.convertToString(result.get("res_code"));
				if (StringUtils.isNotBlank(resultCode)&&"0".equals(resultCode)) {
					stations = (List<Map<String, Object>>) result.get("bus_lines_list");
				}else {
					Log.e("GetStaionsNameListTask", StringHelper.convertToString(result.get("res_msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return stations;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// Emptying the old list first means a failed fetch leaves an empty list, so the title
			// count drops to 0.
			if(lines==null){
				lines = new ArrayList<Map<String,Object>>();
			}else{
				lines.clear();
			}
			if(result != null){
				Map<String, String> maps=new HashMap<String, String>();
				maps.put("bus_lines_list", result.toString());
				// Passes the fetched list as text under the key "bus_lines_list" to the inherited
				// savaInitParams.
				savaInitParams(maps);
				lines = result;
				stationInfo="";
				int lineCount=0;
				Set<String> seenNames=new HashSet<String>();
				// Collect distinct line names, five per row
				for(Map<String,Object> line: lines){
					String lineName=StringHelper.convertToString(line.get("LINE_NAME"));
					// A name is skipped only if exactly the same name has already been added.
					if(!seenNames.add(lineName)){
						continue;
					}
					stationInfo=stationInfo+" "+StringHelper.convertToString(line.get("LINE_NAME"));
					lineCount++;
					if(lineCount!=0 && lineCount%5==0){
						stationInfo=stationInfo+"\n";
					}
				}
				
			}
			else{
				// Shown when the request failed or returned no list.
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~", Toast.LENGTH_SHORT).show();
			}
			// Sent after both branches, so the dialog always closes and the list refreshes, even
			// when empty.
			mHandler.sendEmptyMessage(0);
		}
		
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dismissLoadingDialog();
				// The string resource takes the line count as its format argument.
				listTitle.setText(context.getResources().getString(R.string.bus_line_list_txt,lines.size()));
				// The adapter is created once; later results only trigger notifyDataSetChanged,
				// and it reads the lines field afresh each time.
				if(linesAdapter==null){
					linesAdapter=new LinesAdapter();
					lineList.setAdapter(linesAdapter);
				}else {
					linesAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				startLoadingDialog(context, null);
				break;
			default:
				break;
			}
		}
	};
	
	class LinesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return lines==null?0:lines.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position outside the list instead of throwing.
			if(lines!=null&&lines.size()>0&&lines.size()>position){
				return lines.get(position);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LinesHolder holder;
			Map<String,Object> map=lines.get(position);
			if(convertView == null ) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(R.layout.smart_bus_lines_list_item_layout, null);
				holder.lineName = (TextView) convertView.findViewById(R.id.lineName);
				holder.lineInfo = (TextView) convertView.findViewById(R.id.lineInfo); 
				holder.typeImg = (ImageView) convertView.findViewById(R.id.type_img);
				convertView.setTag(holder);
			}
			else {
				holder = (LinesHolder) convertView.getTag();
			}    
			// Recycled rows are reused, so the type icon is hidden on every bind, not only when
			// the row is first inflated.
			holder.typeImg.setVisibility(View.GONE);
			holder.lineName.setText(StringHelper.convertToString(map.get("LINE_NAME")));
			// The line text is built from the first and last station names through a format string
			// resource.
			holder.lineInfo.setText(context.getResources().getString(R.string.smart_bus_line_info_txt,
					StringHelper.convertToString(map.get("LINE_STATION_FIRST")),StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
			return convertView;
		}
		
		private class LinesHolder{
			private TextView lineName;
			private TextView lineInfo;
			private ImageView typeImg;
		}
		
	}
	
}
