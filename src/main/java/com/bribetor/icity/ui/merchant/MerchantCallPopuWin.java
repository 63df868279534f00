/*
 * Shows a full-screen popup listing phone numbers and opens the system dialer with the tapped
 * number. The constructor copies the given numbers into telList and then calls onCreate, which
 * inflates the layout, binds the inner adapter to that same list, wires the click handlers and
 * shows the window at once. Because the adapter and the item-click handler read the same list, a
 * row's position always maps to the number shown in it. The cancel button has no listener until
 * setCancleListener is called after construction, while a tap on noVisitRl dismisses the window.
 */
package com.bribetor.icity.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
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

/**
 * 类描述：商家详情转电话弹出框类
 */
@SuppressLint("ViewConstructor")
public class MerchantCallPopuWin extends PopupWindow {
	private LayoutInflater inflater = null;
	private View view = null;
	private View layout = null;
	private BaseActivity context;
	private Handler mHandler;
	private NoScrollListView callListView;
	private MerchantTelAdapter merchantTelAdapter;
    private TextView cancleButton;
	private List<String> telList=new ArrayList<String>();
	private TextView noVisitRl;

	/**
	 * 方法描述：构造函数
	 */
	public MerchantCallPopuWin(BaseActivity context, View view,Handler mHandler,List<String> telList) {
		super();
		this.context = context;
		this.view = view;
		this.mHandler = mHandler;
		// Copies the caller's numbers, so later changes to the caller's list do not reach this
		// popup; a null list makes addAll throw NullPointerException.
		this.telList.addAll(telList);
		// Called from the constructor, so the window is already showing when the constructor
		// returns and no separate show call is needed.
		onCreate();
	}

	public void onCreate() {

		// Focusable so the popup, not the activity beneath it, receives touch and key input while
		// it is open.
		this.setFocusable(true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.merchant_call_list_popu_win, null);
		this.setContentView(layout);
		layout.setFocusableInTouchMode(true);
		callListView = (NoScrollListView) layout.findViewById(R.id.merchant_call_list_view);
		cancleButton = (TextView) layout.findViewById(R.id.cancleButton);
		noVisitRl=(TextView)layout.findViewById(R.id.noVisitRl);
        noVisitRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		merchantTelAdapter = new MerchantTelAdapter(context, telList);
		callListView.setAdapter(merchantTelAdapter);

		 // Each row is one number, so the tapped position indexes straight into telList.
		 callListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		 {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
		               String tel = telList.get(position);

				       //调用系统方法拨打电话
				       Uri uri = Uri.parse("tel:" + tel);
				       Intent intent = new Intent();
				       // ACTION_DIAL only fills the dialer with the number and leaves placing the
				       // call to the user.
				       intent.setAction(Intent.ACTION_DIAL);
				       intent.setData(uri);
				       context.startActivity(intent);
			}
		});
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.update();

		// Touches outside do not dismiss the window; with MATCH_PARENT on both sides, the window
		// covers the whole screen anyway.
		this.setOutsideTouchable(false);


		// Anchored to the bottom of the window that holds the given view, with no offset.
		this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Must be called on an already-built instance, because cancleButton is only assigned inside
	 * onCreate.
	 */
	public void setCancleListener(View.OnClickListener cancleClickListener) {
		cancleButton.setOnClickListener(cancleClickListener);
	}
	class MerchantTelAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<String> mDrawableList = new ArrayList<String>();

		private MerchantTelAdapter(BaseActivity context, List<String> drawableList) {
			mInflater = LayoutInflater.from(context);
        	// Keeps a reference to the list passed in rather than a copy, which is the popup's own
        	// telList.
        	this.mDrawableList = drawableList;
		}

		@Override
		public int getCount() {
			// A null list is shown as an empty list with zero rows.
			return mDrawableList == null ? 0 : mDrawableList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end return null instead of throwing.
			return (mDrawableList == null || mDrawableList.size() == 0
					|| mDrawableList.size() <= position) ? null : mDrawableList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String serviceEntity = mDrawableList.get(position);

			ServiceHolder holder;
			// Inflates a row and caches its TextView in a holder only when there is no recycled
			// view; recycled rows reuse the cached holder from their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.merchant_call_list_item_layout, null);
				holder = new ServiceHolder();
				holder.tel = (TextView) convertView.findViewById(R.id.tel_info);
				convertView.setTag(holder);
			} else {
				holder = (ServiceHolder) convertView.getTag();
			}

			holder.tel.setText(serviceEntity);
			return convertView;
		}

		private class ServiceHolder {
			private TextView tel;

		}
	}
}
