/*
 * Renders the discovery list, where each map supplies a thumbnail, a display name and a types
 * code. That code decides whether a more link appears and where taps lead. onBindViewHolder loads
 * or resets the image, sets the name, toggles the more link, then installs two click handlers that
 * read the same map again when tapped. The more link opens ActivityListActivity for type 1 and
 * SubjectListActivity for type 2. A row tap opens WebAppActivity or WebActivitiesActivity for type
 * 1, SubjectMoreActivity for type 2 and GoodsCardListActivity for type 3. Any other code starts
 * nothing.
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
import com.cyvotix.ui.goodsCard.GoodsCardListActivity;
import com.cyvotix.ui.subject.SubjectListActivity;
import com.cyvotix.ui.subject.SubjectMoreActivity;
import com.cyvotix.ui.web.WebActivitiesActivity;
import com.cyvotix.ui.web.WebAppActivity;
import com.cyvotix.utils.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FindListAdapter extends RecyclerView.Adapter<FindListAdapter.ViewHolder> {

    /**
     * Held by reference as given; getItemCount calls size on it, so it must be non-null.
     */
    private List<Map<String, Object>> dataList;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public FindListAdapter(Context context, List<Map<String, Object>> datalist) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataList = datalist;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public FindListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.activity_find_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.find_image = (ImageView) view.findViewById(R.id.find_image);
        viewHolder.layout_item = (LinearLayout) view.findViewById(R.id.layout_item);
        viewHolder.layout_more = (LinearLayout) view.findViewById(R.id.more_layout);
        viewHolder.title_name = (TextView) view.findViewById(R.id.show_name_txt);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FindListAdapter.ViewHolder viewHolder, int position) {
        // The map is final so both click handlers below can read it; they see its contents at tap
        // time, not at bind time.
        final Map<String, Object> map = dataList.get(position);
        //加载图片
        String thumb = "" + map.get("thumb");
        // When this check fails no load starts, so a recycled view is cleared and shows the
        // default image.
        if (StringHelper.isNotBlank(thumb)) {
            // The placeholder shows while loading and the error image shows if the load fails.
            // Both use the same default drawable as the else branch, so an empty and a broken
            // thumbnail look alike.
            Glide.with(context).load(thumb).placeholder(R.drawable.find_default_list)
                    .error(R.drawable.find_default_list)
                    .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                    .crossFade(500).into(viewHolder.find_image);
        } else {
            // Clearing first cancels any request still running from an earlier row, so it cannot
            // overwrite the default image set on the next line.
            Glide.clear(viewHolder.find_image);
            viewHolder.find_image.setImageResource(R.drawable.find_default_list);
        }
        viewHolder.title_name.setText("" + map.get("findName"));
        // Types "1" and "2" show the more link. Any other value, including a missing one read as
        // "null", sets GONE so the link takes no space. Every bind sets it again because views are
        // recycled.
        if ("1".equals("" + map.get("types"))) {
            viewHolder.layout_more.setVisibility(View.VISIBLE);
        } else if ("2".equals("" + map.get("types"))) {
            viewHolder.layout_more.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layout_more.setVisibility(View.GONE);
        }
        //更多点击事件
        viewHolder.layout_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals("" + map.get("types"))) {//跳转活动列表
                    Intent intent = new Intent();
                    intent.setClass(context, ActivityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if ("2".equals("" + map.get("types"))) {//跳转专题列表
                    Intent intent = new Intent();
                    intent.setClass(context, SubjectListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });
        //前往内容点击事件
        viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals("" + map.get("types"))) {
                    // openType is dereferenced directly, so it must be present. Only a String
                    // equal to "2" matches: a number 2 or any other value opens
                    // WebActivitiesActivity with openId instead. The web path also calls toString
                    // on showName, which therefore must be present.
                    if (map.get("openType").equals("2")) {
                        String url = "" + map.get("openUrl");
                        Intent intent = new Intent();
                        intent.setClass(context, WebAppActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", map.get("showName").toString());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, WebActivitiesActivity.class);
                        intent.putExtra("activityId", "" + map.get("openId"));
                        context.startActivity(intent);
                    }
                } else if ("2".equals("" + map.get("types"))) {
                    // For types 2 with showName Drama and openId 15, SubjectMoreActivity starts
                    // with title "Drama" and subjectId "15". Missing values arrive as "null".
                    Intent intent = new Intent();
                    intent.putExtra("title", "" + map.get("showName"));
                    intent.putExtra("subjectId", "" + map.get("openId"));
                    intent.setClass(context, SubjectMoreActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if ("3".equals("" + map.get("types"))) {//跳转卡券列表
                    // Type 3 opens the card list with no extras. Type 4 and any unknown code fall
                    // through and start nothing.
                    Intent intent = new Intent();
                    intent.setClass(context, GoodsCardListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if ("4".equals("" + map.get("types"))) {
                }
            }
        });
    }

    /**
     * Holds the four views looked up once in onCreateViewHolder, so each bind writes to them
     * without searching the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView find_image;
        TextView title_name;
        LinearLayout layout_more;
        LinearLayout layout_item;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
