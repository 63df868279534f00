/*
 * Runs a keyword place search against the AMap POI service, limited to one city, and lists the
 * matches for the user to pick from. onCreate reads the "key" extra, builds the views and then
 * starts an asynchronous search. The listener turns each returned POI that lies in the city into a
 * string map of name, district, longitude and latitude, and stores these maps in nodeResult. A
 * message with what 3 then tells mHandler to switch between the list and the re_null empty view,
 * and the adapter renders nodeResult directly. Tapping a row opens NewSmartBusTransferActivity
 * with that place's name and coordinates.
 */
package com.bribetor.icity.ui.smartbus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 搜索位置界面
 */
public class NewSmartBusSearchingPositionActivity extends BaseActivity{

    private BaseActivity context;
 
    private TextView topTitle;              //列表标题
    private TextView shareBtn;              //分享按钮
    private LayoutInflater mInflater;
    private String key;                     //搜索关键词
    private RelativeLayout reNull;

    private ListView resultList;

    /**
     * Serves both as the search region of the query and as the filter on each returned item's city
     * name, so both must match the service's own city naming exactly.
     */
    private String CITY_NAME = "兰州市";
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch mPoiSearch;// POI搜索
    /**
     * Shared by the listener, mHandler and the adapter, and refilled in place after clear(). Each
     * map uses the keys key, district, lng and lat.
     */
    private List<Map<String,String>> nodeResult=new ArrayList<Map<String, String>>();//地点搜索结果

    private NodeResultAdapter searchResultAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_smart_bus_searching_position);
        context = this;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The "key" extra goes straight into the query; nothing here checks it for null or blank.
        key = getIntent().getStringExtra("key");
        initView();
        // initView must run first, because the listener and the handler use resultList, reNull and
        // searchResultAdapter, which it assigns.
        doSearchQuery(key);         //执行搜索
    }

    private void initView() {
        topTitle = (TextView) findViewById(R.id.centerTitle);
        shareBtn = (TextView) findViewById(R.id.shareButton);

        topTitle.setText("搜索位置");           //设置title文字
        shareBtn.setVisibility(View.GONE);           //除去分享置按钮

        resultList = (ListView) findViewById(R.id.result_list);
        reNull = (RelativeLayout) findViewById(R.id.re_null);
        searchResultAdapter = new NodeResultAdapter();
        resultList.setAdapter(searchResultAdapter);
        // Stays hidden until a non-empty result arrives through mHandler.
        resultList.setVisibility(View.GONE);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes nodeResult directly, which works because the adapter shows that
                // same list with one row per entry.
                openTransferInfoActivity(nodeResult.get(position));
            }
        });
    }

    /**
     * 打开起始点到全程换乘信息界面
     * @param node:起始点
     */
    private void openTransferInfoActivity(Map<String,String> node){
        // An empty map starts nothing; maps built by the search always hold four keys.
        if(!node.isEmpty()){
            Intent intent = new Intent();
            intent.setClass(context, NewSmartBusTransferActivity.class);
            intent.putExtra("node_name", node.get("key"));		//名称
            // Coordinates travel as the decimal strings made by String.valueOf, so a longitude of
            // 103.83 is sent as "103.83".
            intent.putExtra("lng", node.get("lng"));			//经度
            intent.putExtra("lat", node.get("lat"));			//纬度
            startActivity(intent);
        }
    }

    /**
     * 执行搜索
     * @param keyWord:搜索关键字
     */
    protected void doSearchQuery(String keyWord) {
        // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域(空字符串代表全国)
        query = new PoiSearch.Query(keyWord, "", CITY_NAME);

        // Only the first page of up to 20 items is ever fetched; no further page is requested.
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        // Each call makes a new PoiSearch, and the query stays in its field so the listener can
        // compare the result against it.
        mPoiSearch = new PoiSearch(context, query);
        mPoiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

            }
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // 1000 is the only code treated as success; any other code shows a toast with the
                // code appended.
                if (rCode == 1000) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果
                        // A result whose query differs from the current query field is dropped
                        // silently, so answers to an earlier search are ignored.
                        if (result.getQuery().equals(query)) {// 是否是同一条
                            List<PoiItem> poiItems = result.getPois();
                            List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                            // An empty page clears nodeResult, so no earlier place stays on
                            // screen.
                            if (poiItems != null && poiItems.size() > 0) {
                                if (nodeResult == null) {
                                    nodeResult = new ArrayList<Map<String, String>>();
                                } else {
                                    nodeResult.clear();
                                }
                                for (PoiItem item : poiItems) {
                                    // Items from other cities are skipped even though the query
                                    // already names the city. For example, 20 hits with 5 outside
                                    // it leave 15 rows, and 20 hits all outside it leave an empty
                                    // list, so message 3 shows the empty view.
                                    if (CITY_NAME.equals(item
                                            .getCityName())) {
                                        HashMap<String, String> node = new HashMap<String, String>();
                                        node.put("key", item.getTitle());
                                        node.put("district", item.getAdName());
                                        node.put("lng", String.valueOf(item.getLatLonPoint().getLongitude()));
                                        node.put("lat", String.valueOf(item.getLatLonPoint().getLatitude()));
                                        nodeResult.add(node);
                                    }

                                }
                                mHandler.sendEmptyMessage(3);
                            } else if (suggestionCities != null
                                    && suggestionCities.size() > 0) {
                                // 有建议城市时不提示
                                nodeResult.clear();
                                // This branch only hides the list and sends no message, so re_null
                                // keeps its current state and no toast appears.
                                resultList.setVisibility(View.GONE);
                            }else{
                                nodeResult.clear();
                                mHandler.sendEmptyMessage(3);
                            }
                        }
                    } else {
                        // A success code with a null result or query gives only a toast;
                        // nodeResult and the views are left as they were.
                        Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "查询出错,请检查网络连接"+rCode, Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });
        mPoiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * Created as an activity field on the main thread, so handleMessage runs there and may touch
     * the views. Only what 3 is handled; any other code falls through and does nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3:
                    // With no matches the list is hidden and the re_null view is shown instead.
                    if(nodeResult.size() > 0){
                        reNull.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        // Needed because the adapter reads nodeResult live and the list was
                        // changed in place.
                        searchResultAdapter.notifyDataSetChanged();
                    }else{
                        resultList.setVisibility(View.GONE);
                        reNull.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "未找到结果", Toast.LENGTH_SHORT).show();
                    }
            }
        }
    };

    class NodeResultAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return nodeResult==null?0:nodeResult.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions out of range give null instead of throwing.
            return (nodeResult==null || position<0 || position>=getCount())?null:nodeResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads nodeResult without a bounds check, relying on the ListView to ask only for
            // positions below getCount.
            Map<String,String> node = nodeResult.get(position);
            NodeHolder holder;
            if(convertView==null){
                holder = new NodeHolder();
                // Inflated with a null parent and then reused through the NodeHolder tag, so
                // findViewById runs once for each row view.
                convertView = mInflater.inflate(R.layout.smart_bus_new_search_result_node_item_layout, null);
                holder.nodeText = (TextView) convertView.findViewById(R.id.node_name);
                convertView.setTag(holder);
            }else{
                holder = (NodeHolder) convertView.getTag();
            }
            holder.nodeText.setText(node.get("key"));
            return convertView;
        }
        private class NodeHolder{
            private TextView nodeText;
        }

    }
    
}
