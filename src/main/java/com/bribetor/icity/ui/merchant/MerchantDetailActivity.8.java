package com.bribetor.icity.ui.merchant;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.picselected.PicListActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.NoScrollListView;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

public class MerchantDetailActivity extends BaseActivity {

    /**
     * screenWidth and context must be set before the card adapter binds rows, because getView
     * sizes the background from screenWidth and loads images with context.
     */
    private int screenWidth;

    private BaseActivity context;

    class MerchantCardAdapter extends BaseAdapter {

        private LayoutInflater mInflater;// 视图容器 用于填充布局文件
        private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();


        private MerchantCardAdapter(BaseActivity context,
                                    List<Map<String, Object>> drawableList) {
            mInflater = LayoutInflater.from(context);
            mDrawableList = drawableList;
        }

        /**
         * This only swaps the list reference; the caller must call notifyDataSetChanged for the
         * list to redraw.
         */
        private void setSourceList(List<Map<String, Object>> drawableList) {
            mDrawableList = drawableList;
        }

        public int getCount() {
            return mDrawableList == null ? 0 : mDrawableList.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            // Returns null for a null or empty list or a position past the end, rather than
            // throwing.
            if (mDrawableList == null || mDrawableList.size() == 0
                    || mDrawableList.size() <= position) {
                return null;
            }
            return mDrawableList.get(position);
        }

        @SuppressWarnings("unchecked")
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ServiceHolder holder = null;
            // get is called without a range check, so this relies on the list being asked only for
            // positions below getCount.
            final Map<String, Object> map = mDrawableList.get(position);
            if (convertView == null) {
                // 获取布局对象
                convertView = mInflater.inflate(
                        R.layout.merchant_info_cards_item_layout, null);
                // 创建holder
                holder = new ServiceHolder();
                holder.card_bg = (ImageView) convertView.findViewById(R.id.card_bg);
                holder.card_img = (ImageView) convertView.findViewById(R.id.card_img);
                holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
                holder.card_info = (TextView) convertView.findViewById(R.id.card_info);
                holder.sole_info = (TextView) convertView.findViewById(R.id.sole_info);
                holder.not_have_info_tv = (TextView) convertView.findViewById(R.id.not_have_info_tv);
                holder.see_card_detail_btn = (TextView) convertView.findViewById(R.id.see_card_detail_btn);
                holder.more_btn = (ImageView) convertView.findViewById(R.id.more_btn);
                holder.balance_value = (TextView) convertView.findViewById(R.id.balance_value);
                holder.balance_layout = (RelativeLayout) convertView.findViewById(R.id.balance_layout);
                holder.card_not_have_layout = (RelativeLayout) convertView.findViewById(R.id.card_not_have_layout);
                holder.card_have_layout = (LinearLayout) convertView.findViewById(R.id.card_have_layout);
                holder.recharge_rl = (RelativeLayout) convertView.findViewById(R.id.recharge_rl);
                holder.used_record_rl = (RelativeLayout) convertView.findViewById(R.id.used_record_rl);
                holder.consumption_verification_rl = (RelativeLayout) convertView.findViewById(R.id.consumption_verification_rl);
                holder.card_info_frame = (RelativeLayout) convertView.findViewById(R.id.card_info_frame);
                holder.infoListView = (NoScrollListView) convertView.findViewById(R.id.card_info_list);
                // 设置tag
                convertView.setTag(holder);
            } else {
                // The holder stored in the tag saves repeating findViewById when a row is reused.
                holder = (ServiceHolder) convertView.getTag();
            }

            // 是否开通
            String isHave = StringHelper.convertToString(map.get("type"));
            // CARD_STATUS is read once per bind and is final so the click handlers below can
            // capture it.
            final String cardState = StringHelper.convertToString(map.get("CARD_STATUS"));

            //设置背景
            if ("00A".equals(isHave)) {
                ViewGroup.LayoutParams layoutParams = holder.card_bg.getLayoutParams();
                // The card width is the screen width minus 30dp converted to pixels.
                layoutParams.width = screenWidth - DisplayUtil.dip2px(context, 30.0F);
                // Height follows a fixed 210:690 ratio of the width. Multiplying before dividing
                // keeps integer precision, e.g. a width of 990 gives 990 * 210 / 690 = 301.
                layoutParams.height = layoutParams.width * 210 / 690;
                holder.card_bg.setLayoutParams(layoutParams);
                Glide.with(context).load(Integer.valueOf(R.drawable.merchant_card_background)).crossFade(500).into(holder.card_bg);
            } else {
                ViewGroup.LayoutParams layoutParams = holder.card_bg.getLayoutParams();
                layoutParams.width = screenWidth - DisplayUtil.dip2px(context, 30.0F);
                // The not-opened background uses a shorter 186:690 ratio, e.g. a width of 990
                // gives 266.
                layoutParams.height = layoutParams.width * 186 / 690;
                holder.card_bg.setLayoutParams(layoutParams);
                Glide.with(context).load(Integer.valueOf(R.drawable.merchant_card_background2)).crossFade(500).into(holder.card_bg);
            }

