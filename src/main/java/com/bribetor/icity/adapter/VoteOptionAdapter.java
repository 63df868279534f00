/*
 * Adapter for vote options held as maps. Each row shows ITEM_CONTENT and checks its radio button
 * when the row's INV_ITEM_ID equals the selected id kept in the adapter. setSelectedVoteItemId
 * changes that id without redrawing, so rows pick it up the next time getView binds them.
 */
package com.bribetor.icity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

/**
 * 投票选项列表：每项显示ITEM_CONTENT，INV_ITEM_ID为当前所选的一项打勾
 */
public class VoteOptionAdapter extends BaseAdapter {

	private Context context;
	private String selectedVoteItemId;
	private List<Map<String, Object>> voteList;

	public VoteOptionAdapter(Context context, String selectedVoteItemId, List<Map<String, Object>> voteList,
			Map<String, Object> voteInfo) {
		this.context = context;
		this.selectedVoteItemId = selectedVoteItemId;
		this.voteList = voteList;
	}

	/**
	 * Stores the id only; already drawn rows keep their old check state until they are bound
	 * again.
	 */
	public void setSelectedVoteItemId(String selectedVoteItemId) {
		this.selectedVoteItemId = selectedVoteItemId;
	}

	@Override
	public int getCount() {
		return voteList == null ? 0 : voteList.size();
	}

	@Override
	public Object getItem(int position) {
		return voteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_vote_option_layout, parent, false);
		}
		Map<String, Object> map = voteList.get(position);
		TextView content = (TextView) convertView.findViewById(R.id.vote_option_tv);
		RadioButton check = (RadioButton) convertView.findViewById(R.id.vote_option_rb);
		// Both map values are turned into strings with StringHelper, so the id comparison is
		// textual.
		content.setText(StringHelper.convertToString(map.get("ITEM_CONTENT")));
		String itemId = StringHelper.convertToString(map.get("INV_ITEM_ID"));
		// The check state is set on every bind, so a recycled row never keeps a stale check. A
		// null or empty selection leaves every row unchecked.
		check.setChecked(selectedVoteItemId != null && selectedVoteItemId.length() > 0
				&& selectedVoteItemId.equals(itemId));
		return convertView;
	}
}
