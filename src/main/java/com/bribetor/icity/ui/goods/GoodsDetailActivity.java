/*
 * Shows one commodity's detail screen, keyed by the COMMODITY_INFO_KEY extra. Two AsyncTasks fetch
 * the commodity info and its sub-list off the main thread. The info fills the name, description,
 * price text, an image banner, a tag grid and an HTML introduction in a WebView. The sub-list
 * fills guigeMap, which the choice popup reads. commodityInfoMap, guigeMap, goodsBanner and
 * tagList are rebuilt in place by the tasks and handed to the adapter and popups, and the banner
 * auto-advances through a self-reposting Handler message.
 */
package com.bribetor.icity.ui.goods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.BannerInfo;
import com.bribetor.icity.model.UserAddress;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.VideoPlayActivity;
import com.bribetor.icity.ui.merchant.MerchantPaySuccessActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.OpenFiles;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.banner.GoodsBannerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;

public class GoodsDetailActivity extends BaseActivity {
    public static final int SELECT_ADDERSS_RESULT = 10003;
    public static final int CHOISE_GOODS_TYPE = 10001;
    /**
     * Checked as both the request code and the result code in onActivityResult; payment extras are
     * read only when a launched screen returns with exactly this code.
     */
    public static final int PAY_RESULT = 10001;
    /**
     * Request code used when opening the payment success screen after a payment reports resCode
     * 10001.
     */
    public static final int PAY_SUCCESS = 20001;
    /**
     * Sent as the "from" extra when opening the payment success screen.
     */
    public static final String JUMP_FROM = "goodsDetail";

    /**
     * Set to this in onCreate; tasks, adapter and popups use it to reach BaseActivity helpers such
     * as the user id and account.
     */
    private BaseActivity context;

    /**
     * The tag grid adapter keeps this same list instance, so setData clears and refills it in
     * place instead of assigning a new list.
     */
    private List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
    private RelativeLayout top;
    private ImageView share_btn;
    private GoodsBannerView viewBanner;
    private RecyclerView tag_rv;
    private RelativeLayout tag_rl;
    private TextView tagClickTv;
    private RelativeLayout choise_more_rl;
    private TextView goodsNameTv;
    private TextView goodsDescTv;
    private TextView priceTv;
    private TextView choiseValueTv;
    private ImageView choiseMoreBtn;
    private TextView oldPriceTv;

    /**
     * Holds the whole successful sub-list response, copied in by GetGoodsSubList; stays empty
     * until that task succeeds.
     */
    private Map<String, Object> guigeMap = new HashMap<String, Object>();


    private GoodsServicePopuWin win;
    private TextView buy_now_btn;
    private GoodsChoisePopuWin win2;
    private GoodsSharePopuWin goodsSharePopuWin;

    /**
     * Both requests are keyed by this value; getStringExtra leaves it null when the extra is
     * absent.
     */
    private String commodity_key = "";

    /**
     * One BannerInfo per image URL from COMMODITY_IMGS, rebuilt by setData and read by both the
     * banner view and the auto-advance handler.
     */
    private List<BannerInfo> goodsBanner = new ArrayList<BannerInfo>();

    private GoodsBannerView.OnItemClickListener bannerItemClickListener = new GoodsBannerView.OnItemClickListener() {
        @Override
        public void itemClick(BannerInfo bannerInfo) {

        }
    };

    /**
     * Copy of the latest commodity_info entries, passed by reference to the choice and share
     * popups.
     */
    private Map<String,Object> commodityInfoMap = new HashMap<>();

    private WebView webView;
    private WebSettings webSettings;
    private int count = 0;
    private Map<String,Object> selectSpecMap = new HashMap<>();


    private UserAddress selectAddr;


