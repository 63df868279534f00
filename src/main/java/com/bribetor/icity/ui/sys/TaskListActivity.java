/*
 * Task screen that lists open tasks in a header block and finished tasks in the main list, both
 * loaded from IcityDataApi.getTaskList. onCreate starts the first load, and onResume reloads on
 * every later return, skipping its first call through isFirst. A successful response marks the
 * user as signed in, refills the two list fields the adapters hold, builds the header once and
 * afterwards only notifies the adapters. Tapping a row opens TaskInfoActivity with a task URL
 * whose finish parameter depends on which list the row came from.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.TaskInfoActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务界面
 */
public class TaskListActivity extends BaseActivity{
 	private BaseActivity context;
 	private ListView alreadyListView;
 	private TextView centerTitle;
 	private TextView shareButton;
 	/**
 	 * Adapter for the main list of finished tasks, created on the first successful load.
 	 */
 	private TastAdapter adapter;
 	/**
 	 * Adapter for the open-task list inside the header.
 	 */
 	private TastAdapter todayAdapter;
 	/**
 	 * These same instances are handed to the adapters, so they are refilled in place rather than
 	 * reassigned.
 	 */
 	private List<Map<String, Object>> alreadyList = new ArrayList<Map<String,Object>>();
 	private List<Map<String, Object>> todayList = new ArrayList<Map<String,Object>>();
 	private LayoutInflater mInflater;
 	/**
 	 * Non-null once the first successful load has added it, which keeps later loads from adding a
 	 * second header.
 	 */
 	private View headerView;
 	/**
 	 * Lets onResume skip the call that follows onCreate, since onCreate already starts a load.
 	 */
 	private boolean isFirst = true;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list_layout);
		this.context = this;
		mInflater = context.getLayoutInflater();
		initView();
 		// The first load that succeeds builds the header. onResume skips its first call because
 		// this load already covers it.
 		new GetTradeListAsync("1").execute();
	}
 
 	/**初始化布局*/
	private void initView() { 
 		alreadyListView = (ListView)findViewById(R.id.already_list_view);
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		shareButton = (TextView)findViewById(R.id.shareButton);
		
		centerTitle.setText("任务");
		shareButton.setVisibility(View.GONE);
		
 		alreadyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//位置0是HeaderView
				if(position < 1){
					return;
				}
				Map<String, Object> itemDetailMap = alreadyList.get(position-1);
				
				String taskCode = StringHelper.convertToString(itemDetailMap.get("TASK_CODE"));
				String taskName = StringHelper.convertToString(itemDetailMap.get("TASK_NAME"));
				
				String url = Configuration.getTaskInfoUrl();
				
				// The URL becomes the task info base plus ?taskCode= with the code and &finish=0
				// for rows in this list.
				url += "?taskCode=" + taskCode ;
				url += "&finish=0" ;
				
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("httpurl", url);
				b.putString("title", taskName);
				
				i.putExtras(b);
				i.setClass(context, TaskInfoActivity.class);
				startActivity(i);
			}
		});
  	} 
 	 
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirst){
			isFirst = false;
		}else{
			// Reloads whenever the screen returns, for example after visiting a task page.
			new GetTradeListAsync("0").execute();
		}
 	}
 
	/**初始化HeaderView布局,绑定控件和数据*/
	private void initHeaderView(){
		headerView = mInflater.inflate(R.layout.task_list_header_layout, null);
		TextView todayTitleTv = (TextView)headerView.findViewById(R.id.today_title_tv);
		TextView alreadyTitleTv = (TextView)headerView.findViewById(R.id.already_title_tv);
		NoScrollListView todayListView = (NoScrollListView)headerView.findViewById(R.id.today_list_view);
		
		// Titles are filled from the list sizes at the moment the header is built; later loads
		// refresh the rows through todayAdapter but do not rewrite these counts.
		todayTitleTv.setText(getResources().getString(R.string.task_today_title_txt, todayList.size() ));
		alreadyTitleTv.setText(getResources().getString(R.string.task_already_title_txt, alreadyList.size() ));
		todayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The inner list has no header, so position maps straight to todayList; these rows
				// send finish=1.
				Map<String, Object> itemDetailMap = todayList.get(position);
				
				String taskCode = StringHelper.convertToString(itemDetailMap.get("TASK_CODE"));
				String taskName = StringHelper.convertToString(itemDetailMap.get("TASK_NAME"));
				
				String url = Configuration.getTaskInfoUrl();
				
				url += "?taskCode=" + taskCode ;
				url += "&finish=1" ;
				
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("httpurl", url);
				b.putString("title", taskName);
				
				i.putExtras(b);
				i.setClass(context, TaskInfoActivity.class);
				startActivity(i);
			}
		});
		
		// initHeaderView runs only while headerView is null, so this branch creates the adapter on
		// the first build.
		if(todayAdapter == null){
			todayAdapter = new TastAdapter(todayList, "00A");
			todayListView.setAdapter(todayAdapter);
		}else{
			todayAdapter.notifyDataSetChanged();
		}
		
		// On the first successful load this runs before setAdapter below. Older ListView versions
		// require headers to be added before the adapter is set.
		alreadyListView.addHeaderView(headerView);
	}
	/**
	 * 加载任务列表内容（今日任务和已完成任务）
	 */
	private class GetTradeListAsync extends AsyncTask<Void, Void, Map<String,Object>>{
		//1:初始化  0:刷新数据
		private String flag = "1";
		public GetTradeListAsync(String flag){
			this.flag = flag;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
 			// Dismissed at the start of onPostExecute before the result is checked, so it closes
 			// on failure too.
 			context.startLoadingDialog(context, null);
		}
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			IcityDataApi service = new IcityDataApi();
			// Stays null if the call throws, and onPostExecute then returns without touching the
			// screen.
			Map<String,Object> map = null;
			try {
				map = service.getTaskList(context.getUserId_2(),context.getUserAccount(),context.getClientVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return map;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			dismissLoadingDialog();
 			// A null or empty result leaves the screen as it was and shows no message.
 			if(null == result || result.isEmpty()){
				return;
			}
 			String res_code = StringHelper.convertToString(result.get("res_code"));
			String res_msg = StringHelper.convertToString(result.get("res_msg"));
			// res_code 0 is success; any other code shows res_msg as a toast.
			if("0".equals(res_code)){
 				Map<String, String> tempParams = new HashMap<String, String>();
 				// Stores is_signin as 00A each time the task list loads successfully.
 				tempParams.put("is_signin", "00A");
				context.savaInitParams(tempParams);
				 
 				List<Map<String,Object>>  todayList = (List<Map<String, Object>>) result.get("not_finish_list");
 				List<Map<String,Object>>  alreadyList = (List<Map<String, Object>>) result.get("finish_list");
 				Map<String,Object>  signMap = (Map<String, Object>) result.get("sign_info");
 				
 				// The lists are replaced whenever the response has them, so only a missing list
 				// keeps the previous rows. They are cleared and refilled in place
 				// because the adapters hold these same instances.
 				if(alreadyList != null){
 					if(TaskListActivity.this.alreadyList != null){
 						TaskListActivity.this.alreadyList.clear();
 					}
 					TaskListActivity.this.alreadyList.addAll(alreadyList);
 				}
 				if(todayList != null){
 					if(TaskListActivity.this.todayList != null){
 						TaskListActivity.this.todayList.clear();
 					}
 					TaskListActivity.this.todayList.addAll(todayList);
 				}
 				
 				// The header is created only once; later loads just notify todayAdapter, which
 				// already holds todayList.
 				if(headerView == null){
 					initHeaderView();
 				}else{
 					if(todayAdapter != null){
 						todayAdapter.notifyDataSetChanged();
 					}
 				}
 				
 				if(adapter == null){
 					// Wraps the field list, not the local one, so later refills show up through
 					// notifyDataSetChanged.
 					adapter = new TastAdapter(TaskListActivity.this.alreadyList, "00B");
 					alreadyListView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
 			}else {
				Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	 /**
	  * Shared by both lists; type 00A is used for the open-task list and 00B for the finished
	  * list.
	  */
	 private class TastAdapter extends BaseAdapter{
		 List<Map<String,Object>> list;
		 String type = "00A";
			 
		private TastAdapter(List<Map<String,Object>>  list,String type) {
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			// Row views are reused through the ViewHolder kept in the view tag, so findViewById
			// runs only when a new row is inflated.
			Map<String,Object> dataSet = list.get(position);
			ViewHolder holder = null;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_task_list_layout, null);
				holder = new ViewHolder();  
				
				holder.taskTitleTv = (TextView) convertView.findViewById(R.id.task_title_tv);
				holder.taskNumTv = (TextView) convertView.findViewById(R.id.task_num_tv);
				holder.taskMsgTv = (TextView) convertView.findViewById(R.id.task_msg_tv);
				holder.taskSelectedImg = (ImageView) convertView.findViewById(R.id.task_selected);
				holder.taskSelectImg = (ImageView) convertView.findViewById(R.id.task_select);
				holder.line = (TextView) convertView.findViewById(R.id.line);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The divider is hidden on the last row only; with 4 rows, position 3 shows no line.
			if(position == getCount()-1){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			// For 00B rows the message and select icon are hidden and the selected icon shown; 00A
			// rows keep the layout's own visibility.
			if(!"00A".equals(type) && "00B".equals(type)) {
				holder.taskMsgTv.setVisibility(View.INVISIBLE);
				holder.taskSelectedImg.setVisibility(View.VISIBLE);
				holder.taskSelectImg.setVisibility(View.INVISIBLE);
			}
			holder.taskTitleTv.setText(StringHelper.convertToString(dataSet.get("TASK_NAME")));
			// Shown as a plus sign followed by the ORANGE_NUM value, so 5 becomes +5.
			holder.taskNumTv.setText(StringHelper.convertToString("+"+ dataSet.get("ORANGE_NUM")));
			
			return convertView;
		} 
		private class ViewHolder {
			public TextView taskTitleTv;
			public TextView taskNumTv;
			public TextView taskMsgTv;
			public ImageView taskSelectedImg;
			public ImageView taskSelectImg;
			public TextView line;
		} 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any loading dialog still open when the screen goes away.
		stopLoadingDialog();
	}
}
