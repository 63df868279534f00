/*
 * Builds a city services screen: a header banner that shows an ad either as inline HTML or as a
 * loaded URL, above an expandable list where each group is a column and its one child row is a
 * grid of apps. onCreateView measures the screen, registers a broadcast receiver on the host
 * activity and builds the views. The list and banner are filled only in getData, which runs each
 * time onHiddenChanged reports the fragment visible, reading the "app_ad" and "app_more" entries
 * of the host BaseActivity's init params. Both adapters read the shared columnList directly, so
 * getData clears and refills that list in place rather than replacing it. Tapping an app opens it
 * when its areaCode text contains the current area code, and otherwise starts AppUnOpenActivity.
 */
package com.bribetor.icity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.app.AppUnOpenActivity;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 描述：城市服务fragment
 */
public class CityServerFragment_back extends Fragment implements View.OnClickListener{

    //context
    private BaseActivity context;

    //加载view的Inflate
    private LayoutInflater mInflater = null;

    //当前布局
    private View view;
    //表头
    private View headerView;

    //顶部标题
    private TextView topTitle;
    //区域标题
    private TextView cityName;
    //地区布局
    private LinearLayout cityLayout;

    //栏目列表
    private ExpandableListView columnListView;

    /**
     * Each entry is one column map; the adapters read "column_name", "column_image" and an
     * "appList" list of app maps from it. ColumnListAdapter and every ChildGridAdapter read this
     * same list instance.
     */
    private List<Map<String, Object>> columnList = new ArrayList<Map<String, Object>>();
    /**
     * Banner ad map parsed from the "app_ad" init param and handed to openAdDesc on tap. getData
     * only reassigns it when that param passes the blank check, so otherwise the previous ad is
     * kept.
     */
    private Map<String, Object> newsAd = null;

    //广告条根布局
    private RelativeLayout adLayout;

    //广告webview
    private WebView adWebView;

    /**
     * Created lazily on the first getData call and null until then, which the receiver checks
     * before refreshing.
     */
    private ColumnListAdapter columnListAdapter;

    /**
     * Display size in pixels, read once in onCreateView; the width drives the banner size in
     * initView.
     */
    private int screenHeight;

    private int screenWidth;

