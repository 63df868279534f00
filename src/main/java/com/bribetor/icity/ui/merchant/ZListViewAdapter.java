/*
 * Binds a list of merchants to rows that each show the name, category, rating and address, plus a
 * nested list of that merchant's offers. Each row's open/closed state lives as a "true"/"false"
 * string on its WaresInformation, so it survives view recycling. A collapsed row lists at most the
 * first card, discount and coupon, and an expanded row lists all of them; either may end with a
 * toggle entry holding the row's position. ItemClick flips that stored flag and refreshes, so
 * getView rebuilds the nested list.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.ArrayList;

public class ZListViewAdapter extends BaseAdapter implements NestingListviewItemClickListener {

	private Context context;
	/**
	 * Shared with the caller and not copied; ItemClick writes the open flag back into these
	 * elements.
	 */
	private ArrayList<WaresInformation> wi_list;
	/**
	 * Replaced on every getView call, so it only refers to the adapter of the last row bound.
	 */
	private ItemAdapter itemAdapter;

	public ZListViewAdapter(Context context,
			ArrayList<WaresInformation> wi_list) {
		this.context = context;
		this.wi_list = wi_list;
	}

	@Override
	public int getCount() {
		return wi_list.size();
	}

	@Override
	public Object getItem(int position) {
		return wi_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final WaresInformation wif = wi_list.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the root's layout params from the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.merchant_business_item, null);

			viewHolder.tv_bus_name = (TextView) convertView
					.findViewById(R.id.tv_bus_name);
			viewHolder.tv_bus_type = (TextView) convertView
					.findViewById(R.id.tv_bus_type);
			viewHolder.ratingBar3 = (RatingBar) convertView
					.findViewById(R.id.ratingBar3);
			viewHolder.img_address = (ImageView) convertView
					.findViewById(R.id.img_address);
			viewHolder.address_tv = (TextView) convertView
					.findViewById(R.id.address_tv);
			viewHolder.item_lv = (ListView) convertView
					.findViewById(R.id.item_lv);
			viewHolder.merchant_linLayout = (LinearLayout) convertView
					.findViewById(R.id.merchant_linLayout);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row still holds the previous merchant's views, so every field below is
			// reset on each call.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ArrayList<Object> objects_list = new ArrayList<Object>();

		ArrayList<CouponsInformation> ci_list = wif.getCoupons_list();
		ArrayList<DiscountsInformaiton> di_list = wif.getDiscounts_list();
		ArrayList<CardServiceInformation> card_list = wif.getCard_service_list();

		// Expanded shows every item: cards, then discounts, then coupons. Here both tag strings
		// must be non-null, as nothing checks them.
		if (wif.getTag_moreinformation_open().equals("true")) {
			if (card_list != null) {
				objects_list.addAll(card_list);
			}
			if (di_list != null) {
				objects_list.addAll(di_list);
			}
			if (ci_list != null) {
				objects_list.addAll(ci_list);
			}
			if (wif.getTag_more().equals("true")) {
				MoreData moreData = new MoreData();
				moreData.setFather_position(position);
				moreData.setText_content("收起");
				objects_list.add(moreData);
			}
		} else {
			// Collapsed shows at most one entry per kind, in the same order, and null or empty
			// lists add nothing.
			if (card_list != null && card_list.size() >= 1) {
				objects_list.add(card_list.get(0));
			}
			if (di_list != null && di_list.size() >= 1) {
				objects_list.add(di_list.get(0));
			}
			if (ci_list != null && ci_list.size() >= 1) {
				objects_list.add(ci_list.get(0));
			}
			// The toggle entry carries this row's position so a click on it can be mapped back to
			// wi_list.
			if (wif.getTag_more().equals("true")) {
				MoreData moreData = new MoreData();
				moreData.setFather_position(position);
				moreData.setText_content("查看更多");
				objects_list.add(moreData);
			}
		}
		// Passes this adapter as the click listener, which is how the toggle entry reaches
		// ItemClick.
		itemAdapter = new ItemAdapter(context, objects_list, ZListViewAdapter.this);
		viewHolder.item_lv.setAdapter(itemAdapter);
		// Called after setAdapter so the sizing sees this row's new items.
		ListViewUtil.setListViewHeightBasedOnChildren(viewHolder.item_lv);

		viewHolder.tv_bus_name.setText(wif.getMerchant_name());
		viewHolder.tv_bus_type.setText(wif.getCategory_name());
		// avg_num must hold an integer string, for example "4" gives four stars; anything
		// Integer.decode rejects throws.
		viewHolder.ratingBar3.setRating(Integer.decode(wif.getAvg_num()));
		viewHolder.address_tv.setText(wif.getAddress());

		viewHolder.merchant_linLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("merchantId", wif.getMerchant_key());
				intent.setClass(context, MerchantDetailActivity.class);
				// Needed because context may not be an Activity, and starting an activity from
				// such a context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private ImageView img_address;
		private TextView tv_bus_name;
		private TextView tv_bus_type;
		private RatingBar ratingBar3;
		private TextView address_tv;
		private ListView item_lv;
		private LinearLayout merchant_linLayout;
	}

	@Override
	public void ItemClick(int positon,String content) {
		// Any label other than the collapsed one closes the row; positon must be a valid index
		// into wi_list.
		if (content.equals("查看更多")) {
			wi_list.get(positon).setTag_moreinformation_open("true");
		}else {
			wi_list.get(positon).setTag_moreinformation_open("false");
		}
		// Rebinds every visible row, so the clicked row's nested list is rebuilt from the new
		// flag.
		this.notifyDataSetChanged();

	}

}
