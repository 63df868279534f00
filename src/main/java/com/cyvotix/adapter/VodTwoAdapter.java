/*
 * Shows on-demand titles as cells with a poster, a name and an episode-status label, built from a
 * list of string-keyed maps. The constructor keeps the caller's list itself, and update swaps in a
 * new list and rebinds every row. onCreateViewHolder finds the three child views once per holder.
 * onBindViewHolder fills them for a position and wires the poster to open either the
 * not-yet-released screen or playback through MoviePlayUtils.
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

public class VodTwoAdapter extends RecyclerView.Adapter<VodTwoAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    private List<Map<String, Object>> dataList;
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
    }

    private VodTwoAdapter.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(VodTwoAdapter.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public VodTwoAdapter(Context context, List<Map<String, Object>> datats) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = datats;
    }

    /**
     * Replaces the list instead of merging into it. Passing a null list makes the next
     * getItemCount throw.
     */
    public void update(List<Map<String, Object>> datats) {
        this.dataList = datats;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public VodTwoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.activity_vod_twoitem, viewGroup, false);
        VodTwoAdapter.ViewHolder viewHolder = new VodTwoAdapter.ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.movie_img);
        viewHolder.movieName = (TextView) view.findViewById(R.id.movie_name);
        viewHolder.update_series = (TextView) view.findViewById(R.id.update_series);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VodTwoAdapter.ViewHolder viewHolder, int i) {
        final Map<String, Object> resInfo = dataList.get(i);
        // Joining with "" turns a missing key into the text "null" rather than a null reference,
        // so Glide always gets a string. A failed load then shows default_movie_2.
        String  thumbUrl = resInfo.get("imgUrl4") + "";
        String updateSeries = StringHelper.convertToString(resInfo.get("title"));
        // A radius and margin of 0 leave the corners square, and the cross-fade runs for 500 ms.
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.default_movie_2)
                .error(R.drawable.default_movie_2)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);
        viewHolder.movieName.setText(resInfo.get("movieName") + "");

        // INVISIBLE rather than GONE keeps the label's space, so cells stay the same height. Only
        // an empty or missing title or "1集全" hides it.
        if (updateSeries.equals("") || updateSeries.equals("1集全")){
            viewHolder.update_series.setVisibility(View.INVISIBLE);
        }else{
            // Both the text and VISIBLE must be set again, because a recycled holder may still
            // carry a hidden label from an earlier item.
            viewHolder.update_series.setText(updateSeries);
            viewHolder.update_series.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind, so a recycled holder opens its current item.
        // copyType and movieId are read from the captured map when the poster is tapped.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copyType = resInfo.get("copyType") + "";
                String movieId = resInfo.get("movieId") + "";
                // Only the exact string "1" takes the not-yet-released path. A missing copyType
                // reads as "null" and goes to playback.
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
        TextView movieName;
        TextView update_series;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
