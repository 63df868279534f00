/*
 * Binds a list of MerchantApplicableInformation to rows showing name, category, star rating,
 * address and a nested list of the merchant's sub-services. Rows follow the ViewHolder pattern: a
 * new row is inflated, its child views are looked up once and stored in the tag, and a recycled
 * convertView reuses them. On each bind a fresh MerchantApplicableItemAdapter is set on the inner
 * ListView, and ListViewUtil then sizes that list from its children.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bribetor.icity.R;

import java.util.ArrayList;

public class MAZListViewAdapter extends BaseAdapter {

    private ArrayList<MerchantApplicableInformation> ma_information;
    private Context context;
    private LayoutInflater inflater;

    public MAZListViewAdapter(Context context, ArrayList<MerchantApplicableInformation> ma_information) {
        this.context = context;
        this.ma_information = ma_information;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ma_information.size();
    }

    @Override
    public Object getItem(int position) {
        return ma_information.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        MerchantApplicableInformation maif = ma_information.get(position);
        // With no view to recycle, the row is inflated and the holder built; otherwise the holder
        // saved by setTag is read back, so a row's views are looked up only once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.merchant_business_item, null);
            viewHolder.tv_bus_name = (TextView) convertView.findViewById(R.id.tv_bus_name);
            viewHolder.tv_bus_type = (TextView) convertView.findViewById(R.id.tv_bus_type);
            viewHolder.ratingBar3 = (RatingBar) convertView.findViewById(R.id.ratingBar3);
            viewHolder.img_address = (ImageView) convertView.findViewById(R.id.img_address);
            viewHolder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
            viewHolder.item_lv = (ListView) convertView.findViewById(R.id.item_lv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_bus_name.setText(maif.getMERCHANT_NAME());
        viewHolder.tv_bus_type.setText(maif.getCATEGORY_NAME());
        // AVG_NUM must hold integer text: "4" gives 4 stars, while "4.5" or null makes
        // Integer.parseInt throw NumberFormatException.
        viewHolder.ratingBar3.setRating(Integer.parseInt(maif.getAVG_NUM()));
        viewHolder.address_tv.setText(maif.getADDRESS());
        // A new inner adapter is made on every bind because a recycled row would otherwise still
        // list the previous merchant's sub-services; the height call comes after setAdapter so it
        // works from this merchant's items.
        final MerchantApplicableItemAdapter mAdapter = new MerchantApplicableItemAdapter(context, maif.getSub_service_list());
        viewHolder.item_lv.setAdapter(mAdapter);
        ListViewUtil.setListViewHeightBasedOnChildren(viewHolder.item_lv);
        return convertView;
    }

    /**
     * Caches the child views of one row so that rebinding avoids repeated findViewById calls.
     */
    public class ViewHolder {
        private TextView tv_bus_name;
        private TextView tv_bus_type;
        private RatingBar ratingBar3;
        private ImageView img_address;
        private TextView address_tv;
        private ListView item_lv;
    }
}
