/*
 * Feeds a list of InsuranceCompany items to a list view, showing each item's getNAME() in the
 * title text view of an inflated row, and reuses a row view when the list passes one back.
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

public class CarInsuranceComnpanyAdapter extends BaseAdapter {
	
	private LayoutInflater 		layoutInflater;
	private Context 			context;
	/**
	 * Held by reference rather than copied, so getCount and getView always read the caller's
	 * current list, which changes after notifyDataSetChanged.
	 */
	private ArrayList<InsuranceCompany> carCom_alist;

	
	public CarInsuranceComnpanyAdapter(Context cxt,ArrayList<InsuranceCompany> list){		
		this.context		  			= cxt;		
		this.carCom_alist 			= list;
		this.layoutInflater 			= LayoutInflater.from(cxt);		
	}

	@Override
	public int getCount() {
		return carCom_alist.size();
	}

	@Override
	public Object getItem(int position) {
		return carCom_alist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A row is inflated only when no recycled view is given, but the title view is looked up
		// again on every call because no holder is kept.
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.item_carshop_listview, null);
		}
        TextView tv = (TextView) convertView.findViewById(R.id.item_carservice_title_tv);
        tv.setText(carCom_alist.get(position).getNAME());
		return convertView;
	}


}
