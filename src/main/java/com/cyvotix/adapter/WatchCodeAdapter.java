/*
 * Lists watch codes, one row per map, each showing the code and two validity periods as text under
 * fixed Chinese labels. The adapter holds the caller's list directly and has no update method.
 * After changing that list, the owner must call one of RecyclerView's notify methods itself.
 * Binding sets plain text only, with no images.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchCodeAdapter extends RecyclerView.Adapter<WatchCodeAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    private List<Map<String, Object>> dataList;
    private List<Map<String, Object>> orderList = new ArrayList<>();
    private OrderChildAdapter orderChildAdapter;

    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public WatchCodeAdapter(Context context, List<Map<String, Object>> datats) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = datats;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Child views are looked up once, when the holder is made, so each bind only sets text.
        View view = mInflater.inflate(R.layout.watch_code_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.conversion_period = (TextView) view.findViewById(R.id.conversion_period);
            viewHolder.use_period = (TextView) view.findViewById(R.id.use_period);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Map<String, Object> resInfo = dataList.get(i);
        // Each label is joined with the raw map value, so a missing key shows as "null" after the
        // label. The three labels read roughly as watch code, redemption period and usage period.
        viewHolder.title.setText("观看码："+resInfo.get("code"));
        viewHolder.conversion_period.setText("兑换有效期："+resInfo.get("userDay"));
        viewHolder.use_period.setText("使用有效期："+resInfo.get("exchangeTime"));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title,conversion_period,use_period;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