            // A blank head image URL falls back to a local default. Both paths crop the image to a
            // circle, and a failed remote load shows circle_default.
            final String imageUrl = StringHelper.convertToString(map.get("CARD_HEAD_IMG"));
            if (StringUtils.isNotBlank(imageUrl)) {
                Glide.with(context).load(imageUrl)
                        .placeholder(R.drawable.circle_default)
                        .error(R.drawable.circle_default)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .crossFade(500).into(holder.card_img);
            } else {
                Glide.with(context).load(Integer.valueOf(R.drawable.merchant_card_default_img))
                        .bitmapTransform(new CropCircleTransformation(context))
                        .crossFade(500).into(holder.card_img);
            }
            holder.card_name.setText(StringHelper.convertToString(map.get("CARD_NAME")));

            // A new inner adapter is built on every bind, so a recycled row shows this card's
            // subService list. A missing list yields zero rows because getCount treats null as
            // empty.
            MerchantCardInfoAdapter merchantCardInfoAdapter = new MerchantCardInfoAdapter(
                    context, (List<Map<String, Object>>) map.get("subService"));
            holder.infoListView.setAdapter(merchantCardInfoAdapter);

            // Listeners are reattached on every bind so their closures capture the current row's
            // map instead of the map of the card that last used this view.
            holder.card_info_frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.viewClick(context, "Event_Merchat_Card");
                    Intent intent = new Intent();
                    intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_KEY")));
                    intent.putExtra("cardServiceId", StringHelper.convertToString(map.get("CARDS_SERVICE_KEY")));
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.setClass(context, MerchantCardDetailActivity.class);
                    // The request code identifies this launch when the result returns. Both entry
                    // points to the card detail use 21002.
                    startActivityForResult(intent, 21002);
                }
            });

            // Rows are recycled, so every view toggled here is set in both branches; a view set in
            // only one branch would keep the state of whatever card last used this row. The "type"
            // field picks the opened or not-opened layout, while CARD_STATUS below separately
            // controls recharge.
            if ("00A".equals(isHave)) {
                holder.more_btn.setVisibility(View.GONE);
                holder.card_not_have_layout.setVisibility(View.GONE);
                holder.sole_info.setVisibility(View.GONE);
                holder.see_card_detail_btn.setVisibility(View.VISIBLE);
                holder.balance_layout.setVisibility(View.VISIBLE);
                holder.card_have_layout.setVisibility(View.VISIBLE);
                String cardBalance = StringHelper.convertToString(map.get("CARD_BALANCE"));
                // CARD_BALANCE must be a numeric string, since new BigDecimal throws
                // NumberFormatException on blank or non-numeric text. The amount is divided by 100
                // and shown with two decimals, e.g. "12345" becomes "￥123.45" and "5" becomes
                // "￥0.05". Dividing by 100 always terminates, so divide without a scale cannot
                // throw for an inexact quotient.
                BigDecimal price = new BigDecimal(cardBalance);
                price = price.divide(new BigDecimal(100));
                DecimalFormat df = new DecimalFormat("0.00");
                String string_price = df.format(price);
                holder.balance_value.setText("￥" + string_price);
                holder.card_info.setText("有效期至：" + StringHelper.convertToString(map.get("OUT_DATE")));
            } else {
                holder.more_btn.setVisibility(View.VISIBLE);
                holder.card_not_have_layout.setVisibility(View.VISIBLE);
                holder.balance_layout.setVisibility(View.GONE);
                holder.card_have_layout.setVisibility(View.GONE);
                holder.see_card_detail_btn.setVisibility(View.GONE);
                holder.sole_info.setVisibility(View.VISIBLE);
                holder.card_info.setText(StringHelper.convertToString(map.get("CARD_DESC")));
                // SELL_COUNT is shown as it arrives, with no number formatting.
                holder.sole_info.setText("已售" + StringHelper.convertToString(map.get("SELL_COUNT")) + "份");
                holder.not_have_info_tv.setText("您还未开通" + StringHelper.convertToString(map.get("CARD_NAME")) + "，开通后享受以下特权");
            }

            // This depends on CARD_STATUS, not on "type", so recharge can be hidden even on an
            // opened card. It is set on every bind for the same recycling reason.
            if (!"00A".equals(cardState)) {
                holder.recharge_rl.setVisibility(View.GONE);
            } else {
                holder.recharge_rl.setVisibility(View.VISIBLE);
            }

            holder.infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    context.viewClick(context, "Event_Merchat_Card_Service");
                    Intent intent = new Intent();
                    intent.putExtra("serviceContent", StringHelper.convertToString(map.get("SERVICE_CONTENT")));
                    intent.putExtra("title", "服务详情");
                    intent.setClass(context, MerchantCardServiceWebViewActivity.class);
                    startActivity(intent);
                }
            });

            holder.recharge_rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Recharging needs a logged-in user; a blank user id sends the user to login
                    // first.
                    if (StringHelper.isBlank(getUserId_2())) {
                        toLoginWithBack(context);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_KEY")));
                        intent.setClass(context, MerchantCardRechargeActivity.class);
                        startActivityForResult(intent, 20002);
                    }
                }
            });

            holder.used_record_rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.putExtra("cards_user_key", StringHelper.convertToString(map.get("CARDS_USER_KEY")));
                    intent.setClass(context, MerchantCardUseRecordActivity.class);
                    startActivity(intent);
                }
            });

            holder.consumption_verification_rl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_KEY")));
                    intent.putExtra("cards_user_key", StringHelper.convertToString(map.get("CARDS_USER_KEY")));
                    intent.setClass(context, MerchantCardVerificationActivity.class);
                    startActivityForResult(intent, 50001);
                }
            });

            holder.see_card_detail_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    context.viewClick(context, "Event_Merchat_Card");
                    Intent intent = new Intent();
                    intent.putExtra("cardId", StringHelper.convertToString(map.get("CARD_KEY")));
                    intent.putExtra("cardServiceId", StringHelper.convertToString(map.get("CARDS_SERVICE_KEY")));
                    intent.putExtra("cardBalance", StringHelper.convertToString(map.get("CARD_BALANCE")));
                    intent.setClass(context, MerchantCardDetailActivity.class);
                    startActivityForResult(intent, 21002);
                }
            });
            return convertView;
        }

        private class ServiceHolder {
            private ImageView card_bg;
            private ImageView card_img;
            private TextView card_name;
            private TextView card_info;
            private TextView sole_info;
            private TextView not_have_info_tv;
            private TextView see_card_detail_btn;
            private ImageView more_btn;
            private TextView balance_value;
            private RelativeLayout balance_layout;
            private RelativeLayout card_not_have_layout;
            private LinearLayout card_have_layout;
            private RelativeLayout recharge_rl;
            private RelativeLayout used_record_rl;
            private RelativeLayout consumption_verification_rl;
            private RelativeLayout card_info_frame;
            private NoScrollListView infoListView;
        }
    }

    class MerchantCardInfoAdapter extends BaseAdapter {

        private LayoutInflater mInflater;// 视图容器 用于填充布局文件
        private List<Map<String, Object>> mDrawableList = new ArrayList<Map<String, Object>>();


        private MerchantCardInfoAdapter(BaseActivity context,
                                        List<Map<String, Object>> drawableList) {
            mInflater = LayoutInflater.from(context);
            mDrawableList = drawableList;
        }

        public int getCount() {
            return mDrawableList == null ? 0 : mDrawableList.size();
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            if (mDrawableList == null || mDrawableList.size() == 0
                    || mDrawableList.size() <= position) {
                return null;
            }
            return mDrawableList.get(position);
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ServiceHolder holder = null;
            final Map<String, Object> map = mDrawableList.get(position);
            if (convertView == null) {
                // 获取布局对象
                convertView = mInflater.inflate(
                        R.layout.merchant_info_card_detail_item_layout, null);
                // 创建holder
                holder = new ServiceHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price_now = (TextView) convertView.findViewById(R.id.now_price);
                holder.price_old = (TextView) convertView.findViewById(R.id.old_price);
                // 设置tag
                convertView.setTag(holder);
            } else {
                // Reused rows take their views from the holder in the tag rather than looking them
                // up again.
                holder = (ServiceHolder) convertView.getTag();
            }

            holder.name.setText(StringHelper.convertToString(map.get("SUB_SERVICE_NAME")));
            // Both prices must be numeric strings or new BigDecimal throws. Like the card balance,
            // they are divided by 100 and shown with two decimals, e.g. "990" becomes "9.90".
            BigDecimal b = new BigDecimal(StringHelper.convertToString(map.get("SUB_SERVICE_PRICE")));
            BigDecimal b1 = new BigDecimal(StringHelper.convertToString(map.get("SUB_SERVICE_OLD_PRICE")));
            b = b.divide(new BigDecimal(100));
            b1 = b1.divide(new BigDecimal(100));
            DecimalFormat df = new DecimalFormat("0.00");
            String string_price = df.format(b);
            String string_price1 = df.format(b1);
            holder.price_now.setText("\u00a5" + string_price);
            holder.price_old.setText("" + string_price1);
            //设置中间横线
            holder.price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            return convertView;
        }

        private class ServiceHolder {
            private TextView name;
            private TextView price_now;
            private TextView price_old;
        }
    }

    public class PopupWindows extends PopupWindow {

        @SuppressWarnings("deprecation")
        public PopupWindows(Context mContext, final View parent) {
            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // An empty background drawable is set so that, together with setOutsideTouchable, a
            // touch outside the popup or the back key can dismiss it on older platforms.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MerchantDetailActivity.this, PicListActivity.class);
                    // PicListActivity is started with a max_size of 3 and no request code, so no
                    // result comes back here.
                    intent.putExtra("max_size", 3);
                    startActivity(intent);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

}
