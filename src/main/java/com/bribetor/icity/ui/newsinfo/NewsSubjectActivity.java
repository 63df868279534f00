/*
 * Shows a topic news page: it reads a news id from the launching intent, loads the topic through
 * IcityDataApi on a background task, and lists the topic's collections in a list with pinned
 * section rows. A blank id closes the activity before any view or load starts. After a successful
 * load, the task fills subjectMap, newsAd and newsList, sets a new IndexAdapter on the list and
 * then rebuilds the header, which occupies list position 0. A failed or empty load shows a reload
 * panel with a spinning icon, and tapping it hides the panel and runs the task again. The share
 * button needs subjectMap and reads its title, description and short link.
 */
package com.bribetor.icity.ui.newsinfo;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IndexNews;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.pull.ZrcListView;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NewsSubjectActivity extends BaseActivity{
    
    /**
     * Screen size in pixels, read once in onCreate; the header banner and single-image rows size
     * themselves from screenWidth.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Same object as this, kept so the listeners, the adapter and the task can reach BaseActivity
     * helpers such as openNews, mapObject2IndexNews and the loading dialog.
     */
    private BaseActivity context;
    /**
     * Flat row list shared by the adapter, the click listener and the task; the task clears and
     * refills it, and the adapter reads it live, so rows always follow its current contents.
     */
    private List<IndexNews> newsList = new ArrayList<IndexNews>();
    
    private TextView centerTitle;
    private TextView shareButton;
    private RelativeLayout reloadLayout;
    private ImageView reloadImage;
    private TextView reloadText;
    private PinnedSectionListView listView;                         //具有吸顶功能listview
    private View headView;                                          //头部headView
    private View footerView;
    
    /**
     * Set only when the response carries a non-empty News_ad map; an empty or missing one leaves
     * the previous value in place.
     */
    private Map<String, Object> newsAd;                             //新闻广告
    private String newsKey;                                         //新闻id
    /**
     * Null until a load returns a newsDetail map; the share button and initHeadView both test it
     * before reading keys.
     */
    private Map<String, Object> subjectMap;                         //新闻详情
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_news_subject_layout);
        
        context = this;
        
        // The metrics are taken before initView and before the task, so screenWidth is ready when
        // the header and the rows are sized.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        
        // Without a non-blank newsId there is nothing to request, so the activity finishes and
        // returns before any view lookup or load.
        newsKey = this.getIntent().getStringExtra("newsId");
        if (StringHelper.isBlank(newsKey)) {
            this.finish();
            return;
        }
        
        //画面
        this.initView();
        //数据
        new DataAsyncTask().execute();
    }
    
    private void initView(){
        shareButton = (TextView) this.findViewById(R.id.shareButton);
        centerTitle = (TextView) this.findViewById(R.id.centerTitle);
        listView = (PinnedSectionListView) this.findViewById(R.id.zListView);
        reloadLayout = (RelativeLayout) this.findViewById(R.id.reload_layout);
        reloadImage = (ImageView) this.findViewById(R.id.reload);
        reloadText = (TextView) this.findViewById(R.id.reload_text);
        
        listView.setHeadable(null);
        listView.setHeaderDividersEnabled(false);
        // List positions count the header as position 0, so row n of newsList is at position n +
        // 1; position 0 itself is ignored.
        listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

            @Override
            public void onItemClick(ZrcListView parent, View view, int position,
                    long id) {
                //点击条目进入新闻详情界面
                if (position > 0) {
                    IndexNews temNews = newsList.get(position - 1);
                    // Type 0 rows are the collection title rows built by the task, so tapping a
                    // title opens nothing and only type 1 news rows open a news page.
                    if (temNews.getViewType() != 0) {
                        context.openNews(context, temNews);
                    }
                    
                }
                
            }
        });
        centerTitle.setText("专题新闻");
        
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //分享的方法
                String shareImg = Configuration.getShareImg();
                // A tap before the load finishes, or after a response without newsDetail, stops
                // here with a toast instead of failing on the map lookups below.
                if (subjectMap == null) { //数据尚未加载
                    Toast.makeText(context, "分享地址为空,请联系爱城市客服!", Toast.LENGTH_SHORT).show();
                    return;
                }
                String shareDesc = StringHelper.convertToString(subjectMap.get("TOPIC_DESCRIPTION"));
                String shareTitle = StringHelper.convertToString(subjectMap.get("NEWS_TITLE"));
                String shareUrl = StringHelper.convertToString(subjectMap.get("SHORT_URL"));
                
                // The link is the one value with no fallback; a blank SHORT_URL stops sharing,
                // while a blank title or description falls back to the app name below.
                if (StringHelper.isBlank(shareUrl)) { //后台提供的分享文本链接为空
                    Toast.makeText(context, "分享地址为空,请联系爱城市客服!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringHelper.isBlank(shareTitle)) {
                    shareTitle = getResources().getString(R.string.app_name);
                }
                if (StringHelper.isBlank(shareDesc)) {
                    shareDesc = getResources().getString(R.string.app_name);
                }
                //初始化分享图片，文字内容
                shares(context, shareImg, "0", shareTitle,  shareUrl, shareDesc,R.layout.activity_news_subject_layout);
                
                
            }
        });
        
        
    }
    
    /**
     * Rebuilds the list header from subjectMap. Without subjectMap the header stays, empty, so
     * list positions keep their offset of one.
     */
    private void initHeadView(){
        
        // Removing the old header first means a second call swaps the header instead of stacking
        // two, which would shift every row and break the position - 1 lookup in the click
        // listener.
        if (headView != null) {
            listView.removeHeaderView(headView);
        }
        
        headView = View.inflate(activity, R.layout.view_subject_news_head, null);
        
        specialImg = (ImageView) headView.findViewById(R.id.speialImg);
        specialTv = (TextView) headView.findViewById(R.id.speialTv);
        
        ViewGroup.LayoutParams zLayoutParams = specialImg
                .getLayoutParams();
        zLayoutParams.width = screenWidth;
        // The banner keeps a 0.43 height-to-width ratio at full screen width, e.g. a 1080 px wide
        // screen gives a 464 px tall banner (1080 × 0.43 = 464.4, truncated).
        zLayoutParams.height = (int) ((screenWidth) * 0.43f);
        specialImg.setLayoutParams(zLayoutParams);
        
        //初始化控件
        String picUrl = subjectMap == null ? "" : StringHelper.convertToString(subjectMap.get("TOPIC_PIC"));       //专题banner
        String collectionDescription = subjectMap == null ? "" : StringHelper.convertToString(subjectMap.get("COLLECTION_DISCRIPTION")); //专题描述
        
        // With no picture URL the banner is hidden entirely rather than left as an empty
        // placeholder; the description text is still set, possibly to an empty string.
        if (StringUtils.isNotBlank(picUrl)) {
            Glide.with(context).load(picUrl).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
            .crossFade(500).into(specialImg);
        } else {
            specialImg.setVisibility(View.GONE);
        }
        
        specialTv.setText(collectionDescription);
        
        // Added after the adapter is set, because the task calls this method only once newsList is
        // filled.
        listView.addHeaderView(headView);

        if (newsAd != null && newsAd.isEmpty()) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initAdWebView(WebView adWebview){
        WebSettings ws = adWebview.getSettings();
        ws.setAllowFileAccess(true);
        ws.setBuiltInZoomControls(false);
        ws.setLoadsImagesAutomatically(true);
        ws.setSupportZoom(true);
        ws.setSavePassword(true);
        ws.setAppCacheEnabled(true);
        ws.setDatabaseEnabled(true);
        ws.setGeolocationEnabled(false);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the activity is destroyed while the task is still running,
        // since onPostExecute would otherwise be the only place it is dismissed.
        stopLoadingDialog();
    }
    
    private ImageView specialImg;
    private TextView specialTv;
    
    /**
     * Binds newsList to the list: title rows of type 0 show only the group title, news rows of
     * type 1 show title, time, counts, marker and an image layout chosen by list type and image
     * count.
     */
    private class IndexAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        @Override
        public int getViewTypeCount() {
            // The list recycles rows per type, so getItemViewType must return a value in 0..1; the
            // task only assigns 0 and 1.
            return 2;
        }
        
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Rows whose type equals IndexNews.SECTION are the ones PinnedSectionListView keeps
            // stuck at the top while scrolling.
            return viewType == IndexNews.SECTION;
        }
        
        @Override
        public int getItemViewType(int position) {
            return ((IndexNews) getItem(position)).getViewType();
        }
        
        @Override
        public int getCount() {
            return newsList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return newsList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row uses the same layout for both types; which child layouts show is decided
            // below per item, so recycled rows must have every relevant visibility set again.
            View rowView = null;
            Holder holder = null;
            //初始化
            if (convertView == null) {
                try {
                    if(context != null) {
                        rowView = View.inflate(context, R.layout.item_isubject_news,null);
                        holder = new Holder();
                        holder.newsImage = (ImageView) rowView.findViewById(R.id.newsImage);
                        holder.newsImage1 = (ImageView) rowView.findViewById(R.id.newsImage1);
                        holder.newsImage2 = (ImageView) rowView.findViewById(R.id.newsImage2);
                        holder.newsImage3 = (ImageView) rowView.findViewById(R.id.newsImage3);
                        holder.newsTitle = (TextView) rowView.findViewById(R.id.newsTitle);
                        holder.newsTime = (TextView) rowView.findViewById(R.id.newsTime);
                        holder.viewCount = (TextView) rowView.findViewById(R.id.viewCount);
                        holder.commentCount = (TextView) rowView.findViewById(R.id.commentCount);
                        holder.marker = (ImageView) rowView.findViewById(R.id.marker);
                        holder.markerTv = (TextView) rowView.findViewById(R.id.marker_tv);
                        
                        holder.imgLy = (LinearLayout) rowView.findViewById(R.id.imgLy);
                        holder.manyImgLL = (LinearLayout) rowView.findViewById(R.id.manyImgLL);
                        
                        holder.newsImage1Rl = (RelativeLayout) rowView.findViewById(R.id.newsImage1Rl);
                        holder.newsImage2Rl = (RelativeLayout) rowView.findViewById(R.id.newsImage2Rl);
                        holder.newsImage3Rl = (RelativeLayout) rowView.findViewById(R.id.newsImage3Rl);
                        holder.oneImgLL = (LinearLayout) rowView.findViewById(R.id.oneImageLL);
                        
                        holder.newsImageBig = (ImageView) rowView.findViewById(R.id.newImageBig);
                        
                        holder.subNewsTitle = (LinearLayout) rowView.findViewById(R.id.sub_news_title);
                        holder.subNewsInfoLayout = (LinearLayout) rowView.findViewById(R.id.sub_news_info_layout);
                        holder.groupTitle = (TextView) rowView.findViewById(R.id.grounp_title_tv);
                        
                        holder.newsFirstTitleLayout = (RelativeLayout) rowView.findViewById(R.id.news_first_title_layout);
                        holder.newsInfoFirstLayout = (RelativeLayout) rowView.findViewById(R.id.news_info_first_layout);
                        holder.secondNewsInfoLayout = (RelativeLayout) rowView.findViewById(R.id.second_news_info_layout);
                        holder.secondNewsTitle = (TextView) rowView.findViewById(R.id.second_news_title);
                        holder.secondViewCount = (TextView) rowView.findViewById(R.id.second_view_count);
                        holder.secondMarkerTv = (TextView) rowView.findViewById(R.id.second_marker_tv);
                        holder.line = (TextView) rowView.findViewById(R.id.line);
                        rowView.setTag(holder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                rowView = convertView;
                // A recycled row carries its Holder in the view tag, set when it was first
                // inflated, so the findViewById lookups run once per row view.
                holder = (Holder) rowView.getTag();
            }
            //设置数据
            holder.newsImage.setImageResource(R.drawable.image_loading);
            
            IndexNews indexData = (IndexNews) getItem(position);
            
            // The group title is set on every row, but it is only visible on type 0 rows, where
            // the news info layout is hidden.
            holder.groupTitle.setText(indexData.getGroupTitle());
            if (indexData.getViewType() == 0)
            {
                holder.subNewsInfoLayout.setVisibility(View.GONE);
                holder.subNewsTitle.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.subNewsInfoLayout.setVisibility(View.VISIBLE);
                holder.subNewsTitle.setVisibility(View.GONE);
                holder.newsTitle.setText(indexData.getTitle());
                holder.newsTime.setText(TimerConversStrHelper.getTimeStr(indexData.getTime()));
                // Blank counts show as "0", e.g. a null view count displays "0" rather than an
                // empty label.
                holder.viewCount.setText(StringHelper.isBlank(indexData.getViewCount()) ? "0"
                        : indexData.getViewCount());

                holder.commentCount.setText(StringHelper.isBlank(indexData.getCommentNum()) ? "0"
                        : indexData.getCommentNum());
                
                holder.secondNewsTitle.setText(indexData.getTitle());
                // Copies the text just set above, so the second layout shows the same value,
                // including the "0" fallback.
                holder.secondViewCount.setText(holder.viewCount.getText());
                
                String commentCountStr = holder.commentCount.getText().toString();
                
                //评论数为零时不显示
                if ("0".equals(commentCountStr)) {
                    holder.commentCount.setVisibility(View.GONE);
                } else {
                    holder.commentCount.setVisibility(View.VISIBLE);
                }
                
                //标记不为空时显示
                String marker = StringHelper.convertToString(indexData.getMarker());
                if (StringHelper.isNotBlank(marker)) {
                    holder.markerTv.setVisibility(View.VISIBLE);
                    holder.markerTv.setText(marker);
                    
                    holder.secondMarkerTv.setVisibility(View.VISIBLE);
                    holder.secondMarkerTv.setText(marker);
                } else {
                    holder.markerTv.setVisibility(View.GONE);
                    
                    holder.secondMarkerTv.setText("");
                    // INVISIBLE rather than GONE, so the second layout keeps the marker's space
                    // and the view count stays in place when there is no marker.
                    holder.secondMarkerTv.setVisibility(View.INVISIBLE);
                }
                
                //设置单张图的新闻
                ViewGroup.LayoutParams oneImgParam = holder.oneImgLL.getLayoutParams();
                // The single-image box spans the screen minus 20dp converted to pixels, and its
                // height follows from DisplayUtil.NewsOneImgScal; this is recomputed on every
                // bind.
                oneImgParam.width = screenWidth - DisplayUtil.dip2px(context, 20);
                oneImgParam.height = (int) (oneImgParam.width * DisplayUtil.NewsOneImgScal);
                holder.oneImgLL.setLayoutParams(oneImgParam);
    
               List<String> imgList = indexData.getImgList();
                // "00A" rows never show images, "00C" rows show one large image, "00B" rows show
                // one small image or a strip of up to three; a list type matching none of them
                // changes none of these layouts, so they keep what the recycled row last set.
                if ("00A".equals(indexData.getListType()))
                {
                    //无图新闻
                    holder.imgLy.setVisibility(View.GONE);
                    holder.manyImgLL.setVisibility(View.GONE);
                    holder.oneImgLL.setVisibility(View.GONE);
                    
                    holder.newsFirstTitleLayout.setVisibility(View.VISIBLE);
                    holder.newsInfoFirstLayout.setVisibility(View.VISIBLE);
                    holder.secondNewsInfoLayout.setVisibility(View.GONE);
                    
                } 
                else if ("00C".equals(indexData.getListType())) 
                {
                    //单图新闻
                    holder.imgLy.setVisibility(View.GONE);
                    holder.manyImgLL.setVisibility(View.GONE);
                    
                    // A "00C" item with an empty image list falls back to the text-only layout
                    // used for "00A".
                    if (imgList.size() == 0) 
                    {
                        //无图
                        
                        holder.newsFirstTitleLayout.setVisibility(View.VISIBLE);
                        holder.newsInfoFirstLayout.setVisibility(View.VISIBLE);
                        holder.secondNewsInfoLayout.setVisibility(View.GONE);
                        holder.oneImgLL.setVisibility(View.GONE);
                        
                    } 
                    else 
                    {
                        //有一张图
                        holder.newsFirstTitleLayout.setVisibility(View.GONE);
                        holder.newsInfoFirstLayout.setVisibility(View.GONE);
                        holder.secondNewsInfoLayout.setVisibility(View.VISIBLE);
                        
                        holder.oneImgLL.setVisibility(View.VISIBLE);
                        
                        Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                        .crossFade(500).into(holder.newsImageBig);
                    }
                    
                } 
                else if ("00B".equals(indexData.getListType())) 
                {
                    //多图新闻
                    holder.oneImgLL.setVisibility(View.GONE);
                    
                    // Zero images again falls back to the text-only layout, like "00A".
                    if (imgList.size() == 0) 
                    {
                        //0张图
                        holder.newsFirstTitleLayout.setVisibility(View.VISIBLE);
                        holder.newsInfoFirstLayout.setVisibility(View.VISIBLE);
                        holder.secondNewsInfoLayout.setVisibility(View.GONE);
                        
                        holder.imgLy.setVisibility(View.GONE);
                        holder.manyImgLL.setVisibility(View.GONE);
                        
                    } 
                    else if (imgList.size() == 1) 
                    {
                        //1张图
                        holder.newsFirstTitleLayout.setVisibility(View.VISIBLE);
                        holder.newsInfoFirstLayout.setVisibility(View.VISIBLE);
                        holder.secondNewsInfoLayout.setVisibility(View.GONE);
                        
                        holder.imgLy.setVisibility(View.VISIBLE);
                        holder.manyImgLL.setVisibility(View.GONE);
                        
                        Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                        .crossFade(500).into(holder.newsImage);
                        
                    } 
                    else 
                    {
                        //2张及以上
                        
                        holder.newsFirstTitleLayout.setVisibility(View.GONE);
                        holder.newsInfoFirstLayout.setVisibility(View.GONE);
                        holder.secondNewsInfoLayout.setVisibility(View.VISIBLE);
                        holder.imgLy.setVisibility(View.GONE);
                        
                        holder.manyImgLL.setVisibility(View.VISIBLE);
                        
                        if (imgList.size() == 2) 
                        {
                            holder.newsImage1Rl.setVisibility(View.VISIBLE);
                            holder.newsImage2Rl.setVisibility(View.VISIBLE);
                            // The third slot is INVISIBLE, not GONE, so it keeps its space in the
                            // strip rather than collapsing.
                            holder.newsImage3Rl.setVisibility(View.INVISIBLE);
                            
                            Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                            .crossFade(500).into(holder.newsImage1);
                            
                            Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                            .crossFade(500).into(holder.newsImage2);
                        } 
                        else if (imgList.size() == 3) 
                        {
                            holder.newsImage1Rl.setVisibility(View.VISIBLE);
                            holder.newsImage2Rl.setVisibility(View.VISIBLE);
                            holder.newsImage3Rl.setVisibility(View.VISIBLE);
                            
                            Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                            .crossFade(500).into(holder.newsImage1);
                            
                            Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                            .crossFade(500).into(holder.newsImage2);
                            
                            Glide.with(context).load(imgList.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                            .crossFade(500).into(holder.newsImage3);
                        } 
                        else 
                        {
                            // More than three images: only the first three are loaded and the rest
                            // are ignored, e.g. five URLs fill slots 1 to 3 with images 0 to 2.
                            holder.newsImage1Rl.setVisibility(View.VISIBLE);
                            holder.newsImage2Rl.setVisibility(View.VISIBLE);
                            holder.newsImage3Rl.setVisibility(View.VISIBLE);
                            
                            Glide.with(context).load(imgList.get(0)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                            .crossFade(500).into(holder.newsImage1);
                            
                            Glide.with(context).load(imgList.get(1)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                            .crossFade(500).into(holder.newsImage2);
                            
                            Glide.with(context).load(imgList.get(2)).placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                            .crossFade(500).into(holder.newsImage3);
                        }
                    }
                }
            }
            return rowView;
        }
        
        /**
         * View references for one row, stored as the row's tag so a recycled row can be bound
         * without new lookups.
         */
        private class Holder {
            TextView groupTitle;
            LinearLayout subNewsTitle;
            LinearLayout subNewsInfoLayout;
            
            ImageView newsImage,newsImage1, newsImage2, newsImage3, marker, newsImageBig;

            TextView newsTitle, newsTime, viewCount,commentCount, markerTv;

            LinearLayout imgLy, manyImgLL, oneImgLL;

            RelativeLayout newsImage1Rl, newsImage2Rl, newsImage3Rl;
            
            RelativeLayout newsFirstTitleLayout,newsInfoFirstLayout,secondNewsInfoLayout;
            
            TextView secondNewsTitle,secondViewCount,secondMarkerTv, line;
        }
    }
    
    /**
     * Loads the topic once per execute: the loading dialog opens on the UI thread, the request
     * runs in the background, and onPostExecute fills the shared state and closes the dialog on
     * both success and failure.
     */
    private class DataAsyncTask extends AsyncTask<String, Void, Map<String,Object>>{
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context.startLoadingDialog(context, null);
            
        }
        
        @Override
        protected Map<String, Object> doInBackground(String... arg0) {
            
            // Any exception from the request, including network errors, ends as null, which
            // onPostExecute treats the same as an empty response and shows the reload panel for.
            Map<String,Object> resStruct = null;
            IcityDataApi dataApi = new IcityDataApi();
            
            try {
                // The location is sent as text built by appending an empty string to the cached
                // longitude and latitude values; the passed task parameters are not used.
                resStruct = dataApi.getNewsCommentDetail("",newsKey,"", getUserId_2(),
                             Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "");
            } catch (Exception e) {
                e.printStackTrace();
                resStruct = null;
            }
            
            return resStruct;
        }
        
        @Override
        protected void onPostExecute(Map<String, Object> res) {
            // Only a null or empty map takes the failure branch; a non-empty map without
            // collectionInfo neither shows the reload panel nor changes the list.
            if (null != res && !res.isEmpty()) {
                
                // subjectMap stays null if the response has no newsDetail. The share button checks
                // for that, and initHeadView then shows an empty header.
                subjectMap = (Map<String, Object>) res.get("newsDetail");
                
                //广告数据
                Map<String, Object> adMap = (Map<String, Object>) res.get("News_ad");
                if (adMap != null && !adMap.isEmpty()) {
                    newsAd = adMap;
                }
                
                
                //绑定主体数据
                if (newsList == null) {
                    newsList = new ArrayList<IndexNews>(); 
                } else {
                    newsList.clear();
                }
                
                List<Map<String, Object>> collectionInfo = (List<Map<String, Object>>) res.get("collectionInfo");
                if (null != collectionInfo) {
                    // Each collection becomes one title row of type 0 followed by its items of
                    // type 1, all carrying the collection name. Two collections of 3 and 2 items
                    // give 7 rows. A collection without collectionItem shows its title row only.
                    for (Map<String, Object> map : collectionInfo) {
                        List<Map<String, Object>> collectionItem = (List<Map<String, Object>>) map.get("collectionItem");
                        if (collectionItem == null) {
                            collectionItem = new ArrayList<Map<String, Object>>();
                        }
                        String collectionName = StringHelper.convertToString(map.get("collectionName"));
                        
                        IndexNews groupTitle = new IndexNews();
                        groupTitle.setViewType(0);
                        groupTitle.setGroupTitle(collectionName);
                        
                        newsList.add(groupTitle);
                        
                        for (Map<String, Object> tem : collectionItem) {
                            IndexNews news = context.mapObject2IndexNews(tem);
                            news.setGroupTitle(collectionName);
                            news.setViewType(1);
                            newsList.add(news);
                        }
                        
                    }
                    
                    // A new adapter is set after newsList is complete, so the list is drawn from
                    // the finished rows; the adapter itself holds no copy.
                    IndexAdapter adapter = new IndexAdapter();
                    listView.setAdapter(adapter);
                    //绑定数据完成后进行headview的绑定
                    initHeadView();
                }
                
                
                
            } else {
                reloadLayout.setVisibility(View.VISIBLE);
                
                //刷新旋转图
                RotateAnimation rotateAnimation = new RotateAnimation(360f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(500);
                LinearInterpolator lin = new LinearInterpolator();// 设置动画匀速运动
                rotateAnimation.setInterpolator(lin);
                reloadImage.startAnimation(rotateAnimation);

                // The listener is set again on each failure; a tap hides the panel and starts a
                // fresh task, which opens its own loading dialog.
                reloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadLayout.setVisibility(View.GONE);
                        new DataAsyncTask().execute();
                    }
                });
                
            }
            
            // Reached on both branches, so the dialog opened in onPreExecute is always closed when
            // the task finishes.
            context.dismissLoadingDialog();
        }
    }
    
    
    
}
