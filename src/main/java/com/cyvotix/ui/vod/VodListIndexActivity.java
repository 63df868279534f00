/*
 * Reads the intent extras, sets up the search bar and a grid, then calls initColumns, which
 * subclasses override to build their tabs before picking a column. showColumn resets the paging
 * state and starts AsyGetMovieList for one column. Each finished load appends its page to
 * movieList, makes the adapter on a column's first page, and raises pageNo. The scroll listener
 * starts the next page when the list reaches its end, using showColumnId. The task and loading
 * fields make sure only the latest load updates the screen.
 */
package com.cyvotix.ui.vod;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotix.R;
import com.cyvotix.adapter.VodThreeAdapter;
import com.cyvotix.adapter.VodTwoAdapter;
import com.cyvotix.client.VodClient;
import com.cyvotix.ui.BaseActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.SearchUtils;
import com.cyvotix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 点播栏目列表: the films of one column (extras columnId, productCode, title, searchWord), a page
 * at a time as the list is scrolled to its end; wide posters two a row when the column's showType
 * is "2", else three a row. The search bar searches the column's keyword. The child-column screens
 * extend it with their tabs, showing the films of the column picked.
 */
public class VodListIndexActivity extends BaseActivity {

	protected String columnId;
	protected String productCode;
	protected String searchWord;

	private RecyclerView recyclerView;
	private View noData;
	private RecyclerView.Adapter adapter;
	/**
	 * One list for the whole screen; the adapter holds this same object, so the list is cleared
	 * and appended to, never replaced.
	 */
	private List<Map<String, Object>> movieList = new ArrayList<Map<String, Object>>();
	/** the column whose films are shown */
	private String showColumnId;
	/**
	 * The page to request next, starting at 1.
	 */
	private int pageNo = 1;
	/**
	 * Stays false until a page comes back full, so a column's first page is always started by
	 * showColumn, never by scrolling.
	 */
	private boolean hasMore;
	/**
	 * Set when a load starts and cleared when the latest load finishes, so the scroll listener
	 * cannot start a second request for the same page.
	 */
	private boolean loading;
	/** the latest load started */
	private AsyGetMovieList task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		columnId = getIntent().getStringExtra("columnId");
		productCode = getIntent().getStringExtra("productCode");
		searchWord = getIntent().getStringExtra("searchWord");

		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 没有搜索词的栏目不显示搜索栏
		View search = findViewById(R.id.vod_search);
		// A missing keyword can arrive as the text "null" when a caller builds the extra by string
		// joining, so both cases count as having no keyword.
		if (StringHelper.isBlank(searchWord) || "null".equals(searchWord)) {
			search.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.vod_search_word)).setHint(searchWord);
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchUtils.search(VodListIndexActivity.this, searchWord);
				}
			});
		}

		noData = findViewById(R.id.no_data);
		recyclerView = (RecyclerView) findViewById(R.id.vod_recycler);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// 滑到底部加载下一页
				if (dy > 0 && hasMore && !loading && !view.canScrollVertically(1)) {
					new AsyGetMovieList(showColumnId).execute("");
				}
			}
		});
		// Called last, after the recycler and its listener exist, because every path through
		// initColumns ends in showColumn, which uses the recycler.
		initColumns();
	}

	protected int getLayoutId() {
		return R.layout.itv_activity_vod_list_index;
	}

	/**
	 * This column has no children: its own films.
	 */
	protected void initColumns() {
		showColumn(columnId);
	}

	/**
	 * Shows the films of a column from its first page.
	 */
	protected void showColumn(String id) {
		showColumnId = id;
		pageNo = 1;
		hasMore = false;
		movieList.clear();
		// Dropping the adapter makes the next finished load build a new one, so the grid can
		// switch between two and three a row to suit the new column's showType.
		adapter = null;
		recyclerView.setAdapter(null);
		new AsyGetMovieList(id).execute("");
	}

	private class AsyGetMovieList extends AsyncTask<String, Integer, String> {

		private String id;
		private Map<String, Object> resMovie;

		AsyGetMovieList(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The newest task takes over from any earlier one still running; onPostExecute then
			// drops the earlier one's result.
			task = this;
			loading = true;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				VodClient vodClient = new VodClient();
				// Asks for page pageNo with PAGE_SIZE films, both sent as text.
				resMovie = vodClient.getMovieList(Cache.USER_ID, id, productCode, "" + pageNo, "" + PAGE_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 已切换到别的栏目
			if (this != task) {
				return;
			}
			// Reached only by the newest task, which is the one that clears loading.
			loading = false;
			try {
				if (result.equals("0000") && "0000".equals(resMovie.get("resCode"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) resMovie.get("movieList");
					if (list == null) {
						list = new ArrayList<Map<String, Object>>();
					}
					if (adapter == null) {
						// showType is read from a column's first page only; later pages reuse the
						// adapter made then.
						if ("2".equals("" + resMovie.get("showType"))) {
							recyclerView.setLayoutManager(new GridLayoutManager(VodListIndexActivity.this, 2));
							adapter = new VodTwoAdapter(VodListIndexActivity.this, movieList);
						} else {
							recyclerView.setLayoutManager(new GridLayoutManager(VodListIndexActivity.this, 3));
							adapter = new VodThreeAdapter(VodListIndexActivity.this, movieList);
						}
						recyclerView.setAdapter(adapter);
					}
					movieList.addAll(list);
					adapter.notifyDataSetChanged();
					// Example: if PAGE_SIZE were 20, a page of 20 films allows another load and a
					// page of 7 ends paging. A last page of exactly PAGE_SIZE films leads to one
					// more request that comes back empty.
					hasMore = list.size() >= PAGE_SIZE;
					// Raised only on success, so a failed page is asked for again the next time
					// the list is scrolled to its end.
					pageNo++;
					noData.setVisibility(movieList.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					Toast.makeText(VodListIndexActivity.this, "服务器请求异常,请稍候重试!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
