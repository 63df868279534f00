/*
 * Shows a paged list of activities fetched from IcityDataApi, and opens H5ViewActivity with share
 * details when a row is tapped. onCreate measures the screen, initView wires the list listeners,
 * and then the first GetTradeListAsync runs. Each task's onPostExecute appends its page to
 * activesList, which the adapter also holds, and sets pageNum and loadFlag. The scroll listener
 * reads those two fields to decide whether to start the next page. The single footView is added
 * after a full page and removed when the next result arrives, so the list carries at most one
 * footer.
 */
package com.bribetor.icity.ui.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 活动专区
 */
public class ActiveActivity extends BaseActivity {
    private TextView centerTitle;
    private BaseActivity context;
    private LayoutInflater mInfalter;
    private View footView;
    private TextView shareButton;
    private TextView emptyTv;
    /**
     * This same list object is handed to TastAdapter, so pages appended here appear after
     * notifyDataSetChanged without building a new adapter.
     */
    private List<Map<String,Object>> activesList = new ArrayList<>();
    private ListView activeListView;
    private TastAdapter adapter;
    /**
     * True only after the latest successful page returned at least 11 items; the scroll listener
     * loads more only while it is true.
     */
    private boolean loadFlag=false;
    /**
     * Starts at 0. doInBackground raises it to 1 before the first request, and each full page adds
     * one more: page 1 returns 11 items, pageNum becomes 2, and the next scroll requests page 2.
     */
    private int pageNum=0;
    private int screenHeight,screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_layout);
        context = this;
        // The width measured here later sizes each row's image frame in getView.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        mInfalter = context.getLayoutInflater();
        // Must run before the task starts, because onPostExecute uses activeListView and footView.
        initView();
        //获取活动列表
        new GetTradeListAsync().execute();
    }
    @SuppressWarnings("deprecation")
    private void initView(){
        activeListView = (ListView) findViewById(R.id.active_list_view);
        emptyTv = (TextView)findViewById(R.id.empty);
        // Inflated once and reused; onPostExecute adds and removes this same instance.
        footView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        centerTitle =(TextView)findViewById(R.id.centerTitle);
        shareButton =(TextView)findViewById(R.id.shareButton);
        centerTitle.setText("活动专区");

        shareButton.setVisibility(View.GONE);

        activeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the footer when present, so the list must rest at its last
                    // row and the previous page must have been full.
                    if( view.getLastVisiblePosition() >= view.getCount() - 1 && loadFlag){
                        new GetTradeListAsync().execute();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        activeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view has no entry in the data list
                if(position >= activesList.size()){
                    return;
                }
                Map<String,Object> map = activesList.get(position);
                Intent intent = new Intent(context,H5ViewActivity.class);
                Bundle bundle = new Bundle();
                String icActivityKey=StringHelper.convertToString(map.get("IC_ACTIVITY_KEY"));
                String jumpType=StringHelper.convertToString(map.get("ACTIVITY_TYPE"));
                String content = StringHelper.convertToString(map.get("ACTIVITY_CONTENT"));
                String dec = StringHelper.convertToString(map.get("ACTIVITY_DESC"));
                String title = StringHelper.convertToString(map.get("ACTIVITY_TITLE"));
                String imgUrl = StringHelper.convertToString(map.get("ACTIVITY_IMG"));
                // For 00A the content is passed as HTTPURL, for 00B as CONTENT; any other type
                // puts neither key in the bundle.
                if("00A".equals(jumpType)){
                    bundle.putString("HTTPURL", content);
                    bundle.putString("CONTENT","");
                }else if("00B".equals(jumpType)){
                    bundle.putString("HTTPURL", "");
                    bundle.putString("CONTENT",content);
                }
                if(StringHelper.isBlank(title)){
                    title="甘肃爱城市";
                }
                bundle.putString("shareTitle", title);
                String state = StringHelper.convertToString(map.get("STATE"));
                // STATE 00C sets isShare to 00B, and any other state sets 00A. The same 00C value
                // shows outTimeTv in getView.
                if("00C".equals(state)){
                    bundle.putString("isShare","00B");
                }else{
                    bundle.putString("isShare","00A");
                }
                bundle.putString("shareContent",dec);
                bundle.putString("imgUrl", Configuration.getShareImg());
                // The share link is the configured base URL with the activity key appended as
                // buss_id.
                bundle.putString("shareUrl", Configuration.getBannerShareUrl()+"?jump_type=00B&buss_id="+icActivityKey);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // emptyTv is shown while the list has no adapter or the adapter reports zero items.
        activeListView.setEmptyView(emptyTv);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLoadingDialog();
    }

    private class GetTradeListAsync extends AsyncTask<Void,Void,Map<String,Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // One loading dialog is shown per request and dismissed at the start of onPostExecute.
            startLoadingDialog(context, null);
        }
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> map = null;
            // Moves the initial 0 to page 1, so the first request asks for page 1 rather than 0.
            if(pageNum==0){
                pageNum++;
            }
            try {
                // The first argument, 11, matches the full-page threshold checked in
                // onPostExecute.
                map = api.getActivesList("11", pageNum+"");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            dismissLoadingDialog();
            // The footer is taken off before deciding whether this page is full. The adapter is
            // still null only while the first result is handled, when no footer has been added
            // yet.
            if(adapter!=null && activeListView.getFooterViewsCount()>0){
                activeListView.removeFooterView(footView);
            }
            // A null or empty result, including a failed request, leaves activesList, pageNum and
            // loadFlag as they were. A short error message is shown in that case.
            if ((result != null && !result.isEmpty())) {
                String code = StringHelper.convertToString(result.get("res_code"));
                String msg = StringHelper.convertToString(result.get("res_msg"));
                if ("0".equals(code)) {
                    List<Map<String,Object>> list = (List<Map<String,Object>>) result.get("ActivityList");
                    // A page of 11 items adds the footer, moves to the next page and allows more
                    // loading. A page of 7 sets loadFlag to false, which stops all further scroll
                    // loads.
                    if(list!=null && list.size() >= Integer.parseInt("11")){
                        //设置底部加载更多
                        activeListView.addFooterView(footView);
                        pageNum++;
                        loadFlag=true;
                    }else{
                        loadFlag=false;
                    }
                    if(list!=null && list.size()>0){
                        // Appends to the list the adapter already holds; an empty or null list
                        // leaves it unchanged.
                        activesList.addAll(list);
                    }
                    // The adapter is created on the first successful result only; later pages just
                    // notify it.
                    if(adapter==null){
                        adapter = new TastAdapter(activesList);
                        activeListView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    // A res_code other than 0 shows the server's res_msg and leaves the list,
                    // pageNum and loadFlag unchanged.
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class TastAdapter extends BaseAdapter {
        List<Map<String,Object>> list;
        /**
         * Stores the caller's list reference, so the activity's later additions are visible here.
         */
        private TastAdapter(List<Map<String,Object>> list){
            this.list = list;
        }
        @Override
        public int getCount() {
            // A null list is reported as zero rows, which lets the empty view show.
            return list == null ? 0: list.size();
        }
        @Override
        public Object getItem(int position) {
            return list == null ? null: list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Map<String,Object> map = list.get(position);
            if(convertView==null){
                convertView = mInfalter.inflate(R.layout.item_active_layout, null);
                holder = new ViewHolder();
                holder.taskTitleTv = (TextView)convertView.findViewById(R.id.active_title);
                holder.taskNumTv = (TextView)convertView.findViewById(R.id.active_time);
                holder.taskSelectedImg = (ImageView)convertView.findViewById(R.id.active_img);
                holder.outTimeTv = (RelativeLayout) convertView.findViewById(R.id.out_time_tv);
                holder.activeFl= (FrameLayout) convertView.findViewById(R.id.active_fl);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, but both are overwritten next. With
            // screenWidth 1080 and dip2px returning 90 for 30dp, the width is 990 and the height
            // is (int)(990*0.56) = 554.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, -2);
            linearParams.width = screenWidth - DisplayUtil.dip2px(context,30);//屏幕宽度减去30dp
            linearParams.height = (int)(linearParams.width*0.56);//高为宽的0.56倍
            holder.activeFl.setLayoutParams(linearParams);
            String beginTime=StringHelper.convertToString(map.get("START_TIME"));
            String endTime=StringHelper.convertToString(map.get("END_TIME"));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date=null;
            Date date2=null;
            // If beginTime fails to parse, date2 is not parsed either. Any date that fails stays
            // null and is passed to TimeHelper.formatDate as is.
            try {
                date=formatter.parse(beginTime);
                date2=formatter.parse(endTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The start and end dates are joined with 至 into one line shown in taskNumTv.
            String showTime=TimeHelper.formatDate(date)+"至"+TimeHelper.formatDate(date2);
            String state = StringHelper.convertToString(map.get("STATE"));
            if("00C".equals(state)){
                holder.outTimeTv.setVisibility(View.VISIBLE);
            }else{
                holder.outTimeTv.setVisibility(View.GONE);
            }
            // The image loads with banner_default as both placeholder and error image, 12dp
            // rounded corners on every side, and a 500ms crossfade.
            Glide.with(context).load(StringHelper.convertToString(map.get("ACTIVITY_IMG"))).placeholder(R.drawable.banner_default)
                    .error(R.drawable.banner_default).bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil
                    .dip2px(context, 12), 0, RoundedCornersTransformation.
                    CornerType.ALL)).crossFade(500).into(holder.taskSelectedImg);
            holder.taskTitleTv.setText(StringHelper.convertToString(map.get("ACTIVITY_TITLE")));
            holder.taskNumTv.setText(showTime);
            return convertView;
        }
        /**
         * Holds the row's views so a recycled convertView reuses them through its tag instead of
         * calling findViewById again.
         */
        private class ViewHolder {
            public ImageView taskSelectedImg;
            public TextView taskTitleTv;
            public TextView taskNumTv;
            public RelativeLayout outTimeTv;
            public FrameLayout activeFl;
        }
    }
}
