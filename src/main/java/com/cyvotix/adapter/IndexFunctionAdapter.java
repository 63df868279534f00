/*
 * Shows the home screen's function entries as image and label items and opens a different screen
 * for each one. onBindViewHolder reads the item's "openType" once and sets a click listener on the
 * image that dispatches on that string. "1" opens a video list, whose activity depends on
 * "haveChild"; "2" opens a programme list; "3" opens the goods list; "4" does nothing; "5" opens a
 * web page; "6" opens the World Cup screen. Any other value shows an upgrade prompt. "functionKey"
 * is passed as a different extra depending on which screen is opened.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.ui.goodsCard.GoodsCardListActivity;
import com.cyvotix.ui.subject.SubjectMoreActivity;
import com.cyvotix.ui.vod.VodListChildActivity;
import com.cyvotix.ui.vod.VodListIndexActivity;
import com.cyvotix.ui.vod.VodListTwoChildActivity;
import com.cyvotix.ui.web.WebAppActivity;
import com.cyvotix.ui.worldCup.WorldCupActivity;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class IndexFunctionAdapter extends RecyclerView.Adapter<IndexFunctionAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;
    /**
     * One map per function entry, read through "imageUrl", "openType", "showName", "functionKey",
     * "productCode", "searchWord", "haveChild" and "openUrl".
     */
    private List<Map<String, Object>> dataList;

    private Context context;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private LayoutInflater mInflater;

    public IndexFunctionAdapter(Context context, List<Map<String, Object>> datats) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dataList = datats;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.index_function_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.function_img);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.function_txt);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final Map<String, Object> resInfo = dataList.get(position);
        String thumbUrl = "" + resInfo.get("imageUrl");
        // Computed at bind time and captured as final, so each listener keeps this item's type. A
        // missing key becomes the text "null", which matches no branch and ends at the upgrade
        // prompt.
        final String openType = "" + resInfo.get("openType");
        Glide.with(context)
                .load(thumbUrl)
                .placeholder(R.drawable.index_product)
                .error(R.drawable.index_product)
                .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500)
                .into(viewHolder.mImg);
        viewHolder.mTxt.setText("" + resInfo.get("showName"));

        //点击事件
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openType.equals("1")) {
                    //点播节目
                    Intent intent = new Intent();
                    // "functionKey" means different things per type: it is sent as "columnId" here
                    // and as "subjectId" for type "2".
                    intent.putExtra("columnId", "" + resInfo.get("functionKey"));
                    intent.putExtra("productCode", "" + resInfo.get("productCode"));
                    intent.putExtra("title", "" + resInfo.get("showName"));

                    intent.putExtra("searchWord", "" + resInfo.get("searchWord"));
                    // "haveChild" set to "0" opens VodListIndexActivity and "1" opens
                    // VodListChildActivity. Any other value, including a missing one read as
                    // "null", opens VodListTwoChildActivity.
                    if (("" + resInfo.get("haveChild")).equals("0")) {
                        intent.setClass(context, VodListIndexActivity.class);
                    } else if (("" + resInfo.get("haveChild")).equals("1")) {
                        intent.setClass(context, VodListChildActivity.class);
                    } else {
                        intent.setClass(context, VodListTwoChildActivity.class);
                    }


                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity context.
                    // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing instance of
                    // the target in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (openType.equals("2")) {
                    //节目单
                    Intent intent = new Intent();
                    intent.putExtra("title", "" + resInfo.get("showName"));      //标题栏名字
                    intent.putExtra("subjectId", "" + resInfo.get("functionKey"));// 节目单id
                    intent.setClass(context, SubjectMoreActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                } else if (openType.equals("3")) {
                    //商品列表
                    Intent intent = new Intent();
                    // No extras are sent; GoodsCardListActivity gets nothing from this entry but
                    // the request to open.
                    intent.setClass(context, GoodsCardListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                } else if (openType.equals("4")) {
                    // 不处理

                } else if (openType.equals("5")) {
                    //webapp

                    Intent intent = new Intent();
                    intent.putExtra("title", "" + resInfo.get("showName"));      //标题栏名字
                    // "openUrl" is passed as text; a missing key arrives at WebAppActivity as
                    // "null".
                    intent.putExtra("url", "" + resInfo.get("openUrl"));
                    intent.setClass(context, WebAppActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (openType.equals("6")) {
                    //世界杯
                    Intent intent = new Intent();
                    // Unlike the other branches, this start sets no intent flags and sends no
                    // extras.
                    intent.setClass(context, WorldCupActivity.class);
                    context.startActivity(intent);
                }else {
                    // An unrecognised type asks the user to upgrade to the latest version, instead
                    // of ignoring the tap.
                    Toast.makeText(context, "请升级到最新版本!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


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
