/*
 * Lists prizes, one row per map, with a Glide-loaded image, the goods name, and a line built from
 * a fixed prefix plus the endTime value. onCreateViewHolder finds the three views once and keeps
 * them on the holder. onBindViewHolder fills them from the map at the position. Rows get no click
 * handling in this adapter.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RealPrizeAdapter extends RecyclerView.Adapter<RealPrizeAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference; a caller changing this list must notify the adapter so getItemCount and
     * the rows agree.
     */
    private List<Map<String, Object>> dataList;
    private List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
    private OnItemClickLitener mOnItemClickLitener;
    private OrderChildAdapter orderChildAdapter;

    public RealPrizeAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The row layout is inflated without attaching, leaving RecyclerView to add it to the
        // parent.
        View view = mInflater.inflate(R.layout.real_prize_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Each view is looked up once per holder, so binds only set content.
        viewHolder.img = (ImageView) view.findViewById(R.id.img);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.period = (TextView) view.findViewById(R.id.period);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Map<String, Object> resInfo = dataList.get(position);
        // A missing imageUrl key becomes the text "null". The same default drawable serves as
        // placeholder while loading and as fallback on failure. Glide also drops any earlier
        // request on this reused ImageView.
        Glide.with(context).load("" + resInfo.get("imageUrl")).placeholder(R.drawable.real_prize_default).error(R.drawable.real_prize_default).bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL)).crossFade(500).into(viewHolder.img);
        viewHolder.title.setText("" + resInfo.get("goodsName"));
        // Plain concatenation, so a missing endTime shows the prefix followed by the text "null".
        viewHolder.period.setText("截止日期：" + resInfo.get("endTime"));
    }

    /**
     * Keeps the image and the two text views found in onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView period;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
