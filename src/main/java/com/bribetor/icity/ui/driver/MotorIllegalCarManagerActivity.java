/*
 * Shows the user's vehicles in a list and lets them be opened, added, edited or deleted. If
 * getUserId_2 is not blank, GetCarData fetches the list in the background. Otherwise the list is
 * parsed from the "motor_list" JSON stored in getInitParams, and an empty server list falls back
 * to that stored JSON, which initLocalData also uploads. The shareButton enters an edit mode, held
 * in isEdit, in which tapping a row flips its CarInfo delete flag. sureDelete then passes the
 * flagged cars to remove, which uses removeList until the deletion finishes. flog records that an
 * add or edit screen was opened, so onResume reloads the list.
 */
package com.bribetor.icity.ui.driver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.model.CarInfo;
import com.bribetor.icity.model.MotorIllegalInfo;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.CompleteQuit;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class MotorIllegalCarManagerActivity extends BaseActivity {
	private ListView carLv;
	/**
	 * CarAdapter inflates its rows with this activity as the Context.
	 */
	private BaseActivity context;
	private CarAdapter adapter;
	/**
	 * Backing list for CarAdapter, which reads this field on every call. initData and GetCarData
	 * replace it, and it stays null until the first load assigns it, which getCount and endEdit
	 * guard against.
	 */
	private List<CarInfo> carInfoList;
	private ArrayList<MotorIllegalInfo> motorIllegalList;
	private LinearLayout initLayout;
	private TextView addBtn;
	private TextView manageBt;
	private LinearLayout editLayout;
	/**
	 * Read by getView and by each row's click listener to choose between toggling a delete
	 * selection and opening the car's details.
	 */
	private boolean isEdit = false;
	private TranslateAnimation animationIn;
	private TranslateAnimation animationOut;
	private TextView sureDelete;
	private TextView cancleButton;
	/**
	 * Cars flagged for deletion, gathered in remove and cleared once the local or server deletion
	 * completes or fails.
	 */
	private List<CarInfo> removeList = new ArrayList<CarInfo>();
	private TextView shareButton;
	private int from = 0;
	/**
	 * Raw response of getCarList, written in doInBackground and parsed later in onPostExecute.
	 */
	private String results = "";
	private TextView centerTitle;
	private RelativeLayout reloadLayout;
	/**
	 * Set to true when an add or edit screen is started from here; while it is true, onResume
	 * rebuilds the views and reloads the list.
	 */
	private boolean flog = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_manager);
		CompleteQuit.getInstance().addActivity(this);
		context = this;
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		// The share button is relabelled and used as the switch into edit mode.
		shareButton.setText("管理");
		centerTitle.setText("违章查询");
		// Falls back to 0 when the launching intent has no "from" extra.
		from = getIntent().getIntExtra("from", 0);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the detail screen does not set flog, so only add and edit screens cause a
		// reload here.
		if(flog){
			initView();
			initData();
		}
		
	}
	private void initView() {
		reloadLayout = (RelativeLayout)findViewById(R.id.reload_layout);
		// The reload layout stays visible until a loading branch decides between the list and the
		// empty-state layout.
		reloadLayout.setVisibility(View.VISIBLE);
		carLv = (ListView)findViewById(R.id.carLv);
		initLayout = (LinearLayout) findViewById(R.id.initLayout);
		editLayout = (LinearLayout)findViewById(R.id.editLayout);
		addBtn = (TextView)findViewById(R.id.addBt);
		manageBt = (TextView)findViewById(R.id.manageBt);
		sureDelete = (TextView)findViewById(R.id.sureDelete);
		cancleButton = (TextView)findViewById(R.id.cancleButton);
		// setOnClickListener replaces any earlier listener, so calling initView again from
		// onResume does not stack handlers.
		initListener();
		
	}
	
	private void initData(){
		// A non-blank user id selects the server list. Otherwise the JSON that removeInitCar also
		// writes is read, with the same VEHICLE_* keys.
		if(StringUtils.isNotBlank(getUserId_2())){
			new GetCarData().execute();
		}else{
			String result = (String) getInitParams().get("motor_list");
			carInfoList = new ArrayList<CarInfo>();
			if(StringUtils.isNotBlank(result)){
				List<Map<String,String>> res = JSONUtil.readJsonListMap(result);
				for(int i=0;i<res.size();i++){
					Map<String,String> map = res.get(i);
					CarInfo car = new CarInfo();
					car.setCarNum(map.get("VEHICLE_NUMBER"));
					car.setCarArea(map.get("VEHICLE_PLACE"));
					car.setCarSN(map.get("VEHICLE_VIN"));
					car.setCarType(map.get("VEHICLE_NAME"));
					car.setCarTypeCode(map.get("VEHICLE_CODE"));
					car.setpKey(map.get("VEHICLE_ID"));
					car.setNoCheckNum(map.get("VEHICLE_ILL_NUM"));
					carInfoList.add(car);
				}
				carLv.setVisibility(View.VISIBLE);
				manageBt.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
				initLayout.setVisibility(View.GONE);
				// A fresh adapter is attached because carInfoList has just been replaced with a
				// new list.
				adapter = new CarAdapter();
				carLv.setAdapter(adapter);
				reloadLayout.setVisibility(View.GONE);
			}else{
				// With no stored cars, the list and its buttons are hidden and the empty-state
				// layout is shown.
				carLv.setVisibility(View.GONE);
				manageBt.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
				initLayout.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
			}
		}
		
	}
	@SuppressLint("NewApi") 
	private void initListener() {
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only entering edit mode happens here; a second tap while editing does nothing,
				// and leaving goes through sureDelete, cancleButton or a row's edit button.
				if(isEdit == false){
					isEdit = true;
					startEdit();
					// The edit bar slides up from 50dp below its resting place over 500 ms.
					TranslateAnimation ta = new TranslateAnimation(0, 0, DisplayUtil.dip2px(MotorIllegalCarManagerActivity.this, 50), 0);
					ta.setDuration(500);
					manageBt.setVisibility(View.GONE);
					editLayout.setVisibility(View.VISIBLE);
					editLayout.startAnimation(ta);
				}
			}
		});
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MotorIllegalCarManagerActivity.this, MotorCarEditActivity.class);
				startActivity(intent);
				// Makes onResume reload the list when the add screen returns.
				flog = true;
			}
		});
		manageBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MotorIllegalCarManagerActivity.this, MotorCarEditActivity.class);
				startActivity(intent);	
				flog = true;
			}
		});
		sureDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove must run before endEdit, because endEdit clears every delete flag and
				// remove would then find nothing to delete.
				isEdit = false;
				editLayout.setVisibility(View.GONE);
				manageBt.setVisibility(View.VISIBLE);
				remove();
				// false applies the normal-mode margins at once instead of animating them.
				endEdit(false);
			}
		});
		cancleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = false;
				// The bar is hidden only in onAnimationEnd, so it stays visible while it slides
				// down 50dp.
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, DisplayUtil.dip2px(MotorIllegalCarManagerActivity.this, 50));
				ta.setDuration(500);
				editLayout.startAnimation(ta);
				ta.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						editLayout.setVisibility(View.GONE);
						manageBt.setVisibility(View.VISIBLE);
					}
				});
				// Animates the rows back and clears every delete flag, so cancelling deletes
				// nothing.
				endEdit(true);
			}
		});
	
	}
	
	/**
	 * Only rows currently attached to the ListView are changed here. Rows bound later get the edit
	 * layout from getView because isEdit is already true. Each row is disabled while its 500 ms
	 * slide runs, and at the end the animation is cleared and the margins are set so the layout
	 * itself holds the final position.
	 */
	public void startEdit(){
		isEdit = true;
		int childCount =  carLv.getChildCount();
		for(int i = 0; i < childCount; i++){
			final View view = carLv.getChildAt(i);
			// Each row gets its own animation because its listener is bound to that row's view and
			// holder.
			animationIn = new TranslateAnimation(-DisplayUtil.dip2px(this, 40), 0, 0, 0);  
			animationIn.setDuration(500);  
			animationIn.setFillAfter(true);
			final ViewHolder holder = (ViewHolder) view.getTag();
			// Attached children with no ViewHolder tag are skipped.
			if(holder != null){
				// Every visible row starts edit mode showing the unselected icon.
				holder.selectButton.setImageResource(R.drawable.order_delete);
				view.setEnabled(false);
				animationIn.setAnimationListener(new AnimationListener() {   
					@Override  
					public void onAnimationStart(Animation animation) {}  
					@Override  
					public void onAnimationRepeat(Animation animation) {}  
					@Override  
					public void onAnimationEnd(Animation animation) {
						view.setEnabled(true);
						holder.contentContainer.clearAnimation();  
						LinearLayout.LayoutParams params = (LayoutParams) 
								holder.contentContainer.getLayoutParams();
						// Replaces the normal-mode margins (left -dip2px(40)) with a right margin
						// of -dip2px(40), moving the content right by that amount. If dip2px
						// returned 80, the margins would go from (-80,0,0,0) to (0,0,-80,0).
						params.setMargins(0, 0, -DisplayUtil.dip2px(MotorIllegalCarManagerActivity.this, 40),0);
						holder.contentContainer.setLayoutParams(params);
						holder.editButton.setVisibility(View.VISIBLE);
					}  
				});  
				holder.contentContainer.startAnimation(animationIn);  
			}
		}
	}
	@SuppressLint("NewApi") 
	public void endEdit(boolean flag){
		isEdit = false;
		int childCount =  carLv.getChildCount();
		for(int i = 0; i < childCount; i++){
			final View view = carLv.getChildAt(i);
			animationOut = new TranslateAnimation(0, -DisplayUtil.dip2px(this, 40), 0, 0);  
			animationOut.setDuration(500);  
			animationOut.setFillAfter(true);
			final ViewHolder holder = (ViewHolder) view.getTag();
			if(holder != null){
				if(flag){
					holder.contentContainer.startAnimation(animationOut); 
				}else{
					LinearLayout.LayoutParams params = (LayoutParams) 
					holder.contentContainer.getLayoutParams();
					params.leftMargin = -DisplayUtil.dip2px(this, 40);
					params.setMargins(-DisplayUtil.dip2px(this, 40),0, 0 ,0);
					holder.contentContainer.setLayoutParams(params);
					holder.editButton.setVisibility(View.GONE);
				}  
				animationOut.setAnimationListener(new AnimationListener() {   
					@Override  
					public void onAnimationStart(Animation animation) {}  
					@Override  
					public void onAnimationRepeat(Animation animation) {}  
					@Override  
					public void onAnimationEnd(Animation animation) {
						view.setEnabled(true);
						holder.editButton.setVisibility(View.GONE);
						holder.contentContainer.clearAnimation();  
						LinearLayout.LayoutParams params = (LayoutParams) 
								holder.contentContainer.getLayoutParams();
						params.setMargins(-DisplayUtil.dip2px(MotorIllegalCarManagerActivity.this, 40),0, 0 ,0);
						holder.contentContainer.setLayoutParams(params);
						manageBt.setVisibility(View.VISIBLE);
					}  
				});  
			}
		}
		// Clears the flags of every car, including those in rows that are off screen; getView
		// reads the flags again when rows are redrawn.
		if(carInfoList != null){
			for(final CarInfo order : carInfoList){
				order.setDelete(false);
			}
		}
	}
	
	/**
	 * Signed-in users get the flagged cars deleted on the server, and the list changes only if
	 * every delete succeeds. Otherwise the cars are removed from the list and the stored JSON is
	 * rewritten. Any exception thrown on the UI thread is printed and ignored.
	 */
	public void remove(){
		try {
			if(carInfoList != null){
				for(int i = 0; i<carInfoList.size();i++){
					CarInfo order = carInfoList.get(i);
					if(order.isDelete()){
						removeList.add(order);
					}
				}
				if(removeList.size()!=0){
					if(StringUtils.isNotBlank(getUserId_2())) {
						// onPostExecute runs on the UI thread, so it may change the list and the
						// views.
						new AsyncTask<Void, Void, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								IcityDataApi api = new IcityDataApi();
								boolean b = false;
								try {
									// b starts as true and is ANDed with each result. deleteCar is
									// the left operand, so it is still called for every car after
									// a failure. For results true, false, true, b becomes true,
									// false, false.
									b = true;
									for (CarInfo car : removeList) {
										b = api.deleteCar(car.getpKey(), getUserId_2()) && b;
									}
								} catch (Exception e) {
									e.printStackTrace();
									// An exception ends the loop early and reports failure, even
									// if some deletes already succeeded.
									b = false;
								}
								return b;
							}

							@Override
							protected void onPostExecute(Boolean result) {
								// On failure the list is left unchanged. Since endEdit has already
								// cleared the flags, the user must select the cars again.
								if(!result){
									Toast.makeText(MotorIllegalCarManagerActivity.this, "删除失败-_-|||", Toast.LENGTH_SHORT).show();
									removeList.clear();
								}else{
									carInfoList.removeAll(removeList);
									if(carInfoList!=null&&carInfoList.size()!=0){
										adapter.notifyDataSetChanged();
									}else{
										carLv.setVisibility(View.GONE);
										manageBt.setVisibility(View.GONE);
										shareButton.setVisibility(View.GONE);
										initLayout.setVisibility(View.VISIBLE);
									}
									removeList.clear();
								}
							}
						}.execute();
					}else {
						carInfoList.removeAll(removeList);
						if(carInfoList!=null&&carInfoList.size()!=0){
							adapter.notifyDataSetChanged();
						}else{
							carLv.setVisibility(View.GONE);
							manageBt.setVisibility(View.GONE);
							shareButton.setVisibility(View.GONE);
							initLayout.setVisibility(View.VISIBLE);
						}
						removeList.clear();
						// Saves the remaining cars so the next local load does not bring the
						// deleted ones back.
						removeInitCar(carInfoList);//同时更新本地的车辆信息列表
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the stored "motor_list" from the given cars. A null or empty list stores an empty
	 * value, which initData's isNotBlank check treats as no cars.
	 */
	private void removeInitCar(List<CarInfo> initCarInfo){
		List<Map<String,String>> initRes = new ArrayList<Map<String,String>>();
		if(initCarInfo == null || initCarInfo.size() == 0){
			Map<String,String> maps = new HashMap<String, String>();
			maps.put("motor_list", "");
			savaInitParams(maps);
		}else {
			for(CarInfo carInfo : initCarInfo){
				Map<String,String> map = new HashMap<String, String>();
				// These are the same keys initData and GetCarData read, so saved JSON can be read
				// back the same way.
				map.put("VEHICLE_NUMBER", carInfo.getCarNum());
				map.put("VEHICLE_PLACE", carInfo.getCarArea());
				map.put("VEHICLE_VIN", carInfo.getCarSN());
				map.put("VEHICLE_NAME", carInfo.getCarType());
				map.put("VEHICLE_CODE", carInfo.getCarTypeCode());
				map.put("VEHICLE_ID", carInfo.getpKey());
				map.put("VEHICLE_ILL_NUM",carInfo.getNoCheckNum());
				initRes.add(map);
			}
			String motraList = JSONUtil.writeListMapJSON(initRes);
			Map<String,String> maps = new HashMap<String, String>();
			maps.put("motor_list", motraList);
			savaInitParams(maps);
		}
	}


	/**
	 * Sends the stored local JSON to the server with the user id and account. Only a toast reports
	 * the outcome; the list is not reloaded.
	 */
	private void initLocalData(final String res) {
		new AsyncTask<Void,Void,Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean b = false;
				IcityDataApi api = new IcityDataApi();
				try {
					b = api.initLocalCarInfo(res, getUserId_2(), getUserAccount());
				} catch (Exception e) {
					// An exception leaves b false, so the user sees the network-check toast.
					e.printStackTrace();
				}
				return  b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(!result){
					Toast.makeText(MotorIllegalCarManagerActivity.this, "请检查您的网络", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(MotorIllegalCarManagerActivity.this, "已将本地车辆信息同步至云端", Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
	}

	/**
	 * getCount returns 0 while carInfoList is null. Row clicks take their car from the ViewHolder,
	 * not from getItem.
	 */
	private class CarAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return carInfoList!=null?carInfoList.size():0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row click listener is attached only when a row is first inflated and finds its
			// car through the tag at click time. That is why the recycled branch must refresh
			// holder.carInfo.
			final CarInfo carInfo = carInfoList.get(position);
			View view = convertView;
			ViewHolder holder = null;
			if(convertView == null){
				view=View.inflate(context, R.layout.item_driver_car, null);
				holder = new ViewHolder();
				holder.contentContainer = (RelativeLayout) view.findViewById(R.id.contentContainer);
				holder.selectButton = (ImageView) view.findViewById(R.id.selectButton);
				holder.carImage = (ImageView) view.findViewById(R.id.carImg);
				holder.carNumTv = (TextView)view.findViewById(R.id.carNumTv);
				holder.editButton = (TextView)view.findViewById(R.id.editBt);
				holder.noCheckNumTv = (TextView)view.findViewById(R.id.noCheckNumTv);
				view.setTag(holder);
				// The holder is also tagged on contentContainer, because the click listener
				// receives that view as v.
				holder.contentContainer.setTag(holder);
				holder.carInfo = carInfo;
				holder.selectButton.setImageResource(R.drawable.order_delete);
				holder.contentContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder viewHolder = (ViewHolder)v.getTag();
						// In edit mode a tap flips the delete flag and its icon. Otherwise the car
						// opens in MotorIllegalInfoActivity under the "driverInfo" key.
						if(isEdit){
							
							if(viewHolder.carInfo.isDelete()){
								viewHolder.selectButton.setImageResource(R.drawable.order_delete);
								viewHolder.carInfo.setDelete(false);
							}else{
								viewHolder.selectButton.setImageResource(R.drawable.order_delete_hover);
								viewHolder.carInfo.setDelete(true);
							}
						}else{
							Intent intent = new Intent(MotorIllegalCarManagerActivity.this, MotorIllegalInfoActivity.class);
							bundle = new Bundle();
							bundle.putSerializable("driverInfo", viewHolder.carInfo);
							intent.putExtras(bundle);
							startActivity(intent);
							}
					}
				});
			}else{
				holder=(ViewHolder) view.getTag();
				// recycled rows must point at the car now shown
				holder.carInfo = carInfo;
			}
			// Margins and icons are set on every bind from isEdit and the delete flag, because a
			// recycled row may still carry the other mode's layout.
			if(isEdit){
				LinearLayout.LayoutParams params = (LayoutParams) holder.contentContainer.getLayoutParams();
				params.setMargins(0, 0, -DisplayUtil.dip2px(MotorIllegalCarManagerActivity.this, 40),0);
				holder.contentContainer.setLayoutParams(params);
				holder.editButton.setVisibility(View.VISIBLE);
				if(carInfo.isDelete()){
					holder.selectButton.setImageResource(R.drawable.order_delete_hover);
				}else{
					holder.selectButton.setImageResource(R.drawable.order_delete);
				}
			}else{
				LinearLayout.LayoutParams params = (LayoutParams) holder.contentContainer.getLayoutParams();
				params.leftMargin = -DisplayUtil.dip2px(MotorIllegalCarManagerActivity.this, 40);
				params.setMargins(-DisplayUtil.dip2px(MotorIllegalCarManagerActivity.this, 40),0, 0 ,0);
				holder.contentContainer.setLayoutParams(params);
				holder.editButton.setVisibility(View.GONE);
			}
			// The plate is the area and the number joined with no separator.
			holder.carNumTv.setText(carInfo.getCarArea()+carInfo.getCarNum());
			holder.noCheckNumTv.setText(carInfo.getNoCheckNum());
			// Set again on every bind because it captures this position's carInfo.
			holder.editButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MotorIllegalCarManagerActivity.this, MotorCarEditActivity.class);
					bundle = new Bundle();
					bundle.putSerializable("carInfo", carInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					// Leaves edit mode the same way cancleButton does, and sets flog so the list
					// reloads when the edit screen returns.
					isEdit = false;
					TranslateAnimation ta = new TranslateAnimation(0, 0, 0, DisplayUtil.dip2px(MotorIllegalCarManagerActivity.this, 50));
					ta.setDuration(500);
					editLayout.startAnimation(ta);
					ta.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							editLayout.setVisibility(View.GONE);
							manageBt.setVisibility(View.VISIBLE);
						}
					});
					endEdit(true);
					flog = true;
				}
			});
			
			return view;
		}
	
	}
	
	private class ViewHolder{
		private RelativeLayout contentContainer;
		private ImageView selectButton;
		private ImageView carImage;
		private TextView carNumTv;
		private CarInfo carInfo;
		private TextView editButton;
		private TextView noCheckNumTv;
	}

	
	/**
	 * getCarList runs in doInBackground; the response is parsed and shown in onPostExecute on the
	 * UI thread.
	 */
	private class GetCarData extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			IcityDataApi api = new IcityDataApi();
			try {
				
				// If this call throws, results keeps its previous value, and onPostExecute parses
				// that value.
				results = api.getCarList(getUserId_2());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			List<Map<String,String>> carList = new ArrayList<Map<String,String>>();
			try {
				// A "res_code" of "0", compared as a string, selects the success branch.
				String reCode = StringHelper.convertToString(objectMapper.readValue(results, Map.class).get("res_code"));
				if(reCode!=null&&reCode.equals("0")){
					carList = (List<Map<String,String>>) objectMapper.readValue(results, Map.class).get("motor_list");
					carInfoList = new ArrayList<CarInfo>();
					// An empty or missing server list falls back to the stored local JSON.
					if(carList!=null&&carList.size()>0){
						for(int i=0;i<carList.size();i++){
							Map<String,String> map = carList.get(i);
								CarInfo car = new CarInfo();
								car.setCarNum(map.get("VEHICLE_NUMBER"));
								car.setCarArea(map.get("VEHICLE_PLACE"));
								car.setCarSN(map.get("VEHICLE_VIN"));
								car.setCarType(map.get("VEHICLE_NAME"));
								car.setCarTypeCode(map.get("VEHICLE_CODE"));
								car.setpKey(map.get("VEHICLE_ID"));
								// Read as Object because Jackson can hand back the count as a number
								// even though the map is typed as String.
								car.setNoCheckNum(StringHelper.convertToString(((Map<?,?>) map).get("VEHICLE_ILL_NUM")));
								carInfoList.add(car);
						}
						carLv.setVisibility(View.VISIBLE);
						manageBt.setVisibility(View.VISIBLE);
						shareButton.setVisibility(View.VISIBLE);
						initLayout.setVisibility(View.GONE);
						adapter = new CarAdapter();
						carLv.setAdapter(adapter);
						reloadLayout.setVisibility(View.GONE);
					}else{
						String res = (String) getInitParams().get("motor_list");
						if(StringUtils.isNotBlank(res)){
							// The upload runs on its own task, while the local cars are shown
							// straight away.
							initLocalData(res);//将本地车辆信息同步至云端
							List<Map<String,String>> localCarList = JSONUtil.readJsonListMap(res);
							for(int i=0;i<localCarList.size();i++){
								Map<String,String> map = localCarList.get(i);
								CarInfo car = new CarInfo();
								car.setCarNum(map.get("VEHICLE_NUMBER"));
								car.setCarArea(map.get("VEHICLE_PLACE"));
								car.setCarSN(map.get("VEHICLE_VIN"));
								car.setCarType(map.get("VEHICLE_NAME"));
								car.setCarTypeCode(map.get("VEHICLE_CODE"));
								car.setpKey(map.get("VEHICLE_ID"));
								car.setNoCheckNum(map.get("VEHICLE_ILL_NUM"));
								carInfoList.add(car);
							}
							carLv.setVisibility(View.VISIBLE);
							manageBt.setVisibility(View.VISIBLE);
							shareButton.setVisibility(View.VISIBLE);
							initLayout.setVisibility(View.GONE);
							adapter = new CarAdapter();
							carLv.setAdapter(adapter);
							reloadLayout.setVisibility(View.GONE);
						}else{
							carLv.setVisibility(View.GONE);
							manageBt.setVisibility(View.GONE);
							shareButton.setVisibility(View.GONE);
							initLayout.setVisibility(View.VISIBLE);
							reloadLayout.setVisibility(View.GONE);
						}
					}
				}else{
						// Any other response code shows the empty-state layout without checking
						// local data.
						carLv.setVisibility(View.GONE);
						manageBt.setVisibility(View.GONE);
						shareButton.setVisibility(View.GONE);
						initLayout.setVisibility(View.VISIBLE);
						reloadLayout.setVisibility(View.GONE);
				  }
				} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		}
}
