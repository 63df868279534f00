/*
 * Shows a news photo gallery. onCreate reads the news id from the launching intent, binds the
 * views and starts DataAsyncTask. That task fetches the news detail in the background, then on the
 * UI thread fills in the title, the collect state, the comment count, the related news and the
 * picture URLs handed to a UrlPagerAdapter. Paging updates the "n/total" counter and the caption
 * from photosList, and an idle scroll on the last page can open a related-news screen. The click
 * listener given to the adapter toggles the caption block and the top bar with animations. A
 * broadcast with action "action_finish_photo_activity" closes the screen; its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.bribetor.icity.ui.newsinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.UrlPagerAdapter;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.GalleryViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsPhotosActivity extends BaseActivity {

    //图片集合
    private List<Map<String, Object>> photosList = new ArrayList<Map<String, Object>>();

    /**
     * PIC_URL of each photosList entry in the same order, so pager position i matches
     * photosList.get(i); it is cleared and refilled in place, never reassigned.
     */
    private List<String> urlList = new ArrayList<String>();

    /**
     * Number of pictures loaded; stays 0 until DataAsyncTask finds a non-empty picList.
     */
    private int count = 0;

    /**
     * One-based index shown in the counter, so page position 2 of 5 displays "3/5"; 0 before any
     * data arrives.
     */
    private int currentPos = 0;

    //资讯id
    private String newsKey;

    //头部
    private TextView centerTitle;

    private TextView shareBtn;

    //显示图片
    private GalleryViewPager photosViewPage;

    private UrlPagerAdapter photosAdapter;

    //提示 当前 个数
    private TextView photosNumTv;

    //图片内容
    private TextView photosContentTv;

    //显示的图片 标题
    private TextView photosTitleTv;

    //收藏 分享
    private ImageView shareButton, collectButton;

    //评论
    private RelativeLayout commentButton;

    //底部标题 一级菜单
    private RelativeLayout photosDes, commentCountRl, toBack;

    //评论数量
    private TextView comment_count_tv;

    private List<Map<String, Object>> relationNewsList = new ArrayList<Map<String, Object>>();
    /**
     * Set false when a drag starts and true on settling or idle. The idle check reads it before
     * resetting it, so the related-news screen can only open when idle follows a drag directly,
     * with no settling in between.
     */
    private boolean flag;//加载图集新闻的标志

    /**
     * Assigned only when the response carries a non-empty News_ad map, otherwise it stays null;
     * passed on to PhotoNewsRelationActivity.
     */
    private Map<String, Object> newsAd;

    /**
     * Set to this in onCreate so the anonymous listeners and tasks can reach activity helpers such
     * as getUserId_2 and viewClick.
     */
    private BaseActivity context;

    //描述是否显示
    private boolean desIsShow = true;

    //是否已经被收藏
    private String isColl = "0";

    //新闻标题
    private String newsTitle;

    //分享链接
    private String shareUrl = "";

    //用户是否可以回复
    private Boolean isCommentEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_pootos_layout);
        context = this;
        // The receiver is registered before the id check because onDestroy unregisters it
        // unconditionally, including when the activity finishes early below.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_photo_activity");
        registerReceiver(receiver, filter);
        newsKey = this.getIntent().getStringExtra("newsId");
        // With no news id there is nothing to load, so the activity finishes without binding views
        // or starting the fetch.
        if (StringHelper.isBlank(newsKey)) {
            Toast.makeText(context, "新闻不存在，请联系管理员!!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initView();
            new DataAsyncTask().execute();
        }
    }

    /**
     * Binds every view and attaches the share, comment, collect and page-change listeners; it must
     * run before DataAsyncTask delivers, since onPostExecute writes into these fields.
     */
    private void initView() {
        //头部
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);
        photosContentTv = (TextView) findViewById(R.id.photos_content_tv);
        photosTitleTv = (TextView) findViewById(R.id.photos_title);
        photosNumTv = (TextView) findViewById(R.id.photos_num);
        //图集
        photosViewPage = (GalleryViewPager) findViewById(R.id.photos_view_page);

        //底部 评论 分享 收藏
        shareButton = (ImageView) findViewById(R.id.news_share_btn);
        commentButton = (RelativeLayout) findViewById(R.id.news_comment_layout);
        collectButton = (ImageView) findViewById(R.id.news_collect_btn);
        comment_count_tv = (TextView) findViewById(R.id.comment_count_tv);
        commentCountRl = (RelativeLayout) findViewById(R.id.comment_count_rl);

        //描述
        photosDes = (RelativeLayout) findViewById(R.id.photos_des_tv);

        toBack = (RelativeLayout) findViewById(R.id.toBack);
        centerTitle.setText("图集新闻");
        centerTitle.setVisibility(View.GONE);
        // The header's share text is hidden; sharing goes through the bottom share button instead.
        shareBtn.setVisibility(View.INVISIBLE);
        //滚动
        photosContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        //分享
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailShare();
            }
        });

        //评论
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the comments hides the comment-count badge for the rest of this screen's
                // life.
                if (commentCountRl.getVisibility() == View.VISIBLE) {
                    commentCountRl.setVisibility(View.INVISIBLE);
                }
                Intent intent = new Intent();
                intent.setClass(context, PhoteNewsCommenActivity.class);
                intent.putExtra("news_id", newsKey);
                context.startActivity(intent);
            }
        });

        //收藏
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank user id means no one is logged in, so the login flow runs instead of the
                // request.
                if (StringHelper.isBlank(context.getUserId_2())) {
                    toLogin(context);
                } else {
                    // The same saveCollection call is made whether the item is collected or not;
                    // the result only decides which way isColl and the icon are toggled.
                    new AsyncTask<Void, Void, String>() {
                        private Map<String, Object> map1 = null;

                        @Override
                        protected String doInBackground(Void... params) {
                            IcityDataApi api = new IcityDataApi();
                            // Defaults to failure, so any exception, including map1 being null
                            // when res_code is read, ends in the error branch.
                            String flag = "1";
                            try {
                                map1 = api.saveCollection(context.getUserId_2(), context.getUserAccount(), newsKey, "00A");
                                flag = StringHelper.toString(map1.get("res_code"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return flag;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            // A res_code of "0" is success, which implies map1 is non-null here.
                            // isColl then flips between "1" and "0", and the analytics event fires
                            // only on the change to collected.
                            if ("0".equals(result)) {
                                Toast.makeText(context, StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
                                if ("1".equals(isColl)) {
                                    isColl = "0";
                                    collectButton.setBackgroundResource(R.drawable.news_collect_icon);
                                } else {
                                    context.viewClick(context, "Event4_News_Collection");
                                    isColl = "1";
                                    collectButton.setBackgroundResource(R.drawable.news_collected_icon);
                                }
                            } else {
                                // map1 is null when the request threw before returning, so a
                                // generic message is shown instead of res_msg.
                                if (map1 != null) {
                                    Toast.makeText(context, StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "收藏出错，请联系管理员", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }.execute();
                }
            }
        });
        //图集滑动 监听
        photosViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String content;
                // The caption comes from photosList at the same index as the page, which relies on
                // urlList being built from photosList in order.
                content = StringHelper.convertToString(photosList.get(position).get("PIC_DISCRIPTION"));
                photosViewPage.requestDisallowInterceptTouchEvent(true);
                currentPos = position + 1;
                photosNumTv.setText(currentPos + "/" + count);
                photosContentTv.setText(content);
                // Each new page starts its scrollable caption at the top rather than where the
                // previous caption was left.
                photosContentTv.scrollTo(0, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:

                        // Opens related news only on the adapter's last page, when flag is still
                        // false from the drag, and only with at least three related items. For
                        // example, with 4 pictures a drag at page 3 that ends idle without
                        // settling opens PhotoNewsRelationActivity with the related list and ad
                        // serialized as JSON.
                        if (photosViewPage.getCurrentItem() == photosViewPage.getAdapter().getCount() - 1 && !flag && relationNewsList.size() >= 3) {

                            Intent intent = new Intent();
                            intent.setClass(context, PhotoNewsRelationActivity.class);
                            intent.putExtra("news", JSONUtil.writeListMapJSONObject(relationNewsList));
                            intent.putExtra("newsAd", JSONUtil.writeMapJSON(newsAd));
                            startActivity(intent);
                            context.overridePendingTransition(R.anim.view_flipper_in_right, R.anim.view_flipper_out_left);
                        }
                        // Set after every idle, so a later idle without a fresh drag does not open
                        // the screen again.
                        flag = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        flag = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        flag = true;
                        break;
                    default:
                        break;
                }
            }
        });
    }


    //分享
    public void detailShare() {
        // Builds share text as the title in 【】 brackets followed by shareUrl. The image is the
        // fixed one from Configuration rather than the current picture, and the location comes
        // from Cache, narrowed to float.
        ShareSDK.initSDK(this);
        String shareCon = "【";
        //标题+短链接
        shareCon += newsTitle + "】";
        String url = Configuration.getShareImg();
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setAddress("");
        oks.setTitle(getResources().getString(R.string.app_name));
        oks.setTitleUrl(shareUrl);
        oks.setText(shareCon + shareUrl);
        oks.setImageUrl(url);
        oks.setUrl(shareUrl);
        oks.setComment(getResources().getString(R.string.share));
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);
        oks.setVenueName("爱城市");
        oks.setVenueDescription(shareCon);
        // 设置地理位置
        oks.setLatitude((float) Cache.LOCATION_LATITUDE);
        oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
        // 是否直接分享
        oks.setSilent(false);
        // 设置分享回调
        oks.setCallback(pfaListener);
        oks.show(this);
        // The share analytics event is recorded after the share dialog is shown, whether or not
        // the user completes the share.
        context.viewClick(context, "Event4_News_Share");
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, which happens on every path, so the receiver is
        // always registered here.
        unregisterReceiver(receiver);
        super.onDestroy();
        stopLoadingDialog();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Lets another screen close this gallery by broadcasting this action.
            if ("action_finish_photo_activity".equals(action)) {
                finish();
            }

        }
    };

    //图集 底部显示方式
    private View.OnClickListener listener = new View.OnClickListener() {

        // Toggles the bottom description and the top bar. While shown, it fades photosDes out and
        // slides toBack out; otherwise it reverses both. desIsShow flips at once, but visibility
        // changes only in onAnimationEnd, so the views stay drawn while animating.
        @Override
        public void onClick(View v) {
            synchronized (this) {
                if (desIsShow) {
                    Animation alphOut = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
                    alphOut.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE releases photosDes's layout space, while toBack below is made
                            // INVISIBLE and keeps its space.
                            photosDes.setVisibility(View.GONE);
                        }
                    });
                    photosDes.startAnimation(alphOut);
                    Animation out = AnimationUtils.loadAnimation(context,
                            R.anim.view_top_out_anim);
                    out.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toBack.setVisibility(View.INVISIBLE);
                        }
                    });
                    toBack.startAnimation(out);
                    desIsShow = false;
                } else {
                    Animation alphIn = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
                    alphIn.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            photosDes.setVisibility(View.VISIBLE);
                        }
                    });
                    photosDes.startAnimation(alphIn);
                    Animation in = AnimationUtils.loadAnimation(context,
                            R.anim.view_top_in_anim);
                    in.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toBack.setVisibility(View.VISIBLE);
                        }
                    });
                    toBack.startAnimation(in);
                    desIsShow = true;
                }
            }
        }
    };

    //异步取数据
    private class DataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed on every path in onPostExecute, including the early
            // return.
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> map = null;
            try {
                String maxTime = "";
                map = api.getNewsCommentDetail(Configuration.getPageSize() + "", newsKey, maxTime, getUserId_2(), Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            // A null or empty result, including a failed request, shows a message. The loading
            // dialog is still dismissed below.
            if (map != null && !map.isEmpty()) {
                // Without newsDetail the screen stays empty. The loading dialog is closed before
                // the early return because the final dismissal below is skipped.
                Map<String, Object> newsObj = (Map<String, Object>) map.get("newsDetail");
                if (newsObj == null) {
                    Toast.makeText(context, "新闻不存在，请联系管理员!!", Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                    return;
                }
                newsTitle = StringHelper.convertToString(newsObj.get("NEWS_TITLE"));
                shareUrl = StringHelper.convertToString(newsObj.get("SHORT_URL"));
                photosTitleTv.setText(newsTitle);
                // The collected state from the server sets the initial icon, and the collect
                // button toggles from this value.
                isColl = StringHelper.convertToString(map.get("isColl"));
                if ("1".equals(isColl)) {
                    collectButton.setBackgroundResource(R.drawable.news_collected_icon);
                } else {
                    collectButton.setBackgroundResource(R.drawable.news_collect_icon);
                }
                photosList = (List<Map<String, Object>>) map.get("picList");

                // "00A" enables comments and "00B" disables them; any other value keeps the
                // previous setting, which starts as true.
                if ("00A".equals(StringHelper.toString(newsObj.get("IS_USER_COMMENT")))) {
                    isCommentEnable = true;
                } else if ("00B".equals(StringHelper.toString(newsObj.get("IS_USER_COMMENT")))) {
                    isCommentEnable = false;
                }

                //如果用户可以回复
                if (isCommentEnable) {
                    String commentCount = StringHelper.convertToString(newsObj.get("COMMENT_COUNT"));
                    if (StringHelper.isBlank(commentCount)) {
                        commentCount = "0";
                    }
                    // Counts of three or more digits show as "99+": "150" shows "99+", while "42"
                    // shows as is. A blank count shows "0".
                    if (commentCount.length() >= 3) {
                        comment_count_tv.setText("99+");
                    } else {
                        comment_count_tv.setText(commentCount);
                    }
                } else {
                    // When comments are disabled the whole comment entry is removed from the
                    // layout.
                    commentButton.setVisibility(View.GONE);
                }

                // Related news and the ad are read only when there is at least one picture.
                // Related items are appended, not replacing what relationNewsList already holds.
                if (photosList != null && photosList.size() > 0) {
                    List<Map<String, Object>> reNews = (List<Map<String, Object>>) map.get("RelationNews");
                    if (null != reNews && reNews.size() > 0) {
                        relationNewsList.addAll(reNews);
                    }
                    Map<String, Object> newsAdMap = (Map<String, Object>) map.get("News_ad");
                    if (null != newsAdMap && !newsAdMap.isEmpty()) {
                        newsAd = newsAdMap;
                    }
                    urlList.clear();
                    for (Map<String, Object> item : photosList) {
                        String url = StringHelper.convertToString(item.get("PIC_URL"));
                        urlList.add(url);
                    }
                    count = urlList.size();
                    // The counter starts at the first picture, so N pictures show "1/N".
                    currentPos = 1;

                    // The adapter is created once with the tap listener that toggles the
                    // description. On a later load the existing adapter is notified instead.
                    if (photosAdapter == null) {
                        photosAdapter = new UrlPagerAdapter(context, urlList, "news", listener);
                        photosViewPage.setAdapter(photosAdapter);
                    } else {
                        photosAdapter.notifyDataSetChanged();
                    }
                    photosViewPage.setCurrentItem(0);
                    // The first picture's caption and counter are set here directly rather than
                    // left to onPageSelected.
                    String content = StringHelper.convertToString(photosList.get(0).get("PIC_DISCRIPTION"));
                    photosNumTv.setText(currentPos + "/" + count);
                    photosContentTv.setText(content);
                } else {
                    // With no pictures the pager is hidden, and the counter below then shows "0/0"
                    // on a first load, since count and currentPos are still 0.
                    photosViewPage.setVisibility(View.INVISIBLE);
                }
                photosNumTv.setText(currentPos + "/" + count);
            } else {
                // Reached for a null result, which covers any exception in doInBackground, or an
                // empty map.
                Toast.makeText(context, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            dismissLoadingDialog();
        }
    }

}
