/*
 * Builds and drives a personal-account screen as a support Fragment. onCreateView inflates the
 * layout, and initView caches widgets, inflates and labels a set of ViewStub rows, and attaches
 * click listeners; most listeners check connectivity and login state through the host activity
 * before starting another activity or H5 page. initLogin switches the screen between a logged-out
 * and a logged-in look; it runs at the end of initView, on every resume, and whenever the fragment
 * is shown again. In the logged-in case it calls getMineConfig, whose response callback fills
 * counters, order badges, the sign-in buttons and per-row messages, and stores signUrl and url for
 * later clicks to read. The host activity must be a BaseActivity, and also a MainActivity for the
 * message count, because it is cast to both.
 */
package com.bribetor.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.JointCard.CardStockActivity;
import com.bribetor.icity.ui.app.ActiveActivity;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.OfflineMapActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.circle.FansListActivity;
import com.bribetor.icity.ui.circle.MyCircleActivity;
import com.bribetor.icity.ui.circle.PersonalHomepageActivity;
import com.bribetor.icity.ui.peccancy.TrafficPeccancyActivity;
import com.bribetor.icity.ui.sys.InviteActivity;
import com.bribetor.icity.ui.sys.SettingActivity;
import com.bribetor.icity.ui.sys.TaskListActivity;
import com.bribetor.icity.ui.user.MyConsumeLogCommentActivity;
import com.bribetor.icity.ui.user.MyFavouriteActivity;
import com.bribetor.icity.ui.user.MyMessageAcitvity;
import com.bribetor.icity.ui.user.MyNewsCommentIndex;
import com.bribetor.icity.ui.wallet.WalletIndexActivity;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Unchecked warnings are suppressed for the whole class because getMineConfig casts the untyped
 * response map and its nested "data", "orangeMap" and "configList" values to generic Map and List
 * types.
 */
@SuppressWarnings("unchecked")
public class MineFragment extends Fragment implements OnClickListener {

    /**
     * Sign-in page address taken from the last successful getMineConfig response. It starts as an
     * empty string rather than null, so a sign-in click before any response takes the branch that
     * calls getMineConfig again and shows a retry toast instead of opening a page.
     */
    private String signUrl = "";
    /**
     * Call-flow page address, copied from "callflowUrl" on each config response. It stays null
     * until the first success, and while it is empty a click on callFlowRl does nothing after the
     * login check and event log.
     */
    private String url;
    /**
     * Number shown on the gray sign-in button. It is written only when a response carries an
     * orangeMap, so a later response without one leaves the earlier value in place, and the gray
     * button can show it again.
     */
    private String tomorrowOrangeNum;

    /**
     * Host activity, cast in onCreateView. initLogin and every listener call through it for the
     * user id, login redirect, event logging and network prompts, so it is null until the view has
     * been created.
     */
    private BaseActivity context;
    private View view;
    /**
     * Message entry point; its badge container msgCountLayout is driven only by setMsgNum.
     */
    private RelativeLayout msgLayout;
    private TextView msgCountTv;
    private RelativeLayout msgCountLayout;
    private ImageView userHeadImg;
    private TextView mineNameTv;
    private RelativeLayout userHeadLayout;

    /**
     * Shown or hidden by initLogin; the logged-out branch shows unLoginTv and both branches hide
     * the arrow.
     */
    private ImageView unLoginArrow;
    private TextView unLoginTv;

    /**
     * Follow, fans and post counters, filled from focusCount, fansCount and releaseCount in the
     * config response; the follow and fans click handlers also pass their current text on as
     * "num".
     */
    private TextView keepCountTv;
    private TextView fansCountTv;
    private TextView publishCountTv;

    /**
     * Clickable areas around the three counters; each listener checks network and login before
     * opening the matching list or homepage.
     */
    private LinearLayout keepLL;
    private LinearLayout fansLl;
    private LinearLayout publishLl;

    // 已登录
    private TextView accountInfoTv;
    private LinearLayout userAccountInfoRl;
    /**
     * Call-flow row, shown only when logged in and context.isCdma() returns true; mineCallFlowGap
     * is toggled together with it.
     */
    private RelativeLayout callFlowRl;
    /**
     * Order area: rlOptimization opens the full order list and the five ll rows below open one
     * list or page each, all through H5ViewActivity.
     */
    private RelativeLayout rlOptimization;
    private LinearLayout llOptimizationNoPay;
    private LinearLayout llOptimizationPay;
    private LinearLayout llOptimizationNoGoods;
    private LinearLayout llOptimizationNoEvaluation;
    private LinearLayout llOptimizationCancle;
    /**
     * Receives the CONTENT of config entry "1"; setMsg hides it with INVISIBLE when that content
     * is blank.
     */
    private TextView mineCallFlowCount;

    /**
     * Per-row message and dot views. They are found inside the inflated stub rows, so they stay
     * null until initView has run; initLogin and the config callback toggle them.
     */
    private TextView mineConsumeMsg;
    private TextView mineWalletMsg;
    private TextView mineOrangeMsg;
    private ImageView mineOrangeDot;
    private TextView mineCardsCouponsMsg;
    private ImageView mineCardsCouponsDot;
    private TextView mineOfflineMapMsg;
    private ImageView mineOfflineMapDot;
    private TextView mineCardsMsg;
    private TextView mineCommentMsg;
    private TextView mineFavoriteMsg;
    private TextView mineTaskMsg;
    private TextView mineFeedbackMsg;
    private TextView mineSettingMsg;
    private TextView mineInviteMsg;
    private TextView mineActivityMsg;

    /**
     * Every stub row below uses the same pattern: a ViewStub found in initView and inflated
     * exactly once there, its root kept in the matching Layout field, and its mine_img,
     * mine_title, mine_mine_msg and, for some rows, mine_mine_dot children cached. A ViewStub can
     * be inflated only once, so these stubs must not be inflated again after initView.
     */
    private ViewStub mineOrangeStub;
    private View mineOrangeLayout;
    private ImageView mineOrangeImg;
    private TextView mineOrangeTitle;

    private ViewStub mineCardsStub;
    private View mineCardsLayout;
    private ImageView mineCardsImg;
    private TextView mineCardsTitle;
    private ImageView mineCardsDot;

    private ViewStub mineCardsCouponsStub;
    private View mineCardsCouponsLayout;
    private ImageView mineCardsCouponsImg;
    private TextView mineCardsCouponsTitle;

