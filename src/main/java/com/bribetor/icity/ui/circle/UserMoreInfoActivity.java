/*
 * Shows another user's profile summary (nickname, fan count and follow count) from a JSON map
 * passed in the intent, and lets the signed-in user follow or unfollow and block or unblock that
 * user. onCreate reads the extras, binds views and listeners, then fills the labels from
 * userInfoMap. Follow and block clicks send the server the opposite of the current isFans or
 * isBlack flag. On success the flag in userInfoMap is flipped and initData redraws the labels.
 * Tapping either count opens FansListActivity for this user, with a type that selects which list
 * to show.
 */
package com.bribetor.icity.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

public class UserMoreInfoActivity extends BaseActivity {
    /**
     * These two codes serve as both the action type sent to the server and the value stored in the
     * isFans and isBlack flags; ACTION_JOIN in a flag means the relation currently exists.
     */
    private static final String ACTION_JOIN = "00A";
    private static final String ACTION_LEAVE = "00B";
    /**
     * Passed as the "type" extra to FansListActivity: FANS_ME from the fan count, MY_FANS from the
     * follow count.
     */
    public static final String FANS_ME = "1";
    public static final String MY_FANS = "2";
    private BaseActivity context;

    private TextView center_title;

    private RelativeLayout taFensiRl;
    private TextView count1;
    private RelativeLayout taGuanzhuRl;
    private TextView count2;
    private TextView noFollowBtn;
    private TextView noSeeBtn;

    private TextView aciton_btn;

