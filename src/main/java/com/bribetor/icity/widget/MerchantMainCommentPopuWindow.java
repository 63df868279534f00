/*
 * A popup with reply and praise buttons, placed relative to an anchor view. The two-argument
 * constructor inflates the layout, finds both buttons and calls onCreate to set size, focus and
 * outside-touch dismissal. The listener setters and showPopu depend on that setup, because the
 * one-argument constructor sets only the context. setParentView replaces the anchor, so one
 * instance can serve several items.
 */
package com.bribetor.icity.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.util.DisplayUtil;

/**
 * 商家主页 评论 点赞 弹窗
 */
public class MerchantMainCommentPopuWindow extends PopupWindow {

    private Context context;

    private View view = null;

    private View layout = null;

    private TextView reply_btn;

    private TextView praise_btn;

    // 构造函数
    public MerchantMainCommentPopuWindow(Context context){
        this.context = context;
    }

    public MerchantMainCommentPopuWindow(Context context, View view) {
        this.context = context;
        this.view = view;


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = inflater.inflate(R.layout.popup_merchant_main_comment_layout, null);

        this.setContentView(layout);

        reply_btn = (TextView) layout.findViewById(R.id.reply_btn);


        praise_btn = (TextView) layout.findViewById(R.id.praise_btn);

        onCreate();
    }

    public void onCreate() {
        // 设置可以获取焦点
        this.setFocusable(true);

        // 设置弹窗的宽度和高度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.update();

        // 设置背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击外部可以关闭
        this.setOutsideTouchable(true);
    }

    /**
     * 回复按钮点击
     * @param onClickListener
     */
    public void setOnReplyClickListener(View.OnClickListener onClickListener){
        this.reply_btn.setOnClickListener(onClickListener);
    }

    /**
     * 点赞按钮点击
     * @param onClickListener
     */
    public void setOnPraiseClickListener(View.OnClickListener onClickListener){
        this.praise_btn.setOnClickListener(onClickListener);
    }

    /**
     * 窗口显示
     *
     */
    public void showPopu() {
        // Doing nothing while already showing keeps repeated taps from opening it twice.
        if (!this.isShowing()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            //窗体偏移量
            int x_offset = DisplayUtil.dip2px(context, 260f);
            int y_offset = DisplayUtil.dip2px(context, 8f);

            //窗体位置
            int pop_top_x = location[0] - x_offset;
            // Shifts the popup 260dp left and 8dp up from the anchor's screen position. For
            // example, an anchor at (900, 500) at density 3 gives (120, 476).
            int pop_top_y = location[1] - y_offset;

            this.showAtLocation(view, Gravity.TOP, pop_top_x, pop_top_y);
        }
    }

    /**
     * 设置当前的View，根据这个View定位弹出窗口位置
     * @param view
     */
    public void setParentView(View view){
        this.view = view;
    }
}
