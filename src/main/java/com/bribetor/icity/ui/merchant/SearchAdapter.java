/*
 * A ListView adapter over a list of maps, where each row shows the MERCHANT_NAME and NAME entries.
 * It keeps its own list, filled by copying elements at construction and by addData, and emptied by
 * deleteData. Neither method calls notifyDataSetChanged, so the caller must do that after changing
 * the data.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 搜索结果adapter
public class SearchAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> shop_list = new ArrayList<Map<String, Object>>();
	private Context context;

	@SuppressWarnings("unused")
	public SearchAdapter(Context context,
			List<Map<String, Object>> list_shopInformation) {
		this.context = context;
		// Copies the elements, so later changes to the caller's list do not reach the adapter; a
		// null list makes addAll throw.
		shop_list.addAll(list_shopInformation);
		layoutInflater = LayoutInflater.from(this.context);

	}

	@Override
	public int getCount() {
		return shop_list.size();
	}

	@Override
	public Object getItem(int position) {
		return shop_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id is not stable after deleteData and addData reorder
		// rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> shop_item = shop_list.get(position);
		ViewHolder holder = null;
		// A recycled row reuses the holder stored in its tag, so the findViewById calls happen
		// only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.search_item_layout,
					null);
			holder.tv_merchant_name = (TextView) convertView
					.findViewById(R.id.merchant_name_tv);

			holder.tv_name = (TextView) convertView
					.findViewById(R.id.category_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_merchant_name.setText(StringHelper.convertToString(shop_item
				.get("MERCHANT_NAME")));
		holder.tv_name.setText(StringHelper.convertToString(shop_item
				.get("NAME")));
		return convertView;
	}

	class ViewHolder {

		public TextView tv_name;
		public TextView tv_merchant_name;

	}

	public void deleteData() {
		shop_list.clear();
	}

	public void addData(List<Map<String, Object>> list_shopInformation) {
		shop_list.addAll(list_shopInformation);
	}
}
