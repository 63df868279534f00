/*
 * Loads one server-configured app screen and shows the result as a paged list, a child video list,
 * or a detail or event screen opened for the first row. onCreate reads the launch extras and
 * starts a DataTask. That task builds the request from the activity's fields in the background,
 * then hands the response to updateLayoutchild for app codes containing "YEGS" and to updateLayout
 * for all others. Paging works through the list footer: scrolling onto it calls nextPage, which
 * bumps the inherited TOTAL_PAGE and sets isPaging, and a failed paged load rolls the page back.
 * infoId is static, so every instance of this activity shares it.
 */
package com.bribetor.icity.ui.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ChildVideoAdapter;
import com.bribetor.icity.adapter.CommonListAdapter;
import com.bribetor.icity.adapter.NewsAdapter;
import com.bribetor.icity.model.IcityNameValuePair;
import com.bribetor.icity.model.IcityReqParam;
import com.bribetor.icity.model.ShareApp;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.EncodeUtils;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.OnClickListener;
import com.bribetor.icity.util.ScreenShot;
import com.bribetor.icity.widget.ViewFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DataInvokeActivity extends BaseActivity {

	private String appCode, appId, appName;
	private String subFun = "", oldFun = "";
	private int position;
	/**
	 * Shared by all instances. It is set from the "ID" extra or an item click, sent as the ID
	 * parameter, and reset to "" at the end of updateLayout.
	 */
	private static String infoId = "";
	private String isJpush = "", resCode, resMsg, type, action, style;
	/**
	 * True only from nextPage until that task's onPostExecute. While true, the request uses oldFun
	 * and always carries page number and size.
	 */
	private boolean isPaging = false;
	/**
	 * While false, each DataTask shows a cancelable progress dialog.
	 */
	private boolean isMetro = false;
	/**
	 * 是否正在加载数据
	 */
	private boolean locked = false;
	private LinearLayout list_footer, listMetro;
	private ListView list;
	private TextView pageInfo;
	private ViewFlow viewFlow;
	/**
	 * dataList accumulates rows across pages for the adapters; tempList holds only the rows of the
	 * latest response.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>(), tempList;
	private List<List<Map>> nDataList = new ArrayList<List<Map>>();
	/**
	 * Read from the launch extras, replaced with a fresh list on every request, and passed on to
	 * child activities.
	 */
	private List<IcityNameValuePair> paramlist;
	private IcityReqParam request;
	private Map response;
	private OnClickListener onClickListener;
	private CommonListAdapter adapter;
	private NewsAdapter nAdapter;
	private ChildVideoAdapter adapter2;
	private String isScreen = "";
	private TextView shareButton;
	private LinearLayout shareLayout;
	
	private Map<String, List<ShareApp>>shareAppMap = new HashMap<String, List<ShareApp>>();
	private String webShareCon = "" ,isSahre = "";
	private String shareContent = "" ,shareImgPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		CompleteQuit.getInstance().addActivity(this);
		activity = this;
		bundle = this.getIntent().getExtras();
		appCode = bundle.getString("appCode");
		appId = bundle.getString("appId");
		appName = bundle.getString("appName");
		subFun = bundle.getString("subFun");
		isJpush = bundle.getString("isJpush");
		infoId = bundle.getString("ID");
		isSahre =bundle.getString("isShare");
		isScreen =bundle.getString("isScreen");
		shareContent = bundle.getString("shareContent");
		shareImgPath= bundle.getString("shareImgPath");
		// Keeps the launch function because updateLayout may replace subFun with the server's
		// sub_fucn, while later pages must still be requested with the page-one function.
		oldFun = subFun;
		paramlist = (List<IcityNameValuePair>) bundle
				.getSerializable("paramlist");
		// Without an app code no request can be built, so the activity closes before any layout or
		// network work.
		if ((appCode == null || appCode.equals(""))) {
			Toast.makeText(DataInvokeActivity.this, "未传入有效的应用!",
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			initLayout();
			new DataTask().execute("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLayout() {

		((TextView) findViewById(R.id.centerTitle)).setText(appName);
		shareButton = (TextView) findViewById(R.id.shareButton);
		// The share button shows only when isShare is exactly "1"; null or any other value hides
		// it.
		if(isSahre != null){
			if(isSahre.equals("1")){
				shareButton.setVisibility(View.VISIBLE);
			}else{
				shareButton.setVisibility(View.GONE);
			}
		}else{
			shareButton.setVisibility(View.GONE);
		}

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
					ScreenShot screen = new ScreenShot();
					// A screenshot of the activity is taken only when the isScreen extra is "1".
					if (StringUtils.isNotBlank(isScreen)&& isScreen.equals("1")){
						screen.shoot(activity);	
					}
					if(StringUtils.isNotBlank(shareImgPath)){
					}
			}
		});

		// 列表
		listView = (ListView) findViewById(R.id.list);
		// Inflated once and reused. updateLayout adds it while more pages may exist, and the
		// scroll listener treats its presence as the signal to load the next page.
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);

		// 分页
		pageInfo = (TextView) findViewById(R.id.tv_page);

	}

	private void updateLayout() {
		type = (String) response.get("view_type");
		style = (String) response.get("view_style");
		// Once action is "2" it is never overwritten by later responses, so item clicks keep
		// reloading in place.
		if (action == null || !action.equals("2")) {
			action = (String) response.get("sub_view_type");
		}
		// isBlank also treats the literal "null" as blank, so such a value keeps the current
		// subFun.
		if (!isBlank(response.get("sub_fucn"))) {
			subFun = (String) response.get("sub_fucn");
		}
		tempList = getData((List) response.get("app_data"));
		if (type.equals("1")) {
			// The footer stays only after a full page. With a page size of 10, 10 rows keep it and
			// 7 rows remove it as the last page.
			if (tempList.size() != 0
					&& tempList.size() >= Configuration.getPageSize()) {
				if (listView.getFooterViewsCount() == 0)
					listView.addFooterView(list_footer);
			} else {
				if (listView.getFooterViewsCount() > 0)
					listView.removeFooterView(list_footer);
				if (tempList.size() == 0) {
					Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}
			dataList.addAll(tempList);

			if (TOTAL_PAGE == 1) {
				adapter = new CommonListAdapter(DataInvokeActivity.this,
						dataList, style, appCode, appName);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					// Fires when scrolling stops with the last row, which is the footer when
					// present, visible.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (listView.getFooterViewsCount() > 0) {
							nextPage();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
			if (subFun != null && !subFun.equals("")) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks on the footer row are ignored.
						if (list_footer != view) {

							String itemId = (String) ((Map) parent
									.getItemAtPosition(position)).get("ID");
							infoId = itemId;
									// With action "2", the screen drills down in place: back to
									// page 1, an empty list, and a request carrying the clicked
									// ID.
									if ("2".equals(action)) {
										TOTAL_PAGE = 1;
										dataList = new ArrayList<Map<String, String>>();
										new DataTask().execute("");

									} else {
										// Otherwise a new instance of this activity opens,
										// requesting subFun for the clicked ID.
										Intent intent = new Intent(activity,
												DataInvokeActivity.class);
										bundle = new Bundle();
										bundle.putString("appCode", appCode);
										bundle.putString("appName", appName);
										bundle.putString("subFun", subFun);
										bundle.putString("ID", infoId);
										bundle.putSerializable("paramlist",
												(Serializable) paramlist);
										intent.putExtras(bundle);
										activity.startActivity(intent);
													}
									}
								}
						});
					}

		} else {
			if (tempList != null && tempList.size() > 0) {
				// Rows opened from a push with isJpush "1" start no screen.
				if (isJpush != null && isJpush.equals("1")) {

				} else {
					// "CHB" opens EventAppActivity with the first row's URL-decoded content and
					// title, using "" for missing fields.
					if ("CHB".equals(appCode)) {
						Map<String, String> data = tempList.get(0);
						Intent intent = new Intent(this, EventAppActivity.class);
						Bundle bundle = new Bundle();
						if (StringUtils.isNotBlank(data.get("CONTENT"))) {
							bundle.putString("CONTENT",EncodeUtils.urlDecode(data.get("CONTENT")));
						} else {
							bundle.putString("CONTENT","");
						}
						if (StringUtils.isNotBlank(data.get("NEWS_TITLE"))) {
							bundle.putString("APPNAME", EncodeUtils.urlDecode(data.get("NEWS_TITLE")));
						} else {
							bundle.putString("APPNAME", "");
						}
						if (StringUtils.isNotBlank(infoId)) {
							bundle.putString("bussId", infoId);
						} else {
							bundle.putString("bussId", "");
						}
						bundle.putString("screen", "full");
						bundle.putString("showComment", "00A");
						bundle.putString("isBanner", "CHB");
						intent.putExtras(bundle);
						try{
						startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Records a view of this item before opening DataDetailActivity with the
						// first row.
						viewCount(infoId, "2");
						Intent intent = new Intent(activity,
								DataDetailActivity.class);
						bundle = new Bundle();
						bundle.putString("appCode", appCode);
						bundle.putString("appName", appName);
						bundle.putString("style", style);
						bundle.putString("infoId", infoId);
						bundle.putSerializable("data", (Serializable) tempList
								.get(0));
						intent.putExtras(bundle);
						activity.startActivity(intent);
								}
							}
						} else {
					Toast.makeText(DataInvokeActivity.this, "暂无详细内容!",
							Toast.LENGTH_SHORT).show();
				}
			}
		// Cleared so the next request from this screen omits ID unless an item click sets it
		// again.
		infoId = "";

				}

	// 有子结点的调用
	private void updateLayoutchild() {
		// Uses the raw app_data maps without flattening them through getData. Each call builds a
		// new adapter over the whole accumulated dataList.
		tempList = (List) response.get("app_data");
		if (tempList.size() != 0 && tempList.size() >= Configuration.getPageSize()) {
			if (listView.getFooterViewsCount() == 0)
				listView.addFooterView(list_footer);
		} else {   
			if (listView.getFooterViewsCount() > 0)
				listView.removeFooterView(list_footer);
			if (tempList.size() == 0) {
				Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
			}
		}
		dataList.addAll(tempList);

			adapter2 = new ChildVideoAdapter(DataInvokeActivity.this,
					dataList, style, appCode);
			listView.setAdapter(adapter2);
	}

	/**
	 * The locked check stops overlapping loads. The page number moves up before the task runs, and
	 * onPostExecute lowers it again if the load fails.
	 */
	private void nextPage() {
		if (!locked) {
			TOTAL_PAGE++;
			isPaging = true;
			new DataTask().execute("");
		}
	}

	/**
	 * Each source element holds a "param_list" of {param_code, param_value} maps, which is
	 * flattened into one row map. For example, [{ID,7},{TITLE,x}] becomes {ID=7, TITLE=x}, and a
	 * repeated code keeps its last value.
	 */
	private List<Map<String, String>> getData(List source) {

		List<Map<String, String>> ls = new ArrayList<Map<String, String>>();
		for (Iterator it = source.iterator(); it.hasNext();) {
			Map m = (Map) it.next();
			Map<String, String> param = new HashMap<String, String>();
			List<Map> paramList = (List<Map>) m.get("param_list");
			for (Iterator itp = paramList.iterator(); itp.hasNext();) {
				Map p = (Map) itp.next();
				String key = (String) p.get("param_code");
				String value = (String) p.get("param_value");
				param.put(key, value);
			}
			ls.add(param);
		}

		return ls;
	}

	private List<List<Map>> getNewsData(List source) {
		List<List<Map>> page = new ArrayList<List<Map>>();
		List<Map> list = new ArrayList<Map>();
		int index = 0;
		for (int i = 0; i < source.size(); i++) {
			Map m = (Map) source.get(i);
			Map<String, String> param = new HashMap<String, String>();
			List<Map> paramList = (List<Map>) m.get("param_list");
			for (Iterator itp = paramList.iterator(); itp.hasNext();) {
				Map p = (Map) itp.next();
				String key = (String) p.get("param_code");
				String value = (String) p.get("param_value");
				param.put(key, value);
			}
			list.add(param);
			if (list.size() / 6 == 1) {
				page.add(new ArrayList<Map>(list));
				list.clear();
				index++;
			}
		}
		if (source.size() % 6 != 0 && (source.size() < 6 || source.size() < index * 6 + 6))
			page.add(new ArrayList<Map>(list));
		return page;
	}

	/**
	 * Page number and size are sent only for list screens (action null or "1") or while paging;
	 * otherwise both go as "".
	 */
	private boolean isList() {
		return action == null || action.equals("1");
	}

	/**
	 * Casts to String, so only string values may be passed. null, "" and "null" all count as
	 * blank.
	 */
	private boolean isBlank(Object obj) {
		return obj == null ? true : (((String) obj).equals("") || ((String) obj)
				.equals("null"));
	}

	/**
	 * Runs one load. It writes response, resCode and resMsg in the background and reads them in
	 * onPostExecute on the UI thread.
	 */
	class DataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Set before the background work starts, so a scroll event during the load cannot
			// start nextPage.
			locked = true;
			request = new IcityReqParam();
			tempList = new ArrayList<Map<String, String>>();
			if (!isMetro) {
				progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.loading_msg), true, true);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				IcityDataApi api = new IcityDataApi();
				request.setApp_code(appCode);
				request.setApp_id(appId);
				request.setArea_code(getAreaCode());
				request.setSub_fun(isPaging ? oldFun : subFun);
				request.setPage_num((isList() || isPaging) ? String
						.valueOf(TOTAL_PAGE) : "");
				request.setPage_size((isList() || isPaging) ? String
						.valueOf(Configuration.getPageSize()) : "");
				paramlist = new ArrayList<IcityNameValuePair>();
				
				// App codes containing "YEGS" go through dataChildInvoke with TYPE "1". All others
				// use dataInvoke with the user id and IMEI, and "LKSP" also gets LKSP_TYPE.
				if (appCode.contains("YEGS")) {

					if (infoId != null&&!infoId.equals("")) {

						paramlist.add(new IcityNameValuePair("ID", infoId));
							}
					
					paramlist.add(new IcityNameValuePair("IMSI", Cache.IMSI));
					paramlist.add(new IcityNameValuePair("MOBILE",
							getUserAccount()));
					paramlist.add(new IcityNameValuePair("APPCODE", appCode));
					paramlist.add(new IcityNameValuePair("APPID", appId));
					paramlist.add(new IcityNameValuePair("TYPE",
							"1"));
					request.setParam_list(paramlist);
					response = api.dataChildInvoke(request);

				}else {

					if (infoId != null&&!infoId.equals("")) {

						paramlist.add(new IcityNameValuePair("ID", infoId));
							}
					paramlist.add(new IcityNameValuePair("IMSI", Cache.IMSI));
					paramlist.add(new IcityNameValuePair("MOBILE",
							getUserAccount()));
					paramlist.add(new IcityNameValuePair("APPCODE", appCode));
					paramlist.add(new IcityNameValuePair("APPID", appId));
					if (appCode != null && appCode.equals("LKSP")) {
						paramlist.add(new IcityNameValuePair("LKSP_TYPE", "303"));
						}
					request.setParam_list(paramlist);
					response = api.dataInvoke(request, getUserId_2(),
							getIMEI());
				}
				// String.valueOf turns a missing res_code into "null", which fails the "0" success
				// check.
				resCode = String.valueOf(response.get("res_code"));
				resMsg = String.valueOf(response.get("res_msg"));
			} catch (Exception e) {
				e.printStackTrace();
				resCode = "1";
				resMsg = "加载数据失败!";
				Log.e("ICITY", "加载数据失败！");
			}
			return "";
		}

		@Override
		protected void onPostExecute(String res) {

			// 有子结点的调用
			if (resCode.equals("0")) {
				if (appCode.contains("YEGS")) {
					updateLayoutchild();
				}else {

				updateLayout();
				}
			} else {
				// When the network is down, a connectivity message replaces the server's message.
				if (getNetWorkState()) {
					Toast.makeText(activity, resMsg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "网络异常,请检查网络连接!",
							Toast.LENGTH_SHORT).show();
				}
			}
			// Rolling back a failed page lets the next scroll retry the same page number.
			if (isPaging && !resCode.equals("0")) {
				TOTAL_PAGE--;
			}
			// Unlocks and clears paging whatever the outcome, so the next scroll or click can load
			// again.
			locked = false;
			isPaging = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}

}
