/*
 * Drop-down popup with two linked lists for picking a filter. The left list shows top-level
 * entries; when hasSecond is true, the right list shows the secondList of the chosen left entry. A
 * left tap records selectedFirstKey, redraws the left list, tells the listener whether a second
 * list exists and swaps the right adapter's data. A right tap only reports the entry's key and
 * name. Highlighting follows selectedFirstKey and selectedSecondKey, and the right key changes
 * only through its setter, so callers set it and then call notifyDataSet.
 */
package com.bribetor.icity.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class ConditionPopuWin extends PopupWindow {
    private Context context;
    private LayoutInflater inflater = null;
    private View view = null;
    private View layout = null;

    /**
     * Popup width in pixels, applied by setWidth at the end of onCreate.
     */
    private int screenWidht;
    private int screenHeight;
    /**
     * When false, the right list is hidden and the left rows are styled as a single flat list.
     */
    private boolean hasSecond = true;

    /**
     * Each entry is a map read through its key, name and optional secondList values.
     */
    private List<Map<String, Object>> leftSourceList;
    /**
     * Second-level list of the current left entry. Right taps index into it, so it must match what
     * rightAdapter shows.
     */
    private List<Map<String, Object>> rightSourceList;

    private ListView firstListView;
    private LeftConditionAdapter leftAdapter;
    private ListView secondListView;
    private RightConditionAdapter rightAdapter;
    private TextView clickView;

    private ListItemClickListener listener;

    /**
     * The value -1 means nothing is selected yet. Rows are matched to these keys by string
     * equality on their key value.
     */
    private String selectedFirstKey = "-1";
    private String selectedSecondKey = "-1";

    public ConditionPopuWin(Context context, View view) {
        this.context = context;
        this.view = view;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onCreate();
    }

    /**
     * All fields must be assigned before onCreate, which reads leftSourceList, hasSecond and
     * screenWidht. With a null or empty leftSourceList nothing is preselected.
     */
    public ConditionPopuWin(Context context, View view, int screenWidht, int screenHeight, List<Map<String,Object>> leftSourceList, boolean hasSecond) {
        this.context = context;
        this.view = view;
        this.screenWidht = screenWidht;
        this.screenHeight = screenHeight;
        this.leftSourceList = leftSourceList;
        this.hasSecond = hasSecond;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        onCreate();
    }

    /**
     * Builds the whole popup and is called from each constructor, so every field it reads must be
     * assigned before the call.
     */
    public void onCreate() {
        // Window focus, together with the layout's focus below, lets the key listener from
        // setOnBackKeyListener receive key presses such as back.
        setFocusable(true);
        layout = inflater.inflate(R.layout.merchant_condition_popup_layout, null);
        setContentView(layout);
        layout.setFocusableInTouchMode(true);

        firstListView = (ListView)layout.findViewById(R.id.first_lv);
        secondListView = (ListView)layout.findViewById(R.id.second_lv);
        clickView = (TextView)layout.findViewById(R.id.clickTv);

        // The left adapter reads leftSourceList and selectedFirstKey directly, so it needs no list
        // of its own.
        leftAdapter = new LeftConditionAdapter();

        if (hasSecond){
            secondListView.setVisibility(View.VISIBLE);
        }else {
            secondListView.setVisibility(View.GONE);
        }
        firstListView.setAdapter(leftAdapter);

        // Preselect the first left item and show its second-level list
        if (leftSourceList != null && !leftSourceList.isEmpty()) {
            Map<String, Object> firstMap = leftSourceList.get(0);
            final String key = StringHelper.convertToString(firstMap.get("key"));
            final String name = StringHelper.convertToString(firstMap.get("name"));
            List<Map<String, Object>> list = (List<Map<String, Object>>) firstMap.get("secondList");
            // Only the left key is preselected; selectedSecondKey keeps its current value.
            selectedFirstKey = key;
            // The adapter and rightSourceList get the same list, so right taps index the rows that
            // are shown.
            rightAdapter = new RightConditionAdapter(list);
            secondListView.setAdapter(rightAdapter);
            rightSourceList = list;
            if (list == null || list.size() == 0){
                if (listener != null){
                    listener.leftListItemClick(key, name, true);
                }
            }else {
                if (listener != null){
                    listener.leftListItemClick(key, name, false);
                }
            }
        }

        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = leftSourceList.get(position);
                final String key = StringHelper.convertToString(map.get("key"));
                final String name = StringHelper.convertToString(map.get("name"));

                selectedFirstKey = key;
                leftAdapter.notifyDataSetChanged();

                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("secondList");
                rightSourceList = list;
                if (list == null || list.size() == 0){
                    if (listener != null){
                        listener.leftListItemClick(key, name, true);
                    }
                }else {
                    if (listener != null){
                        listener.leftListItemClick(key, name, false);
                    }
                }
                // The right adapter is created on the first tap if preselection did not create it,
                // and reused after that.
                if (rightAdapter == null){
                    rightAdapter = new RightConditionAdapter(list);
                    secondListView.setAdapter(rightAdapter);
                }else {
                    rightAdapter.setSourceList(list);
                    rightAdapter.notifyDataSetChanged();
                }
            }
        });

        // Reports the tapped second-level entry but leaves selectedSecondKey unchanged; the guard
        // covers a null rightSourceList.
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rightSourceList != null){
                    Map<String, Object> map = rightSourceList.get(position);
                    final String key = StringHelper.convertToString(map.get("key"));
                    final String name = StringHelper.convertToString(map.get("name"));
                    if (listener != null){
                        listener.rightListItemClick(key, name);
                    }
                }
            }
        });

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Width comes from screenWidht and height wraps the content; showAsDropDown may replace
        // the height.
        setWidth(screenWidht);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popu_top_anim_style);
        update();
        // Setting a background together with outside touchability lets taps outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
    }

    /**
     * Receives the left and right tap callbacks. Without a listener, taps still move the left
     * selection but report nothing.
     */
    public void setListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Attached to the focusable content layout, so it sees key presses while the popup has focus.
     */
    public void setOnBackKeyListener(View.OnKeyListener onKeyListener) {
        layout.setOnKeyListener(onKeyListener);
    }

    public String getSelectedFirstKey() {
        return selectedFirstKey;
    }

    /**
     * Only stores the key; call notifyDataSet to redraw the highlight.
     */
    public void setSelectedFirstKey(String selectedFirstKey) {
        this.selectedFirstKey = selectedFirstKey;
    }

    public String getSelectedSecondKey() {
        return selectedSecondKey;
    }

    /**
     * Right rows are highlighted only through this key, since taps never change it; call
     * notifyDataSet after setting it.
     */
    public void setSelectedSecondKey(String selectedSecondKey) {
        this.selectedSecondKey = selectedSecondKey;
    }

    /**
     * Redraws whichever adapters exist; rightAdapter stays null until some list has been handed to
     * it.
     */
    public void notifyDataSet(){
        if (leftAdapter != null){
            leftAdapter.notifyDataSetChanged();
        }
        if (rightAdapter != null){
            rightAdapter.notifyDataSetChanged();
        }
    }

    public interface ListItemClickListener{
        void leftListItemClick(String key, String name, boolean noSecondList);
        void rightListItemClick(String key, String name);
    }

    private class LeftConditionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return leftSourceList != null ? leftSourceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return leftSourceList != null ? leftSourceList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = leftSourceList.get(position);
            ViewHolder holder = null;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_condition_lv_layout, null);
                holder.conditionNameTv = (TextView) convertView.findViewById(R.id.condition_name_tv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            String key = StringHelper.convertToString(map.get("key"));
            holder.conditionNameTv.setText(StringHelper.convertToString(map.get("name")));
            // With a second list, the selected row gets a white background and orange text against
            // grey rows. Without one, every row is white and only the text color marks the
            // selection.
            if (hasSecond){
                if (key.equals(selectedFirstKey)){
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.conditionNameTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
                }else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.color_242_242_242));
                    holder.conditionNameTv.setTextColor(context.getResources().getColor(R.color.color_5_5_5));
                }
            }else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                if (key.equals(selectedFirstKey)){
                    holder.conditionNameTv.setTextColor(context.getResources().getColor(R.color.color_255_102_0));
                }else {
                    holder.conditionNameTv.setTextColor(context.getResources().getColor(R.color.color_5_5_5));
                }
            }

            return convertView;
        }

        private class ViewHolder{
            private TextView conditionNameTv;
        }
    }

    /**
     * Holds its list by reference; setSourceList swaps it, and the caller then redraws.
     */
    private class RightConditionAdapter extends BaseAdapter{
        private List<Map<String, Object>> sourceList;

        public RightConditionAdapter(List<Map<String, Object>> sourceList){
            this.sourceList = sourceList;
        }

        public void setSourceList(List<Map<String, Object>> sourceList){
            this.sourceList = sourceList;
        }

        @Override
        public int getCount() {
            return sourceList != null ? sourceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sourceList != null ? sourceList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = sourceList.get(position);
            ViewHolder holder = null;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_condition_lv_layout, null);
                holder.conditionNameTv = (TextView) convertView.findViewById(R.id.condition_name_tv);
                holder.selected_img = (ImageView) convertView.findViewById(R.id.selected_img);
                holder.selected_line = (TextView) convertView.findViewById(R.id.selected_line);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            String key = StringHelper.convertToString(map.get("key"));
            holder.conditionNameTv.setText(StringHelper.convertToString(map.get("name")));
            // The divider is always shown; its color, the check image and the text color mark the
            // selected row.
            holder.selected_line.setVisibility(View.VISIBLE);
            if (key.equals(selectedSecondKey)){
                holder.conditionNameTv.setTextColor(context.getResources().getColor(R.color.color_254_142_110));
                holder.selected_img.setVisibility(View.VISIBLE);
                holder.selected_line.setBackgroundColor(context.getResources().getColor(R.color.color_254_142_110));
            }else {
                holder.conditionNameTv.setTextColor(context.getResources().getColor(R.color.color_5_5_5));
                holder.selected_img.setVisibility(View.GONE);
                holder.selected_line.setBackgroundColor(context.getResources().getColor(R.color.color_224_224_224));
            }
            return convertView;
        }

        private class ViewHolder{
            private TextView conditionNameTv;
            private ImageView selected_img;
            private TextView selected_line;
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 limit the height to the space below the anchor
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            // Example: on a display 1920 pixels tall with the anchor's visible bottom at 400, the
            // height becomes 1520.
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        // Other API levels keep the wrap-content height set in onCreate.
        super.showAsDropDown(anchor);
    }
}