    /**
     * Starts both requests again each time the screen returns to the foreground, so the displayed
     * data is refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new GetGoodsInfo().execute();
        new GetGoodsSubList().execute();
    }

    /**
     * getInputData must run before the tasks start because both read commodity_key, and initView
     * must run before setData can write to the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        context = this;
        getInputData();
        initView();
        new GetGoodsInfo().execute();
        new GetGoodsSubList().execute();
    }

    private void getInputData() {
        commodity_key = getIntent().getStringExtra("COMMODITY_INFO_KEY");
    }

    private void initView() {
        initTopView();
        initBodyView();
        initBottomView();
    }

    private void initBodyView() {
        viewBanner = findViewById(R.id.viewBanner);
        goodsNameTv = findViewById(R.id.goods_name_tv);
        goodsDescTv = findViewById(R.id.goods_desc_tv);
        priceTv = findViewById(R.id.price_tv);
        oldPriceTv = findViewById(R.id.old_price_tv);
        choiseValueTv = findViewById(R.id.choise_value_tv);
        choise_more_rl = findViewById(R.id.choise_more_rl);
        tag_rl = findViewById(R.id.tag_rl);
        tagClickTv = findViewById(R.id.tag_click_tv);
        choiseMoreBtn = findViewById(R.id.choise_more_btn);
        webView = (WebView) findViewById(R.id.web_view);
        tag_rv = findViewById(R.id.tag_rv);
        // Three columns, matching the adapter's cap of three visible tags.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        tag_rv.setLayoutManager(layoutManager);
        tagClickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tag text opens the service popup built from tagList.
                popMoreWindows();
            }
        });
        choise_more_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popChoiseWindows();
            }
        });
    }

    private void initBottomView() {
        // The buy button opens the same choice popup as the spec row.
        buy_now_btn = findViewById(R.id.buy_now_btn);
        buy_now_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popChoiseWindows();
            }
        });

    }

    private void initTopView() {
        top = findViewById(R.id.top);
        share_btn = findViewById(R.id.share_btn);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popShareWindows();
            }
        });
    }

    /**
     * Removes any pending 0x0a message first, so repeated calls from setData leave at most one
     * pending advance. With images it opens on a random page and schedules the next advance in
     * 6000 ms; otherwise it hides the banner.
     */
    private void initBannerData() {
        handler.removeMessages(0x0a);
        viewBanner.setBannerInfo(goodsBanner,bannerItemClickListener);
        if (goodsBanner != null && goodsBanner.size() > 0) {
            viewBanner.setVisibility(View.VISIBLE);
            viewBanner.setCurrentItem(new Random().nextInt(goodsBanner.size()));
            handler.sendEmptyMessageDelayed(0x0a, 6000);
        } else {
            viewBanner.setVisibility(View.GONE);
            viewBanner.setCurrentItem(0);
        }
    }

