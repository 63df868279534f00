/*
 * Lists the services of one merchant, one row per MerchantServiceInformation, showing the service
 * name, its old price and its current price. Rows are inflated once and then reused through
 * ViewHolder tags. Prices arrive as integer strings and are shown divided by 100.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.ArrayList;

public class MerchantApplicableItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private ArrayList<MerchantServiceInformation> msif_list;

	public MerchantApplicableItemAdapter(Context context,
			ArrayList<MerchantServiceInformation> msif_list) {
		this.context = context;
		this.msif_list = msif_list;
		this.layoutInflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return msif_list.size();
	}

	public Object getItem(int position) {
		return msif_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MerchantServiceInformation merchant_information = msif_list.get(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.business_coupon_item_05, null);
			holder = new ViewHolder();
			
			holder.service_content = (TextView) convertView
					.findViewById(R.id.service_content);
			holder.bf_dicount_money = (WukjTextView) convertView
					.findViewById(R.id.bf_dicount_money);
			holder.money = (TextView) convertView.findViewById(R.id.money);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.service_content.setText(merchant_information.getSub_service_name());
		// parseInt throws on null or non-digit text, and integer division drops the remainder:
		// "1999" shows as 19 and "50" as 0.
		holder.bf_dicount_money.setText(String.valueOf(Integer.parseInt(merchant_information.getSub_service_old_price())/100));
		holder.money.setText(String.valueOf(Integer.parseInt(merchant_information.getSub_service_price())/100));
		
		return convertView;
	}

	/**
	 * Caches the three views found at inflation so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		private TextView service_content, money;
		private WukjTextView bf_dicount_money;
	}
}
