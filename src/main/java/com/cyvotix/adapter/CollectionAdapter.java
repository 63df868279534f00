/*
 * Shows the user's collected movies as a poster with a name beneath it. onCreateViewHolder
 * inflates each cell and caches its image and text views. onBindViewHolder loads the poster from
 * the record's movieImgUrl4 and sets movieName. Tapping the poster hands movieId to
 * MoviePlayUtils, which opens the movie either without playback or with it, depending on copyType.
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

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Each map is one collected movie, read by the keys movieImgUrl4, movieName, copyType and
     * movieId.
     */
    private List<Map<String, Object>> dataList;
    private LayoutInflater mInflater;
    private Context context;

    public CollectionAdapter(Context context, List<Map<String, Object>> datats) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = datats;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.user_collection_item,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Both views are looked up once here, so a recycled cell only needs new data on bind.
        viewHolder.mImg = (ImageView) view.findViewById(R.id.user_collection_item_image);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.user_collection_item_text);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final Map<String, Object> resInfo = dataList.get(position);

        // Concatenation yields "null" for a missing URL, which leaves the default drawable in
        // place.
        String thumbUrl = ""+resInfo.get("movieImgUrl4");

        // A radius and margin of 0 keep the poster's corners square. The same default image is
        // used while loading and on failure, faded in over 500 ms.
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.recordandcollect_default)// 使用Glide的placeholder()方法和error()方法，我们可以轻松地为图片的加载过程和加载失败的情况各自定制一张图
                .error(R.drawable.recordandcollect_default)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);
        viewHolder.mTxt.setText(""+resInfo.get("movieName"));

        // Only the poster responds to taps; the name text has no listener.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values go through concatenation, so a missing copyType becomes "null",
                // which fails the "1" check and selects vodPlay.
                String type = ""+resInfo.get("copyType");
                String movieId = ""+resInfo.get("movieId");

                // copyType "1" opens the movie through vodNotPlay; every other value, including a
                // missing one, goes to vodPlay.
                if (type.equals("1")){
                    MoviePlayUtils.vodNotPlay(context,movieId );
                }else {
                    MoviePlayUtils.vodPlay(context, movieId);
                }

            }
        });
    }

    /**
     * mImg and mTxt are set in onCreateViewHolder and read on every bind.
     */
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
