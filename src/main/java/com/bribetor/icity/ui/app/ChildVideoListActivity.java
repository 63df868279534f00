/*
 * Shows a paged list of child items for one service, loaded from IcityDataApi.dataChildInvoke and
 * shown through ChildVideoListAdapter. onCreate closes the page when no service code is passed;
 * otherwise it starts DataTask for the first page. Each successful load appends the "app_data"
 * rows to dataList and rebuilds the adapter. When the user scrolls to the end while the footer is
 * attached, nextPage bumps TOTAL_PAGE and starts another DataTask. The locked flag keeps two loads
 * from running at once, and a failed page load rolls the page counter back.
 */
package com.bribetor.icity.ui.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ChildVideoListAdapter;
import com.bribetor.icity.adapter.NewsAdapter;
import com.bribetor.icity.model.IcityNameValuePair;
import com.bribetor.icity.model.IcityReqParam;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.OnClickListener;
import com.bribetor.icity.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChildVideoListActivity extends BaseActivity {

	private String data;
	private String type;
	private String style;
	private int position; 
	private String appCode;
	private String subFun = "";
	private String oldFun = "";
	private boolean isPaging = false;
	private boolean isMetro = false;
	private boolean locked = false;
	private ListView list;
	private ChildVideoListAdapter adapter;
	private NewsAdapter nAdapter;
	private ViewFlow viewFlow;
	private TextView shareLayout;
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();;
	private List<Map<String, String>> allVideoInfo = new ArrayList<Map<String, String>>();;
	private List<Map<String, String>> videoInfo = new ArrayList<Map<String, String>>();;
	private List<IcityNameValuePair> paramlist;
	/**
	 * Held per instance and set by onCreate.
	 */
	private String infoId = "";
	private IcityReqParam request;
	private String resCode;
	private String resMsg;
	private String action;
	private String isJpush = "";
	private Map response;
	private List<Map<String, String>> tempList;
	private TextView pageInfo;
	private LinearLayout list_footer;
	private String appName;
	private OnClickListener onClickListener;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		CompleteQuit.getInstance().addActivity(this);
		activity = this;
		bundle = getIntent().getExtras();
		data = getIntent().getStringExtra("DATA");
		appName = getIntent().getStringExtra("appName");
		appCode = getIntent().getStringExtra("APPCODE");
		infoId = getIntent().getStringExtra("ID");
		if(appCode==null || appCode.equals("")){
  		 	  Toast.makeText(this, "未传入有效的应用!", Toast.LENGTH_SHORT).show();
  		 	  finish();
		}else{
			initLayout();
			new DataTask().execute("");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Dismissed here so a loading dialog does not outlive the activity that showed it.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化
	 */
	private void initLayout() {
	    TextView centerTitle = (TextView) findViewById(R.id.centerTitle);
	    centerTitle.setText(appName);
		listView = (ListView) findViewById(R.id.list);
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		pageInfo = (TextView) findViewById(R.id.tv_page);
		shareLayout = (TextView)findViewById(R.id.shareButton);
		shareLayout.setVisibility(View.GONE);
	}

	/**
	 * 更新列表
	 */
	private void updateLayoutchild() {
		tempList = (List<Map<String, String>>) response.get("app_data");

		// A page shorter than the page size is treated as the last one and the footer is removed,
		// and the footer also gates further paging in the scroll listener; a full page keeps or
		// adds the footer.
		if (tempList.size() == 0
				|| tempList.size() < Configuration.getPageSize()) {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(list_footer);
			}
			if (tempList.size() == 0) {
				Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(list_footer);
			}
		}
		if (TOTAL_PAGE == 1) {

		}
		dataList.addAll(tempList);

		adapter = new ChildVideoListAdapter(this, dataList,appCode, appName);
		// The adapter is rebuilt over the whole dataList, so the view jumps to the first row of
		// the new page, e.g. page 3 with page size 10 selects row 20.
		listView.setAdapter(adapter);
		listView.setSelection((TOTAL_PAGE - 1) * Configuration.getPageSize());
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Paging starts only when scrolling stops with the last row visible and the
					// footer still attached.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (listView.getFooterViewsCount() > 0) {
							nextPage();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private boolean isList() {
		// Page number and page size are only sent when this is true or a page beyond the first is
		// being fetched.
		return ((action == null) || (action.equals("1"))) ? true : false;
	}

	private void updateViews() {
		listView.addFooterView(list_footer);
	}

	private void nextPage() {
		// While a DataTask is running, nextPage does nothing, so a repeated scroll-to-end does not
		// skip a page or duplicate rows.
		if (!locked) {
			TOTAL_PAGE++;
			isPaging = true;
			new DataTask().execute("");
		}
	}

	private boolean isBlank(Object obj) {
		if (obj == null)
			return true;
		// Callers must pass a String or null; the literal "null", as produced by
		// String.valueOf(null), counts as blank.
		return ((String) obj).equals("") || ((String) obj).equals("null");
	}

	class DataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

			// Set before the request is built and cleared only in onPostExecute, so the lock
			// covers the whole round trip.
			locked = true;
			request = new IcityReqParam();
			tempList = new ArrayList<Map<String, String>>();
			if (!isMetro) {
				progressDialog = ProgressDialog.show(activity, "", getResources().getString(
						R.string.loading_msg), true);
			}

			request.setApp_code(appCode);
			// Paging requests use oldFun, other requests use subFun.
			request.setSub_fun(isPaging ? oldFun : subFun);
			request.setPage_num((isList() || isPaging) ? String
					.valueOf(TOTAL_PAGE) : "");
			request.setPage_size((isList() || isPaging) ? String
					.valueOf(Configuration.getPageSize()) : "");

			paramlist = new ArrayList<IcityNameValuePair>();
			// The ID parameter is only added when an id was passed in; the rest are always sent.
			if (infoId != null && !infoId.equals("")) {
				paramlist.add(new IcityNameValuePair("ID", infoId));
			}
			paramlist.add(new IcityNameValuePair("IMSI", Cache.IMSI));
			paramlist
					.add(new IcityNameValuePair("MOBILE", Cache.MOBILE));
			paramlist.add(new IcityNameValuePair("APPCODE", appCode));
			paramlist.add(new IcityNameValuePair("CID", data));
			paramlist.add(new IcityNameValuePair("TYPE", "2"));
			request.setParam_list(paramlist);
		}

		@Override
		protected String doInBackground(String... params) {
			String value;
			try {
				IcityDataApi dataApi = new IcityDataApi();
				// response is a field, written here off the main thread and read in onPostExecute;
				// on an exception it keeps the previous reply, if any.
				response = dataApi.dataChildInvoke(request);
				value = "1";
			} catch (Exception ex) {
				value = "";
				ex.printStackTrace();
			}
			return value;
		}

		@Override
		protected void onPostExecute(String res) {
			if (res.equals("1")) {
				resCode = String.valueOf(response.get("res_code"));
				resMsg = String.valueOf(response.get("res_msg"));

				// Rows are only appended when res_code is "0"; any other code adds nothing here.
				if (resCode.equals("0")) {
					updateLayoutchild();
				}
			} else if (getNetWorkState()) {
				// After an exception the message comes from the last reply still held in response,
				// if one exists.
				if (response != null) {
					resMsg = String.valueOf(response.get("res_msg"));
					Toast.makeText(activity, resMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, "网络异常,请检查网络连接!", Toast.LENGTH_SHORT)
						.show();
			}
			// A paging load that failed or returned a non-"0" code undoes the increment from
			// nextPage, e.g. page 2 becomes 3 and goes back to 2, so the next scroll retries the
			// same page.
			if (isPaging && !(res.equals("1") && "0".equals(resCode))) {
				TOTAL_PAGE--;
			}
			locked = false;
			isPaging = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
}
