/*
 * Binds a list of merchant maps to list rows, each showing a picture, name, rating, circle name
 * and distance, plus an optional nested list of sub-services with current prices and
 * struck-through old prices. Row views are recycled through a ViewHolder stored as the view's tag.
 * Each holder keeps its own nested adapter, which is created on first use and then handed the new
 * row's list. Tapping a row or any of its sub-services reports the same event to the activity and
 * opens MerchantDetailActivity with the row's MERCHANT_KEY as merchantId.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;
import com.bribetor.icity.widget.drawableratingbar.DrawableRatingBar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class CardsMerchantListAdapter extends BaseAdapter {
    private BaseActivity context;
    /**
     * Rows are keyed by upper-case field names such as MERCHANT_NAME and DISTANCE, plus a
     * sub_service_list entry. The list may be null, in which case getCount reports 0.
     */
    private List<Map<String, Object>> sourcelist;

    public CardsMerchantListAdapter(BaseActivity context, List<Map<String, Object>> sourcelist) {
        this.context = context;
        this.sourcelist = sourcelist;
    }

    @Override
    public int getCount() {
        return sourcelist != null ? sourcelist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sourcelist != null ? sourcelist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reached only for positions below getCount, so a null sourcelist never gets here.
        final Map<String, Object> map = sourcelist.get(position);
        ViewHolder holder = null;
        // Child views are looked up once per new row. A recycled row gets its holder back from the
        // tag, so every field below must be reset on each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_merchants_list_layout, null);
            holder = new ViewHolder();
            holder.merchantRl = (RelativeLayout) convertView.findViewById(R.id.merchant_rl);
            holder.merchantImgIv = (ImageView) convertView.findViewById(R.id.merchant_img_iv);
            holder.merchantNameTv = (TextView) convertView.findViewById(R.id.merchant_name_tv);
            holder.merchantGradeRb = (DrawableRatingBar) convertView.findViewById(R.id.merchant_grade_rb);
            holder.merchantAddressTv = (TextView) convertView.findViewById(R.id.merchant_address_tv);
            holder.merchantDistanceTv = (TextView) convertView.findViewById(R.id.merchant_distance_tv);
            holder.merchantSubLl = (LinearLayout) convertView.findViewById(R.id.merchant_sub_ll);
            holder.merchantSbuLv = (NoScrollListView) convertView.findViewById(R.id.merchant_sub_lv);
            holder.merchantMoreRl = (RelativeLayout) convertView.findViewById(R.id.merchant_more_rl);
            holder.merchantMoreTv = (TextView) convertView.findViewById(R.id.merchant_more_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String imgUrl = StringHelper.convertToString(map.get("MERCHANT_PIC"));
        // Glide shows default_image while loading and again if the load fails.
        Glide.with(context)
                .load(imgUrl)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .crossFade(500)
                .into(holder.merchantImgIv);
        holder.merchantNameTv.setText(StringHelper.convertToString(map.get("MERCHANT_NAME")));
        holder.merchantGradeRb.setRating(StringHelper.convertToInt(map.get("AVG_NUM")));
        holder.merchantGradeRb.setManually(false);
        holder.merchantAddressTv.setText(StringHelper.convertToString(map.get("CIRCLE_NAME")));

        // Distance is in km: below 1 km show meters, otherwise km with two decimals
        String sdis;
        float distence = StringHelper.convertToFloat(map.get("DISTANCE"));
        if (distence < 1){
            // The cast truncates toward zero, so 0.5 km shows as 500m.
            sdis = (int)(1000*distence) + "m";
        }else {
            // The pattern forces two fraction digits, so 12.3 prints as 12.30km and 3 as 3.00km.
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            String p = decimalFormat.format(distence);
            sdis = p + "km";
        }
        holder.merchantDistanceTv.setText(sdis);

        // A missing entry or an empty list hides the whole sub-service area.
        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("sub_service_list");
        // Hidden on every bind, so a recycled row never keeps it visible.
        holder.merchantMoreRl.setVisibility(View.GONE);
        if (list == null || list.size() == 0){
            holder.merchantSubLl.setVisibility(View.GONE);
        }else {
            holder.merchantSubLl.setVisibility(View.VISIBLE);
            // The nested adapter lives in the holder, so a recycled row reuses it and only swaps
            // in this row's list before redrawing.
            if (holder.adapter == null){
                holder.adapter = new MerchantSubListAdapter(list);
                holder.merchantSbuLv.setAdapter(holder.adapter);
            }else {
                holder.adapter.setSourceList(list);
                holder.adapter.notifyDataSetChanged();
            }
        }

        // Listeners are set anew on every bind so they capture this row's map; a recycled row
        // would otherwise open the merchant it showed before.
        holder.merchantRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.viewClick(context, "Event_Card__Merchat_Check");
                Intent intent = new Intent();
                intent.putExtra("merchantId", StringHelper.convertToString(map.get("MERCHANT_KEY")));
                intent.setClass(context, MerchantDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Any sub-service tap opens the same merchant detail as the row itself; the tapped
        // position is not used.
        holder.merchantSbuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                context.viewClick(context, "Event_Card__Merchat_Check");
                Intent intent = new Intent();
                intent.putExtra("merchantId", StringHelper.convertToString(map.get("MERCHANT_KEY")));
                intent.setClass(context, MerchantDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds one row's child views, found once and kept as the row's tag. The adapter field stays
     * null until a row with sub-services is bound.
     */
    private class ViewHolder{
        RelativeLayout merchantRl;
        ImageView merchantImgIv;
        TextView merchantNameTv;
        DrawableRatingBar merchantGradeRb;
        TextView merchantAddressTv;
        TextView merchantDistanceTv;
        LinearLayout merchantSubLl;
        NoScrollListView merchantSbuLv;
        RelativeLayout merchantMoreRl;
        TextView merchantMoreTv;

        MerchantSubListAdapter adapter;
    }

    /**
     * Adapter for one row's sub-services, holding the list by reference. setSourceList replaces
     * the list, and the caller then calls notifyDataSetChanged.
     */
    private class MerchantSubListAdapter extends BaseAdapter{
        private List<Map<String, Object>> list;

        public MerchantSubListAdapter(List<Map<String, Object>> sourceList) {
            list = sourceList;
        }

        public void setSourceList(List<Map<String, Object>> sourceList){
            list = sourceList;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String, Object> map = list.get(position);
            SbuViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_cards_sub_service_layout, null);
                holder = new SbuViewHolder();
                holder.oldPriceTv = (TextView) convertView.findViewById(R.id.old_price_tv);
                holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
                convertView.setTag(holder);
            } else {
                holder = (SbuViewHolder) convertView.getTag();
            }

            // Prices are stored in cents
            int price = StringHelper.convertToInt(map.get("SUB_SERVICE_PRICE"));
            int oldPrice = StringHelper.convertToInt(map.get("SUB_SERVICE_OLD_PRICE"));

            holder.nameTv.setText(StringHelper.convertToString(map.get("SUB_SERVICE_NAME")));
            // Dividing by 100 always gives an exact result, so 1990 shows as ¥19.9 and 2000 as
            // ¥20, with no padding to two decimals.
            holder.oldPriceTv.setText("¥"+ new BigDecimal(oldPrice).divide(new BigDecimal(100)).toString());
            holder.priceTv.setText("¥"+ new BigDecimal(price).divide(new BigDecimal(100)).toString());
            // OR-ing in the strike-through flag keeps the paint's other flags, and setting it
            // again on a recycled row changes nothing.
            holder.oldPriceTv.getPaint().setFlags(holder.oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            return convertView;
        }

        class SbuViewHolder{
            TextView oldPriceTv;
            TextView nameTv;
            TextView priceTv;
        }
    }
}
