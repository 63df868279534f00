/*
 * Shows the invite-a-friend screen. Creation wires the view listeners, then starts a background
 * task that fetches invite data for the current user. On success the task fills the shared fields
 * prizeMap, inviteList, shareUrl and the two counts, then initValues pushes them into the views;
 * on failure or a null result the top-right button is hidden. The listeners read those same fields
 * when tapped, so before the task finishes they see the defaults: blank shareUrl, counts of "0"
 * and an empty list.
 */
package com.bribetor.icity.ui.sys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.user.MyInviteAcitvity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：分享有礼
 */
public class InviteActivity extends BaseActivity {
    private BaseActivity context;
    private TextView shareTipTv;
    private TextView shareLinkTv;
    private TextView lookMoreTaskTv;
    private TextView shareButton;
    private TextView finishTv; // 领取奖励
    private TextView centerTitle;
    private ImageView llbImg;
    private String shareUrl = "";//分享地址
    private String inviteCount = "0"; // 邀请数
    private String inviteSuccessCount = "0";// 邀请成功数量
    /**
     * Filled by putAll from the response's "Prizelist" entry; the share_img, share_title,
     * share_des and prize_name keys are read from it later.
     */
    private Map<String, Object> prizeMap = new HashMap<String, Object>();
    /**
     * Only ever appended to and never cleared, so each successful fetch adds its records to those
     * already held.
     */
    private List<Map<String, Object>> inviteList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_layout);
        context = this;
        initView();
        // Started after initView because onPostExecute writes to views that initView looks up.
        new GetLlbAsync().execute();
    }

    private void initView() {
        shareTipTv = (TextView) findViewById(R.id.share_tip);
        finishTv = (TextView) findViewById(R.id.llb_get_button);
        llbImg = (ImageView) findViewById(R.id.llb_img);
        shareLinkTv = (TextView) findViewById(R.id.share_link_tv);
        lookMoreTaskTv = (TextView) findViewById(R.id.look_more_task_tv);
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        centerTitle.setText("分享有礼");
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setText("已获得奖励");

        // 长按复制分享链接
        shareLinkTv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Until the fetch succeeds shareUrl is still "", so a long press then copies empty
                // text.
                cmb.setText(shareUrl);
                Toast.makeText(context, "已将您的专属地址复制到剪贴板，赶紧粘贴发送给朋友获取奖励吧！", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // 已获得奖励
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyInviteAcitvity.class);
                intent.putExtra("inviteCount", inviteCount);
                intent.putExtra("inviteSuccessCount", inviteSuccessCount);
                // The records travel as one JSON string under "invite_info", alongside the two
                // counts as strings.
                String str = JSONUtil.writeListMapJSONObject(inviteList);
                intent.putExtra("invite_info", str);
                startActivity(intent);
            }
        });

        // 查看更多
        lookMoreTaskTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TaskListActivity.class);
                startActivity(intent);
            }
        });

        // 领取奖励
        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareUrl stays blank until the task succeeds, so tapping early or after a failed
                // fetch only shows this toast.
                if (StringHelper.isBlank(shareUrl)) {
                    Toast.makeText(context, "分享地址为空,请联系爱城市客服人员!", Toast.LENGTH_SHORT).show();
                    return;
                }

                String share_img = StringHelper.convertToString(prizeMap.get("share_img"));
                String share_title = StringHelper.convertToString(prizeMap.get("share_title"));
                String share_des = StringHelper.convertToString(prizeMap.get("share_des"));

                // The literal text "null" in any letter case also falls back to the configured
                // default image.
                if (StringHelper.isBlank(share_img) || share_img.toLowerCase().equals("null")) {
                    share_img = Configuration.getShareImg();
                }
                // Title and description both fall back to the app name when blank.
                if (StringHelper.isBlank(share_title)) {
                    share_title = getResources().getString(R.string.app_name);
                }
                if (StringHelper.isBlank(share_des)) {
                    share_des = getResources().getString(R.string.app_name);
                }
                // 分享地址,图片,标题及描述
                shares(context, share_img, "0", share_title, shareUrl, share_des, R.layout.activity_invite_layout);
            }
        });
    }

    // 数据初始化
    private void initValues() {
        // initValues is only called after a successful fetch, which undoes nothing but ensures the
        // button shows.
        shareButton.setVisibility(View.VISIBLE);
        shareLinkTv.setText("长按复制分享链接 " + shareUrl);
        StringHelper.convertToString(prizeMap.get("prize_type"));
        StringHelper.convertToString(prizeMap.get("prize_invite_quota"));
        String prize_name = StringHelper.convertToString(prizeMap.get("prize_name"));
        // The invite_fride_txt format string receives prize_name as its first argument and an
        // empty string as its second.
        shareTipTv.setText(getResources().getString(R.string.invite_fride_txt, prize_name, ""));
    }

    // 获取邀请信息
    private class GetLlbAsync extends AsyncTask<Void, Void, Map<String, Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoadingDialog(context, null);
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            IcityDataApi dataApi = new IcityDataApi();
            Map<String, Object> map = null;
            try {
                // Any exception is swallowed and map stays null, so onPostExecute takes its null
                // branch and hides the button.
                map = dataApi.getInviteInfo(getUserId_2(), getUserAccount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            if (map != null) {
                String res_msg = String.valueOf(map.get("res_msg"));
                // String.valueOf turns a missing key into "null", so a response without res_code
                // never matches "0" and goes to the error toast.
                String res_code = String.valueOf(map.get("res_code"));
                if ("0".equals(res_code)) {
                    // Unchecked casts: if the server sends another type here, a ClassCastException
                    // is thrown on the UI thread.
                    Map<String, Object> prizeMapcache = (Map<String, Object>) map.get("Prizelist");
                    // This local shadows the field, hence the qualified
                    // InviteActivity.this.inviteList below.
                    List<Map<String, Object>> inviteList = (List<Map<String, Object>>) map.get("InviteInfo"); // 邀请记录
                    if (prizeMapcache != null) {
                        prizeMap.putAll(prizeMapcache);
                    }
                    if (inviteList != null) {
                        InviteActivity.this.inviteList.addAll(inviteList);
                    }
                    // The share link is the short address followed by the user's invite code, e.g.
                    // "abc" plus "123" gives "abc123".
                    shareUrl = StringHelper.convertToString(map.get("ShareShortAddr")) + getUserInviteCode();
                    inviteCount = StringHelper.convertToString(map.get("InviteNum")); // 邀请数
                    inviteSuccessCount = StringHelper.convertToString(map.get("InviteSuccNum"));// 邀请成功数量
                    initValues();
                } else {
                    Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                    shareButton.setVisibility(View.INVISIBLE);
                }
            } else {
                shareButton.setVisibility(View.INVISIBLE);
            }
            // Reached on every branch, so the loading dialog opened in onPreExecute is always
            // dismissed.
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the activity is destroyed while the fetch is still running.
        stopLoadingDialog();
    }
}