    private ViewStub mineOfflineMapStub;
    private View mineOfflineMapLayout;
    private ImageView mineOfflineMapImg;
    private TextView mineOfflineMapTitle;

    private ViewStub mineCommentStub;
    private View mineCommentLayout;
    private ImageView mineCommentImg;
    private TextView mineCommentTitle;
    private ImageView mineCommentDot;

    private ViewStub mineFavoriteStub;
    private View mineFavoriteLayout;
    private ImageView mineFavoriteImg;
    private TextView mineFavoriteTitle;
    private ImageView mineFavoriteDot;

    private ViewStub mineSettingStub;
    private View mineSettingLayout;
    private TextView mineSettingTitle;
    private ImageView mineSettingImg;
    private ImageView mineSettingDot;

    private ViewStub mineFeedbackStub;
    private View mineFeedbackLayout;
    private ImageView mineFeedbackImg;
    private TextView mineFeedbackTitle;

    private ViewStub mineInviteStub;
    private View mineInviteLayout;
    private TextView mineInviteTitle;
    private ImageView mineInviteImg;
    private ImageView mineInviteDot;

    private ViewStub mineActivityStub;
    private View mineActivityLayout;
    private TextView mineActivityTitle;
    private ImageView mineActivityImg;

    private ViewStub mineBusinessStub;
    private View mineBusinessLayout;
    private TextView mineBusinessTitle;
    private ImageView mineBusinessImg;

    private ViewStub mine_task_stub;// 橙币任务
    private View mineTaskLayout;
    private TextView mineTaskTitle;
    private ImageView mineTaskImg;

    /**
     * Divider views with id "line" inside the orange and favorite rows; initView makes both
     * visible.
     */
    private TextView mineOrangeLine;
    private TextView mineFavoriteLine;

    // 我的圈子
    private ViewStub mine_circle_stub;
    private View mineCircleLayout;
    private ImageView mineCircleImg;
    private TextView mineCircleTitle;
    private TextView mineCircleMsg;

    // 消费记录/我的评价
    private ViewStub mine_consume_log_stub;
    private View mineConsumeLogLayout;
    private ImageView mineConsumeLogImg;
    private TextView mineConsumeLogTitle;
    private ImageView mineConsumeDot;

