/*
 * Traffic violation home screen: DataAsyncTask downloads the day's date, weather,
 * plate-restriction numbers and the user's cars, stores them in fields, and initViewValue renders
 * them into a ListView through CarsInfoEditAdapter. The title-bar button toggles edit mode:
 * startEdit and endEdit animate the row views currently on screen, while getView uses isEdit to
 * lay out rows bound later, so both must agree on the same margin endpoints. Deleting a car
 * confirms, calls the server off the UI thread, then removes the row from the shared carsInfoList.
 * The list is loaded in onCreate and again on every later onResume.
 */
package com.bribetor.icity.ui.peccancy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交通违章首页
 * 
 */
public class TrafficPeccancyActivity extends BaseActivity {

	/**
	 * The activity itself, typed as BaseActivity so the anonymous listeners and tasks can call
	 * showConfirm and the loading dialogs.
	 */
	private BaseActivity context;

	private ImageView weatherIcon;
	private TextView todayDateTv;
	private TextView todayTemTv;
	private TextView limitNumTv;
	private ListView carsInfoLv;
	private TextView addCarTv;
	/**
	 * Edit-mode flag shared by the title button, the item click listener, getView, onResume and
	 * the delete task.
	 */
	private boolean isEdit = false;
	private CarsInfoEditAdapter carsAdapter;
	/**
	 * Rebuilt for every row in startEdit and endEdit; the field keeps only the last row's
	 * animation.
	 */
	private TranslateAnimation animationIn;
	private TranslateAnimation animationOut;

	private TextView centerTitle;
	private TextView shareButton;

	private LinearLayout carLimitLl;

