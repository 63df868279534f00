/*
 * Extends the column film list with one row of tabs for the column's children. The base onCreate
 * calls initColumns, which here sets the tab listener and fetches the children. When the children
 * arrive a tab is added for each one, and picking a tab calls showColumn with that child's
 * columnId. With no children the column's own films are shown instead.
 */
package com.cyvotix.ui.vod;

import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.VodClient;
import com.cyvotix.utils.Cache;

import java.util.List;
import java.util.Map;

/**
 * 点播栏目列表（有子栏目）: the column's children as tabs (columnName); the films of the tab picked.
 */
public class VodListChildActivity extends VodListIndexActivity {

	private TabLayout childTabs;
	private List<Map<String, Object>> columnList;
	private Map<String, Object> resColumn;

	@Override
	protected int getLayoutId() {
		return R.layout.itv_activity_vod_list_child;
	}

	@Override
	protected void initColumns() {
		childTabs = (TabLayout) findViewById(R.id.child_tabs);
		// Registered before the fetch so it covers the tabs added later. columnList is set before
		// any tab is added, so the position lookup always finds its child.
		childTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tab positions follow columnList order, because the tabs are added in that order.
				showColumn("" + columnList.get(tab.getPosition()).get("columnId"));
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		new AsyGetColumnList().execute("");
	}

	private class AsyGetColumnList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				VodClient vodClient = new VodClient();
				// columnId was read from the intent in the base onCreate before initColumns ran.
				resColumn = vodClient.getColumnList(Cache.USER_ID, columnId);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("0000") && "0000".equals(resColumn.get("resCode"))) {
					columnList = (List<Map<String, Object>>) resColumn.get("columnList");
					if (columnList == null || columnList.isEmpty()) {
						// 没有子栏目: 栏目自己的影片
						showColumn(columnId);
						return;
					}
					// the first tab added is selected, which shows its films
					for (Map<String, Object> column : columnList) {
						childTabs.addTab(childTabs.newTab().setText("" + column.get("columnName")));
					}
				} else {
					// On failure no films load at all, since showColumn is never called.
					Toast.makeText(VodListChildActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
