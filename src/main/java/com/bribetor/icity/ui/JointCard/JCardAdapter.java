/*
 * Binds a list of CardInformation items to rows of card image, expired tag, name, balance and
 * expiry date. getView reuses recycled rows through a ViewHolder stored as the view tag. It sizes
 * the image to the screen width passed to the constructor at a fixed 343:99 ratio. It loads the
 * picture with Glide, converts the balance from hundredths to whole units, and reformats the
 * expiry date.
 */
package com.bribetor.icity.ui.JointCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class JCardAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<CardInformation> cf_list;
    private int screenWidth;

    /**
     * screenWidth is in pixels; getView subtracts a 20dp margin from it for every image.
     */
    public JCardAdapter(Context context,int screenWidth, ArrayList<CardInformation> cf_list ){
        this.context = context;
        this.cf_list = cf_list;
        this.screenWidth = screenWidth;
        layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return cf_list.size();
    }

    @Override
    public Object getItem(int position) {
        return cf_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardInformation ci = cf_list.get(position);
        ViewHolder viewHolder = null;
        // A new row is inflated and its views looked up once, then cached in the tag; recycled
        // rows skip the lookups.
        if (null == convertView) {
            convertView = layoutInflater.inflate(
                    R.layout.adapter_item_joint_card, null);
            viewHolder = new ViewHolder();
            viewHolder.jc_item_iv = (ImageView) convertView
                    .findViewById(R.id.jc_item_iv);
            viewHolder.jc_card_tag = (ImageView) convertView
                    .findViewById(R.id.jc_card_tag);
            viewHolder.jc_item_title = (TextView) convertView
                    .findViewById(R.id.jc_item_title);
            viewHolder.jc_balance = (TextView) convertView
                    .findViewById(R.id.jc_balance);
            viewHolder.jc_item_time = (TextView) convertView
                    .findViewById(R.id.jc_item_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //显示是否过期
        if(ci.getIs_out_of_date().equals("true")){
            viewHolder.jc_card_tag.setVisibility(View.VISIBLE);
        }else{
            viewHolder.jc_card_tag.setVisibility(View.GONE);
        }

        //设置图片长宽比与显示比例
        ViewGroup.LayoutParams params = viewHolder.jc_item_iv.getLayoutParams();
        // The multiplication happens before the integer division. For example, a 1040px width
        // gives 1040*99/343 = 300 after truncation.
        params.width = screenWidth - DisplayUtil.dip2px(context, 20.0F);
        params.height = params.width * 99/343;
        viewHolder.jc_item_iv.setLayoutParams(params);
        //设置图片
        String imageUrl = StringHelper.convertToString(ci.getCard_img());
        // Blank URLs use the default card image directly instead of a request that would only fall
        // back to the placeholder.
        if(StringUtils.isNotBlank(imageUrl)){
            Glide.with(context).load(imageUrl)
                    .placeholder(R.drawable.default_img2).error(R.drawable.default_img2)
                    .crossFade(500).into(viewHolder.jc_item_iv);
        }else{
            Glide.with(context).load(R.drawable.merchant_card_default_img)
                    .crossFade(500).into(viewHolder.jc_item_iv);
        }
        //设置卡名
        viewHolder.jc_item_title.setText(ci.getCard_name());
        //设置余额
        BigDecimal price1 = new BigDecimal(ci.getCard_balance());
        price1 = price1.divide(new BigDecimal(100)); //先除以100;
        viewHolder.jc_balance.setText("余额: "+ price1+"元"); //设置余额
        //设置有效期
        String datestr = "";
        // The date text is rewritten from yyyy-MM-dd into the Chinese year/month/day form. If
        // parsing fails, datestr stays empty and the row shows only the prefix.
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf1.parse(ci.getOffline_time());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            datestr = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        viewHolder.jc_item_time.setText("有效期至:" + datestr);
        return convertView;
    }
    class ViewHolder{
        //联名卡图片
        private ImageView jc_item_iv;
        //是否过期
        private ImageView jc_card_tag;
        //联名卡名字
        private TextView jc_item_title;
        //联名卡余额
        private TextView jc_balance;
        //联名卡有效期
        private TextView jc_item_time;
    }
}
