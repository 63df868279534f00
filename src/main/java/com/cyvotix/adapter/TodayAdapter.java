/*
 * Shows today's movies as tiles, one per map, with a Glide poster and the movie name, and opens
 * playback through MoviePlayUtils on a poster tap. The tile layout and view ids are the same ones
 * MoreAdapter uses. onCreateViewHolder caches the two views, and onBindViewHolder fills them from
 * the map at the position. The tap handler chooses between the two MoviePlayUtils calls by
 * copyType at the moment of the tap.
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
import com.cyvotix.utils.MoviePlayUtils;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TodayAdapter extends RecyclerView.Adapter<TodayAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference; after changing it, a caller must notify the adapter so the row count
     * matches.
     */
    private List<Map<String, Object>> dataList;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public TodayAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.more_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Looked up once per holder, so each rebind of a reused tile only sets content.
        viewHolder.mImg = (ImageView) view.findViewById(R.id.more_item_image);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.more_item_text);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Map<String, Object> resInfo = dataList.get(position);
        // A missing key turns into the text "null" through concatenation, never a null reference.
        String thumbUrl = "" + resInfo.get("movieImgUrl4");
        // Glide cancels any earlier load on this reused ImageView before starting this one. The
        // default drawable shows during the load and again if it fails, and the image fades in
        // over 500 ms.
        Glide.with(context).load(thumbUrl).placeholder(R.drawable.recordandcollect_default).error(R.drawable.recordandcollect_default).bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL)).crossFade(500).into(viewHolder.mImg);
        String name = "" + resInfo.get("movieName");
        // A missing movieName shows as the text "null".
        viewHolder.mTxt.setText(name);
        // Captures this row's map, so a tap reads the item last bound to the tile. For example,
        // copyType "1" calls vodNotPlay, and "0" or a missing key calls vodPlay with movieId.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copyType = "" + resInfo.get("copyType");
                String movieId = "" + resInfo.get("movieId");
                if (copyType.equals("1")) {
                    //正式还未播
                    MoviePlayUtils.vodNotPlay(context, movieId);
                } else {
                    MoviePlayUtils.vodPlay(context, movieId);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
