/*
 * Adapts a mixed list of discount, coupon, card-service and load-more objects for a ListView,
 * choosing the row layout from each item's runtime type. getView tests the types in order and
 * inflates a fresh view on every call, ignoring convertView, then fills one or more TextViews from
 * the item. Load-more rows are the only ones given a click handler, which hands the row's
 * father_position and text to the NestingListviewItemClickListener passed in at construction. The
 * list is held by reference, so getCount follows later changes the caller makes to it.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * These view fields are overwritten on each getView call, so after a pass they refer only to
     * the last row built of each kind, not to every visible row.
     */
    private View item_hui;
    private View item_juan;
    private View item_text;
    private View item_card;
    private TextView hui_content_tv;
    private TextView juan_content_tv;
    private TextView juan_tv;
    private TextView juan_myTv;
    private TextView card_content_tv;
    private TextView item_03_tv;
    private ArrayList<Object> objects_list;
    private NestingListviewItemClickListener nestingListviewItemClickListener;

    public ItemAdapter(Context context, ArrayList<Object> objects_list, NestingListviewItemClickListener elistViewClick) {
        this.context = context;
        this.objects_list = objects_list;
        this.nestingListviewItemClickListener = elistViewClick;
    }

    @Override
    public int getCount() {
        return objects_list.size();
    }

    @Override
    public Object getItem(int position) {
        return objects_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed ahead of
        // a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object object = objects_list.get(position);
        if (object instanceof DiscountsInformaiton) {//满减
            // Inflated anew each time with no parent, so scrolling builds a new row view rather
            // than filling convertView.
            item_hui = LayoutInflater.from(context).inflate(R.layout.business_coupon_item_01, null);
            hui_content_tv = (TextView) item_hui.findViewById(R.id.hui_content_tv);
            DiscountsInformaiton dif = (DiscountsInformaiton) object;
            hui_content_tv.setText("满" + dif.getPRICE() + "元减" + dif.getDECREASE_PRICE() + "元");
            return item_hui;
        } else if (object instanceof CouponsInformation) {//代金券
            item_juan = LayoutInflater.from(context).inflate(R.layout.business_coupon_item_02, null);
            juan_myTv = (TextView) item_juan.findViewById(R.id.juan_myTv);
            // Strike-through is added to the existing paint flags, so the text in
            // juan_myTv is drawn struck out.
            juan_myTv.getPaint().setFlags(juan_myTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            juan_tv = (TextView) item_juan.findViewById(R.id.juan_tv);
            juan_content_tv = (TextView) item_juan.findViewById(R.id.juan_content_tv);
            CouponsInformation cif = (CouponsInformation) object;
            juan_tv.setText(cif.getCoupons_price());
            // The price goes to juan_tv and juan_content_tv shows the name.
            juan_content_tv.setText(cif.getCoupons_name());
            return item_juan;
        } else if (object instanceof CardServiceInformation) {     //会员服务
            final CardServiceInformation csi = (CardServiceInformation) object;
            item_card = LayoutInflater.from(context).inflate(R.layout.business_coupon_item_04, null);
            card_content_tv = (TextView) item_card.findViewById(R.id.card_content_tv);
            card_content_tv.setText(csi.getCard_name());
            return item_card;
        } else {
            // Anything that is none of the three checked types lands here and is cast to MoreData,
            // so any other type in the list throws ClassCastException.
            final MoreData moreData = (MoreData) object;//加载更多
            item_text = LayoutInflater.from(context).inflate(R.layout.business_coupon_item_03, null);
            item_03_tv = (TextView) item_text.findViewById(R.id.item_03_tv);
            item_03_tv.setText(moreData.getText_content());
            item_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // moreData is captured as a final local per row, so each click reports that
                    // row's own values; a null listener would throw here when the row is tapped.
                    nestingListviewItemClickListener.ItemClick(moreData.getFather_position(), moreData.getText_content());
                }
            });
            return item_text;
        }

    }


}
