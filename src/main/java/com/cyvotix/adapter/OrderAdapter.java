/*
 * Shows groups of orders with one row per map: a type icon, the type text as title, and a nested
 * vertical RecyclerView listing that group's orders. onCreateViewHolder sets up the nested list
 * once per holder with its own layout manager and nested scrolling turned off. onBindViewHolder
 * then reads orderType and orderList from the map at the position. It picks the icon and hands the
 * nested list a new OrderChildAdapter over that orderList.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> dataList;
    /**
     * Overwritten on every bind with the list of the row just bound, so it only reflects the
     * latest bind, not any particular row.
     */
    private List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Like orderList, this points at the child adapter made by the latest bind; each row's nested
     * list keeps its own instance.
     */
    private OrderChildAdapter orderChildAdapter;

    public OrderAdapter(Context context, List<Map<String, Object>> dataList) {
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
        View view = mInflater.inflate(R.layout.user_order_list_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.orderImg = (ImageView) view.findViewById(R.id.img_order);
        viewHolder.orderTitle = (TextView) view.findViewById(R.id.txt_order);
        viewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_order);
        // Set once per holder because the nested list is reused across binds and only its adapter
        // changes.
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the inner list does not pass its scroll events up to a
        // scrolling parent.
        viewHolder.recyclerView.setNestedScrollingEnabled(false);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Map<String, Object> resInfo = dataList.get(position);
        String orderType = "" + resInfo.get("orderType");
        // Unchecked cast: the value under "orderList" must be a List of maps or null, or a
        // ClassCastException is thrown here.
        orderList = (List<Map<String, Object>>) resInfo.get("orderList");
        // Only the exact literal selects the first icon; any other value, including "null" from a
        // missing orderType, gets the second one.
        if (orderType.equals("单片")) {
            viewHolder.orderImg.setBackgroundResource(R.drawable.order_dapian);
        } else {
            viewHolder.orderImg.setBackgroundResource(R.drawable.order_baoyue);
        }
        viewHolder.orderTitle.setText(orderType);
        // each row shows its own order list
        orderChildAdapter = new OrderChildAdapter(context, orderList);
        // Replacing the adapter on a recycled holder drops whatever items the nested list showed
        // for the previous row.
        viewHolder.recyclerView.setAdapter(orderChildAdapter);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView orderImg;
        TextView orderTitle;
        RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
