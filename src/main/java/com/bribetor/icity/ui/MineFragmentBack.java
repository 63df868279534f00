/*
 * Builds and refreshes the "mine" tab: a header showing the city, unread-message count and user
 * identity, plus a stack of menu rows, each inflated from a ViewStub that shares one row layout.
 * onCreateView inflates the root and calls initView, which wires every row, sets the badge and
 * ends by calling initLogin. initLogin rereads city, login and balance data from the host
 * BaseActivity and switches row visibility. It runs again on every onResume and whenever the
 * fragment is shown after being hidden. Most row clicks check the network first, then login, and
 * only then open a screen.
 */
package com.bribetor.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.IcityAppInfo;
import com.bribetor.icity.ui.app.ActiveActivity;
import com.bribetor.icity.ui.app.OfflineMapActivity;
import com.bribetor.icity.ui.app.WebAppActivity;
import com.bribetor.icity.ui.sys.FeedBackActivity;
import com.bribetor.icity.ui.sys.InviteActivity;
import com.bribetor.icity.ui.sys.MyWalletActivity;
import com.bribetor.icity.ui.sys.PhoneChargeActivity;
import com.bribetor.icity.ui.sys.SelectCityActivity;
import com.bribetor.icity.ui.sys.SettingActivity;
import com.bribetor.icity.ui.sys.TaskListActivity;
import com.bribetor.icity.ui.sys.UserInfoActivity;
import com.bribetor.icity.ui.user.MyFavouriteActivity;
import com.bribetor.icity.ui.user.MyMessageAcitvity;
import com.bribetor.icity.ui.user.MyNewsCommentIndex;
import com.bribetor.icity.util.NetworkHelper;
import com.bribetor.icity.util.StringHelper;

import java.math.BigDecimal;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Implements View.OnClickListener only for the login button; every other view gets its own
 * anonymous listener inside initView.
 */
