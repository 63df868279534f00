/*
 * Binds consumed or expired coupons to rows of a list view, with one row for each element of the
 * list it is given. getView inflates the row layout only when no recycled view is offered, and it
 * caches the child views in a ViewHolder kept in the view's tag. It then fills every field from
 * the coupon at that position: the image through Glide, the name, the merchant, the end date, and
 * the current and original prices, each divided by 100. One flag, fixed at construction, decides
 * whether every row shows the expired badge.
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

/**
 * 已消费优惠券和已过期优惠券的适配器
 *
 */
public class JCouponOutAdapter extends BaseAdapter {

    /**
     * Set once for each adapter, so a single list is either all expired or all not expired;
     * getView reads it for every row.
     */
    private Boolean isOverdue = false;
    private Context context;
    /**
     * The reference is stored, not copied, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<JCouponsInformation> jci_list;
    //LayoutInflater类是代码实现中获取布局文件的主要方式，它不能直接实例化，我们可以通过 Activity 的 getLayoutInflater() 或 getSystemService(String name) 或 Context 的 getSystemService(String name) 获取
    private LayoutInflater layoutInflater;

    //isOverdue：判断是否已过期的标识
    public JCouponOutAdapter(Context context, ArrayList<JCouponsInformation> jci_list, Boolean isOverdue) {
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
        // The position doubles as the id, so ids shift when earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JCouponsInformation jci = jci_list.get(position);
        ViewHolder viewHolder;
        //为了得到高效的ListView，我们应该使用ViewHolder模式
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Reached only for fresh rows; recycled rows get these same views back through the tag
            // set below.
            convertView = layoutInflater.inflate(R.layout.adapter_item_coupon_out, null);

            viewHolder.cp_item_iv = (ImageView) convertView.findViewById(R.id.cp_item_iv);
            viewHolder.cp_overdue_tag = (ImageView) convertView.findViewById(R.id.cp_overdue_tag); //“已过期”标识

            viewHolder.cp_item_tv_title = (TextView) convertView.findViewById(R.id.cp_item_tv_title);
            viewHolder.cp_item_tv_type = (TextView) convertView.findViewById(R.id.cp_item_tv_type);
            viewHolder.cp_item_tv_time = (TextView) convertView.findViewById(R.id.cp_item_tv_time);
            viewHolder.ip_item_tv_mony = (TextView) convertView.findViewById(R.id.ip_item_tv_mony);
            viewHolder.ip_item_tv_mony_old = (TextView) convertView.findViewById(R.id.ip_item_tv_mony_old);
            convertView.setTag(viewHolder); //设置tag
        } else {
            //复用convertView时从tag中取出ViewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //图标
        String vipHallImg = StringHelper.convertToString(jci.getCuopons_img());
        if (StringUtils.isNotBlank(vipHallImg)) {
            // A blank or missing image string skips the URL load; the default image also shows
            // while loading and on error.
            Glide.with(context)
                    .load(vipHallImg)
                    .placeholder(R.drawable.merchant_coupons_default_img)
                    .error(R.drawable.merchant_coupons_default_img)
                    .crossFade(500)
                    .into(viewHolder.cp_item_iv);
        } else {
            // The default image is loaded explicitly so that a recycled row does not keep the
            // previous coupon's picture.
            Glide.with(context)
                    .load(R.drawable.merchant_coupons_default_img)
                    .crossFade(500)
                    .into(viewHolder.cp_item_iv);
        }

        // Visibility is set in both branches because a recycled row may still carry the badge
        // state of the row that used it before.
        if (isOverdue) {
            viewHolder.cp_overdue_tag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cp_overdue_tag.setVisibility(View.GONE);
        }
        viewHolder.cp_item_tv_title.setText(jci.getCoupons_name());
        viewHolder.cp_item_tv_type.setText(jci.getMerchant_name());
        viewHolder.cp_item_tv_time.setText("有效期至:" + jci.getCoupons_end_time());
        // Both prices must be numeric strings; each is parsed and divided by 100, so "1990"
        // becomes 19.9 and shows as ¥19.9, while "500" becomes 5.
        BigDecimal price1 = new BigDecimal(jci.getCoupons_price());
        BigDecimal price2 = new BigDecimal(jci.getCoupons_cost_price());
        price1 = price1.divide(new BigDecimal(100));
        price2 = price2.divide(new BigDecimal(100));
        viewHolder.ip_item_tv_mony.setText("¥" + price1);
        viewHolder.ip_item_tv_mony_old.setText("¥" + price2);
        // The strike-through bit is OR-ed into the existing paint flags, so flags already set stay
        // on.
        viewHolder.ip_item_tv_mony_old.getPaint().setFlags(viewHolder.ip_item_tv_mony_old.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//删除线
        return convertView;
    }


    /**
     * Caches the row's child views so that findViewById runs once for each inflated row rather
     * than on every bind.
     */
    class ViewHolder {
        ImageView cp_item_iv;                //优惠券图标
        ImageView cp_overdue_tag;            //“已过期”标识
        TextView cp_item_tv_title;            //优惠券面额
        TextView cp_item_tv_type;            //商户名称
        TextView cp_item_tv_time;            //有效期
        TextView ip_item_tv_mony;            //优惠券现价
        TextView old_symbol;            //“¥”符号
        TextView ip_item_tv_mony_old;        //优惠券原价
    }

}
