/*
 * Lists favourite shops from maps in the same edit layout as the news favourites. setisEdit
 * switches the mode and the host must notify. Each bind shifts the content with negative margins,
 * and a delete tap only posts the collect key and the position to the handler.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * 收藏的商家列表(MERCHANT_NAME、SERVICE_TYPE_NAME、MERCHANT_PIC)，可切换编辑状态。
 * 每行左边有35dp宽的删除按钮：平时内容左移35dp盖住它，编辑时内容右移露出它；
 * 点删除向handler发送 what=1, obj=收藏id, arg1=位置
 */
public class ShopsEditAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> shopList;
	private Handler handler;
	private boolean isEdit;
	private int deleteWidth;

	public class Holder {
		public LinearLayout contentContainer;
		TextView deleteBtn;
		ImageView img;
		TextView title;
		TextView sub;
	}

	public ShopsEditAdapter(Context context, List<Map<String, Object>> shopList, Handler handler) {
		this.context = context;
		this.shopList = shopList;
		this.handler = handler;
		// 35dp in whole pixels, rounded: at density 2.75, 96.25 + 0.5 is cut to 96.
		deleteWidth = (int) (35 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setisEdit(boolean isEdit) {
		// No refresh here; rows pick up the mode at their next bind.
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		return shopList == null ? 0 : shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favourite_edit_layout, parent, false);
			holder = new Holder();
			holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
			holder.deleteBtn = (TextView) convertView.findViewById(R.id.delete_btn);
			holder.img = (ImageView) convertView.findViewById(R.id.favourite_img);
			holder.title = (TextView) convertView.findViewById(R.id.favourite_title);
			holder.sub = (TextView) convertView.findViewById(R.id.favourite_sub);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Map<String, Object> shop = shopList.get(position);
		// convertToString turns a missing value into an empty string, so an absent key shows blank
		// text instead of failing.
		holder.title.setText(StringHelper.convertToString(shop.get("MERCHANT_NAME")));
		holder.sub.setText(StringHelper.convertToString(shop.get("SERVICE_TYPE_NAME")));
		String pic = StringHelper.convertToString(shop.get("MERCHANT_PIC"));
		// A blank or missing MERCHANT_PIC hides the image; otherwise the image is shown again,
		// because a reused row may have hidden it.
		if (StringHelper.isBlank(pic)) {
			holder.img.setVisibility(View.GONE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			Glide.with(context).load(pic).placeholder(R.drawable.default_img2)
					.error(R.drawable.default_img2).into(holder.img);
		}
		// Any running animation is cleared first so it does not override the margins set next.
		holder.contentContainer.clearAnimation();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
		if (isEdit) {
			// Every bind sets all four margins, so a reused row never keeps the other mode's
			// offset.
			lp.setMargins(0, 0, -deleteWidth, 0);
		} else {
			lp.setMargins(-deleteWidth, 0, 0, 0);
		}
		holder.contentContainer.setLayoutParams(lp);
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key is sent as a string, empty when IC_COLLECT_KEY is absent; shop and
				// position are those of this bind.
				Message msg = handler.obtainMessage(1, StringHelper.convertToString(shop.get("IC_COLLECT_KEY")));
				msg.arg1 = position;
				msg.sendToTarget();
			}
		});
		return convertView;
	}
}
