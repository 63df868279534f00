/*
 * Lists the saved bus reminders, each row showing line and station, repeat days, a time window and
 * an on/off switch. Reminders live in a private SharedPreferences file as JSON strings under keys
 * remind_1 through remind_N, where N is read from remind_size. getRemindLines reloads them into
 * remindList on every resume and after an add result. Toggling a switch writes that entry back to
 * its key and sends the "com.icity.remind.modify" broadcast. The footer button opens a line search
 * activity for adding, and tapping a row opens a detail activity in edit mode with the row's
 * position.
 */
package com.bribetor.icity.ui.smartbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提醒
 * 
 */
@SuppressLint("HandlerLeak")
public class NewSmartBusRemindFragment extends Fragment{
    private View view;
    private BaseActivity context;
    private LayoutInflater mInflater;
    private ListView remindListView;
    private View footerView;
    private RedminAdapter redminAdapter;
    private TextView addRemindBtn;
    /**
     * Compared against the whole stored Rep value, so only that exact order and comma separation
     * is shown as the single work-day label.
     */
    private String wordDay = "星期一,星期二,星期三,星期四,星期五";
    /**
     * The adapter holds this list object, so getRemindLines refills it in place (clear, then add)
     * and notifyDataSetChanged then shows the new data.
     */
    private List<Map<String, Object>> remindList = new ArrayList<Map<String, Object>>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_smart_bus_remind, null);
        context = (BaseActivity) getActivity();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloads from preferences before binding: the first resume creates the adapter, and later
        // resumes only notify it.
        getRemindLines();
        if(redminAdapter == null) {
            redminAdapter = new RedminAdapter(remindList, true);
            remindListView.setAdapter(redminAdapter);
        } else {
            redminAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        remindListView = (ListView) view.findViewById(R.id.remind_list);
        
        footerView = mInflater.inflate(R.layout.smart_bus_add_remind_footer_layout, null);
        addRemindBtn = (TextView) footerView.findViewById(R.id.add_remind_btn);
        // Passing false makes the footer unselectable, so taps on it do not reach the item click
        // listener. It is added here in onCreateView, before onResume sets the adapter, an order
        // older ListView versions require.
        remindListView.addFooterView(footerView, null, false);
        addRemindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.viewClick(context, "Event_Bus_Outdoor_Click");
                Intent intent = new Intent(context, NewSmartBusRemindLineSearchActivity.class);
                // Request code 1 marks the add flow that onActivityResult checks.
                startActivityForResult(intent,1);
            }
        });
        remindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("isEdit", "1");
                // The footer comes last, so row positions 0 to size minus 1 match remindList
                // indexes; the detail screen receives the index as a string.
                intent.putExtra("editRemindPos", position + "");
                intent.setClass(context, NewSmartBusRemindLineDetailActivity.class);
                startActivityForResult(intent,2);
            }
        });
    }

    class RedminAdapter extends BaseAdapter {
        List<Map<String, Object>> lines;//点击列表数据源
        boolean isHistory = false;

        public RedminAdapter(List<Map<String, Object>> lines, boolean isHistory) {
            this.lines = lines;
            this.isHistory = isHistory;
        }

        @Override
        public int getCount() {
            return lines == null ? 0 : lines.size();
        }

        @Override
        public Object getItem(int position) {
            if (lines == null || lines.size() <= 0 || lines.size() <= position)
                return null;
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // lines is remindList itself, so this map is the same object the switch handler
            // changes through remindList.get(position).
            final Map<String, Object> map = lines.get(position);
            final LinesHolder holder;

            if (convertView == null) {
                holder = new LinesHolder();
                convertView = mInflater.inflate(R.layout.new_smart_bus_remind_item_layout, null);
                holder.remindTitle = (TextView) convertView.findViewById(R.id.remind_title);
                holder.remindInfo = (TextView) convertView.findViewById(R.id.remind_info);
                holder.swtichBtn = (ImageView) convertView.findViewById(R.id.switch_btn);
                convertView.setTag(holder);
            } else {
                holder = (LinesHolder) convertView.getTag();
            }

            holder.remindTitle.setText(context.getResources().getString(R.string.smart_bus_new_remind_title_txt,
                                                                        StringHelper.convertToString(map
                                                                                .get("lineName")),
                                                                        StringHelper.convertToString(map
                                                                                .get("stationName"))));
            // Example: a Rep of "星期一,星期三" keeps the first token whole and cuts each later token to
            // its third character, giving "星期一,三". An empty Rep splits into one empty token and
            // yields an empty string.
            String remindDayString = StringHelper.convertToString(map.get("Rep"));
            if(wordDay.equals(remindDayString)){
                remindDayString = "工作日";
            }else{
                String[] splitDay = remindDayString.split(",");
                remindDayString = "";
                for(int i = 0; i < splitDay.length;i++){
                    if("".equals(remindDayString)){
                        remindDayString = splitDay[i];
                    }else{
                        // Every token after the first must have at least three characters, or
                        // substring throws.
                        remindDayString += "," + splitDay[i].substring(2, 3);
                    }
                }
            }
            holder.remindInfo.setText(context.getResources().getString(R.string.smart_bus_new_remind_info_txt,
                                                                       remindDayString,
                                                                       StringHelper.convertToString(map.get("startTime")),
                                                                       StringHelper.convertToString(map.get("endTime"))));

            if ("1".equals(StringHelper.convertToString(map.get("isRemind")))) {
                holder.swtichBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_on);
            } else {
                holder.swtichBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_off);
            }

            // The listener is re-attached on every bind, so a recycled row always acts on its
            // current position.
            holder.swtichBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(StringHelper.convertToString(map.get("isRemind")))) {//开启
                        context.viewClick(context, "Event_Bus_Outdoor_Close");
                        remindList.get(position).put("isRemind", "0");
                        holder.swtichBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_off);
                    } else {//关闭
                        context.viewClick(context, "Event_Bus_Outdoor_Open");
                        remindList.get(position).put("isRemind", "1");
                        holder.swtichBtn.setImageResource(R.drawable.new_smart_bus_remind_switch_on);
                    }
                    // The entry is saved before the broadcast, and commit writes synchronously, so
                    // a receiver that reads the preferences sees the new isRemind value.
                    saveRemindLineInfo(position);
                    Intent intentBroadCast = new Intent();
                    intentBroadCast.setAction("com.icity.remind.modify");
                    context.sendBroadcast(intentBroadCast); //发出广播 
                }
            });

            return convertView;
        }

        private class LinesHolder {
            private TextView remindTitle;
            private TextView remindInfo;
            private ImageView swtichBtn;

        }
    }
    
    private void saveRemindLineInfo(int position) {
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Keys are 1-based to match getRemindLines. remind_size is not touched, because toggling
        // does not change the count.
        ed.putString("remind_" + (position + 1), JSONUtil.writeMapJSON(remindList.get(position)));
        ed.commit();
    }
    
    private void getRemindLines() {
        SharedPreferences sp = context.getSharedPreferences("ic_smart_bus_new_remind_info", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been saved, which leaves the list empty.
        int historySize = sp.getInt("remind_size", 0);
        if(remindList != null){
            remindList.clear();
        }else{
            remindList = new ArrayList<Map<String,Object>>();
        }

        for (int i = 1; i <= historySize; i++) {
            String info = sp.getString("remind_" + i, null);
            // A key with no stored string is skipped rather than added as an empty entry.
            if (info != null) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(info);
                remindList.add(map);
            }
        }
    }
    
    public void fragmentHiddenOrShow(boolean flag){
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1 reloads the list here.
        if(requestCode == 1 && resultCode == 1){//添加提醒 
            getRemindLines();
        }else if(requestCode == 1 && resultCode == 1){
            getRemindLines();
        }
    }

}
