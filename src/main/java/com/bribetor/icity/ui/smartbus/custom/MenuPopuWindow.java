/*
 * A full-screen popup listing text items, shown at the bottom as soon as it is built. The two- and
 * five-argument constructors inflate the layout and call onCreate, which finds the list and
 * clickTv, fills the list through initAdapter and shows the window. Item, back-key and
 * outside-area handlers are attached afterwards through the setters. Only the five-argument form
 * supplies items.
 */
package com.bribetor.icity.ui.smartbus.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class MenuPopuWindow extends PopupWindow {

	private Context context = null;
	private View view = null;
	private View layout = null;
	private ListView listView = null;
	private TextView clickTv = null;
	private SimpleAdapter adapter = null;
	private List<String> itemList = null;
	private int screenWidht;
	public int screenHeight;

	public MenuPopuWindow(Context context) {
		// Builds no content, so the setters need one of the other constructors.
		this.context = context;
	}

	public MenuPopuWindow(Context context, View view) {
		this.context = context;
		this.view = view;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_menu, null);// without parent
		setContentView(layout);
		onCreate();
	}

	public MenuPopuWindow(Context context, View view, List<String> itemList, int screenWidht, int screenHeight) {
		this.context = context;
		this.view = view;
		this.itemList = itemList;
		this.screenWidht = screenWidht;
		this.screenHeight = screenHeight;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popu_menu, null);// without parent
		setContentView(layout);
		onCreate();
	}

	public void onCreate() {
		setFocusable(true);
		listView = (ListView) layout.findViewById(R.id.popu_menu_list);
		clickTv = (TextView) layout.findViewById(R.id.clickTv);

		initAdapter();
		// Lets the content take key events so the back-key listener can receive them.
		layout.setFocusableInTouchMode(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);

		update();
		setAnimationStyle(R.style.popu_anim_style);
		// Paired with outside touchability so touches outside the content can dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public void initAdapter() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// A null or empty itemList gives an empty list rather than an error, which is what the
		// two-argument constructor produces.
		if (itemList != null && itemList.size() != 0) {
			for (String item : itemList) {
				Map<String, String> map = new HashMap<String, String>();
				// Each item becomes a one-entry map under item_name, which SimpleAdapter binds to
				// item_text, so list positions match itemList indexes.
				map.put("item_name", item);
				data.add(map);
			}
		}

		adapter = new SimpleAdapter(context, data, R.layout.popu_list_item, new String[] { "item_name" },
				new int[] { R.id.item_text });
		listView.setAdapter(adapter);
	}

	/**
	 * The position the listener receives indexes itemList.
	 */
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