    /**
     * The order of steps matters: screenWidth and mInflater must be set before initView, because
     * initView sizes the banner from the width and inflates the header with the inflater. The
     * receiver registered here is removed in onDestroy.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_server_layout, null);
        // The cast requires the host activity to be a BaseActivity; any other host fails here with
        // a ClassCastException.
        context = (BaseActivity)getActivity();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_area_code_refreshed");
        context.registerReceiver(receiver, filter);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView(view);
        return view;
    }

    /**
     * Wires the fragment layout and a separately inflated header, then adds the header to the list
     * so the banner scrolls with the columns. The adapter is set later in getData, so the header
     * is already added before setAdapter, which older platform versions require.
     */
    private void initView(View view) {

        headerView = mInflater.inflate(R.layout.city_server_list_header, null);

        topTitle = (TextView)view.findViewById(R.id.city_top_title);
        cityName = (TextView)view.findViewById(R.id.city_name);
        cityLayout = (LinearLayout)view.findViewById(R.id.city_local_layout);
        columnListView = (ExpandableListView)view.findViewById(R.id.column_list_view);

        adLayout = (RelativeLayout)headerView.findViewById(R.id.city_server_banner);
        adWebView = (WebView)headerView.findViewById(R.id.ad_web_view);
        TextView adClickTv = (TextView)headerView.findViewById(R.id.ad_click_tv);

        ViewGroup.LayoutParams rlp = adLayout.getLayoutParams();
        rlp.width = screenWidth;
        // Keeps the banner at a fixed aspect ratio, e.g. a 1080 px wide screen gives (int)(1080 *
        // 0.43f) = 464 px of height.
        rlp.height = (int) (screenWidth * 0.43f);
        adLayout.setLayoutParams(rlp);

        initAdWebView(adWebView);

        adClickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever newsAd holds at tap time, which is null if getData has not yet
                // parsed an ad.
                context.openAdDesc(newsAd);
            }
        });

        topTitle.setText("城市服务");
        cityName.setText(context.getAreaName());

        cityLayout.setOnClickListener(this);
        columnListView.addHeaderView(headerView);

    }

    /**
     * Configures the banner WebView and routes every link back into the same view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initAdWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setSavePassword(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true tells the WebView the navigation was
                // handled, so links open inside the banner instead of in another app.
                webView.loadUrl(url);
                return true;
            }
        });

    }

    /**
     * Reloads the banner and columns each time the fragment is shown; becoming hidden triggers
     * nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            getData();
        }
    }

    /**
     * Also called by the receiver after the area code changes.
     */
    public void updateAreaName(){
        cityName.setText(context.getAreaName());
    }

    /**
     * Refreshes the banner from "app_ad", then the area name, then rebuilds the column list from
     * "app_more" and expands every group.
     */
    private void getData(){

        Map map = context.getInitParams();
        if(map != null){
            // String concatenation turns a missing key into the text "null" rather than a null
            // reference.
            String appadStr = ""+map.get("app_ad");
            Log.e("app_ad",appadStr);
            if(StringHelper.isNotBlank(appadStr)){
                newsAd = JSONUtil.readJsonMapObject(appadStr);
            }
        }
        // The banner is visible only when the ad map is non-empty and SHOW_CONTENT is not blank;
        // every other case hides it with GONE.
        if(null != newsAd && !newsAd.isEmpty()){
            String showContent = StringHelper.convertToString(newsAd.get("SHOW_CONTENT"));
            String showType = StringHelper.convertToString(newsAd.get("SHOW_TYPE"));
            Log.e("getData",showContent);
            if(StringUtils.isNotBlank(showContent)){
                adLayout.setVisibility(View.VISIBLE);
                // SHOW_TYPE "2" treats SHOW_CONTENT as an HTML fragment wrapped in a body with a
                // 25px line height; any other type treats it as a URL to load.
                if("2".equals(showType)) {
                    String body = "";
                    if (StringUtils.isNotBlank(showContent)) {
                        body = "<html><body id='out1' style=\"LINE-HEIGHT:25px\">" + showContent + "</body></html>";
                    } else {
                        body = "<html><body style=\"LINE-HEIGHT:25px\"><p>页面信息为空，请联系管理员!</P> </body></html>";
                    }
                    // With a null base URL the WebView loads the markup against about:blank.
                    adWebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
                } else {
                    adWebView.loadUrl(showContent);
                }
            }else{
                adLayout.setVisibility(View.GONE);
            }
        }else{
            adLayout.setVisibility(View.GONE);
        }

        cityName.setText(context.getAreaName());
        // With no init params appStr is empty, so the list below ends up empty and no groups are
        // shown.
        String appStr = map != null ? ""+map.get("app_more") : "";
        // The list is cleared in place because both adapters hold no copy and read columnList on
        // every call.
        if(columnList == null){
            columnList = new ArrayList<Map<String, Object>>();
        }else{
            columnList.clear();
        }
        if(StringHelper.isNotBlank(appStr)){
            List<Map<String, Object>> maps = JSONUtil.readJsonListMapObject(appStr);
            if(maps != null && maps.size() > 0){
                columnList.addAll(maps);
            }
        }
        // The first call attaches the adapter; later calls only notify it, since it is already
        // bound to columnList.
        if(columnListAdapter == null){
            columnListAdapter = new ColumnListAdapter();
            columnListView.setAdapter(columnListAdapter);
            columnListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning true consumes group clicks, so tapping a column header never
                    // collapses its grid.
                    return true;
                }
            });
        }else {
            columnListAdapter.notifyDataSetChanged();
        }
        // Groups are expanded again after every refresh so each column's grid stays visible.
        for (int i = 0; i < columnListAdapter.getGroupCount(); i++) {
            columnListView.expandGroup(i);
        }

    }

    /**
     * 列表适配器
     */
    class ColumnListAdapter extends BaseExpandableListAdapter {


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Reads the app map at childPosition from the group's "appList".
            return ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Each column has one child row, a grid of all its apps. A new ChildGridAdapter is bound
         * on every call because a recycled convertView may have shown another group.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder = null;
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = mInflater.inflate(R.layout.city_server_child_layout, null);
                childHolder.childGrid = (MyGridView) convertView.findViewById(R.id.stations_child);
                childHolder.childGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }

            childHolder.childGrid.setAdapter(new ChildGridAdapter(groupPosition));
            childHolder.childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Resolves the tapped cell through the captured groupPosition, e.g. group 1,
                    // cell 3 reads columnList.get(1).appList.get(3).
                    Map<String, Object> appMap = ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).get(position);
                    String areas = StringHelper.convertToString(appMap.get("areaCode"));
                    // contains is a substring test, so with areas "0101,0102" and current code
                    // "0102" the app opens. A null areaCode goes to the unopened screen.
                    if(null != areas && areas.contains(context.getAreaCode())){

                        // Copies the app map's fields into an IcityAppInfo for the host activity's
                        // openApp.
                        IcityAppInfo app = new IcityAppInfo();
                        app.setAppId(StringHelper.convertToString(appMap.get("id")));//应用ID
                        app.setAppCode(StringHelper.convertToString(appMap.get("code")));//code
                        app.setAppName(StringHelper.convertToString(appMap.get("name")));//名称
                        app.setAppImage(StringHelper.convertToString(appMap.get("img")));//应用图标地址
                        app.setAppType(StringHelper.convertToString(appMap.get("app_type")));//本地应用/外链
                        app.setFlag(StringHelper.convertToString(appMap.get("is_selected")));//1:已选/0:未选
                        app.setMethod(StringHelper.convertToString(appMap.get("apk_method")));//方法名
                        app.setOpenURL(StringHelper.convertToString(appMap.get("open_url")));//外链地址
                        app.setPackageName(StringHelper.convertToString(appMap.get("apk_package")));//包名
                        app.setSeq(StringHelper.convertToString(appMap.get("seq")));//顺序
                        app.setIsShare(StringHelper.convertToString(appMap.get("is_share")));//是否可分享
                        app.setShareContent(StringHelper.convertToString(appMap.get("share_content")));//分享内容
                        app.setIsScreen(StringHelper.convertToString(appMap.get("is_screen")));//是否可以横竖屏，默认为：0 竖屏;1 横屏
                        app.setShareImgPath(StringHelper.convertToString(appMap.get("share_imgpath")));//分享标题图标地址
                        app.setUseable(StringHelper.convertToString(appMap.get("useable")));//是否已经开通
                        app.setIsOrange(StringHelper.convertToString(appMap.get("is_orange")));//是否能用橙子积分顶用
                        app.setNeedOrangeCount(StringHelper.convertToString(appMap.get("need_orange")));//需要积分数量
                        app.setIsShowAD(StringHelper.convertToString(appMap.get("is_show_ad")));
                        app.setMerchantCategoryKey(StringHelper.convertToString(appMap.get("merchants_category_key")));
                        context.openApp(app);

                    }else{
                        // Hands the name, the raw area list and the code to AppUnOpenActivity for
                        // display.
                        String appCode = StringHelper.convertToString(appMap.get("code"));
                        Intent intent = new Intent();
                        intent.setClass(context,AppUnOpenActivity.class);
                        intent.putExtra("app_name", StringHelper.convertToString(appMap.get("name")));
                        intent.putExtra("open_area", areas);
                        intent.putExtra("appCode", appCode);
                        startActivity(intent);
                    }

                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child per group: the single grid row that holds all of the column's apps.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns null for an out-of-range position instead of throwing.
            return columnList != null && columnList.size() > groupPosition ? columnList.get(groupPosition):null;
        }

        @Override
        public int getGroupCount() {
            return columnList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // Binds the column title and icon; the holder kept in the tag avoids repeated
            // findViewById on recycled rows.
            Map<String, Object> map = columnList.get(groupPosition);
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = mInflater.inflate(R.layout.city_server_group_item_layout_new, null);

                groupHolder.columnName = (TextView)convertView.findViewById(R.id.column_name);

                groupHolder.columnIcon = (ImageView)convertView.findViewById(R.id.column_icon);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder)convertView.getTag();
            }

            // Glide shows the default icon while loading and if column_image fails, fading the
            // result in over 500 ms.
            Glide.with(context)
                    .load((StringHelper.convertToString(map.get("column_image"))))
                    .placeholder(R.drawable.app_default_icon)
                    .error(R.drawable.app_default_icon)
                    .crossFade(500)
                    .into(groupHolder.columnIcon);

            groupHolder.columnName.setText(StringHelper.convertToString(map.get("column_name")));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions (see getGroupId and getChildId), reported as stable.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Lets the child row receive touches so its grid cells can be tapped.
            return true;
        }

        /**
         * 组视图
         */
        private class GroupHolder {
            private TextView columnName;
            private ImageView columnIcon;
        }

        /**
         * 项目布局
         */
        private class ChildHolder {
            private MyGridView childGrid;
        }

    }

    /**
     * 子项目布局adapter
     */
    class ChildGridAdapter extends BaseAdapter{

        /**
         * Column index fixed at construction; the adapter reads columnList live, so its counts
         * follow the current list contents.
         */
        private int groupPosition;

        public ChildGridAdapter(int position){
            groupPosition = position;
        }
        @Override
        public int getCount() {
            // A column without an "appList" entry shows an empty grid instead of failing.
            return ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")) == null ? 0 : ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).size() ;
        }

        @Override
        public Object getItem(int position) {
            return ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds one app cell, reusing the holder stored in the recycled view's tag.
            Map<String, Object> map = ((List<Map<String, Object>>)columnList.get(groupPosition).get("appList")).get(position);
            ViewHolder viewHolder = null;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.city_server_app_item_layout, null);
                viewHolder.appIcon = (ImageView)convertView.findViewById(R.id.appIcon);
                viewHolder.appName = (TextView)convertView.findViewById(R.id.appName);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            String areas = StringHelper.convertToString(map.get("areaCode"));
            // Uses the same substring area test as the click handler: apps open in the current
            // area show "img", others show "unuse_img".
            if(null != areas && areas.contains(context.getAreaCode())){
                Glide.with(context)
                        .load((StringHelper.convertToString(map.get("img"))))
                        .placeholder(R.drawable.app_default_icon)
                        .error(R.drawable.app_default_icon)
                        .crossFade(500)
                        .into(viewHolder.appIcon);

            }else{
                Glide.with(context)
                        .load((StringHelper.convertToString(map.get("unuse_img"))))
                        .placeholder(R.drawable.app_default_icon)
                        .error(R.drawable.app_default_icon)
                        .crossFade(500)
                        .into(viewHolder.appIcon);

            }

            viewHolder.appName.setText(StringHelper.convertToString(map.get("name")));
            return convertView;
        }
        private class ViewHolder{
            private ImageView appIcon;
            private TextView appName;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the area bar is registered with this listener, so only its id is handled.
        switch(v.getId()){
            case R.id.city_local_layout:	//切换城市
                // With a network connection it opens SelectCityActivity, applies the custom
                // transition right after startActivity and records the "Event_5_Location_Switch"
                // event; otherwise the host's setNetConnection is called.
                if(context.getNetWorkState()){
                    Intent intent = new Intent();
                    intent.setClass(context, SelectCityActivity.class);
                    startActivity(intent);
                    context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
                    context.viewClick(context, "Event_5_Location_Switch");


                }else{
                    context.setNetConnection(context);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered on the same activity in onCreateView.
        super.onDestroy();
        context.unregisterReceiver(receiver);
    }

    /**
     * On an area code change it redraws the existing list, so icons and click checks use the new
     * code, re-expands the groups and updates the area name; the init params are not read again.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_area_code_refreshed")) {
                // Skipped until getData has created the adapter, so a broadcast before the first
                // refresh only updates the area name.
                if(columnListView != null && columnListAdapter != null){
                    columnListAdapter.notifyDataSetChanged();
                    for (int i = 0; i < columnListAdapter.getGroupCount(); i++) {
                        columnListView.expandGroup(i);
                    }
                }
                updateAreaName();

            }
        }
    };

}
