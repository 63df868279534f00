/*
 * Shows product categories as RecyclerView rows, each with a title and its goods laid out two per
 * row. onBindViewHolder sets the category name, clears the row's goods container and pairs up the
 * entries of "goodsList". insertChildRes inflates one two-column row for each pair and wires each
 * visible cell to viewClick. viewClick wraps the tapped goods map in a SerializableHashMap and
 * starts GoodsCardActivity with it under the "goodsInfo" extra. The category list is kept by
 * reference, so getItemCount always reads the caller's current list.
 */
package com.cyvotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.ui.goodsCard.GoodsCardActivity;
import com.cyvotix.utils.SerializableHashMap;
import com.cyvotix.utils.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GoodsCardListAdapter extends RecyclerView.Adapter<GoodsCardListAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;
    private LayoutInflater mInflater;

    /**
     * One map per category, read through the keys "className" and "goodsList", where "goodsList"
     * holds one map per product; the caller's list is stored as is, not copied.
     */
    private List<Map<String, Object>> dataList;

    /**
     * Needed by insertChildRes for inflating and by Glide for image loads, and used by viewClick
     * to start the detail screen.
     */
    private Context context;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public GoodsCardListAdapter(Context context, List<Map<String, Object>> datalist) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        dataList = datalist;
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the RecyclerView's layout params to
        // the row while leaving the attaching to the RecyclerView.
        View convertView = mInflater.inflate(R.layout.goods_card_group, viewGroup, false);
        ViewHolder holder = new ViewHolder(convertView);

        holder.group_title = (TextView) convertView.findViewById(R.id.group_title);     //分类名

        holder.group_layout = (RelativeLayout) convertView.findViewById(R.id.group_layout);     //分类布局

        holder.childsLayout = (LinearLayout) convertView.findViewById(R.id.childListLayout);   //分类所有商品布局

        holder.groupline = convertView.findViewById(R.id.groupline);    //分类底部布局

        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // "className" must be present, because toString is called on it directly and a null value
        // would throw.
        Map<String, Object> resInfo = dataList.get(position);
        viewHolder.group_title.setText(resInfo.get("className").toString());     //分类名

        // Holders are recycled, so the goods rows of whichever category this holder showed before
        // must be removed; otherwise new rows would be appended after the old ones.
        viewHolder.childsLayout.removeAllViews();

        List<Map<String, Object>> resInfochild;
        if (resInfo.get("goodsList") != null) {
            resInfochild = (List<Map<String, Object>>) resInfo.get("goodsList");
            if (resInfochild != null && resInfochild.size() > 0) {
                viewHolder.childsLayout.setVisibility(View.VISIBLE);
                Map<String, Object> leftitem;
                Map<String, Object> rigthitem;
                // 每行放两个商品
                for (int i = 0; i < resInfochild.size(); ) {
                    leftitem = resInfochild.get(i);
                    i++;
                    rigthitem = null;
                    if (i < resInfochild.size()) {
                        rigthitem = resInfochild.get(i);
                        i++;
                    }
                    insertChildRes(viewHolder.childsLayout, leftitem, rigthitem, position % 2);
                }

            } else {
                viewHolder.childsLayout.setVisibility(View.GONE);
            }
        }

        // Only the last category hides its bottom divider. Both branches set the visibility
        // because a recycled holder may have hidden it earlier.
        if (position == getItemCount() - 1) {
            viewHolder.groupline.setVisibility(View.GONE);
        } else {
            viewHolder.groupline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one row from a required left item and an optional right item (null when the category
     * has an odd count), then appends it to parentView.
     */
    private void insertChildRes(LinearLayout parentView, final Map<String, Object> leftitem, final Map<String, Object> rightitem, int layoutindex) {


        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // With a null root, the row's own layout_* attributes are not applied; addView at the end
        // gives it the LinearLayout's default params.
        View viewOrder = inflater.inflate(R.layout.goods_card_2_item, null);

        ImageView left_GoodsImage = (ImageView) viewOrder.findViewById(R.id.left_GoodsImage);   // 商品图片
        TextView goods_name_left = (TextView) viewOrder.findViewById(R.id.goods_name_left); //商品名称
        TextView goods_price_left = (TextView) viewOrder.findViewById(R.id.goods_price_left); //商品价格

        RelativeLayout left_layout = (RelativeLayout) viewOrder.findViewById(R.id.left_layout);
        // Concatenating with "" keeps a null value from throwing: a missing key becomes the text
        // "null" instead.
        String thumbUrl = "" + leftitem.get("imageUrl");
        if (StringHelper.isNotBlank(thumbUrl)) {
            Glide.with(context)
                    .load(thumbUrl)
                    .placeholder(R.drawable.default_goods_card)
                    .error(R.drawable.default_goods_card)
                    .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                    .crossFade(500)
                    .into(left_GoodsImage);
        }
        goods_name_left.setText("" + leftitem.get("goodsName"));
        // A price ending in ".00" or ".0" is cut at its first dot. For example "25.00" and "25.0"
        // both show as "¥25", while "25.50" stays "¥25.50".
        if (leftitem.get("price") != null && !leftitem.get("price").toString().isEmpty()) {
            String goodsPrice = "" + leftitem.get("price");
            if (goodsPrice.endsWith(".00") || goodsPrice.endsWith(".0")) {
                goodsPrice = goodsPrice.substring(0, goodsPrice.indexOf("."));
            }
            goods_price_left.setText("¥" + goodsPrice);
            goods_price_left.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the price's space in the layout when there is no
            // price.
            goods_price_left.setVisibility(View.INVISIBLE);
        }

        // leftitem is final, so each listener keeps the map it was built with.
        left_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewClick(leftitem);
            }
        });


        RelativeLayout right_layout = (RelativeLayout) viewOrder.findViewById(R.id.right_layout);
        if (rightitem == null) {
            // INVISIBLE keeps the empty right cell's space in the row rather than removing it.
            right_layout.setVisibility(View.INVISIBLE);
        } else {
            right_layout.setVisibility(View.VISIBLE);
            ImageView right_GoodsImage = (ImageView) viewOrder.findViewById(R.id.right_GoodsImage);

            TextView goods_name_right = (TextView) viewOrder.findViewById(R.id.goods_name_right);

            TextView goods_price_right = (TextView) viewOrder.findViewById(R.id.goods_price_right);


            thumbUrl = "" + rightitem.get("imageUrl");
            if (StringHelper.isNotBlank(thumbUrl)) {
                Glide.with(context)
                        .load(thumbUrl)
                        .placeholder(R.drawable.default_goods_card)
                        .error(R.drawable.default_goods_card)
                        .bitmapTransform(new RoundedCornersTransformation(context, 0, 0, RoundedCornersTransformation.CornerType.ALL))
                        .crossFade(500)
                        .into(right_GoodsImage);
            }
            goods_name_right.setText("" + rightitem.get("goodsName"));
            if (rightitem.get("price") != null && !rightitem.get("price").toString().isEmpty()) {
                String goodsPrice = "" + rightitem.get("price");
                if (goodsPrice.endsWith(".00") || goodsPrice.endsWith(".0")) {
                    goodsPrice = goodsPrice.substring(0, goodsPrice.indexOf("."));
                }
                goods_price_right.setText("¥" + goodsPrice);
                goods_price_right.setVisibility(View.VISIBLE);
            } else {
                goods_price_right.setVisibility(View.INVISIBLE);
            }

            right_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewClick(rightitem);
                }
            });
        }
        parentView.addView(viewOrder);
    }

    /**
     * Bundle extras must be Serializable or Parcelable, so the map is wrapped in
     * SerializableHashMap before it is stored. FLAG_ACTIVITY_NEW_TASK lets the start succeed from
     * a non-activity context. FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
     * GoodsCardActivity in the task.
     */
    public void viewClick(Map<String, Object> goodsitem) {
        Intent intent = new Intent();
        intent.setClass(context, GoodsCardActivity.class);

        SerializableHashMap myMap = new SerializableHashMap();
        myMap.setMap(goodsitem);

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("goodsInfo", myMap);               //传递商品信息map对象过去
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }


    /**
     * The fields are filled by onCreateViewHolder, not by this constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView group_title; //分类名
        RelativeLayout group_layout; //分类布局

        LinearLayout childsLayout; //所有商品布局
        View groupline;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
