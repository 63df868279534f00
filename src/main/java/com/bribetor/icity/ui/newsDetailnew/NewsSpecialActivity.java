/*
 * Shows a news "special topic" page: a list of news grouped under pinned section titles, topped by
 * a banner image and description for the topic. onCreate reads the news id from the launching
 * intent, builds the views, then starts DataAsyncTask, which fetches the topic detail off the main
 * thread. onPostExecute flattens the returned collection groups into one IndexNewsNew list, with a
 * type-0 title entry before each group's type-1 entries, and hands it to SpecialNewsAdapter before
 * building the header. Failed or empty loads show a spinning reload view that restarts the task on
 * tap. onDestroy broadcasts any reward message that the load returned.
 */
package com.bribetor.icity.ui.newsDetailnew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.util.Utility;
import com.bribetor.icity.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

public class NewsSpecialActivity extends BaseActivity {
    /**
     * Passed to openNewsDescNew as the source tag, so the detail page can tell it was opened from
     * this topic list.
     */
    public static final String JUMP_FROM = "NewsSpecialActivity";

    private ImageView more_button;
    /*center title*/
    private TextView centerTitle;
    // 页面控件
    private PinnedSectionListView listView;
    private RelativeLayout reloadLayout;
    private ImageView reloadImage;
    private TextView reloadText;
    private BaseActivity context;
    // 事件参数
    private String newsKey;
    /**
     * Holds the flattened rows, with a title entry before each group's items; SpecialNewsAdapter
     * reads this same list instance, so onPostExecute clears and refills it instead of replacing
     * it.
     */
    private List<IndexNewsNew> newsList = new ArrayList<IndexNewsNew>();
    private Map<String, Object> subjectMap;                                // 接口返回新闻详细信息
    private Map<String, Object> newsAd;                                    // 接口返回新闻底部广告信息
    private TextView shareButton;
    /**
     * Only the reward fields below, clickType and orangeMsg, are filled, by onPostExecute from the
     * load result, and they are read back in onDestroy.
     */
    private int countNum;//评论数量
    private int orangeNum;//分享赢橙子总数
    private String clickType;//点击类型
    private String orangeMsg;//赢取到橙子类型

    /**
     * Kept so initHeadView can remove the previous header before adding a new one; without it,
     * each successful reload would stack another banner above the list.
     */
    private View headView;
    private View footerView;

