/*
 * Shows a full-screen popup at the bottom of the screen listing plain text items. The list
 * constructor stores the strings and calls onCreate, which finds the list and clickTv views, fills
 * the list through initAdapter and shows the window at once. Callers then attach item, back-key
 * and outside-click listeners through the setters.
 */
package com.bribetor.icity.ui.newsmartbus.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class New2MenuPopuWindow extends PopupWindow {
	private Context context=null;
	private View view=null;
	private View layout=null;
	private ListView listView=null;
	private TextView clickTv=null;
	private SimpleAdapter adapter=null;
	private List<String> itemList=null;
	private int screenWidht;
	public  int screenHeight;
	/**
	 * Stores only the context; no layout is inflated, so onCreate and the listener setters need
	 * one of the other constructors.
	 */
	public New2MenuPopuWindow(Context context){
		this.context=context;
	}
	/**
	 * This form leaves itemList null, so the list is shown empty.
	 */
	public New2MenuPopuWindow(Context context,View view){
		this.context=context;
		this.view=view;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_menu, null);
		setContentView(layout);
		onCreate();
	}
	
	public New2MenuPopuWindow(Context context,View view,List<String> itemList,int screenWidht,int screenHeight){
		this.context=context;
		this.view=view;
		this.itemList=itemList;
		this.screenWidht=screenWidht;
		this.screenHeight=screenHeight;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_menu, null);
		setContentView(layout);
		onCreate();
	}
	
	/**
	 * view and itemList must already be set, because this builds the adapter and shows the window.
	 */
	public void onCreate(){
		setFocusable(true);
		listView = (ListView)layout.findViewById(R.id.popu_menu_list);
		clickTv=(TextView)layout.findViewById(R.id.clickTv);
		initAdapter();
		layout.setFocusableInTouchMode(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT); 
		update();
		setAnimationStyle(R.style.popu_anim_style);
		// 设置背景，使点击外部可关闭
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Each string becomes a one-entry map under "item_name", which SimpleAdapter binds to
	 * item_text, e.g. ["A","B"] gives two rows; a null or empty itemList gives an empty list. Each
	 * call builds a new adapter from the current itemList.
	 */
	public void initAdapter(){
		List<Map<String,String>> data=new ArrayList<Map<String,String>>();
		if(itemList!=null&&itemList.size()!=0){
			for(String item:itemList){
				Map<String, String> map=new HashMap<String, String>();
				map.put("item_name", item);
				data.add(map);
			}
		}
		adapter=new SimpleAdapter(context, 
									data, 
									R.layout.popu_list_item,
									new String[]{"item_name"}, 
									new int[]{R.id.item_text});
		listView.setAdapter(adapter);		
	}
	/**
	 * 注册监听点击事件
	 * @param clickListener
	 */
	public void setOnItemListner(OnItemClickListener clickListener){
		// The position given to the listener is the index of the item in itemList.
		listView.setOnItemClickListener(clickListener);
	}
	
	/**
	 * 注册监听退出事件
	 * @param listener
	 */
	public void setOnBackKeyListener(OnKeyListener listener){
		// Key events come through the root layout, which onCreate makes focusable in touch mode.
		layout.setOnKeyListener(listener);
	}
	
	/**
	 * 注册监听点击事件
	 * @param clickListener
	 */
	public void setOutSideClickListener(OnClickListener clickListener){
		clickTv.setOnClickListener(clickListener);
		
	}

}
