/*
 * Lists prize categories, one row per map, showing className, a Glide image, and a dot whose
 * visibility follows the number value. Tapping a row opens one of three activities chosen by
 * classType and passes className as an extra. onCreateViewHolder caches the row's four views.
 * onBindViewHolder fills them and attaches the click handler to the row container.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.ui.user.CardActivity;
import com.cyvotix.ui.user.RealPrizeActivity;
import com.cyvotix.ui.user.WatchCodeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class UserPrizeAdapter extends RecyclerView.Adapter<UserPrizeAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference; a caller changing it must notify the adapter so rows and count stay
     * consistent.
     */
    private List<Map<String, Object>> dataList;
    private List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
    private OnItemClickLitener mOnItemClickLitener;
    private OrderChildAdapter orderChildAdapter;

    public UserPrizeAdapter(Context context, List<Map<String, Object>> dataList) {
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
        View view = mInflater.inflate(R.layout.user_prize_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // All four views are found once per holder, so rebinding only sets content and listeners.
        viewHolder.prize = (RelativeLayout) view.findViewById(R.id.prize);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.img = (ImageView) view.findViewById(R.id.img);
        viewHolder.img_dot = (ImageView) view.findViewById(R.id.img_dot);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Map<String, Object> resInfo = dataList.get(position);
        // Compared as text, so only the exact string "0" hides the dot. An Integer 0 gives "0" and
        // hides it, while 3, 0.0 ("0.0") or a missing key ("null") show it.
        String number = "" + resInfo.get("number");
        viewHolder.title.setText("" + resInfo.get("className"));
        // A missing imageUrl becomes the text "null". The default drawable covers both the load
        // and a failure, and Glide replaces any earlier request on this reused ImageView.
        Glide.with(context).load("" + resInfo.get("imageUrl")).placeholder(R.drawable.recordandcollect_default).error(R.drawable.recordandcollect_default).bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL)).crossFade(500).into(viewHolder.img);
        if (number.equals("0")) {
            // GONE removes the dot from the layout. Both branches set visibility because a
            // recycled row may carry the other state.
            viewHolder.img_dot.setVisibility(View.GONE);
        } else {
            viewHolder.img_dot.setVisibility(View.VISIBLE);
        }
        viewHolder.prize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time from the map bound to this row.
                String classType = "" + resInfo.get("classType");
                // String.valueOf gives the text "null" for a missing className, the same as
                // concatenation would.
                String className = String.valueOf(resInfo.get("className"));
                Intent intent = new Intent();
                intent.putExtra("className", className);
                // Exact match on two-character codes: "01" opens CardActivity and "02" opens
                // WatchCodeActivity. Anything else, such as "1", "03" or a missing key, opens
                // RealPrizeActivity.
                if (classType.equals("01")) {
                    intent.setClass(context, CardActivity.class);
                } else if(classType.equals("02")){
                    intent.setClass(context, WatchCodeActivity.class);
                }else {
                    intent.setClass(context, RealPrizeActivity.class);
                }
                // NEW_TASK lets startActivity run from a Context that is not an Activity.
                // CLEAR_TOP finishes any activities above an existing instance of the target in
                // its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout prize;
        TextView title;
        ImageView img;
        ImageView img_dot;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
