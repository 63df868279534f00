/*
 * Lists help categories, each shown with an image, its class name and a display name.
 * onBindViewHolder fills the holder from the item's map and sets a click listener on the item
 * layout. The listener starts HelperDetailedActivity with the category's "classId" and "className"
 * as string extras. A divider view is shown only on items at even positions.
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
import com.cyvotix.ui.user.HelperDetailedActivity;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HelperClassAdapter extends RecyclerView.Adapter<HelperClassAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;
    /**
     * One map per category, read through "imageUrl", "className", "showName" and "classId"; the
     * list is stored by reference, not copied.
     */
    private List<Map<String, Object>> dataList;

    private Context context;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private LayoutInflater mInflater;

    public HelperClassAdapter(Context context, List<Map<String, Object>> datats) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dataList = datats;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed with attachToRoot false so the RecyclerView's layout params apply,
        // while the RecyclerView does the attaching itself.
        View view = mInflater.inflate(R.layout.helper_class_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.help_class_img);
        viewHolder.helper_class_name = (TextView) view.findViewById(R.id.helper_class_name);
        viewHolder.helper_show_name = (TextView) view.findViewById(R.id.helper_show_name);
        viewHolder.view_help_class = view.findViewById(R.id.view_help_class);
        viewHolder.help_class_layout = (LinearLayout) view.findViewById(R.id.help_class_layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Positions 0, 2 and 4 show view_help_class, and positions 1 and 3 hide it. Both branches
        // are needed because a recycled holder keeps the visibility set by its last bind.
        if (position % 2 == 0) {
            viewHolder.view_help_class.setVisibility(View.VISIBLE);
        } else {
            viewHolder.view_help_class.setVisibility(View.GONE);
        }

        final Map<String, Object> resInfo = dataList.get(position);

        // A missing "imageUrl" becomes the text "null"; Glide then falls back to
        // help_class_default.
        String thumbUrl = "" + resInfo.get("imageUrl");

        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.help_class_default)
                .error(R.drawable.help_class_default)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);
        viewHolder.helper_class_name.setText("" + resInfo.get("className"));
        viewHolder.helper_show_name.setText("" + resInfo.get("showName"));

        //点击事件
        viewHolder.help_class_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values are turned into strings when the item is tapped, so a missing key
                // reaches HelperDetailedActivity as the text "null".
                String classId = "" + resInfo.get("classId");
                String className = "" + resInfo.get("className");

                Intent intent = new Intent();
                intent.putExtra("classId", classId);
                intent.putExtra("className", className);
                intent.setClass(context, HelperDetailedActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity context.
                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
                // HelperDetailedActivity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView helper_class_name, helper_show_name;
        View view_help_class;


        LinearLayout help_class_layout;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