	private String weatherImg;
	private String week;
	private String currentDate;
	private String temperature;
	private String limit;
	private String carWash;
	private String des;
	/**
	 * One list instance is kept across reloads and deletes, because the adapter reads this field
	 * directly rather than a copy.
	 */
	private List<Map<String, Object>> carsInfoList;
	/**
	 * Lets onResume skip the first resume, since initView already started a load.
	 */
	private boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_traffic_peccancy);
		this.context = this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On later resumes (for example, returning from the add-vehicle screen) edit mode is reset
		// and the data reloaded, so new or edited cars appear.
		if (isFirst) {
			isFirst = false;
		}else {
			isEdit = false;
			shareButton.setText("车辆管理");
			addCarTv.setVisibility(View.VISIBLE);
			new DataAsyncTask().execute();
		}
	}
	private void initView() {
		weatherIcon = (ImageView) findViewById(R.id.weather_icon);
		todayDateTv = (TextView) findViewById(R.id.today_date_tv);
		todayTemTv = (TextView) findViewById(R.id.today_tem_tv);
		limitNumTv = (TextView) findViewById(R.id.limit_num_tv);

		centerTitle = (TextView) findViewById(R.id.centerTitle);
		shareButton = (TextView) findViewById(R.id.shareButton);
		carsInfoLv = (ListView) findViewById(R.id.car_info_lv);
		addCarTv = (TextView) findViewById(R.id.add_car_tv);
		carLimitLl = (LinearLayout) findViewById(R.id.limit_carid_ll);

		centerTitle.setText("违章查询");
		shareButton.setText("车辆管理");
		// No user id means not logged in, so vehicle management is hidden.
		if (StringHelper.isBlank(getUserId_2())) {
			shareButton.setVisibility(View.GONE);
		}else {
			shareButton.setVisibility(View.VISIBLE);
		}
		
		// 车辆管理
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no cars the list only holds the placeholder row, so there is nothing to
				// edit.
				if (carsInfoList == null || carsInfoList.size() == 0) {
					return;
				}

				if (isEdit) {
					shareButton.setText("车辆管理");
					endEdit(true);
				} else {
					shareButton.setText("完成");
					startEdit();
				}
			}
		});
		// 限行规则
		carLimitLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewH5Url(context, Configuration.getTrafficPeccancyRuleH5Url(), "兰州市限行规则");
			}
		});
		// 车辆条目点击事件
		carsInfoLv.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the list is empty, position 0 is the placeholder row; in edit mode taps go
				// to the row's own edit and delete controls instead.
				if (carsInfoList == null || carsInfoList.size() == 0) {
					return;
				}
				if (isEdit) {
					return;
				}
				Map<String, Object> map = carsInfoList.get(position);
				Intent intent = new Intent(context, TrafficPeccancyResultActivity.class);
				// The result screen receives the car's code, place, number and VIN under these
				// extra keys.
				intent.putExtra("hpzl", StringHelper.convertToString(map.get("VEHICLE_CODE")));
				intent.putExtra("fzjg", StringHelper.convertToString(map.get("VEHICLE_PLACE")));
				intent.putExtra("ohphm", StringHelper.convertToString(map.get("VEHICLE_NUMBER")));
				intent.putExtra("clsbdh", StringHelper.convertToString(map.get("VEHICLE_VIN")));
				startActivity(intent);
			}
		});

		// 添加车辆
		addCarTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Adding a car requires login; otherwise the login screen is opened.
				if (StringHelper.isBlank(getUserId_2())) {
					toLogin(context);
				}else {
					Intent intent = new Intent(context, TrafficAddVehicleActivity.class);
					startActivity(intent);
				}
			}
		});

		// First load; the result fills the views through initViewValue.
		new DataAsyncTask().execute();

	}

	/**
	 * 初始化View值
	 */
	private void initViewValue() {
		// The management button is shown only when the user has at least one car.
		if (carsInfoList != null && carsInfoList.size() != 0) {
			shareButton.setVisibility(View.VISIBLE);
		}else {
			shareButton.setVisibility(View.GONE);
		}
		if (StringHelper.isNotBlank(carWash)) {
			// Date and weekday are joined with no separator, and the car-wash index is appended
			// after a space when present.
			todayDateTv.setText(currentDate + week + " " + carWash);
		}else {
			todayDateTv.setText(currentDate + week);
		}
		todayTemTv.setText(des + " " + temperature);
		// A blank restriction string is shown as unknown.
		if (StringHelper.isBlank(limit)) {	//限号
			limitNumTv.setText("未知");
		}else {
			limitNumTv.setText(limit);
		}
		// The adapter is created once; later loads only notify it, since it reads carsInfoList
		// directly.
		if (carsAdapter == null) {
			carsAdapter = new CarsInfoEditAdapter();
			carsInfoLv.setAdapter(carsAdapter);
		}else {
			carsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 开始编辑
	 */
	public void startEdit() {
		// Set before animating so rows bound later by getView already use the edit layout.
		isEdit = true;
		// Only row views currently attached to the ListView are animated; rows scrolled in later
		// get their state from getView.
		int childCount = carsInfoLv.getChildCount();
		for (int j = 0; j < childCount; j++) {
			final View view = carsInfoLv.getChildAt(j);

			// 向右
			animationIn = new TranslateAnimation(0, DisplayUtil.dip2px(this,40), 0, 0);
			animationIn.setDuration(500);
			animationIn.setFillAfter(true);
			// 左向出现
			Animation at = AnimationUtils.loadAnimation(context,
					R.anim.slide_in_right);

			final CarInfoHolder holder = (CarInfoHolder) view.getTag();
			// The placeholder row has a null tag and is skipped.
			if (holder != null) {
				// The row stays disabled while it slides and is enabled again when the animation
				// ends.
				view.setEnabled(false);
				animationIn.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.setEnabled(true);
						holder.contentContainer.clearAnimation();
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer
								.getLayoutParams();
						params.setMargins(0, 0,
								-DisplayUtil.dip2px(context, 40), 0);
						holder.contentContainer.setLayoutParams(params);
						addCarTv.setVisibility(View.GONE);
					}
				});
				at.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The edit area is made visible only after its slide-in animation
						// finishes.
						holder.editRl.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

				holder.editRl.startAnimation(at);
				holder.contentContainer.startAnimation(animationIn);
			}
		}
		 // With no rows no animation callback runs, so the add button is hidden here directly.
		 if (childCount <= 0) {
			 addCarTv.setVisibility(View.GONE);
		 }
	}

	/**
	 * 结束编辑
	 */
	public void endEdit(boolean isStartAnima) {
		isEdit = false;
		int childCount = carsInfoLv.getChildCount();
		for (int j = 0; j < childCount; j++) {
			final View view = carsInfoLv.getChildAt(j);
			// 向左
			animationOut = new TranslateAnimation(0, -DisplayUtil.dip2px(this,
					40), 0, 0);
			animationOut.setDuration(500);
			animationOut.setFillAfter(true);
			// 向右移出
			Animation at = AnimationUtils.loadAnimation(context,
					R.anim.slide_out_right);

			final CarInfoHolder holder = (CarInfoHolder) view.getTag();
			if (holder != null) {
				// Without animation the row jumps straight to the normal layout, a -40 dp left
				// margin, the same end state the animation callback sets.
				if (isStartAnima) {
					holder.contentContainer.startAnimation(animationOut);
					holder.editRl.startAnimation(at);
				}else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer
							.getLayoutParams();
					params.leftMargin = -DisplayUtil.dip2px(this, 40);
					params.setMargins(-DisplayUtil.dip2px(this, 40), 0,
							0, 0);
					holder.contentContainer.setLayoutParams(params);
				}

				animationOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Ending the slide restores the normal layout: -40 dp left margin, edit
						// area hidden and the add button shown again.
						view.setEnabled(true);
						holder.contentContainer.clearAnimation();

						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer
								.getLayoutParams();
						params.setMargins(-DisplayUtil.dip2px(context, 40),
								0, 0, 0);
						holder.contentContainer.setLayoutParams(params);
						holder.editRl.clearAnimation();
						holder.editRl.setVisibility(View.GONE);
						addCarTv.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		 // With no rows no animation callback runs, so the add button is shown here directly.
		 if (childCount <= 0) {
			 addCarTv.setVisibility(View.VISIBLE);
		 }
	}

	/**
	 * Serves one row per car, or a single placeholder row when there are none; real rows are
	 * recognised by their non-null CarInfoHolder tag.
	 */
	private class CarsInfoEditAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 1 when the list is empty so that the placeholder row is displayed.
			return (carsInfoList == null || carsInfoList.size() == 0)? 1 : carsInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return (carsInfoList == null || carsInfoList.size() == 0)? null : carsInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (carsInfoList == null || carsInfoList.size() == 0) {
				View emptyView = View.inflate(context, R.layout.empty_car_info_layout, null);
				emptyView.setFocusable(false);
				emptyView.setClickable(false);
				// A null tag marks the placeholder, so startEdit, endEdit and view recycling can
				// tell it apart from car rows.
				emptyView.setTag(null);
				return emptyView;
			}
			
			// A recycled placeholder has no holder, so it is dropped and a car row is inflated
			// instead.
			if (convertView != null && convertView.getTag() == null) {
				convertView = null;
			}

			CarInfoHolder holder;
			final Map<String, Object> map = carsInfoList.get(position);
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_traffic_car_info_layout, null);
				holder = new CarInfoHolder();
				holder.contentContainer = (RelativeLayout) convertView
						.findViewById(R.id.contentContainer);
				holder.plateNumberTv = (TextView) convertView
						.findViewById(R.id.plate_number_tv);
				holder.carCodeTv = (TextView) convertView
						.findViewById(R.id.car_code_tv);
				holder.limitCarTv = (TextView) convertView
						.findViewById(R.id.limit_carid_tv);
				holder.editRl = (RelativeLayout) convertView
						.findViewById(R.id.edit_rl);
				holder.arrIv = (ImageView) convertView.findViewById(R.id.arr_iv);
				holder.delIv = (ImageView) convertView
						.findViewById(R.id.selectButton);
				convertView.setTag(holder);
			} else {
				holder = (CarInfoHolder) convertView.getTag();
			}
			String carNumber = StringHelper.convertToString(map.get("VEHICLE_NUMBER"));
			String carPlace = StringHelper.convertToString(map.get("VEHICLE_PLACE"));
			String carCode = StringHelper.convertToString(map.get("VEHICLE_CODE"));
			boolean isShowLimit = false;
			// 判断是否限行
			if ("02".equals(carCode)) {
				if ("甘A".equals(carPlace)) {
					holder.limitCarTv.setText("今日限行");
					isShowLimit = isLimitNumber(carNumber);
				}else if ("931".equals(getAreaCode()) && !"不限行".equals(limit)) {
					isShowLimit = true;
					holder.limitCarTv.setText("高峰限行");
				}
			}
			// Edit rows carry a -40 dp right margin and normal rows a -40 dp left margin, the same
			// end states startEdit and endEdit produce, so recycled rows match the current mode.
			if (isEdit) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
				params.setMargins(0, 0,-DisplayUtil.dip2px(context, 40), 0);
				holder.contentContainer.setLayoutParams(params);
				holder.editRl.setVisibility(View.VISIBLE);
				
				if (isShowLimit) {
					holder.limitCarTv.setVisibility(View.VISIBLE);
					holder.arrIv.setVisibility(View.GONE);
				}else {
					holder.limitCarTv.setVisibility(View.GONE);
					holder.arrIv.setVisibility(View.VISIBLE);
				}
			}else {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
				params.leftMargin = -DisplayUtil.dip2px(context, 40);
				params.setMargins(-DisplayUtil.dip2px(context, 40), 0, 0, 0);
				holder.contentContainer.setLayoutParams(params);
				holder.editRl.setVisibility(View.GONE);
				
				if (isShowLimit) {
					holder.limitCarTv.setVisibility(View.VISIBLE);
					holder.arrIv.setVisibility(View.GONE);
				}else {
					holder.limitCarTv.setVisibility(View.GONE);
					holder.arrIv.setVisibility(View.VISIBLE);
				}
			}
			// Listeners are set again on every bind so that each one captures the map of the row
			// currently shown.
			holder.editRl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							TrafficAddVehicleActivity.class);
					intent.putExtra("carInfo", (Serializable) map);
					startActivity(intent);
				}
			});
			// 限行规则
			holder.limitCarTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					viewH5Url(context, Configuration.getTrafficPeccancyRuleH5Url(), "兰州市限行规则");
				}
			});
			
			// 删除
			holder.delIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					context.showConfirm(new BaseActivity.ConfirmInterface() {

						@Override
						public void confirm() {

							// Deletion runs on a background thread; the loading dialog covers the
							// call.
							new AsyncTask<Void, Void, Boolean>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									startLoadingDialog(context,
											"正在删除,请稍候...");
								}

								@Override
								protected Boolean doInBackground(
										Void... params) {
									IcityDataApi api = new IcityDataApi();
									boolean result = false;
									String vehicle_id = StringHelper.convertToString(map.get("VEHICLE_ID"));
									try {
										 // Any exception leaves result false, so the failure toast
										 // is shown.
										 result = api.deleteCar(vehicle_id, getUserId_2());
									} catch (Exception e) {
										e.printStackTrace();
									}
									return result;
								}

								@Override
								protected void onPostExecute(Boolean result) {
									dismissLoadingDialog();
									if (!result) {
										Toast.makeText(context, "删除失败-_-|||",
												Toast.LENGTH_SHORT).show();
										return;
									} 
									
									// Removes the same map object from the shared list; if it was
									// the last car, edit mode is left and the management button
									// hidden.
									carsInfoList.remove(map);
									carsAdapter.notifyDataSetChanged();
									if (carsInfoList.size() == 0) {
										shareButton.setVisibility(View.GONE);
										shareButton.setText("车辆管理");
										isEdit = false;
										addCarTv.setVisibility(View.VISIBLE);
									}
								}
							}.execute();
						}

						@Override
						public void cancle() {

						}
					}, "确定要删除该车辆信息吗?");
				}
			});

			holder.plateNumberTv.setText(carPlace + carNumber);
			holder.carCodeTv.setText(StringHelper.convertToString(map.get("VEHICLE_VIN")));
			return convertView;
		}
	}

	class CarInfoHolder {
		private RelativeLayout contentContainer;
		private TextView plateNumberTv;
		private TextView carCodeTv;
		private TextView limitCarTv;
		private RelativeLayout editRl;
		private ImageView arrIv;
		private ImageView delIv;
	}

	/** 限行数据下载 */
	private class DataAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoadingDialog(context, "");
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null if the request throws, which onPostExecute treats like a network failure.
			String jsonStr = null;
			try {
				IcityDataApi api = new IcityDataApi();
				// Sends the area code, user id, account and current time.
				jsonStr = api.getCarpeccancyIndexData(getAreaCode(),
						getUserId_2(), getUserAccount(),
						TimeHelper.getCurrentTime());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissLoadingDialog();
			if (StringHelper.isNotBlank(result)) {
				Map<String, Object> map = JSONUtil.readJsonMapObject(result);
				String resCode = StringHelper.convertToString(map
						.get("res_code"));
				String resMsg = StringHelper.convertToString(map
						.get("res_msg"));
				// A res_code of "0" means success; otherwise the server's res_msg is shown.
				if ("0".equals(resCode)) {
					weatherImg = StringHelper.convertToString(map
							.get("img"));
					week = StringHelper.convertToString(map
							.get("weekDay"));
					currentDate = StringHelper.convertToString(map
							.get("currentDate"));
					temperature = StringHelper.convertToString(map
							.get("temperature"));
					limit = StringHelper.convertToString(map
							.get("limit"));
					carWash = StringHelper.convertToString(map
							.get("carIndex"));
					des = StringHelper.convertToString(map
							.get("des"));
					// The car list may be missing from the response; then carsInfoList is left
					// empty.
					List<Map<String, Object>> carsInfo = (List<Map<String, Object>>) map
							.get("carsInfo");

					// Cleared rather than replaced, so the adapter keeps reading the same list and
					// cars removed on the server disappear.
					if (carsInfoList == null) {
						carsInfoList = new ArrayList<Map<String, Object>>();
					} else {
						carsInfoList.clear();
					}
					if (carsInfo != null && carsInfo.size() > 0) {
						carsInfoList.addAll(carsInfo);
					}
					initViewValue();
				} else {
					Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * @Title: isLimitNumber
	 * @Description: 判断是否是限号车
	 * @param number 车牌号
	 */
	private boolean isLimitNumber(String number) {
		// Blank, "不限行" or a blank plate number never counts as restricted.
		if (StringHelper.isBlank(limit)) {
			return false;
		}
		if ("不限行".equals(limit)) {
			return false;
		}
		if (StringHelper.isBlank(number)) {
			return false;
		}
		
		// The limit string is split on "/" and each part compared with the plate's last character:
		// with limit "1/6" a plate ending in "6" is restricted, one ending in "5" is not.
		String[] limits = limit.split("/");
		String lastNumber = number.substring(number.length()-1,number.length());
		for (String string : limits) {
			if (string.equals(lastNumber)) {
				return true;
			}
		}
		return false;
	}
}
