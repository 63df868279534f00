/*
 * Shows a photo-gallery news item as a swipeable pager with a caption, a "current/total" counter,
 * and buttons for sharing, comments and saving to favourites. onCreate reads the news key from the
 * intent, binds the views and starts DataAsyncTask. That task fetches the detail and fills
 * photosList, urlList, the adapter and the share map, which the page listener and the buttons then
 * read. Dragging past the last photo opens a related-news screen, and a broadcast can close this
 * screen from outside.
 */
package com.bribetor.icity.ui.newsDetailnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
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

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.newsinfo.PhotoNewsRelationActivity;
import com.bribetor.icity.util.AndroidHelper;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.adapter.PhotosViewPageAdapter;

public class NewsPhotosDetailActivity extends BaseActivity {

    private ViewPager photosViewPage;
    private TextView photosTitleTv;
    private TextView photosNumTv;
    private ImageView shareButton;
    private RelativeLayout commentButton;
    private ImageView collectButton;
    private RelativeLayout photosDes;
    private NewsTopMorePopuWin win;
    private RelativeLayout toBack;
    private TextView centerTitle;
    private TextView comment_count_tv;
    private RelativeLayout commentCountRl;
    private TextView photosContentTv;
    private TextView shareBtn;
    private BaseActivity context;
    private String newsKey;
    /**
     * Built only on the first successful load; a later load reuses it and calls
     * notifyDataSetChanged.
     */
    PhotosViewPageAdapter photosAdapter;
    private List<Map<String, Object>> photosList = new ArrayList<Map<String, Object>>();
    /**
     * Cleared and refilled in place rather than reassigned, so the list handed to the adapter
     * stays the same object across reloads.
     */
    private List<String> urlList = new ArrayList<String>();
    private int count = 0;//所有图片数量
    private int currentPos = 0;//当前图片的位置
    private List<Map<String, Object>> relationNewsList = new ArrayList<Map<String, Object>>();
    private Map<String, Object> newsAd;
    /**
     * True while the caption panel and top bar are shown; the click listener flips it on every
     * tap.
     */
    private boolean desIsShow = true;
    private int screenHeight;
    //	判断是否能跳转  防止多次初始化
    private boolean flag;
    /**
     * "1" means the item is in the user's favourites; any other value is treated as not saved. It
     * is set from the server and flipped after each successful save call.
     */
    private String isColl = "0";
    private String shareUrl = "";
    /**
     * Defaults to true; the detail's IS_USER_COMMENT changes it only when it is "00A" or "00B".
     */
    private Boolean isCommentEnable = true;
    private String from = "";//新闻入口
    private String channelKey = "";//栏目名称
    //橙币数量
    private int orangeNum;
    //签到后分享的提示
    private String orangeMsg;
    private String clickType;
    private String newsTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_pootos_layout);
        context = this;
        screenHeight = AndroidHelper.getScreenHeight(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_photo_activity");
        // The receiver is registered before the newsKey check, so the early finish() path still
        // reaches onDestroy with a registered receiver to remove.
        registerReceiver(receiver, filter);
        getInputData();
        // Without a news key there is nothing to fetch, so the screen shows a message and closes
        // before any view is bound or any task is started.
        if (StringHelper.isBlank(newsKey)) {
        	Toast.makeText(context, "新闻不存在，请联系管理员!!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            initView();
            new DataAsyncTask().execute();
        }

    }

    /**
     * Any component can close this gallery by sending the "action_finish_photo_activity"
     * broadcast; other actions are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_finish_photo_activity".equals(action)) {
                finish();
            }
        }
    };

    /**
     * 切换图片描述和顶部栏的显示与隐藏
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        // Each tap reverses the current state. The caption gets a fade and the top bar a slide,
        // each view changes its visibility only when its own animation ends, and desIsShow flips
        // at once so the next tap runs the opposite pair.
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
                        public void onAnimationEnd(Animation animation) {
                            photosDes.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    photosDes.startAnimation(alphOut);
                    Animation out = AnimationUtils.loadAnimation(context, R.anim.view_top_out_anim);
                    out.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // INVISIBLE rather than GONE keeps the top bar's layout space, so
                            // nothing below it shifts when it hides.
                            toBack.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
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
                        public void onAnimationEnd(Animation animation) {
                            photosDes.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    photosDes.startAnimation(alphIn);
                    Animation in = AnimationUtils.loadAnimation(context, R.anim.view_top_in_anim);
                    in.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toBack.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    toBack.startAnimation(in);
                    desIsShow = true;
                }
            }
        }
    };


    private void getInputData() {
        // The intent extras are read with no defaults, so from and channelKey become null when the
        // caller omits them.
        newsKey = getIntent().getStringExtra("newsId");
        from = getIntent().getStringExtra("from");
        channelKey = getIntent().getStringExtra("channelKey");
    }

    private void initView() {
        centerTitle = (TextView) this.findViewById(R.id.centerTitle);
        shareBtn = (TextView) this.findViewById(R.id.shareButton);
        photosContentTv = (TextView) this.findViewById(R.id.photos_content_tv);
        photosTitleTv = (TextView) this.findViewById(R.id.photos_title);
        photosNumTv = (TextView) this.findViewById(R.id.photos_num);
        photosViewPage = (ViewPager) this.findViewById(R.id.photos_view_page);
        shareButton = (ImageView) this.findViewById(R.id.news_share_btn);
        commentButton = (RelativeLayout) this.findViewById(R.id.news_comment_layout);
        collectButton = (ImageView) this.findViewById(R.id.news_collect_btn);
        comment_count_tv = (TextView) this.findViewById(R.id.comment_count_tv);
        commentCountRl = (RelativeLayout) this.findViewById(R.id.comment_count_rl);
        photosDes = (RelativeLayout) this.findViewById(R.id.photos_des_tv);
        toBack = (RelativeLayout) this.findViewById(R.id.toBack);

        centerTitle.setText("图集新闻");
        centerTitle.setVisibility(View.GONE);
        // The toolbar's own share text stays hidden and keeps its space; sharing goes through the
        // bottom share icon, which opens the more-actions popup.
        shareBtn.setVisibility(View.INVISIBLE);
        // Lets a long photo caption scroll inside its TextView. onPageSelected resets this scroll
        // to the top for each new photo.
        photosContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popMoreWindows();
            }
        });
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the comment list hides the comment-count badge; nothing in this screen
                // shows it again.
                if (commentCountRl.getVisibility() == View.VISIBLE) {
                    commentCountRl.setVisibility(View.INVISIBLE);
                }
                Intent intent = new Intent();
                intent.setClass(context, NewsPhoteCommenActivity.class);
                intent.putExtra("news_id", newsKey);
                context.startActivity(intent);

            }

        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A guest is sent to log in instead. Otherwise the same save call runs whether the
                // item is being saved or removed, and the server's reply decides the result.
                if (StringHelper.isBlank(context.getUserId_2())) {
                    toLogin(context);
                } else {
                    new AsyncTask<Void, Void, String>() {
                        private Map<String, Object> map1 = null;

                        @Override
                        protected String doInBackground(Void... params) {
                            IcityDataApi api = new IcityDataApi();
                            String result = null;
                            try {
                                map1 = api.saveCollection(context.getUserId_2(), context
                                        .getUserAccount(), newsKey, "00A");
                                // res_code "0" means success. A thrown exception is turned into
                                // "1", which leaves map1 null and leads to the generic error
                                // toast.
                                result = StringHelper.toString(map1.get("res_code"));

                            } catch (Exception e) {
                                e.printStackTrace();
                                result = "1";
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            if ("0".equals(result)) {
                                Toast.makeText(context, StringHelper.convertToString(map1.get("res_msg")), Toast.LENGTH_SHORT).show();
                                // After a successful call the local state and icon flip. For
                                // example, isColl "1" becomes "0" with the empty icon; only the
                                // save direction logs the Event4_News_Collection click.
                                if ("1".equals(isColl)) {
                                    isColl = "0";
                                    collectButton.setBackgroundResource(R.drawable.news_collect_icon);
                                } else {
                                    context.viewClick(context, "Event4_News_Collection");
                                    isColl = "1";
                                    collectButton.setBackgroundResource(R.drawable.news_collected_icon);
                                }
                            } else {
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
        photosViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Assumes photosList is loaded, because pages exist only after the adapter is set
                // with one URL per entry.
                String content = StringHelper.convertToString(photosList.get(pos).get("PIC_DISCRIPTION"));
                photosViewPage.requestDisallowInterceptTouchEvent(true);
                // Pager positions start at 0 but the counter starts at 1. Page 2 of 5 shows "3/5".
                currentPos = pos + 1;
                photosNumTv.setText(currentPos + "/" + count);
                photosContentTv.setText(content);
                photosContentTv.scrollTo(0, 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager states are 0 idle, 1 dragging and 2 settling. flag turns false only
                // while dragging, and settling sets it back to true. So reaching idle on the last
                // page with flag still false means the user dragged there and let go without
                // moving to another page, for example when pulling past the final photo.
                switch (state) {
                    case 0:
                        if (photosViewPage.getCurrentItem() == photosViewPage.getAdapter().getCount() - 1
                                && !flag) {
                            // The related-news screen opens only when there are at least three
                            // related items. newsAd may still be null if no ad came back.
                            if(relationNewsList.size()>=3){
                                Intent intent = new Intent();
                                intent.setClass(context, PhotoNewsRelationActivity.class);
                                intent.putExtra("news", JSONUtil.writeListMapJSONObject(relationNewsList));
                                intent.putExtra("newsAd",JSONUtil.writeMapJSON(newsAd));
                                startActivity(intent);
                                context.overridePendingTransition(R.anim.view_flipper_in_right, R.anim.view_flipper_out_left);
                            }
                        }
                        // Setting flag after every idle means one gesture can open the related
                        // screen only once.
                        flag = true;
                        break;
                    case 1:
                        flag = false;
                        break;
                    case 2:
                        flag = true;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The popup gets Sharemap. DataAsyncTask fills that map only after the detail loads, so before
     * then it is empty.
     */
    private void popMoreWindows() {
		/*
		 * 显示更多操作窗口
		 */
        win = new NewsTopMorePopuWin(context, shareButton, mHandler, 0,
                "", false, Sharemap, false,false);

        win.setOnBackKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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
     * Holds every field of the loaded newsDetail for the popup's share actions; it is filled with
     * putAll.
     */
    private Map<String, Object> Sharemap = new HashMap<String, Object>();

    /**
     * 分享当前图集新闻
     */
    public void detailShare() {
        // The share text is the news title in 【】 brackets followed by shareUrl, and shareUrl also
        // serves as the title, page and site link. If the detail failed to load, newsTitle is
        // still null and shareUrl is still empty.
        ShareSDK.initSDK(this);
        String shareCon = "【";
        shareCon = shareCon + newsTitle + "】";
        String url = Configuration.getShareImg();

        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setAddress("");
        oks.setTitle(getResources().getString(R.string.app_name));
        oks.setTitleUrl(shareUrl);
        oks.setText(shareCon  + shareUrl);
        oks.setImageUrl(url);
        oks.setUrl(shareUrl);
        oks.setComment(getResources().getString(R.string.share));
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);
        oks.setVenueName("爱城市");
        oks.setVenueDescription(shareCon);
        // Passes the cached device location, which is also sent with the detail request.
        oks.setLatitude((float) Cache.LOCATION_LATITUDE);
        oks.setLongitude((float) Cache.LOCATION_LONGITUDE);
        oks.setSilent(false);
        // pfaListener receives the platform's share result.
        oks.setCallback(pfaListener);
        oks.show(this);
        context.viewClick(context,"Event4_News_Share");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        stopLoadingDialog();
        // Only when the detail response carried an orangeMsg does closing this screen broadcast
        // "action_new_share_sucess" with that message and the response's clickType, for another
        // screen to show.
        if (StringHelper.isNotEmpty(orangeMsg)) {
            // 显示分享之后的橙币数量
            Intent sIntent = new Intent("action_new_share_sucess");
            sIntent.putExtra("orangeMsg", orangeMsg);
            sIntent.putExtra("clickType",clickType);
            context.sendBroadcast(sIntent);
        }
    }

    /**
     * 获取新闻详情
     *
     */
    private class DataAsyncTask extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog opened here is dismissed on every path out of onPostExecute,
            // including the early return when newsDetail is missing.
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> map = null;

            try {
                // An empty endTime together with the configured page size asks for the first page
                // of the detail and comment data.
                String endTime = "";
                map = api.getNewsCommentDetail("" + Configuration.getPageSize(), newsKey,
                        endTime, getUserId_2(), Cache.LOCATION_LONGITUDE
                                + "", Cache.LOCATION_LATITUDE + "");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            // A failed request gives null, because doInBackground catches the exception. A message
            // is then shown, and the loading dialog below is still dismissed.
            if (map != null && !map.isEmpty()) {
                // The response carries newsDetail, picList, RelationNews, News_ad, isColl,
                // clickType and orangeMsg at the top level. A response without newsDetail counts
                // as a missing item and stops before any state is changed.
                Map<String, Object> newsDetail = (Map<String, Object>) map.get("newsDetail");
                if (newsDetail == null) {
                    Toast.makeText(context, "新闻不存在，请联系管理员!!", Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                    return;
                }
                // These are kept for onDestroy, which broadcasts the share reward message when the
                // screen closes.
                clickType = StringHelper.convertToString(map.get("clickType"));
                orangeMsg = StringHelper.convertToString(map.get("orangeMsg"));
                setShareId(newsKey);
              
                Sharemap.putAll(newsDetail);

                newsTitle = StringHelper.convertToString(newsDetail.get("NEWS_TITLE"));
                shareUrl = StringHelper.convertToString(newsDetail.get("SHORT_URL"));
                photosTitleTv.setText(newsTitle);
                // The collect icon follows the server's isColl, so a later tap flips from this
                // state.
                isColl = StringHelper.convertToString(map.get("isColl"));
                if ("1".equals(isColl)) {
                    collectButton.setBackgroundResource(R.drawable.news_collected_icon);
                } else {
                    collectButton.setBackgroundResource(R.drawable.news_collect_icon);
                }
                photosList = (List<Map<String, Object>>) map.get("picList");
                if ("00A".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))){
                    isCommentEnable = true;
                }else if ("00B".equals(StringHelper.toString(newsDetail.get("IS_USER_COMMENT")))){
                    isCommentEnable = false;
                }
                // Counts of three or more digits are capped. "7" and "42" are shown as they are,
                // "100" shows "99+", and a blank count shows "0".
                if (isCommentEnable) {
                    String commentCount = StringHelper.convertToString(newsDetail.get("COMMENT_COUNT"));
                    if (StringHelper.isBlank(commentCount)) {
                        commentCount = "0";
                    }
                    if (commentCount.length() >= 3) {
                        comment_count_tv.setText("99+");
                    } else {
                        comment_count_tv.setText(commentCount);
                    }
                } else {
                    commentButton.setVisibility(View.GONE);
                }
                // Related news and the ad are kept only when there is at least one photo. With no
                // photos the pager is hidden, and the counter stays at its last values, "0/0" on a
                // first load.
                if (photosList != null && photosList.size() > 0) {
                    List<Map<String, Object>> reNews = (List<Map<String, Object>>) map.get("RelationNews");
                    if (reNews != null && reNews.size() > 0) {
                        // addAll appends, so loading twice would collect duplicate related items.
                        relationNewsList.addAll(reNews);
                    }
                    Map<String, Object> adMap = (Map<String, Object>) map.get("News_ad");
                    if (adMap != null && !adMap.isEmpty()) {
                        newsAd = adMap;
                    }
                    // urlList is rebuilt from PIC_URL in picList order, so pager page i shows
                    // photosList entry i, and onPageSelected relies on that match.
                    urlList.clear();
                    for (Map<String, Object> picMap : photosList) {
                        String url = StringHelper.convertToString(picMap.get("PIC_URL"));
                        Log.e("getNewsCommentDetail","picUrl:"+url);
                        urlList.add(url);
                    }
                    count = urlList.size();
                    currentPos = 1;
                    if (photosAdapter == null) {
                        photosAdapter = new PhotosViewPageAdapter(Glide.with(context), urlList, screenHeight,false);
                        photosViewPage.setAdapter(photosAdapter);
                    } else {
                        photosAdapter.notifyDataSetChanged();
                    }
                    // Going back to the first page resets the caption and counter to photo 1.
                    // These are set by hand because onPageSelected may not fire when the pager is
                    // already on page 0.
                    photosViewPage.setCurrentItem(0);
                    String content = StringHelper.convertToString(photosList.get(0).get("PIC_DISCRIPTION"));
                    photosNumTv.setText(currentPos + "/" + count);
                    photosContentTv.setText(content);
                } else {
                    photosViewPage.setVisibility(View.INVISIBLE);
                }
                photosNumTv.setText(currentPos + "/" + count);

            } else {
                Toast.makeText(context, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
            dismissLoadingDialog();
        }

    }
}
