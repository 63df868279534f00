/*
 * Drives a search screen that, before a search, shows hot search words and a locally stored
 * history and, after one, shows matching authors above a pull-to-refresh list of news. A keyword
 * can come from the keyboard's search action, a history row or a hot-word tag; each of these sets
 * searchKeyWords and calls doSearch. doSearch records the keyword in the history stored in
 * SharedPreferences and starts GetSearchListTask. On the UI thread that task hands its response to
 * refreshData, which replaces both result lists, or to loadData, which appends a page of news.
 * setViewVisibility then chooses between the idle panels and the result panel from the sizes of
 * the two lists.
 */
package com.bribetor.icity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.adapter.IndexNewsAdapter;
import com.bribetor.icity.model.AuthorInfo;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.SimpleFooter;
import com.bribetor.icity.pull.SimpleHeader;
import com.bribetor.icity.pull.ZrcAbsListView;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.author.AuthorDetailActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

public class IndexSearchActivity extends BaseActivity {
    /**
     * Passed to openNewsDescNew as the source tag when a result row is opened.
     */
    public static final String JUMP_FROM = "IndexSearchActivity";
    /**
     * Each GetSearchListTask gets one of these two values as its only parameter: REFRESH replaces
     * both result lists, and LOAD appends the next page of news.
     */
    private static final String REFRESH = "1";
    private static final String LOAD = "2";

    private BaseActivity context;
    private LayoutInflater mInflater;
    private RelativeLayout search_layout;
    private EditText search_edit;
    private TextView search_cancle_btn;
    private TextView hot_search_title;
    private RelativeLayout hot_search_rl, hot_search_more_rl;
    private FlowLayout hot_tab_xfl;
    private TextView history_title;
    private RelativeLayout history_rl, del_history_rl;
    private ListView history_list;
    private RelativeLayout search_result_rl;
    private ZrcListView zrcListView;
    /**
     * The adapters created in this class hold these same list objects, so the code changes them in
     * place with clear and add, then calls notifyDataSetChanged.
     */
    private List<IndexNewsNew> searchResultList = new ArrayList<>();
    private List<Map<String, Object>> authorList = new ArrayList<>();
    private List<Map<String, Object>> searchHistoryList = new ArrayList<>();
    private List<Map<String, Object>> hotSearchList = new ArrayList<>();
    private IndexNewsAdapter adapter;
    private SearchHistoryAdapter searchHistoryAdapter;
    private ImageView topTag;
    private View headView;
    private RelativeLayout news_frame;
    private RecyclerView author_recycleView;
    private TextView news_title;
    private TextView author_title;
    private RelativeLayout author_frame;
    private AuthorRecyclerAdapter authorRecyclerAdapter;

    /**
     * Written by every search trigger before doSearch runs. GetSearchListTask reads it on its
     * worker thread as the query, and refreshData reads it for the empty-result message.
     */
    private String searchKeyWords = "";
    /**
     * Set to false when a pull-to-refresh starts a task, and set back to true in every
     * GetSearchListTask.onPostExecute, success or failure. While it is false, another pull starts
     * no new request.
     */
    private boolean threadFlag = true;

    // 关闭当前界面
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other screens can close this one by sending a broadcast with this action. The
            // receiver is registered in onCreate and unregistered in onDestroy.
            if (intent.getAction().equals("jumpToLaber")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_search);
        context = this;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initView must run before the receiver and the hot-word task.
        // GetHotSearchKeyTask.onPostExecute writes to hot_search_rl and hot_tab_xfl, and those
        // views are looked up here.
        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("jumpToLaber");
        context.registerReceiver(receiver, filter);

