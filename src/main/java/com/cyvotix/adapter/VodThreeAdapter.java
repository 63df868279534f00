/*
 * Shows VOD items in a single grid layout, each with an image from imgUrl, a movie name and an
 * optional episode label. Every row uses the same three-item layout, so there is one view type.
 * update replaces the list and redraws it, and a tap on an image opens the movie through
 * MoviePlayUtils based on copyType.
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
import com.cyvotix.utils.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class VodThreeAdapter extends RecyclerView.Adapter<VodThreeAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<Map<String, Object>> dataList;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public VodThreeAdapter(Context context, List<Map<String, Object>> datats) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = datats;
    }

    /**
     * 更新数据
     */
    public void update(List<Map<String, Object>> dataList) {
        // Keeps the new list by reference and rebinds every row from it.
        this.dataList = dataList;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // The list must not be null, because size is called on it directly.
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One layout serves every row, so the adapter keeps the default single view type.
        View view = mInflater.inflate(R.layout.activity_vod_threeitem, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.movie_img);
        viewHolder.movieName = (TextView) view.findViewById(R.id.movie_name);
        viewHolder.update_series = (TextView) view.findViewById(R.id.update_series);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // resInfo is final so the click listener below can read this position's map when tapped.
        final Map<String, Object> resInfo = dataList.get(position);
        // A missing imgUrl becomes the string "null", so default_movie_3 shows as the error image.
        String thumbUrl = resInfo.get("imgUrl") + "";
        String title = StringHelper.convertToString(resInfo.get("title"));
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.default_movie_3)
                .error(R.drawable.default_movie_3)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);
        viewHolder.movieName.setText(resInfo.get("movieName") + "");
        // The episode label is hidden when title is empty, missing or "1集全". INVISIBLE keeps the
        // label's space.
        if (title.equals("") || title.equals("1集全")) {
            viewHolder.update_series.setVisibility(View.INVISIBLE);
        } else {
            // VISIBLE is set again because a recycled holder may have been hidden for an earlier
            // item.
            viewHolder.update_series.setText(title);
            viewHolder.update_series.setVisibility(View.VISIBLE);
        }
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copyType of "1" picks vodNotPlay. Any other value, such as "2" or "null" for a
                // missing key, picks vodPlay.
                String type = resInfo.get("copyType")+"";
                String movieId = resInfo.get("movieId")+"";
                if(type.equals("1")){
                    MoviePlayUtils.vodNotPlay(context, movieId );
                }else {
                    MoviePlayUtils.vodPlay(context, movieId );
                }
            }
        });
    }

    /**
     * The views are found once in onCreateViewHolder and reused on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg; TextView movieName, update_series;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
