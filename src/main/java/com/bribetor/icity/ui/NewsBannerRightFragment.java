/*
 * Shows the weather card for the current location on the right banner page. Nothing loads when the
 * view is created. Each notifyDataSetChanged call made after onCreateView reads the location from
 * Cache, turns it into an area code or falls back to fixed defaults, and asks MainClient for
 * weather detail. A successful response is kept whole in result, its limit, detail URL and style
 * go into fields, today's weather is saved through the host activity, and fillData fills the card.
 * Tapping the card opens either an external page or newWeatherDetailActivity, depending on the
 * stored style.
 */
package com.bribetor.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.main.MainClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.app.newWeatherDetailActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.AutomaticViewViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsBannerRightFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsBannerRightFragment extends Fragment {

    private static final String BANNER_PARAM1 = "param1";
    private String mParam1;

    private FrameLayout llMain;
    private TextView tv_city_location;
    private TextView tv_province_location;
    private TextView tv_cloud_content;
    private TextView tv_temperature;
    private TextView tv_small_area;
    private TextView tv_small_could;
    private ImageView image_weather;
    /**
     * Set per instance by newInstance; a fragment recreated by the system has no pager.
     */
    private AutomaticViewViewPager vp;

    /**
     * Host activity, set in onCreateView; notifyDataSetChanged treats a non-null value as the sign
     * that the view exists.
     */
    private BaseActivity context;

    /**
     * Detail style from the last response. "00B" opens the detail URL externally, and any other
     * value opens the in-app screen. It starts at "00A", so a tap before any response takes the
     * in-app path.
     */
    private String weatherDetailStyle = "00A";
    /**
     * Stays empty until a response arrives.
     */
    private String weatherDetailURL = "";
    private String city;
    private String province;
    private String county;
    private String areaCode;
    /**
     * Limit text from the response; fillData shows it only when it is non-empty.
     */
    private String limit;
    public boolean isEdit = false;//记录是否处于编辑状态
    /**
     * The last full response, assigned by reference, which the click handler serializes for the
     * detail screen; it is an empty map before the first success.
     */
    private Map<String, Object> result = new HashMap<String, Object>();
    /**
     * Page index that is handed to the pager together with the view.
     */
    private int position;

    public static NewsBannerRightFragment newInstance(String param1,AutomaticViewViewPager vp1,int position1) {
        // Only param1 goes into the bundle and survives recreation; vp and position live on the
        // instance only.
        NewsBannerRightFragment fragment = new NewsBannerRightFragment();
        Bundle args = new Bundle();
        args.putString(BANNER_PARAM1, param1);
        fragment.setArguments(args);
        fragment.vp=vp1;
        fragment.position=position1;
        return fragment;
    }

    public NewsBannerRightFragment(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            mParam1=getArguments().getString(BANNER_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState ){
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_banner_right,container,false);
        // Throws ClassCastException if the host is not a BaseActivity.
        context = (BaseActivity) getActivity();
        // Gives the pager the view and its page index; a recreated fragment has no pager and skips
        // this.
        if (vp != null) vp.setObjectForPosition(view,position);
        // Only binds widgets and the click listener; the weather request waits for
        // notifyDataSetChanged.
        initView(view);
        return view;
    }

    private void initData(){
        String clientId= "YOUR_CLIENT_ID";
        String clientSecret= "YOUR_CLIENT_SECRET";
        areaCode = Cache.LOCATION_CITY_CODE;//定位城市编号
        province = Cache.LOCATION_PROVINCE_NAME;//当前所在省份
        city = Cache.LOCATION_CITY_NAME;//当前所在城市
        county = Cache.LOCATION_COUNTY_NAME;//当前所在县/区

        // The cached location is used only when all four names are non-empty and the cached adcode
        // starts with "62"; otherwise the fixed defaults below apply.
        if (StringHelper.isNotEmpty(areaCode) && StringHelper.isNotEmpty(province) && StringHelper.isNotEmpty(city) && StringHelper.isNotEmpty(county)
                && Cache.LOCATION_CITY_ADCODE.startsWith("62")) {
            // Four codes map to set values. Any other code loses its first character, so "0931"
            // becomes "931".
            if ("2935".equals(areaCode)) {
                areaCode = "939";
            } else if ("1935".equals(areaCode)) {
                areaCode = "935";
            } else if ("1937".equals(areaCode)) {
                areaCode = "947";
            } else if ("0935".equals(areaCode)) {
                areaCode = "945";
            } else {
                areaCode = areaCode.substring(1);
            }
        } else {
            // Fallback area code and place names, used whenever the location check above fails.
            areaCode = "931";
            province = "甘肃省";
            city = "兰州市";
            county = "城关区";
        }

        // The request sends the area code, the fixed value "2", the user account, the client
        // credentials and the three place names.
        MainClient.getInstances().getWeatherDetail(areaCode, "2", context.getUserAccount(), clientId, clientSecret, province, city, county, new MapResponseCallBack() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Map resMap) {
                // Responses that arrive after the view is destroyed are dropped, so nothing is
                // stored, saved or drawn.
                if (getView() == null) return;
                result = resMap;
                Map<String, Object> todayWeatherMap = (Map<String, Object>) resMap.get("today_weather");
                // limit, the detail URL and the style are stored first, because the save step and
                // fillData below read these fields.
                limit = StringHelper.convertToString(resMap.get("limit"));

                weatherDetailURL = StringHelper.convertToString(resMap.get("detail_url"));
                weatherDetailStyle = StringHelper.convertToString(resMap.get("detail_style"));

                // Only a present today_weather map is saved to the activity. fillData still runs
                // when it is null and then hides the card.
                if (todayWeatherMap != null) saveCityServiceNewWeather(todayWeatherMap);
                fillData(todayWeatherMap);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }
        });
    }


    private void initView(View view) {
        llMain = (FrameLayout) view.findViewById(R.id.ll_main);
        tv_city_location = (TextView) view.findViewById(R.id.tv_city_location);
        tv_province_location = (TextView) view.findViewById(R.id.tv_province_location);
        tv_cloud_content = (TextView) view.findViewById(R.id.tv_cloud_content);
        tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
        tv_small_area = (TextView) view.findViewById(R.id.tv_small_area);
        tv_small_could = (TextView) view.findViewById(R.id.tv_small_could);
        image_weather = (ImageView) view.findViewById(R.id.image_weather);
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.viewClick(context, "Event5_Home_weather_Click");

                // "00B" passes the stored URL to the activity's external viewer. Any other style,
                // including the initial "00A", starts newWeatherDetailActivity.
                if ("00B".equals(weatherDetailStyle)) {
                    context.viewExternalWeather(context,weatherDetailURL);
                } else {
                    Intent intent = new Intent();
                    // The whole last response is sent as JSON; before any success this is an empty
                    // map.
                    intent.putExtra("result", JSONUtil.writeMapJSON(result));
                    intent.setClass(context, newWeatherDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }


    /**
     * Each call sends a new request based on the current location cache, once the view exists (a
     * home hidden at start, by a tab push, has none yet).
     */
    public void notifyDataSetChanged() {
        if (context != null) initData();
    }


    private void fillData(Map<String, Object> todayWeatherMap) {
        // A null or empty map makes the card INVISIBLE, which keeps its space in the layout.
        if (todayWeatherMap != null && todayWeatherMap.size() > 0) {
            llMain.setVisibility(View.VISIBLE);

            //温度
            String TEMP_NOW = StringHelper.replaceOnce(
                    StringHelper.convertToString(todayWeatherMap.get("temp")), "℃", "");
            // Shows the temp value after StringHelper.replaceOnce has replaced "℃" with an empty
            // string, so the label carries no unit.
            tv_temperature.setText(TEMP_NOW);

            //小天气
            tv_small_area.setText(StringHelper.convertToString(todayWeatherMap.get("weather")));

            // INVISIBLE rather than GONE keeps the layout from shifting when there is no limit
            // text.
            if (StringHelper.isNotEmpty(limit)) {
                tv_small_could.setVisibility(View.VISIBLE);
                tv_small_could.setText(limit);
            } else {
                tv_small_could.setVisibility(View.INVISIBLE);
            }
            String name;
            // Falls back to the same default city as initData when the cache has no city name; the
            // district label uses the cache value as it is.
            if (StringHelper.isEmpty(Cache.LOCATION_CITY_NAME)) {
                name = "兰州市";
            } else {
                name = Cache.LOCATION_CITY_NAME;
            }

            tv_city_location.setText(name);
            tv_province_location.setText(Cache.LOCATION_DISTRICT_NAME);

            // The placeholder and the error image are the same drawable, and dontAnimate skips the
            // transition.
            Glide.with(context).load(StringHelper.convertToString(todayWeatherMap.get("weatherImg"))).placeholder(R.drawable.weather_200_200_icon).dontAnimate().error(R.drawable.weather_200_200_icon).into(image_weather);

        } else {
            llMain.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * 保存天气信息
     */
    private void saveCityServiceNewWeather(Map<String, Object> todayWeatherMap) {
        // The values are nested under the newWeather key before being handed to the activity.
        Map<String, Object> map = new HashMap<String, Object>();
        // Adds ℃ to the raw temp, so the saved value keeps the unit that fillData leaves off.
        String currentTemp = StringHelper.convertToString(todayWeatherMap.get("temp")) + "℃";
        String weatherImg = StringHelper.convertToString(todayWeatherMap.get("weatherImg"));

        Map<String, Object> newWeather = new HashMap<String, Object>();
        newWeather.put("new_current_weather", currentTemp);
        newWeather.put("new_day_img", weatherImg);
        // The URL and style saved here are the ones onSuccess just set from this same response.
        newWeather.put("new_detail_url", weatherDetailURL);
        newWeather.put("new_detail_style", weatherDetailStyle);
        map.put("newWeather", newWeather);
        context.savaCityServiceNewWeather(map);
    }

}