    /**
     * Runs on the main thread from GetGoodsInfo.onPostExecute. A missing or empty commodity_info
     * closes the screen; otherwise it copies the map, fills the text views, rebuilds the banner,
     * loads COMMODITY_INTRODUCE into the WebView and refreshes the tag grid.
     */
    private void setData(Map<String, Object> result) {
        // Cleared before the check, so on an empty response the popups see no commodity data while
        // the activity finishes.
        commodityInfoMap.clear();
        Map<String, Object> map = (Map<String, Object>) result.get("commodity_info");
        if (map == null || map.size() == 0) {
            finish();
            return;
        }
        commodityInfoMap.putAll(map);
        goodsNameTv.setText(StringHelper.convertToString(map.get("COMMODITY_NAME")));
        goodsDescTv.setText(StringHelper.convertToString(map.get("COMMODITY_DESC")));
        List<String> imgList = (List<String>) map.get("COMMODITY_IMGS");
        goodsBanner.clear();
        if (imgList != null && imgList.size() > 0) {
            for (String imgUrl : imgList) {
                BannerInfo bannerInfo = new BannerInfo();
                // Only the image URL comes from the response; the other banner fields are set
                // blank.
                bannerInfo.setBannerContent("");
                bannerInfo.setBannerImage("" + imgUrl);
                bannerInfo.setBannerName("");
                bannerInfo.setBannerType("");
                bannerInfo.setBannerURL("");
                bannerInfo.setBussID("");
                bannerInfo.setShareTitle("");
                bannerInfo.setShareContent("");
                bannerInfo.setBannerKey("");
                bannerInfo.setSharePic("");
                bannerInfo.setIsShare("");
                goodsBanner.add(bannerInfo);
            }
        }
        initBannerData();
        try {
            // Each value is divided by 100, e.g. 1999 becomes 19.99. A non-numeric value throws
            // NumberFormatException, which is caught so the rest of the screen still fills.
            BigDecimal price1 = new BigDecimal(StringHelper.convertToString(map.get("COMMODITY_SUB_PRICE")));
            BigDecimal price2 = new BigDecimal(StringHelper.convertToString(map.get("COMMODITY_SUB_OLD_PRICE")));
            price1 = price1.divide(new BigDecimal(100));
            price2 = price2.divide(new BigDecimal(100));
            String priceStr = price1 + "";
            String oldPriceStr = price2 + "";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The shown price is the server's preformatted PRICE_DESC text, and the old-price view is
        // left blank.
        priceTv.setText(StringHelper.convertToString(map.get("PRICE_DESC")));
        oldPriceTv.setText("");
        String content = StringHelper.convertToString(map.get("COMMODITY_INTRODUCE"));
        initWebView(content);
        List<Map<String, Object>> labList = (List<Map<String, Object>>) map.get("LAB_LIST");
        tagList.clear();
        if (labList != null && labList.size() > 0) {
            tagList.addAll(labList);
        }
        // The adapter is created on the first response; later responses only notify it, because it
        // already holds tagList.
        if (tagRecyclerAdapter == null) {
            tagRecyclerAdapter = new TagRecyclerAdapter(context, tagList);
            tag_rv.setAdapter(tagRecyclerAdapter);
        } else {
            tagRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView(String content) {
        String html ;
        if(StringUtils.isNotBlank(content)){
            html = "<html><body>"+content+"</body></html>";
        }else{
            html = "<html><body style=\"font-size:1rem !important;font-family:hyqihei !important; line-height:1.75rem !important\"></body></html>";
        }
        try {
            webSettings = webView.getSettings();
            //支持缩放
            webSettings.setSupportZoom(true);
            //设置可以访问文件
            webSettings.setAllowFileAccess(true);
            //设置支持缩放
            webSettings.setBuiltInZoomControls(true);
            //设置webview 是否支持 javascript
            webSettings.setJavaScriptEnabled(true);
            //是否允许主动弹出页面
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadsImagesAutomatically(true);
            //是否保存密码 webview自动帮助保存
            webSettings.setSavePassword(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // LOAD_NO_CACHE makes resources referenced by the introduction load from the network
            // rather than the cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // This later call overrides the setSupportZoom(true) above, so zoom ends up off.
            webSettings.setSupportZoom(false);

            webView.setBackgroundColor(0xffffffff);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.clearView();
            webView.requestFocus();
            // Preference values 2 to 5 map to SMALLER, NORMAL, LARGER and LARGEST; any other
            // value, e.g. 1, leaves the WebView's current text size.
            int size = context.getNewsFontSize();
            switch (size) {
                case 5:
                    webSettings.setTextSize(WebSettings.TextSize.LARGEST);
                    break;
                case 4:
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                    break;
                case 3:
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case 2:
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                default:
                    break;
            }
            // Page scripts reach this activity as the object named icity and call startPhotoView
            // through it.
            webView.addJavascriptInterface(this,"icity");//与js交互js调用原生
            // With a null base URL, relative links and images in the introduction have no base to
            // resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.contains("http://m.news-portal.example/main!openNews.do?newsId=")) {
                        // The key is the text after the last '=', e.g. a link ending in newsId=123
                        // yields 123.
                        String newsId = url.substring(url.lastIndexOf("=") + 1);
                        Intent intent = new Intent();
                        intent.putExtra("COMMODITY_INFO_KEY", newsId);
                        intent.setClass(context, GoodsDetailActivity.class);
                        startActivity(intent);
                    } else {
                        // Matching is by substring on the lowercased URL, so a link such as
                        // clip.MP4?x=1 also counts as video.
                        String fileName = url.toLowerCase();
                        if (fileName.contains(".m3u8") || fileName.contains(".mp4") || fileName.contains(".mkv")
                                || fileName.contains(".avi") || fileName.contains(".3gp") || fileName.contains(".mov")
                                || fileName.contains(".flv") || fileName.contains(".rmvb") || fileName.contains(".wmv")
                                || fileName.contains(".ts") || fileName.contains(".mkv") || fileName.contains(".m4v")) {
                            Intent intent = new Intent();
                            intent.putExtra("LiveUrl", url);
                            // The player receives controView=VISIBLE only when the URL carries
                            // controView=visible.
                            if (url.contains("controView=visible")) {
                                intent.putExtra("controView", "VISIBLE");
                            }
                            intent.setClass(context, VideoPlayActivity.class);
                            startActivity(intent);
                        } else {
                            context.viewH5Url(context, url, "甘肃爱城市");
                        }
                    }

                    return true;
                }

                /**
                 * 页面加载完成调用的js代码
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    /**
                     * 执行js方法，添加对图片的点击监听
                     */
                    //加载本地js代码
                    String js = OpenFiles.getFromAssets(context,"jsInterface.js");
                    // The asset script is injected first; the bindingImgClick call that follows
                    // depends on it being defined.
                    view.loadUrl("javascript:"+js);
                    //加载js方法
                    webView.loadUrl(String.format(
                            "javascript:" + "bindingImgClick();"));
                    super.onPageFinished(view, url);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from page scripts through the icity bridge, not from Java. Passes the tapped image
     * URL to BaseActivity.showLargeImageView; methods like this run on the WebView's bridge thread
     * rather than the main thread.
     */
    @JavascriptInterface
    public void startPhotoView(String url){
        Log.e("startPhotoView","url:"+url);
        context.showLargeImageView(context,webView,url,"0","");
    }

    /**
     * Created on the main thread, so its messages run there. Each 0x0a message moves the banner on
     * and reposts itself after 6000 ms only while images exist, so the loop stops once goodsBanner
     * is empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0a:
                    if (goodsBanner != null && goodsBanner.size() > 0) {
                        viewBanner.setCurrentItem();
                        handler.sendEmptyMessageDelayed(0x0a, 6000);
                    }
                    break;
                default:
                    break;
            }

        }

        ;
    };
    private TagRecyclerAdapter tagRecyclerAdapter;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending 0x0a messages are dropped so the reposting loop stops touching the banner after
        // the activity is destroyed.
        handler.removeMessages(0x0a);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only PAY_RESULT as both request and result code is handled. resCode 10001 opens the
        // success screen; any other code shows resMsg as a toast.
        if (requestCode == PAY_RESULT && resultCode == PAY_RESULT) {
            String resCode = data.getStringExtra("resCode");
            String resMsg = data.getStringExtra("resMsg");
            if ("10001".equals(resCode)) {
                Intent intent = new Intent(context, MerchantPaySuccessActivity.class);
                intent.putExtra("from", JUMP_FROM);
                startActivityForResult(intent, PAY_SUCCESS);
            } else {
                Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a new popup on each tap, anchored to tag_rl. The key listener consumes only the back
     * key, which dismisses the popup, and the cancel control dismisses it too.
     */
    private void popMoreWindows() {
        win = new GoodsServicePopuWin(context, tag_rl, tagList);
        win.setOnBackKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    win.dismiss();
                    flag = true;
                }
                return flag;
            }
        });
        win.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
            }
        });
    }

    private void popChoiseWindows() {
        // If the sub-list has not arrived yet, guigeMap is still empty when the popup receives it.
        win2 = new GoodsChoisePopuWin(context, tag_rl, guigeMap, commodityInfoMap);
    }

    private void popShareWindows() {
        // The share popup receives commodityInfoMap, so its content reflects the latest info
        // response.
        goodsSharePopuWin = new GoodsSharePopuWin(context, share_btn, mHandler,commodityInfoMap);
        goodsSharePopuWin.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsSharePopuWin.dismiss();
            }
        });
    }


    /**
     * A blank or non-"0" res_code, or any exception, yields null, which onPostExecute ignores; the
     * previous data stays on screen.
     */
    class GetGoodsInfo extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> goodsInfo = null;
            try {
                goodsInfo = api.getGoodsInfo(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), commodity_key);
                // A null response from the API throws here and is caught below, so it also ends as
                // null.
                String resultCode = StringHelper.convertToString(goodsInfo.get("res_code"));
                // For example, res_code "0" passes, while "1" or a missing code is logged with
                // res_msg and discarded.
                if (!StringUtils.isNotBlank(resultCode) || !"0".equals(resultCode)) {
                    Log.e("GetWorkService", StringHelper.convertToString(goodsInfo.get("res_msg")));
                    goodsInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                goodsInfo = null;
            }
            return goodsInfo;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            if (result != null && !result.isEmpty()) {
                setData(result);
            }
        }

    }

    /**
     * Same request and validation pattern as GetGoodsInfo. A failure here instead shows a toast
     * and closes the screen, because the choice popup depends on this data.
     */
    class GetGoodsSubList extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> goodsSubList = null;
            try {
                goodsSubList = api.getGoodsSubList(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), commodity_key);
                String resultCode = StringHelper.convertToString(goodsSubList.get("res_code"));
                if (!StringUtils.isNotBlank(resultCode) || !"0".equals(resultCode)) {
                    Log.e("GetGoodsSubList", StringHelper.convertToString(goodsSubList.get("res_msg")));
                    goodsSubList = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                goodsSubList = null;
            }
            return goodsSubList;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                // Cleared and refilled in place, so the map reference given to earlier popups
                // stays the same object.
                guigeMap.clear();
                guigeMap.putAll(result);
            } else {
                Toast.makeText(context, "数据异常，请联系客服", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }


    public class TagRecyclerAdapter extends RecyclerView.Adapter<TagRecyclerAdapter.MyViewHolder> {
        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;

        public TagRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
            this.mContext = context;
            this.mDatas = datas;
            inflater = LayoutInflater.from(mContext);
        }



        @Override
        public int getItemCount() {
            // Caps the grid at three tags: lists of zero to three entries show in full, while four
            // or more, e.g. 5, show only the first three.
            return mDatas.size()<4?mDatas.size():3;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Each row is one LAB_LIST map; its image and name come from COMMODITY_LAB_IMG and
            // COMMODITY_LAB_NAME.
            Map<String,Object> map = mDatas.get(position);
            String imgStr = StringHelper.convertToString(map.get("COMMODITY_LAB_IMG"));
            String nameStr = StringHelper.convertToString(map.get("COMMODITY_LAB_NAME"));
            // Glide is bound to the outer activity rather than mContext, with default_image as
            // both placeholder and error image and a 500 ms cross-fade.
            Glide.with(context).load(imgStr)
                    .placeholder(R.drawable.default_image).error(R.drawable.default_image).crossFade(500)
                    .into(holder.img);
            holder.name.setText(nameStr);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false so the RecyclerView can attach the row itself while parent
            // still supplies layout params.
            View view = inflater.inflate(R.layout.goods_detail_tag_item_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout tag_frame;
            ImageView img;
            TextView name;

            public MyViewHolder(View view) {
                super(view);
                tag_frame = view.findViewById(R.id.tag_frame);
                img = view.findViewById(R.id.img);
                name = view.findViewById(R.id.name);
            }
        }
    }
}
