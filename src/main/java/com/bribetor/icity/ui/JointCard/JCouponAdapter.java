/*
 * Binds a list of JCouponsInformation items to coupon rows showing an image, title, merchant,
 * expiry text, sale price and struck-through original price. getView reuses recycled rows through
 * a ViewHolder kept in the view tag, and loads images with Glide. It turns both prices from
 * hundredths into whole units. A single isOverdue flag from the constructor sets the overdue tag
 * on every row alike.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.util.StringHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class JCouponAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<JCouponsInformation> jci_list;
    /**
     * Set once per adapter, so one list holds either all overdue or all current coupons.
     */
    private Boolean isOverdue = false;

    public JCouponAdapter(Context context, ArrayList<JCouponsInformation> jci_list,Boolean isOverdue){
        this.context = context;
        this.jci_list = jci_list;
        layoutInflater = LayoutInflater.from(context);
        this.isOverdue = isOverdue;
    }
    @Override
    public int getCount() {
        return jci_list.size();
    }

    @Override
    public Object getItem(int position) {
        return jci_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JCouponsInformation jci =  jci_list.get(position);
        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; recycled rows get them back from
        // the tag.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_item_coupon, null);
            viewHolder.cp_item_iv = (ImageView) convertView
                    .findViewById(R.id.cp_item_iv);
            viewHolder.cp_overdue_tag = (ImageView) convertView
                    .findViewById(R.id.cp_overdue_tag);
            viewHolder.cp_item_tv_title = (TextView) convertView
                    .findViewById(R.id.cp_item_tv_title);
            viewHolder.cp_item_tv_type = (TextView) convertView
                    .findViewById(R.id.cp_item_tv_type);
            viewHolder.cp_item_tv_time = (TextView) convertView
                    .findViewById(R.id.cp_item_tv_time);
            viewHolder.ip_item_tv_mony = (TextView) convertView
                    .findViewById(R.id.ip_item_tv_mony);
            viewHolder.ip_item_tv_mony_old = (TextView) convertView
                    .findViewById(R.id.ip_item_tv_mony_old);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //设置图片
        String imageUrl = StringHelper.convertToString(jci.getCuopons_img());
        // Blank image URLs load the default coupon image straight away; a URL that fails also
        // falls back to it through error().
        if(StringUtils.isNotBlank(imageUrl)){
            Glide.with(context).load(imageUrl)
                    .placeholder(R.drawable.merchant_coupons_default_img)
                    .error(R.drawable.merchant_coupons_default_img)
                    .crossFade(500).into(viewHolder.cp_item_iv);
        }else{
            Glide.with(context).load(R.drawable.merchant_coupons_default_img)
                    .crossFade(500).into(viewHolder.cp_item_iv);
        }
        //是否过期
        if(isOverdue){
            viewHolder.cp_overdue_tag.setVisibility(View.VISIBLE);
        }else{
            viewHolder.cp_overdue_tag.setVisibility(View.GONE);
        }
        //标题
        viewHolder.cp_item_tv_title.setText(jci.getCoupons_name());
        //商家名称
        viewHolder.cp_item_tv_type.setText(jci.getMerchant_name());
        //有效期
        viewHolder.cp_item_tv_time.setText("有效期至:" + jci.getCoupons_end_time());
        //优惠券价格
        BigDecimal price1 = new BigDecimal(jci.getCoupons_price()); // 售价
        BigDecimal price2 = new BigDecimal(jci.getCoupons_cost_price()); // 原价
        price1 =  price1.divide(new BigDecimal(100)); //先除以100
        price2 =  price2.divide(new BigDecimal(100)); //先除以100
        viewHolder.ip_item_tv_mony.setText("¥"+ price1+""); //设置售价
        viewHolder.ip_item_tv_mony_old.setText("¥" + price2+""); //设置原价
        // The strike-through bit is ORed into the existing paint flags, so other flags stay set;
        // setting it again on a recycled row changes nothing.
        viewHolder.ip_item_tv_mony_old.getPaint().setFlags(viewHolder.ip_item_tv_mony_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
        return convertView;
    }

    class ViewHolder{
        ImageView cp_item_iv;
        ImageView cp_overdue_tag;
        TextView cp_item_tv_title;
        TextView cp_item_tv_type;
        TextView old_symbol;
        TextView cp_item_tv_time;
        TextView ip_item_tv_mony;
        TextView  ip_item_tv_mony_old;
    }

}
