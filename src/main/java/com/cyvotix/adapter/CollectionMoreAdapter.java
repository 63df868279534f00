/*
 * Binds a list of string-keyed maps to a RecyclerView of poster cards, each showing an image, a
 * name and an optional episode badge. The caller passes the list to the constructor and can later
 * swap it through update, which makes every visible card rebind. onCreateViewHolder inflates a
 * card and caches its three views in the holder. onBindViewHolder then fills them from the map at
 * that position and wires the image to MoviePlayUtils.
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

/**
 *
 * 收藏选集更多数量推荐adapter
 *
 */
public class CollectionMoreAdapter extends RecyclerView.Adapter<CollectionMoreAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, and must be non-null because getItemCount calls size on it.
     */
    private List<Map<String, Object>> dataList;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public CollectionMoreAdapter(Context context, List<Map<String, Object>> datalist) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataList = datalist;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public CollectionMoreAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.collection_more_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.movie_img);
        viewHolder.movieName = (TextView) view.findViewById(R.id.movie_name);
        viewHolder.update_series = (TextView) view.findViewById(R.id.update_series);
        return viewHolder;
    }

    /**
     * 刷新数据
     *
     * @param datalist
     */
    public void update(List<Map<String, Object>> datalist) {
        this.dataList = datalist;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 reports type 0 and every later row type 1, so RecyclerView recycles them in
        // separate pools even though their layout is identical.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(CollectionMoreAdapter.ViewHolder viewHolder, int position) {
        final Map<String, Object> resInfo = dataList.get(position);
        // Concatenation turns a missing or null value into the text "null"; a missing title is read as empty.
        String titleStr = StringHelper.convertToString(resInfo.get("title"));
        String image = "" + resInfo.get("imgUrl");
        Glide.with(context).load(image).placeholder(R.drawable.default_movie_3)
                .error(R.drawable.default_movie_3)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500).into(viewHolder.mImg);
        viewHolder.movieName.setText("" + resInfo.get("movieName"));
        // Both branches set visibility because holders are recycled: a badge shown for one row
        // must be hidden again when the view binds a row whose title is empty or exactly 1集全.
        // INVISIBLE keeps the badge's space.
        if (!titleStr.equals("") && !titleStr.equals("1集全")) {
            viewHolder.update_series.setText(titleStr);
            viewHolder.update_series.setVisibility(View.VISIBLE);
        } else {
            viewHolder.update_series.setVisibility(View.INVISIBLE);
        }
        // Each bind replaces the previous listener, so a recycled image acts on the map captured
        // here. copyType 1 with movieId 42 calls vodNotPlay(context, "42"); any other copyType,
        // including a missing one read as "null", calls vodPlay.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String copyType = "" + resInfo.get("copyType");
                String movieId = "" + resInfo.get("movieId");
                if (copyType.equals("1")) {
                    MoviePlayUtils.vodNotPlay(context, movieId);
                } else {
                    MoviePlayUtils.vodPlay(context, movieId);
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
