/*
 * Shows the user's cars in a list, lets them mark cars for deletion, and opens per-car screens. A
 * background task fetches the car list into carsInfoList and tags each entry with a false
 * delet_mark. CarsInfoEditAdapter then reads that shared list directly to draw the rows. The
 * title-bar button switches isEdit through startEdit and endEdit, which slide the visible rows
 * 40dp and then fix their margins, while getView gives rows bound later the same margins. In edit
 * mode, row taps flip delet_mark, and the bottom text view, whose label selects its role, gathers
 * the marked cars into a comma-separated id list for the delete task.
 */
package com.bribetor.icity.ui.carservice;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.BaseActivity.ConfirmInterface;
import com.bribetor.icity.ui.carservice.carmanage.AddCarMainActivity;
import com.bribetor.icity.ui.carservice.carmanage.CarMaintainRecordActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarInsuranceActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarLoanRemindActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarYearReviewActivity;
import com.bribetor.icity.ui.smartbus.custom.MyListView;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Must be hosted by a BaseActivity, and the add/delete click handler also casts the host to
 * CarServiceActivity to set its reLoad flag.
 */
public class MyCarFragment extends Fragment {

	/**
	 * Host activity, cast once in onCreateView; it supplies the user id, account, area code,
	 * loading and confirm dialogs and the analytics calls used throughout.
	 */
	private BaseActivity context;
	private View view;

	/**
	 * True until the first onResume; initView already starts the first load, so onResume skips
	 * only that first call to avoid fetching twice.
	 */
	private boolean isFirst = true;
	/**
	 * Delete-selection mode; getView reads it to place rows, and row taps read it to choose
	 * between marking a car and opening it.
	 */
	private boolean isEdit = false;
	/**
	 * Shared with the adapter, which reads it directly; the load task refills it in place rather
	 * than replacing it, and every entry must carry a Boolean delet_mark.
	 */
	private List<Map<String, Object>> carsInfoList;
	private TextView shareButton;
	private TextView centerTitle;
	private TextView add_car_tv;
	private MyListView car_list;
	private CarsInfoEditAdapter carsAdapter;

