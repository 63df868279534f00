/*
 * Shows a confirmation dialog over a titleless activity and, on confirm, routes by the
 * "prize_type" extra. "00A" goes to the orange shop, "00B" opens the account details screen, and a
 * blank or other value only closes. The dialog is dismissed and the activity finished after every
 * confirm.
 */
package com.bribetor.icity.ui.sys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.widget.InviteSpreeConfirmDialog;

/**
 * 邀请奖励领取确认
 */
public class InviteSpreeConfirmActivity extends BaseActivity {

    private BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this
        // precedes setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除title
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_spree_confirm_layout);
        context = this;
        // Read once here and captured by the listener, so it must stay effectively final.
        String type = getIntent().getStringExtra("prize_type");

        final InviteSpreeConfirmDialog builder = new InviteSpreeConfirmDialog(this);
        builder.show();
        builder.setListener(new InviteSpreeConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
                if (StringHelper.isNotBlank(type)) {
                    if ("00A".equals(type)) {
                        context.toOrangeShop(context); // 橙子商城
                    } else if ("00B".equals(type)) {
                        Intent intent = new Intent();
                        intent.setClass(context, AccountDetailsAcitvity.class);
                        startActivity(intent);
                    }
                }
                builder.dismiss();
                InviteSpreeConfirmActivity.this.finish();
            }
        });
    }

}
