/*
 * A non-cancelable dialog with one confirm button whose click goes to the ClickListenerInterface
 * set through setListener. onCreate builds the view and sizes the window from the screen width.
 */
package com.bribetor.icity.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bribetor.icity.R;

/**
 * 邀请礼包确认窗口
 * 注：需要调用setListener设置确认回调
 */
public class InviteSpreeConfirmDialog extends Dialog {

    private ClickListenerInterface listener;
    private Context context;
    private TextView confirmBtn;

    public InviteSpreeConfirmDialog(Context context) {
        super(context, R.style.citysSelect);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_invite_spree_confirm_layout, null);
        setContentView(view);

        // The back key and outside taps cannot close the dialog. The confirm handler does not
        // dismiss it either, so nothing in this class closes it.
        setCancelable(false);

        confirmBtn = (TextView) view.findViewById(R.id.confirmBt);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener must have been set through setListener before the button is tapped.
                listener.doConfirm();
            }
        });

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.75); // 宽度设置为屏幕宽度的0.75
        // The height is also derived from the screen width: at 1080px wide, the window is 810 by
        // 972 pixels.
        lp.height = (int) (d.widthPixels * 0.9);
        dialogWindow.setAttributes(lp);
    }

    public void setListener(ClickListenerInterface listener) {
        this.listener = listener;
    }

    public interface ClickListenerInterface {
        void doConfirm();
    }

}
