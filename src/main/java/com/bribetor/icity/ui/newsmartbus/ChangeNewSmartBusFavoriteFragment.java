/*
 * Shows the user's saved bus lines, read from a private SharedPreferences store, and keeps an
 * arrival label for each one current by polling the SmartBus service. onResume reloads the list
 * and starts a Handler loop. Every 9000 ms that loop requests bus positions for each saved line at
 * its waiting station, writes the result into that line's map under arriveTime and refreshes the
 * adapter. Tapping a row opens the line detail screen. The row's uncollect button asks for
 * confirmation, rewrites the store without that entry and reloads. The loop is cancelled on pause,
 * on destroy, when the host hides the fragment, and before every reload.
 */
package com.bribetor.icity.ui.newsmartbus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.smartbus.SmartBusIcityClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DistanceUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeNewSmartBusFavoriteFragment extends Fragment {

    private static final int REQUEST_LINEINFO = 1;
    private static final int REQUEST_MORE_LINE = 2;
    private static final int REQUEST_STATION = 3;
    private static final int REQUEST_MORE_STATION = 4;

    /**
     * Polling period in milliseconds: 3 * 3000 = 9000, so nine seconds pass between rounds of
     * requests for the saved lines.
     */
    private static final int MAX_GET_BUS_INTERVAL_TIME = 3 * 3000;

    private View view;
    /**
     * Host activity, cast in onCreateView, so the fragment must be hosted by a BaseActivity. It
     * supplies the click tracking, the confirm dialog, and the user id and account sent with each
     * request.
     */
    private BaseActivity context;

    private LayoutInflater mInflater;
    private ListView bus_list_view;
    private View footerView;
    private RelativeLayout clear_frame;
    private LinearLayout collect_frame;
    private RelativeLayout history_title_frame;
    private TextView clearText;

    private RelativeLayout nearLayout;
    private RelativeLayout blank;

    private collectionAdapter cAdapter;

    /**
     * Shared with the adapter by reference, and getCollectionLines clears and refills this same
     * list. The adapter built once in initCollectViewData therefore shows current data after
     * notifyDataSetChanged. Each map also gains a transient arriveTime entry written by the
     * polling callbacks.
     */
    private List<Map<String, Object>> collectLines = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> stationsList = new ArrayList<Map<String, Object>>();
    private List<Map<String, String>> historyLines = new ArrayList<Map<String, String>>();

    /**
     * Called from removeCollectionLines whenever the store is wiped, so it has to be set through
     * setOnDatarRefreshListener before the user can delete a row.
     */
    private OnDatarRefreshListener mListener;
    /**
     * Created on the thread that builds the fragment, so the polling task and its reposts run on
     * the main thread, where collectLines and the adapter are also changed.
     */
    private Handler mHandler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_change_new_favorite_buslines, null);
        context = (BaseActivity) getActivity();
        // Kept for the adapter, which inflates each row layout with it.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from storage every time the fragment becomes active, so saved lines changed
        // elsewhere appear, and polling restarts.
        initCollectViewData();
    }



    private void initView() {
        bus_list_view = (ListView) view.findViewById(R.id.bus_list_view);
        nearLayout = (RelativeLayout) view.findViewById(R.id.near_layout);
        blank = (RelativeLayout) view.findViewById(R.id.blank);
        bus_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               context.viewClick(context,"Event3_ZHGJ_Mc_Click");
                // A null entry at the clicked position only shows a short toast instead of opening
                // the detail screen.
                if (collectLines.get(position) != null) {
                    Map<String, Object> map = collectLines.get(position);
                    String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
                    String lineName = StringHelper.convertToString(map.get("LINE_NAME"));
                    String isUpDown = StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
                    // The waiting station is a nested map. Its name is passed on, and
                    // openLineInfoActivity adds it to the intent only when it is non-empty.
                    String waitStation = StringHelper.convertToString(((Map<String, Object>) map.get("waitStation")).get("STATION_NAME"));
                    openLineInfoActivity(lineNo, lineName, isUpDown, waitStation);
                } else {
                    Toast.makeText(context, "该收藏已失效~~~~~~", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void initCollectViewData() {
        // Cancels any pending run first, so repeated reloads (after a deletion, for example) never
        // leave two loops reposting the task.
        mHandler.removeCallbacks(task);
        getCollectionLines();
        if (cAdapter == null) {
            cAdapter = new collectionAdapter(collectLines);
            bus_list_view.setAdapter(cAdapter);
        } else {
            cAdapter.notifyDataSetChanged();
        }
        startGetBusTask();
    }
    private void startGetBusTask() {
        if(collectLines.size()>0){
            mHandler.postDelayed(task, 0);
        }
    }

    /**
     * Slots are read from collect_size down to 1, so the highest slot comes first and missing
     * slots are skipped. Example: collect_size 3 gives the order collect_3, collect_2, collect_1.
     */
    private void getCollectionLines(){
        SharedPreferences sp = getActivity().getSharedPreferences("ic_smart_bus_new_collect_lines",Context.MODE_PRIVATE);
        int collectSize= sp.getInt("collect_size", 0);
        if(collectLines!=null){
            collectLines.clear();
         }else{
            collectLines = new ArrayList<Map<String, Object>>();
        }
        for(int i = collectSize;i >= 1;i--){
            String info = sp.getString("collect_"+i, null);
            if(info!=null){
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                // Reset on every load, so a row shows no arrival text until the first response for
                // its line comes back.
                map.put("arriveTime", "");
                collectLines.add(map);
            }
        }
        // Switches between the list area and the empty-state view depending on whether any saved
        // line was found.
        if(collectLines.size()>0){
            nearLayout.setVisibility(View.VISIBLE);
            blank.setVisibility(View.GONE);
        }else{
            nearLayout.setVisibility(View.GONE);
            blank.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the host when it shows or hides the fragment. Hiding stops the poll; showing
     * restarts it on the current list without reloading from storage.
     */
    public void fragmentHiddenOrShow(boolean isshow){
        if(isshow){
            startGetBusTask();
         }else{
            mHandler.removeCallbacks(task);
           }
    }

    private void openLineInfoActivity(String lineNo, String lineName, String isUpDown, String stationName) {
        Intent intent = new Intent();
        intent.putExtra("lineNo", lineNo);
        intent.putExtra("lineName", lineName);
        intent.putExtra("isUpDown", isUpDown);
        if (!TextUtils.isEmpty(stationName)) {
            intent.putExtra("stationName", stationName);
        }
        intent.setClass(context, New2SmartBusLineInfoActivity.class);
        // Started for a result with REQUEST_LINEINFO. When the user comes back, onResume reloads
        // the saved lines.
        startActivityForResult(intent, REQUEST_LINEINFO);
    }

    /**
     * Removing one entry rewrites the whole store. The remaining list is saved from its last index
     * down, so slot numbering starts again at collect_1 and the order is kept on reload.
     */
    private void deleteCollectLineInfo(int position){
        // The position comes from a bound row. The bounds check ignores it if the list has since
        // become shorter.
        if(position<collectLines.size()) {
            collectLines.remove(position);
            removeCollectionLines();
            saveCollectionsLines();
        }
    }

    private void removeCollectionLines(){
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines",Context.MODE_PRIVATE);
        // Clearing every key also drops collect_size and next_count. The saves that follow
        // therefore start again from their defaults of size 0 and slot 1.
        sp.edit().clear().commit();
        mListener.dataRefresh();
    }

    private void saveCollectionsLines(){
        // Walking backwards writes the last item into collect_1. Example: the list A, B, C saves C
        // to collect_1, B to collect_2 and A to collect_3. Reading from slot 3 down then gives A,
        // B, C again.
        for(int i=collectLines.size()-1;i>=0;i--){
            saveCollectLineInfo(collectLines.get(i));
        }
    }

    // Stores at most 6 entries; the slot index wraps back to 1 after the sixth.
    private void saveCollectLineInfo(Map<String, Object> coLineMap){
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_collect_lines",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        int size=sp.getInt("collect_size", 0);
        int count=sp.getInt("next_count", 1);
        // Drops the transient arrival label before serialising, so it is never stored. This
        // changes the map passed in, which is the one held in collectLines.
        coLineMap.remove("arriveTime");
        String info = JSONUtil.writeMapJSON(coLineMap);
        ed.putString("collect_"+count, info);
        count=count+1;
        // Example: with next_count 6 the entry goes to collect_6 and next_count becomes 1. A later
        // save then overwrites collect_1, while collect_size stays at 6.
        if(count<=6){
            ed.putInt("next_count", count);
        }else{
            ed.putInt("next_count", 1);
        }
        if(size<6){
            ed.putInt("collect_size", size+1);
        }
        ed.commit();
    }

    /**
     * Each round requests every saved line and then reposts itself. If starting a request throws,
     * the repost is skipped, and polling waits for initCollectViewData or
     * fragmentHiddenOrShow(true) to post the task again.
     */
    Runnable task = new Runnable(){
        public void run() {
            try {
                for (int i=0;i<collectLines.size();i++) {
                    newTask(collectLines.get(i),i);
                   }
                mHandler.postDelayed(task, MAX_GET_BUS_INTERVAL_TIME);
                } catch (Exception ex) {
                ex.printStackTrace();
                }
            }
        };

    private void newTask(Map<String, Object> map,int position){
        // The stored waitPosition is increased by one before sending; for example, a stored 4 is
        // requested as 5. The same string is later compared with the returned BUS_IS_STATION. A
        // non-numeric value throws NumberFormatException, which the task catches.
        int waitPos = Integer.valueOf(StringHelper.convertToString(map.get("waitPosition"))).intValue() + 1;
        String lineNo = StringHelper.convertToString(map.get("LINE_NO"));
        String isUpDown =StringHelper.convertToString(map.get("LINE_IS_UPDOWN"));
        getDataFromNetwork(lineNo,isUpDown,String.valueOf(waitPos) ,position);
    }

    /**
     * The callback carries the row index rather than the map. Each response is applied to whatever
     * line sits at that index when it arrives.
     */
    private void getDataFromNetwork(String lineNo, String isUpDown,final String waitPos ,final int postion) {
        SmartBusIcityClient.getInstance().getBusInfoTaskList(context.getUserId_2(), context.getUserAccount(), lineNo, isUpDown, waitPos, new MapResponseCallBack() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Map resMap) {
                // Only the first entry of bus_info_list is read. If that list is empty, pos and
                // station stay -1, and calculateBusArrivalTime turns this into the
                // waiting-for-departure text.
                if (resMap != null && !resMap.isEmpty()) {
                    List<Map<String, Object>> result = (List<Map<String, Object>>) (((Map<String, Object>) resMap.get("body")).get("bus_info_list"));
                    String busLng = "";
                    String busLat = "";
                    String busVelocity = "";
                    if (result == null)
                        return;
                    // Ignores responses whose row no longer exists, for example after a deletion
                    // shortened the list while a request was in flight.
                    if (postion >= collectLines.size())
                        return;
                    int pos = -1;
                    int station = -1;
                    if (result.size() > 0) {
                        Map<String, Object> map = result.get(0);
                        pos = StringHelper.convertToInt(map.get("D"));
                        station = StringHelper.convertToInt(map.get("BUS_IS_STATION"));
                        busLat = map.get("BUS_LAT").toString();
                        busLng = map.get("BUS_LNG").toString();
                        busVelocity = map.get("BUS_VELOCITY").toString();
                    }
                    // When BUS_IS_STATION equals the requested position, the row gets the fixed
                    // arrived label with no distance calculation. Example: waitPos 5 and
                    // BUS_IS_STATION 5 give the arrived label.
                    if (StringHelper.convertToInt(waitPos) == station) {
                        collectLines.get(postion).put("arriveTime", "已到站");
                    } else {
                        Map<String, Object> cstation = (Map<String, Object>) collectLines.get(postion).get("waitStation");
                        String stationlng = cstation.get("STATION_LNG").toString();
                        String stationlat = cstation.get("STATION_LAT").toString();
                        String arriveTime = calculateBusArrivalTime(busLng, busLat, stationlng, stationlat, busVelocity, station, pos);
                        collectLines.get(postion).put("arriveTime", arriveTime);
                    }
                    // Each successful response redraws the whole list, so a round with three saved
                    // lines redraws it up to three times.
                    cAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    /**
     * A pos of -1 yields the waiting-for-departure text. Otherwise the bus fix and the station
     * coordinates go through different DistanceUtil conversions, so both end up in the frame
     * AMapUtils uses. AMapUtils gives the straight-line distance in metres, truncated to an int.
     * The speed is converted from km/h to m/s and adjusted by getBusRightSpeed, and DistanceUtil
     * then formats the estimate.
     */
    private String calculateBusArrivalTime(String busLng, String busLat, String stationLng, String stationLat, String busSpeed, int station, int pos) {
        double busLngd = StringHelper.convertToDouble(busLng);
        double busLatd = StringHelper.convertToDouble(busLat);
        double stationLngd = StringHelper.convertToDouble(stationLng);
        double stationLatd = StringHelper.convertToDouble(stationLat);
        float busSpeedd = StringHelper.convertToFloat(busSpeed);
        String s = "";
        if (pos == -1) {
            s = "等待发车";
        } else {
            LatLng busLatLng = DistanceUtil.gps2Gaode(context, busLatd, busLngd);
            LatLng StationLatLng = DistanceUtil.baidu2Gaode(context, stationLatd, stationLngd);
            double distence = AMapUtils.calculateLineDistance(busLatLng, StationLatLng);

            float rightSpeed = DistanceUtil.getBusRightSpeed(DistanceUtil.KMH2MS(busSpeedd));
            s = DistanceUtil.newGetBusArrivalTimeStringForCollect((int) distence, rightSpeed);
        }
        return s;
    }

    /**
     * Rows reuse recycled views through a LinesHolder kept as each view's tag, so the child views
     * are looked up only when a layout is first inflated.
     */
    class collectionAdapter extends BaseAdapter {
        List<Map<String,Object>> lines;
        public collectionAdapter(List<Map<String,Object>> lines){
            this.lines = lines ;
        }
        @Override
        public int getCount() {
            return lines == null ? 0 : lines.size();
        }
        @Override
        public Object getItem(int position) {
            return lines != null && lines.size() > 0 && lines.size() > position ? lines.get(position) : null;
        }
        @Override
        public long getItemId(final int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinesHolder holder;
            final Map<String,Object> map = lines.get(position);
            if (convertView == null) {
                holder = new LinesHolder();
                convertView = mInflater.inflate(R.layout.change_news_smart_collection_item_layout, null);
                holder.line_name = (TextView) convertView.findViewById(R.id.line_name);
                holder.line_info= (TextView) convertView.findViewById(R.id.line_info);
                holder.line_bus_info = (TextView) convertView.findViewById(R.id.line_bus_info);
                holder.line_uncollect_btn = (RelativeLayout) convertView.findViewById(R.id.line_uncollect_btn);
                convertView.setTag(holder);
            } else {
                holder = (LinesHolder) convertView.getTag();
            }
            holder.line_name.setText(StringHelper.convertToString(map.get("LINE_NAME")));
            holder.line_info.setText(context.getResources().getString(R.string.smart_bus_new_line_info_txt
                    ,StringHelper.convertToString(map.get("LINE_STATION_FIRST"))
                    ,StringHelper.convertToString(map.get("LINE_STATION_LAST"))));
            // Row text is the arrival label, possibly empty, then a middle dot, then the waiting
            // station name.
            String stationName = StringHelper.convertToString(((Map<String,Object>)map.get("waitStation")).get("STATION_NAME"));
            String arriveTime = StringHelper.convertToString(map.get("arriveTime"));
            holder.line_bus_info.setText( arriveTime + " · " + stationName);
            // The listener is set again on every bind because a recycled row can show a different
            // position. On confirm, that position is deleted, the list is reloaded from storage
            // and polling restarts.
            holder.line_uncollect_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.showConfirm(new BaseActivity.ConfirmInterface() {
                        @Override
                        public void cancle() {

                        }
                        @Override
                        public void confirm() {
                            deleteCollectLineInfo(position);
                            initCollectViewData();
                        }
                    }, "是否取消本条收藏线路？");
                }

            });
            return convertView;
        }
        private class LinesHolder {
            private TextView line_name;
            private TextView line_info;
            private TextView line_bus_info;
            private RelativeLayout line_uncollect_btn;
        }
    }

    public interface OnDatarRefreshListener {
        public void dataRefresh();
    }

    public void setOnDatarRefreshListener(OnDatarRefreshListener mListener){
        this.mListener = mListener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling whenever the fragment leaves the foreground; onResume reloads and starts
        // it again.
        mHandler.removeCallbacks(task);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending run, so the Handler does not start requests after the fragment is
        // destroyed.
        mHandler.removeCallbacks(task);
    }

}