	/**
	 * Reassigned for each visible row in startEdit and endEdit, so these fields only hold the last
	 * animation created.
	 */
	private TranslateAnimation animationIn;
	private TranslateAnimation animationOut;
	/**
	 * The maps that were marked when delete was pressed; after a successful delete these same
	 * entries are removed from carsInfoList.
	 */
	private List<Map> deletCarInfo;
	/**
	 * Comma-joined VEHICLE_ID values sent by DataDeletTask, for example "12,15".
	 */
	private String delet_list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_carservice_carlist, null);
		context = (BaseActivity) getActivity();
		initView();
		return view;
	}

	private void initView() {

		centerTitle = (TextView) view.findViewById(R.id.centerTitle);
		shareButton = (TextView) view.findViewById(R.id.shareButton);
		add_car_tv = (TextView) view.findViewById(R.id.add_car_tv);

		// Title-bar toggle labels: 管理 (manage) enters edit mode, 取消 (cancel) leaves it.
		shareButton.setText("管理");
		centerTitle.setText("车辆服务");

		car_list = (MyListView) view.findViewById(R.id.car_list);

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no cars there is nothing to select, so the toggle does nothing.
				if (carsInfoList == null || carsInfoList.size() == 0) {
					return;
				}
				if (isEdit) {

					shareButton.setText("管理");
					// Passing true makes endEdit slide the rows back instead of moving them at
					// once.
					endEdit(true);
				} else {
					shareButton.setText("取消");
					startEdit();
				}
			}
		});

		// Stays hidden until initViewValue sees at least one car.
		shareButton.setVisibility(View.INVISIBLE);
		add_car_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same view is the add button outside edit mode and the delete button inside
				// it; its current label, set by startEdit, endEdit, onResume and the delete task,
				// decides which branch runs.
				if("添加车辆".equals(add_car_tv.getText().toString())){
					// A blank user id means nobody is signed in, so the login screen opens instead
					// of the add-car screen.
					if (StringHelper.isBlank(context.getUserId_2())) {
						context.toLogin(context);
					} else {
						Intent intent = new Intent(context,
								AddCarMainActivity.class);
						MyCarFragment.this.startActivity(intent);
					}
					((CarServiceActivity) context).reLoad = true;
					context.viewClick(context, "Event_CS_Newcar_Btu_Click");
				}else{
					// Walks the list in order and collects every marked car; marks on cars with
					// ids 12 and 15 build "12,15," in the buffer.
					int count=0;
					if(deletCarInfo==null){
						deletCarInfo = new ArrayList<Map>();
					}
					deletCarInfo.clear();
					StringBuffer sb= new StringBuffer();
					for(int i = 0 ; i<carsInfoList.size() ;i++){
						Map car_point = carsInfoList.get(i);
						if((Boolean)car_point.get("delet_mark")){
							deletCarInfo.add(car_point);
							sb.append(car_point.get("VEHICLE_ID")).append(",");
							count ++;
						}
					}
					Log.e("count+", count+"");
					// Only when something is marked is there a trailing comma to drop and a
					// deletion to confirm; with no marks no dialog appears.
					if(count>0){
						// Drops the trailing comma, so "12,15," becomes "12,15".
						sb.deleteCharAt(sb.length()-1);
						delet_list = sb.toString();
						context.showConfirm(new ConfirmInterface() {

							@Override
							public void confirm() {
								// The delete runs only after the user confirms; cancelling leaves
								// the marks and edit mode unchanged.
								new DataDeletTask().execute();
							}

							@Override
							public void cancle() {
							}
						}, "确定要删除这些车辆信息吗?");
					}
					((CarServiceActivity) context).reLoad = true;
				}
					
			}
		});

		car_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
		});

		// First load of the list; later loads are started from onResume.
		new DataAsyncTask().execute();
	}

	/**
	 * Runs after each successful load: shows the manage button when there are cars, binds the
	 * adapter the first time, and afterwards only refreshes it, since carsInfoList stays the same
	 * list object.
	 */
	private void initViewValue() {
		if (carsInfoList != null && carsInfoList.size() != 0) {
			shareButton.setVisibility(View.VISIBLE);
		}
		if (carsAdapter == null) {
			carsAdapter = new CarsInfoEditAdapter();
			car_list.setAdapter(carsAdapter);
		} else {
			carsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView, which already started a load, so the first call only
		// clears the flag.
		if (isFirst) {
			isFirst = false;
		} else {

			// Coming back to this fragment drops any edit state and restores both button labels
			// before the list is reloaded.
			isEdit = false;
			shareButton.setText("管理");

			add_car_tv.setVisibility(View.VISIBLE);
			add_car_tv.setText("添加车辆");
			// 不是第一次
			new DataAsyncTask().execute();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidd) {
		if (hidd) {
			Log.d("car_list", "hid");
		} else {
			Log.d("car_list", "show");
		}
	}

	/**
	 * View holder kept as the row view's tag; the empty placeholder has a null tag, which
	 * startEdit, endEdit and getView use to tell it apart from car rows.
	 */
	class CarInfoHolder {
		private RelativeLayout contentContainer;
		private TextView item_number_tv;
		private TextView car_code_tv;
		private TextView carservice_delete_text1;
		private TextView carservice_delete_text2;
		private TextView carservice_delete_text3;
		private TextView carservice_delete_text4;
		private ImageView item_car_image;
		private ImageView selectButton;
	}

	/**
	 * Draws one row per car, or a single placeholder row when the list is null or empty.
	 */
	private class CarsInfoEditAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 1 for an empty list so the placeholder row shows; 0 cars give 1 row, 3 cars
			// give 3.
			return (carsInfoList == null || carsInfoList.size() == 0) ? 1
					: carsInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Null stands for the placeholder position.
			return (carsInfoList == null || carsInfoList.size() == 0) ? null
					: carsInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		 @Override
		 public int getItemViewType(int position) {
		 // Type 1 for a car marked for deletion, 0 for an unmarked car and for the placeholder;
		 // delet_mark is cast to Boolean, so every entry needs that key.
		 return (carsInfoList == null || carsInfoList.size() == 0) ? 0 :
				 ((Boolean)carsInfoList.get(position).get("delet_mark") ? 1 : 0);
		 }

		 @Override
		 public int getViewTypeCount() {
		 // Two row types while there are cars, one when only the placeholder is shown.
		 return (carsInfoList == null || carsInfoList.size() == 0) ? 1 : 2;
		 }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Shared by this row's four shortcut texts; it copies every vehicle field of the row
			// at this position into an intent and chooses the target screen from the id of the
			// clicked text.
			OnClickListener Text_listener=new OnClickListener() {
				@Override
				public void onClick(View v) {		
					TextView tv=(TextView)v;
					String tv_context= tv.getText().toString();
					Intent intent=new Intent();
					intent.putExtra("VEHICLE_ID",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_ID")));
					Log.e("VEHICLE_ID", StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_ID")));
					intent.putExtra("VEHICLE_CODE",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_CODE")));
					intent.putExtra("VEHICLE_NAME",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_NAME")));
					intent.putExtra("VEHICLE_PLACE",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_PLACE")));
					intent.putExtra("VEHICLE_NUMBER",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_NUMBER")));
					intent.putExtra("VEHICLE_VIN",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_VIN")));
					intent.putExtra("MSG_LIMIT_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("MSG_LIMIT_REMIND")));
					intent.putExtra("LOAN_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("LOAN_REMIND")));
					intent.putExtra("INSPECT_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("INSPECT_REMIND")));
					intent.putExtra("MAINTAIN_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("MAINTAIN_REMIND")));
					intent.putExtra("INSURANCE_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("INSURANCE_REMIND")));
					intent.putExtra("BRAND_NAME",StringHelper.convertToString(carsInfoList .get(position).get("BRAND_NAME")));
					intent.putExtra("BRAND_PIC",StringHelper.convertToString(carsInfoList .get(position).get("BRAND_PIC")));
					intent.putExtra("BRAND_ID",StringHelper.convertToString(carsInfoList .get(position).get("BRAND_ID")));
					intent.putExtra("IS_MSG_LIMIT_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_MSG_LIMIT_REMIND")));
					intent.putExtra("IS_LOAN_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_LOAN_REMIND")));
					intent.putExtra("IS_INSPECT_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_INSPECT_REMIND")));
					intent.putExtra("IS_MAINTAIN_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_MAINTAIN_REMIND")));
					intent.putExtra("IS_INSURANCE_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_INSURANCE_REMIND")));
					
					switch(v.getId()){
					case R.id.carservice_delete_text1:{
						intent.setClass(context, SetCarLoanRemindActivity.class);
						startActivity(intent);
						break;
					}
					case R.id.carservice_delete_text2:{
						intent.setClass(context, CarMaintainRecordActivity.class);
						intent.putExtra("VEHICLE_ID",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_ID")));
						startActivity(intent);
						break;
					}
					case R.id.carservice_delete_text3:{
						intent.setClass(context, SetCarYearReviewActivity.class);
						startActivity(intent);
						break;
					}
					case R.id.carservice_delete_text4:{
						intent.setClass(context, SetCarInsuranceActivity.class);
						startActivity(intent);
						break;
					}
					default:break;
				}
				}
			};

			View view;
			// Placeholder row: inflated fresh each time and given a null tag, so it is never taken
			// for a car row.
			if (carsInfoList == null || carsInfoList.size() == 0) {
				view = View
						.inflate(context, R.layout.empty_car_info_layout, null);
				view.setFocusable(false);
				view.setClickable(false);
				view.setTag(null);
			} else {
				// the empty placeholder view has no holder and cannot be reused
				if (convertView != null && convertView.getTag() == null) {
					convertView = null;
				}
				// Final so that the row click listener below can toggle this entry's delet_mark.
				final Map<String, Object> map = carsInfoList.get(position);

				final CarInfoHolder holder;
				// A new row is inflated and its child views cached in a holder; a reused row
				// already carries one.
				if (convertView == null) {
					convertView = View.inflate(context,
							R.layout.item_carservice_delete_info, null);
					holder = new CarInfoHolder();

					holder.contentContainer = (RelativeLayout) convertView
							.findViewById(R.id.contentContainer);
					holder.item_number_tv = (TextView) convertView
							.findViewById(R.id.item_number_tv);
					holder.car_code_tv = (TextView) convertView
							.findViewById(R.id.car_code_tv);
					holder.carservice_delete_text1 = (TextView) convertView
							.findViewById(R.id.carservice_delete_text1);
					holder.carservice_delete_text2 = (TextView) convertView
							.findViewById(R.id.carservice_delete_text2);
					holder.carservice_delete_text3 = (TextView) convertView
							.findViewById(R.id.carservice_delete_text3);
					holder.carservice_delete_text4 = (TextView) convertView
							.findViewById(R.id.carservice_delete_text4);
					holder.item_car_image = (ImageView) convertView
							.findViewById(R.id.item_car_image);
					holder.selectButton = (ImageView) convertView
							.findViewById(R.id.selectButton);
					convertView.setTag(holder);
				} else {
					holder = (CarInfoHolder) convertView.getTag();
				}
				// Set on every bind, so a reused row's shortcuts open the car it now shows.
				holder.carservice_delete_text1.setOnClickListener(Text_listener);
				holder.carservice_delete_text2.setOnClickListener(Text_listener);
				holder.carservice_delete_text3.setOnClickListener(Text_listener);
				holder.carservice_delete_text4.setOnClickListener(Text_listener);
				// The select icon follows delet_mark through the view type, so a reused row never
				// shows another car's mark.
				if (getItemViewType(position) == 0) {
					holder.selectButton
							.setImageResource(R.drawable.delet_car_unselect);
				} else {
					holder.selectButton
							.setImageResource(R.drawable.delet_car_select);
				}
				// Rows bound in edit mode get the post-slide margins at once (left 0, right
				// -40dp), matching what startEdit leaves on rows already on screen.
				if (isEdit) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer
							.getLayoutParams();
					params.setMargins(0, 0, -DisplayUtil.dip2px(context, 40), 0);
					holder.contentContainer.setLayoutParams(params);
				} else {
					// Outside edit mode the content is shifted 40dp to the left, the same margins
					// endEdit applies.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer
							.getLayoutParams();
					params.leftMargin = (-DisplayUtil.dip2px(context, 40));
					params.setMargins(-DisplayUtil.dip2px(context, 40), 0, 0, 0);

					holder.contentContainer.setLayoutParams(params);
				}

				// The plate text is VEHICLE_PLACE followed by VEHICLE_NUMBER; "A" and "12345" give
				// "A12345".
				holder.item_number_tv.setText(StringHelper
						.convertToString(map.get("VEHICLE_PLACE")
								+ StringHelper.convertToString(map
										.get("VEHICLE_NUMBER"))));
				holder.car_code_tv
						.setText(StringHelper.convertToString(map
								.get("VEHICLE_VIN")));
				if (getItemViewType(position) == 0) {
					holder.selectButton
							.setImageResource(R.drawable.delet_car_unselect);
				} else {
					holder.selectButton
							.setImageResource(R.drawable.delet_car_select);
				}
				// Each shortcut text takes vote_title_color when its remind field is exactly
				// "00A", and color_187_187_187 for any other value.
				Resources resource = context.getResources();
				ColorStateList OOA_col = resource
						.getColorStateList(R.color.vote_title_color);
				ColorStateList OOB_col = resource
						.getColorStateList(R.color.color_187_187_187);
                
				if("00A".equals(StringHelper.convertToString(map.get("LOAN_REMIND")))){
					holder.carservice_delete_text1.setTextColor(OOA_col);
				}else{
					holder.carservice_delete_text1.setTextColor(OOB_col);
				}
				if("00A".equals(StringHelper.convertToString(map.get("MAINTAIN_REMIND")))){
					holder.carservice_delete_text2.setTextColor(OOA_col);
				}else{
					holder.carservice_delete_text2.setTextColor(OOB_col);
				}
				if("00A".equals(StringHelper.convertToString(map.get("INSPECT_REMIND")))){
					holder.carservice_delete_text3.setTextColor(OOA_col);
				}else{
					holder.carservice_delete_text3.setTextColor(OOB_col);
				}
				if("00A".equals(StringHelper.convertToString(map.get("INSURANCE_REMIND")))){
				     holder.carservice_delete_text4.setTextColor(OOA_col);
				}else{
				     holder.carservice_delete_text4.setTextColor(OOB_col);
				}

				// Cancels any image load still pending on a reused row, so an earlier car's brand
				// picture cannot land here, and shows the default head image until the new load
				// completes.
				Glide.clear(holder.item_car_image);
				holder.item_car_image
						.setImageResource(R.drawable.title_head);
				String headImgSrc = StringHelper.convertToString(map
						.get("BRAND_PIC"));
				// A non-blank BRAND_PIC is loaded as a circle-cropped image, with default_photo
				// shown while loading and on error; otherwise the default head image stays.
				if (StringHelper.isNotBlank(headImgSrc)) {
					holder.item_car_image.setVisibility(View.VISIBLE);
					Glide.with(context).load(headImgSrc)
							.placeholder(R.drawable.default_photo)
							.error(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context))
							.crossFade(500).into(holder.item_car_image);
				} else {
					holder.item_car_image.setVisibility(View.VISIBLE);
					holder.item_car_image
							.setImageResource(R.drawable.title_head);
				}

				// Recreated on every bind, so it holds this row's map and holder.
				holder.contentContainer
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// In edit mode a tap flips delet_mark in the shared map and swaps
								// the icon directly, without refreshing the adapter; the delete
								// button later reads these marks.
								if (isEdit) {
									if ((Boolean) map.get("delet_mark")) {
										map.put("delet_mark", false);
										holder.selectButton
												.setImageResource(R.drawable.delet_car_unselect);
										holder.selectButton
												.setTag("delet_car_unselect");
									} else {
										map.put("delet_mark", true);
										holder.selectButton
												.setImageResource(R.drawable.delet_car_select);
										holder.selectButton
												.setTag("delet_car_select");
									}
								} else {
									// Outside edit mode a tap opens AddCarMainActivity with every
									// field of this car as extras.
									Intent intent=new Intent();
									intent.putExtra("VEHICLE_ID",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_ID")));
									Log.e("VEHICLE_ID", StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_ID")));
									intent.putExtra("VEHICLE_CODE",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_CODE")));
									intent.putExtra("VEHICLE_NAME",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_NAME")));
									intent.putExtra("VEHICLE_PLACE",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_PLACE")));
									intent.putExtra("VEHICLE_NUMBER",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_NUMBER")));
									intent.putExtra("VEHICLE_VIN",StringHelper.convertToString(carsInfoList .get(position).get("VEHICLE_VIN")));
									intent.putExtra("MSG_LIMIT_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("MSG_LIMIT_REMIND")));
									intent.putExtra("LOAN_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("LOAN_REMIND")));
									intent.putExtra("INSPECT_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("INSPECT_REMIND")));
									intent.putExtra("MAINTAIN_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("MAINTAIN_REMIND")));
									intent.putExtra("INSURANCE_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("INSURANCE_REMIND")));
									intent.putExtra("BRAND_NAME",StringHelper.convertToString(carsInfoList .get(position).get("BRAND_NAME")));
									intent.putExtra("BRAND_PIC",StringHelper.convertToString(carsInfoList .get(position).get("BRAND_PIC")));
									intent.putExtra("BRAND_ID",StringHelper.convertToString(carsInfoList .get(position).get("BRAND_ID")));
									intent.putExtra("IS_MSG_LIMIT_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_MSG_LIMIT_REMIND")));
									intent.putExtra("IS_LOAN_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_LOAN_REMIND")));
									intent.putExtra("IS_INSPECT_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_INSPECT_REMIND")));
									intent.putExtra("IS_MAINTAIN_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_MAINTAIN_REMIND")));
									intent.putExtra("IS_INSURANCE_REMIND",StringHelper.convertToString(carsInfoList .get(position).get("IS_INSURANCE_REMIND")));
									intent.setClass(context, AddCarMainActivity.class);
									startActivity(intent);
								}
							}
						});
				view = convertView;
			}

			return view;
		}
	}

	/**
	 * Leaves edit mode for the rows now on screen; rows bound later take their margins from
	 * getView. With flag true each row slides 40dp left over 500ms, otherwise its margins are set
	 * at once.
	 */
	public void endEdit(boolean flag) {
		isEdit = false;
		int childCount = car_list.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View view = car_list.getChildAt(i);
			// fillAfter keeps the row where the slide ends until the end callback clears the
			// animation and applies matching margins, so the row does not jump back first.
			animationOut = new TranslateAnimation(0,
					-DisplayUtil.dip2px(getContext(), 40), 0, 0);
			animationOut.setDuration(500);
			animationOut.setFillAfter(true);
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.slide_out_right);

			// A null tag is the placeholder, which has no content to move.
			final CarInfoHolder holder = (CarInfoHolder) view.getTag();
			if (holder != null) {
				if (flag) {
					holder.contentContainer.startAnimation(animationOut);
				} else {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer
							.getLayoutParams();
					params.leftMargin = (-DisplayUtil.dip2px(context, 40));
					params.setMargins(-DisplayUtil.dip2px(context, 40), 0, 0, 0);
					holder.contentContainer.setLayoutParams(params);
				}
				animationOut
						.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation arg0) {
							}

							@Override
							public void onAnimationRepeat(Animation arg0) {
							}

							@Override
							public void onAnimationEnd(Animation arg0) {
								view.setEnabled(true);
								holder.contentContainer.clearAnimation();
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer
										.getLayoutParams();
								params.setMargins(
										-DisplayUtil.dip2px(context, 40), 0, 0,
										0);
								holder.contentContainer.setLayoutParams(params);

								// The add label returns once a row's slide finishes; when no rows
								// are on screen, the check after the loop restores it instead.
								add_car_tv.setVisibility(View.VISIBLE);
								add_car_tv.setText("添加车辆");
							}

						});
			}
		}
		if (childCount <= 0) {

			add_car_tv.setVisibility(View.VISIBLE);
			add_car_tv.setText("添加车辆");
		}
	}


	/**
	 * 开始编辑，增加动画
	 */
	public void startEdit() {
		// Set first so that rows bound during or after the slide already get edit margins.
		isEdit = true;
		int childCount = car_list.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View view = car_list.getChildAt(i);
			animationIn = new TranslateAnimation(0,
					DisplayUtil.dip2px(context, 40), 0, 0);
			animationIn.setDuration(500);
			animationIn.setFillAfter(true);
			Animation at = AnimationUtils.loadAnimation(context,
					R.anim.slide_in_right);
			final CarInfoHolder holder = (CarInfoHolder) view.getTag();
			if (holder != null) {
				// The row is disabled while it slides and enabled again in the end callback.
				view.setEnabled(false);
				animationIn.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						view.setEnabled(true);

						holder.contentContainer.clearAnimation();
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentContainer
								.getLayoutParams();
						// After the 40dp slide the left margin is reset to 0 and the right margin
						// set to -40dp, so the layout matches where the animation left the content
						// once it is cleared.
						params.setMargins(0, 0,
								-DisplayUtil.dip2px(context, 40), 0);
						holder.contentContainer.setLayoutParams(params);

						add_car_tv.setVisibility(View.VISIBLE);
						// Turns the bottom view into the delete button; its click handler checks
						// this label.
						add_car_tv.setText("删除车辆");
					}

				});
				at.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
				});
				holder.contentContainer.startAnimation(animationIn);

			}
		}
		// With no rows on screen there is no slide to wait for, so the bottom view is updated at
		// once.
		if (childCount <= 0) {

			add_car_tv.setVisibility(View.GONE);
			add_car_tv.setText("删除车辆");
		}
	}

	/**
	 * Fetches the car list for the current area and user; any exception leaves the result null,
	 * which onPostExecute reports as a network problem.
	 */
	private class DataAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.startLoadingDialog(context, "");
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				IcityDataApi ida = new IcityDataApi();
				result = ida.getCarServiceInfo(context
						.getAreaCode(), context.getUserId_2(), context
						.getUserAccount(), TimeHelper.getCurrentTime(),context.getClientVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// Closes the dialog opened in onPreExecute before any result is handled.
			context.dismissLoadingDialog();
			if (StringHelper.isNotBlank(result)) {
				Map<String, Object> returnMap = JSONUtil.readJsonMapObject(result);
				String res_code = StringHelper.convertToString(returnMap.get("res_code"));
				String res_msg = StringHelper.convertToString(returnMap.get("res_msg"));
				// res_code "0" means success; any other code shows res_msg as a toast and keeps
				// the current list.
				if ("0".equals(res_code)) {
					List<Map<String, Object>> newList = (List<Map<String, Object>>) returnMap.get("vehicleList");
					// Every fetched car starts unmarked, because the adapter and the delete
					// handler cast delet_mark without a null check.
					for (int i = 0 ; newList != null && i<newList.size() ; i++){
						newList.get(i).put("delet_mark", false);
					}
					// The list is cleared and refilled rather than replaced, because the adapter
					// reads this same object; an empty or missing vehicleList leaves it empty, and
					// the placeholder row is shown.
					if (carsInfoList == null) {
						carsInfoList = new ArrayList<Map<String, Object>>();
					} else {
						carsInfoList.clear();
					}
					if (newList != null && newList.size() > 0) {
						carsInfoList.addAll(newList);
					}
					initViewValue();
				} else {
					Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
				}
			} else {

				Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes the cars listed in delet_list; a false result or any exception shows a failure toast
	 * and leaves the list as it was.
	 */
	private class DataDeletTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.startLoadingDialog(context, "正在删除,请稍候...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
				IcityDataApi ida = new IcityDataApi();
				result = ida.getCarServiceDelete(context
						.getAreaCode(), context.getUserId_2(), context
						.getUserAccount(), TimeHelper.getCurrentTime(),delet_list);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			context.dismissLoadingDialog();
			if (!result) {
				Toast.makeText(context, "删除失败-_-|||", Toast.LENGTH_SHORT).show();
			} else {
				context.viewClick(context, "Event_CS_Car_Delete");
				// endEdit runs before the removals, so it slides the rows still on screen; the
				// deleted maps are then removed from carsInfoList and the adapter is refreshed.
				endEdit(true);
				for(int i =0 ; i< deletCarInfo.size();i++){
					carsInfoList.remove(deletCarInfo.get(i));
				}

				carsAdapter.notifyDataSetChanged();
				// With no cars left, the manage button is hidden and edit mode is cleared; in both
				// cases the bottom view returns to its add label.
				if(carsInfoList.size() ==0 ){
					shareButton.setVisibility(View.GONE);
					shareButton.setText("管理");
					isEdit = false;
					add_car_tv.setVisibility(View.VISIBLE);
					add_car_tv.setText("添加车辆");
				}else{
					shareButton.setVisibility(View.VISIBLE);
					shareButton.setText("管理");

					add_car_tv.setVisibility(View.VISIBLE);
					add_car_tv.setText("添加车辆");
				}
			}
		}
	}
}
