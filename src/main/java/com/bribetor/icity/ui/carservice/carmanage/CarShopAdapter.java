/*
 * List adapter that shows each CarShopContent of the given list as one row, with only its
 * VS4S_NAME in the title text view. It keeps the caller's list reference, so changes to that list
 * appear once the list view refreshes.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.ArrayList;

public class CarShopAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<CarShopContent> carShop_alist;

	public CarShopAdapter(Context context,ArrayList<CarShopContent> carShop_alist) {
		super();
		this.context = context;
		this.carShop_alist=carShop_alist;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return carShop_alist.size();
	}

	@Override
	public Object getItem(int position) {
		return carShop_alist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, since entries carry no numeric key.
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A recycled row passed back by the list view is reused; only a null view is inflated.
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_carshop_listview, null);
		}
		TextView tv=(TextView) view.findViewById(R.id.item_carservice_title_tv);
		tv.setText(carShop_alist.get(pos).getVS4S_NAME());
		return view;
	}
}
