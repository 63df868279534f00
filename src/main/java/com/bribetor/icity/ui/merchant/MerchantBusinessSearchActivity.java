/*
 * Runs a merchant search screen that shows saved history while the query box is blank and server
 * search results otherwise. History lives in a private SharedPreferences file as a ring of up to
 * 20 JSON strings, with a size counter and a next-write slot. Each non-blank keystroke cancels the
 * previous search task and starts a new one, which reads the shared name_key field off the UI
 * thread. Tapping a row opens merchant detail and stores the merchant in history if its
 * MERCHANT_KEY is not already there.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MerchantBusinessSearchActivity extends BaseActivity {
	private BaseActivity context;
	private LayoutInflater mInflater;
	private NoScrollListView hist_listview;
	private EditText lines_name_edit;
	private TextView centerTitle;
	private TextView history_tv;
	private List<Map<String, Object>> history_list;
	private List<Map<String, Object>> search_shop_list;
	private View footerView;
	private TextView clearText;
	private RelativeLayout blank;
	private RelativeLayout result_frame;
	private SearchAdapter searchAdapter;
	private String name_key;
	private String cardsKey;
	private String category_key;
	/**
	 * Starts true and is set false once non-blank text is typed; displayList reads it to decide
	 * whether to add or remove the clear-history footer.
	 */
	private Boolean isShowHistory = true;
	private GetSearchMerchantListAsyT searchTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_search_layout);
		
		this.context = this;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		search_shop_list = new ArrayList<Map<String, Object>>();
		history_list = new ArrayList<Map<String, Object>>();
		
		cardsKey = getIntent().getStringExtra("cards_key");
		category_key = getIntent().getStringExtra("category_key");
		// Missing extras become empty strings so the search request always receives non-null
		// filter values.
		if(cardsKey == null) cardsKey = "";
		if(category_key == null) category_key = "";
		
		// History is loaded before initView because initView picks the empty or list layout from
		// history_list's size.
		getHistoryMerchants();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads history on return, for example after a detail screen, so the history view
		// reflects any entry saved by the last tap.
		getHistoryMerchants();
	}

	private void initView() {
		centerTitle = (TextView) this.findViewById(R.id.centerTitle);
		centerTitle.setText("搜索");
		lines_name_edit = (EditText) this.findViewById(R.id.lines_name_edit);
		history_tv = (TextView) this.findViewById(R.id.history_tv);
		history_tv.setText("历史记录");
		hist_listview = (NoScrollListView) this
				.findViewById(R.id.hist_listview);
		searchAdapter = new SearchAdapter(context, history_list);
		hist_listview.setAdapter(searchAdapter);
		blank = (RelativeLayout) this.findViewById(R.id.blank);
		result_frame = (RelativeLayout) this.findViewById(R.id.result_frame);

		footerView = mInflater.inflate(
				R.layout.merchant_search_clear_history_footer_layout, null);
		clearText = (TextView) footerView.findViewById(R.id.clear_tv);
		//如果没有历史记录，隐藏列表及清除历史按钮
		if(history_list.size() == 0){
			result_frame.setVisibility(View.GONE);
			blank.setVisibility(View.VISIBLE);
		}else{
			result_frame.setVisibility(View.VISIBLE);
			blank.setVisibility(View.GONE);
			hist_listview.addFooterView(footerView, null, false);
		}
		lines_name_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				name_key = s.toString().trim();
				// cancel(false) lets a running request finish, but AsyncTask then skips
				// onPostExecute, so results for an older query are dropped.
				if (searchTask != null)
					searchTask.cancel(false);
				if(s.toString().trim().length() != 0){
					// Clears the adapter and result list before the request so results from the
					// new query are not appended to old ones.
					searchAdapter.deleteData();
					search_shop_list.clear();
					isShowHistory = false;
					searchAdapter.notifyDataSetChanged();
					
					result_frame.setVisibility(View.VISIBLE);
					blank.setVisibility(View.GONE);
					if(hist_listview.getFooterViewsCount() > 0)
						hist_listview.removeFooterView(footerView);
					GetSearchMerchantListAsyT getSearchMerchantListAsyT = new GetSearchMerchantListAsyT();
					searchTask = getSearchMerchantListAsyT;
					getSearchMerchantListAsyT.execute();
				}else{
					history_tv.setText("历史记录");
					searchAdapter.deleteData();
					search_shop_list.clear();
					searchAdapter.addData(history_list);
					searchAdapter.notifyDataSetChanged();
					if (history_list.size() == 0) {
						result_frame.setVisibility(View.GONE);
						blank.setVisibility(View.VISIBLE);
					} else {
						result_frame.setVisibility(View.VISIBLE);
						blank.setVisibility(View.GONE);
						if(hist_listview.getFooterViewsCount() == 0)
							hist_listview.addFooterView(
								footerView, null, false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Repeats the blank-query reset from onTextChanged so the history list is shown
				// again once the field is emptied.
				if(s.toString().trim().length() == 0){
					history_tv.setText("历史记录");
					searchAdapter.deleteData();
					search_shop_list.clear();
					searchAdapter.addData(history_list);
					searchAdapter.notifyDataSetChanged();
				}
			}
		});

		hist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Map<String, Object> map;
				// An empty search list means the adapter is showing history, so the tapped
				// position indexes history_list; otherwise it indexes the search results.
				if(search_shop_list.size() == 0){
					map = history_list.get(position);
				}else{
					map = search_shop_list.get(position);
				}
				//如果点击后为新的商家信息，将该商家加入到历史记录中来
				if(!isHistoryExist(StringHelper.convertToString(map.get("MERCHANT_KEY")))){
					String merchantInfo = JSONUtil.writeMapJSON(map);
					saveHistoryMerchants(merchantInfo);
				}
				Intent intent = new Intent();
				intent.putExtra("merchantId", StringHelper.convertToString(map.get("MERCHANT_KEY")));
				intent.setClass(context, MerchantDetailActivity.class);
				// NEW_TASK is needed only when starting from a non-activity context; here it
				// simply marks the launched activity's task flags.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});
		
		clearText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears both the in-memory list and the stored file; clearing the file also
				// removes next_count, so the next save goes back to slot 1.
				history_list.clear();
				clearHistoryMerchants();
				searchAdapter.notifyDataSetChanged();
				displayList();
			}
		});
		
	}

	/**
	 * Shows the blank placeholder only when both lists are empty; otherwise the list frame is
	 * shown and the footer follows isShowHistory.
	 */
	private void displayList() {
		if (history_list.size() == 0 && search_shop_list.size() == 0) {
			result_frame.setVisibility(View.GONE);
			blank.setVisibility(View.VISIBLE);
		} else {
			result_frame.setVisibility(View.VISIBLE);
			blank.setVisibility(View.GONE);
			if(isShowHistory){
				hist_listview.addFooterView(footerView, null, false);
			}else{
				hist_listview.removeFooterView(footerView);
			}
		}
	}

	/**
	 * 获取历史记录
	 */
	private void getHistoryMerchants() {
		SharedPreferences sp = context.getSharedPreferences(
				"icity_merchant_search_history", Context.MODE_PRIVATE);
		int h_size = sp.getInt("history_size", 0);

		// Refills the same list object instead of replacing it, so other holders of this reference
		// see the reloaded entries.
		if (history_list != null)
			history_list.clear();
		else
			history_list = new ArrayList<Map<String, Object>>();

		int n_count = sp.getInt("next_count", 1);
		for (int j = 0; j < h_size; j++) {
			// Walks slots backwards from the last written one, wrapping from 1 to 20, so the
			// newest entry comes first; with next_count 3 and size 5 it reads slots 2, 1, 20, 19,
			// 18.
			int i = ((n_count - 2 - j) % 20 + 20) % 20 + 1;

			String merchantInfo = sp.getString("history_" + i,
					null);

			// Absent slots are skipped, so the list can hold fewer entries than history_size.
			if (merchantInfo != null) {
				Map<String, Object> merchantMap = JSONUtil.readJsonMapObject(merchantInfo);
				history_list.add(merchantMap);
			}
		}
	}

	/**
	 * 清除历史记录
	 */
	private void clearHistoryMerchants() {
		SharedPreferences sp = context.getSharedPreferences(
				"icity_merchant_search_history", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	
	/**
	 * 判断商家是否已在历史记录中
	 */
	private boolean isHistoryExist(String merchantID) {
		SharedPreferences sp = context.getSharedPreferences(
				"icity_merchant_search_history", Context.MODE_PRIVATE);
		int h_size = sp.getInt("history_size", 0);
		
		// Scans slots 1 through history_size; once the ring is full this covers all 20 slots.
		for (int i = 1; i <= h_size; i++) {

			String merchantInfo = sp.getString("history_" + i,
					null);
			if(merchantInfo != null){
				Map<String, Object> merchantMap = JSONUtil.readJsonMapObject(merchantInfo);
				String id = StringHelper.convertToString(merchantMap.get("MERCHANT_KEY"));
				// Compares against the argument, so merchantID must be non-null; convertToString
				// is used for both the clicked map and the stored map.
				if(merchantID.equals(id)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 保存历史记录
	 */
	private void saveHistoryMerchants(String merchantInfo) {
		SharedPreferences sp = context.getSharedPreferences(
				"icity_merchant_search_history", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();

		int h_size = sp.getInt("history_size", 0);
		int n_count = sp.getInt("next_count", 1);

		// Writes at the current slot, then advances; next_count 20 writes history_20 and wraps
		// next_count to 1, overwriting the oldest entry on the following save.
		ed.putString("history_" + n_count, merchantInfo);
		n_count++;

		if (n_count <= 20)
			ed.putInt("next_count", n_count);
		else
			ed.putInt("next_count", 1);

		// The size stops at 20, matching the ring capacity that getHistoryMerchants walks.
		if (h_size < 20)
			ed.putInt("history_size", h_size + 1);

		// commit writes synchronously, so the history is stored before the detail screen opens.
		ed.commit();
	}
	
	
	/* 获取商家信息 */
	private class GetSearchMerchantListAsyT extends AsyncTask<String, Integer, String> {
		private Map<String, Object> initResInfo;
		// 结果码
		private String resCode;
		// 结果信息
		private String res;
		// 记录
		private Object source;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String user_account = getUserAccount();
				String time = TimeHelper.getCurrentTime();
				String user_id = getUserId_2();
				String client_type = "2";
				// The request signature is the upper-cased MD5 of the colon-joined prefix,
				// timestamp, account and user id, all of which are also sent with the request.
				String signStr = "icity-merchant:" + time + ":" + user_account
						+ ":" + user_id;
				String sign = MD5Util.toMD5(signStr).toUpperCase();
				IcityDataApi icityDataApi = new IcityDataApi();
				initResInfo = icityDataApi.getSearchMerchantList(user_account, time, user_id, sign,
						client_type, name_key, cardsKey,category_key);
				resCode = StringHelper.convertToString(initResInfo
						.get("res_code"));
				res = StringHelper
						.convertToString(initResInfo.get("res_msg"));
				source = initResInfo.get("data");
				
				// The server's res_code is returned as the task result; onPostExecute treats only
				// "0" as success.
				return resCode;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building or sending the request is reported as "1", which
				// onPostExecute shows as a data error toast.
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The header switches to the search-results label even when the request failed.
				history_tv.setText("搜索结果");
				if(result.equals("0") && initResInfo != null 
						&& !initResInfo.isEmpty() && !"null".equals(initResInfo)){
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> result_map_list=(List<Map<String, Object>>)source;
					if (result_map_list != null) {
						// The data field is cast to a list of maps unchecked; a null list adds
						// nothing, leaving the results empty.
						search_shop_list.addAll(result_map_list);
					}
					searchAdapter.addData(search_shop_list);
					searchAdapter.notifyDataSetChanged();

				}else{
					Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
