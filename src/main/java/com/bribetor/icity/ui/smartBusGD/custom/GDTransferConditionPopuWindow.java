/*
 * Shows a list of transfer search conditions and puts a check mark beside the selected one. The
 * six-argument constructor inflates popu_menu_top and stores selectedKey. onCreate then binds the
 * list and clickTv, installs a ConditionAdapter over itemList, and sizes the window to full width
 * and wrapped height. Unlike the other menus, it does not show itself, so the caller must display
 * it. To change the selection, call setSelectedKey and then notifyDataSet, because
 * ConditionAdapter reads selectedKey and inflater from this outer instance each time it binds a
 * row.
 */
package com.bribetor.icity.ui.smartBusGD.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc : 公交换乘的搜索条件
 */
public class GDTransferConditionPopuWindow extends PopupWindow {

    private Context context = null;
    private View view = null;
    private View layout = null;
    public int screenHeight;
    private ListView listView = null;
    private TextView clickTv = null;
    private ConditionAdapter adapter = null;
    private List<String> itemList = null;
    public int searchCondition;
    private int screenWidht;
    private LayoutInflater inflater;
    private String  selectedKey;

    /**
     * Only stores the context; layout, listView and adapter stay null, so the listener setters
     * would throw NullPointerException.
     */
    public GDTransferConditionPopuWindow(Context context) {
        this.context = context;
    }

    /**
     * Inflates popu_menu rather than popu_menu_top and leaves itemList null, so the adapter
     * reports zero rows.
     */
    public GDTransferConditionPopuWindow(Context context, View view) {
        this.context = context;
        this.view = view;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.popu_menu, null);

        setContentView(layout);
        onCreate();
    }

    public GDTransferConditionPopuWindow(Context context, View view, List<String> itemList, int screenWidht,
            int screenHeight, String selectedKey) {
        this.context = context;
        this.view = view;
        this.itemList = itemList;
        this.screenWidht = screenWidht;
        this.screenHeight = screenHeight;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.popu_menu_top, null);

        setContentView(layout);
        // getView compares each row against this field when it binds the row, so the value stored
        // here is the one the first layout uses.
        this.selectedKey = selectedKey;
        onCreate();
    }
    
    /**设置选中的key
     * @param selectedKey 选中的条件
     */
    public void setSelectedKey(String selectedKey){
        // Only updates the field; rows already on screen keep their old check marks until
        // notifyDataSet rebinds them.
        this.selectedKey = selectedKey;
    }
    
    public void notifyDataSet(){
        // adapter is null only when onCreate never ran, as with the one-argument constructor, so
        // the call then does nothing.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }


    public void onCreate() {

        setFocusable(true);
        listView = (ListView) layout.findViewById(R.id.popu_menu_list);
        clickTv = (TextView) layout.findViewById(R.id.clickTv);
        initAdapter();
        layout.setFocusableInTouchMode(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        update();
        setBackgroundDrawable(new BitmapDrawable());
        // No show call is made here; the caller must show the window after setting listeners.
        setOutsideTouchable(true);
    }

    public void initAdapter() {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        if (itemList != null && itemList.size() != 0) {
            for (String item : itemList) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("item_name", item);
                data.add(map);
            }
        }
        // The adapter holds the same itemList reference, so changes to that list appear after
        // notifyDataSet.
        adapter = new ConditionAdapter(itemList);
        listView.setAdapter(adapter);
    }

    public void setOnItemListner(AdapterView.OnItemClickListener clickListener) {
        listView.setOnItemClickListener(clickListener);
    }

    public void setOnBackKeyListener(View.OnKeyListener listener) {
        layout.setOnKeyListener(listener);
    }

    public void setOutSideClickListener(View.OnClickListener clickListener) {
        clickTv.setOnClickListener(clickListener);
    }

    /** 公交线路条件的adapter
     */
    private class ConditionAdapter extends BaseAdapter{
        
        /**
         * May be null; getCount then returns 0, so the ListView never asks getView for a row.
         */
        private List<String> sourceList;
        
        public ConditionAdapter(List<String> sourceList){
            this.sourceList = sourceList;
        }

        /**
         * Replaces the list without notifying, so the ListView sees the change only on its next
         * notify.
         */
        public void setSourceList(List<String> sourceList){
            this.sourceList = sourceList;
        }

        @Override
        public int getCount() {
            return sourceList != null ? sourceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when there is no list; otherwise position must be within the list's
            // size.
            return sourceList != null ? sourceList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            ViewHolder viewHodler = null;
            // A null entry in the list would throw on the equals call below.
            String key = sourceList.get(position);
            
            // A new row is inflated only when there is no view to reuse; its child views are
            // cached in the tag so recycled rows skip findViewById.
            if(convertView == null){
                viewHodler = new ViewHolder();
                // inflater is the outer field set by the two- and six-argument constructors.
                convertView = inflater.inflate(R.layout.popu_list_item_with_select, null);
                viewHodler.conditionNameTv = (TextView) convertView.findViewById(R.id.condition_name_tv);
                viewHodler.selected_img = (ImageView) convertView.findViewById(R.id.selected_img);
                convertView.setTag(viewHodler);
            }
            else{
                viewHodler = (ViewHolder) convertView.getTag();
            }

            viewHodler.conditionNameTv.setText(key);
            
            // The mark is set both ways because a recycled row may still carry the previous row's
            // visibility. A null selectedKey leaves every row unmarked.
            if(key.equals(selectedKey)){
                viewHodler.selected_img.setVisibility(View.VISIBLE);
            }
            else{
                viewHodler.selected_img.setVisibility(View.GONE);
            }
            
            return convertView;
        }
        
        /**
         * Cached per row view through setTag so a recycled row can reuse its child views.
         */
        private class ViewHolder {
            private TextView conditionNameTv;
            private ImageView selected_img;
        }
        
    }

}
