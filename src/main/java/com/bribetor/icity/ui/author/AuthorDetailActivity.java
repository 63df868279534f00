/*
 * Shows one author's profile header above a paged list of that author's news, and fades in the
 * title bar as the list scrolls. onCreate takes the author passed in the intent and starts
 * LoadDataTask. Each task asks the server for the page after the time of the last loaded item,
 * appends the rows to newsInfoList and calls loadSuccess. loadSuccess builds the header once and
 * afterwards only refreshes the adapter. Reaching the footer starts the next task, and tapping a
 * row opens that news item, so the task, click handler and adapter all share newsInfoList.
 */
package com.bribetor.icity.ui.author;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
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
import com.bribetor.icity.pull.ZrcAbsListView;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.TimeHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 作者详情
 */
public class AuthorDetailActivity extends BaseActivity {

    /**
     * Passed to openNewsDescNew as the source of each news item opened from this screen.
     */
    public final static String JUMP_FROM = "AuthorDetailActivity";

    private BaseActivity context;

    private View headerView;

    private ZrcListView listview;

    private IndexNewsAdapter newsAdapter;
    private TextView centerTitle;
    private ImageView headerImage;
    private ImageView headerbackgoundImage;
    private TextView authorName;
    private TextView authorDesc;

    private RelativeLayout contentView;
    /**
     * Starts as the author passed in by the caller; replaced by the server's copy while no rows
     * are loaded yet, and that copy fills the header.
     */
    private AuthorInfo authorInfo;

    @Override
    public void toBack(View v) {
        finish();
    }

