/*
 * Lists card records, showing each one's goods name, card password and end time over a background
 * image. The background cycles through three drawables by row position. onCreateViewHolder
 * inflates a row and caches its four views, and onBindViewHolder only copies record values into
 * them, without attaching any tap handling.
 */
package com.cyvotix.adapter;

import android.content.Context;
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

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;
    private OrderChildAdapter orderChildAdapter;
    private List<Map<String, Object>> orderList=new ArrayList<>();

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Rows read the keys goodsName, cardPassword and endTime. The list is held by reference, so
     * the count follows the caller's list.
     */
    private List<Map<String, Object>> dataList;
    private LayoutInflater mInflater;
    private Context context;

    public CardAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.card_item,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Views are cached on the holder once, so rebinding only sets text and the background.
        viewHolder.img = (ImageView) view.findViewById(R.id.img);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.camilo = (TextView) view.findViewById(R.id.camilo);
        viewHolder.period = (TextView) view.findViewById(R.id.period);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        Map<String, Object> resInfo = dataList.get(position);

        // Positions 0, 3, 6 get xiangbg1, positions 1, 4 get xiangbg2, and positions 2, 5 get
        // xiangbg3. Since position is never negative, one branch always matches and a recycled
        // holder always gets its background reset.
        if (position%3==0){
            viewHolder.img.setBackgroundResource(R.drawable.xiangbg1);
        }else if (position%3==1){
            viewHolder.img.setBackgroundResource(R.drawable.xiangbg2);
        }else if (position%3==2){
            viewHolder.img.setBackgroundResource(R.drawable.xiangbg3);
        }
        // Concatenation shows a missing value as "null" rather than throwing. The password and end
        // time are shown after the "卡密：" and "有效期：" labels.
        viewHolder.title.setText(""+resInfo.get("goodsName"));
        viewHolder.camilo.setText("卡密："+resInfo.get("cardPassword"));
        viewHolder.period.setText("有效期："+resInfo.get("endTime"));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView title;
        TextView camilo;
        TextView period;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
