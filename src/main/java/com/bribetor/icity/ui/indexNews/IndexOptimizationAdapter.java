/*
 * Adapter for the horizontal app strip. Each entry of commodityList, a list of string-keyed maps,
 * becomes an item with a circular icon and a name, and the last position is always drawn as a
 * store entry instead. onCreateViewHolder inflates one layout that holds both frames.
 * onBindViewHolder chooses the frame by position and sets its click listener. Clicking an app
 * opens H5ViewActivity with the entry's name and detail URL, while the store entry calls the
 * activity's dealAppJump.
 */
package com.bribetor.icity.ui.indexNews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class IndexOptimizationAdapter extends RecyclerView.Adapter<IndexOptimizationAdapter.ItemViewHolder> {

    private List<Map<String, Object>> commodityList;
    private Context context;
    private BaseActivity mcontent;


    public IndexOptimizationAdapter(Context context, List<Map<String, Object>> commodityList){
        this.context = context;
        // Throws ClassCastException unless context is a BaseActivity; the click handlers need its
        // viewClick and dealAppJump.
        mcontent = (BaseActivity) context;
        this.commodityList = commodityList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_optimization_layout, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        final Map<String, Object> map = commodityList.get(position);
        // The last position always shows the store frame, so its map is fetched but not read. With
        // four entries, positions 0 to 2 show apps and position 3 shows the store entry.
        if(position == commodityList.size()-1){
            itemViewHolder.author_frame.setVisibility(View.GONE);
            itemViewHolder.author_frame2.setVisibility(View.VISIBLE);
            itemViewHolder.author_frame2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mcontent.dealAppJump("IcityStore");
                }
            });
        }else {
            // Both frames' visibility is set in both branches because holders are recycled across
            // positions, and a holder that last showed the store frame must switch back. A new
            // listener is attached on each bind, so the captured map always matches the current
            // position.
            itemViewHolder.author_frame.setVisibility(View.VISIBLE);
            itemViewHolder.author_frame2.setVisibility(View.GONE);

            // 设置应用图标
            Glide.with(context).load(StringHelper.convertToString(map.get("list_img")))
                    .placeholder(R.drawable.index_author_default)
                    .error(R.drawable.index_author_default)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade(500)
                    .into(itemViewHolder.author_head_img);

            // 设置应用名称
            itemViewHolder.author_name_tv.setText(StringHelper.convertToString(map.get("COMMODITY_NAME")));

            // 跳转到对应的商品详情页
            itemViewHolder.author_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged as an event through the activity before the detail page
                    // is started, using the final map captured for this bind.
                    mcontent.viewClick(mcontent, "Event5_Home_ACSYX_Recommend_Click");
                    Intent intent = new Intent(context,
                            H5ViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("appName", StringHelper.convertToString(map.get("COMMODITY_NAME")));
                    bundle.putString("HTTPURL", StringHelper.convertToString(map.get("detail_url")));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero items instead of throwing.
        return null !=commodityList ?commodityList.size():0;
    }


    /**
     * Finds all views once for each inflated item; author_frame is the app frame and author_frame2
     * the store frame that onBindViewHolder switches between.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView author_head_img;
        private TextView author_name_tv;
        private TextView author_lable_tv;
        private RelativeLayout author_frame,author_frame2;

        public ItemViewHolder(View itemView) {
            super(itemView);

            initView(itemView);
        }

        private void initView(View view) {
            author_head_img = (ImageView)view.findViewById(R.id.author_head_img);
            author_name_tv = (TextView) view.findViewById(R.id.author_name_tv);
            author_lable_tv = (TextView) view.findViewById(R.id.author_lable_tv);
            author_frame = (RelativeLayout) view.findViewById(R.id.author_frame);
            author_frame2 = (RelativeLayout) view.findViewById(R.id.author_frame2);
        }

    }

}
