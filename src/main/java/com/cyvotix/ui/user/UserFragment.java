/*
 * Builds the user page. The user block and the order list come only from Cache: they are built
 * once when the view is set up and rebuilt by showUser on every resume and every time the fragment
 * is shown again. The prize, viewing-record, favourite and help lists come from a single
 * user-centre call, made only when the view is first built. Taps on the state line or on
 * subscriptions route by cached user type: "1" opens the login prompt, "2" the binding prompt, and
 * "3" on subscriptions opens UserSubscriptionActivity.
 */
package com.cyvotix.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvotix.R;
import com.cyvotix.adapter.CollectionAdapter;
import com.cyvotix.adapter.HelperClassAdapter;
import com.cyvotix.adapter.OrderAdapter;
import com.cyvotix.adapter.UserPrizeAdapter;
import com.cyvotix.adapter.ViewRecordsAdapter;
import com.cyvotix.client.UserClient;
import com.cyvotix.ui.BaseFragment;
import com.cyvotix.ui.prompt.BindingPromptActivity;
import com.cyvotix.utils.Cache;
import com.cyvotix.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的: the user (head, name, login and TV binding state: a tap logs in or binds), the live
 * subscriptions, and the user centre's prizes, orders (monthly products and single films of the
 * cached orders), viewing records, favourites and help classes.
 */
public class UserFragment extends BaseFragment {

	private ImageView userHead;
	private TextView userName;
	private TextView userState;
	private RecyclerView prizeRecycler, orderRecycler, recordRecycler, collectRecycler, helperRecycler;
	private Map<String, Object> resUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When super returns a view, it is reused and none of the setup below runs again. Only a
		// null result inflates the layout, loads the cache and starts the user-centre call.
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.itv_fragment_user, container, false);
			// Runs before initView so that showUser, called from there, reads filled Cache fields.
			loadCache();
			initView();
		}
		return contentView;
	}

	private void initView() {
		userHead = (ImageView) findViewById(R.id.user_head);
		userName = (TextView) findViewById(R.id.user_name);
		userState = (TextView) findViewById(R.id.user_state);
		userState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other type, including "3" and null, makes the tap do nothing.
				if ("1".equals(Cache.USER_TYPE)) {
					open(LoginPromptActivity.class);
				} else if ("2".equals(Cache.USER_TYPE)) {
					showBindingDialog();
				}
			}
		});
		findViewById(R.id.user_subscription).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 预约需要绑定电视
				if ("3".equals(Cache.USER_TYPE)) {
					open(UserSubscriptionActivity.class);
				} else if ("1".equals(Cache.USER_TYPE)) {
					open(LoginPromptActivity.class);
				} else {
					showBindingDialog();
				}
			}
		});

		// Prizes four a row, orders vertical, records and favourites as horizontal strips, help
		// classes two a row.
		prizeRecycler = initRecycler(R.id.prize_recycler, new GridLayoutManager(getActivity(), 4));
		orderRecycler = initRecycler(R.id.order_recycler, new LinearLayoutManager(getActivity()));
		recordRecycler = initRecycler(R.id.record_recycler, new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		collectRecycler = initRecycler(R.id.collect_recycler, new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
		helperRecycler = initRecycler(R.id.helper_recycler, new GridLayoutManager(getActivity(), 2));
		showUser();
		new AsyGetUserCenter().execute("");
	}

	private RecyclerView initRecycler(int id, RecyclerView.LayoutManager layoutManager) {
		RecyclerView recyclerView = (RecyclerView) findViewById(id);
		recyclerView.setLayoutManager(layoutManager);
		// Nested scrolling is off in every list so the page scrolls as one.
		recyclerView.setNestedScrollingEnabled(false);
		return recyclerView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 登录、绑定或订购后回到本页
		if (userState != null) {
			showUser();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && userState != null) {
			showUser();
		}
	}

	private void showUser() {
		Glide.with(this).load(Cache.HEAD_IMAGE).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar)
				.into(userHead);
		String name = Cache.USER_NICK_NAME;
		// A name stored as the text "null" (what "" + null gives) counts as missing. The phone
		// then stands in, and if that is missing too, 游客 is shown.
		if (StringHelper.isBlank(name) || "null".equals(name)) {
			name = Cache.USER_MDN;
		}
		userName.setText(StringHelper.isBlank(name) || "null".equals(name) ? "游客" : name);
		if ("1".equals(Cache.USER_TYPE)) {
			userState.setText("未登录，点击登录");
		} else if ("2".equals(Cache.USER_TYPE)) {
			userState.setText("未绑定电视，点击绑定");
		} else {
			// Every type other than "1" and "2", null included, shows the TV account line.
			userState.setText("电视账号：" + Cache.USER_ACCOUNT);
		}

		// 订购: 包月产品和单片
		List<Map<String, Object>> orderGroups = new ArrayList<Map<String, Object>>();
		// Only non-empty lists make a group, so there are 0, 1 or 2 groups. For example, with no
		// monthly orders and three single films, the adapter gets one group: orderType 单片 with
		// those three orders.
		addOrderGroup(orderGroups, "包月", Cache.INDEX_PRODUCTORDER_LIST);
		addOrderGroup(orderGroups, "单片", Cache.INDEX_MOVIEORDER_LIST);
		orderRecycler.setAdapter(new OrderAdapter(getActivity(), orderGroups));
	}

	private void addOrderGroup(List<Map<String, Object>> orderGroups, String orderType, List<Map<String, Object>> orders) {
		if (orders != null && orders.size() > 0) {
			Map<String, Object> group = new HashMap<String, Object>();
			group.put("orderType", orderType);
			group.put("orderList", orders);
			orderGroups.add(group);
		}
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), screen);
		startActivity(intent);
	}

	//显示绑定dialog
	private void showBindingDialog() {
		Intent intent = new Intent();
		intent.putExtra("type", "0");
		intent.setClass(getActivity(), BindingPromptActivity.class);
		startActivity(intent);
	}

	private static List<Map<String, Object>> list(Object value) {
		// Unchecked cast; a null field gives an empty list so each adapter gets a list.
		return value == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) value;
	}

	/*
	 * 个人中心
	 */
	private class AsyGetUserCenter extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				UserClient userClient = new UserClient();
				resUser = userClient.getUserCenter(Cache.USER_ID, Cache.USER_ACCOUNT);
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute checks this code before reading resUser, which stays unset after a
				// thrown call.
				return "0001";
			}
			return "0000";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the fragment was detached while the call ran, getActivity is null and no adapter
			// can be built, so the result is dropped.
			if (getActivity() == null) {
				return;
			}
			try {
				// On failure the four lists keep no adapter and, unlike the other screens, no
				// toast is shown.
				if (result.equals("0000") && "0000".equals(resUser.get("resCode"))) {
					prizeRecycler.setAdapter(new UserPrizeAdapter(getActivity(), list(resUser.get("prizeList"))));
					recordRecycler.setAdapter(new ViewRecordsAdapter(getActivity(), list(resUser.get("recordList"))));
					collectRecycler.setAdapter(new CollectionAdapter(getActivity(), list(resUser.get("collectList"))));
					helperRecycler.setAdapter(new HelperClassAdapter(getActivity(), list(resUser.get("helperList"))));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
