/*
 * Shows the confirmation screen after a circle is created or edited, chosen by the "type" extra.
 * onCreate reads the extras, initTopView sets the title, and initView fills the message and wires
 * the two buttons. Both buttons close this screen, and the publish button also opens
 * WriteSomeThingActivity for the given circle key.
 */
package com.bribetor.icity.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetor.icity.R;

public class NewCircleSuccessActivity extends AppCompatActivity {

    private TextView toIndexTv;
    private TextView toPublishTv;
    private TextView	center_title;
    private ImageView	return_btn;
    private TextView tipTv,msgTv;
    /**
     * Overwritten in onCreate by the "type" extra, which may be null; only the exact value "edit"
     * selects the edit texts, so null or any other value gets the create texts.
     */
    private String type = "add";
    /**
     * Forwarded as the "circle_id" extra by the publish button; null if the launching intent had
     * no "circleKey".
     */
    private String circleKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_circle_success);
        type = getIntent().getStringExtra("type");
        circleKey = getIntent().getStringExtra("circleKey");
        // initTopView must run first because initView's create branch writes center_title, which
        // only initTopView looks up.
        initTopView();
        initView();
    }

    private void initTopView(){
        center_title=(TextView)findViewById(R.id.center_title);
        if("edit".equals(type)){
            center_title.setText("编辑成功");
        }
        else{
            center_title.setText("创建成功");
        }
        return_btn=(ImageView)findViewById(R.id.return_btn);
        return_btn.setVisibility(View.GONE);
    }
    private void initView(){
        toIndexTv = (TextView)findViewById(R.id.to_index_tv);
        toPublishTv = (TextView)findViewById(R.id.to_publish_tv);
        tipTv = (TextView)findViewById(R.id.tip_tv);
        msgTv = (TextView)findViewById(R.id.msg_tv);
        if("edit".equals(type)){
            // After an edit, publishing is not offered; only the return button stays.
            toPublishTv.setVisibility(View.GONE);
            tipTv.setText("修改成功，审核通过后生效");
            msgTv.setText("您已经成功修改了自己的圈子，现在你可以和志同道合的圈友们聊天，学习，为您的网络社交生活增添一份乐趣。");
        }
        else{
            toPublishTv.setVisibility(View.VISIBLE);
            center_title.setText("创建成功");
            msgTv.setText("您已经成功创建了自己的圈子，现在你可以和志同道合的圈友们聊天，学习，为您的网络社交生活增添一份乐趣。");
        }
        toIndexTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toPublishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(NewCircleSuccessActivity.this,WriteSomeThingActivity.class);
                intent.putExtra("circle_id",circleKey);
                startActivity(intent);
                // Finishing here drops the success screen from the back stack, so back from the
                // publish screen skips it.
                finish();
            }
        });
    }
}
