/*
 * Lists circles for a single choice and marks the row at checkedPosition with a check icon.
 * setCircleList replaces the contents, setCheckedPosition moves the mark and redraws all rows, and
 * the getters return the key or name of the marked circle. Row taps are only forwarded to the
 * listener; the selection changes only when setCheckedPosition is called.
 */
package com.bribetor.icity.ui.circle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CircleSelectListAdapter extends RecyclerView.Adapter<CircleSelectListAdapter.CircleSelectViewHolder> {

    /**
     * Defaults to the first row and is not clamped to the list size.
     */
    private int checkedPosition = 0;

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * Returns null when the list is empty or checkedPosition is past its end. For example, with
     * three circles and checkedPosition 3 there is no item, so the result is null.
     */
    public String getCheckedCircleId() {
        if (circleList != null && circleList.size() > 0) {
            if (circleList.size() > checkedPosition) {
                return StringHelper.convertToString(circleList.get(checkedPosition).get("COMMUNITY_INFO_KEY"));
            }
        }
        return null;
    }

    public String getCheckedCircleName() {
        if (circleList != null && circleList.size() > 0) {
            if (circleList.size() > checkedPosition) {
                return StringHelper.convertToString(circleList.get(checkedPosition).get("COMMUNITY_NAME"));
            }
        }
        return null;
    }

    private List<Map<String, Object>> circleList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * The listener type is the one nested in MediasSelectedAdapter.
     */
    protected MediasSelectedAdapter.OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(MediasSelectedAdapter.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public CircleSelectListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public static class CircleSelectViewHolder extends RecyclerView.ViewHolder {

        ImageView circleHeadIv;
        TextView circleNameTv;
        ImageView checkedIv;


        public CircleSelectViewHolder(View itemView) {
            super(itemView);
            circleHeadIv = (ImageView) itemView.findViewById(R.id.circle_head_iv);
            circleNameTv = (TextView) itemView.findViewById(R.id.circle_name_tv);
            checkedIv = (ImageView) itemView.findViewById(R.id.checked_iv);


        }
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show until this is called again. The argument must not be null, because addAll would
     * throw. checkedPosition is kept, so it may point past the new list.
     */
    public void setCircleList(List<Map<String, Object>> circleList) {
        if(this.circleList==null){
            this.circleList = new ArrayList<>();
        }else{
            this.circleList.clear();
        }
        this.circleList.addAll(circleList);
        Log.e("WriteSomeThingActivity","circleList:"+circleList.size());
        this.notifyDataSetChanged();
    }

    @Override
    public CircleSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_publish_circle_select, parent, false);
        final CircleSelectViewHolder viewHolder = new CircleSelectViewHolder(view);
        // One listener per created holder. mItemClickListener must be set before a tap, and the
        // position is read at tap time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(viewHolder.getAdapterPosition(), v);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CircleSelectViewHolder holder, int position) {
        Map<String, Object> map = circleList.get(position);
        String headImgUrl = StringHelper.convertToString(map.get("COMMUNITY_IMG"));
        String circleName = StringHelper.convertToString(map.get("COMMUNITY_NAME"));
        // Glide shows the default icon while the image loads and again if loading fails.
        Glide.with(context).load(headImgUrl).error(R.drawable.default_ico).placeholder(R.drawable.default_ico).into(holder.circleHeadIv);
        holder.circleNameTv.setText(circleName);
        if(position==this.checkedPosition){
            holder.checkedIv.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so unchecked rows keep the same
            // layout.
            holder.checkedIv.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return circleList == null ? 0 : circleList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