    private String user_key = "";
    /**
     * Profile fields parsed from the intent. isFans and isBlack are rewritten here after each
     * successful toggle, so the button labels stay in step with the server.
     */
    private Map<String, Object> userInfoMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_more_info);
        context = this;
        // getInputData must run first because initData reads userInfoMap, and initView must run
        // before initData because it looks up the views that initData writes to.
        getInputData();
        initView();
        initData();
    }

    private void getInputData () {
        // The "key" extra identifies the shown user; the "userInfoMap" extra carries that user's
        // profile as a JSON string.
        user_key = getIntent().getStringExtra("key");
        String userInfo = getIntent().getStringExtra("userInfoMap");
        userInfoMap.putAll(JSONUtil.readJsonMapObject(userInfo));
        // Closes the screen when the key or the profile extra is missing or the profile is empty.
        if (user_key == null || userInfo == null || userInfo.isEmpty()) {
            finish();
        }
    }

    private void initView () {
        initTopView();
        initBodyView();
    }

    private void initTopView () {
        center_title = (TextView) findViewById(R.id.center_title);
    }

    private void initBodyView () {
        taFensiRl = (RelativeLayout) findViewById(R.id.ta_fensi_rl);
        count1 = (TextView) findViewById(R.id.count_1);
        taGuanzhuRl = (RelativeLayout) findViewById(R.id.ta_guanzhu_rl);
        count2 = (TextView) findViewById(R.id.count_2);
        noFollowBtn = (TextView) findViewById(R.id.no_follow_btn);
        noSeeBtn = (TextView) findViewById(R.id.no_see_btn);

        taFensiRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FansListActivity.class);
                intent.putExtra("key", user_key);
                intent.putExtra("type", FANS_ME);
                // The count shown on the profile is forwarded as the "num" extra.
                intent.putExtra("num", StringHelper.convertToString(userInfoMap.get("fansCount")));
                startActivity(intent);
            }
        });

        taGuanzhuRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FansListActivity.class);
                intent.putExtra("key", user_key);
                intent.putExtra("type", MY_FANS);
                intent.putExtra("num", StringHelper.convertToString(userInfoMap.get("focusCount")));
                startActivity(intent);
            }
        });

        noFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank user id means nobody is signed in, so the click goes to login instead of
                // calling the server.
                if (StringHelper.isBlank(getUserId_2())) {
                    toLogin(context);
                } else {
                    String isFans = StringHelper.convertToString(userInfoMap.get("isFans"));
                    // If already following (the flag equals ACTION_JOIN), the click sends an
                    // unfollow; any other value, including a missing flag, sends a follow.
                    if (ACTION_JOIN.equals(isFans)) {
                        outForcus();
                    } else {
                        addForcus();
                    }
                }
            }
        });

        noSeeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringHelper.isBlank(getUserId_2())) {
                    toLogin(context);
                } else {
                    String isBlack = StringHelper.convertToString(userInfoMap.get("isBlack"));
                    // Same toggle as follow: a block flag equal to ACTION_JOIN sends an unblock,
                    // and any other value sends a block.
                    if (ACTION_JOIN.equals(isBlack)) {
                        outblacklist();
                    } else {
                        addblacklist();
                    }
                }
            }
        });
    }

    /**
     * Rewrites every label from userInfoMap, which is why it is rerun after each successful toggle
     * to refresh the button text.
     */
    private void initData () {
        center_title.setText(StringHelper.convertToString(userInfoMap.get("userNick")));
        count1.setText(StringHelper.convertToString(userInfoMap.get("fansCount")));
        count2.setText(StringHelper.convertToString(userInfoMap.get("focusCount")));
        String isFans = StringHelper.convertToString(userInfoMap.get("isFans"));
        if (ACTION_JOIN.equals(isFans)) {
            noFollowBtn.setText("取消关注");
        } else {
            noFollowBtn.setText("关注");
        }
        String isBlack = StringHelper.convertToString(userInfoMap.get("isBlack"));
        if (ACTION_JOIN.equals(isBlack)) {
            noSeeBtn.setText("取消屏蔽");
        } else {
            noSeeBtn.setText("屏蔽");
        }
        // When the shown user key equals the signed-in user id, this is one's own profile, so both
        // buttons are hidden.
        if (user_key != null && user_key.equals(getUserId_2())) {
            noFollowBtn.setVisibility(View.GONE);
            noSeeBtn.setVisibility(View.GONE);
        }
    }

    private void outForcus () {
        addOrOutFocus(ACTION_LEAVE);
    }

    private void addForcus () {
        addOrOutFocus(ACTION_JOIN);
    }

    /**
     * Maps action onto the type sent to circleUserAddoroutFocus; any value other than the two
     * codes is sent as ACTION_JOIN.
     */
    private void addOrOutFocus (String action) {
        String type = ACTION_JOIN;
        if (ACTION_JOIN.equals(action)) {
            type = ACTION_JOIN;
        } else if (ACTION_LEAVE.equals(action)) {
            type = ACTION_LEAVE;
        }
        IcityClient.getInstance().circleUserAddoroutFocus(getUserId_2(), getUserAccount(),
                getAreaCode(), user_key, type, new MapResponseCallBack() {
                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure, shows the server's message and closes this screen.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        // The toast and the stored flag follow the requested action; the response
                        // body is not read.
                        if (ACTION_JOIN.equals(action)) {
                            Toast.makeText(context, "\u5173\u6ce8\u6210\u529f \u256e(\u0e51\u2022\u0301 \u2083\u2022\u0300\u0e51)\u256d", Toast.LENGTH_SHORT).show();
                            userInfoMap.put("isFans", ACTION_JOIN);
                        } else {
                            Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
                            userInfoMap.put("isFans", ACTION_LEAVE);
                        }
                        initData();
                    }
                });
    }

    private void outblacklist () {
        addOrOutlacklist(ACTION_LEAVE);
    }

    private void addblacklist () {
        addOrOutlacklist(ACTION_JOIN);
    }

    /**
     * Same flow as addOrOutFocus, but for the block relation through circleUserAddoroutBlacklist;
     * success writes isBlack and redraws the labels.
     */
    private void addOrOutlacklist (String action) {
        String type = ACTION_JOIN;
        if (ACTION_JOIN.equals(action)) {
            type = ACTION_JOIN;
        } else if (ACTION_LEAVE.equals(action)) {
            type = ACTION_LEAVE;
        }
        IcityClient.getInstance().circleUserAddoroutBlacklist(getUserId_2(), getUserAccount(),
                getAreaCode(), user_key, type, new MapResponseCallBack() {
                    @Override
                    public void onResponse(Map responseMap) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(String msg) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onSuccess(Map resMap) {
                        if (ACTION_JOIN.equals(action)) {
                            Toast.makeText(context, "\u62c9\u9ed1\u6210\u529f \u256e(\u0e51\u2022\u0301 \u2083\u2022\u0300\u0e51)\u256d", Toast.LENGTH_SHORT).show();
                            userInfoMap.put("isBlack", ACTION_JOIN);
                        } else {
                            Toast.makeText(context, "取消拉黑成功", Toast.LENGTH_SHORT).show();
                            userInfoMap.put("isBlack", ACTION_LEAVE);
                        }
                        initData();
                    }
                });
    }
}
