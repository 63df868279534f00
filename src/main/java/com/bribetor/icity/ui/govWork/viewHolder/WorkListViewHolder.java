/*
 * Fills a work-item row from a map: the business name, then the department with the promised
 * number of working days, while the third text view is always cleared and hidden.
 */
package com.bribetor.icity.ui.govWork.viewHolder;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class WorkListViewHolder extends BaseViewHolder<Map<String, Object>> {

	private TextView workInfoTv;
	private TextView workDeptTimeTv;
	private TextView workIsableTv;

	public WorkListViewHolder(ViewGroup parent) {
		super(parent, R.layout.work_list_item_layout);
		workInfoTv = (TextView)$(R.id.work_info_tv);
		workDeptTimeTv = (TextView)$(R.id.work_dept_time_tv);
		workIsableTv = (TextView)$(R.id.work_isable_tv);
	}

	@Override
	public void setData(Map<String, Object> map) {
		Log.i("ViewHolder","position" + getDataPosition());
		workInfoTv.setText(StringHelper.convertToString(map.get("BUSINESS_NAME")));

		String info = StringHelper.convertToString(map.get("DEPT_NAME"));
		String temp = StringHelper.convertToString(map.get("COMMITMENT_TIME"));

		// For example, DEPT_NAME "A" with COMMITMENT_TIME "5" shows "A | 5个工作日"; an empty time
		// leaves just "A".
		if(!"".equals(temp)){
			info += " | " + temp + "个工作日";
		}

		workDeptTimeTv.setText(info);
		// This runs on every bind, so a recycled row never keeps earlier text or visibility in
		// this view.
		workIsableTv.setText(StringHelper.convertToString(""));
		workIsableTv.setVisibility(View.GONE);
	}
}
