/*
 * Renders each traffic-violation record in a list as one recycled row, with a text colour scheme
 * chosen by its handling status. The list view calls getCount and getView; getView inflates a row
 * layout only when no recycled view is passed, caching the looked-up child views in a holder kept
 * as the view's tag. It then colours the row by the status string and fills the time, fine,
 * points, place, handling office, code description and code from the record. The list is held by
 * reference, so it is read again on every call.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.MotorIllegalInfo;

import java.util.List;

public class DriverIllegalInfoNewAdapter extends BaseAdapter {

	private List<MotorIllegalInfo> driverList;
	private Context context;

	/**
	 * Stores the given list without copying, so later changes to it show up once the adapter's
	 * data is redrawn.
	 */
	public DriverIllegalInfoNewAdapter(Context context, List<MotorIllegalInfo> list) {
		this.context = context;
		this.driverList = list;
	}

	@Override
	public int getCount() {
		return driverList.size();
	}

	@Override
	public Object getItem(int position) {
		return driverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are stable only while the list order does not
		// change.
		return position;
	}

	/**
	 * Caches the child views of one inflated row so a recycled row skips the findViewById lookups;
	 * arrowIv is looked up but never changed in getView.
	 */
	public class GroupHolder {
		TextView timeTv, moneyTv, cofenNumTv, ischeckTv, textTv, cofenTv, illegal_addressTv, illegal_checkTv,illegal_code_infoTv,illegal_codeTv, illegal_time,illegal_address, illegal_check, illegal_code_info, illegal_code;
		ImageView arrowIv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		// A recycled convertView already carries its holder as a tag, so inflation and lookup
		// happen only for new rows.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_driver_info, null);
			groupHolder = new GroupHolder();
			groupHolder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			groupHolder.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
			groupHolder.cofenNumTv = (TextView) convertView.findViewById(R.id.cofenNumTv);
			groupHolder.ischeckTv = (TextView) convertView.findViewById(R.id.ischeckTv);
			groupHolder.textTv = (TextView) convertView.findViewById(R.id.textTv);
			groupHolder.cofenTv = (TextView) convertView.findViewById(R.id.cofenTv);
			groupHolder.arrowIv = (ImageView) convertView.findViewById(R.id.arrowIv);
			groupHolder.illegal_addressTv = (TextView) convertView.findViewById(R.id.illegal_addressTv);
			groupHolder.illegal_checkTv = (TextView) convertView.findViewById(R.id.illegal_checkTv);
			groupHolder.illegal_code_infoTv = (TextView) convertView.findViewById(R.id.illegal_code_infoTv);
			groupHolder.illegal_codeTv = (TextView) convertView.findViewById(R.id.illegal_codeTv);
			groupHolder.illegal_address = (TextView) convertView.findViewById(R.id.illegal_address);
			groupHolder.illegal_time = (TextView) convertView.findViewById(R.id.illegal_time);
			groupHolder.illegal_check = (TextView) convertView.findViewById(R.id.illegal_check);
			groupHolder.illegal_code_info = (TextView) convertView.findViewById(R.id.illegal_code_info);
			groupHolder.illegal_code = (TextView) convertView.findViewById(R.id.illegal_code);
			// The tag is what the else branch reads back; without it a recycled row would cast a
			// null tag and fail on first use.
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		MotorIllegalInfo groupMap = driverList.get(position);
		String isCheck = groupMap.getIsSolve();
		// Only the exact status '未处理' takes this branch; any other value, null included, is shown
		// as handled, because equals on the literal returns false for null.
		if ("未处理".equals(isCheck)) {
			// Both branches set the colour of the same fifteen text views, so a recycled row never
			// keeps a colour left over from the record it showed before.
			groupHolder.ischeckTv.setTextColor(0xFFFF6428);
			groupHolder.ischeckTv.setText("未处理");
			groupHolder.textTv.setTextColor(0xFFFF6428);
			groupHolder.moneyTv.setTextColor(0xFFFF6428);
			groupHolder.cofenTv.setTextColor(0xFFFF6428);
			groupHolder.cofenNumTv.setTextColor(0xFFFF6428);
			groupHolder.illegal_addressTv.setTextColor(0xff000000);
			groupHolder.illegal_time.setTextColor(0xff000000);
			groupHolder.illegal_checkTv.setTextColor(0xff000000);
			groupHolder.illegal_code_infoTv.setTextColor(0xff000000);
			groupHolder.illegal_codeTv.setTextColor(0xff000000);
			groupHolder.illegal_address.setTextColor(0xff000000);
			groupHolder.illegal_check.setTextColor(0xff000000);
			groupHolder.illegal_code_info.setTextColor(0xff000000);
			groupHolder.illegal_code.setTextColor(0xff000000);
			groupHolder.timeTv.setTextColor(0xff000000);
		} else {
			// The status label is written here rather than copied from the record, so any status
			// other than the unhandled one reads '已处理'.
			groupHolder.ischeckTv.setTextColor(0xFF1E9207);
			groupHolder.ischeckTv.setText("已处理");
			groupHolder.textTv.setTextColor(0xff909090);
			groupHolder.moneyTv.setTextColor(0xff909090);
			groupHolder.cofenTv.setTextColor(0xff909090);
			groupHolder.cofenNumTv.setTextColor(0xff909090);
			groupHolder.illegal_addressTv.setTextColor(0xff909090);
			groupHolder.illegal_checkTv.setTextColor(0xff909090);
			groupHolder.illegal_code_infoTv.setTextColor(0xff909090);
			groupHolder.illegal_codeTv.setTextColor(0xff909090);
			groupHolder.illegal_address.setTextColor(0xff909090);
			groupHolder.illegal_time.setTextColor(0xff909090);
			groupHolder.illegal_check.setTextColor(0xff909090);
			groupHolder.illegal_code_info.setTextColor(0xff909090);
			groupHolder.illegal_code.setTextColor(0xff909090);
			groupHolder.timeTv.setTextColor(0xff909090);
		}
		// The field texts are set after the colour branch and do not depend on it; the textTv and
		// cofenTv labels keep whatever text the layout gives them.
		groupHolder.timeTv.setText(groupMap.getIllTime());
		// Concatenating with an empty string makes a String, so the value goes to
		// setText(CharSequence); a bare int would be read as a string resource id instead.
		groupHolder.moneyTv.setText(groupMap.getIllMoney() + "");
		groupHolder.cofenNumTv.setText(groupMap.getIllScore() + "");
		groupHolder.illegal_addressTv.setText(groupMap.getIllAddress());
		groupHolder.illegal_checkTv.setText(groupMap.getIllSolveInsti());
		groupHolder.illegal_code_infoTv.setText(groupMap.getIllCodeInfo());
		groupHolder.illegal_codeTv.setText(groupMap.getIllCode());
		return convertView;
	}

}
