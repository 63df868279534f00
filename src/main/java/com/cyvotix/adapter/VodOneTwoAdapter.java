/*
 * Drives a VOD section where the item at position 0 uses the one-item layout and each later item
 * uses the two-item layout. The view type from getItemViewType picks the layout in
 * onCreateViewHolder, while onBindViewHolder checks the position itself to choose default_movie_1
 * or default_movie_2 as the placeholder. Every row loads its image from imgUrl4, whatever its
 * layout. update replaces the list and redraws, and tapping an image opens the movie through
 * MoviePlayUtils.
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

public class VodOneTwoAdapter extends RecyclerView.Adapter<VodOneTwoAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<Map<String, Object>> dataList;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public VodOneTwoAdapter(Context context, List<Map<String, Object>> datats) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = datats;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // One branch always runs, because getItemViewType yields only 0 or 1.
        ViewHolder viewHolder = null;
        // i is the view type RecyclerView asks for. Calling getItemViewType on it works because
        // type 0 maps to 0 and type 1 maps to 1; for example, a request for type 1 inflates
        // activity_vod_twoitem.
        if (getItemViewType(i) == 0) {
            View view = mInflater.inflate(R.layout.activity_vod_oneitem, viewGroup, false);
            viewHolder = new ViewHolder(view);
            viewHolder.mImg = (ImageView) view.findViewById(R.id.movie_img);
            viewHolder.movieName = (TextView) view.findViewById(R.id.movie_name);
            viewHolder.update_series = (TextView) view.findViewById(R.id.update_series);

        } else if (getItemViewType(i) == 1) {
            View view = mInflater.inflate(R.layout.activity_vod_twoitem, viewGroup, false);
            viewHolder = new ViewHolder(view);
            viewHolder.mImg = (ImageView) view.findViewById(R.id.movie_img);
            viewHolder.movieName = (TextView) view.findViewById(R.id.movie_name);
            viewHolder.update_series = (TextView) view.findViewById(R.id.update_series);
        }
        return viewHolder;
    }

    /**
     * Swaps the list reference and rebinds all rows, including the first card.
     */
    public void update(List<Map<String, Object>> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Only index 0 returns 0; index 3, for example, returns 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Map<String, Object> resInfo = dataList.get(position);
        // Both layouts read imgUrl4. A missing key becomes the string "null" and shows the
        // placeholder drawable as the error image.
        String thumbUrl = resInfo.get("imgUrl4") + "";
        String title = StringHelper.convertToString(resInfo.get("title"));
        // This mirrors getItemViewType so the placeholder fits the inflated layout:
        // default_movie_1 for the first card and default_movie_2 for the rest.
        if (position == 0) {
            Glide.with(context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.default_movie_1)
                    .error(R.drawable.default_movie_1)
                    .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                    .crossFade(500)
                    .into(viewHolder.mImg);
        } else {
            Glide.with(context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.default_movie_2)
                    .error(R.drawable.default_movie_2)
                    .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                    .crossFade(500)
                    .into(viewHolder.mImg);
        }

        viewHolder.movieName.setText(resInfo.get("movieName") + "");
        // The episode label is hidden when title is empty, missing or "1集全".
        if (title.equals("") || title.equals("1集全")) {
            viewHolder.update_series.setVisibility(View.INVISIBLE);
        } else {
            // Both the text and VISIBLE are set, so a recycled holder hidden by an earlier item
            // shows again.
            viewHolder.update_series.setText(title);
            viewHolder.update_series.setVisibility(View.VISIBLE);
        }
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copyType of "1" goes to vodNotPlay. Every other value, including "null" for a
                // missing key, goes to vodPlay.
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
     * Filled in onCreateViewHolder, so both layouts must contain all three ids.
     */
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
