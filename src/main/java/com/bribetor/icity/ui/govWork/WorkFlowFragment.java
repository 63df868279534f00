/*
 * Shows the business-flow part of one service item as HTML in a WebView. newInstance stores a JSON
 * string in the arguments and onCreate reads it back. onCreateView parses that string into
 * businessIntro and passes its BUSINESS_FLOW value to initWebView, which wraps it in a styled
 * page, configures the WebView and loads it. Taps on links inside the page are routed by the
 * WebViewClient to a news detail screen, a video player or the host's H5 viewer. After each page
 * load an asset script is injected so that image taps call startPhotoView through the "icity"
 * bridge, and the host must be a BaseActivity because getActivity() is cast to it.
 */
package com.bribetor.icity.ui.govWork;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.VideoPlayActivity;
import com.bribetor.icity.ui.newsDetailnew.NewsCommonDetailActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.OpenFiles;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 办事流程
 * Use the {@link WorkFlowFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WorkFlowFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores the two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Holds the JSON text that getInputData parses; it stays null when the fragment has no
     * arguments.
     */
    private String mParam1;
    private String mParam2;
    private View view;
    /**
     * Host activity, set in onCreateView; used for the font-size setting, navigation and the
     * large-image viewer.
     */
    private BaseActivity context;
    /** 办事信息业务简介数据*/
    Map<String, Object> businessIntro = new HashMap<String, Object>();
    WebView webView;
    private WebSettings webSettings;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WorkFlowFragment.
     */
    public static WorkFlowFragment newInstance(String param1, String param2) {
        // Arguments go through a Bundle rather than fields set by a constructor, so they are
        // restored when the system recreates the fragment.
        WorkFlowFragment fragment = new WorkFlowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment was built without newInstance, and the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_work_flow, container, false);
        // The cast throws ClassCastException if the host is not a BaseActivity. It must run before
        // initView, because initWebView reads the font size through context.
        context = (BaseActivity) getActivity();
        // businessIntro must be parsed before initView, whose setContent reads it.
        getInputData();
        initView();
        return view;
    }

    /**
     * 获取输入数据
     */
    private void getInputData() {
    	businessIntro=JSONUtil.readJsonMapObject(mParam1);
    }

    /**
     * 初始化界面元素
     */
    private void initView(){
    	webView=(WebView) view.findViewById(R.id.web_view);
    	setContent();
    }

    private void setContent() {
        // When the map is null or empty, initWebView is never called and the WebView stays blank
        // with its default settings.
        if(businessIntro!=null&&businessIntro.size()>0){
            // The value is inserted into the page body as raw HTML.
            String businessFlow = StringHelper.convertToString(businessIntro.get("BUSINESS_FLOW"));
            initWebView(businessFlow);
        }
    }

    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView(String content) {
        String htmlPage;
        // Content that is null, empty or only whitespace gets an empty styled body instead of the
        // content page.
        if(StringUtils.isNotBlank(content)){
            // The style block loads a font from the app's assets and uses !important to force
            // size, family and line height on every element, so these rules win over inline styles
            // in the content.
            htmlPage = "<html><style>@font-face{font-family:hyqihei;src:url('file:///android_asset/fonts/hyqihei50s.ttf');} *{font-size:1.1rem !important;font-family:hyqihei !important; line-height:1.75rem !important} strong,b{font-weight:bold !important;}</style><body>" + content + "</body></html>";
        }else{
            htmlPage = "<html><body style=\"font-size:1rem !important;font-family:hyqihei !important; line-height:1.75rem !important\"></body></html>";
        }
        // Any exception while configuring or loading is printed and swallowed, which can leave the
        // WebView only partly configured.
        try {
            webSettings = webView.getSettings();
            webSettings.setSupportZoom(true);          //支持缩放
            webSettings.setAllowFileAccess(true);      //允许加载本地文件html  file协议
            webSettings.setBuiltInZoomControls(true);  //设置WebView是否应使用其内置的变焦机制
            webSettings.setJavaScriptEnabled(true);    //设置WebView是否应启用JavaScript。
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置JavaScript是否可以打开窗口自动。
            webSettings.setLoadsImagesAutomatically(true);//设置WebView是否应自动加载图片。
            webSettings.setSavePassword(true);//设置WebView是否应保存密码。
            webSettings.setAppCacheEnabled(true);//设置是否应启用应用程序缓存API。
            webSettings.setDatabaseEnabled(true);
            // With LOAD_NO_CACHE, resources are fetched from the network rather than taken from
            // the cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//LOAD_NO_CACHE request not load from cache
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // This second call overrides the earlier setSupportZoom(true), so zoom ends up
            // disabled.
            webSettings.setSupportZoom(false);        //不支持缩放
            webView.setBackgroundColor(Color.WHITE);  //设置WebView背景颜色
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);  //设置滚动条的样式
            webView.clearView(); //加载一个空白页清除WebView内容
            //设置字体
            int fontSize = context.getNewsFontSize();
            // Maps the app's news font-size setting onto WebView text sizes; for example, 4 gives
            // LARGER. Values outside 2 to 5 leave the WebView's text size unchanged.
            switch (fontSize){
                case 2:
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                    break;
                case 3:
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    break;
                case 4:
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                    break;
                case 5:
                    webSettings.setTextSize(WebSettings.TextSize.LARGEST);
                    break;
            }
            // Exposes this fragment to page scripts under the name icity. On API 17 and later,
            // only methods annotated @JavascriptInterface, here startPhotoView, can be called from
            // the page.
            webView.addJavascriptInterface(this, "icity");//绑定图片点击
            // 加载数据
            webView.loadDataWithBaseURL(null, htmlPage, "text/html", "UTF-8", null);

            // shouldOverrideUrlLoading always returns true, so the WebView itself never navigates
            // away from the loaded content; every tapped link is handled in Java instead.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String loginurl) {
                    // News links are recognised by a fixed URL prefix anywhere in the URL.
                    if(loginurl.contains("http://m.news.example/main!openNews.do?newsId=")){
                        // The id is everything after the last '='; for example, a link ending in
                        // newsId=123 opens NewsCommonDetailActivity with news_id "123".
                        String newsId = loginurl.substring(loginurl.lastIndexOf("=")+1);
                        Intent intent = new Intent();
                        intent.putExtra("news_id",newsId);
                        intent.setClass(context,NewsCommonDetailActivity.class);
                        startActivity(intent);
                    }else{
                        //判断是否视频播放链接
                        if (loginurl.toLowerCase().contains(".m3u8")
                                || loginurl.toLowerCase().contains(".mp4")
                                || loginurl.toLowerCase().contains(".mkv")
                                || loginurl.toLowerCase().contains(".avi")
                                || loginurl.toLowerCase().contains(".3gp")
                                || loginurl.toLowerCase().contains(".mov")
                                || loginurl.toLowerCase().contains(".flv")
                                || loginurl.toLowerCase().contains(".rmvb")
                                || loginurl.toLowerCase().contains(".wmv")
                                || loginurl.toLowerCase().contains(".ts")
                                || loginurl.toLowerCase().contains(".mkv")
                                || loginurl.toLowerCase().contains(".m4v")
                                ) {
                            // Reached when the lower-cased URL contains any of the listed
                            // extensions anywhere in it; the full URL is passed to
                            // VideoPlayActivity as LiveUrl.
                            Intent it = new Intent();
                            it.putExtra("LiveUrl", loginurl);
                            //判断是直播还是点播(直播传controView=visible)
                            if (loginurl.contains("controView=visible")) {
                                // The controView=visible marker in the URL flags a live stream.
                                // On-demand URLs do not carry this extra.
                                it.putExtra("controView","VISIBLE");
                            }
                            it.setClass(context, VideoPlayActivity.class);
                            startActivity(it);
                        } else {
                            // Any other URL opens in the host activity's H5 viewer under a fixed
                            // title.
                            context.viewH5Url(context, loginurl, "甘肃爱城市");//h5 页面
                        }
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    /*** js 注入 ***/
                    String jsStr = OpenFiles.getFromAssets(context, "jsInterface.js");
                    // Reads jsInterface.js from assets and runs it in the page as a javascript:
                    // URL. This happens on every finished load, so the script must be injected
                    // again after each one.
                    view.loadUrl("javascript:" + jsStr);
                    // Calls bindingImgClick(), which the injected script must have defined, so
                    // that image taps reach startPhotoView. String.format with no arguments
                    // returns the text unchanged.
                    webView.loadUrl(String.format("javascript:bindingImgClick();"));
                    super.onPageFinished(view, url);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片点击放大
     * @param url
     */
    @JavascriptInterface
    public void startPhotoView(String url){
        // Invoked by page script through the icity bridge, on a WebView background thread rather
        // than the main thread.
        Log.e("startPhotoView","url:" + url);
        // Passes the tapped image's URL to the host's large-image viewer.
        context.showLargeImageView(context,webView,url,"0",""); // 打开大图 view
    }

}
