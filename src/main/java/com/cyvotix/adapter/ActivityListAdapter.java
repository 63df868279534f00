/*
 * Binds a list of activity records, each a string-keyed map, to rows showing an image, a name and
 * how long the activity stays valid. onCreateViewHolder inflates a row and caches its views in a
 * ViewHolder. onBindViewHolder fills those views from the record at that position and attaches
 * click handlers to both the row and the image. A tap opens either an in-app web page or an
 * activity detail screen, depending on the record's type. It then logs the activity id through the
 * hosting ActivityListActivity, so the Context passed in must be that activity.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.ui.find.ActivityListActivity;
import com.cyvotix.ui.web.WebActivitiesActivity;
import com.cyvotix.ui.web.WebAppActivity;
import com.cyvotix.utils.TimeHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Rows read the keys imageUrl, activityName, endTime, type, activityUrl and activityId. The
     * list is kept by reference, so the item count always follows the caller's list.
     */
    private List<Map<String, Object>> dataList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * The inflater is built once from the context here so onCreateViewHolder can reuse it for
     * every row.
     */
    public ActivityListAdapter(Context context, List<Map<String, Object>> datalist) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.dataList = datalist;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Passing the parent with attachToRoot false lets the layout params resolve against the
        // RecyclerView while leaving attachment to the RecyclerView itself.
        View view = mInflater.inflate(R.layout.activity_item,
                viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Views are looked up once per holder, so rebinding a recycled holder only sets data and
        // skips findViewById.
        viewHolder.layout_item =(LinearLayout) view.findViewById(R.id.layout_item);
        viewHolder.act_image = (ImageView) view.findViewById(R.id.act_image);
        viewHolder.activityName = (TextView) view.findViewById(R.id.activity_name);
        viewHolder.validityPeriod = (TextView) view.findViewById(R.id.validity_period);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final Map<String, Object> mapInfo = dataList.get(position);

        // String concatenation turns a missing imageUrl into the text "null" rather than a null
        // reference; the error drawable then covers a load that cannot succeed.
        String thumbUrl = ""+mapInfo.get("imageUrl");

        // A corner radius and margin of 0 keep the corners square. The same default drawable is
        // shown while loading and on failure, and the image fades in over 500 ms.
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.default_find_list)// 使用Glide的placeholder()方法和error()方法，我们可以轻松地为图片的加载过程和加载失败的情况各自定制一张图
                .error(R.drawable.default_find_list)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.act_image);


        viewHolder.activityName.setText(""+mapInfo.get("activityName"));

        // dayNum is whatever TimeHelper.getDay returns for the record's endTime against the
        // current time.
        String endtime=""+mapInfo.get("endTime");
        String currentTime=TimeHelper.getCurrentTime();
        int dayNum=TimeHelper.getDay(endtime,currentTime);

        // More than 30 days shows the long-term label. Otherwise the count is shown, so 31 gives
        // the long-term label, while 5 gives "还剩5天" and 0 or a negative count is shown as is.
        if (dayNum>30){
            viewHolder.validityPeriod.setText("长期有效");
        }else {
            viewHolder.validityPeriod.setText("还剩"+dayNum+"天");
        }


        // type "2" opens WebAppActivity with activityUrl and activityName, and any other type
        // opens WebActivitiesActivity with activityId. Because equals and toString are called on
        // them directly, the record must contain type, and a type "2" record must also contain
        // activityUrl and activityName. After either launch, context is cast to
        // ActivityListActivity to log activityId, so activityId must be present too.
        viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapInfo.get("type").equals("2")){

                    String url=mapInfo.get("activityUrl").toString();

                    Intent intent = new Intent();
                    intent.setClass(context, WebAppActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", mapInfo.get("activityName").toString());
                    context.startActivity(intent);

                }else{
                    Intent intent = new Intent();
                    intent.setClass(context, WebActivitiesActivity.class);
                    // Here concatenation is used instead of toString, so a missing activityId
                    // reaches the detail screen as "null".
                    intent.putExtra("activityId",""+mapInfo.get("activityId"));
                    context.startActivity(intent);
                }

                ((ActivityListActivity) context).insertActivityLog(mapInfo.get("activityId").toString());
            }
        });

        // The image has its own listener because it takes the tap before the row sees it. This
        // copy repeats the row's routing and logging so both targets act the same.
        viewHolder.act_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapInfo.get("type").equals("2")){

                    String url=mapInfo.get("activityUrl").toString();

                    Intent intent = new Intent();
                    intent.setClass(context, WebAppActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", mapInfo.get("activityName").toString());
                    context.startActivity(intent);

                }else{
                    Intent intent = new Intent();
                    intent.setClass(context, WebActivitiesActivity.class);
                    intent.putExtra("activityId",""+mapInfo.get("activityId"));
                    context.startActivity(intent);
                }
                ((ActivityListActivity) context).insertActivityLog(mapInfo.get("activityId").toString());
            }
        });
    }

    /**
     * The four view fields are filled once in onCreateViewHolder and read on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout_item;
        ImageView act_image;
        TextView activityName;
        TextView validityPeriod;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
