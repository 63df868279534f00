/*
 * Shows movies as image-and-name cells from a list of string-keyed maps. Depending on copyType,
 * each poster opens either the not-yet-released screen or playback through MoviePlayUtils. The
 * list is held by reference and there is no update method, so the owner must notify the adapter
 * after changing it. Holders find their two views once in onCreateViewHolder, and onBindViewHolder
 * fills them for each position.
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

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    private List<Map<String, Object>> dataList;

    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public WeekAdapter(Context context, List<Map<String, Object>> datats) {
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
        View view = mInflater.inflate(R.layout.more_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.more_item_image);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.more_item_text);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Map<String, Object> resInfo = dataList.get(i);
        // The image comes from movieImgUrl4. A missing key becomes the string "null" rather than a
        // null reference.
        String  thumbUrl = resInfo.get("movieImgUrl4") + "";
        // recordandcollect_default shows while loading and on failure. A radius and margin of 0
        // leave the corners square, and the fade lasts 500 ms.
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.recordandcollect_default)
                .error(R.drawable.recordandcollect_default)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);
        viewHolder.mTxt.setText(resInfo.get("movieName") + "");

        // The listener is set again on each bind, so a recycled cell opens its current movie.
        // Values are read from the captured map when tapped.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copyType = resInfo.get("copyType") + "";
                String movieId = resInfo.get("movieId") + "";
                // Only exactly "1" routes to the not-yet-released path. Anything else, including a
                // missing value read as "null", goes to playback.
                if (copyType.equals("1")){
                    //还未上映
                    MoviePlayUtils.vodNotPlay(context, movieId);
                }else{
                    //可播放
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
}
