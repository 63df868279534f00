/*
 * Supplies the rows of a vote-result list. Each row shows one option's text, its share of the
 * total vote count as a two-decimal percentage, and a pie chart fed with the same two counts.
 * Options come from voteList and the total comes from voteInfo. When voteUserInfo holds the user's
 * earlier vote, getView marks the matching row with the selected background and every other row
 * with the plain one.
 */
package com.bribetor.icity.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.VotePieChartView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class VoteResultAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> voteList;
	private Map<String,Object> voteInfo;
	/**
	 * Holds the user's own vote record, matched against each row's INV_ITEM_ID through its
	 * VOTE_ITEM_ID. A null or empty map means no vote has been cast.
	 */
	private Map<String,Object> voteUserInfo;
	private BaseActivity context;

	private int screenWidth;

	class ViewHolder {
		public RelativeLayout voteReItem;
		public TextView voteChildTitle;
		public TextView votePercentage;
		private VotePieChartView pieView;
	}
	
	public VoteResultAdapter(BaseActivity context,Map<String,Object> voteUserInfo,List<Map<String, Object>> voteList,Map<String,Object> voteInfo) {
		super();
		this.context = context;
		this.voteList = voteList;
		this.voteInfo = voteInfo;
		this.voteUserInfo = voteUserInfo;
		this.mInflater = context.getLayoutInflater();
		DisplayMetrics dm = new DisplayMetrics();   
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);   
		screenWidth  = dm.widthPixels;
	}
	
	/**
	 * Only replaces the map. Rows pick up the new highlight the next time getView runs for them.
	 */
	public void setVoteUserInfo(Map<String,Object> voteUserInfo) {
		this.voteUserInfo = voteUserInfo;
	}

	@Override
	public int getCount() {
		return voteList == null ? 0 :voteList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end instead of throwing. getView does no such check
		// and expects a valid position.
		return (voteList == null || voteList.size() <= position) ? null:voteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Map<String, Object> map = voteList.get(position);
		String voteItemId = StringHelper.convertToString(map.get("INV_ITEM_ID"));
		// Inflates and looks up the child views only for a new row. Recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_news_vote_result_list_layout, null);
			holder.voteReItem = (RelativeLayout) convertView.findViewById(R.id.vote_item_layout);
			holder.voteChildTitle = (TextView) convertView.findViewById(R.id.vote_child_title);
			holder.votePercentage = (TextView) convertView.findViewById(R.id.vote_child_percentage);
			holder.pieView = (VotePieChartView) convertView.findViewById(R.id.vote_result_pie);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both counts are held as floats so the percentage below uses floating-point division
		// rather than integer division.
		float countItem = StringHelper.convertToInt(map.get("ITEM_COUNT"));
		float countTotle = StringHelper.convertToInt(voteInfo.get("INV_VOTE_COUNT")); //总的投票计数
		
		if (voteUserInfo != null && !voteUserInfo.isEmpty()) { //已经投过票
			String votedItemId = StringHelper.convertToString(voteUserInfo.get("VOTE_ITEM_ID"));
			//已经投过票，被选中项的背景色特殊处理
			if (voteItemId.equals(votedItemId)) {
				holder.voteReItem.setBackgroundResource(R.drawable.news_vote_item_selected_bg);
			} else {
				holder.voteReItem.setBackgroundResource(R.drawable.news_vote_item_unselect_bg);
			}
		}

		holder.voteChildTitle.setText(StringHelper.convertToString(map.get("ITEM_CONTENT")));
		// A zero count on either side shows 0.00% directly, which also avoids dividing by a zero
		// total. For example, 3 of 8 votes gives 300/8 = 37.5, formatted as "37.50%".
		if(countTotle != 0 && countItem != 0){
			DecimalFormat df = new DecimalFormat("0.00");
			String tempP = df.format((countItem*100)/countTotle);
			holder.votePercentage.setText(tempP+"%");
		}else{
			holder.votePercentage.setText("0.00%");
		}
		// The pie chart gets the raw counts rather than the formatted text.
		holder.pieView.setvotePercentage(countItem, countTotle);
		return convertView;
	}

}
