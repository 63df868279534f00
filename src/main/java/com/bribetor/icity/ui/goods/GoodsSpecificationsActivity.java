/*
 * Lets the user pick one specification of a commodity and a quantity, then returns both to the
 * calling activity. onCreate reads the commodity key from the intent, wires the views, and starts
 * GetGoodsSubList, whose result fills subList and the tag adapter through setData. The tag
 * listener and the minus, plus and done handlers all share selectPosition, where -1 means no spec
 * is chosen, and count, where 0 means no valid quantity. Done runs GetGoodsSub, which re-reads the
 * chosen spec's stock; if it covers the quantity the activity returns result code 1 with the count
 * and the spec as JSON, otherwise the list is reloaded.
 */
package com.bribetor.icity.ui.goods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.FlowTag.FlowTagLayout;
import com.bribetor.icity.widget.FlowTag.OnInitSelectedPosition;
import com.bribetor.icity.widget.FlowTag.OnTagSelectListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 商品 规格选择页面
 */
public class GoodsSpecificationsActivity extends BaseActivity {
    /**
     * Holds this activity as a BaseActivity so the listeners and tasks can reach its user getters
     * and resources.
     */
    private BaseActivity context;
    private TextView topTitle,btnDone,buyCountTv;
    private RelativeLayout top;
    private FlowTagLayout flowLayout;
    private TagAdapter<Map<String, Object>> mSizeTagAdapter; //规格
    /**
     * Spec maps from the last list load, in the same order as the adapter's items, so an index
     * reported by the tag layout is also an index into this list.
     */
    List<Map<String, Object>> subList = new ArrayList<Map<String, Object>>();
    private ImageView subBtn, addBtn;
    /**
     * -1 means no spec is chosen; the minus, plus and done handlers each check it before indexing
     * subList.
     */
    private int selectPosition = 0;//默认选中第一个
    private String commodity_key = "";
    private String commodity_sub_key= "";
    /**
     * Quantity to buy; it starts at 1, and 0 marks an out-of-stock or unchosen spec, which the
     * done button refuses.
     */
    int count = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_specifications);
        context = this;

        // The views must exist before the list task runs, since setData writes to buyCountTv and
        // the tag adapter.
        getInputData();
        initView();

        new GetGoodsSubList().execute();
    }

    private void getInputData() {
        // Key of the commodity whose specs are listed; it is sent with each list request.
        commodity_key = getIntent().getStringExtra("COMMODITY_INFO_KEY");
    }

    private void initView() {
        initTopView();
        initFlowView();
        initNumView();
    }

    private void initNumView() {
        subBtn = (ImageView) findViewById(R.id.sub_btn);
        addBtn = (ImageView) findViewById(R.id.add_btn);
        buyCountTv = (TextView) findViewById(R.id.buy_count_tv);
        // Shows the starting count of 1 before any list has loaded.
        buyCountTv.setText(count+"");
        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPosition==-1){
                    Snackbar.make(subBtn, "请选择一种规格", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else{
                    // Stock of the chosen spec, read from the cached list: a count of 1 stays at 1
                    // when stock exists and drops to 0 when it does not.
                    int maxCount = StringHelper.convertToInt(subList.get(selectPosition).get("COMMODITY_SUB_STORE"));
                    if(count>1){
                        count--;
                    }else{
                        if(maxCount>0){
                            //+ - 控制大于1 不再减少
                        }else{
                            count=0;
                        }
                    }
                    buyCountTv.setText(count+"");
                }
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectPosition==-1){
                    Snackbar.make(subBtn, "请选择一种规格", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else{
                    // Increment first, then clamp: with a stock of 3 and a count of 3, count
                    // becomes 4, exceeds 3 and is set back to 3; with a stock of 0 it becomes 0.
                    count++;
                    int maxCount = StringHelper.convertToInt(subList.get(selectPosition).get("COMMODITY_SUB_STORE"));
                    if(count>maxCount){
                        if(maxCount>0){
                            count = maxCount;
                        }else{
                            count=0;
                        }
                    }else  if(maxCount>0){
                        //+ - 控制大于1 不再减少
                    }else{
                        count=0;
                    }
                    buyCountTv.setText(count+"");
                }
            }
        });

    }

    private void initFlowView() {
        flowLayout = (FlowTagLayout) findViewById(R.id.flow_layout);
        mSizeTagAdapter = new TagAdapter<>(this);
        flowLayout.setTagCheckedMode(1);
        flowLayout.setAdapter(mSizeTagAdapter);

        flowLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                // Only the first selected index is used; picking a spec resets the count to 1, or
                // to 0 with a warning when that spec's stock is 0.
                if (selectedList != null && selectedList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i : selectedList) {
                        sb.append(parent.getAdapter().getItem(i));
                        sb.append(":");
                    }
                    selectPosition = selectedList.get(0);
                    int maxCount = StringHelper.convertToInt(subList.get(selectPosition).get("COMMODITY_SUB_STORE"));
                    if(maxCount>0){
                        count = 1;
                    }else{
                        count = 0;
                        Snackbar.make(parent, "库存不足，请选择其他规格", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    buyCountTv.setText(count+"");
                } else {
                    Snackbar.make(parent, "请选择一种规格", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // An empty selection clears both the spec and the count, so the minus, plus
                    // and done handlers show the choose-a-spec prompt.
                    selectPosition=-1;
                    count = 0;
                    buyCountTv.setText(count+"");
                }

            }
        });
    }

    private void initTopView() {
        top = (RelativeLayout) findViewById(R.id.top);
        topTitle = (TextView) findViewById(R.id.top_title);
        btnDone = (TextView) findViewById(R.id.btn_done);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done needs a chosen spec and a count above 0 before it asks the server for fresh
                // stock.
                if(selectPosition==-1){
                    Snackbar.make(subBtn, "请选择一种规格", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {
                    if(count==0){
                        Snackbar.make(btnDone, "请选择数量", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }else {
                        // The spec key is stored before the task is created, because GetGoodsSub
                        // copies it into its own field at construction.
                        commodity_sub_key = StringHelper.convertToString(subList.get(selectPosition).get("COMMODITY_SUB_KEY"));
                        new GetGoodsSub().execute();
                    }
                }

            }
        });
    }

    /**
     * Resets the selection to the first spec and the count to 1 before loading, so a reload after
     * a stock shortage starts over; an empty or missing list clears the tags and leaves no spec
     * selected.
     */
    private void setData(Map<String, Object> result) {
        List<Map<String, Object>> list = (List<Map<String, Object>>)result.get("commodity_sub_list");
        subList.clear();
        selectPosition = 0;
        count = 1;
        buyCountTv.setText(count+"");

        if(list!=null&&list.size()>0){
            subList.addAll(list);
        }else{
            selectPosition = -1;
        }
        // The adapter copies the maps into its own list, so later changes to subList do not show
        // in the tags until this runs again.
        mSizeTagAdapter.clearAndAddAll(subList);
    }

    /**
     * Feeds the spec maps to the FlowTagLayout as tags that show name and price and are styled by
     * stock.
     */
    public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {
        private final List<T> mDataList;
        private final Context mContext;

        public TagAdapter(Context context) {
            mContext = context;
            mDataList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isSelectedPosition(int position) {
            return true;
        }

        @SuppressLint("ResourceType")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.goods_tag_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_tag);
            LinearLayout tv_ll = (LinearLayout) view.findViewById(R.id.tv_ll);

            T object = mDataList.get(position);
            if (object instanceof Map) {
                // The stored price is divided by 100 before 元 is appended, so a price of 1250
                // shows as "name | 12.5元".
                BigDecimal priceNow  = new BigDecimal(StringHelper.convertToString(((Map) object).get("COMMODITY_SUB_PRICE")));
                priceNow = priceNow.divide(new BigDecimal(100));
                String info =StringHelper.convertToString(((Map) object).get("COMMODITY_SUB_NAME"))+
                        " | "+priceNow+"元";
                textView.setText(info);
                int maxCount = StringHelper.convertToInt(((Map) object).get("COMMODITY_SUB_STORE"));
                // Specs with stock keep a clickable container and the normal style; out-of-stock
                // specs get the unclickable background and white text.
                if(maxCount>0){
                    tv_ll.setClickable(true);
                    textView.setBackgroundResource(R.drawable.round_rectangle_bg);
                    textView.setTextColor(context.getResources().getColorStateList(R.drawable.normal_text_color));

                }else{
                    tv_ll.setClickable(false);
                    textView.setBackgroundResource(R.drawable.round_rectangle_unclickable_bg);
                    textView.setTextColor(context.getResources().getColor(R.color.white));

                }
            }
            return view;
        }

        /**
         * Appends without clearing, then redraws the tags.
         */
        public void onlyAddAll(List<T> datas) {
            mDataList.addAll(datas);
            notifyDataSetChanged();
        }

        public void clearAndAddAll(List<T> datas){
            mDataList.clear();
            onlyAddAll(datas);
        }

    }

    //获得商品信息
    class GetGoodsSub extends AsyncTask<String, Void, Map<String, Object>> {
        /**
         * These initializers run when the task is created on the UI thread, so the spec index,
         * quantity and key are fixed at the tap and later taps cannot change what this request
         * checks.
         */
        private final int position = selectPosition;
        private final int buyCount = count;
        private final String subKey = commodity_sub_key;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> result = null;
            try{
                result = api.getGoodsSub(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), subKey);
                // A res_code other than "0" is logged and turned into null, as is any exception,
                // so onPostExecute sees a single failure case.
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                if(StringUtils.isNotBlank(resultCode)&&"0".equals(resultCode)){
                }else{
                    Log.e("GetGoodsSub",StringHelper.convertToString(result.get("res_msg")));
                    result = null;
                }
            }catch (Exception e){
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            // A null or empty result, from a failed request or a non-"0" res_code, shows a message
            // and leaves the page as it is.
            if(result!=null&&!result.isEmpty()){
                // 核对库存是否足够
               int count1= StringHelper.convertToInt(((Map)result.get("commodity_sub")).get("COMMODITY_SUB_STORE"));
                // The fresh stock must cover the quantity captured at the tap; a stock of 2
                // against a buyCount of 3 fails and reloads the list, and setData then resets the
                // spec to the first one and the count to 1.
                if(count1>=buyCount){
                    Intent intent = new Intent();
                    intent.putExtra("count",buyCount+"");
                    intent.putExtra("type", JSONUtil.writeMapJSON(subList.get(position)));
                    // Result code 1 goes back with the extras count, as a string, and type, the
                    // chosen spec's map written as JSON.
                    setResult(1, intent);
                    finish();
                }else{
                    Snackbar.make(subBtn, "库存数量不足", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    new GetGoodsSubList().execute();
                }

            }else{
                Snackbar.make(btnDone, "数据异常，请稍后重试", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }


    //获得商品信息 列表
    class GetGoodsSubList extends AsyncTask<String, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, Object> doInBackground(String... params) {
            IcityDataApi api = new IcityDataApi();
            Map<String, Object> result = null;
            try{
                // Unlike GetGoodsSub, this reads commodity_key from the activity at the moment the
                // background work runs.
                result = api.getGoodsSubList(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(), commodity_key);
                String resultCode = StringHelper.convertToString(result.get("res_code"));
                if(StringUtils.isNotBlank(resultCode)&&"0".equals(resultCode)){
                }else{
                    Log.e("GetGoodsSubList",StringHelper.convertToString(result.get("res_msg")));
                    result = null;
                }
            }catch (Exception e){
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if(result!=null&&!result.isEmpty()){
                setData(result);
            }else{
                // Without a spec list nothing can be chosen, so a failed load shows a message and
                // closes the page.
                Toast.makeText(context,"数据异常，请联系客服",Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