        // Fetches the hot words once, when the activity is created. If the request fails,
        // hot_search_rl keeps the GONE state that initView gives it.
        new GetHotSearchKeyTask().execute();

    }

    private void initView() {
        search_layout = (RelativeLayout) findViewById(R.id.search_layout);
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_cancle_btn = (TextView) findViewById(R.id.search_cancle_btn);
        hot_search_title = (TextView) findViewById(R.id.hot_search_title);
        hot_search_title.getPaint().setFakeBoldText(true);
        hot_search_rl = (RelativeLayout) findViewById(R.id.hot_search_rl);
        hot_search_more_rl = (RelativeLayout) findViewById(R.id.hot_search_more_rl);
        hot_tab_xfl = (FlowLayout) findViewById(R.id.hot_tab_xfl);
        history_rl = (RelativeLayout) findViewById(R.id.history_rl);
        history_title = (TextView) findViewById(R.id.history_title);
        history_title.getPaint().setFakeBoldText(true);
        del_history_rl = (RelativeLayout) findViewById(R.id.del_history_rl);
        history_list = (ListView) findViewById(R.id.history_list);
        search_result_rl = (RelativeLayout) findViewById(R.id.search_result_rl);
        zrcListView = (ZrcListView) findViewById(R.id.zListView);
        topTag = (ImageView) findViewById(R.id.top_tag);

        // Both result and hot panels start hidden. The hot panel appears once hot words arrive or
        // setViewVisibility finds no results, and the result panel appears once a search returns
        // something.
        search_result_rl.setVisibility(View.GONE);
        hot_search_rl.setVisibility(View.GONE);
        // The spacing between hot-word tags is converted from 15 dp to pixels, so the gap looks
        // the same on every screen density.
        hot_tab_xfl.setHorizontalSpacing(DisplayUtil.dip2px(context, 15));
        hot_tab_xfl.setVerticalSpacing(DisplayUtil.dip2px(context, 15));

        search_cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        search_edit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the keyboard's search action starts a search. Returning false lets
                        // the editor run its own handling of the action as well.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            String searchKey = search_edit.getText().toString()
                                    .trim();
                            searchKeyWords = searchKey;
                            doSearch();
                        }
                        return false;
                    }
                });

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, for example by deleting the last character, drops the previous
                // results and puts the hot and history panels back. authorRecyclerAdapter exists
                // whenever authorList has entries, because refreshData creates it before it could
                // ever be notified here.
                if (s.toString().trim().length() == 0) {
                    if (searchResultList != null && searchResultList.size() > 0) {
                        searchResultList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    if (authorList != null && authorList.size() > 0) {
                        authorList.clear();
                        authorRecyclerAdapter.notifyDataSetChanged();
                    }

                    setViewVisibility();
                }
            }
        });

        hot_search_more_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        del_history_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showConfirm(new ConfirmInterface() {
                    @Override
                    public void cancle() {

                    }

                    @Override
                    public void confirm() {
                        // Clears the stored copy first and then the in-memory list. If the stored
                        // copy were left in place, onResume would reload the deleted entries
                        // through getHistory.
                        removeSearchHistory();
                        searchHistoryList.clear();
                        searchHistoryAdapter.notifyDataSetChanged();
                        history_rl.setVisibility(View.GONE);
                    }
                }, "确定要删除历史记录吗?");
            }
        });

        history_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The rows in history_list map one to one onto searchHistoryList, because
                        // SearchHistoryAdapter is built on that same list.
                        Map<String, Object> map = searchHistoryList
                                .get(position);
                        searchKeyWords = StringHelper.convertToString(map
                                .get("key"));
                        doSearch();
                    }
                });

        // 下拉刷新
        // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        SimpleHeader header = new SimpleHeader(context);
        // Without a header the list cannot be pulled to refresh. The footer is what lets more
        // pages load at the bottom.
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        zrcListView.setHeadable(header);

        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(context);
        footer.setCircleColor(0xff33bbee);
        zrcListView.setFootable(footer);

        // Turns on load-more at the bottom of the list. The refresh listener calls it again
        // because loadData calls stopLoadMore when a page comes back empty.
        zrcListView.startLoadMore();

        zrcListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                if (context.getNetWorkState()) {
                    // Example: a pull while an earlier refresh is still running finds threadFlag
                    // false and starts nothing. That earlier task's onPostExecute sets it back to
                    // true.
                    if (threadFlag) {
                        threadFlag = false;
                        zrcListView.startLoadMore();
                        new GetSearchListTask().execute(REFRESH);
                    }
                } else {
                    // With no network no request is made. After 1000 ms the pull indicator is
                    // closed with a failure text, so the header does not spin forever.
                    context.setNetConnection(context);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            zrcListView.setRefreshFail("刷新失败");
                        }
                    }, 1000);
                }
            }
        });
        zrcListView
                .setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
                    @Override
                    public void onStart() {
                        if (context.getNetWorkState()) {
                            // A load-more is not held back by threadFlag. It pages from the time
                            // of the last loaded item, which GetSearchListTask.onPreExecute reads.
                            new GetSearchListTask().execute(LOAD);
                        } else {
                            context.setNetConnection(context);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    zrcListView.setRefreshFail("加载失败");
                                }
                            }, 1000);
                        }
                    }
                });
        zrcListView.setOnScrollListener(new ZrcListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(ZrcAbsListView view,
                                             int scrollState) {

            }

            @Override
            public void onScroll(ZrcAbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row is at index 2 or
                // later. Because the header view counts as index 0, that means at least two rows
                // are above the screen.
                if (firstVisibleItem >= 2) {
                    topTag.setVisibility(View.VISIBLE);
                } else {
                    topTag.setVisibility(View.GONE);
                }
            }
        });
        zrcListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position,
                                    long id) {
                // The single header view added in initHeaderView takes position 0, so list
                // positions are moved down by one. Example: position 1 opens
                // searchResultList.get(0), and a tap on the header (position 0) is ignored.
                int pos = position - 1;
                if (pos < 0) {
                    return;
                }
                if (context.getNetWorkState()) {
                    IndexNewsNew indexNews = searchResultList.get(pos);
                    context.openNewsDescNew(context, indexNews, JUMP_FROM, "");
                } else {
                    context.setNetConnection(context);
                }
            }
        });
        topTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a 200 ms delay, the list jumps back to its first row and the button hides
                // again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zrcListView.setSelection(0);
                        adapter.notifyDataSetChanged();
                        topTag.setVisibility(View.GONE);
                    }
                }, 200);
            }
        });

        // The news adapter is bound to searchResultList before initHeaderView adds the author
        // header to the same list view.
        if (adapter == null) {
            adapter = new IndexNewsAdapter(context, searchResultList, 10, null);
            zrcListView.setAdapter(adapter);
        }

        initHeaderView();

        // Gives the edit box focus and asks for the keyboard as soon as the screen opens.
        showSoftInputFromWindow(this, search_edit);
    }

    public static void showSoftInputFromWindow(Activity activity,
                                               EditText editText) {
        // Clearing focus first makes the following requestFocus a real focus change.
        // SOFT_INPUT_STATE_ALWAYS_VISIBLE then tells the window to show the keyboard when it gets
        // focus.
        editText.clearFocus();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // 弹出软键盘
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    // 初始化作者列表头部
    private void initHeaderView() {
        // Inflated at most once, because headView stays non-null. The author list and the news
        // title therefore scroll together with the news rows inside zrcListView, instead of
        // sitting in a separate view.
        if (headView == null) {
            headView = View.inflate(context, R.layout.index_search_author_head,
                    null);
            author_recycleView = (RecyclerView) headView
                    .findViewById(R.id.author_recycleView);

            author_title = (TextView) headView.findViewById(R.id.author_title);
            news_title = (TextView) headView.findViewById(R.id.news_title);
            author_title.getPaint().setFakeBoldText(true);
            news_title.getPaint().setFakeBoldText(true);
            author_frame = (RelativeLayout) headView
                    .findViewById(R.id.author_frame);
            news_frame = (RelativeLayout) headView.findViewById(R.id.news_frame);

            // A vertical LinearLayoutManager lays the authors out as a plain top-to-bottom list
            // inside the header.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                    context);
            author_recycleView.setLayoutManager(layoutManager);
            ((LinearLayoutManager) layoutManager)
                    .setOrientation(LinearLayoutManager.VERTICAL);
            zrcListView.addHeaderView(headView);
        }
    }

    private void doSearch() {
        // An empty keyword starts no request and changes no history, but the keyboard is still
        // hidden below.
        if (searchKeyWords != null && searchKeyWords.length() > 0) {
            // Writes the keyword back into the box, so a search started from a history row or a
            // hot word shows what was searched.
            search_edit.setText(searchKeyWords);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("key", searchKeyWords);
            // Duplicates are skipped, so a keyword is stored only once however often it is
            // searched. The on-screen history is reloaded only when something new was saved.
            if (!isSearchHistoryExist(map)) {
                saveSearchHistory(map);
                getHistory();
            }
            // Always a REFRESH, so a new keyword replaces the old results and authors instead of
            // adding to them.
            new GetSearchListTask().execute(REFRESH);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }

    /**
     * 获取历史记录数据
     */
    private void getHistory() {
        // Reloads searchHistoryList in place from storage. The adapter is created on the first
        // call and only notified after that, since it already holds the same list.
        getSearchHistory();
        if (searchHistoryAdapter == null) {
            searchHistoryAdapter = new SearchHistoryAdapter(searchHistoryList);
            history_list.setAdapter(searchHistoryAdapter);
        } else {
            searchHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHistory();
        // History is shown only when entries exist and no news results are showing. This keeps it
        // from covering results when the user comes back from a news page.
        if (searchHistoryList.size() != 0 && searchResultList.size() <= 0) {
            history_rl.setVisibility(View.VISIBLE);
        } else {
            history_rl.setVisibility(View.GONE);
        }
    }

    private void refreshData(Map<String, Object> initResInfo) {
        // A null or empty response leaves the current results and the refresh indicator as they
        // are.
        if (initResInfo != null && !initResInfo.isEmpty()) {
            if (searchResultList == null) {
                searchResultList = new ArrayList<IndexNewsNew>();
            } else {
                // The list is cleared and the adapter notified before the new items are added.
                // This keeps the view in step with the list while it is rebuilt.
                searchResultList.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            List<Map<String, Object>> newsInfo = (List<Map<String, Object>>) initResInfo
                    .get("news_list");
            if (newsInfo != null && newsInfo.size() > 0) {
                for (Map<String, Object> news : newsInfo) {
                    // Each raw news map is turned into an IndexNewsNew by the host activity before
                    // it is added.
                    IndexNewsNew n = context.mapObject2IndexNewsNew(news);
                    searchResultList.add(n);
                }
            }

            List<Map<String, Object>> authorListInfo = (List<Map<String, Object>>) initResInfo
                    .get("authorList");
            if (authorList == null) {
                authorList = new ArrayList<Map<String, Object>>();
            } else {
                authorList.clear();
            }
            // The author list is refilled in place, because AuthorRecyclerAdapter holds this same
            // list object.
            if (authorListInfo != null && authorListInfo.size() > 0) {
                authorList.addAll(authorListInfo);
            }

            // The message appears only when both news and authors are empty. Authors alone, or
            // news alone, count as a result.
            if ((authorList == null || authorList.size() == 0)
                    && (searchResultList == null || searchResultList.size() == 0)) {
                Toast.makeText(
                        context,
                        "搜索'" + searchKeyWords + "'结果为空~~~~~请重新输入关键字~~~",
                        Toast.LENGTH_SHORT).show();
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The author adapter is created on the first successful refresh and reused after that.
            // This is why afterTextChanged can count on it whenever authorList is not empty.
            if (authorRecyclerAdapter == null) {
                authorRecyclerAdapter = new AuthorRecyclerAdapter(context,
                        authorList);
                author_recycleView.setAdapter(authorRecyclerAdapter);
            } else {
                authorRecyclerAdapter.notifyDataSetChanged();
            }

            if (zrcListView != null) {
                zrcListView.setRefreshSuccess("刷新成功");
            }

            setViewVisibility();
        }
    }

    /**
     * 根据结果设置是否显示下方框
     */
    private void setViewVisibility() {
        // Example: 0 news and 2 authors shows the result panel with the author frame visible and
        // the news frame hidden. 0 news and 0 authors shows the hot and history panels instead.
        if (searchResultList.size() <= 0 && authorList.size() <= 0) {
            search_result_rl.setVisibility(View.GONE);
            hot_search_rl.setVisibility(View.VISIBLE);
            history_rl.setVisibility(View.VISIBLE);
            news_frame.setVisibility(View.GONE);
            author_frame.setVisibility(View.GONE);
        } else {
            search_result_rl.setVisibility(View.VISIBLE);
            hot_search_rl.setVisibility(View.GONE);
            history_rl.setVisibility(View.GONE);
            if (searchResultList.size() > 0) {
                news_frame.setVisibility(View.VISIBLE);
            } else {
                news_frame.setVisibility(View.GONE);
            }

            if (authorList.size() > 0) {
                author_frame.setVisibility(View.VISIBLE);
            } else {
                author_frame.setVisibility(View.GONE);
            }
        }
    }

    private void loadData(Map<String, Object> initResInfo) {
        // Adds the next page after the rows already loaded. Unlike refreshData it leaves
        // authorList unchanged, so the header keeps the authors from the last refresh.
        List<Map<String, Object>> newsInfo = (List<Map<String, Object>>) initResInfo
                .get("news_list");
        for (Map<String, Object> news : newsInfo) {
            IndexNewsNew n = context.mapObject2IndexNewsNew(news);
            searchResultList.add(n);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (zrcListView != null) {
            zrcListView.setLoadMoreSuccess();
        }
        // An empty page means the server has nothing more. The toast appears and load-more is
        // stopped until the next pull-to-refresh calls startLoadMore again.
        if (newsInfo.size() <= 0) {
            Toast.makeText(context, "木有更多了~~~~~", Toast.LENGTH_SHORT).show();
            zrcListView.stopLoadMore();
        }

        setViewVisibility();
    }

    /**
     * 读取本地保存的搜索历史，最新的在前
     */
    private void getSearchHistory() {
        // Reads stored slots from history_size down to 1. For example, after three saves into
        // slots 1 to 3 the list order is 3, 2, 1. Missing slots are skipped.
        SharedPreferences sp = context.getSharedPreferences(
                "ic_index_search_history",
                Context.MODE_PRIVATE);
        int historySize = sp.getInt("history_size", 0);
        if (searchHistoryList != null) {
            searchHistoryList.clear();
        } else {
            searchHistoryList = new ArrayList<Map<String, Object>>();
        }
        for (int i = historySize; i >= 1; i--) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                searchHistoryList.add(map);
            }
        }
    }

    /**
     * 清空搜索历史
     */
    private void removeSearchHistory() {
        // Clears the whole preferences file, including history_size and next_count. The next save
        // therefore starts again at slot 1 with a size of 1.
        SharedPreferences sp = context.getSharedPreferences(
                "ic_index_search_history",
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();
    }

    /**
     * 最多保存40条记录
     *
     * @param map
     */
    private void saveSearchHistory(Map map) {
        // History is kept as a ring of 40 slots named history_1 to history_40. next_count is the
        // slot to write next, and history_size is how many slots are filled.
        String info = JSONUtil.writeMapJSON(map);
        SharedPreferences sp = context.getSharedPreferences(
                "ic_index_search_history",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size = sp.getInt("history_size", 0);
        int count = sp.getInt("next_count", 1);
        ed.putString("history_" + count, info);
        count++;
        // Example: the 40th save writes history_40, and count becomes 41, so next_count goes back
        // to 1. The 41st save then overwrites history_1.
        if (count <= 40) {
            ed.putInt("next_count", count);
        } else {
            ed.putInt("next_count", 1);
        }
        // history_size grows by one per save until it reaches 40, then stays there while slots are
        // overwritten.
        if (size < 40) {
            ed.putInt("history_size", ++size);
        }
        ed.commit();
    }

    private boolean isSearchHistoryExist(Map targetMap) {
        boolean ret = false;
        SharedPreferences sp = context.getSharedPreferences(
                "ic_index_search_history",
                Context.MODE_PRIVATE);
        // Matching is exact string equality on the key field of each stored entry, checked from
        // slot 1 up to history_size. An empty history returns false.
        String targetString = StringHelper.convertToString(targetMap.get("key"));
        int historySize = sp.getInt("history_size", 0);
        for (int i = 1; i <= historySize; i++) {
            String info = sp.getString("history_" + i, null);
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                if (targetString.equals(StringHelper.convertToString(map
                        .get("key")))) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Without it the activity would stay
        // registered after it is destroyed.
        unregisterReceiver(receiver);
    }

    /**
     * Binds each history map to one text row and shows its key value. The list it holds is the
     * activity's searchHistoryList, which getSearchHistory refills in place.
     */
    class SearchHistoryAdapter extends BaseAdapter {
        List<Map<String, Object>> lines;

        public SearchHistoryAdapter(List<Map<String, Object>> lines) {
            this.lines = lines;
        }

        @Override
        public int getCount() {
            return lines == null ? 0 : lines.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for any position outside the list instead of throwing.
            return lines != null && lines.size() > 0 && lines.size() > position ? lines
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = lines.get(position);
            LinesHolder holder;
            // Rows are reused when a recycled view is passed in. The holder kept in the view's tag
            // saves a findViewById call on each bind.
            if (convertView == null) {
                holder = new LinesHolder();
                convertView = mInflater.inflate(
                        R.layout.index_search_history_item_layout, null);
                holder.Name = (TextView) convertView.findViewById(R.id.Name);

                convertView.setTag(holder);
            } else {
                holder = (LinesHolder) convertView.getTag();
            }
            holder.Name.setText(map.get("key").toString());
            return convertView;
        }

        private class LinesHolder {
            private TextView Name;
        }

    }

    /**
     * Shows one author per row in the search header from the raw maps in authorList. A tap on a
     * row opens that author's detail screen.
     */
    public class AuthorRecyclerAdapter
            extends RecyclerView.Adapter<AuthorRecyclerAdapter.MyViewHolder> {
        private List<Map<String, Object>> mDatas;
        private Context mContext;
        private LayoutInflater inflater;

        public AuthorRecyclerAdapter(Context context,
                                     List<Map<String, Object>> datas) {
            this.mContext = context;
            this.mDatas = datas;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final Map<String, Object> map = mDatas.get(position);
            final String url = StringHelper
                    .convertToString(map.get("HEAD_IMG"));
            // An author with no HEAD_IMG value gets the default photo directly. Otherwise the URL
            // is loaded with the same default photo shown while loading and on failure. Both cases
            // are cropped to a circle and fade in over 500 ms.
            if ("".equals(url)) {
                Glide.with(mContext).load(R.drawable.default_photo)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .crossFade(500).into(holder.author_header);
            } else {
                Glide.with(mContext).load(url)
                        .placeholder(R.drawable.default_photo)// 设置加载过程中的图片
                        .error(R.drawable.default_photo)// 设置加载失败的图片
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .crossFade(500).into(holder.author_header);
            }
            holder.author_name.setText(StringHelper.convertToString(map
                    .get("AUTHOR_NAME")));
            holder.author_desc.setText(StringHelper.convertToString(map
                    .get("AUTHOR_INTRO")));
            holder.author_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The whole author map goes to AuthorDetailActivity as an AuthorInfo extra.
                    // The intent is started from the activity's context field, not from the
                    // adapter's own mContext.
                    intent.putExtra("author", new AuthorInfo(map));
                    intent.setClass(context, AuthorDetailActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(
                    R.layout.index_search_author_item_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout author_rl;
            ImageView author_header;
            TextView author_name;
            TextView author_desc;

            public MyViewHolder(View view) {
                super(view);
                author_rl = (RelativeLayout) view.findViewById(R.id.author_rl);
                author_header = (ImageView) view
                        .findViewById(R.id.author_header);
                author_name = (TextView) view.findViewById(R.id.author_name);
                author_desc = (TextView) view.findViewById(R.id.author_desc);
            }
        }
    }

    /**
     * 获取搜索列表数据
     */
    class GetSearchListTask extends AsyncTask<String, Void, Map<String, Object>> {
        /**
         * source is set in doInBackground and read in onPostExecute to pick between refreshData
         * and loadData. lastTime is read on the UI thread before the task runs.
         */
        private String source;
        private String lastTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last item's time is captured here, on the UI thread, so the worker thread never
            // reads searchResultList while the UI may be changing it.
            int size = searchResultList.size();
            lastTime = size > 0 ? searchResultList.get(size - 1).getTime() : null;
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> ret = null;
            try {
                source = params[0];
                String currentTime = TimeHelper.getCurrentTime();
                String endTime = "";
                // A refresh sends an empty end time and so asks for the newest results.
                if (REFRESH.equals(source)) {
                    endTime = "";
                } else {
                    // 得到news当前最后一条数据的时间,在下次刷新的时候把该时间作为结束时间返回,在此结束时间之上继续搜索
                    // For example, if the last loaded item has time T, the next page is requested
                    // with T as its end time. With nothing loaded yet, the current time is sent
                    // instead.
                    if (lastTime != null) {
                        endTime = lastTime;
                    } else {
                        endTime = TimeHelper.getCurrentTime();
                    }
                }
                // Sends the user identity, the current time, the keyword, the configured page
                // size, the end time and the area code. The reply is a map whose res_code decides
                // success.
                ret = api.getIndexSearchResult(context.getUserId_2(),
                        context.getUserAccount(), currentTime, searchKeyWords,
                        Configuration.getPageSize() + "", endTime,
                        context.getAreaCode());
                String resultCode = StringHelper.convertToString(ret
                        .get("res_code"));
                // Any code other than "0", including a missing or blank one, makes the result
                // null. onPostExecute then leaves both lists as they are, ends the pull or the
                // footer as failed and resets threadFlag.
                if (!StringUtils.isNotBlank(resultCode)
                        || !"0".equals(resultCode)) {
                    Log.e("GetSearchListTask",
                            StringHelper.convertToString(ret.get("res_msg")));
                    ret = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            String resCode = result != null ? StringHelper.convertToString(result.get("res_code")) : "";
            // Only a non-null, non-empty reply with res_code "0" counts as success. A successful
            // refresh and a successful load-more lead to different methods.
            if (result != null && resCode.equals("0")
                    && result.isEmpty() == false && !"null".equals(result)) {
                if (REFRESH.equals(source)) {
                    refreshData(result);
                } else {
                    loadData(result);
                }
            } else if (zrcListView != null) {
                // On failure the lists stay as they were. The pull or load indicator is ended with
                // the matching failure text.
                if (REFRESH.equals(source)) {
                    zrcListView.setRefreshFail("刷新失败");
                } else {
                    zrcListView.setRefreshFail("加载失败");
                }
            }
            threadFlag = true;
        }
    }

    /**
     * 获取热搜索词列表数据
     */
    class GetHotSearchKeyTask
            extends AsyncTask<String, Void, List<Map<String, Object>>> {

        /**
         * On success it returns the words_list entry of the reply. On a non-zero code or an
         * exception it returns null, and onPostExecute then does nothing.
         */
        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            List<Map<String, Object>> ret = null;
            try {
                String currentTime = TimeHelper.getCurrentTime();
                Map<String, Object> result = api.getHotSearchKeyList(
                        context.getUserId_2(), context.getUserAccount(),
                        currentTime, context.getAreaCode());
                String resultCode = StringHelper.convertToString(result
                        .get("res_code"));
                if (StringUtils.isNotBlank(resultCode)
                        && "0".equals(resultCode)) {
                    ret = (List<Map<String, Object>>) result.get("words_list");
                } else {
                    Log.e("GetStaionsNameListTask",
                            StringHelper.convertToString(result.get("res_msg")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            super.onPostExecute(result);
            if (result != null) {
                // hotSearchList is cleared and refilled from the new words before the tags are
                // rebuilt.
                if (hotSearchList == null) {
                    hotSearchList = new ArrayList<Map<String, Object>>();
                } else {
                    hotSearchList.clear();
                }
                hotSearchList.addAll(result);

                if (hotSearchList != null && hotSearchList.size() > 0) {
                    hot_search_rl.setVisibility(View.VISIBLE);
                    // The old tags are removed first, so running this again does not add duplicate
                    // tags.
                    hot_tab_xfl.removeAllViews();
                    for (int i = 0; i < hotSearchList.size(); i++) {
                        final Map<String, Object> maptemp = hotSearchList
                                .get(i);
                        // One tag is built per hot word. The padding here is in pixels, while the
                        // text size of 13 is in scaled pixels, the unit that setTextSize uses by
                        // default.
                        TextView view = new TextView(context);
                        view.setText(StringHelper.convertToString(maptemp
                                .get("WORD")));
                        view.setBackgroundResource(R.drawable.gray_frame_white_backgroud_bg);
                        view.setPadding(15, 10, 15, 10);
                        view.setTextSize(13);
                        view.setTextColor(context.getResources().getColor(
                                R.color.color_136_136_136));
                        // Each listener holds its own maptemp, so a tap searches the word shown on
                        // that tag.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                searchKeyWords = StringHelper
                                        .convertToString(maptemp.get("WORD"));
                                doSearch();
                            }
                        });
                        hot_tab_xfl.addView(view);
                    }
                } else {
                    // An empty word list hides only the flow layout. hot_search_rl keeps whatever
                    // visibility it had before.
                    hot_tab_xfl.setVisibility(View.GONE);
                }
            }
        }
    }

}