    //新闻列表
    List<IndexNewsNew> newsInfoList = new ArrayList<IndexNewsNew>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_author_detail);
        context = this;
        // AuthorListActivity puts a Serializable AuthorInfo under "author"; its id is sent with
        // every page request.
        authorInfo = (AuthorInfo) getIntent().getSerializableExtra("author");
        initView();
        // 加载数据
        new LoadDataTask().execute();

    }

    private void initView() {
        headerbackgoundImage = (ImageView) findViewById(R.id.headerbackgoundImage);

        listview = (ZrcListView) findViewById(R.id.listview);
        listview.setDividerHeight(0);//去除item间分割线
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        // The title starts hidden; the scroll listener raises its alpha as the header scrolls
        // away.
        centerTitle.setAlpha(0);
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff33bbee);
        listview.setFootable(footer);
        // Runs when the list asks for more rows; each call starts a task that fetches the page
        // after the last loaded item.
        listview.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                Log.e("LoadMore", "onStart");
                if (getNetWorkState()) {
                    // 加载更多数据
                    new LoadDataTask().execute();

                } else {
                    setNetConnection(getApplicationContext());
                    // Offline, no request is made; the footer is set to failed after a one-second
                    // delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listview.setRefreshFail("加载失败");
                        }
                    }, 1000);
                }
            }
        });

        listview.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                if (getNetWorkState()) {
                    // Position 0 is the header view added in loadSuccess, so news rows start at
                    // position 1.
                    IndexNewsNew news = newsInfoList.get(position - 1);
                    BaseActivity context = AuthorDetailActivity.this;
                    openNewsDescNew(context, news , JUMP_FROM, "");
                } else {
                    setNetConnection(getApplication());
                }

            }

        });
        listview.setOnScrollListener(new ZrcListView.OnScrollListener() {

            //记录每个子项的高度
            private SparseArray recordSp = new SparseArray(0);

            // Written by onScroll before getScrollY reads it.
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(ZrcAbsListView view, int scrollState) {

            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
            public void onScroll(ZrcAbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                mCurrentfirstVisibleItem = firstVisibleItem;
                // An empty list has no child, so nothing is recorded and the alpha stays as it
                // was.
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    // Replaces any earlier record for this position, so the stored height stays
                    // current.
                    recordSp.append(firstVisibleItem, itemRecord);

                    //当前滚动出去的距离
                    int h = getScrollY();
                    //最大距离
                    int totalHeight = DisplayUtil.dip2px(getApplication(), 200);
                    // Keeps the division below from having a zero divisor, which would throw
                    // ArithmeticException.
                    if (totalHeight == 0) {
                        totalHeight = 1;
                    }
                    //设置标题栏透明度
                    BigDecimal hb = new BigDecimal("" + h);
                    BigDecimal tb = new BigDecimal("" + totalHeight);
                    //保留两位小数
                    float p = hb.divide(tb, 2, 4).floatValue();
                    if (p > 1) {
                        p = 1;
                    }
                    Log.e("setAlpha", "" + p);
                    Log.e("h", "" + h);
                    Log.e("totalHeight", "" + totalHeight);
                    centerTitle.setAlpha(p);
                }
            }

            /**
             * 获取当前Y轴滚动的距离
             */
            private int getScrollY() {
                // Adds the recorded heights of all rows above the first visible one, then
                // subtracts its top, which turns negative as it leaves the screen. Example: row 0
                // recorded at 300 px and row 1 first visible with top -50 give 300 - (-50) = 350.
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    // A first row with no record yet counts as having a top of zero.
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }


            // Height and top of one row, captured in onScroll.
            class ItemRecod {

                int height = 0;

                int top = 0;

            }
        });

    }


    //加载成功
    private void loadSuccess() {
        // Built only on the first successful load, from the author data stored by onPostExecute;
        // later pages go straight to the adapter.
        if (headerView == null) {
            headerView = View.inflate(getApplication(), R.layout.view_author_header, null);
            headerImage = (ImageView) headerView.findViewById(R.id.headerImage);
            authorName = (TextView) headerView.findViewById(R.id.author_name);
            authorDesc = (TextView) headerView.findViewById(R.id.author_desc);
            contentView = (RelativeLayout) headerView.findViewById(R.id.content);
            Glide.with(context)
                    .load(authorInfo.getHeaderImage())
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade(500)
                    .into(headerImage);
            authorName.setText(authorInfo.getName());
            centerTitle.setText(authorInfo.getName());
            String desc = authorInfo.getIntro();
            // A missing, empty or literal "null" intro shows as empty text.
            if (desc == null || desc.equals("") || desc.equals("null")) {
                authorDesc.setText("");
            } else {
                authorDesc.setText(desc);
            }

            // The same avatar, blurred with radius 21 and overlaid with translucent black, fills
            // the background behind the header.
            Glide.with(this)
                    .load(authorInfo.getHeaderImage())
                    //高斯模糊处理
                    .bitmapTransform(new BlurTransformation(this, 21), new ColorFilterTransformation(this, 0x99000000))
                    .crossFade(500)
                    .into(headerbackgoundImage);
            // Takes list position 0, ahead of the news rows.
            listview.addHeaderView(headerView, null, false);

        }
        // Created on the first load with newsInfoList; later loads append to that list and then
        // call notifyDataSetChanged.
        if (newsAdapter == null) {
            newsAdapter = new IndexNewsAdapter(this, newsInfoList, -1,null);
            listview.setAdapter(newsAdapter);
        } else {
            newsAdapter.notifyDataSetChanged();
        }
    }


    //分页加载数据
    private class LoadDataTask extends AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... voids) {
            IcityDataApi dataApi = new IcityDataApi();
            Map<String, Object> result = null;
            // Empty for the first page; otherwise the time of the last loaded item, sent as the
            // paging cursor.
            String time = "";
            if (newsInfoList.size() > 0) {
                time = newsInfoList.get(newsInfoList.size() - 1).getTime();
            }
            try {
                // Any exception leaves result null, and onPostExecute then marks the load failed.
                result = dataApi.requestAuthorDetail(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime(), getAreaCode(), authorInfo.getAuthorId(), time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            super.onPostExecute(stringObjectMap);
            // A null result marks the load as failed.
            if (stringObjectMap != null) {
                // Concatenating with "" turns a missing code into the text "null", which fails the
                // "0" check.
                String resCode = stringObjectMap.get("res_code") + "";
                String resMessage = stringObjectMap.get("res_msg") + "";
                if ("0".equals(resCode)) {
                    // While no rows are loaded yet, the server's author replaces the one from the
                    // intent, so the header shows server data.
                    if (newsInfoList.size() == 0) {
                        authorInfo = new AuthorInfo((Map<String, Object>) stringObjectMap.get("author"));
                    }
                    // 将数据保存在新闻列表中
                    List<Map<String, Object>> newsInfo = (List<Map<String, Object>>) stringObjectMap.get("news_list");

                    // A page shorter than Configuration.getPageSize() is taken as the last one and
                    // load-more is switched off. Example: with a page size of 10, seven rows stop
                    // paging and ten rows keep it on.
                    if (newsInfo.size() < Configuration.getPageSize()) {
                        listview.stopLoadMore();
                    } else {
                        listview.startLoadMore();
                    }
                    // Rows are appended in server order after the existing ones, so the last row's
                    // time becomes the next cursor.
                    for (Map<String, Object> newsInfoMap : newsInfo) {
                        IndexNewsNew indexNews = mapObject2IndexNewsNew(newsInfoMap);
                        newsInfoList.add(indexNews);
                    }

                    loadSuccess();
                }
                // Runs for any non-null reply, including a non-zero code, in which case no rows
                // are added.
                listview.setLoadMoreSuccess();
            } else {
                // The first page has no footer to show the failure in.
                Toast.makeText(context, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                listview.setRefreshFail("加载失败");
            }
        }
    }

}