    // 我的钱包
    private ViewStub mine_wallet_stub;
    private View mineWalletLayout;
    private ImageView mineWalletImg;
    private TextView mineWalletTitle;
    // 最新签到
    private LinearLayout signInll;
    // 优化按钮橙币实时变化
    private LinearLayout mineNewSignBtn;
    private TextView mineNewSignBtnNum;
    private TextView mineCallFlowGap;
    private LinearLayout mineNewSignGrayBtn;
    private TextView mineNewSignBtnGrayNum;
    /**
     * Order badges for awaiting payment, awaiting goods and awaiting review; each is shown only
     * for a non-empty count other than "0".
     */
    private TextView tvNoPayNum;
    private TextView tvNoGoodsNum;
    private TextView tvNoEvaluationNum;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the view field; initView resolves every widget from this
        // root.
        view = inflater.inflate(R.layout.fragment_mine_layout, null);
        // The flag is added to the host activity's window, so it applies to that whole window and
        // not only to this fragment; adding it again when the view is recreated sets the same bit.
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);// 开启硬件加速
        // Throws ClassCastException if the host is not a BaseActivity. It must come before
        // initView, whose listeners and the closing initLogin call dereference context.
        context = (BaseActivity) getActivity();
        // initView ends by applying the message count and login state, so the returned view is
        // already populated.
        initView(view);
        return view;
    }

    /**
     * Runs in a fixed order: look up top-level widgets, inflate the stub rows, cache and label
     * their children, attach listeners, then set the message count and call initLogin. Each step
     * depends on the one before: the row children exist only after inflate() returns the rows, and
     * the listeners and initLogin use fields assigned earlier.
     */
    private void initView(View view) {
        msgLayout = (RelativeLayout) view.findViewById(R.id.msg_layout);
        msgCountTv = (TextView) view.findViewById(R.id.msg_num);
        msgCountLayout = (RelativeLayout) view.findViewById(R.id.msg_num_layout);
        userHeadLayout = (RelativeLayout) view.findViewById(R.id.user_head_layout);

        accountInfoTv = (TextView) view.findViewById(R.id.account_info_tv);
        userAccountInfoRl = (LinearLayout) view.findViewById(R.id.user_account_info_rl);
        callFlowRl = (RelativeLayout) view.findViewById(R.id.call_flow_rl);

        unLoginTv = (TextView) view.findViewById(R.id.unlogin_tv);
        unLoginArrow = (ImageView) view.findViewById(R.id.unlogin_arrow);
        rlOptimization = (RelativeLayout) view.findViewById(R.id.rl_optimization);
        llOptimizationNoPay = (LinearLayout) view.findViewById(R.id.ll_optimization_no_pay);
        llOptimizationPay = (LinearLayout) view.findViewById(R.id.ll_optimization_pay);
        llOptimizationNoGoods = (LinearLayout) view.findViewById(R.id.ll_optimization_no_goods);
        llOptimizationNoEvaluation = (LinearLayout) view.findViewById(R.id.ll_optimization_no_evaluation);
        llOptimizationCancle = (LinearLayout) view.findViewById(R.id.ll_optimization_cancle);
        keepLL = (LinearLayout) view.findViewById(R.id.keep_rl);
        fansLl = (LinearLayout) view.findViewById(R.id.fans_rl);
        publishLl = (LinearLayout) view.findViewById(R.id.publish_ll);

        mineNewSignBtn = (LinearLayout) view.findViewById(R.id.mine_new_sign_btn);
        mineNewSignGrayBtn = (LinearLayout) view.findViewById(R.id.mine_new_sign_gray_btn);
        mineNewSignBtnNum = (TextView) view.findViewById(R.id.mine_new_sign_btn_num);
        mineNewSignBtnGrayNum = (TextView) view.findViewById(R.id.mine_new_sign_btn_gray_num);
        tvNoPayNum = (TextView) view.findViewById(R.id.tv_no_pay_num);
        tvNoGoodsNum = (TextView) view.findViewById(R.id.tv_no_goods_num);
        tvNoEvaluationNum = (TextView) view.findViewById(R.id.tv_no_evaluation_num);

        keepCountTv = (TextView) view.findViewById(R.id.keep_count_tv);
        fansCountTv = (TextView) view.findViewById(R.id.fans_count_tv);
        publishCountTv = (TextView) view.findViewById(R.id.publish_count_tv);

        mineCallFlowCount = (TextView) view.findViewById(R.id.money_flow_count_tv);
        mineCallFlowGap = (TextView) view.findViewById(R.id.call_flow_gap);


        // Stubs are all looked up before any is inflated. inflate() replaces each stub in the
        // hierarchy with its layout and returns that layout's root.
        mineOrangeStub = (ViewStub) view.findViewById(R.id.mine_orange_stub);
        mineCardsStub = (ViewStub) view.findViewById(R.id.mine_cards_stub);
        mineCardsCouponsStub = (ViewStub) view.findViewById(R.id.mine_cards_coupons_stub);
        mineOfflineMapStub = (ViewStub) view.findViewById(R.id.mine_offline_map_stub);
        mineCommentStub = (ViewStub) view.findViewById(R.id.mine_comment_stub);
        mineFavoriteStub = (ViewStub) view.findViewById(R.id.mine_favorite_stub);
        mineInviteStub = (ViewStub) view.findViewById(R.id.mine_invite_stub);
        mineSettingStub = (ViewStub) view.findViewById(R.id.mine_setting_stub);
        mineFeedbackStub = (ViewStub) view.findViewById(R.id.mine_feedback_stub);
        mineActivityStub = (ViewStub) view.findViewById(R.id.mine_activity_stub);
        mineBusinessStub = (ViewStub) view.findViewById(R.id.mine_business_stub);
        mine_task_stub = (ViewStub) view.findViewById(R.id.mine_task_stub);
        mine_consume_log_stub = (ViewStub) view.findViewById(R.id.mine_consume_log_stub);
        mine_wallet_stub = (ViewStub) view.findViewById(R.id.mine_wallet_stub);
        mine_circle_stub = (ViewStub) view.findViewById(R.id.mine_circle_stub);
        // Each returned root is kept because the rows' children are looked up through it below and
        // it receives the row click listener.
        mineOrangeLayout = mineOrangeStub.inflate();
        mineCardsLayout = mineCardsStub.inflate();
        mineCardsCouponsLayout = mineCardsCouponsStub.inflate();

        mineOfflineMapLayout = mineOfflineMapStub.inflate();
        mineCommentLayout = mineCommentStub.inflate();
        mineFavoriteLayout = mineFavoriteStub.inflate();
        mineInviteLayout = mineInviteStub.inflate();
        mineSettingLayout = mineSettingStub.inflate();
        mineFeedbackLayout = mineFeedbackStub.inflate();
        mineActivityLayout = mineActivityStub.inflate();
        mineBusinessLayout = mineBusinessStub.inflate();
        mineTaskLayout = mine_task_stub.inflate();
        mineConsumeLogLayout = mine_consume_log_stub.inflate();
        mineWalletLayout = mine_wallet_stub.inflate();
        mineCircleLayout = mine_circle_stub.inflate();
        // Every row uses the same child ids, so each lookup goes through that row's own root;
        // searching the fragment root for mine_img would return the first match rather than this
        // row's view.
        mineCircleImg = (ImageView) mineCircleLayout.findViewById(R.id.mine_img);
        mineCircleTitle = (TextView) mineCircleLayout.findViewById(R.id.mine_title);
        mineCircleMsg = (TextView) mineCircleLayout.findViewById(R.id.mine_mine_msg);
        mineCircleImg.setImageResource(R.drawable.mine_circle_icon_black);
        mineCircleTitle.setText("我的圈子");
        // GONE removes the row from layout entirely; its click listener is still attached further
        // down.
        mineCircleLayout.setVisibility(View.GONE);

        mineWalletImg = (ImageView) mineWalletLayout.findViewById(R.id.mine_img);
        mineWalletTitle = (TextView) mineWalletLayout.findViewById(R.id.mine_title);
        // The wallet message starts hidden or shown by initLogin and the config callback; entry
        // "4" in configList writes into it.
        mineWalletMsg = (TextView) mineWalletLayout.findViewById(R.id.mine_mine_msg);
        mineWalletImg.setImageResource(R.drawable.mine_wallet_icon_black);
        mineWalletTitle.setText("我的钱包");

        mineConsumeLogImg = (ImageView) mineConsumeLogLayout.findViewById(R.id.mine_img);
        mineConsumeLogTitle = (TextView) mineConsumeLogLayout.findViewById(R.id.mine_title);
        // This row also has a dot, which setConsumeLogCommentDot toggles from outside the
        // fragment.
        mineConsumeDot = (ImageView) mineConsumeLogLayout.findViewById(R.id.mine_mine_dot);
        mineConsumeMsg = (TextView) mineConsumeLogLayout.findViewById(R.id.mine_mine_msg);
        mineConsumeLogImg.setImageResource(R.drawable.mine_evaluate_icon_black);
        mineConsumeLogTitle.setText("我的评价");
        // The consume-log row, like the circle, task, comment, invite, business and activity rows,
        // is hidden with GONE right after it is built.
        mineConsumeLogLayout.setVisibility(View.GONE);

        mineTaskImg = (ImageView) mineTaskLayout.findViewById(R.id.mine_img);
        mineTaskTitle = (TextView) mineTaskLayout.findViewById(R.id.mine_title);
        mineTaskMsg = (TextView) mineTaskLayout.findViewById(R.id.mine_mine_msg);
        // Message text in this row and several others below is colored from the color_255_92_92
        // resource; rows without this call keep the layout's default color.
        mineTaskMsg.setTextColor(getResources().getColor(R.color.color_255_92_92));
        mineTaskImg.setImageResource(R.drawable.mine_task_icon_black);
        mineTaskTitle.setText("橙币任务");
        mineTaskLayout.setVisibility(View.GONE);

        mineOrangeImg = (ImageView) mineOrangeLayout.findViewById(R.id.mine_img);
        mineOrangeTitle = (TextView) mineOrangeLayout.findViewById(R.id.mine_title);
        mineOrangeMsg = (TextView) mineOrangeLayout.findViewById(R.id.mine_mine_msg);
        // Orange row dot; initLogin hides it with INVISIBLE when logged out and nothing in this
        // class shows it again.
        mineOrangeDot = (ImageView) mineOrangeLayout.findViewById(R.id.mine_mine_dot);
        mineOrangeImg.setImageResource(R.drawable.mine_ori_corn_icon_black);
        mineOrangeTitle.setText("橙币商城");

        mineCardsImg = (ImageView) mineCardsLayout.findViewById(R.id.mine_img);
        mineCardsTitle = (TextView) mineCardsLayout.findViewById(R.id.mine_title);
        mineCardsMsg = (TextView) mineCardsLayout.findViewById(R.id.mine_mine_msg);
        mineCardsDot = (ImageView) mineCardsLayout.findViewById(R.id.mine_mine_dot);
        mineCardsMsg.setTextColor(getResources().getColor(R.color.color_255_92_92));
        mineCardsImg.setImageResource(R.drawable.mine_cards_icon_black);
        mineCardsTitle.setText("我的订单");

        mineCardsCouponsImg = (ImageView) mineCardsCouponsLayout.findViewById(R.id.mine_img);
        mineCardsCouponsTitle = (TextView) mineCardsCouponsLayout.findViewById(R.id.mine_title);
        mineCardsCouponsMsg = (TextView) mineCardsCouponsLayout.findViewById(R.id.mine_mine_msg);
        mineCardsCouponsDot = (ImageView) mineCardsCouponsLayout.findViewById(R.id.mine_mine_dot);
        mineCardsCouponsImg.setImageResource(R.drawable.mine_cards_coupons_icon_black);
        mineCardsCouponsTitle.setText("我的卡券");

        mineOfflineMapImg = (ImageView) mineOfflineMapLayout.findViewById(R.id.mine_img);
        mineOfflineMapTitle = (TextView) mineOfflineMapLayout.findViewById(R.id.mine_title);
        mineOfflineMapMsg = (TextView) mineOfflineMapLayout.findViewById(R.id.mine_mine_msg);
        mineOfflineMapDot = (ImageView) mineOfflineMapLayout.findViewById(R.id.mine_mine_dot);
        mineOfflineMapImg.setImageResource(R.drawable.mine_offline_map_icon_black);
        mineOfflineMapTitle.setText("离线地图");
        // The offline-map message is shown here with fixed text, and initLogin's logged-out branch
        // keeps it VISIBLE too. It is hidden only when a config entry "10" arrives with blank
        // content, and then setMsg makes it INVISIBLE.
        mineOfflineMapMsg.setVisibility(View.VISIBLE);
        mineOfflineMapMsg.setText("立省70%流量");

        mineCommentImg = (ImageView) mineCommentLayout.findViewById(R.id.mine_img);
        mineCommentTitle = (TextView) mineCommentLayout.findViewById(R.id.mine_title);
        mineCommentMsg = (TextView) mineCommentLayout.findViewById(R.id.mine_mine_msg);
        // Comment dot, toggled by setCommentDot and hidden in the logged-out branch of initLogin.
        mineCommentDot = (ImageView) mineCommentLayout.findViewById(R.id.mine_mine_dot);
        mineCommentMsg.setTextColor(getResources().getColor(R.color.color_255_92_92));
        mineCommentImg.setImageResource(R.drawable.mine_comment_icon_black);
        mineCommentTitle.setText("我的跟帖");
        mineCommentLayout.setVisibility(View.GONE);

        mineFavoriteImg = (ImageView) mineFavoriteLayout.findViewById(R.id.mine_img);
        mineFavoriteTitle = (TextView) mineFavoriteLayout.findViewById(R.id.mine_title);
        mineFavoriteMsg = (TextView) mineFavoriteLayout.findViewById(R.id.mine_mine_msg);
        mineFavoriteDot = (ImageView) mineFavoriteLayout.findViewById(R.id.mine_mine_dot);
        mineFavoriteMsg.setTextColor(getResources().getColor(R.color.color_255_92_92));
        mineFavoriteImg.setImageResource(R.drawable.mine_favorite_icon_black);
        mineFavoriteTitle.setText("我的收藏");

        mineInviteImg = (ImageView) mineInviteLayout.findViewById(R.id.mine_img);
        mineInviteTitle = (TextView) mineInviteLayout.findViewById(R.id.mine_title);
        mineInviteMsg = (TextView) mineInviteLayout.findViewById(R.id.mine_mine_msg);
        mineInviteDot = (ImageView) mineInviteLayout.findViewById(R.id.mine_mine_dot);
        mineInviteMsg.setTextColor(getResources().getColor(R.color.color_255_92_92));
        mineInviteImg.setImageResource(R.drawable.mine_invite_icon_black);
        mineInviteTitle.setText("分享有礼");
        // Fixed invite message text; it is made INVISIBLE when logged out and replaced by config
        // entry "14" when logged in.
        mineInviteMsg.setText("发红包得50个橙子");
        mineInviteLayout.setVisibility(View.GONE);

        mineSettingImg = (ImageView) mineSettingLayout.findViewById(R.id.mine_img);
        mineSettingTitle = (TextView) mineSettingLayout.findViewById(R.id.mine_title);
        mineSettingMsg = (TextView) mineSettingLayout.findViewById(R.id.mine_mine_msg);
        mineSettingDot = (ImageView) mineSettingLayout.findViewById(R.id.mine_mine_dot);
        mineSettingMsg.setTextColor(getResources().getColor(R.color.color_255_92_92));
        mineSettingImg.setImageResource(R.drawable.mine_setting_icon_black);
        mineSettingTitle.setText("设置");

        mineFeedbackImg = (ImageView) mineFeedbackLayout.findViewById(R.id.mine_img);
        mineFeedbackTitle = (TextView) mineFeedbackLayout.findViewById(R.id.mine_title);
        mineFeedbackMsg = (TextView) mineFeedbackLayout.findViewById(R.id.mine_mine_msg);
        mineFeedbackMsg.setTextColor(getResources().getColor(R.color.color_255_92_92));
        mineFeedbackImg.setImageResource(R.drawable.mine_feedback_icon_black);
        mineFeedbackTitle.setText("意见反馈");

        // The business row has no message view; only its icon and title are set before it is
        // hidden.
        mineBusinessImg = (ImageView) mineBusinessLayout.findViewById(R.id.mine_img);
        mineBusinessTitle = (TextView) mineBusinessLayout.findViewById(R.id.mine_title);
        mineBusinessImg.setImageResource(R.drawable.mine_business_icon);
        mineBusinessTitle.setText("商家入驻");
        mineBusinessLayout.setVisibility(View.GONE);

        mineActivityImg = (ImageView) mineActivityLayout.findViewById(R.id.mine_img);
        mineActivityTitle = (TextView) mineActivityLayout.findViewById(R.id.mine_title);
        mineActivityMsg = (TextView) mineActivityLayout.findViewById(R.id.mine_mine_msg);
        mineActivityMsg.setTextColor(getResources().getColor(R.color.color_255_92_92));
        mineActivityImg.setImageResource(R.drawable.mine_activity_icon_black);
        mineActivityTitle.setText("活动专区");
        mineActivityLayout.setVisibility(View.GONE);

        // Both divider lookups go through their own rows for the same reason as the other row
        // children.
        mineOrangeLine = (TextView) mineOrangeLayout.findViewById(R.id.line);
        mineFavoriteLine = (TextView) mineFavoriteLayout.findViewById(R.id.line);

        mineNameTv = (TextView) view.findViewById(R.id.mine_name_txt);
        userHeadImg = (ImageView) view.findViewById(R.id.mine_head_img);
        signInll = (LinearLayout) view.findViewById(R.id.sign_in_ll);

        // Dividers are made visible once here; nothing else in the class changes them.
        mineOrangeLine.setVisibility(View.VISIBLE);
        mineFavoriteLine.setVisibility(View.VISIBLE);


        /**
         * 查看全部
         */
        rlOptimization.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank id means logged out: the click is handed to context.toLogin and the
                // return stops the rest of the handler.
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                    return;
                }
                context.viewClick(context, "Event4_MY_All_Evaluate_Click");
                Intent intent = new Intent(context, H5ViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appName", "全部订单");
                // Pending-payment, paid and cancelled open this same order-list page with
                // different type values, while awaiting-goods and awaiting-review open pages of
                // their own.
                bundle.putString("HTTPURL", "http://shop.example:8001/mall/orderInfo/toOrderList?type= ");

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        /**
         * 待付款
         */
        llOptimizationNoPay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                    return;
                }
                context.viewClick(context, "Event4_MY_Pending_payment_Click");
                Intent intent = new Intent(context, H5ViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appName", "待付款");
                bundle.putString("HTTPURL", "http://shop.example:8001/mall/orderInfo/toOrderList?type=00A");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        /**
         * 已支付
         */
        llOptimizationPay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                    return;
                }
                context.viewClick(context, "Event4_MY_Already_paid_Click");
                Intent intent = new Intent(context, H5ViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appName", "已支付");
                bundle.putString("HTTPURL", "http://shop.example:8001/mall/orderInfo/toOrderList?type=00B");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        /**
         * 待收货
         */
        llOptimizationNoGoods.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                    return;
                }
                context.viewClick(context, "Event4_MY_Will_receive_Click");
                Intent intent = new Intent(context, H5ViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appName", "待收货");
                bundle.putString("HTTPURL", "http://shop.example:8001/mall/my/sendInfo");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        /**
         * 待评价
         */
        llOptimizationNoEvaluation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                    return;
                }
                context.viewClick(context, "Event4_MY_Will_evaluated_Click");
                Intent intent = new Intent(context, H5ViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appName", "待评价");
                bundle.putString("HTTPURL", "http://shop.example:8001/mall/my/commentOrderInfo");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        /**
         * 已取消
         */
        llOptimizationCancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                    return;
                }
                context.viewClick(context, "Event4_MY_Cancel_Click");
                Intent intent = new Intent(context, H5ViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("appName", "已取消");
                bundle.putString("HTTPURL", "http://shop.example:8001/mall/orderInfo/toOrderList?type=00D");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        /**
         * 签到领橙子或持续获取
         */
        mineNewSignBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                 if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                     String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    if (StringHelper.isNotBlank(signUrl)) {
                        context.viewH5Url(context, signUrl,"签到");
                    } else {
                        getMineConfig();
                        Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        /**
         * 明日可签到橙子
         */
        mineNewSignGrayBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    context.toOrangeShop(context);
                    context.viewClick(context, "Event_38_Org_Market_Check");
                }
            }
        });
        /**
         * 关注
         */
        keepLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, FansListActivity.class);
                    intent.putExtra("key", context.getUserId_2());
                    intent.putExtra("type", "2");
                    intent.putExtra("num", keepCountTv.getText().toString());
                    startActivity(intent);
                }
            }
        });

        /**
         * 粉丝
         */
        fansLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, FansListActivity.class);
                    intent.putExtra("key", context.getUserId_2());
                    intent.putExtra("type", "1");
                    intent.putExtra("num", fansCountTv.getText().toString());
                    startActivity(intent);
                }
            }
        });

        /**
         * 发帖
         */
        publishLl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, PersonalHomepageActivity.class);
                    intent.putExtra("key", context.getUserId_2());
                    startActivity(intent);
                }
            }
        });

        // Circle row click, which can only happen if the GONE row is made visible; it passes the
        // user id to MyCircleActivity.
        mineCircleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, MyCircleActivity.class);
                    intent.putExtra("key", context.getUserId_2());
                    startActivity(intent);
                }
            }
        });

        /**
         * 消息 已登录直接跳转我的消息，未登录跳转登录页面
         */
        msgLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                } else {
                    Intent intent = new Intent(context, MyMessageAcitvity.class);
                    startActivity(intent);
                    context.viewClick(context, "Event4_MY_Message_Click");
                }
            }
        });

        /**
         * 橙币任务
         */
        mineTaskLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                    return;
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    Intent intent = new Intent(context, TaskListActivity.class);
                    context.viewClick(context, "Event_39_Earn_Org");
                    startActivity(intent);
                }
            }
        });

        /**
         * 话费流量 已登录打开话费流量页面，未登录跳转登录页面
         */
        callFlowRl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    context.viewClick(context, "Event4_MY_Charge_Click");
                    if (StringHelper.isNotEmpty(url)) {
                        Intent intent = new Intent(context, H5ViewActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("HTTPURL", url);
                        bundle.putString("CONTENT", "");
                        bundle.putString("isShare", "00B");
                        bundle.putString("appName", "话费流量");

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });

        /**
         * 用户头像 未登录跳转登录页面
         */
        userHeadLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                }
            }
        });

        /**
         * 我的橙币钱包
         */
        mineWalletLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                    return;
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    context.viewClick(context, "Event4_MY_Wallet_Click");
                    Intent intent = new Intent();
                    intent.setClass(context, WalletIndexActivity.class);
                    startActivity(intent);
                }
            }
        });

        /**
         * 设置
         */
        mineSettingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                    return;
                } else {
                    context.viewClick(context, "Event4_MY_Set_up_Click");
                    Intent intent = new Intent();
                    intent.setClass(context, SettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        /**
         * 我的跟帖
         */
        mineCommentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                    return;
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    Intent intent = new Intent(context, MyNewsCommentIndex.class);
                    startActivity(intent);

                    context.sendBroadcast(new Intent("action_user_comment_read_info"));
                }
            }
        });

        /**
         * 我的收藏 已登录直接跳转收藏页面，未登录跳转登录页面
         */
        mineFavoriteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                    return;
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    context.viewClick(context, "Event4_MY_Collection_Click");
                    Intent intent = new Intent(context, MyFavouriteActivity.class);
                    startActivity(intent);
                }
            }
        });
        /**
         * 点击每日签到跳转HTML5签到页面
         */
        signInll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    if (StringHelper.isNotBlank(signUrl)) {
                        context.viewH5Url(context, signUrl, "签到");
                    } else {
                        getMineConfig();
                        Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The activity row checks the network but not login, so logged-out users can open
        // ActiveActivity.
        mineActivityLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    context.viewClick(context, "Event4_Event_Check");
                    Intent intent = new Intent(context, ActiveActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Offline map has neither a network nor a login check, so it opens in any state.
        mineOfflineMapLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                context.viewClick(context, "Event4_MY_Message_Click");
                Intent intent = new Intent(context, OfflineMapActivity.class);
                startActivity(intent);
            }
        });

        // Invite needs network and login, then starts InviteActivity without logging an event.
        mineInviteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    Intent intent = new Intent(context, InviteActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Feedback: after the checks and event log, navigation is delegated to context.toFeedBack.
        mineFeedbackLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    context.viewClick(context, "Event4_MY_Opinion_Click");
                    context.toFeedBack();
                }
            }
        });

        // This row opens TrafficPeccancyActivity with no network or login check.
        mineBusinessLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, TrafficPeccancyActivity.class);
                startActivity(intent);
            }
        });

        // Orange shop row: same checks as the gray sign-in button, but it logs its own event key
        // after context.toOrangeShop.
        mineOrangeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    context.toOrangeShop(context);
                    context.viewClick(context, "Event4_MY_Integral_mall_Click");
                }

            }
        });

        /**
         * 我的订单
         */
        mineCardsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkHelper.isConnected(context)) {
                    context.setNetConnection(context);
                } else {
                    String userId = context.getUserId_2();
                    if (StringHelper.isBlank(userId)) {
                        context.toLogin(context);
                        return;
                    }
                    if (StringHelper.isBlank(context.getOrderUrl())) {
                        Toast.makeText(context, "订单地址为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    context.viewClick(context, "Event4_MY_Evaluate_Click");
                    // The page is described by an IcityAppInfo passed as the serializable extra
                    // "app" to WebAppActivity. For an order address X and user id U, the open URL
                    // becomes "X?userId=U&activityKey=" followed by a fixed key, with screen and
                    // share flags both "0".
                    IcityAppInfo app = new IcityAppInfo();
                    app.setAppName("我的订单");
                    app.setIsScreen("0");
                    app.setIsShare("0");
                    app.setOpenURL(context.getOrderUrl() + "?userId=" + context.getUserId_2()
                            + "&activityKey=402881e65165cf28015165cf280f0063");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("app", app);
                    Intent intent = new Intent(context, WebAppActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        /**
         * 我的卡券
         */
        mineCardsCouponsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                } else {
                    context.viewClick(context, "Event4_MY_Card_Click");
                    Intent intent = new Intent(context, CardStockActivity.class);
                    startActivity(intent);
                }

            }
        });

        /**
         * 消费记录/我的评价
         */
        mineConsumeLogLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                String userId = context.getUserId_2();
                if (StringHelper.isBlank(userId)) {
                    context.toLogin(context);
                } else {
                    Intent intent = new Intent(context, MyConsumeLogCommentActivity.class);
                    startActivity(intent);
                }

            }
        });
        // The host must also be a MainActivity, since its msgCount field is read directly; any
        // other host throws ClassCastException here.
        int count = ((MainActivity) getActivity()).msgCount;

        setMsgNum(count);

        // Called last so every field it touches has been assigned. On first display onResume then
        // calls it again.
        initLogin();
    }

    /**
     * Needs initView to have run, because msgCountLayout and msgCountTv are used without a null
     * check. Counts of 100 or more show "99+" (for example 150 becomes "99+"). Zero hides the
     * badge with INVISIBLE, which keeps its space. Any other value is shown as is, for example 7
     * becomes "7".
     */
    public void setMsgNum(int count) {
        if (count >= 100) {
            msgCountLayout.setVisibility(View.VISIBLE);
            msgCountTv.setText("99+");
        }
        else {
            if (count == 0) {
                msgCountLayout.setVisibility(View.INVISIBLE);
            }
            else {
                msgCountLayout.setVisibility(View.VISIBLE);
                msgCountTv.setText("" + count);
            }
        }
    }

    /**
     * Public, so it may be called before onCreateView; the null check makes such a call do nothing
     * instead of throwing. Showing uses VISIBLE and hiding uses INVISIBLE.
     */
    public void setCommentDot(boolean isShow) {
        if (isShow) {
            if (mineCommentDot != null) {
                mineCommentDot.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (mineCommentDot != null) {
                mineCommentDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Same guard and behavior as setCommentDot, applied to the consume-log row's dot.
     */
    public void setConsumeLogCommentDot(boolean isShow) {
        if (isShow) {
            if (mineConsumeDot != null) {
                mineConsumeDot.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (mineConsumeDot != null) {
                mineConsumeDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called when a FragmentTransaction shows or hides this fragment; the login state and config
     * are refreshed only when it becomes visible, not when it is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initLogin();
        }
    }

    /**
     * Reapplies the login state on every resume, so returning from the login, settings or other
     * started activities reflects the current user.
     */
    @Override
    public void onResume() {
        super.onResume();
        initLogin();
    }

    /**
     * Chooses the screen state from context.getUserId_2(): a blank id means logged out. Only the
     * logged-in branch calls getMineConfig, so each visible refresh of a logged-in screen sends a
     * new config request.
     */
    private void initLogin() {
        String userId = context.getUserId_2();

        // 未登录
        if (StringHelper.isBlank(userId)) {
            // The logged-out branch hides the order badges, both sign-in buttons, the account info
            // and the call-flow row, and shows unLoginTv. Counters and the signUrl and url fields
            // are not cleared here.
            tvNoPayNum.setVisibility(View.GONE);
            tvNoGoodsNum.setVisibility(View.GONE);
            tvNoEvaluationNum.setVisibility(View.GONE);
            mineNewSignBtn.setVisibility(View.GONE);
            mineNewSignGrayBtn.setVisibility(View.GONE);
            userAccountInfoRl.setVisibility(View.GONE);
            callFlowRl.setVisibility(View.GONE);
            unLoginTv.setVisibility(View.VISIBLE);
            unLoginArrow.setVisibility(View.GONE);

            userHeadImg.setVisibility(View.VISIBLE);
            // Resetting to the default photo keeps a previous user's avatar from staying on screen
            // after logout.
            userHeadImg.setImageResource(R.drawable.default_photo);
            mineNameTv.setVisibility(View.GONE);

            accountInfoTv.setVisibility(View.GONE);
            mineCallFlowGap.setVisibility(View.GONE);

            // Row messages and dots use INVISIBLE rather than GONE, so the rows keep their layout.
            // The offline-map message is the exception and stays VISIBLE.
            mineOrangeMsg.setVisibility(View.INVISIBLE);
            mineOrangeDot.setVisibility(View.INVISIBLE);
            mineCardsCouponsMsg.setVisibility(View.INVISIBLE);
            mineCardsCouponsDot.setVisibility(View.INVISIBLE);
            mineOfflineMapMsg.setVisibility(View.VISIBLE);
            mineOfflineMapDot.setVisibility(View.INVISIBLE);
            mineFavoriteMsg.setVisibility(View.INVISIBLE);
            mineFavoriteDot.setVisibility(View.INVISIBLE);
            mineInviteMsg.setVisibility(View.INVISIBLE);
            mineInviteDot.setVisibility(View.INVISIBLE);
            mineCommentMsg.setVisibility(View.INVISIBLE);
            mineCommentDot.setVisibility(View.INVISIBLE);
            mineSettingMsg.setVisibility(View.INVISIBLE);
            mineSettingDot.setVisibility(View.INVISIBLE);

            mineWalletMsg.setVisibility(View.INVISIBLE);

            mineOrangeMsg.setVisibility(View.INVISIBLE);
            mineCardsMsg.setVisibility(View.INVISIBLE);
            mineTaskMsg.setVisibility(View.INVISIBLE);
            mineCircleMsg.setVisibility(View.INVISIBLE);
            mineActivityMsg.setVisibility(View.INVISIBLE);
            mineConsumeMsg.setVisibility(View.INVISIBLE);
            mineFeedbackMsg.setVisibility(View.INVISIBLE);
        }
        else {
            // Logged in: the name is shown, the logged-out hint is hidden, and the account-type
            // text comes from context.getAccountType().
            mineNameTv.setVisibility(View.VISIBLE);
            userAccountInfoRl.setVisibility(View.GONE);
            unLoginTv.setVisibility(View.GONE);
            unLoginArrow.setVisibility(View.GONE);

            accountInfoTv.setVisibility(View.VISIBLE);
            // The call-flow row and its gap are shown only when context.isCdma() returns true.
            if (context.isCdma()) {
                callFlowRl.setVisibility(View.VISIBLE);
                mineCallFlowGap.setVisibility(View.VISIBLE);
            }
            else {
                callFlowRl.setVisibility(View.GONE);
                mineCallFlowGap.setVisibility(View.GONE);
            }
            accountInfoTv.setText(context.getAccountType());
            // The nickname is preferred; when it is blank the account is shown instead, for
            // example a blank nick with account A shows A.
            if (!StringHelper.isBlank(context.getUserNick())) {
                mineNameTv.setText(context.getUserNick());
            }
            else {
                mineNameTv.setText(context.getUserAccount());
            }

            // The default photo is set first, so a blank head address still replaces any earlier
            // image. A non-blank address is loaded by Glide with the default as placeholder and
            // error image, cropped to a circle, with a 500 ms cross-fade.
            userHeadImg.setImageResource(R.drawable.default_photo);
            String headImgSrc = context.getHeadImg();
            if (StringHelper.isNotBlank(headImgSrc)) {
                userHeadImg.setVisibility(View.VISIBLE);
                Glide.with(context).load(headImgSrc).placeholder(R.drawable.default_photo)
                        .error(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context))
                        .crossFade(500).into(userHeadImg);
            }
            // Counters, badges, sign-in buttons and row messages are filled only when this request
            // succeeds.
            getMineConfig();
        }
    }

    /**
     * 获取我的页面的配置参数
     */
    private void getMineConfig() {
        // Sends the user id, client version, a fixed "2" and the account through IcityClient.
        // Results are handled in the MapResponseCallBack below, not returned, so the fields it
        // writes change only when the callback runs.
        IcityClient.getInstance().getMineConfig(context.getUserId_2(), context.getClientVersion(), "2", context.getUserAccount(), new MapResponseCallBack() {

            @Override
            public void onSuccess(Map resMap) {
                // When "data" is missing, nothing is updated, including signUrl and url, which
                // keep their earlier values.
                Map<String, Object> mineConfigMap = (Map<String, Object>) resMap.get("data");
                if (mineConfigMap != null) {
                    // Each successful response with data overwrites signUrl and url with whatever
                    // the response holds.
                    signUrl = StringHelper.convertToString(mineConfigMap.get("signUrl"));
                    StringHelper.convertToString(mineConfigMap.get("integer"));
                    String focusCount = StringHelper.convertToString(mineConfigMap.get("focusCount"));
                    String fansCount = StringHelper.convertToString(mineConfigMap.get("fansCount"));
                    String releaseCount = StringHelper.convertToString(mineConfigMap.get("releaseCount"));
                    url = StringHelper.convertToString(mineConfigMap.get("callflowUrl"));
                    keepCountTv.setText(focusCount);
                    fansCountTv.setText(fansCount);
                    publishCountTv.setText(releaseCount);

                    /**
                     * 待付款接口数量
                     */
                    String NoPayNum = StringHelper.convertToString(mineConfigMap.get("daifukuanCount"));
                    // A badge shows only for a non-empty value other than "0": "3" shows "3",
                    // while "0" or an empty value hides it with GONE. The two badges below follow
                    // the same rule.
                    if (StringHelper.isNotEmpty(NoPayNum) && !"0".equals(NoPayNum)) {
                        tvNoPayNum.setVisibility(View.VISIBLE);
                        tvNoPayNum.setText(NoPayNum);
                    } else {
                        tvNoPayNum.setVisibility(View.GONE);
                    }

                    /**
                     * 待收货接口数量
                     */
                    String NoGoodsNum = StringHelper.convertToString(mineConfigMap.get("daishouhuoCount"));
                    if (StringHelper.isNotEmpty(NoGoodsNum) && !"0".equals(NoGoodsNum)) {
                        tvNoGoodsNum.setVisibility(View.VISIBLE);
                        tvNoGoodsNum.setText(NoGoodsNum);
                    } else {
                        tvNoGoodsNum.setVisibility(View.GONE);
                    }

                    /**
                     * 待评价接口数量
                     */
                    String NoEvaluationNum = StringHelper.convertToString(mineConfigMap.get("daipinjiaCount"));
                    if (StringHelper.isNotEmpty(NoEvaluationNum) && !"0".equals(NoEvaluationNum)) {
                        tvNoEvaluationNum.setVisibility(View.VISIBLE);
                        tvNoEvaluationNum.setText(NoEvaluationNum);
                    } else {
                        tvNoEvaluationNum.setVisibility(View.GONE);
                    }


                    /**
                     * orangeNum 累计可签到橙子, tomorrowOrangeNum 明日可领
                     */
                    String isSign = "";
                    String orangeNum = "";
                    Map<String, Object> orangeMap = (Map<String, Object>) mineConfigMap.get("orangeMap");
                    if (orangeMap != null) {
                        isSign = StringHelper.convertToString(orangeMap.get("isSign"));
                        orangeNum = StringHelper.convertToString(orangeMap.get("orangeNum"));
                        tomorrowOrangeNum = StringHelper.convertToString(orangeMap.get("tomorrowOrangeNum"));
                    }

                    // The raw flag is handed to context.setMineSignin even when it is blank.
                    context.setMineSignin(isSign);
                    // Example: isSign "0" with orangeNum "15" shows the orange button labelled
                    // "15" plus the coin suffix. A blank isSign with a blank orangeNum hides both
                    // buttons. Any other case, such as isSign "1", shows the gray button with
                    // tomorrowOrangeNum.
                    if ("0".equals(isSign)) {
                        mineNewSignBtn.setVisibility(View.VISIBLE);
                        mineNewSignGrayBtn.setVisibility(View.GONE);
                        mineNewSignBtnNum.setText(orangeNum + "橙币");
                    }
                    else if (StringHelper.isBlank(isSign) && StringHelper.isBlank(orangeNum)) {
                        mineNewSignBtn.setVisibility(View.GONE);
                        mineNewSignGrayBtn.setVisibility(View.GONE);
                    }
                    else {
                        mineNewSignBtn.setVisibility(View.GONE);
                        mineNewSignGrayBtn.setVisibility(View.VISIBLE);
                        mineNewSignBtnGrayNum.setText(tomorrowOrangeNum);
                    }

                    // Each configList entry pairs a CONFIGURE_ID with CONTENT. The id picks one
                    // TextView, for example "4" picks the wallet message, and an id outside "1" to
                    // "15" leaves view null. Entries are applied in list order, so for a repeated
                    // id the last entry wins. Rows with no entry keep their previous state.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) mineConfigMap.get("configList");
                    if (list != null) {
                        for (Map<String, Object> map : list) {
                            String configureId = StringHelper.convertToString(map.get("CONFIGURE_ID"));
                            String content = StringHelper.convertToString(map.get("CONTENT"));
                            // This local named view shadows the fragment's view field inside the
                            // loop.
                            TextView view = null;
                            if ("1".equals(configureId)) {
                                view = mineCallFlowCount;
                            }
                            else if ("3".equals(configureId)) {
                                view = mineConsumeMsg;
                            }
                            else if ("4".equals(configureId)) {
                                view = mineWalletMsg;// mine_wallet_msg
                            }
                            else if ("5".equals(configureId)) {
                                view = mineOrangeMsg;
                            }
                            else if ("8".equals(configureId)) {
                                view = mineCircleMsg;
                            }
                            else if ("9".equals(configureId)) {
                                view = mineCardsCouponsMsg;// mine_coupons_msg
                            }
                            else if ("10".equals(configureId)) {
                                view = mineOfflineMapMsg;// mine_offline_map_msg
                            }
                            else if ("2".equals(configureId)) {
                                view = mineCardsMsg;
                            }
                            else if ("6".equals(configureId)) {
                                view = mineCommentMsg;
                            }
                            else if ("7".equals(configureId)) {
                                view = mineFavoriteMsg;
                            }
                            else if ("11".equals(configureId)) {
                                view = mineTaskMsg;
                            }
                            else if ("12".equals(configureId)) {
                                view = mineFeedbackMsg;
                            }
                            else if ("13".equals(configureId)) {
                                view = mineSettingMsg;
                            }
                            else if ("14".equals(configureId)) {
                                view = mineInviteMsg;
                            }
                            else if ("15".equals(configureId)) {
                                view = mineActivityMsg;
                            }
                            // A null view from an unmatched id is ignored by setMsg.
                            setMsg(view, content);
                        }
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                // The server-provided failure message is shown as it is.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex) {
                // The base onError runs first, then a generic network-error toast is shown.
                super.onError(ex);
                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows non-blank content and hides blank content with INVISIBLE. For example, content "5"
     * makes the view visible with "5", while an empty string hides it; a null view does nothing.
     */
    private void setMsg(TextView view, String content) {
        if (view != null) {
            if (StringHelper.isNotBlank(content)) {
                view.setVisibility(View.VISIBLE);
                view.setText(content);
            }
            else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only a view with id login_btn is handled, by starting LoginActivity; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                toLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Starts LoginActivity directly, unlike the listeners, which go through context.toLogin.
     */
    private void toLogin() {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Only delegates to the superclass; the fragment releases nothing of its own here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
