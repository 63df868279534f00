/*
 * Shows channels as grid cells, each with a rounded image and a title, from maps with CHANNEL_NAME
 * and CHANNEL_IMG. The list is kept by reference, so the caller's changes appear once the adapter
 * is notified. A click reports only the adapter position to the optional listener, and the
 * listener maps it back to a channel.
 */
package com.bribetor.icity.ui.indexNews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ChannelsViewHolder> {


    /**
     * Looks up the image and title views once, when the holder is created, and reuses them on
     * every bind.
     */
    public static class ChannelsViewHolder extends RecyclerView.ViewHolder {
        ImageView channelBg;
        TextView channelTitleTv;
        View parentView;

        public ChannelsViewHolder(View itemView) {
            super(itemView);
            parentView = itemView;
            channelBg = (ImageView)itemView.findViewById(R.id.channel_bg_iv);
            channelTitleTv = (TextView)itemView.findViewById(R.id.channel_title_tv);
        }
    }
    Context context;
    LayoutInflater inflater;
    List<Map<String,Object>> channelList;
    /**
     * May stay null; clicks are then ignored.
     */
    OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ChannelsAdapter(Context context, List<Map<String,Object>> channelList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.channelList = channelList;
    }

    @Override
    public ChannelsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_channels_list, parent, false);
        ChannelsViewHolder holder = new ChannelsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ChannelsViewHolder holder, final int position) {
        Map<String,Object> map = channelList.get(position);
        // A new listener is set on every bind, and it captures the position this row had when it
        // was bound.
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        holder.channelTitleTv.setText(StringHelper.convertToString(map.get("CHANNEL_NAME")));
        String channelBg = StringHelper.convertToString(map.get("CHANNEL_IMG"));
        // The default channel drawable shows while loading and if the load fails. Corners are
        // rounded by 4dp, turned into pixels, with no margin on any corner, and the image fades in
        // over 500 ms.
        Glide.with(context).load(channelBg).error(R.drawable.index_channel_default).placeholder(R.drawable.index_channel_default)
                .bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4), 0, RoundedCornersTransformation.CornerType.ALL)).crossFade(500)
                .into(holder.channelBg);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items rather than throwing.
        return channelList == null?0:channelList.size();
    }

    /**
     * Receives only the position, so the listener must read the item from its own copy of the
     * list.
     */
    public interface OnItemClickListener{
        void onItemClick(int pos);
    }
}
