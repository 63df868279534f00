/*
 * Binds a list of live channels, each held as a map of string keys, into RecyclerView rows that
 * show a program image, a logo, the channel name and the program airing now. On each bind it
 * parses the channel's billInfo JSON schedule and picks the entry whose slot contains the current
 * HH:mm time. It shows that entry's title and writes its index back into the same map under
 * liveTime. A tap reads that map, including liveTime, and opens one of two activities depending on
 * liveType, so the schedule index a click sends is the one found by the row's most recent bind.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.ui.live.LiveNotPlayerActivity;
import com.cyvotix.playvideo.LivePlayerActivity;
import com.cyvotix.utils.JSONUtil;
import com.cyvotix.utils.StringHelper;
import com.cyvotix.utils.TimeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class LiveListAdapter extends RecyclerView.Adapter<LiveListAdapter.ViewHolder> {
	/**
	 * Kept as the caller's list, not copied; onBindViewHolder writes liveTime into these maps, so
	 * the caller sees those changes.
	 */
	private List<Map<String, Object>> dataList;
	private LayoutInflater mInflater;
	private Context context;
	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public LiveListAdapter(Context context, List<Map<String, Object>> datats) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		dataList = datats;
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		// Passing false inflates with the parent's layout params but leaves attaching the view to
		// RecyclerView.
		View view = mInflater.inflate(R.layout.activity_live_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.live_program_image = (ImageView) view.findViewById(R.id.live_program_image);
		viewHolder.live_logo = (ImageView) view.findViewById(R.id.live_logo);
		viewHolder.live_play = (ImageView) view.findViewById(R.id.live_play_image);
		viewHolder.live_title = (TextView) view.findViewById(R.id.live_title);
		viewHolder.live_play_name = (TextView) view.findViewById(R.id.live_play_name);
		viewHolder.layout_live_program = (LinearLayout) view.findViewById(R.id.layout_live_program);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		final Map<String, Object> map = dataList.get(position);
		// Concatenating with an empty string turns a missing key into the text "null" rather than
		// throwing.
		String LiveImageUrl = map.get("imageUrl") + "";
		String live_logUrl = map.get("logUrl") + "";
		if (StringHelper.isNotBlank(LiveImageUrl)) {
			Glide.with(context).load(LiveImageUrl).placeholder(R.drawable.live_default)// 占位图
					.error(R.drawable.live_default)// 错误图
					.bitmapTransform(new RoundedCornersTransformation(context, 0, 0,
							RoundedCornersTransformation.CornerType.ALL))
					.crossFade(500)// 动画
					.into(viewHolder.live_program_image);
		} else {
			// Clearing cancels any request still pending for this recycled view, so an image from
			// a row bound earlier cannot replace the default afterwards.
			Glide.clear(viewHolder.live_program_image);
			viewHolder.live_program_image.setImageResource(R.drawable.live_default);
		}
		if (StringHelper.isNotBlank(live_logUrl)) {
			Glide.with(context).load(live_logUrl).placeholder(R.color.placeholder_color)// 占位图
					.error(R.color.placeholder_color)// 错误图
					.bitmapTransform(new RoundedCornersTransformation(context, 0, 0,
							RoundedCornersTransformation.CornerType.ALL))
					.crossFade(500)// 动画
					.into(viewHolder.live_logo);
		} else {
			Glide.clear(viewHolder.live_logo);
			viewHolder.live_logo.setImageResource(R.color.placeholder_color);
		}
		viewHolder.live_title.setText(map.get("liveName") + "");

		// Only liveType "1" shows the play overlay; the click handler below uses the same test to
		// choose the activity it opens.
		if (map.get("liveType").toString().equals("1")) {
			viewHolder.live_play.setVisibility(View.VISIBLE);
		} else {
			viewHolder.live_play.setVisibility(View.GONE);
		}
		// max_str is the current time as HH:mm, for example "13:30"; min_str only holds the
		// pattern text passed to every compareToDate call.
		Date date = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");// 现在
		String max_str = sdf1.format(date);
		String min_str;
		min_str = "HH:mm";

		List<Map<String, String>> resList = JSONUtil.readJsonListMap(map.get("billInfo") + "");
		// Cleared first because a recycled view may still show an earlier row's title when no slot
		// matches below.
		viewHolder.live_play_name.setText("");
		if (resList.size() > 0) {
			try {
				// Example with schedule times 08:00, 12:00 and 18:00 at 13:30: the time is not
				// 08:00, and compared with 18:00 it is earlier, so the loop finds i=1, where 13:30
				// is at or after 12:00 and -1 against 18:00; it shows the 12:00 title and stores
				// liveTime 1.
				int max_min = TimeHelper.compareToDate(max_str, resList.get(0).get("time").toString(), min_str);
				if (max_min == 0) {
					viewHolder.live_play_name.setText(resList.get(0).get("title").toString());
					map.put("liveTime", 0);
				} else if (TimeHelper.compareToDate(max_str, resList.get(resList.size() - 1).get("time").toString(),
						min_str) >= 0) {
					viewHolder.live_play_name.setText(resList.get(resList.size() - 1).get("title").toString());
					map.put("liveTime", resList.size() - 1);
				} else {
					// Stops before the last index because each step also reads entry i+1. If the
					// current time is earlier than every entry, nothing matches, the title stays
					// empty and liveTime keeps whatever the map already held.
					for (int i = 0; i < resList.size() - 1; i++) {
						int min = TimeHelper.compareToDate(max_str, resList.get(i).get("time").toString(), min_str);
						if (min >= 0 && TimeHelper.compareToDate(max_str, resList.get(i + 1).get("time").toString(),
								min_str) == -1) {
							viewHolder.live_play_name.setText(resList.get(i).get("title").toString());
							map.put("liveTime", i);
							break;
						}
					}
				}
			} catch (Exception e) {
				// A missing time or title key, or a failed comparison, ends the lookup here; the
				// row is still shown and still gets its click handler.
				e.printStackTrace();
			}
		}

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are read from the map when the tap happens, so liveTime is the index
				// stored by this row's latest bind.
				if (map.get("liveType").toString().equals("1")) {
					Intent intent = new Intent();
					intent.putExtra("liveId", "" + map.get("liveId"));
					intent.putExtra("mediaCode", "" + map.get("mediaCode"));
					intent.putExtra("classCode", "" + map.get("classCode"));
					intent.putExtra("liveName", "" + map.get("liveName"));
					intent.putExtra("tvPath", "" + map.get("tvPath"));
					intent.putExtra("billInfo", "" + map.get("billInfo"));
					intent.putExtra("liveTime", "" + map.get("liveTime"));
					intent.putExtra("imgUrl", "" + map.get("imageUrl"));
					intent.setClass(LiveListAdapter.this.context, LiveNotPlayerActivity.class);
					// NEW_TASK lets startActivity run from a context that is not an Activity;
					// CLEAR_TOP closes activities above an existing instance of the target.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					LiveListAdapter.this.context.startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("liveId", "" + map.get("liveId"));
					intent.putExtra("liveType", "" + map.get("liveType"));
					intent.putExtra("mediaCode", "" + map.get("mediaCode"));
					intent.putExtra("vid", "" + map.get("vid"));
					intent.putExtra("liveName", "" + map.get("liveName"));
					intent.putExtra("classCode", "" + map.get("classCode"));
					intent.putExtra("billInfo", "" + map.get("billInfo"));
					intent.putExtra("liveTime", "" + map.get("liveTime"));
					intent.putExtra("imgUrl", "" + map.get("imageUrl"));
					intent.setClass(LiveListAdapter.this.context, LivePlayerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					LiveListAdapter.this.context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fields are filled in onCreateViewHolder after construction, not by this constructor.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView live_program_image;
		ImageView live_logo;
		View live_play;
		TextView live_title;
		TextView live_play_name;
		LinearLayout layout_live_program;

		public ViewHolder(View itemView) {
			super(itemView);

		}
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

	}

}
