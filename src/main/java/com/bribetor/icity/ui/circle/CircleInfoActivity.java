/*
 * Shows one circle's details for the community key passed in the launching Intent. From here the
 * user can join or leave it, open its owner and member list, share it, or edit it if they own it.
 * loadInfoData fetches the details into circleInfoMap and isAdd, then setViewData fills the views
 * and chooses which action buttons show. A successful join or leave calls loadInfoData again so
 * the buttons match the new membership, and a server-reported failure from either request shows
 * its message and closes the screen.
 */
package com.bribetor.icity.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.circle.pop.ShareCirclePopuWin;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CircleInfoActivity extends BaseActivity {
    private BaseActivity context;
    private TextView center_title,aciton_btn;

    private ImageView circleHeadImg;
    private TextView circleDescTv,circleMasterNameTv,circleMemberCountTv,joinBtn,delBtn;
    private RelativeLayout circleMasterRl,circleMemberRl,circleShareRl;

    /**
     * Share popup, built on first use and reused after that.
     */
    private ShareCirclePopuWin win ;
    /**
     * Filled in place by each successful load, so keys missing from a later response keep their
     * earlier values. Before the first load finishes, the owner and member clicks read from an
     * empty map.
     */
    private Map<String, Object> circleInfoMap =  new HashMap<String, Object>();
    private static final String ACTION_JOIN = "1";
    private static final String ACTION_LEAVE = "2";
    /**
     * Membership code from the server. 00A shows the leave button and any other value shows the
     * join button. It starts as 00B, the not-joined code.
     */
    private String isAdd = "00B";
    private String communityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_info);
        context = this;


        // The key must be read before initView and loadInfoData, because the edit button, the
        // member list click and both requests use communityId.
        getInputData();
        initView();
        loadInfoData();
        viewClick(context,"Event_Circle_MainPage_Check");
    }

    private void getInputData(){
        communityId = getIntent().getStringExtra("key");
    }

    private void initView(){
        initTopView();
        initBodyView();
    }

    private void initTopView() {
        center_title = (TextView) findViewById(R.id.center_title);
        aciton_btn = (TextView) findViewById(R.id.aciton_btn);

        // The edit action stays hidden until setViewData finds that the signed-in user owns the
        // circle.
        aciton_btn.setVisibility(View.GONE);
        aciton_btn.setText("编辑");
        aciton_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent();
                intent.setClass(context, NewCircleActivity.class);
                intent.putExtra("key",communityId);
                startActivity(intent);
            }
        });
    }

    private void initBodyView(){
        circleHeadImg = (ImageView) findViewById(R.id.circle_head_img);
        circleDescTv = (TextView) findViewById(R.id.circle_desc_tv);
        circleMasterRl= (RelativeLayout) findViewById(R.id.circle_master_rl);
        circleMasterNameTv = (TextView) findViewById(R.id.circle_master_name_tv);
        circleMemberRl = (RelativeLayout) findViewById(R.id.circle_member_rl);
        circleMemberCountTv = (TextView) findViewById(R.id.circle_member_count_tv);
        circleShareRl = (RelativeLayout) findViewById(R.id.circle_share_rl);
        joinBtn = (TextView) findViewById(R.id.circle_join_btn);
        delBtn = (TextView) findViewById(R.id.circle_del_btn);

        //圈主点击事件
        circleMasterRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context ,PersonalHomepageActivity.class);
                intent.putExtra("key",StringHelper.convertToString(circleInfoMap.get("USER_ID")));
                startActivity(intent);
            }
        });

        //圈员点击事件
        circleMemberRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context ,CircleMemberListActivity.class);
                intent.putExtra("key",communityId);
                intent.putExtra("user_count",StringHelper.convertToString(circleInfoMap.get("USER_COUNT")));
                startActivity(intent);
            }
        });

        //加入按钮
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Join and leave both send a user with a blank id to login instead of calling the
                // server.
                if(StringHelper.isBlank(context.getUserId_2())){
                    context.toLogin(context);
                }else{
                    joinCircle();
                }
            }
        });

        //退出按钮
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringHelper.isBlank(context.getUserId_2())){
                    context.toLogin(context);
                }else {
                    leaveCircle();
                }
            }
        });

        //圈子分享这连接点击
        circleShareRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMoreWindows();
            }
        });

    }

    /**
     * The popup and its detail map are set only on first open. Later opens reuse it, and the
     * cancel listener is set again each time.
     */
    private void popMoreWindows(){
       if(win == null ){
           win = new ShareCirclePopuWin(context, circleShareRl);
           win.setDetailMap(circleInfoMap);
       }

       win.showLocation();

        //取消按钮点击
        win.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                win.dismiss();
            }
        });
    }

    // 退出圈子
    private void leaveCircle(){
        joinOrLeaveCircle(ACTION_LEAVE);
    }

    // 加入圈子
    private void joinCircle(){
        joinOrLeaveCircle(ACTION_JOIN);
    }

    // type: 00A 加入, 00B 退出
    private void joinOrLeaveCircle(final String action){
        // An action other than join or leave would fall through to 00A with no analytics event,
        // but leaveCircle and joinCircle only ever pass the two constants.
        String type = "00A";
        if(ACTION_JOIN.equals(action)){
            type = "00A";
            viewClick(this,"Event_Circle_Join");
        }else if(ACTION_LEAVE.equals(action)){
            type = "00B";
            viewClick(this,"Event_Circle_Quit");
        }
        // onError leaves the screen unchanged, while onSuccess reloads the details so the button
        // choice follows the new membership.
        IcityClient.getInstance().joinOrLeaveCircle(getUserId_2(),getUserAccount(), getAreaCode(),communityId,type, new MapResponseCallBack() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onResponse(Map responseMap) {

            }

            @Override
            public void onSuccess(Map resMap) {
                if(ACTION_JOIN.equals(action)) {
                    Toast.makeText(context, "加入圈子成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
                }

                loadInfoData();
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void loadInfoData(){

        IcityClient.getInstance().getCircleInfo(getUserId_2(),getUserAccount(),getAreaCode(),communityId, new MapResponseCallBack() {
            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onResponse(Map responseMap) {

            }

            @Override
            public void onSuccess(Map resMap) {
                Map<String, Object> map = (Map<String, Object>) resMap.get("data");
                // An empty or missing data map is ignored, leaving the earlier values on screen.
                if (map != null && map.size() > 0) {
                    Map<String, Object> infoMap = (Map<String, Object>) map.get("communityInfo");
                    circleInfoMap.putAll(infoMap);
                    isAdd = StringHelper.convertToString(map.get("isAdd"));
                    setViewData();
                }
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void setViewData(){
        center_title.setText(StringHelper.convertToString(circleInfoMap.get("COMMUNITY_NAME")));
        Glide.with(context).load(StringHelper.convertToString(circleInfoMap.get("COMMUNITY_IMG")))
                .bitmapTransform(new RoundedCornersTransformation(context, DisplayUtil.dip2px(context,4),0, RoundedCornersTransformation.CornerType.ALL))
                .crossFade(500).into(circleHeadImg);
        circleDescTv.setText(StringHelper.convertToString(circleInfoMap.get("COMMUNITY_DESC")));

        String masterName = StringHelper.convertToString(circleInfoMap.get("USER_NICK"));
        if(StringHelper.isNotBlank(masterName)){
            masterName = StringHelper.hideMobileNumber(masterName);
        }
        circleMasterNameTv.setText(masterName);
        circleMemberCountTv.setText(StringHelper.convertToString(circleInfoMap.get("USER_COUNT")));

        String masterId = StringHelper.convertToString(circleInfoMap.get("USER_ID"));
        String userID = getUserId_2();
        // Owners see only the edit action, with no join or leave. Other users see leave when isAdd
        // is 00A and join otherwise; for example, isAdd of 00B with a different owner id shows
        // join.
        if(masterId.equals(userID)){
            aciton_btn.setVisibility(View.VISIBLE);
            joinBtn.setVisibility(View.GONE);
            delBtn.setVisibility(View.GONE);
        }else{
            aciton_btn.setVisibility(View.GONE);
            if("00A".equals(isAdd)){
                joinBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.VISIBLE);
            }else{
                delBtn.setVisibility(View.GONE);
                joinBtn.setVisibility(View.VISIBLE);
            }
        }

    }
}
