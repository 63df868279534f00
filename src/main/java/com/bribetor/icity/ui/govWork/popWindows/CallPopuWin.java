/*
 * Builds a full-screen popup that lists phone numbers and opens the phone dialer for the number
 * tapped. The constructor copies the given numbers and then calls onCreate. onCreate inflates the
 * layout and sets up the list, its adapter and the click handlers, then sizes the window and shows
 * it, so constructing the object already displays it. The click handler and the adapter read the
 * same list, so a row's position picks its number. The cancel button's action is left to the
 * caller through setCancleListener, which works once the constructor has returned.
 */
package com.bribetor.icity.ui.govWork.popWindows;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class CallPopuWin extends PopupWindow {
	private LayoutInflater inflater = null;
	private View view = null;
	private View layout = null;
	private BaseActivity context;
	private NoScrollListView callListView;
	private TextView cancleButton;
	private TextView noVisitRl;
	private TelAdapter telAdapter;
	private List<String> telList = new ArrayList<String>();
	
	public CallPopuWin(BaseActivity context, View v,List<String> telList){
		this.context=context;
		this.view=v;
		// Copying means later changes to the caller's list don't alter the rows; a null list
		// throws here because addAll rejects null.
		this.telList.addAll(telList);
		onCreate();
	}
	
	public void onCreate(){
        // Making the window focusable lets it take input focus while it is shown.
        setFocusable(true); 

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 		layout = inflater.inflate(R.layout.merchant_call_list_popu_win, null);
		setContentView(layout);
	    layout.setFocusableInTouchMode(true);
	    callListView = (NoScrollListView) layout.findViewById(R.id.merchant_call_list_view);
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		noVisitRl = (TextView) layout.findViewById(R.id.noVisitRl);
	    // Tapping this view closes the popup without dialing.
	    noVisitRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CallPopuWin.this.dismiss();
			}
		});

		// The adapter gets the same list instance that the item click handler indexes, so row n
		// always dials telList.get(n).
		telAdapter = new TelAdapter(context,telList);
		callListView.setAdapter(telAdapter);
		callListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String tel = telList.get(position);
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
				// not place the call.
				Uri uri = Uri.parse("tel:"+tel);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(uri);
				context.startActivity(intent);

			}
		});
	    // Full width and height make the window cover its parent, so the layout itself decides
	    // where the visible panel sits.
	    setWidth(ViewGroup.LayoutParams.FILL_PARENT);
	    setHeight(ViewGroup.LayoutParams.FILL_PARENT);
	    update();
		this.setOutsideTouchable(false);
	    // The anchor view is used only to reach its window; with bottom gravity and zero offsets
	    // the popup is placed at the bottom of that window.
	    this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 *  取消按钮点击事件
	 */
	public void setCancleListener(View.OnClickListener cancleListener){
		// cancleButton is found in onCreate, which the constructor runs, so this can be called any
		// time after construction.
		cancleButton.setOnClickListener(cancleListener);
	}
	
	
	/**
	 * Shows each string of the list as one text row; a null list gives zero rows.
	 */
	class TelAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mDrawableList = new ArrayList<String>();
		private TelAdapter(BaseActivity context, List<String> drawableList) {
			this.mInflater = LayoutInflater.from(context);
			this.mDrawableList = drawableList;
		}

		@Override
		public int getCount() {
			return mDrawableList == null ? 0 : mDrawableList.size();
		}

		@Override
		public Object getItem(int position) {
			// Empty lists and positions past the end return null instead of throwing.
			if((mDrawableList == null) || (mDrawableList.size() == 0) || (mDrawableList.size() <= position)){
				return null;
			}else{
				return mDrawableList.get(position);
			}			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceHolder holder;
			// Unlike getItem, this reads without a bounds check, since the list view asks only for
			// positions below getCount.
			final String value = mDrawableList.get(position);
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row
			// view is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.call_list_item_layout, null);
				holder = new ServiceHolder();
				holder.tel = (TextView) convertView.findViewById(R.id.tel_info);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}
			holder.tel.setText(value);
			return convertView;
		}
		private class ServiceHolder {
			private TextView tel;
		}
	}
}