    /**
     * Filled once in onCreate from the default display; only the width is used, to size the banner
     * in initHeadView.
     */
    private int screenHeight;
    private int screenWidth;
    private ImageView specialImg;
    private TextView specialTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_special_layout);
        context = this;
        // Screen metrics are read before the id check so they are ready when initHeadView sizes
        // the banner after the first load.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        newsKey = getIntent().getStringExtra("newsId");
        // A blank or missing "newsId" extra ends the activity before any view is bound or any load
        // is started.
        if (StringHelper.isBlank(newsKey)) {
            finish();
            return;
        }
        initView();
        // Runs after initView because onPostExecute writes into listView and reloadLayout, which
        // must already be found.
        new DataAsyncTask().execute();
    }

    private void initView() {
        more_button = (ImageView) findViewById(R.id.more_button);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        listView = (PinnedSectionListView) findViewById(R.id.zListView);
        reloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
        reloadImage = (ImageView) findViewById(R.id.reload);
        reloadText = (TextView) findViewById(R.id.reload_text);

        listView.setHeadable(null);
        listView.setHeaderDividersEnabled(false);


        // ListView item点击事件
        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                // Position 0 is the banner header added in initHeadView, so list positions are
                // shifted by one against newsList; for example, a tap on position 3 opens newsList
                // entry 2. Section title entries are in newsList too and are passed on the same
                // way.
                if (position>0) {
                    IndexNewsNew newsItem=newsList.get(position-1);
                    context.openNewsDescNew(context,newsItem, JUMP_FROM,"");
                }
            }
        });
        centerTitle.setText("专题");
        // The menu opens only after a successful load, because popMoreWindows checks subjectMap
        // first.
        more_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMoreWindows();
            }
        });

    }

    /**
     * Kept as a field so the back-key and cancel listeners below can reach the window they were
     * attached to.
     */
    private NewsTopMorePopuWin win;

    private void popMoreWindows() {
        // 详情未加载成功时不弹出
        if (subjectMap == null) {
            return;
        }
        // The window gets a fresh map with all detail entries copied in, not the subjectMap
        // reference itself.
        Map<String, Object> param = new HashMap<String, Object>();
        param.putAll(subjectMap);

        win = new NewsTopMorePopuWin(context, more_button, mHandler, 0, "", false, param, false, false);

        win.setOnBackKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes only the pop-up and consumes the key, so the activity is not
                // finished while the menu is open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    win.dismiss();
                    return true;
                }
                return false;
            }
        });

        win.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
            }
        });
    }
    /**
     * Builds the banner header from subjectMap, so it must run only after onPostExecute has set
     * subjectMap; it reads TOPIC_PIC for the image and COLLECTION_DISCRIPTION for the text.
     */
    private void initHeadView() {

        if (headView != null) {
            listView.removeHeaderView(headView);
        }
        headView = View.inflate(activity,R.layout.view_subject_news_head,null);
        specialImg = (ImageView) headView.findViewById(R.id.speialImg);
        specialTv = (TextView) headView.findViewById(R.id.speialTv);
        ViewGroup.LayoutParams params = specialImg.getLayoutParams();
        params.width = screenWidth;
        // Fixes the banner ratio at 0.43 of the screen width; on a 1080-pixel-wide screen the
        // image is 1080 by 464 pixels (464.4 truncated by the int cast).
        params.height = (int) (screenWidth * 0.43f);
        specialImg.setLayoutParams(params);

        String subjectImg = StringHelper.convertToString(subjectMap.get("TOPIC_PIC"));
        String subjectDesc = StringHelper.convertToString(subjectMap.get("COLLECTION_DISCRIPTION"));

        // A blank picture address hides the image view entirely, leaving only the description text
        // in the header; otherwise Glide shows banner_default while loading and if the load fails.
        if(StringUtils.isNotBlank(subjectImg)){
            Glide.with(context).load(subjectImg)
                  .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                    .crossFade(500)
                    .into(specialImg);
        }else{
            specialImg.setVisibility(View.GONE);
        }
        specialTv.setText(subjectDesc);


        // The header is added after setAdapter in onPostExecute, and it is this header that makes
        // the click handler subtract one from the position.
        listView.addHeaderView(headView);

        if(newsAd != null && newsAd.isEmpty()){

        }


    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initAdWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setSavePassword(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is stopped here as well, in case the activity is destroyed while
        // DataAsyncTask is still running.
        stopLoadingDialog();
        // 通知赢取橙子结果
        if (StringHelper.isNotEmpty(orangeMsg)) {
            Intent intent = new Intent("action_new_share_sucess");
            intent.putExtra("orangeMsg", orangeMsg);
            intent.putExtra("clickType", clickType);
            context.sendBroadcast(intent);
        }
    }

    /**
     * 数据异步加载
     */
    private class DataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is closed at the end of onPostExecute on both the success and
            // the failure path.
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> map = null;
            try {
                // Only newsKey, the user id and the cached location are sent; the empty strings
                // fill the other parameters of getNewsCommentDetail.
                map = api.getNewsCommentDetail("", newsKey, "", getUserId_2(), Cache.LOCATION_LONGITUDE + "",
                        Cache.LOCATION_LATITUDE + "");
            } catch (Exception e) {
                // Any exception leaves map null, which onPostExecute treats the same as an empty
                // reply and shows the reload view.
                e.printStackTrace();
            }
            return map;
        }

        protected void onPostExecute(Map<String, Object> result) {
            if (result != null && !result.isEmpty()) {
                // subjectMap stays null if the reply has no "newsDetail" entry, which keeps
                // popMoreWindows from opening, and initHeadView then reads from a null map.
                subjectMap = (Map<String, Object>) result.get("newsDetail");
                clickType = StringHelper.convertToString(result.get("clickType"));
                orangeMsg = StringHelper.convertToString(result.get("orangeMsg"));
                setShareId(newsKey);
                // 广告处理
                Map<String, Object> midlleAd = (Map<String, Object>) result.get("News_ad");
                // A missing or empty "News_ad" entry leaves newsAd at its earlier value, so an ad
                // from a previous load is kept across reloads.
                if (midlleAd != null && !midlleAd.isEmpty()) {
                    newsAd = midlleAd;
                }
                // Clearing the list before refilling it keeps a reload from appending the same
                // groups a second time.
                if (newsList == null) {
                    newsList = new ArrayList<IndexNewsNew>();
                } else {
                    newsList.clear();
                }
                List<Map<String,Object>> collectionList = (List<Map<String,Object>>)result.get("collectionInfo");
                // Without "collectionInfo" in the reply, no adapter is set and no header is built,
                // so the page stays empty with no reload view.
                if(collectionList != null){

                    // For example, two groups with 3 and 0 items give 5 rows: title A, its 3 news
                    // items, then title B on its own.
                    for (Map<String,Object> group:collectionList) {
                        List<Map<String,Object>> itemsList = (List<Map<String,Object>>)group.get("collectionItem");
                        // A group with no "collectionItem" list still adds its title row, with
                        // nothing under it.
                        if (itemsList == null) {
                            itemsList = new ArrayList<Map<String,Object>>();
                        }
                        String groupTitle = StringHelper.convertToString(group.get("collectionName"));
                        IndexNewsNew groupItem = new IndexNewsNew();
                        groupItem.setViewType(0);
                        groupItem.setGroupTitle(groupTitle);
                        newsList.add(groupItem);
                        for (Map<String, Object> item : itemsList) {
                            IndexNewsNew newsItem = context.mapObject2IndexNewsNew(item);
                            // Each news row also carries its group title, because the adapter
                            // inflates one layout for both row types and always sets the group
                            // title text.
                            newsItem.setGroupTitle(groupTitle);
                            newsItem.setViewType(1);
                            newsList.add(newsItem);
                        }
                    }

                    // A new adapter is built on each successful load; 100 as fragmentPosition
                    // keeps the adapter off its author-row path, which needs the value 0, and null
                    // means no authors.
                    SpecialNewsAdapter indexAdapter = new SpecialNewsAdapter(context, newsList, 100, null);
                    listView.setAdapter(indexAdapter);
                    initHeadView();

                }

            } else {
                reloadLayout.setVisibility(View.VISIBLE);
                // Rotates from 360 to 0 degrees around the image centre, so the reload icon spins
                // counter-clockwise, one turn each 500 ms, until the view is reused or the
                // activity ends.
                RotateAnimation ra = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setRepeatCount(Animation.INFINITE);
                ra.setDuration(500);
                LinearInterpolator lin = new LinearInterpolator();
                ra.setInterpolator(lin);
                reloadImage.startAnimation(ra);
                reloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding the reload view before starting again means a second failure
                        // shows it again through this same branch, with a new click listener.
                        reloadLayout.setVisibility(View.GONE);
                        new DataAsyncTask().execute();
                    }
                });
            }
            dismissLoadingDialog();
        }
    }


    // 新闻列表adapter
    public class SpecialNewsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

        private List<Map<String,Object>> authorList;
        private int fragmentPosition;
        private List<IndexNewsNew> newsList;
        private BaseActivity context;
        private int screenWidth;
        /**
         * The activity passes its own newsList, so the adapter reads the list that onPostExecute
         * fills; screenWidth is measured here on its own.
         */
        public SpecialNewsAdapter(BaseActivity context, List<IndexNewsNew> newsList, int fragmentPosition, List<Map<String, Object>> authorList) {
            this.newsList = newsList;
            this.context = context;
            this.fragmentPosition = fragmentPosition;
            this.authorList = authorList;

            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

        @Override
        public int getCount() {
            return newsList.size();
        }

        @Override
        public Object getItem(int i) {
            return newsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // A row stays pinned at the top while scrolling only when its view type equals
            // IndexNewsNew.SECTION.
            return viewType == IndexNewsNew.SECTION;
        }

        @Override
        public int getItemViewType(int position) {
            // The types set in onPostExecute are 0 for group titles and 1 for news rows, which
            // matches the count of 2 below.
            return ((IndexNewsNew) getItem(position)).getViewType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Holder holder = null;
            // Both row types inflate the same item_special_news layout and cache its children in a
            // Holder set as the tag, so a recycled view of either type can show either kind of row
            // by switching visibility.
            if (convertView == null) {
                try {
                    // If context is null or inflation throws, view and holder stay null and the
                    // holder uses below would fail.
                    if (context != null) {
                        view = View.inflate(context, R.layout.item_special_news, null);
                        holder = new Holder();
                        holder.newsImage = (ImageView) view.findViewById(R.id.newsImage);
                        holder.newsImage1 = (ImageView) view.findViewById(R.id.newsImage1);
                        holder.newsImage2 = (ImageView) view.findViewById(R.id.newsImage2);
                        holder.newsImage3 = (ImageView) view.findViewById(R.id.newsImage3);
                        holder.imageEye = (ImageView) view.findViewById(R.id.image_eye);
                        holder.newsTitle = (TextView) view.findViewById(R.id.newsTitle);
                        holder.newsTime = (TextView) view.findViewById(R.id.newsTime);
                        holder.viewInfo = (TextView) view.findViewById(R.id.viewInfo);
                        holder.type1_tv = (TextView) view.findViewById(R.id.type1_tv);
                        holder.type2_tv = (TextView) view.findViewById(R.id.type2_tv);
                        holder.type3_tv = (TextView) view.findViewById(R.id.type3_tv);
                        holder.marker = (ImageView) view.findViewById(R.id.marker);
                        holder.markerTv = (TextView) view.findViewById(R.id.marker_tv);
                        holder.singleImgRl = (RelativeLayout) view.findViewById(R.id.singleImgRl);
                        holder.imgLy = (RelativeLayout) view.findViewById(R.id.imgLy);
                        holder.manyImgLL = (RelativeLayout) view.findViewById(R.id.manyImgLL);
                        holder.newsImage1Rl = (RelativeLayout) view.findViewById(R.id.newsImage1Rl);
                        holder.newsImage2Rl = (RelativeLayout) view.findViewById(R.id.newsImage2Rl);
                        holder.newsImage3Rl = (RelativeLayout) view.findViewById(R.id.newsImage3Rl);
                        holder.oneImgLL = (RelativeLayout)view.findViewById(R.id.oneImageLL);
                        holder.pic_frame = (RelativeLayout) view.findViewById(R.id.pic_frame);
                        holder.newsImageBig = (ImageView) view.findViewById(R.id.newImageBig);
                        holder.authorLL = (LinearLayout)view.findViewById(R.id.authorLL);
                        holder.author_recycleView = (RecyclerView) view.findViewById(R.id.author_recycleView);
                        holder.pic_news_title = (TextView)view.findViewById(R.id.pic_news_title);
                        holder.onepic_news_title = (TextView)view.findViewById(R.id.onepic_news_title);
                        holder.viewInfo2 = (TextView)view.findViewById(R.id.viewInfo2);
                        holder.marker2_tv = (TextView)view.findViewById(R.id.marker2_tv);
                        holder.subNewsTitle = (LinearLayout)view.findViewById(R.id.sub_news_title);
                        holder.subNewsInfoLayout = (LinearLayout)view.findViewById(R.id.sub_news_info_layout);
                        holder.groupTitle = (TextView)view.findViewById(R.id.grounp_title_tv);
                        view.setTag(holder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }
            Log.e("IndexNewsAdapter", "position" + position);
            // The author strip is shown only when the adapter was built with fragmentPosition 0,
            // and then it takes the place of the row at position 4.
            if (fragmentPosition == 0 && position == 4) {
                Log.e("ViewHolder", "-----fragmentPosition----");
                holder.singleImgRl.setVisibility(View.GONE);
                holder.manyImgLL.setVisibility(View.GONE);
                holder.oneImgLL.setVisibility(View.GONE);
                holder.authorLL.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.author_recycleView.setLayoutManager(linearLayoutManager);
                // A new AuthorAdapter is set each time this row is bound, and it reads authorList
                // from the outer adapter.
                mAdapter = new AuthorAdapter();
                holder.author_recycleView.setAdapter(mAdapter);
                Log.e("ViewHolder", "-----new AuthorAdapter();----");
            } else {
                // Every other row hides the author strip first, since a recycled view may have
                // been used as the author row.
                holder.authorLL.setVisibility(View.GONE);

                // Resets the single image to the loading drawable so a recycled view does not show
                // the previous row's picture while Glide loads.
                holder.newsImage.setImageResource(R.drawable.image_loading);
                int position1 = 0;
                // With the author strip present, the rows after position 4 read one entry back;
                // for example, position 6 shows newsList entry 5. Otherwise the position is used
                // as it is.
                if(fragmentPosition==0&&position > 4){
                     position1= position - 1;
                }else{
                     position1= position;
                }
                final IndexNewsNew newsObj = newsList.get(position1);
                holder.newsTitle.setText(newsObj.getTitle());
                holder.newsTime.setText(TimerConversStrHelper.getTimeStr(newsObj.getTime()));
                holder.groupTitle.setText(newsObj.getGroupTitle());
                holder.groupTitle.getPaint().setFakeBoldText(true);
                holder.pic_news_title.setText(newsObj.getTitle());
                holder.onepic_news_title.setText(newsObj.getTitle());
                // Type 0 (group title) shows only the title block; type 1 shows the news
                // information block, and the rest of the binding runs only for news rows.
                if(newsObj.getViewType()==0) {

                    holder.subNewsInfoLayout.setVisibility(View.GONE);
                    holder.subNewsTitle.setVisibility(View.VISIBLE);
                }else {
                    holder.subNewsInfoLayout.setVisibility(View.VISIBLE);
                    holder.subNewsTitle.setVisibility(View.GONE);
                    //浏览数
                    String visitCount = Utility.getNewsVisitCount(newsObj.getViewCount());
                    String authorShow = newsObj.getAuthorShow();
                    String source = newsObj.getNewsSource();
                    // The view info is hidden only when there is no visit count and the author
                    // mode is not "00A"; in "00A" mode the news source is shown even without a
                    // count.
                    if (StringHelper.isBlank(visitCount)&&!"00A".equals(authorShow)) {
                        holder.viewInfo.setVisibility(View.INVISIBLE);
                        holder.imageEye.setVisibility(View.INVISIBLE);
                        holder.viewInfo2.setVisibility(View.INVISIBLE);
                    } else {
                        String content = "";
                        // Builds "source | count"; for example, source S with count V gives "S |
                        // V", V alone gives "V", and S alone gives "S" with the eye icon hidden.
                        if("00A".equals(authorShow)){
                            content = source;
                        }

                        if (StringHelper.isNotBlank(visitCount)) {
                            if ("".equals(content)) {
                                content = visitCount;
                            } else {
                                content = content + " | " + visitCount;
                            }
                            holder.imageEye.setVisibility(View.VISIBLE);
                        }else{
                            holder.imageEye.setVisibility(View.GONE);
                        }

                        // Both info text views get the same text, since which one shows depends on
                        // the image layout chosen below.
                        holder.viewInfo.setText(content);
                        holder.viewInfo.setVisibility(View.VISIBLE);
                        holder.viewInfo2.setText(content);
                        holder.viewInfo2.setVisibility(View.VISIBLE);
                    }
                    String marker = StringHelper.convertToString(newsObj.getMarker());
                    // Both marker labels show the same text, and both are hidden when the marker
                    // is blank.
                    if(StringHelper.isNotBlank(marker)){
                        holder.markerTv.setVisibility(View.VISIBLE);
                        holder.markerTv.setText(marker);
                        holder.marker2_tv.setVisibility(View.VISIBLE);
                        holder.marker2_tv.setText(marker);
                    }else{
                        holder.markerTv.setVisibility(View.GONE);
                        holder.marker2_tv.setVisibility(View.GONE);
                    }

                    //角标
                    String jiaobiao = context.getNewsTypeDesc(newsObj);
                    holder.type1_tv.setText(jiaobiao);
                    holder.type2_tv.setText(jiaobiao);
                    holder.type3_tv.setText(jiaobiao);
                    List<String> listImg = newsObj.getImgList();
                    // singleImgRl starts out visible, and the long-image and multi-image branches
                    // hide it again.
                    holder.singleImgRl.setVisibility(View.VISIBLE);

                    // "00A" hides all picture areas, giving a text-only row.
                    if ("00A".equals(newsObj.getListType())) {
                        holder.imgLy.setVisibility(View.GONE);
                        holder.manyImgLL.setVisibility(View.GONE);
                        holder.oneImgLL.setVisibility(View.GONE);
                    } else if ("00C".equals(newsObj.getListType())) {
                        //长图
                        holder.singleImgRl.setVisibility(View.GONE);
                        holder.imgLy.setVisibility(View.GONE);
                        holder.manyImgLL.setVisibility(View.GONE);
                        // An empty image list for "00C" hides the long-image area instead of
                        // reading entry 0.
                        if(listImg.size()==0){
                            holder.oneImgLL.setVisibility(View.GONE);
                        }else{
                            holder.oneImgLL.setVisibility(View.VISIBLE);
                            Glide.with(context).load(listImg.get(0))
                                    .placeholder(R.drawable.news_long_default_img).error(R.drawable.news_long_default_img)
                                    .crossFade(500)
                                    .into(holder.newsImageBig);
                        }
                    } else if ("00B".equals(newsObj.getListType())) {
                        //一图
                        holder.oneImgLL.setVisibility(View.GONE);
                        // For "00B", the number of images decides the layout: 0 shows no picture,
                        // 1 shows the single image, 2 or more use the three-slot row.
                        if (listImg.size() == 0) {
                            holder.imgLy.setVisibility(View.GONE);
                            holder.manyImgLL.setVisibility(View.GONE);
                        } else {
                            if (listImg.size() == 1) {
                                holder.imgLy.setVisibility(View.VISIBLE);
                                holder.manyImgLL.setVisibility(View.GONE);
                                Glide.with(context).load(listImg.get(0))
                                        .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                        .crossFade(500)
                                        .into(holder.newsImage);
                            } else {
                                //多图
                                holder.singleImgRl.setVisibility(View.GONE);
                                holder.imgLy.setVisibility(View.GONE);
                                holder.manyImgLL.setVisibility(View.VISIBLE);
                                if (listImg.size() == 2) {
                                    holder.newsImage1Rl.setVisibility(View.VISIBLE);
                                    holder.newsImage2Rl.setVisibility(View.VISIBLE);
                                    // With two images the third slot is INVISIBLE, not GONE, so it
                                    // keeps its space and the first two keep the same width as in
                                    // a three-image row.
                                    holder.newsImage3Rl.setVisibility(View.INVISIBLE);
                                    Glide.with(context).load(listImg.get(0))
                                            .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                            .crossFade(500)
                                            .into(holder.newsImage1);
                                    Glide.with(context).load(listImg.get(1))
                                            .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                            .crossFade(500)
                                            .into(holder.newsImage2);

                                } else if (listImg.size() == 3) {
                                    holder.newsImage1Rl.setVisibility(View.VISIBLE);
                                    holder.newsImage2Rl.setVisibility(View.VISIBLE);
                                    holder.newsImage3Rl.setVisibility(View.VISIBLE);
                                    Glide.with(context).load(listImg.get(0))
                                            .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                            .crossFade(500)
                                            .into(holder.newsImage1);
                                    Glide.with(context).load(listImg.get(1))
                                            .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                            .crossFade(500)
                                            .into(holder.newsImage2);
                                    Glide.with(context).load(listImg.get(2))
                                            .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                            .crossFade(500)
                                            .into(holder.newsImage3);


                                } else {
                                    // More than three images still shows only the first three.
                                    holder.newsImage1Rl.setVisibility(View.VISIBLE);
                                    holder.newsImage2Rl.setVisibility(View.VISIBLE);
                                    holder.newsImage3Rl.setVisibility(View.VISIBLE);
                                    Glide.with(context).load(listImg.get(0))
                                            .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                            .crossFade(500)
                                            .into(holder.newsImage1);
                                    Glide.with(context).load(listImg.get(1))
                                            .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                            .crossFade(500)
                                            .into(holder.newsImage2);
                                    Glide.with(context).load(listImg.get(2))
                                            .placeholder(R.drawable.banner_default).error(R.drawable.banner_default)
                                            .crossFade(500)
                                            .into(holder.newsImage3);
                                }
                            }
                        }
                    }
                }
            }
            return view;
        }

        private AuthorAdapter mAdapter;
        /**
         * Binds authorList entries into a horizontal RecyclerView: a round-cropped head image, a
         * name and a label from the HEAD_IMG, AUTHOR_NAME and AUTHOR_LABEL keys.
         */
        private class AuthorAdapter extends RecyclerView.Adapter<AuthorAdapter.ItemViewHolder> {

            private List<Map<String, Object>> items;

            @Override
            public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(context).inflate(R.layout.item_author_layout, parent, false);
                ItemViewHolder holder = new ItemViewHolder(v);
                return holder;
            }

            @Override
            public void onBindViewHolder(ItemViewHolder holder, int position) {
                if (holder instanceof ItemViewHolder) {
                    ItemViewHolder vh = holder;
                    // Reads the outer adapter's authorList by position; getItemCount returns 0
                    // when that list is null, so nothing is bound then.
                    Map<String, Object> map = authorList.get(position);
                    // The head image is cropped to a circle, and default_photo is shown while
                    // loading and if the load fails.
                    Glide.with(context).load(StringHelper.convertToString(map.get("HEAD_IMG")))
                            .placeholder(R.drawable.default_photo).error(R.drawable.default_photo)
                            .bitmapTransform(new CropCircleTransformation(context))
                            .crossFade(500)
                            .into(vh.author_head_img);
                    vh.author_name_tv.setText(StringHelper.convertToString(map.get("AUTHOR_NAME")));
                    vh.author_lable_tv.setText(StringHelper.convertToString(map.get("AUTHOR_LABEL")));
                }
            }

            @Override
            public int getItemCount() {
                return authorList != null ? authorList.size() : 0;
            }

            /**
             * Finds the three author views once when the holder is created, so binding only sets
             * their content.
             */
            class ItemViewHolder extends RecyclerView.ViewHolder {

                private ImageView author_head_img;
                private TextView author_name_tv;
                private TextView author_lable_tv;

                public ItemViewHolder(View itemView) {
                    super(itemView);
                    initView(itemView);
                }

                private void initView(View view) {
                    author_head_img = (ImageView) view.findViewById(R.id.author_head_img);
                    author_name_tv = (TextView) view.findViewById(R.id.author_name_tv);
                    author_lable_tv = (TextView) view.findViewById(R.id.author_lable_tv);
                }
            }
        }

        /**
         * Caches the child views of item_special_news for recycling; many fields exist in pairs
         * because the same text is shown in whichever picture layout is visible.
         */
        private class Holder {
            ImageView newsImage1;
            ImageView newsImage2;
            ImageView newsImage3;
            RelativeLayout newsImage1Rl;
            RelativeLayout newsImage2Rl;
            RelativeLayout newsImage3Rl;

            ImageView newsImage;
            //新闻标题
            TextView newsTitle;
            //新闻时间
            TextView newsTime;
            //浏览信息
            TextView viewInfo;
            RelativeLayout imgLy;
            RelativeLayout manyImgLL;
            RelativeLayout singleImgRl;
            ImageView marker;//标记
            TextView markerTv;
            RelativeLayout pic_frame;//图集的上框，
            //角标
            TextView type1_tv;//一图角标
            TextView type2_tv;//三图角标
            TextView type3_tv;//无图角标


            RelativeLayout oneImgLL;//一张整图
            ImageView newsImageBig;
            //作者
            LinearLayout authorLL;
            ImageView imageEye;
            RecyclerView author_recycleView;
            TextView pic_news_title;
            TextView onepic_news_title;
            TextView viewInfo2;
            TextView marker2_tv;
            LinearLayout subNewsTitle,subNewsInfoLayout;
            TextView groupTitle;
        }
    }

}
