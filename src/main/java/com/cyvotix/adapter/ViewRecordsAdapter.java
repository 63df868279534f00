/*
 * Shows watch records as a poster image and a movie name, one row per map. Tapping the poster
 * opens the movie through MoviePlayUtils, which chooses between vodNotPlay and vodPlay by
 * copyType. The list given to the constructor is kept by reference, and this adapter has no update
 * method to replace it.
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

public class ViewRecordsAdapter extends RecyclerView.Adapter<ViewRecordsAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> dataList;
    private Context context;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * The list is not copied and must not be null, because getItemCount calls size on it directly.
     */
    public ViewRecordsAdapter(Context context, List<Map<String, Object>> datats) {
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
        View view = mInflater.inflate(R.layout.user_view_records_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.user_view_records_item_image);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.user_view_records_item_text);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Map<String, Object> resInfo = dataList.get(position);
        // The poster comes from "movieImgUrl4". A missing key becomes the string "null", which
        // fails to load and shows recordandcollect_default.
        String thumbUrl = resInfo.get("movieImgUrl4") + "";
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.recordandcollect_default)
                .error(R.drawable.recordandcollect_default)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);

        viewHolder.mTxt.setText(resInfo.get("movieName") + "");
        // Only the image is clickable, not the whole row.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copyType of "1" selects vodNotPlay. Any other value, including a missing one
                // read as "null", selects vodPlay; for example, "2" plays through vodPlay.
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
     * Holds the image and name views found in onCreateViewHolder so each bind can reuse them.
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
