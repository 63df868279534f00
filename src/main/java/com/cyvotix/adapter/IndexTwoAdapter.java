/*
 * Lays a flat list of movie records out as a two-column grid, where RecyclerView row p shows the
 * records at p*2 and p*2+1. getItemCount rounds the list size up to whole rows, and the right
 * column is set INVISIBLE when an odd-sized list leaves one record in the last row. Each column
 * takes its poster from imgUrl4 with the default_movie_2 placeholder, its name from showTitle, an
 * optional episode label from title and a badge from one shared CheckMoneyAndOrder. A tap on the
 * poster goes to MoviePlayUtils, chosen by copyType. update empties the old list, switches to the
 * new one and redraws.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.utils.CheckMoneyAndOrder;
import com.cyvotix.utils.MoviePlayUtils;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 列表适配器
 */

public class IndexTwoAdapter extends RecyclerView.Adapter<IndexTwoAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the constructor's list is the same object that update later empties.
     */
    private List<Map<String, Object>> dataList;
    /**
     * A single checker is shared by both columns of every row.
     */
    private CheckMoneyAndOrder checkMoneyAndOrder = new CheckMoneyAndOrder();

    public IndexTwoAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = dataList;

    }

    //define interface
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        // Replaces any earlier callback; a null argument is simply stored.
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void update(List<Map<String, Object>> dataList){
        // The list held until now is emptied in place before the new reference is stored, so any
        // other code holding that list sees it empty. Passing in the list that is already held
        // therefore leaves the adapter with zero rows.
        this.dataList.clear();
        this.dataList=dataList;
        // Rebinds all rows and recomputes the count from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Ceiling of size divided by 2. For example, 5 records give 5 % 2 = 1, so 5 / 2 + 1 = 3
        // rows; 4 records give 2 rows, and 0 records give 0 rows.
        return dataList.size() % 2 == 0 ? dataList.size() / 2 : dataList.size() / 2 + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.activity_index_twoitem, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg_left = (ImageView) view.findViewById(R.id.movie_img_left);
        viewHolder.movieName_left = (TextView) view.findViewById(R.id.movie_name_left);
        viewHolder.update_series_left = (TextView) view.findViewById(R.id.update_series_left);
        viewHolder.isFree_left = (ImageView) view.findViewById(R.id.img_isfree_left);

        // Only the right column has a container field, because only it can be missing from a row.
        viewHolder.layoutright = (LinearLayout) view.findViewById(R.id.layout_right);
        viewHolder.mImg_right = (ImageView) view.findViewById(R.id.movie_img_right);
        viewHolder.movieName_right = (TextView) view.findViewById(R.id.movie_name_right);
        viewHolder.update_series_right = (TextView) view.findViewById(R.id.update_series_right);
        viewHolder.isFree_right = (ImageView) view.findViewById(R.id.img_isfree_right);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Index p*2 always exists, because every counted row starts with a record; with 5 records,
        // row 2 uses index 4.
        final Map<String, Object> resInfoleft = dataList.get(position * 2);

        // Reads imgUrl4, not imgUrl as the three-column grid does, with default_movie_2 as both
        // placeholder and error image; a missing key reaches Glide as the text "null".
        Glide.with(context).load(resInfoleft.get("imgUrl4") + "")
                .placeholder(R.drawable.default_movie_2)
                .error(R.drawable.default_movie_2)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg_left);
        // The name comes from "showTitle". In the title check below, an empty or missing value or "1集全" hides
        // the episode label.
        viewHolder.movieName_left.setText(resInfoleft.get("showTitle") + "");

        //如果没有更新集数或者完结，隐藏更新集数这一栏
        if (resInfoleft.get("title") == null || (resInfoleft.get("title") + "").equals("") || (resInfoleft.get("title") + "").equals("1集全")) {
            // The null test comes first, because concatenation alone would turn a missing title
            // into the visible text "null".
            viewHolder.update_series_left.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.update_series_left.setText(resInfoleft.get("title") + "");
            viewHolder.update_series_left.setVisibility(View.VISIBLE);
        }

        //该影片下价格为0，则说明免费
        if (checkMoneyAndOrder.checkMoney(resInfoleft.get("productCode") + "") == 0) {
            viewHolder.isFree_left.setVisibility(View.VISIBLE);
            viewHolder.isFree_left.setBackgroundResource(R.drawable.mianfei);
        } else {//不为零则说明付费影片，检查是否已订购
            if (checkMoneyAndOrder.checkFlag(resInfoleft.get("productCode") + "", context)) {
                viewHolder.isFree_left.setVisibility(View.VISIBLE);
                viewHolder.isFree_left.setBackgroundResource(R.drawable.yidinggou);
            } else {
                // Hidden so a recycled holder does not keep a badge from its previous record.
                viewHolder.isFree_left.setVisibility(View.GONE);
            }
        }

        // The listener captures this bind's left record; only the exact copyType "1" goes to
        // vodNotPlay.
        viewHolder.mImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String copyType = resInfoleft.get("copyType") + "";
                String movieId = resInfoleft.get("movieId") + "";
                if (copyType.equals("1")) {
                    MoviePlayUtils.vodNotPlay(context, movieId);
                } else {
                    MoviePlayUtils.vodPlay(context, movieId);
                }
            }
        });
        // With 5 records, row 2 checks 2*2+1 = 5 >= 5, so the right column goes INVISIBLE and
        // keeps its width, and the single poster stays on the left.
        if ((position * 2 + 1) >= dataList.size()) {
            viewHolder.layoutright.setVisibility(View.INVISIBLE);
        } else {
            // Restored on every bind, because a recycled holder may come from a last row whose
            // right column was hidden.
            viewHolder.layoutright.setVisibility(View.VISIBLE);
            final Map<String, Object> resInforight = dataList.get(position * 2 + 1);
            Glide.with(context).load(resInforight.get("imgUrl4") + "")
                    .placeholder(R.drawable.default_movie_2)
                    .error(R.drawable.default_movie_2)
                    .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                    .crossFade(500)
                    .into(viewHolder.mImg_right);
            viewHolder.movieName_right.setText(resInforight.get("showTitle") + "");

            //如果没有更新集数或者完结，隐藏更新集数这一栏
            if (resInforight.get("title") == null || (resInforight.get("title") + "").equals("") || (resInforight.get("title") + "").equals("1集全")) {
                viewHolder.update_series_right.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.update_series_right.setText(resInforight.get("title") + "");
                viewHolder.update_series_right.setVisibility(View.VISIBLE);
            }

            //该影片下价格为0，则说明免费
            if (checkMoneyAndOrder.checkMoney(resInforight.get("productCode") + "") == 0) {
                viewHolder.isFree_right.setVisibility(View.VISIBLE);
                viewHolder.isFree_right.setBackgroundResource(R.drawable.mianfei);
            } else {//不为零则说明付费影片，检查是否已订购
                if (checkMoneyAndOrder.checkFlag(resInforight.get("productCode") + "", context)) {
                    viewHolder.isFree_right.setVisibility(View.VISIBLE);
                    viewHolder.isFree_right.setBackgroundResource(R.drawable.yidinggou);
                } else {
                    viewHolder.isFree_right.setVisibility(View.GONE);
                }
            }
            // The listener captures the right record and replaces any listener from an earlier
            // bind.
            viewHolder.mImg_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String copyType = resInforight.get("copyType") + "";
                    String movieId = resInforight.get("movieId") + "";
                    if (copyType.equals("1")) {
                        MoviePlayUtils.vodNotPlay(context, movieId);
                    } else {
                        MoviePlayUtils.vodPlay(context, movieId);
                    }
                }
            });
        }
    }

    //define viewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The only container field, used to hide the right column in a short last row.
         */
        LinearLayout layoutright;

        ImageView mImg_left;
        TextView movieName_left;
        TextView update_series_left;
        TextView profileName_left;
        ImageView isFree_left;

        ImageView mImg_right;
        TextView movieName_right;
        TextView update_series_right;
        TextView profileName_right;
        ImageView isFree_right;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
