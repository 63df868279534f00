/*
 * Extends the column film list with two rows of tabs. initColumns sets listeners on both rows and
 * fetches the column's children, each of which becomes a first-row tab. Picking a first-row tab
 * rebuilds the second row from that child's childList. Picking a second-row tab shows that
 * grandchild's films through showColumn. columnList and childList hold the data behind each row,
 * and a tab's position indexes them.
 */
package com.cyvotix.ui.vod;

import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.client.VodClient;
import com.cyvotix.utils.Cache;

import java.util.List;
import java.util.Map;

/**
 * 点播栏目列表（两级子栏目）: the column's children as a first row of tabs, the picked child's own
 * children (childList) as a second row; the films of the column picked last (a child without
 * children shows its own films, and the second row is hidden).
 */
public class VodListTwoChildActivity extends VodListIndexActivity {

	private TabLayout firstTabs;
	private TabLayout secondTabs;
	private List<Map<String, Object>> columnList;
	private List<Map<String, Object>> childList;
	private Map<String, Object> resColumn;

	@Override
	protected int getLayoutId() {
		return R.layout.itv_activity_vod_list_two_child;
	}

	@Override
	protected void initColumns() {
		firstTabs = (TabLayout) findViewById(R.id.first_tabs);
		secondTabs = (TabLayout) findViewById(R.id.second_tabs);
		// Each first-row selection replaces childList and the second row's tabs, so the second-row
		// listener always reads the list of the current first-row tab.
		firstTabs.addOnTabSelectedListener(new TabSelected() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				showChildren(columnList.get(tab.getPosition()));
			}
		});
		secondTabs.addOnTabSelectedListener(new TabSelected() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Positions match childList because the tabs were added from it in order.
				showColumn("" + childList.get(tab.getPosition()).get("columnId"));
			}
		});
		new AsyGetColumnList().execute("");
	}

	private void showChildren(Map<String, Object> column) {
		childList = (List<Map<String, Object>>) column.get("childList");
		// Clearing before refilling keeps second-row positions in step with the new childList.
		secondTabs.removeAllTabs();
		if (childList == null || childList.isEmpty()) {
			secondTabs.setVisibility(View.GONE);
			// With no grandchildren, the picked child's own films are shown.
			showColumn("" + column.get("columnId"));
		} else {
			secondTabs.setVisibility(View.VISIBLE);
			for (Map<String, Object> child : childList) {
				// TabLayout selects the first tab added to the emptied row, which loads that
				// grandchild's films.
				secondTabs.addTab(secondTabs.newTab().setText("" + child.get("columnName")));
			}
		}
	}

	/**
	 * Leaves only onTabSelected for each row to supply. Unselect and reselect do nothing, so
	 * tapping the current tab again does not reload.
	 */
	private abstract class TabSelected implements TabLayout.OnTabSelectedListener {
		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}
	}

	private class AsyGetColumnList extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				VodClient vodClient = new VodClient();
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
						// With no children the second row is hidden and the column's own films are
						// shown.
						secondTabs.setVisibility(View.GONE);
						showColumn(columnId);
						return;
					}
					for (Map<String, Object> column : columnList) {
						// Adding the first tab selects it, which fills the second row for that
						// child.
						firstTabs.addTab(firstTabs.newTab().setText("" + column.get("columnName")));
					}
				} else {
					Toast.makeText(VodListTwoChildActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
