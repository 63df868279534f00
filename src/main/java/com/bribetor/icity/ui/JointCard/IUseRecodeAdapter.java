/*
 * Binds a list of ConsumptionInformation records to list rows, one row per record. Inflated rows
 * are reused through a ViewHolder kept in each row's tag. Prices arrive as integer strings in
 * hundredths of a yuan and are shown divided by 100, with the original price struck through.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class IUseRecodeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The caller keeps the same list, so rows change only after the caller mutates it and calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<ConsumptionInformation> cif_list;

	public IUseRecodeAdapter(Context context,
			ArrayList<ConsumptionInformation> cif_list) {
		this.context = context;
		this.cif_list = cif_list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cif_list.size();
	}

	@Override
	public Object getItem(int position) {
		return cif_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ConsumptionInformation cf = cif_list.get(position);
		ViewHolder viewHolder;
		// Inflates and looks up the views only for a new row; a recycled row supplies its holder
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.userecord_list_item_01, null);
			viewHolder.ut_01_name = (TextView) convertView
					.findViewById(R.id.ut_01_name);
			viewHolder.ut_01_time = (TextView) convertView
					.findViewById(R.id.ut_01_time);
			viewHolder.project = (TextView) convertView
					.findViewById(R.id.project);
			viewHolder.ut_01_omoney = (TextView) convertView
					.findViewById(R.id.ut_01_omoney);
			viewHolder.ut_01_rmoney = (TextView) convertView
					.findViewById(R.id.ut_01_rmoney);
			viewHolder.ut_01_tmoney = (TextView) convertView
					.findViewById(R.id.ut_01_tmoney);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.ut_01_name.setText(cf.getMerchant_name());
		viewHolder.ut_01_time.setText(cf.getCreate_time());
		viewHolder.project.setText(cf.getService_name());
		// new BigDecimal(String) throws NumberFormatException on an empty or non-numeric price.
		BigDecimal old_price = new BigDecimal(cf.getOld_price());
		BigDecimal price = new BigDecimal(cf.getPrice());
		// Division by 100 always terminates, so no rounding mode is needed: "1550" gives 15.5 and
		// "1500" gives 15.
		old_price = old_price.divide(new BigDecimal(100));
		price = price.divide(new BigDecimal(100));
		viewHolder.ut_01_omoney.setText("￥" + old_price);
		// 删除线
		viewHolder.ut_01_omoney.getPaint().setFlags(
				viewHolder.ut_01_omoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// Both fields show the same paid price; only the second gets the "元" suffix.
		viewHolder.ut_01_rmoney.setText(price + "");
		viewHolder.ut_01_tmoney.setText(price + "元");
		return convertView;
	}

	class ViewHolder {
		TextView ut_01_name;// 商户名字
		TextView ut_01_time;// 交易时间
		TextView project;// 项目
		TextView ut_01_omoney;// 原价
		TextView ut_01_rmoney;// 真实价格
		TextView ut_01_tmoney;// 总价格
	}
}
