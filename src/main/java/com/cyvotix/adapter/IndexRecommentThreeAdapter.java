/*
 * Binds a flat list of movie records, one map per row, into a RecyclerView whose rows each show a
 * poster, a name, optional remarks, an optional episode label and a price badge.
 * onCreateViewHolder inflates the row layout and caches its child views in the holder.
 * onBindViewHolder reads string keys from the map at that position to fill them. One
 * CheckMoneyAndOrder instance picks the badge for every row, and tapping the poster opens the
 * movie through MoviePlayUtils, chosen by the record's copyType.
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
import com.cyvotix.utils.CheckMoneyAndOrder;
import com.cyvotix.utils.MoviePlayUtils;
import com.cyvotix.utils.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 列表适配器
 */

public class IndexRecommentThreeAdapter extends RecyclerView.Adapter<IndexRecommentThreeAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Stored by reference, so the row count and every bind read the caller's list directly;
     * changes to it need a notify call before the RecyclerView sees them.
     */
    private List<Map<String, Object>> dataList;
    /**
     * One checker serves all rows, and each bind calls checkMoney, and sometimes checkFlag, again
     * for that row's productCode.
     */
    private CheckMoneyAndOrder checkMoneyAndOrder = new CheckMoneyAndOrder();

    public IndexRecommentThreeAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;

    }

    //define interface
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Replaces any earlier callback; a null argument is simply stored.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        // One row per map, so an empty list gives an empty RecyclerView.
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still lets the layout's size parameters apply.
        View view = mInflater.inflate(R.layout.activity_index_recomment_threeitem, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The child views are looked up once here, so the frequent rebinds during scrolling never
        // call findViewById.
        viewHolder.mImg = (ImageView) view.findViewById(R.id.movie_img);
        viewHolder.movieName = (TextView) view.findViewById(R.id.movie_name);
        viewHolder.update_series = (TextView) view.findViewById(R.id.update_series);
        viewHolder.isFree = (ImageView) view.findViewById(R.id.img_isfree);
        viewHolder.profileName = (TextView) view.findViewById(R.id.profile_name);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Declared final so the poster's click listener can capture this row's record; that
        // listener is replaced on every bind, so a recycled holder never opens an older record.
        final Map<String, Object> resInfo = dataList.get(position);
        // Concatenating with "" turns a missing key or null value into the text "null", not an
        // empty string; a missing title or remarks is read as an empty string.
        final String url = resInfo.get("imgUrl") + "";
        // This title feeds the episode label. An empty value or "1集全" hides the label; anything
        // else is shown.
        String title = StringHelper.convertToString(resInfo.get("title"));

        // The same drawable serves as placeholder and error image, and Glide fades the poster in
        // over 500 ms; the corner transformation is given a radius and margin of 0.
        Glide.with(context).load(url)
                .placeholder(R.drawable.default_movie_3)
                .error(R.drawable.default_movie_3)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);
        viewHolder.movieName.setText(resInfo.get("movieName") + "");
        String profileName = StringHelper.convertToString(resInfo.get("remarks"));
        // Remarks use GONE, so an empty remark frees its space, while the episode label below uses
        // INVISIBLE and keeps its slot; the VISIBLE call in the else branch undoes a GONE left
        // behind by a recycled holder.
        if (profileName == null || profileName.equals("")) {
            viewHolder.profileName.setVisibility(View.GONE);
        } else {
            viewHolder.profileName.setText(profileName);
            viewHolder.profileName.setVisibility(View.VISIBLE);
        }
        //如果没有更新集数或者完结，隐藏更新集数这一栏
        if (!(title.equals("")) && !title.equals("1集全")) {
            viewHolder.update_series.setText(title);
            viewHolder.update_series.setVisibility(View.VISIBLE);
        } else {
            viewHolder.update_series.setVisibility(View.INVISIBLE);
        }
        //该影片下价格为0，则说明免费
        if (checkMoneyAndOrder.checkMoney(resInfo.get("productCode") + "") == 0) {
            viewHolder.isFree.setVisibility(View.VISIBLE);
            viewHolder.isFree.setBackgroundResource(R.drawable.mianfei);
        } else {//不为零则说明付费影片，检查是否已订购
            if (checkMoneyAndOrder.checkFlag(resInfo.get("productCode") + "", context)) {
                viewHolder.isFree.setVisibility(View.VISIBLE);
                viewHolder.isFree.setBackgroundResource(R.drawable.yidinggou);
            } else {
                // Hidden rather than left alone, so a recycled holder never shows a badge from the
                // record it held before.
                viewHolder.isFree.setVisibility(View.GONE);
            }
        }
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String copyType = resInfo.get("copyType") + "";
                String movieId = resInfo.get("movieId") + "";
                // Only the exact string "1" goes to vodNotPlay; a missing copyType becomes "null"
                // and, like any other value, goes to vodPlay.
                if (copyType.equals("1")) {
                    MoviePlayUtils.vodNotPlay(context, movieId);
                } else {
                    MoviePlayUtils.vodPlay(context, movieId);
                }
            }
        });
    }

    //define viewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled in onCreateViewHolder, not by the constructor, so a holder built any other way
         * has null views.
         */
        ImageView mImg;
        TextView movieName;
        TextView profileName;
        TextView update_series;
        ImageView isFree;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
