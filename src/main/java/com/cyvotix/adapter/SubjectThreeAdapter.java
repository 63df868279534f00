/*
 * Fills a RecyclerView with movie tiles from maps, each showing a Glide poster, the movie name,
 * and a badge carrying the title text, and starts playback through MoviePlayUtils when a poster is
 * tapped. update replaces the whole backing list and redraws. onBindViewHolder reads the map at
 * the position and chooses the badge's visibility from its title. The tap handler reads copyType
 * and movieId from the bound map only when the tap happens.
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

public class SubjectThreeAdapter extends RecyclerView.Adapter<SubjectThreeAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Replaced wholesale by update and otherwise read by reference, so changes made directly by
     * the caller need a notify call.
     */
    private List<Map<String, Object>> dataList;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public SubjectThreeAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    /**
     * Swaps in the new list and redraws every row; the new list must not be null, since
     * getItemCount reads its size.
     */
    public void update(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.activity_subject_threeitem, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The three views are found once and kept on the holder for every later bind.
        viewHolder.mImg = (ImageView) view.findViewById(R.id.movie_img);
        viewHolder.movieName = (TextView) view.findViewById(R.id.movie_name);
        viewHolder.update_series = (TextView) view.findViewById(R.id.update_series);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Map<String, Object> resInfo = dataList.get(position);
        // Missing keys become the text "null" through concatenation, a missing title an empty
        // string, so none of these strings is null.
        String thumbUrl = "" + resInfo.get("imgUrl");
        String name = "" + resInfo.get("movieName");
        String title = StringHelper.convertToString(resInfo.get("title"));
        // Loading into this ImageView replaces any earlier Glide request for it, so a recycled
        // tile does not keep another row's poster. A failed load falls back to the same default
        // drawable shown while loading.
        Glide.with(context).load(thumbUrl).placeholder(R.drawable.default_movie_3).error(R.drawable.default_movie_3).bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL)).crossFade(500).into(viewHolder.mImg);
        viewHolder.movieName.setText(name);
        // The badge hides for an empty or missing title or "1集全".
        if (title.equals("") || title.equals("1集全")) {
            // INVISIBLE rather than GONE keeps the badge's space in the layout. Both branches set
            // visibility, because a recycled tile may arrive hidden or shown from an earlier row.
            viewHolder.update_series.setVisibility(View.INVISIBLE);
        } else {
            // The badge shows the title text as is; for example, a title of "12" shows "12".
            viewHolder.update_series.setText(title);
            viewHolder.update_series.setVisibility(View.VISIBLE);
        }
        // For example, copyType "1" routes to vodNotPlay, while any other value, including "null"
        // from a missing key, routes to vodPlay with the movieId.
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
        TextView movieName,update_series;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
