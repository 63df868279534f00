/*
 * Lays a flat list of movie records out as a grid of three columns, where each RecyclerView row
 * holds up to three records in a row. Row p shows the records at p*3, p*3+1 and p*3+2.
 * getItemCount rounds the list size up to whole rows, and onBindViewHolder sets the center or
 * right column INVISIBLE when the list ends partway through the last row. Each column takes its
 * poster from imgUrl, its name from showTitle, an episode label from title and a badge from one
 * shared CheckMoneyAndOrder, and a tap on the poster opens the movie through MoviePlayUtils,
 * chosen by copyType. update swaps in a new list and rebinds everything.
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

public class IndexThreeAdapter extends RecyclerView.Adapter<IndexThreeAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Read by both getItemCount and every bind; the index arithmetic only holds if the list does
     * not change between them without a notify call.
     */
    private List<Map<String, Object>> dataList;
    /**
     * A single checker is shared by all three columns of every row.
     */
    private CheckMoneyAndOrder checkMoneyAndOrder = new CheckMoneyAndOrder();

    public IndexThreeAdapter(Context context, List<Map<String, Object>> dataList) {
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
        // Ceiling of size divided by 3. For example, 7 records give 7 % 3 = 1, so 7 / 3 + 1 = 3
        // rows; 6 records give exactly 2 rows, and 0 records give 0 rows.
        return dataList.size() % 3 == 0 ? dataList.size() / 3 : dataList.size() / 3 + 1;
    }

    /**
     * Stores the new list by reference and then calls notifyDataSetChanged, so the row count is
     * recomputed and every visible row is rebound; the old list object is not touched.
     */
    public void update(List<Map<String, Object>> dataList){
        this.dataList=dataList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.activity_index_threeitem, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // All twelve child views are found once per holder, not on every bind.
        viewHolder.mImg_left = (ImageView) view.findViewById(R.id.movie_img_left);
        viewHolder.movieName_left = (TextView) view.findViewById(R.id.movie_name_left);
        viewHolder.update_series_left = (TextView) view.findViewById(R.id.update_series_left);
        viewHolder.isFree_left = (ImageView) view.findViewById(R.id.img_isfree_left);

        // Only the center and right columns get a container field, because only those two can be
        // missing in the last row.
        viewHolder.layoutcenter = (LinearLayout) view.findViewById(R.id.layout_center);
        viewHolder.mImg_center = (ImageView) view.findViewById(R.id.movie_img_center);
        viewHolder.movieName_center = (TextView) view.findViewById(R.id.movie_name_center);
        viewHolder.update_series_center = (TextView) view.findViewById(R.id.update_series_center);
        viewHolder.isFree_center = (ImageView) view.findViewById(R.id.img_isfree_center);

        viewHolder.layoutright = (LinearLayout) view.findViewById(R.id.layout_right);
        viewHolder.mImg_right = (ImageView) view.findViewById(R.id.movie_img_right);
        viewHolder.movieName_right = (TextView) view.findViewById(R.id.movie_name_right);
        viewHolder.update_series_right = (TextView) view.findViewById(R.id.update_series_right);
        viewHolder.isFree_right = (ImageView) view.findViewById(R.id.img_isfree_right);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Index p*3 is always below the list size, because getItemCount counts a row only if it
        // starts with a record; in row 2 of a 7-record list, this is index 6.
        final Map<String, Object> resInfoleft = dataList.get(position * 3);

        // Placeholder and error share one drawable; a missing imgUrl reaches Glide as the text
        // "null".
        Glide.with(context).load(resInfoleft.get("imgUrl") + "")
                .placeholder(R.drawable.default_movie_3)
                .error(R.drawable.default_movie_3)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg_left);
        // The name comes from "showTitle". The title check below treats an empty or missing value or "1集全" as
        // "hide the episode label".
        viewHolder.movieName_left.setText(resInfoleft.get("showTitle") + "");

        //如果没有更新集数或者完结，隐藏更新集数这一栏
        if (resInfoleft.get("title") == null || (resInfoleft.get("title") + "").equals("") || (resInfoleft.get("title") + "").equals("1集全")) {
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
                // Hidden so that a recycled holder does not keep the badge of the record it showed
                // before.
                viewHolder.isFree_left.setVisibility(View.GONE);
            }
        }

        // The listener captures this bind's left record and replaces the one set on an earlier
        // bind.
        viewHolder.mImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String copyType = resInfoleft.get("copyType") + "";
                String movieId = resInfoleft.get("movieId") + "";
                // Only the exact string "1" goes to vodNotPlay; "null" and every other value go to
                // vodPlay.
                if (copyType.equals("1")) {
                    MoviePlayUtils.vodNotPlay(context, movieId);
                } else {
                    MoviePlayUtils.vodPlay(context, movieId);
                }
            }
        });
        // With 7 records, row 2 checks 2*3+1 = 7 >= 7, so the center column goes INVISIBLE and
        // keeps its width, and the left poster stays in its usual place.
        if ((position * 3 + 1) >= dataList.size()) {
            viewHolder.layoutcenter.setVisibility(View.INVISIBLE);
        } else {
            // Set back to VISIBLE on every bind, because a recycled holder may arrive with this
            // column hidden from a short last row.
            viewHolder.layoutcenter.setVisibility(View.VISIBLE);
            // This index is only read after the bound check above, so it is always within the
            // list.
            final Map<String, Object> resInfocenter = dataList.get(position * 3 + 1);
            Glide.with(context).load(resInfocenter.get("imgUrl") + "")
                    .placeholder(R.drawable.default_movie_3)
                    .error(R.drawable.default_movie_3)
                    .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                    .crossFade(500)
                    .into(viewHolder.mImg_center);
            viewHolder.movieName_center.setText(resInfocenter.get("showTitle") + "");

            //如果没有更新集数或者完结，隐藏更新集数这一栏
            if (resInfocenter.get("title") == null || (resInfocenter.get("title") + "").equals("") || (resInfocenter.get("title") + "").equals("1集全")) {
                viewHolder.update_series_center.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.update_series_center.setText(resInfocenter.get("title") + "");
                viewHolder.update_series_center.setVisibility(View.VISIBLE);
            }

            //该影片下价格为0，则说明免费
            if (checkMoneyAndOrder.checkMoney(resInfocenter.get("productCode") + "") == 0) {
                viewHolder.isFree_center.setVisibility(View.VISIBLE);
                viewHolder.isFree_center.setBackgroundResource(R.drawable.mianfei);
            } else {//不为零则说明付费影片，检查是否已订购
                if (checkMoneyAndOrder.checkFlag(resInfocenter.get("productCode") + "", context)) {
                    viewHolder.isFree_center.setVisibility(View.VISIBLE);
                    viewHolder.isFree_center.setBackgroundResource(R.drawable.yidinggou);
                } else {
                    viewHolder.isFree_center.setVisibility(View.GONE);
                }
            }

            // The listener captures the center record, so each column opens its own movie.
            viewHolder.mImg_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String copyType = resInfocenter.get("copyType") + "";
                    String movieId = resInfocenter.get("movieId") + "";
                    if (copyType.equals("1")) {
                        MoviePlayUtils.vodNotPlay(context, movieId);
                    } else {
                        MoviePlayUtils.vodPlay(context, movieId);
                    }
                }
            });
        }
        // Checked separately from the center column, but the right column's index is one higher,
        // so the right column is always hidden when the center one is. With 8 records, row 2 shows
        // indexes 6 and 7 and hides the right column because 8 >= 8.
        if ((position * 3 + 2) >= dataList.size()) {
            viewHolder.layoutright.setVisibility(View.INVISIBLE);
        } else {
            // Restored on every bind for the same recycling reason as the center column.
            viewHolder.layoutright.setVisibility(View.VISIBLE);
            final Map<String, Object> resInforight = dataList.get(position * 3 + 2);
            Glide.with(context).load(resInforight.get("imgUrl") + "")
                    .placeholder(R.drawable.default_movie_3)
                    .error(R.drawable.default_movie_3)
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

            // The listener captures the right record and replaces any listener left by an earlier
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
         * Containers only for the two columns that can be hidden; the left column's views are set
         * directly.
         */
        LinearLayout layoutcenter;
        LinearLayout layoutright;

        ImageView mImg_left;
        TextView movieName_left;
        TextView update_series_left;
        ImageView isFree_left;

        ImageView mImg_center;
        TextView movieName_center;
        TextView update_series_center;
        ImageView isFree_center;

        ImageView mImg_right;
        TextView movieName_right;
        TextView update_series_right;
        ImageView isFree_right;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
