/*
 * Searches bus lines by name and opens the chosen line's station screen. Each change to non-blank
 * trimmed text starts a GetLineListTask. That task queries lines matching the text, refills
 * linesResult in place in onPostExecute and posts message 1 so LinesAdapter redraws. Blank text
 * shows the reNull view and hides the result title and list. A tapped line opens
 * NewSmartBusRemindLineInfoActivity with request code 1. A result code of 1 coming back is
 * forwarded with a "result" extra and this activity finishes, so the whole reminder flow closes.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class NewSmartBusRemindLineSearchActivity extends BaseActivity {
	private BaseActivity context;
	private EditText searchEdit;
	private RelativeLayout searchBtn;
	private ProgressBar searchPro;
	private RelativeLayout resultTitle;
	private ListView resultList;
	private RelativeLayout reNull;
	/**
	 * LinesAdapter holds this same object, so results are copied into it rather than assigned.
	 */
	private List<Map<String, Object>> linesResult = new ArrayList<Map<String, Object>>();

	private TextView topTitle;
	private TextView shareBtn;

	private LayoutInflater mInflater;
	private LinesAdapter searchResultAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_smart_bus_remind_line_search);
		context = this;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	/**
	 * Only message 1 does anything. The 0 sent from doInBackground falls through to default.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				searchResultAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化操作
	 */
	private void initView() {
		topTitle = (TextView) findViewById(R.id.centerTitle);
		shareBtn = (TextView) findViewById(R.id.shareButton);
		topTitle.setText("出门提醒");
		shareBtn.setVisibility(View.GONE);

		searchEdit = (EditText) findViewById(R.id.search_edit); // 搜索框
		searchBtn = (RelativeLayout) findViewById(R.id.search_btn); // 搜索按钮
		searchPro = (ProgressBar) findViewById(R.id.search_porgress); // 搜索等待
		resultTitle = (RelativeLayout) findViewById(R.id.result_title); // 结果列表的标题
		resultList = (ListView) findViewById(R.id.result_list); // 结果列表
		reNull = (RelativeLayout) findViewById(R.id.re_null);
		// The search box starts empty, so the empty-state view is shown first.
		reNull.setVisibility(View.VISIBLE);

		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {

			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change to non-blank text starts its own task. Earlier tasks are not
				// cancelled, so whichever finishes last sets the list contents.
				if (s.toString().trim().length() == 0) {
					reNull.setVisibility(View.VISIBLE);
					resultTitle.setVisibility(View.GONE);
					resultList.setVisibility(View.GONE);
				} else {
					reNull.setVisibility(View.GONE);
					resultTitle.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.VISIBLE);
					new GetLineListTask().execute(new String[] { s
							.toString().trim() });

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This repeats the visibility switch after the edit and also handles a null
				// Editable by showing the empty state.
				if (s != null && s.toString().trim().length() != 0) {
					reNull.setVisibility(View.GONE);
					resultTitle.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.VISIBLE);
				} else {
					resultTitle.setVisibility(View.GONE);
					resultList.setVisibility(View.GONE);
					reNull.setVisibility(View.VISIBLE);
				}
			}
		});

		searchResultAdapter = new LinesAdapter();
		resultList.setAdapter(searchResultAdapter);
		// Both stay hidden until text is typed.
		resultTitle.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The position indexes linesResult directly, so it must match the rows the adapter
				// last drew.
				Map<String, Object> itemMap = linesResult.get(position);
				String lineNo = StringHelper.convertToString(itemMap.get("LINE_NO")); // 线路编号
				String lineName = StringHelper.convertToString(itemMap.get("LINE_NAME")); // 线路名称
				// This value is passed on as isUpDown. The info screen loads upward stations only
				// for "1" and downward stations for anything else.
				String lineIsUpDown = StringHelper.convertToString(itemMap.get("LINE_IS_UPDOWN")); // 线路的上下行方向
				openRemindLineInfoActivity(lineNo, lineName, lineIsUpDown, null);
			}

		});

		searchEdit.setFocusable(true);
		searchEdit.requestFocus();

		// 延迟弹出软键盘
		final Timer timer = new Timer();
		// The keyboard is requested 300 ms later on the Timer's thread, and the timer cancels
		// itself after this single run.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				InputMethodManager inputManager = (InputMethodManager) searchEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEdit, 0);
				timer.cancel();
			}
		}, 300);
	}

	class LinesAdapter extends BaseAdapter {

		List<Map<String, Object>> lines = linesResult;

		public LinesAdapter() {
		}

		public int getCount() {
			return lines == null ? 0 : lines.size();
		}

		public Object getItem(int position) {
			// Returns null for an empty list or any position past the end.
			return lines == null || lines.size() <= 0 || lines.size() <= position ? null
					: lines.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinesHolder holder;
			Map<String, Object> item = lines.get(position);
			if (convertView == null) {
				holder = new LinesHolder();
				convertView = mInflater.inflate(
						R.layout.smart_bus_new_search_result_line_item_layout,
						null);
				holder.lineName = (TextView) convertView
						.findViewById(R.id.line_name);
				holder.lineInfo = (TextView) convertView
						.findViewById(R.id.line_info);
				convertView.setTag(holder);
			} else {
				holder = (LinesHolder) convertView.getTag();
			}
			holder.lineName.setText(StringHelper.convertToString(item.get("LINE_NAME")));
			// The summary line fills the string resource's placeholders with the first and last
			// station names.
			holder.lineInfo.setText(context.getResources()
					.getString(
							R.string.smart_bus_new_line_info_txt,
							StringHelper.convertToString(item.get("LINE_STATION_FIRST")),
							StringHelper.convertToString(item.get("LINE_STATION_LAST"))));
			return convertView;
		}

		private class LinesHolder {
			private TextView lineName;
			private TextView lineInfo;
		}

	}


	/**
	 * 根据线路名称模糊搜索所有符合条件的线路信息
	 * 
	 */
	class GetLineListTask extends
			AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			Log.e("GetLinesListTask", "doInBackground...");
			mHandler.sendEmptyMessage(0);
			IcityDataApi api = new IcityDataApi();
			List<Map<String, Object>> result = null;
			// With no search text passed in, no request is made and the null result triggers the
			// not-found toast.
			if (params != null && params.length > 0) {
				String lineName = params[0];
				try {

					Map<String, Object> retMap = api
							.getLinesByName(context.getUserId_2(), context.getUserAccount(),
									lineName);

					String resCode = StringHelper.convertToString(retMap.get("res_code"));
					// Only res_code "0" yields a list. Any other code is logged with res_msg and
					// the result stays null.
					if (StringUtils.isNotBlank(resCode) && "0".equals(resCode)) {
						result = (List<Map<String, Object>>) retMap
								.get("bus_line_list");
					} else {
						Log.e("GetStaionsNameListTask", StringHelper.convertToString(retMap.get("res_msg")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			// On failure the previous results stay in the list. Message 1 is posted in both cases
			// so the adapter redraws.
			if (result != null) {
				if (linesResult == null) {
					linesResult = new ArrayList<Map<String, Object>>();
				} else {
					linesResult.clear();
				}
				linesResult.addAll(result);

			} else {
				Toast.makeText(context, "喔,真的尽力了,可惜没查到~~~~~~",
						Toast.LENGTH_SHORT).show();
			}
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 从结果列表中选择线路,打开线路信息的View
	 * 
	 */
	private void openRemindLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName) {
	
		// The chosen line's number, name and direction travel as extras, and request code 1 ties
		// the reply to onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("lineNo", lineNo);
		intent.putExtra("lineName", lineName);
		intent.putExtra("isUpDown", isUpDown);
		intent.setClass(context,
				NewSmartBusRemindLineInfoActivity.class);
		startActivityForResult(intent,1);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A code of 1 from the line info screen means the reminder flow is finished, so it is
		// passed upward and this search screen closes too.
		if(requestCode == 1){
			if(resultCode == 1){
				Intent intent=new Intent(); 
				intent.putExtra("result", 1);  
				setResult(1, intent);   
				this.finish();
			}
		}
	}
	
}
