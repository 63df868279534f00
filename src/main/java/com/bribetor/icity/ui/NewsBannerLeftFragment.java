/*
 * Shows a banner page with a grid of at most ten app shortcuts and a one-line weather row. The
 * shortcut list arrives as JSON text in the arguments and is parsed into userAppList on the first
 * view creation. notifyDataSetChanged can replace that list later, and the private adapter reads
 * the shared list on every redraw. Tapping a cell turns its map into an IcityAppInfo and passes it
 * to the host BaseActivity. initView starts a weather request whose callback fills or hides the
 * weather row, and tapping that row opens a weather web page.
 */
package com.bribetor.icity.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.utils.Constants;
import com.bribetor.basic.icityrequest.main.MainClient;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.smartbus.custom.MyGridView;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.AutomaticViewViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsBannerLeftFragment extends Fragment{

    /**
     * Bundle key under which newInstance stores the JSON app list and onCreate reads it back.
     */
    private static final String BANNER_PARAM1 = "param1";
    private static final String BANNER_PARAM2 = "param2";
    private static final String BANNER_PARAM3 = "param3";
    /**
     * JSON text of the app list, read in onCreate and parsed by initData.
     */
    private String mParam1;

    /**
     * Host activity, set in onCreateView; notifyDataSetChanged treats a non-null value as the sign
     * that the view exists.
     */
    private BaseActivity context;
    public boolean isEdit = false;//记录是否处于编辑状态

    private AppListAdapter appListAdapter;
    private MyGridView appListGridView;

    private FragmentManager fragmentManger;

    /**
     * Maps behind the grid, read by keys such as id, name and img; initData and
     * notifyDataSetChanged replace the whole reference.
     */
    private List<Map<String, Object>> userAppList = new ArrayList<Map<String, Object>>();
    /**
     * Weather entries from the last successful response; initWeatherData reads only index 0.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    public ScrollViewPager scrollViewPager;//左侧滑动回调
    private LinearLayout llWeather;
    private ImageView image_weather;
    private TextView tv_weather_content;
    private TextView tv_line;
    private String signUrl;
    /**
     * Set per instance by newInstance, like vp.
     */
    private int position;
    /**
     * Set per instance by newInstance; a fragment recreated by the system has no pager.
     */
    private AutomaticViewViewPager vp;

    /**
     * Only param1 goes into the arguments bundle, so only it is restored with the fragment. The
     * pager and position are kept on the instance only.
     */
    public static NewsBannerLeftFragment newInstance(String param1,AutomaticViewViewPager vp1,int position1) {
        NewsBannerLeftFragment fragment = new NewsBannerLeftFragment();
        Bundle args = new Bundle();
        args.putString(BANNER_PARAM1, param1);
        fragment.setArguments(args);
        fragment.vp=vp1;
        fragment.position=position1;
        return fragment;
    }

    /**
     * Public no-argument constructor so the system can recreate the fragment; a recreated instance
     * keeps vp null and position 0.
     */
    public NewsBannerLeftFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is built without newInstance, mParam1
        // stays null.
        if(getArguments()!=null){
            mParam1=getArguments().getString(BANNER_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container,
                             Bundle savedInstanceState){
        View view= inflater.inflate(R.layout.fragment_banner_left,container,false);
        // Throws ClassCastException if the host is not a BaseActivity.
        context = (BaseActivity) getActivity();
        fragmentManger=getChildFragmentManager();
        // Gives the pager this page's view and slot index. This is skipped when the fragment has
        // no pager.
        if (vp != null) vp.setObjectForPosition(view,position);
        // The app list is parsed before initView attaches the adapter, so the grid's first
        // getCount already sees it. A list that notifyDataSetChanged passed before the view was
        // made (it made the adapter then) is newer than the argument and is kept.
        if (appListAdapter == null) initData();
        initView(view);
        return view;
    }
    /*天气*/
    private void getWeatherData(){
        // Requests weather for the host's area code; the callback can run after this fragment's
        // view is gone.
        MainClient.getInstance().getWeatherData(context.getAreaCode(),new MapResponseCallBack(){
            @Override
            public void onStart(){
                super.onStart();
            }

            @Override
            public void onSuccess(Map resMap){
                // Drops responses that arrive after the view was destroyed, so no widget of a
                // discarded layout is touched.
                if (getView() == null) return;
                // Only the first entry of data is shown. An empty or missing list hides both the
                // weather row and the divider line.
                data = (List<Map<String, Object>>) resMap.get("data");
                if (data != null && data.size()>0) {
                    llWeather.setVisibility(View.VISIBLE);
                    tv_line.setVisibility(View.VISIBLE);
                    initWeatherData();
                } else {
                    llWeather.setVisibility(View.GONE);
                    tv_line.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFail(String msg) {
                // Failures and errors leave the weather row's visibility and content as they were.
                super.onFail(msg);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

      /*显示*/
    private void initWeatherData(){
        // onSuccess checks that data has at least one entry before calling this, so get(0) is in
        // range. If the image fails to load, the default app icon shows.
        Glide.with(context).load(StringHelper.convertToString(data.get(0).get("img"))).error(R.drawable.app_default_icon).crossFade(500).into(image_weather);
        tv_weather_content.setText(StringHelper.convertToString(data.get(0).get("content")));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //首页天气应用banner布局内容
        userAppList = JSONUtil.readJsonListMapObject(mParam1);
    }
    /**
     * 初始化视图
     */
    private void initView(View view) {
        appListGridView= (MyGridView) view.findViewById(R.id.appContainer);
        llWeather = (LinearLayout) view.findViewById(R.id.ll_weather);
        image_weather =  (ImageView) view.findViewById(R.id.image_weather);
        tv_weather_content = (TextView) view.findViewById(R.id.tv_weather_content);
        tv_line = (TextView) view.findViewById(R.id.tv_line);
        // The transparent selector removes the grid's default press highlight.
        appListGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Each new view gets a fresh adapter. The adapter keeps no copy of the list and reads
        // userAppList directly.
        appListAdapter = new AppListAdapter();
        appListGridView.setAdapter(appListAdapter);

        appListGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // position indexes userAppList directly. getCount caps the grid at ten, so only
                // the first ten entries can ever be tapped.
                Map<String, Object> appMap = userAppList.get(position);
                // Each field is converted to a string by StringHelper.convertToString and copied
                // into the info object that the activity uses to launch the app.
                IcityAppInfo app = new IcityAppInfo();
                app.setAppId(StringHelper.convertToString(appMap.get("id")));
                app.setAppCode(StringHelper.convertToString(appMap.get("code")));
                app.setAppName(StringHelper.convertToString(appMap.get("name")));
                app.setAppImage(StringHelper.convertToString(appMap.get("img")));
                app.setAppType(StringHelper.convertToString(appMap.get("app_type")));
                app.setFlag(StringHelper.convertToString(appMap.get("is_selected")));
                app.setMethod(StringHelper.convertToString(appMap.get("apk_method")));
                app.setOpenURL(StringHelper.convertToString(appMap.get("open_url")));
                app.setPackageName(StringHelper.convertToString(appMap.get("apk_package")));
                app.setSeq(StringHelper.convertToString(appMap.get("seq")));
                app.setIsShare(StringHelper.convertToString(appMap.get("is_share")));
                app.setShareContent(StringHelper.convertToString(appMap.get("share_content")));
                app.setIsScreen(StringHelper.convertToString(appMap.get("is_screen")));
                app.setShareImgPath(StringHelper.convertToString(appMap.get("share_imgpath")));
                app.setUseable(StringHelper.convertToString(appMap.get("useable")));
                app.setIsOrange(StringHelper.convertToString(appMap.get("is_orange")));
                app.setNeedOrangeCount(StringHelper.convertToString(appMap.get("need_orange")));
                app.setIsShowAD(StringHelper.convertToString(appMap.get("is_show_ad")));
                app.setMerchantCategoryKey(StringHelper.convertToString(appMap.get("merchants_category_key")));
                context.openApp(app);
            }
        });
        llWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the click event before opening the page.
                context.viewClick(context, "Event5_Home_warning_Click");
                // Builds the URL on every click from the Constants server base and a fixed path;
                // this local variable hides the field of the same name.
                String signUrl=Constants.SERVER_WARNING_WEATHER_URL+"common/weather/weatherIndex";
                context.viewH5Url(context, signUrl, "天气");
            }
        });
        // Each view creation starts a new weather request, after the widgets it fills have been
        // bound.
        getWeatherData();
    }

    /**
     * Takes the caller's list reference instead of copying it. Changes made to hotAppList later
     * show on the next redraw. This also refetches the weather once the view exists (a hidden
     * home has none yet; initView fetches it when it is made).
     */
    public void notifyDataSetChanged(List<Map<String, Object>> hotAppList) {

        this.userAppList = hotAppList;
        // With no grid attached yet, this adapter only marks that a list was passed. initView
        // later replaces it with a new adapter that is bound to the grid.
        if (appListAdapter == null) {
            appListAdapter = new AppListAdapter();
        }
        appListAdapter.notifyDataSetChanged();
        if (context != null) getWeatherData();
    }

    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Caps the cell count at ten. A list of 14 gives 10, a list of 3 gives 3, and a null
            // list gives 0.
            int size = 10;
            if (userAppList == null) {
                return 0;
            }else{
                if (userAppList.size() > 10) {
                    size = 10;
                }else{
                    size = userAppList.size();
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            if (userAppList == null)
                return null;
            return userAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is also used as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;

            Map<String, Object> map = null;

            // No null check on the list is needed here, because the grid only asks for positions
            // below getCount, and getCount is 0 for a null list.
            map = userAppList.get(position);

            ViewHolder viewHolder = null;

            if(map != null){
                // Recycled cells carry their ViewHolder in the tag, so findViewById runs only when
                // a cell is first inflated.
                if (convertView == null) {
                    viewHolder = new ViewHolder();

                    convertView = View.inflate(context, R.layout.view_app_new,
                            null);
                    viewHolder.appIcon = (ImageView) convertView
                            .findViewById(R.id.appIcon);

                    viewHolder.appName = (TextView) convertView
                            .findViewById(R.id.appName);


                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Glide loads into the ImageView, which may be a recycled one; the default app
                // icon shows if the load fails.
                Glide.with(context).load(StringHelper.convertToString(map.get("img"))).error(R.drawable.app_default_icon).crossFade(500).into(viewHolder.appIcon);

                viewHolder.appName.setText(StringHelper.convertToString(map
                        .get("name")));
                view = convertView;
            }
            return view;
        }

        /**
         * Holds the icon and name views of one cell and is stored as that cell's tag.
         */
        private class ViewHolder {
            private ImageView appIcon;
            private TextView appName;
        }
    }

    //ScrollViewPager接口
    public interface ScrollViewPager {
        public void OnScrollViewPager();
    }

    /**
     * Stores the callback in the public field; a later call replaces it.
     */
    public void setOnScrollViewPager(ScrollViewPager scrollViewPager) {
        this.scrollViewPager = scrollViewPager;
    }
}
