/*
 * Shows today's weather and a scrolling list of future days. initDate picks the data source: a
 * JSON response passed in the "result" intent extra, or a MainClient request built from the cached
 * location. Both sources end in dealWeatherData. dealWeatherData checks res_code, fills the header
 * through fillData and copies future_weather into dataList. addItems then tags each future entry
 * with a Chinese-calendar date under "CHINA" and hands the list to MyRecyclerAdapter, which
 * renders one row per entry.
 */
package com.bribetor.icity.ui.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.main.MainClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.ChinaDate;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class newWeatherDetailActivity extends BaseActivity {

    private TextView day1_tv;
    private TextView day2_tv;
    private ImageView weather_big_img;
    private TextView temperature_tv;
    private TextView weather_info_tv;
    private List<Map<String, Object>> dataList;
    private BaseActivity context;
    /**
     * Request location, read from Cache in getDataDetail and replaced by fixed defaults when any
     * part is unusable.
     */
    private String areaCode;
    private String province;
    private String city;
    private String county;
    private MyRecyclerAdapter weatherAdapter;
    private RelativeLayout weather_head_rl;
    RecyclerView weather_recycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_weather_detail);
        context = this;
        initView();
        // Must follow initView, because either data path writes to the views it binds.
        initDate();
    }

    private void initDate() {
        Intent intent = getIntent();
        // The extra carries a whole response in the same shape as the network reply, so
        // dealWeatherData handles it the same way.
        String temp = intent.getStringExtra("result");
        //从上个页面传过来的，可以直接进行处理
        if (StringHelper.isNotEmpty(temp)){
            Map<String, Object> result = JSONUtil.readJsonMapObject(temp);
            dealWeatherData(result);
        }else{
            //本地没有去调用接口拿到数据
            getDataDetail();
        }
    }

    private void getDataDetail() {
        String clientId = "YOUR_CLIENT_ID";
        String clientSecret = "YOUR_CLIENT_SECRET";
        areaCode = Cache.LOCATION_CITY_CODE;
        province = Cache.LOCATION_PROVINCE_NAME;
        city = Cache.LOCATION_CITY_NAME;
        county = Cache.LOCATION_COUNTY_NAME;

        // The cached location is used only when all four values are non-empty and the city adcode
        // starts with "62". Otherwise the fixed default location below is sent.
        if (StringHelper.isNotEmpty(areaCode)&&StringHelper.isNotEmpty(province)&&StringHelper.isNotEmpty(city)&&StringHelper.isNotEmpty(county)&&Cache.LOCATION_CITY_ADCODE.startsWith("62")){
            // Four specific codes are remapped to fixed values. Any other code loses its first
            // character, so "0931" becomes "931".
            if ("2935".equals(areaCode)){
                areaCode = "939";
            }else if ("1935".equals(areaCode)){
                areaCode = "935";
            }else if ("1937".equals(areaCode)){
                areaCode = "947";
            }else if ("0935".equals(areaCode)){
                areaCode = "945";
            }else{//其他
                areaCode = areaCode.substring(1);
            }
        }else{
            // Fixed default code with matching province, city and county names.
            areaCode = "931";
            province = "甘肃省";
            city = "兰州市";
            county = "城关区";
        }

        // onStart opens the loading dialog. Each of onSuccess, onError and onFail closes it.
        MainClient.getInstances().getWeatherDetail(areaCode, "2", context.getUserAccount(), clientId, clientSecret, province, city, county, new MapResponseCallBack() {


            @Override
            public void onStart() {
                super.onStart();
                startLoadingDialog(context, null);
            }

            @Override
            public void onSuccess(Map resMap) {
                // Success here means only that a reply arrived. dealWeatherData still checks
                // res_code inside the map.
                dealWeatherData(resMap);
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                dismissLoadingDialog();
                // Errors and failures show the same generic toast, and the message or exception is
                // not displayed.
                Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                dismissLoadingDialog();
                Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        weather_head_rl = (RelativeLayout) findViewById(R.id.weather_head_rl);
        day1_tv = (TextView) findViewById(R.id.day1_tv);
        day2_tv = (TextView) findViewById(R.id.day2_tv);
        weather_big_img = (ImageView) findViewById(R.id.weather_big_img);
        temperature_tv = (TextView) findViewById(R.id.temperature_tv);
        weather_info_tv = (TextView) findViewById(R.id.weather_info_tv);
        weather_recycleView = (RecyclerView)findViewById(R.id.weather_recycleView);
        // The RecyclerView needs a LayoutManager before it can lay out any rows.
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        //创建默认的线性LayoutManager
        weather_recycleView.setLayoutManager(layoutManager);
        //设置为垂直方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    private void dealWeatherData(Map<String, Object> result){
        if (result != null) {
            if ("0".equals(StringHelper
                    .convertToString(result.get("res_code")))) {
                // Here today_weather is a single map, not a list, and its keys are lowercase
                // (temp, weather, wind, weatherImg).
                final Map<String, Object> todayWeatherMap = (Map<String, Object>) result
                        .get("today_weather");
                fillData(todayWeatherMap);
                if (dataList == null) {
                    dataList = new ArrayList<Map<String, Object>>();
                } else {
                    dataList.clear();
                }
                //未来几天天气
                List<Map<String, Object>> weathers = (List<Map<String, Object>>) result
                        .get("future_weather");
                // With no future entries, addItems does nothing and the list keeps its previous
                // adapter state.
                if (weathers != null && !weathers.isEmpty()) {
                    dataList.addAll(weathers);
                }
                addItems();
            } else {
                Toast.makeText(getApplicationContext(),
                        StringHelper.convertToString(result.get("res_msg")),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
        }
    }



    private void fillData(Map<String, Object> todayWeatherMap) {
        day1_tv.setText(TimeHelper.formatDate1(new Date()));
        day2_tv.setText(ChinaDate.today());
        // A unit is appended, so a temp of "23" shows as "23℃".
        temperature_tv.setText(StringHelper.convertToString(todayWeatherMap.get("temp")) + "℃");
        // Weather and wind are joined by two spaces.
        weather_info_tv.setText(todayWeatherMap.get("weather") + "  "+todayWeatherMap.get("wind"));

        // The same drawable is shown while loading and when the URL fails to load.
        Glide.with(context)
                .load(StringHelper.convertToString(todayWeatherMap.get("weatherImg")))
                .placeholder(R.drawable.weather_200_200_icon)
                .error(R.drawable.weather_200_200_icon)
                .into(weather_big_img);
    }

    /**
     * 加载真实的数据源
     */
    private void addItems() {
        // Each entry gets the date one day after the previous one, starting tomorrow. If today is
        // 30 January, entry 0 becomes 31 January and entry 1 becomes 1 February, because the
        // lenient Calendar rolls day 32 into the next month. MONTH is zero-based, hence the +1.
        // The result is stored in the entry itself under "CHINA" for the adapter to read.
        if (dataList != null && dataList.size() > 0) {
            Calendar today_cal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);
            for (int i = 0; i < dataList.size(); i++) {
                today_cal.set(Calendar.DATE, today_cal.get(Calendar.DATE) + 1);
                int year = today_cal.get(Calendar.YEAR);
                int month = (today_cal.get(Calendar.MONTH) + 1);
                int day = today_cal.get(Calendar.DATE);
                dataList.get(i).put("CHINA",ChinaDate.someday(year, month, day));
            }
            // 初始化适配器
            if (weatherAdapter == null) {
                weatherAdapter = new MyRecyclerAdapter(context, dataList);
                weather_recycleView.setAdapter(weatherAdapter);
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadingDialog();
    }


    // 自定义Adapter类
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
        private Context mContext;
        private List<Map<String, Object>> mDatas;
        private LayoutInflater inflater;


        public MyRecyclerAdapter(Context context, List<Map<String, Object>> datas) {
            this.mContext = context;
            // The list reference is kept rather than copied, so the row count always follows the
            // activity's dataList.
            this.mDatas = datas;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            Map<String, Object> map = mDatas.get(position);
            // Shows date and weekday separated by a space. The range below is low~high, for
            // example "12~20".
            holder.day11_tv.setText(StringHelper.convertToString(map.get("WEA_DATE"))+" "+StringHelper.convertToString(map.get("WEA_WEEK")));
            holder.day12_tv.setText(StringHelper.convertToString(map.get("CHINA")));
            holder.temperature_range_tv.setText(StringHelper.convertToString(map.get("TEMP_LOW"))+"~"+StringHelper.convertToString(map.get("TEMP_HIGH")));
            holder.weather_desc_tv.setText(StringHelper.convertToString(map.get("WEATHER")));
            Glide.with(context)
                    .load(StringHelper.convertToString(map.get("WEATHER_URL")))
                    .placeholder(R.drawable.weather_64_64_icon)
                    .error(R.drawable.weather_64_64_icon)
                    .into(holder.weather_small_img);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = inflater.inflate(R.layout.new_weather_item_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        /**
         * Looks up the row's subviews once so binding does not repeat findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView day11_tv,day12_tv,temperature_range_tv,weather_desc_tv;
            ImageView weather_small_img;

            public MyViewHolder(View view) {
                super(view);
                day11_tv = (TextView)view.findViewById(R.id.day11_tv);
                day12_tv = (TextView)view.findViewById(R.id.day12_tv);
                temperature_range_tv = (TextView)view.findViewById(R.id.temperature_range_tv);
                weather_desc_tv = (TextView)view.findViewById(R.id.weather_desc_tv);
                weather_small_img = (ImageView)view.findViewById(R.id.weather_small_img);
            }
        }
    }
}
