/*
 * A dropdown PopupWindow that lists string options and shows a check image beside the row equal to
 * selectedKey. The constructors that take a view inflate a layout, set it as content and call
 * onCreate, which finds the ListView and clickTv, builds a ConditionAdapter over itemList, and
 * sizes the window to full width and content height. Callers then attach item-click, back-key and
 * outside-click listeners. To move the check mark they call setSelectedKey and then notifyDataSet.
 */
package com.bribetor.icity.ui.newsmartbus.custom;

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
 * 下拉选择框 用于
 *	选择排序方式 
 *
 */
public class new2TransferConditionPopuWindow extends PopupWindow {
	private Context context = null;
	private View view = null;
	private View layout = null;
	private ListView listView = null;
	private TextView clickTv = null;
	private ConditionAdapter adapter = null;
	//数据源
	private List<String> itemList = null;
	
	private int screenWidht;
	
	public int screenHeight;
	
	private LayoutInflater inflater;
	/**
	 * 备用
	 */
	public int searchCondition;
	/**
	 * 用于设置被选中状态的内容
	 */
	private String selectedKey;
	
	/**
	 * Stores only the context: no content view is set and onCreate is not run, so layout,
	 * listView, clickTv and adapter stay null.
	 */
	public new2TransferConditionPopuWindow(Context context) {
		this.context = context;
	}
	/**
	 * itemList stays null here, so the list built in onCreate has zero rows.
	 */
	public new2TransferConditionPopuWindow(Context context,View view) {
		this.context = context;
		this.view = view;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_menu,null);
		this.setContentView(layout);
		this.onCreate();
	}
	
	/**
	 * The caller's list is handed to the adapter as the same reference, so later changes to it
	 * show after notifyDataSet.
	 */
	public new2TransferConditionPopuWindow(Context context, View rl,List<String> list,
			int screenWidht, int screenHeight, String selectedKey) {
		this.context = context;
		this.view = rl;
		this.itemList = list;
		this.screenWidht = screenWidht;
		this.screenHeight = screenHeight;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_menu_top,null);
		this.setContentView(layout);
		this.selectedKey = selectedKey;
		this.onCreate();
	}
	/**
	 * Only stores the key; rows pick it up the next time getView runs, for example after
	 * notifyDataSet.
	 */
	public void setSelectedKey(String selectedKey) {
		this.selectedKey = selectedKey;
	}
	
	public void notifyDataSet(){
		// adapter is null until onCreate has run.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Needs layout to be set already, which is why each constructor calls setContentView before
	 * this.
	 */
	public void onCreate(){
		
		this.setFocusable(true);
		
		listView = (ListView) layout.findViewById(R.id.popu_menu_list);
		clickTv = (TextView) layout.findViewById(R.id.clickTv);
		initAdapter();
		
		// Lets the content view take key events, so the listener from setOnBackKeyListener can
		// receive the back key.
		layout.setFocusableInTouchMode(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.update();
		// A background drawable is set so that, together with outside-touchable, touches outside
		// the window can dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
	}

	/**
	 * 初始化listView的adapter
	 */
	public void initAdapter() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		if(itemList != null && itemList.size() != 0){
			for(String item : itemList){
				Map<String, String> map = new HashMap<String, String>();
				map.put("item_name", item);
				data.add(map);
			}
		}
		// The adapter reads itemList directly; the data maps built above are not passed to it.
		adapter = new ConditionAdapter(itemList);
		listView.setAdapter(adapter);
	}
	
	public void setOnItemListner(AdapterView.OnItemClickListener itemListner){
		listView.setOnItemClickListener(itemListner);
	}
	public void setOnBackKeyListener(View.OnKeyListener keyListener){
		layout.setOnKeyListener(keyListener);
	}
	
	/**
	 * 设置外围点击
	 * @param ocl
	 */
	public void setOutSideClickListener(View.OnClickListener ocl){
		// clickTv is a view inside the popup layout, so this listener handles taps on that area of
		// the content.
		clickTv.setOnClickListener(ocl);
	}
	
	private class ConditionAdapter extends BaseAdapter{

		private List<String> sourceList;
		
		public ConditionAdapter(List<String> sourceList) {
			this.sourceList = sourceList;
		}
		
		public void setSourceList(List<String> sourceList) {
			this.sourceList = sourceList;
		}
		
		@Override
		public int getCount() {
			// A null source list gives zero rows instead of failing.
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
			ViewHolder holder = null;
			// When selectedKey is null, key.equals(selectedKey) is false and no row shows the
			// check image.
			String key = sourceList.get(position);
			// Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.popu_list_item_with_select, null);
				holder.conditionNameTv = (TextView) convertView.findViewById(R.id.condition_name_tv);
				holder.selected_img = (ImageView) convertView.findViewById(R.id.selected_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			//显示条件
			holder.conditionNameTv.setText(key);
			
			//判断是否选择了该项查询条件，若选择了则显示一个对号
			if(key.equals(selectedKey)){
				holder.selected_img.setVisibility(View.VISIBLE);
			}else{
				holder.selected_img.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		private class ViewHolder{
			private TextView conditionNameTv;
			private ImageView selected_img;
		}
		
	}
 
}
