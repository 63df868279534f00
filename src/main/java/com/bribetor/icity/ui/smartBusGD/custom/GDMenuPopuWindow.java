/*
 * Shows a list menu that covers the screen and is anchored at the bottom of a given view. The
 * constructors that take a view inflate popu_menu, set it as content and call onCreate. onCreate
 * binds the list and clickTv, builds a SimpleAdapter from itemList, applies the animation style
 * and shows the window right away. Listeners for item clicks, the back key and taps on clickTv are
 * attached afterwards through the setters.
 */
package com.bribetor.icity.ui.smartBusGD.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc : (底部弹出的菜单列表窗口)
 */
public class GDMenuPopuWindow extends PopupWindow {

	private Context context = null;
	private View view = null;
	private View layout = null;
	private int screenWidht;
	public int screenHeight;
	private ListView listView = null;
	private TextView clickTv = null;
	private SimpleAdapter adapter = null;
	private List<String> itemList = null;

	/**
	 * Only stores the context; nothing is inflated, so the listener setters would throw
	 * NullPointerException.
	 */
	public GDMenuPopuWindow(Context context) {
		this.context = context;
	}

	/**
	 * itemList stays null here, so initAdapter builds an empty list and the menu shows no rows.
	 */
	public GDMenuPopuWindow(Context context, View view) {
		this.context = context;
		this.view = view;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_menu, null);

		setContentView(layout);
		onCreate();
	}

	public GDMenuPopuWindow(Context context, View view, List<String> itemList, int screenWidht, int screenHeight) {
		this.context = context;
		this.view = view;
		this.itemList = itemList;
		this.screenWidht = screenWidht;
		this.screenHeight = screenHeight;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_menu, null);

		setContentView(layout);
		onCreate();
	}

	public void onCreate() {

		setFocusable(true);
		listView = (ListView) layout.findViewById(R.id.popu_menu_list);
		clickTv = (TextView) layout.findViewById(R.id.clickTv);
		initAdapter();
		// Letting the root layout take focus in touch mode lets it receive key events, which the
		// listener from setOnBackKeyListener relies on.
		layout.setFocusableInTouchMode(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		update();
		setAnimationStyle(R.style.popu_anim_style);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);

		// Shown as soon as it is constructed, so listeners set afterwards attach to a visible
		// window.
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public void initAdapter() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// A null or empty itemList gives empty data, but an adapter is still set, so the list
		// simply has no rows.
		if (itemList != null && itemList.size() != 0) {
			for (String item : itemList) {
				Map<String, String> map = new HashMap<String, String>();
				// This key must match the from array below; each string becomes one row's
				// item_text.
				map.put("item_name", item);
				data.add(map);
			}
		}
		// Binds "item_name" in each map to R.id.item_text in popu_list_item. Row order follows
		// itemList.
		adapter = new SimpleAdapter(context, data, R.layout.popu_list_item, new String[] { "item_name" },
				new int[] { R.id.item_text });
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

}
