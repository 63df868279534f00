/*
 * Shows recommended movies as a RecyclerView list of poster, name and an optional episode badge. A
 * tap on the poster picks between two screens by the item's "copyType" and the adapter's opentype.
 * It then either starts playback through MoviePlayUtils or, from inside VodPlayerActivity, replays
 * in place. In most paths it finishes the static _instance of the current player screen after
 * starting the new one. When opentype is "1", the context must be a VodPlayerActivity, because
 * that branch casts it.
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
import com.cyvotix.playvideo.VodNotPlayerActivity;
import com.cyvotix.playvideo.VodPlayerActivity;
import com.cyvotix.utils.MoviePlayUtils;
import com.cyvotix.utils.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GuessLikeAdapter extends RecyclerView.Adapter<GuessLikeAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;
    private List<Map<String, Object>> dataList;

    /**
     * "1" selects the VodPlayerActivity path. Any other value, including one that does not match,
     * takes the branch that finishes VodNotPlayerActivity._instance.
     */
    private String opentype;

    private Context context;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private LayoutInflater mInflater;

    public GuessLikeAdapter(Context context, List<Map<String, Object>> datats, String opentype) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dataList = datats;
        this.opentype = opentype;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.activity_vod_threeitem, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.movie_img);
        viewHolder.movieName = (TextView) view.findViewById(R.id.movie_name);
        viewHolder.update_series = (TextView) view.findViewById(R.id.update_series);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final Map<String, Object> resInfo = dataList.get(position);
        // A missing "imgUrl" becomes the text "null" and is passed to Glide as is, which then
        // shows the error drawable default_movie_3.
        String thumbUrl = "" + resInfo.get("imgUrl");
        String title = StringHelper.convertToString(resInfo.get("title"));
        // Holders are recycled, so each bind starts a new load into the same ImageView; the
        // placeholder covers the poster from the previous item until the load completes.
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.default_movie_3)
                .error(R.drawable.default_movie_3)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);
        viewHolder.movieName.setText("" + resInfo.get("movieName"));
        // An empty or missing title or the single-episode label "1集全" hides the badge. Both branches set
        // visibility because holders are recycled.
        if (title.equals("") || title.equals("1集全")) {
            viewHolder.update_series.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.update_series.setText(title);
            viewHolder.update_series.setVisibility(View.VISIBLE);
        }


        //点击事件
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read at click time from the captured map, so a missing key
                // becomes the text "null" and counts as "not 1".
                String type = "" + resInfo.get("copyType");
                String movieId = "" + resInfo.get("movieId");
                if (opentype.equals("1")) {
                    // A "copyType" of "1" opens the movie through MoviePlayUtils.vodNotPlay and
                    // then finishes the running player. Otherwise the same player instance plays
                    // the new movieId in place, with no new screen.
                    if (type.equals("1")) {
                        MoviePlayUtils.vodNotPlay(context,movieId);
                        VodPlayerActivity._instance.finish();
                    } else {
                        ((VodPlayerActivity) context).play(resInfo.get("movieId").toString());
                    }
                } else {
                    // The new screen is started before VodNotPlayerActivity._instance is finished,
                    // so the user lands on it and not on the screen behind.
                    if (type.equals("1")) {
                        MoviePlayUtils.vodNotPlay(context,movieId);
                    } else {
                        MoviePlayUtils.vodPlay(context,movieId);
                    }
                    VodNotPlayerActivity._instance.finish();
                }
            }
        });
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView movieName, update_series;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