public class MineFragmentBack extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, cast once in onCreateView and used by every listener and by initLogin for
	 * user, city and balance data; it is null until onCreateView runs.
	 */
	private BaseActivity context;
	private TextView loginButton, mineNameTv, mineSignInTv;
	private View view;
	private LinearLayout cityLocalLayout;
	private TextView msgCountTv;
	private RelativeLayout msgCountLayout, msgLayout;
	private ImageView userHeadImg;
	private RelativeLayout userHeadLayout;
	// 电话流量
	private ViewStub mineCallFlowStub;
	/**
	 * Root of the inflated call-and-data row; its visibility is switched in initLogin by login
	 * state and by context.isCdma().
	 */
	private View mineCallFlowLayout;
	private ImageView mineCallFlowImg, mineCallFlowDot;
	private TextView mineCallFlowMsg, mineCallFlowTitle;
	private RelativeLayout callFlowDetailLayout;
	private TextView callFlowLeftTitle, callFlowRightTitle, callFlowLeftValue,
			callFlowRightValue;
	// 我的钱包
	private ViewStub mineWalletStub;
	private View mineWalletLayout;
	private ImageView mineWalletImg, mineWalletDot;
	private TextView mineWalletMsg, mineWalletTitle;
	private RelativeLayout mineWalletDetailLayout;
	private TextView mineWalletLeftTitle, mineWalletRightTitle,
			mineWalletLeftValue, mineWalletRightValue;
	// 橙币商城
	private ViewStub mineOrangeStub;
	private View mineOrangeLayout;
	private ImageView mineOrangeImg, mineOrangeDot;
	private TextView mineOrangeMsg, mineOrangeTitle;
	private TextView mineOrangeLeftValue, mineOrangeRightValue;
	// 我的订单
	private ViewStub mineCardsStub;
	private View mineCardsLayout;
	private ImageView mineCardsImg, mineCardsDot;
	private TextView mineCardsMsg, mineCardsTitle;
	// 离线地图
	private ViewStub mineOfflineMapStub;
	private View mineOfflineMapLayout;
	private ImageView mineOfflineMapImg, mineOfflineMapDot;
	private TextView mineOfflineMapMsg, mineOfflineMapTitle;
	// 我的跟贴
	private ViewStub mineCommentStub;
	private View mineCommentLayout;
	private ImageView mineCommentImg, mineCommentDot;
	private TextView mineCommentMsg, mineCommentTitle;
	// 我的收藏
	private ViewStub mineFavoriteStub;
	private View mineFavoriteLayout;
	private ImageView mineFavoriteImg, mineFavoriteDot;
	private TextView mineFavoriteMsg, mineFavoriteTitle;
	// 发红包
	private ViewStub mineInviteStub;
	private View mineInviteLayout;
	private ImageView mineInviteImg, mineInviteDot;
	private TextView mineInviteMsg, mineInviteTitle;
	// 设置
	private ViewStub mineSettingStub;
	private View mineSettingLayout;
	private ImageView mineSettingImg, mineSettingDot;
	private TextView mineSettingMsg, mineSettingTitle;
	// 意见反馈
	private ViewStub mineFeedbackStub;
	private View mineFeedbackLayout;
	private ImageView mineFeedbackImg, mineFeedbackDot;
	private TextView mineFeedbackMsg, mineFeedbackTitle;
	// 商家入驻
	private ViewStub mineBusinessStub;
	private View mineBusinessLayout;
	private ImageView mineBusinessImg, mineBusinessDot;
	private TextView mineBusinessMsg, mineBusinessTitle;
	// 活动专区
	private ViewStub mineActivityStub;
	private View mineActivityLayout;
	private ImageView mineActivityImg, mineActivityDot;
	private TextView mineActivityMsg, mineActivityTitle;
	// 分割线
	private TextView callFlowLine;
	private TextView mineCardLine;
	private TextView mineFavoriteLine;
	private TextView mineInviteLine;
	private TextView mineOfflineMapLine;
	private TextView mineOrangeLine;
	private TextView mineWalletLine;

	/**
	 * Shows the area name, or a fixed default city name when the area name is blank (see
	 * initLogin).
	 */
	private TextView cityName;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with a null parent, so layout params on the root element are not resolved
		// against the container; the fragment manager attaches the returned view.
		view = inflater.inflate(R.layout.fragment_mine_back_layout, null);
		// The cast requires the host to extend BaseActivity; initView additionally casts the host
		// to MainActivity to read msgCount.
		context = (BaseActivity) getActivity();
		// All fields must be bound here before initLogin, setMsgNum or any listener runs, because
		// those touch the views without null checks (only setCommentDot checks).
		initView(view);
		return view;
	}

	/**
	 * 初始化UI
	 */
	private void initView(View view) {
		// 顶部消息
		msgLayout = (RelativeLayout) view.findViewById(R.id.msg_layout);
		// Badge text and its container are separate views: setMsgNum writes the number into
		// msgCountTv but toggles visibility on msgCountLayout.
		msgCountTv = (TextView) view.findViewById(R.id.msg_num);
		msgCountLayout = (RelativeLayout) view.findViewById(R.id.msg_num_layout);
		// 登录按钮
		loginButton = (TextView) view.findViewById(R.id.login_btn);
		// 选城
		cityLocalLayout = (LinearLayout) view.findViewById(R.id.city_local_layout);
		// 顶部登录信息
		userHeadLayout = (RelativeLayout) view.findViewById(R.id.user_head_layout);

		// 菜单
		mineCallFlowStub = (ViewStub) view.findViewById(R.id.mine_call_flow_stub);
		mineWalletStub = (ViewStub) view.findViewById(R.id.mine_wallet_stub);
		mineOrangeStub = (ViewStub) view.findViewById(R.id.mine_orange_stub);
		mineCardsStub = (ViewStub) view.findViewById(R.id.mine_cards_stub);
		mineOfflineMapStub = (ViewStub) view.findViewById(R.id.mine_offline_map_stub);
		mineCommentStub = (ViewStub) view.findViewById(R.id.mine_comment_stub);
		mineFavoriteStub = (ViewStub) view.findViewById(R.id.mine_favorite_stub);
		mineInviteStub = (ViewStub) view.findViewById(R.id.mine_invite_stub);
		mineSettingStub = (ViewStub) view.findViewById(R.id.mine_setting_stub);
		mineFeedbackStub = (ViewStub) view.findViewById(R.id.mine_feedback_stub);
		mineActivityStub = (ViewStub) view.findViewById(R.id.mine_activity_stub);
		mineBusinessStub = (ViewStub) view.findViewById(R.id.mine_business_stub);

		// A ViewStub can be inflated only once, after which it replaces itself in the parent; this
		// is safe because initView runs once per freshly inflated root view.
		mineCallFlowLayout = mineCallFlowStub.inflate();
		mineWalletLayout = mineWalletStub.inflate();
		mineOrangeLayout = mineOrangeStub.inflate();
		mineCardsLayout = mineCardsStub.inflate();
		mineOfflineMapLayout = mineOfflineMapStub.inflate();
		mineCommentLayout = mineCommentStub.inflate();
		mineFavoriteLayout = mineFavoriteStub.inflate();
		mineInviteLayout = mineInviteStub.inflate();
		mineSettingLayout = mineSettingStub.inflate();
		mineFeedbackLayout = mineFeedbackStub.inflate();
		mineActivityLayout = mineActivityStub.inflate();
		mineBusinessLayout = mineBusinessStub.inflate();

		// 电话流量
		mineCallFlowImg = (ImageView) mineCallFlowLayout.findViewById(R.id.mine_img);
		// Every row comes from the same item layout and repeats the same ids, so each lookup must
		// be scoped to that row's own layout; a lookup on the root view would return the first
		// row's child.
		mineCallFlowTitle = (TextView) mineCallFlowLayout.findViewById(R.id.mine_title);
		mineCallFlowMsg = (TextView) mineCallFlowLayout.findViewById(R.id.mine_mine_msg);
		mineCallFlowDot = (ImageView) mineCallFlowLayout.findViewById(R.id.mine_mine_dot);
		callFlowDetailLayout = (RelativeLayout) mineCallFlowLayout.findViewById(R.id.detail_info_layout);
		callFlowLeftTitle = (TextView) mineCallFlowLayout.findViewById(R.id.mine_detail_left_title);
		callFlowRightTitle = (TextView) mineCallFlowLayout.findViewById(R.id.mine_detail_right_title);
		callFlowLeftValue = (TextView) mineCallFlowLayout.findViewById(R.id.mine_detail_left_value);
		callFlowRightValue = (TextView) mineCallFlowLayout.findViewById(R.id.mine_detail_right_value);
		mineCallFlowImg.setImageResource(R.drawable.mine_call_flow_icon);
		// Only the call-and-data row shows its detail block unconditionally; the wallet detail
		// block is shown or hidden later by initLogin.
		callFlowDetailLayout.setVisibility(View.VISIBLE);
		mineCallFlowTitle.setText("话费流量");
		callFlowLeftTitle.setText("剩余话费");
		callFlowRightTitle.setText("剩余流量");

		// 我的钱包
		mineWalletImg = (ImageView) mineWalletLayout.findViewById(R.id.mine_img);
		mineWalletTitle = (TextView) mineWalletLayout.findViewById(R.id.mine_title);
		mineWalletMsg = (TextView) mineWalletLayout.findViewById(R.id.mine_mine_msg);
		mineWalletDot = (ImageView) mineWalletLayout.findViewById(R.id.mine_mine_dot);
		// The wallet detail block is kept as a field because initLogin hides it when logged out
		// and shows it when logged in.
		mineWalletDetailLayout = (RelativeLayout) mineWalletLayout.findViewById(R.id.detail_info_layout);
		mineWalletLeftTitle = (TextView) mineWalletLayout.findViewById(R.id.mine_detail_left_title);
		mineWalletRightTitle = (TextView) mineWalletLayout.findViewById(R.id.mine_detail_right_title);
		mineWalletLeftValue = (TextView) mineWalletLayout.findViewById(R.id.mine_detail_left_value);
		mineWalletRightValue = (TextView) mineWalletLayout.findViewById(R.id.mine_detail_right_value);
		mineWalletImg.setImageResource(R.drawable.mine_wallet_icon);
		mineWalletTitle.setText("我的钱包");
		mineWalletLeftTitle.setText("钱包余额");
		mineWalletRightTitle.setText("可提现金额");

		// 橙币商城
		mineOrangeImg = (ImageView) mineOrangeLayout.findViewById(R.id.mine_img);
		mineOrangeTitle = (TextView) mineOrangeLayout.findViewById(R.id.mine_title);
		mineOrangeMsg = (TextView) mineOrangeLayout.findViewById(R.id.mine_mine_msg);
		mineOrangeDot = (ImageView) mineOrangeLayout.findViewById(R.id.mine_mine_dot);
		// The orange row binds only the two value views and never sets their titles; initLogin
		// fills the values.
		mineOrangeLeftValue = (TextView) mineOrangeLayout.findViewById(R.id.mine_detail_left_value);
		mineOrangeRightValue = (TextView) mineOrangeLayout.findViewById(R.id.mine_detail_right_value);
		mineOrangeImg.setImageResource(R.drawable.mine_ori_corn_icon);
		mineOrangeTitle.setText("橙币商城");

		// 我的订单
		mineCardsImg = (ImageView) mineCardsLayout.findViewById(R.id.mine_img);
		mineCardsTitle = (TextView) mineCardsLayout.findViewById(R.id.mine_title);
		mineCardsMsg = (TextView) mineCardsLayout.findViewById(R.id.mine_mine_msg);
		mineCardsDot = (ImageView) mineCardsLayout.findViewById(R.id.mine_mine_dot);
		mineCardsImg.setImageResource(R.drawable.mine_cards_icon);
		mineCardsTitle.setText("我的订单");

		// 离线地图
		mineOfflineMapImg = (ImageView) mineOfflineMapLayout.findViewById(R.id.mine_img);
		mineOfflineMapTitle = (TextView) mineOfflineMapLayout.findViewById(R.id.mine_title);
		mineOfflineMapMsg = (TextView) mineOfflineMapLayout.findViewById(R.id.mine_mine_msg);
		mineOfflineMapDot = (ImageView) mineOfflineMapLayout.findViewById(R.id.mine_mine_dot);
		mineOfflineMapImg.setImageResource(R.drawable.mine_offline_map_icon);
		mineOfflineMapTitle.setText("离线地图");
		// Made visible here, but initLogin later hides this hint when logged out and shows it when
		// logged in.
		mineOfflineMapMsg.setVisibility(View.VISIBLE);
		mineOfflineMapMsg.setText("立省70%流量");

		// 我的跟贴
		mineCommentImg = (ImageView) mineCommentLayout.findViewById(R.id.mine_img);
		mineCommentTitle = (TextView) mineCommentLayout.findViewById(R.id.mine_title);
		mineCommentMsg = (TextView) mineCommentLayout.findViewById(R.id.mine_mine_msg);
		mineCommentDot = (ImageView) mineCommentLayout.findViewById(R.id.mine_mine_dot);
		mineCommentImg.setImageResource(R.drawable.mine_comment_icon);
		mineCommentTitle.setText("我的跟帖");

		// 我的收藏
		mineFavoriteImg = (ImageView) mineFavoriteLayout.findViewById(R.id.mine_img);
		mineFavoriteTitle = (TextView) mineFavoriteLayout.findViewById(R.id.mine_title);
		mineFavoriteMsg = (TextView) mineFavoriteLayout.findViewById(R.id.mine_mine_msg);
		mineFavoriteDot = (ImageView) mineFavoriteLayout.findViewById(R.id.mine_mine_dot);
		mineFavoriteImg.setImageResource(R.drawable.mine_favorite_icon);
		mineFavoriteTitle.setText("我的收藏");

		// 发红包
		mineInviteImg = (ImageView) mineInviteLayout.findViewById(R.id.mine_img);
		mineInviteTitle = (TextView) mineInviteLayout.findViewById(R.id.mine_title);
		mineInviteMsg = (TextView) mineInviteLayout.findViewById(R.id.mine_mine_msg);
		mineInviteDot = (ImageView) mineInviteLayout.findViewById(R.id.mine_mine_dot);
		mineInviteImg.setImageResource(R.drawable.mine_invite_icon);
		mineInviteTitle.setText("发红包");
		// The invite hint text is set but the view is left GONE; initLogin only ever sets it
		// INVISIBLE, so the text is not shown by this class.
		mineInviteMsg.setVisibility(View.GONE);
		mineInviteMsg.setText("发红包得50个橙子");

		// 设置
		mineSettingImg = (ImageView) mineSettingLayout.findViewById(R.id.mine_img);
		mineSettingTitle = (TextView) mineSettingLayout.findViewById(R.id.mine_title);
		mineSettingMsg = (TextView) mineSettingLayout.findViewById(R.id.mine_mine_msg);
		mineSettingDot = (ImageView) mineSettingLayout.findViewById(R.id.mine_mine_dot);
		mineSettingImg.setImageResource(R.drawable.mine_setting_icon);
		mineSettingTitle.setText("设置");

		// 意见反馈
		mineFeedbackImg = (ImageView) mineFeedbackLayout.findViewById(R.id.mine_img);
		mineFeedbackTitle = (TextView) mineFeedbackLayout.findViewById(R.id.mine_title);
		mineFeedbackMsg = (TextView) mineFeedbackLayout.findViewById(R.id.mine_mine_msg);
		mineFeedbackDot = (ImageView) mineFeedbackLayout.findViewById(R.id.mine_mine_dot);
		mineFeedbackImg.setImageResource(R.drawable.mine_feedback_icon);
		mineFeedbackTitle.setText("意见反馈");

		// 商家入驻
		mineBusinessImg = (ImageView) mineBusinessLayout.findViewById(R.id.mine_img);
		mineBusinessTitle = (TextView) mineBusinessLayout.findViewById(R.id.mine_title);
		mineBusinessMsg = (TextView) mineBusinessLayout.findViewById(R.id.mine_mine_msg);
		mineBusinessDot = (ImageView) mineBusinessLayout.findViewById(R.id.mine_mine_dot);
		mineBusinessImg.setImageResource(R.drawable.mine_business_icon);
		mineBusinessTitle.setText("商家入驻");
		// The business row is inflated and wired but hidden here, and nothing else in this class
		// makes it visible again.
		mineBusinessLayout.setVisibility(View.GONE);

		// 活动专区
		mineActivityImg = (ImageView) mineActivityLayout.findViewById(R.id.mine_img);
		mineActivityTitle = (TextView) mineActivityLayout.findViewById(R.id.mine_title);
		mineActivityMsg = (TextView) mineActivityLayout.findViewById(R.id.mine_mine_msg);
		mineActivityDot = (ImageView) mineActivityLayout.findViewById(R.id.mine_mine_dot);
		mineActivityImg.setImageResource(R.drawable.mine_activity_icon);
		mineActivityTitle.setText("活动专区");
		// The activity row and the feedback row show their separator here, in initView, rather
		// than by login state in initLogin.
		View line = mineActivityLayout.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);

		// 专区分割线
		mineOrangeLine = (TextView) mineOrangeLayout.findViewById(R.id.line);
		callFlowLine = (TextView) mineCallFlowLayout.findViewById(R.id.line);
		mineWalletLine = (TextView) mineWalletLayout.findViewById(R.id.line);
		mineCardLine = (TextView) mineCardsLayout.findViewById(R.id.line);
		mineOfflineMapLine = (TextView) mineOfflineMapLayout.findViewById(R.id.line);
		mineFavoriteLine = (TextView) mineFavoriteLayout.findViewById(R.id.line);
		mineInviteLine = (TextView) mineInviteLayout.findViewById(R.id.line);
		// The separator shown is the feedback row's, even though the local variable is named for
		// the setting row.
		TextView settingLine = (TextView) mineFeedbackLayout.findViewById(R.id.line);
		settingLine.setVisibility(View.VISIBLE);

		cityName = (TextView) view.findViewById(R.id.city_name);
		mineNameTv = (TextView) view.findViewById(R.id.mine_name_txt);
		mineSignInTv = (TextView) view.findViewById(R.id.mine_sign_in_txt);
		userHeadImg = (ImageView) view.findViewById(R.id.mine_head_img);

		// 添加监听
		cityLocalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// City selection is gated by context.getNetWorkState(), unlike the other rows,
				// which use NetworkHelper.isConnected; with no network the host's connection
				// prompt is shown instead.
				if (context.getNetWorkState()) {
					Intent intent = new Intent();
					intent.setClass(context, SelectCityActivity.class);
					startActivity(intent);
					context.overridePendingTransition(R.anim.city_in, R.anim.main_out);
					context.viewClick(context, "Event_5_Location_Switch");
				} else {
					context.setNetConnection(context);
				}
			}
		});
		msgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Messages and the user header need login but skip the network check, so they open
				// their screens even while offline.
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					Intent intent = new Intent(context, MyMessageAcitvity.class);
					startActivity(intent);
					context.viewClick(context, "Event_26_Msg_Check");
				}
			}
		});
		mineCallFlowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shared gate order for most rows: no network shows the connection prompt and
				// returns, a blank user id goes to login, and only otherwise an analytics event is
				// logged and the screen opened.
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				}
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					context.viewClick(context, "Event4_Bill_Check");
					Intent intent = new Intent();
					intent.setClass(context, PhoneChargeActivity.class);
					startActivity(intent);
				}
			}
		});
		userHeadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, UserInfoActivity.class);
					startActivity(intent);
					context.viewClick(context, "Event_15_My_Info_Check");
				}
			}
		});
		mineWalletLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				} else if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					context.viewClick(context, "Event4_Wallet_Check");
					Intent intent = new Intent();
					intent.setClass(context, MyWalletActivity.class);
					startActivity(intent);
				}
			}
		});
		mineSettingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, SettingActivity.class);
					startActivity(intent);
				}
			}
		});
		mineCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				} else if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					Intent intent = new Intent(context, MyNewsCommentIndex.class);
					startActivity(intent);
					// After opening the comment list, this broadcast tells listeners elsewhere
					// that the user's comments were read; the comment dot is cleared only via
					// setCommentDot.
					context.sendBroadcast(new Intent("action_user_comment_read_info"));
				}
			}
		});
		mineFavoriteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				} else if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					context.viewClick(context, "Event4_Collection_Check");
					Intent intent = new Intent(context, MyFavouriteActivity.class);
					startActivity(intent);
				}
			}
		});
		mineSignInTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				} else if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					Intent intent = new Intent(context, TaskListActivity.class);
					startActivity(intent);
				}
			}
		});
		mineActivityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity row needs only a network connection; it opens ActiveActivity even
				// when no user is logged in.
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				} else {
					context.viewClick(context, "Event4_Event_Check");
					Intent intent = new Intent(context, ActiveActivity.class);
					startActivity(intent);
				}

			}
		});
		mineOfflineMapLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline maps open with no network or login check, so the row works offline and
				// logged out.
				Intent intent = new Intent(context,OfflineMapActivity.class);
				startActivity(intent);
			}
		});
		mineInviteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				}
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					Intent intent = new Intent(context, InviteActivity.class);
					startActivity(intent);
				}
			}
		});
		mineFeedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				}
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					Intent intent = new Intent(context, FeedBackActivity.class);
					startActivity(intent);
				}
			}
		});
		mineBusinessLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mineOrangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				}
				if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					// The orange shop is opened by the host activity, and the analytics event is
					// logged after that call returns.
					context.toOrangeShop(context);
					context.viewClick(context, "Event_39_Earn_Org");
				}
			}
		});
		mineCardsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkHelper.isConnected(context)) {
					context.setNetConnection(context);
					return;
				} else if (StringHelper.isBlank(context.getUserId_2())) {
					context.toLogin(context);
				} else {
					// A blank order URL shows a short toast and opens nothing, so WebAppActivity
					// never receives an empty base URL.
					String orderUrl = context.getOrderUrl();
					if (StringHelper.isBlank(orderUrl)) {
						Toast.makeText(context, "订单地址为空", Toast.LENGTH_SHORT).show();
					} else {
						context.viewClick(context, "Event_19_OrderForm_Check");
						IcityAppInfo app = new IcityAppInfo();
						app.setAppName("我的订单");
						app.setIsScreen("0");
						app.setIsShare("0");
						// The URL is the order URL with the user id and a fixed key appended as
						// query parameters; for an order URL "U" and user id "42" it becomes
						// "U?userId=42&activityKey=" followed by the key. getOrderUrl is read a
						// second time here, not reused from orderUrl.
						app.setOpenURL(context.getOrderUrl() + "?userId=" + context.getUserId_2() + "&activityKey=402881e65165cf28015165cf280f0063");
						Bundle bundle = new Bundle();
						// WebAppActivity receives the app description as a Serializable under the
						// key "app"; screen and share flags are both "0".
						bundle.putSerializable("app", app);
						Intent intent = new Intent(context, WebAppActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});

		// The login button is dispatched through this fragment's onClick, which starts
		// LoginActivity directly rather than calling context.toLogin.
		loginButton.setOnClickListener(this);

		// 设置未读消息数
		int msgCount = ((MainActivity) getActivity()).msgCount;
		// The initial badge count comes from the MainActivity field; later updates arrive through
		// the public setMsgNum.
		setMsgNum(msgCount);
		// 登录状态处理
		initLogin();
	}

	/**
	 * Updates the unread badge: counts of 100 or more show "99+", zero hides it, and any other
	 * value is shown as its number, so 150 shows "99+" and 7 shows "7".
	 */
	public void setMsgNum(int num) {
		if (num >= 100) {
			msgCountLayout.setVisibility(View.VISIBLE);
			msgCountTv.setText("99+");
			return;
		}
		// INVISIBLE rather than GONE keeps the badge's space in the header, so the layout does not
		// shift when the count changes.
		if (num == 0) {
			msgCountLayout.setVisibility(View.INVISIBLE);
			return;
		}
		msgCountLayout.setVisibility(View.VISIBLE);
		msgCountTv.setText("" + num);
	}

	/**
	 * Public setter for the comment row's red dot; the null checks let callers use it before
	 * onCreateView has bound the row.
	 */
	public void setCommentDot(boolean isShow) {
		if (isShow) {
			if (mineCommentDot != null) {
				mineCommentDot.setVisibility(View.VISIBLE);
			}
		} else {
			if (mineCommentDot != null) {
				mineCommentDot.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Fragments switched by show/hide get no onResume, so the header and rows are refreshed
		// here each time the fragment becomes visible.
		if (!hidden)
			initLogin();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes login and balance state after returning from login, wallet or settings
		// screens.
		initLogin();
	}

	/**
	 * Rebuilds the header and row states from the host's stored user data; it only changes
	 * visibility and text, so it can run any number of times.
	 */
	private void initLogin() {
		// 获取城市信息
		String city = context.getAreaName();
		// A blank area name falls back to a fixed city name, so the city label is never left
		// empty.
		if (StringHelper.isBlank(city)) {
			city = "兰州";
		}
		cityName.setText(city);
		// 获取用户信息
		String userId = context.getUserId_2();
		// Logged-out branch: shows the default head icon and the login button, hides name, sign-in
		// and the call-and-data row, and blanks the hints and dots on the wallet, orange, order,
		// map, favorite, invite, comment and setting rows.
		if (StringHelper.isBlank(userId)) {
			userHeadImg.setVisibility(View.VISIBLE);
			userHeadImg.setImageResource(R.drawable.mine_unlogin_head_icon);
			mineNameTv.setVisibility(View.GONE);
			mineSignInTv.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			mineCallFlowLayout.setVisibility(View.GONE);
			mineWalletDetailLayout.setVisibility(View.GONE);
			mineWalletLine.setVisibility(View.GONE);
			mineWalletMsg.setVisibility(View.INVISIBLE);
			mineWalletDot.setVisibility(View.INVISIBLE);
			mineWalletLine.setVisibility(View.GONE);
			mineOrangeLine.setVisibility(View.VISIBLE);
			mineOrangeMsg.setVisibility(View.INVISIBLE);
			mineOrangeDot.setVisibility(View.INVISIBLE);
			mineCardLine.setVisibility(View.GONE);
			mineCardsMsg.setVisibility(View.INVISIBLE);
			mineCardsDot.setVisibility(View.INVISIBLE);
			mineOfflineMapLine.setVisibility(View.VISIBLE);
			mineOfflineMapMsg.setVisibility(View.INVISIBLE);
			mineOfflineMapDot.setVisibility(View.INVISIBLE);
			mineFavoriteLine.setVisibility(View.VISIBLE);
			mineFavoriteMsg.setVisibility(View.INVISIBLE);
			mineFavoriteDot.setVisibility(View.INVISIBLE);
			mineInviteLine.setVisibility(View.VISIBLE);
			mineInviteMsg.setVisibility(View.INVISIBLE);
			mineInviteDot.setVisibility(View.INVISIBLE);
			mineCommentMsg.setVisibility(View.INVISIBLE);
			mineCommentDot.setVisibility(View.INVISIBLE);
			mineSettingMsg.setVisibility(View.INVISIBLE);
			mineSettingDot.setVisibility(View.INVISIBLE);
		} else {
			mineNameTv.setVisibility(View.VISIBLE);
			mineSignInTv.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			// The call-and-data row appears only when logged in and the host reports isCdma();
			// otherwise it stays GONE.
			if (context.isCdma()) {
				mineCallFlowLayout.setVisibility(View.VISIBLE);
				callFlowLine.setVisibility(View.VISIBLE);
			} else {
				mineCallFlowLayout.setVisibility(View.GONE);
			}
			mineWalletDetailLayout.setVisibility(View.VISIBLE);
			mineWalletLine.setVisibility(View.VISIBLE);
			mineOrangeLine.setVisibility(View.VISIBLE);
			mineCardLine.setVisibility(View.VISIBLE);
			mineOfflineMapLine.setVisibility(View.VISIBLE);
			mineOfflineMapMsg.setVisibility(View.VISIBLE);
			mineFavoriteLine.setVisibility(View.VISIBLE);
			mineInviteLine.setVisibility(View.VISIBLE);
			// The nickname is preferred; a blank nickname falls back to the account name.
			if (!StringHelper.isBlank(context.getUserNick())) {
				mineNameTv.setText(context.getUserNick());
			}else {
				mineNameTv.setText(context.getUserAccount());
			}
			// The sign-in label depends on whether the user has already signed in, as reported by
			// the host.
			if (context.isSignin()) {
				mineSignInTv.setText("完成任务赚橙币");
			} else {
				mineSignInTv.setText("签到领橙币");
			}
			// 如果有电话信息的处理
			callFlowLeftValue.setText(context.getBalancecalls() + "元");
			// The call and data values are shown as reported by the host, with the units "元" and
			// "M" appended.
			callFlowRightValue.setText(context.getBalanceFlow() + "M");
			BigDecimal callBg = new BigDecimal(context.getBalancecalls());
			BigDecimal minCallBg = new BigDecimal(10);
			// compareTo returns 1 when 10 is greater than the call balance, so the low-balance
			// hint appears only below 10: 9.5 shows it and 10 hides it.
			if (minCallBg.compareTo(callBg) == 1) {
				mineCallFlowMsg.setVisibility(View.VISIBLE);
				mineCallFlowMsg.setText("话费已不足10元");
			} else {
				mineCallFlowMsg.setVisibility(View.INVISIBLE);
			}
			// 我的钱包处理
			BigDecimal bg100 = new BigDecimal("100");
			// Account and withdrawable balances are divided by 100 and kept to two decimals with
			// half-even rounding, so 12345 shows "123.45元" and 7 shows "0.07元".
			BigDecimal accountBalance = new BigDecimal(context.getAccountBalance()).divide(bg100, 2, BigDecimal.ROUND_HALF_EVEN);
			BigDecimal allowBalance = new BigDecimal(context.getAllowBalance()).divide(bg100, 2, BigDecimal.ROUND_HALF_EVEN);
			mineWalletLeftValue
					.setText(accountBalance.toString() + "元");
			mineWalletRightValue
					.setText(allowBalance.toString() + "元");
			// 我的橙币处理
			mineOrangeLeftValue.setText(context.getIntegral());
			mineOrangeRightValue.setText("2");
			// 加载头像
			userHeadImg.setImageResource(R.drawable.mine_unlogin_head_icon);
			// The default icon is set first so a blank head-image address leaves the default
			// showing rather than a previous user's photo.
			String headImgSrc = context.getHeadImg();
			// Glide shows default_photo while loading and if loading fails, then crops the image
			// to a circle and cross-fades it in over 500 ms.
			if (StringHelper.isNotBlank(headImgSrc)) {
				userHeadImg.setVisibility(View.VISIBLE);
				Glide.with(context).load(headImgSrc).placeholder(R.drawable.default_photo) // 占位图
						.error(R.drawable.default_photo) // 错误图
						.bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(userHeadImg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the login button is registered with this listener; any other id falls through to
		// the default case and does nothing.
		switch (v.getId()) {
		case R.id.login_btn:
			toLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens LoginActivity without the transition or checks that context.toLogin applies; the login
	 * state is refreshed later by onResume.
	 */
	private void toLogin() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
