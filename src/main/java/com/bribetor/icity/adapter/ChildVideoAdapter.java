/*
 * Shows each column map as a titled icon row. A click opens ChildVideoListActivity for that
 * column, passing the column id, the decoded title and the app code given to the constructor.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.app.ChildVideoListActivity;
import com.bribetor.icity.util.EncodeUtils;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * 儿童视频(YEGS)的栏目列表：栏目名(TITLE)和图(IMG)；点击打开该栏目(ID)的视频列表
 */
public class ChildVideoAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> dataList;
	private String appCode;

	public ChildVideoAdapter(Context context, List<Map<String, String>> dataList, String style, String appCode) {
		this.context = context;
		this.dataList = dataList;
		this.appCode = appCode;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; the other lookups expect a position inside the list.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and then reused, but their child views are looked up again on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_simple_icon, parent, false);
		}
		Map<String, String> column = dataList.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
		String t = column.get("TITLE");
		// Titles arrive URL-encoded and are decoded with EncodeUtils; a missing TITLE gives an
		// empty name, not null.
		final String name = t == null ? "" : EncodeUtils.urlDecode(t);
		final String columnId = column.get("ID");
		title.setText(name);
		// The same icon stands in while the image loads and when loading fails.
		Glide.with(context).load(column.get("IMG")).placeholder(R.drawable.icon_list_item)
				.error(R.drawable.icon_list_item).into(thumb);
		// A new listener is set on every bind so a reused row opens the column it now shows,
		// captured through the final locals.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChildVideoListActivity.class);
				intent.putExtra("DATA", columnId == null ? "" : columnId);
				intent.putExtra("appName", name);
				intent.putExtra("APPCODE", appCode);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
