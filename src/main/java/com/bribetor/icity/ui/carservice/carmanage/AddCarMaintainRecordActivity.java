/*
 * Lets the user create or edit one car maintenance record and post it to the server. On start,
 * GetAddCarMaintainAsyT fetches the stored record along with the 4S shop list and the maintenance
 * item catalog, then fills the VSMR_* fields, the form widgets, carShop_alist and carMain_list.
 * The pickers, text watchers and the two child screens (shop and item selection, which come back
 * through onActivityResult) then overwrite those same VSMR_* fields as the user edits. Saving
 * checks cycle, date and mileage, and SetAddCarMaintainAsyT posts every VSMR_* field. Back, a
 * failed load and a successful save all finish with result code 600 and MAINTAIN_REMIND under
 * "result".
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCarMaintainRecordActivity extends BaseActivity {

	private TextView centerTitle, addcar_year_maintain_time_tv,
			addcar_year_maintain_4S_tv, return_tv, car_year_review_save_btn,
			addcar_year_maintain_date_et, addcar_year_maintain_4Saddress_et;

	private RelativeLayout addcar_year_maintain_date,
			addcar_year_maintain_time,addcar_year_maintain_mileage,
			addcar_year_maintain_money, addcar_year_maintain_4S,
			addcar_year_maintain_4Saddress, addcar_year_maintain_content,
			addcar_year_maintain_note;

	private EditText addcar_year_maintain_mileage_et,
			addcar_year_maintain_money_et, addcar_year_maintain_note_et;

	private Intent intent,result_intent;

	private String VS4S_ADDR; //记录专销店地址

	/**
	 * Record ID sent with both the query and the save; after a successful load it is replaced by
	 * the server's value.
	 */
	private String VSMR_ID = "";

	private String VEHICLE_ID = "";

	private String USER_ID = "";

	/**
	 * Cycle as a string; the picker only offers "1" to "12", and the save button rejects an empty
	 * value or "0".
	 */
	private String VSMR_CYCLE = ""; // 保养周期
	
	/**
	 * Kept as "yyyy-MM-dd" with zero-padded parts, because showDialog_date splits it on "-" into
	 * year, month and day to preselect its pickers.
	 */
	private String VSMR_LAST = ""; // 上次保养时间
	
	private String VSMR_MILEAGE ="";  //保养里程
	
	private String VSMR_COST = ""; // 保养费用

	/**
	 * After a shop is picked or a record is loaded this holds the shop ID, not its name; the name
	 * is only shown in addcar_year_maintain_4S_tv.
	 */
	private String VSMR_4S = "";// 保养地点

	private String VSMR_4S_CONTACT = "";// 4S联系方式

	private String VSMR_PROJECT = "";// 本次保养项目

	private String VSMR_REMARK = "";// 备注

	/**
	 * Comes in from the caller and goes back under "result" on every finish path; a successful
	 * save may replace it first.
	 */
	private String MAINTAIN_REMIND = "";// 提醒状态

	/**
	 * Forwarded unchanged to the query request and not read anywhere else.
	 */
	private String MAINTAIN_ADD;// 操作保养数据

   private String BRAND_ID;//品牌id 
   
   /**
    * Request codes for startActivityForResult; onActivityResult switches on the literals 0 and 1,
    * so these values must stay in step with those cases.
    */
   private  int CAR_SHOP_LIST =0;  //4s店
   
   private  int CAR_MAINTIAN_PROJECT =1;  //保养项目
   
   /**
    * Item catalog from the server, used to turn item names into IDs and IDs back into names.
    */
   private ArrayList<MaintainContent> carMain_list;
   
   private ArrayList<String> result_liststring;
   
   /**
    * Names of the selected items, passed to MaintainProgramActivity as "userData" so the picker
    * opens with the current choice; replaced after a load and after each selection.
    */
   private ArrayList<String> pro_string;
   
   private ImageView project_iView;
   private TextView project_tv;
   
   //标签
   private TagListView taglistview_total;
   
   /**
    * Tags built from the loaded record; they are only ever added to here, never removed.
    */
   private ArrayList<Tag> tag_alist;//标签集合
   
   /**
    * Kept so the success path of the save task can log the analytics event through viewClick.
    */
   private BaseActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car_maintain);
		context = this;
		
		initView();

		initIntent();

		// Created before any listener can run, because back, a failed load and a successful save
		// all put "result" into this same intent.
		result_intent = new Intent();

		centerTitle.setText("添加保养记录");

		//车店列表
		carShop_alist = new ArrayList<CarShopContent>();
		
		//保养项目列表
		carMain_list = new ArrayList<MaintainContent>();
		
		result_liststring = new ArrayList<String>();
		
		tag_alist = new ArrayList<Tag>();
		
		// Starts only after the lists above exist, because its onPostExecute clears and refills
		// carShop_alist and carMain_list and appends to tag_alist.
		new GetAddCarMaintainAsyT().execute();

		addcar_year_maintain_time.setOnClickListener(new OnClickListener() {//点击时间弹窗

					@Override
					public void onClick(View v) {
						showDialog_date();
					}
				});
		
		
		addcar_year_maintain_4S.setOnClickListener(new OnClickListener() { //点击4S店，跳转选择并传送集合

					@Override
					public void onClick(View v) {
						// Until the load task has filled the shop list, this row only shows a
						// toast.
						if(carShop_alist != null && carShop_alist.size() != 0){
						Intent intent = new Intent(getApplicationContext(),
								CarShopSelectActivity.class); // 将Intent的意图指向新的Activity
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("data", carShop_alist);
						intent.putExtra("key" , bundle);
				        // Request code 0 sends the reply to the shop branch of onActivityResult.
				        startActivityForResult(intent,CAR_SHOP_LIST);
					}else {
						Toast.makeText(getApplicationContext(), "4s店列表为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
		
		//标签设置监听，跳转到保养项目界面
		taglistview_total.setOnTagClickListener(new TagListView.OnTagClickListener(){
			
			@Override
			public void onTagClick(TagView view, Tag tag) {
				// A tag click and the content row open the same item picker with the same extras,
				// so either one edits the selection.
				if(carMain_list != null && carMain_list.size() != 0){
				Intent intent = new Intent(getApplicationContext(),
						MaintainProgramActivity.class);
				intent.putParcelableArrayListExtra("getData", carMain_list);
				intent.putStringArrayListExtra("userData", pro_string);
		        startActivityForResult(intent,CAR_MAINTIAN_PROJECT);
			}else {
					Toast.makeText(getApplicationContext(), "保养项目列表为空", Toast.LENGTH_SHORT).show();
			}
		}
	});
		
		
		addcar_year_maintain_content.setOnClickListener(new OnClickListener() { //选择项目监听

					@Override
					public void onClick(View v) {
						if(carMain_list != null && carMain_list.size() != 0){
							Intent intent = new Intent(getApplicationContext(),
									MaintainProgramActivity.class);
							intent.putParcelableArrayListExtra("getData", carMain_list);
							intent.putStringArrayListExtra("userData", pro_string);
					        startActivityForResult(intent,CAR_MAINTIAN_PROJECT);
				}else {
							Toast.makeText(getApplicationContext(), "保养项目列表为空", Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		return_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Going back hands over the unchanged remind value with code 600, not the
						// standard OK or canceled codes.
						result_intent.putExtra("result", MAINTAIN_REMIND); // 于是开始装数据
						setResult(600, result_intent);
						finish();
					}
				});
		addcar_year_maintain_date_et.setOnClickListener(new OnClickListener() {//点击保养周期弹窗
			
			@Override
			public void onClick(View v) {
				showDialog_time();
			}
		});
		
		
		// Each watcher copies the text into its VSMR_* field on every change; the load task's
		// setText calls also trigger these watchers, which keeps the fields matched to the form.
		addcar_year_maintain_mileage_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				VSMR_MILEAGE = StringHelper.convertToString(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		addcar_year_maintain_money_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				VSMR_COST = StringHelper.convertToString(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		addcar_year_maintain_note_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				VSMR_REMARK = StringHelper.convertToString(s);
				Log.e("uiuyyuuy", VSMR_REMARK);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		car_year_review_save_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Log.e("YUUYUU", "*********");
						Log.e("YUUYUU", VSMR_CYCLE+"*********");
						// Checks run in order: cycle, then date, then mileage. The empty check
						// comes first so parseInt never sees "" (for example "0" is rejected, "6"
						// passes). Cost, shop, items and remark may stay empty.
						if("".equals(VSMR_CYCLE) || Integer.parseInt(VSMR_CYCLE)==0){
							Toast.makeText(getApplicationContext(), "保养周期不能为空或者为0",
									Toast.LENGTH_SHORT).show();
						}else {
							if(VSMR_LAST.equals("")){
								Toast.makeText(getApplicationContext(), "保养时间不能为空",
										Toast.LENGTH_SHORT).show();
							}else if(VSMR_MILEAGE.equals("")){
								Toast.makeText(getApplicationContext(), "保养里程不能为空",
										Toast.LENGTH_SHORT).show();
						}else {
								
							// Runs only after all three checks pass; the task reads the VSMR_*
							// fields as they are when it runs.
							new SetAddCarMaintainAsyT().execute();
							
						}
					}
			}
		});
	}

	/**
	 * Reads the caller's extras into the fields used by both network tasks; it has to run before
	 * GetAddCarMaintainAsyT starts.
	 */
	public void initIntent() {
		intent = getIntent();
		VEHICLE_ID = StringHelper.convertToString(intent
				.getStringExtra("VEHICLE_ID"));
		MAINTAIN_ADD = StringHelper.convertToString(intent
				.getStringExtra("MAINTAIN_ADD"));
		MAINTAIN_REMIND = StringHelper.convertToString(intent
				.getStringExtra("MAINTAIN_REMIND"));
		BRAND_ID = StringHelper.convertToString(intent.getStringExtra("BRAND_ID"));
		VSMR_ID = StringHelper.convertToString(intent.getStringExtra("VSMR_ID"));

		Log.e("ppppp", VEHICLE_ID + "********");
		Log.e("ppppp", MAINTAIN_REMIND + "********");
		Log.e("ppppp", BRAND_ID + "********");
		Log.e("ppppp", VSMR_ID + "********");
		Log.e("ppppp", MAINTAIN_ADD + "********");
	}

	// 回调方法，从第二个页面回来的时候会执行这个方法
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) { // requestCode区分是4S店选择还是保养项目选择
			case 0:
				// The shop reply is used only with RESULT_OK, while the item reply below only
				// needs non-null data.
				if (data != null && resultCode == RESULT_OK) {
					String VS4S_ID_n = StringHelper.convertToString(data.getStringExtra("VS4S_ID"));
					VSMR_4S = StringHelper.convertToString(data.getStringExtra("VS4S_NAME"));
					VSMR_4S_CONTACT=StringHelper.convertToString(data.getStringExtra("VS4S_TEL"));
					VS4S_ADDR = StringHelper.convertToString(data.getStringExtra("VS4S_ADDR"));
					Log.d("VSMR_4S_CONTACT", VSMR_4S_CONTACT+";;;");
					// The name and phone are shown first, and then VSMR_4S is overwritten with the
					// shop ID. The screen shows the name, but the save sends the ID. The row named
					// for the address shows the phone number.
					addcar_year_maintain_4S_tv.setText(VSMR_4S);
					addcar_year_maintain_4Saddress_et.setText(VSMR_4S_CONTACT);
					VSMR_4S = VS4S_ID_n;
					Log.e("IIIIIIIIIIIII", VSMR_4S);
				}
				break;
			case 1:
				if (data != null ) {
					ArrayList<String> ID_string = new ArrayList<String>();
						// 此处得到返回参数为List
					result_liststring = data.getStringArrayListExtra("result");
					Log.e("GGG", tag_alist.size()+"%%%%");
					pro_string = result_liststring;
					Log.e("GGG", result_liststring.size()+"");
					ArrayList<Tag> n_tgl = new  ArrayList<Tag>();
					// A non-empty selection swaps the placeholder text and icon for the tag list.
					if(result_liststring.size()>0){
						
						taglistview_total.setVisibility(View.VISIBLE);
						project_tv.setVisibility(View.GONE);
						project_iView.setVisibility(View.GONE);
					
					VSMR_PROJECT = "";
					// Each selected name becomes a tag. Only the first catalog entry with the same
					// NAME adds its ID, and a name with no match gets a tag but adds no ID.
					for (int i = 0; i < result_liststring.size(); i++) {
						
						Tag tag = new Tag();
						tag.setId(i);
						tag.setChecked(false);
						tag.setTitle(result_liststring.get(i));
						n_tgl.add(tag);
						for (int j = 0; j < carMain_list.size(); j++) {
							if (result_liststring.get(i).equals(carMain_list.get(j).getNAME())) {
								ID_string.add(carMain_list.get(j).getID());
								break;
							}
						} 
			   }
					
					for (int n = 0; n < ID_string.size(); n++) {
						VSMR_PROJECT = VSMR_PROJECT + ID_string.get(n) + ",";
					}
					// Drops the trailing comma from the joined IDs, for example IDs "3" and "7"
					// give "3,7," and then "3,7".
					VSMR_PROJECT = VSMR_PROJECT.substring(0,
							VSMR_PROJECT.length() - 1);
					taglistview_total.setTagViewBackgroundRes(R.drawable.traffic_add_send_btn_bg);
					taglistview_total.setTagViewTextColorRes(R.color.color_255_102_0);
					// Old tags are removed before the new ones are added, so the tags replace the
					// earlier selection instead of adding to it.
					taglistview_total.removeAllViews();
					taglistview_total.addTags(n_tgl,false);
			 }else {
				 // An empty selection clears VSMR_PROJECT, so the save sends no items, and the
				 // placeholder comes back.
				 VSMR_PROJECT = "";
				 taglistview_total.setVisibility(View.GONE);
				   project_tv.setVisibility(View.VISIBLE);
				   project_iView.setVisibility(View.VISIBLE);
			}
		}
				break;
			default:
				break;
			}
		}

	

	public void initView() {
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		addcar_year_maintain_time_tv = (TextView) findViewById(R.id.addcar_year_maintain_time_tv);
		addcar_year_maintain_4S_tv = (TextView) findViewById(R.id.addcar_year_maintain_4S_tv);
		return_tv = (TextView) findViewById(R.id.return_tv);
		car_year_review_save_btn = (TextView) findViewById(R.id.car_year_review_save_btn);
		addcar_year_maintain_date = (RelativeLayout) findViewById(R.id.addcar_year_maintain_date);
		addcar_year_maintain_time = (RelativeLayout) findViewById(R.id.addcar_year_maintain_time);
		addcar_year_maintain_mileage = (RelativeLayout) findViewById(R.id.addcar_year_maintain_mileage);
		addcar_year_maintain_money = (RelativeLayout) findViewById(R.id.addcar_year_maintain_money);
		addcar_year_maintain_4S = (RelativeLayout) findViewById(R.id.addcar_year_maintain_4S);
		addcar_year_maintain_4Saddress = (RelativeLayout) findViewById(R.id.addcar_year_maintain_4Saddress);
		addcar_year_maintain_content = (RelativeLayout) findViewById(R.id.addcar_year_maintain_content);
		addcar_year_maintain_note = (RelativeLayout) findViewById(R.id.addcar_year_maintain_note);
		addcar_year_maintain_date_et = (TextView) this
				.findViewById(R.id.addcar_year_maintain_date_et);
		addcar_year_maintain_mileage_et = (EditText) this
				.findViewById(R.id.addcar_year_maintain_mileage_et);
		addcar_year_maintain_money_et = (EditText) this
				.findViewById(R.id.addcar_year_maintain_money_et);
		addcar_year_maintain_4Saddress_et = (TextView) this
				.findViewById(R.id.addcar_year_maintain_4Saddress_et);
		addcar_year_maintain_note_et = (EditText) this
				.findViewById(R.id.addcar_year_maintain_note_et);
		
		taglistview_total = (TagListView) this.findViewById(R.id.taglistview_total);
		// The tag style is set before any tag is added, so tags built later use this background
		// and text color.
		taglistview_total.setTagViewBackgroundRes(R.drawable.traffic_add_send_btn_bg);
		taglistview_total.setTagViewTextColorRes(R.color.color_255_102_0);
		
		project_tv  = (TextView) this.findViewById(R.id.project_tv);
		project_iView = (ImageView) this.findViewById(R.id.project_iView);
		}

	/*****  保养时间弹窗  ******/
	private void showDialog_date() {
		// Bottom sheet with year, month and day pickers, preselected to VSMR_LAST or, if that is
		// empty, to today.
		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(this).inflate(
				R.layout.year_month_day_pick, null);

		final PickerView pick_date_year = (PickerView) view
				.findViewById(R.id.pick_date_year);
		final PickerView pick_date_month = (PickerView) view
				.findViewById(R.id.pick_date_month);
		final PickerView pick_date_day = (PickerView) view
				.findViewById(R.id.pick_date_day);

		// 获取当前时间
		String[] time_now = getTimeArray();

		// 获取上次时间
		String[] time_array;
		if (!VSMR_LAST.equals("")) {
			time_array = VSMR_LAST.split("-");
		} else {
			time_array = getTimeArray();
		}

		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		TextView confirm = (TextView) view.findViewById(R.id.confirm);

		// Picking a month rebuilds the day list for the year shown at that moment; a leap-year
		// February gives 29 entries, "01" to "29". Changing only the year does not rebuild it.
		pick_date_month.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				Calendar cal = Calendar.getInstance();
				// Day 1 is set before the year and month change, so a current day such as the 31st
				// cannot roll into the next month when a short month is set.
				cal.set(Calendar.DAY_OF_MONTH, 1);

				/* 取得所选年月的天数 */
				cal.set(Calendar.YEAR, Integer.valueOf(pick_date_year
						.getCurrentData()));
				cal.set(Calendar.MONTH, Integer.valueOf(text) - 1);
				int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
				pick_date_day.deleteData();
				ArrayList<String> day = new ArrayList<String>();
				for (int i = 1; i < maxDate + 1; i++) {
					DecimalFormat df = new DecimalFormat("00");
					String str1 = df.format(Integer.parseInt(i + ""));
					day.add(str1);
				}
				pick_date_day.setData(day);
			}
		});

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// Future dates are blocked only inside the current year, because the year list
					// ends at the current year. If today is month 05 day 10, month 06 is rejected,
					// and so is month 05 with day 11.
					if (Integer.parseInt(pick_date_year.getCurrentData()) == Integer
							.parseInt(time_now[0])) {
						if (Integer.parseInt(pick_date_month.getCurrentData()) > Integer
								.parseInt(time_now[1])) {
							Toast.makeText(getApplicationContext(),
									"时间最多只能选择到今天", Toast.LENGTH_SHORT).show();
							return;
						} else if (Integer.parseInt(pick_date_month
								.getCurrentData()) == Integer
								.parseInt(time_now[1])
								&& Integer.parseInt(pick_date_day
										.getCurrentData()) > Integer
										.parseInt(time_now[2])) {
							Toast.makeText(getApplicationContext(),
									"时间最多只能选择到今天", Toast.LENGTH_SHORT).show();
							return;
						}
				}

				// Built from the zero-padded picker values, so it matches the "yyyy-MM-dd" form
				// that is split again the next time the dialog opens.
				String SELR_TIME = pick_date_year.getCurrentData() + "-"
						+ pick_date_month.getCurrentData() + "-"
						+ pick_date_day.getCurrentData();

				addcar_year_maintain_time_tv.setText(SELR_TIME);
				VSMR_LAST = SELR_TIME;
				dialog.dismiss();
			}
		});

		ArrayList<String> year = new ArrayList<String>();
		// Years run from ten before the preselected year up to the current year, inclusive; if the
		// preselected year is the current one, that is 11 entries.
		for (int y = Integer.parseInt(time_array[0]) - 10; y < Integer
				.parseInt(time_now[0]) + 1; y++) {
			year.add(y + "");
		}
		pick_date_year.setData(year);

		ArrayList<String> month = new ArrayList<String>();
		for (int m = 1; m < 13; m++) {
			DecimalFormat df = new DecimalFormat("00");
			String str2 = df.format(Integer.parseInt(m + ""));
			month.add(str2);
		}
		pick_date_month.setData(month);

		ArrayList<String> day = new ArrayList<String>();
		// At first the days follow the preselected year and month. The list is rebuilt when a
		// month is selected.
		Calendar initCal = Calendar.getInstance();
		// The first day list follows the preselected year and month, with day set to 1 for the
		// same reason as in the month listener.
		initCal.set(Integer.parseInt(time_array[0]), Integer.parseInt(time_array[1]) - 1, 1);
		int initMax = initCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d < initMax + 1; d++) {
			DecimalFormat df = new DecimalFormat("00");
			String str1 = df.format(Integer.parseInt(d + ""));
			day.add(str1);
		}
		pick_date_day.setData(day);

		// The selections are made after each picker has its data, so the preselected values exist
		// in the lists.
		pick_date_year.setSelected(time_array[0]);
		pick_date_month.setSelected(time_array[1]);
		pick_date_day.setSelected(time_array[2]);

		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// The dialog is made as wide as the screen; both setAttributes calls apply the same
		// parameters object.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度

		dialog.getWindow().setAttributes(p); // 设置生效
		dialogWindow.setAttributes(p);

		dialog.show();
	}

	/** 当前时间 **/
	public static String[] getTimeArray() {
		// Formats the present moment in the device's default time zone as "yyyy-MM-dd" and splits
		// it into three zero-padded strings: year, month and day.
		long l = System.currentTimeMillis();
		Date date = new Date(l);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(dateFormat.format(date));
		String[] time_array = dateFormat.format(date).split("-");
		return time_array;
	}
	
	/*
	 * 获取项目title的list集合
	 */
	public ArrayList<String> getStringList(String project_id_string,
			List<MaintainContent> main_list) {
		// Turns a comma-separated ID string back into item names, using the first catalog entry
		// whose ID matches. Names come out in the order of the IDs, and unknown IDs are skipped,
		// so "3,7" with only ID 3 in the catalog gives one name.
		ArrayList<String> project_string = new ArrayList<String>();
		String[] project_id = project_id_string.split(",");

		for (int i = 0; i < project_id.length; i++) {
			for (int j = 0; j < main_list.size(); j++) {
				if (project_id[i].equals(main_list.get(j).getID())) {
					Log.e("YUUYUY", project_id[i] + "****");
					project_string.add(main_list.get(j).getNAME());
					break;
				}
			}
		}
		return project_string;
	}
	
	/*** 保养周期  ****/
	private void showDialog_time() {
		// Bottom sheet with a single picker; the cycle dialog, unlike the date dialog, is not
		// preselected from VSMR_CYCLE.
		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.car_time_pick_month,
				null);

		final PickerView accidient_pickview = (PickerView) view
				.findViewById(R.id.accidient_pickview);

		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		TextView confirm = (TextView) view.findViewById(R.id.confirm);

		confirm.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
							// Confirm stores the chosen value and shows it; cancel leaves
							// VSMR_CYCLE as it was.
							VSMR_CYCLE = accidient_pickview.getCurrentData();
							addcar_year_maintain_date_et
									.setText(accidient_pickview.getCurrentData());
							dialog.dismiss();
						}
		});

		ArrayList<String> reason = new ArrayList<String>();
		// Offers the strings "1" to "12", so a cycle chosen here is never empty or "0".
		for(int i=1;i<13;i++ ){
			reason.add(i +"");
		}
		
		accidient_pickview.setData(reason);

		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p); // 设置生效
		dialogWindow.setAttributes(p);

		dialog.show();
	}
	
	// 储存
		private class SetAddCarMaintainAsyT extends AsyncTask<String, Integer, String> {

			private String res;
			private Map<String, Object> initResInfo;
			private Object source,carshopname,carcontent;

			@Override
			protected String doInBackground(String... params) {// 储存
				// Starts as failure so that an exception anywhere in the request leads
				// onPostExecute to the failure branch.
				String resCode = "1";
				try {
					String mTime = TimeHelper.getCurrentTime();

					String ve_id = VEHICLE_ID;

					String userAccount = getUserAccount();

					String userId = getUserId_2();
					// The signature is the fixed prefix, the time, the account and the user ID
					// joined with ":". It is hashed with MD5, uppercased and sent along with that
					// same time and account, so all three must come from one call.
					String signature = "icity-verchileService" + mTime + ":"
							+ userAccount + ":" + userId;
					IcityDataApi ida = new IcityDataApi();
					Log.e("ppppp", VEHICLE_ID + "&&&&&&&");
					Log.e("ppppp", VSMR_PROJECT + "&&&&&&&");
					Log.e("ppppp", VSMR_REMARK + "&&&&&&&");
					// 保养记录新增（Post）
					initResInfo = ida.setAddCarMain(userAccount, mTime, userId,
							MD5Util.toMD5(signature).toUpperCase(), ve_id ,
							VSMR_ID,VSMR_CYCLE,VSMR_LAST,VSMR_MILEAGE,VSMR_COST,
							VSMR_4S,VSMR_4S_CONTACT,VSMR_PROJECT,VSMR_REMARK);
					
					// 获取结果编码
					resCode = StringHelper.convertToString(initResInfo
							.get("res_code"));
					// 获取结果信息
					res = StringHelper.convertToString(initResInfo
							.get("res_msg"));
					// 输出对应的结果集,查看数据
					source = initResInfo.get("Maintain");
					carshopname = initResInfo.get("s4sList");
					carcontent = initResInfo.get("maintPorList");

				} catch (Exception e) {
					e.printStackTrace();
					resCode = "1";
				}
				return resCode;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The server's message is shown whatever the outcome, before the result code is
				// checked.
				Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
				try {

					// 处理数据及展示
					if (result.equals("0") && initResInfo != null
							&& !initResInfo.isEmpty() && !"null".equals(initResInfo)) {				

						Log.e("uuuuuu", "*****&&&&&&&&&*" + MAINTAIN_REMIND);
						
						// On success, any remind value other than "00C" is replaced with "00A"
						// before it is returned to the caller.
						if(!MAINTAIN_REMIND.equals("00C")){
							MAINTAIN_REMIND = "00A";
						}
						
						Log.e("uuuuuu", "*****&&&&&&&&&*" + MAINTAIN_REMIND);

						result_intent.putExtra("result", MAINTAIN_REMIND); // 于是开始装数据
						// Logs the creation event through the base activity before the activity
						// closes.
						context.viewClick(context,"Event_CS_Maintain_Create");
						// Uses the same code 600 as the back button, so the caller handles both in
						// one place.
						setResult(600, result_intent);

						finish();
					
					} else {
						Toast.makeText(getApplicationContext(), "保存失败，请重新提交", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		
	
	private ArrayList<CarShopContent> carShop_alist;

	//查询
	private class GetAddCarMaintainAsyT extends AsyncTask<String, Integer, String> {

		private String res;
		private Map<String, Object> initResInfo;
		private Object source,carshopname,carcontent;

		@Override
		protected String doInBackground(String... params) {// 查询
			String resCode = "1";
			try {
				String userAccount = getUserAccount();

				String mTime = TimeHelper.getCurrentTime();

				String userId = getUserId_2();

				String ve_id = VEHICLE_ID;

				String signature = "icity-verchileService" + mTime + ":"
						+ userAccount + ":" + userId;
				// The query sends the vehicle ID, record ID and MAINTAIN_ADD, signed the same way
				// as the save.
				IcityDataApi ida = new IcityDataApi();

				// 获取保养内容(POST)
				initResInfo = ida.getAddCarMain(userAccount, mTime, userId,
						MD5Util.toMD5(signature).toUpperCase(), ve_id ,VSMR_ID,MAINTAIN_ADD);
				// 获取结果编码
				resCode = StringHelper.convertToString(initResInfo
						.get("res_code"));
				// 获取结果信息
				res = StringHelper.convertToString(initResInfo
						.get("res_msg"));
				// 输出对应的结果集,查看数据
				source = initResInfo.get("Maintain");
				carshopname = initResInfo.get("s4sList");
				carcontent = initResInfo.get("maintPorList");

			} catch (Exception e) {
				e.printStackTrace();
				resCode = "1";
			}
			return resCode;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {

				// 处理数据及展示
				if (result.equals("0") && initResInfo != null
						&& !initResInfo.isEmpty() && !"null".equals(initResInfo)) {				

					// An exception anywhere below, including in this cast, is caught at the end of
					// the method and leaves the later steps (shop list, item list, tags) undone.
					HashMap<String, String> data_source = (HashMap<String, String>) source;
					
					// This object only carries the loaded values to the setText calls below.
					CarMaintain carMaintain = new CarMaintain();

							
					// Server values overwrite the fields that came from the intent; VEHICLE_ID is
					// kept from the intent when the server returns an empty one.
					VSMR_ID =StringHelper.convertToString(data_source.get("VSMR_ID")); 
					if(!StringHelper.convertToString(data_source.get("VEHICLE_ID")).equals("")){
						VEHICLE_ID =StringHelper.convertToString(data_source.get("VEHICLE_ID")); 
					}
					USER_ID =StringHelper.convertToString(data_source.get("USER_ID")); 
					VSMR_CYCLE =StringHelper.convertToString(data_source.get("VSMR_CYCLE"));
					VSMR_LAST =StringHelper.convertToString(data_source.get("VSMR_LAST")); 
					VSMR_MILEAGE =StringHelper.convertToString(data_source.get("VSMR_MILEAGE")); 
					VSMR_COST =StringHelper.convertToString(data_source.get("VSMR_COST")); 
					VSMR_4S =StringHelper.convertToString(data_source.get("VSMR_4S")); 
					VSMR_4S_CONTACT =StringHelper.convertToString(data_source.get("VSMR_4S_CONTACT"));
					VSMR_PROJECT =StringHelper.convertToString(data_source.get("VSMR_PROJECT"));
					VSMR_REMARK =StringHelper.convertToString(data_source.get("VSMR_REMARK"));
					carMaintain.setVSMR_ID(VSMR_ID);
					carMaintain.setVEHICLE_ID(VEHICLE_ID);
					carMaintain.setUSER_ID(USER_ID);
					carMaintain.setVSMR_CYCLE(VSMR_CYCLE);
					carMaintain.setVSMR_LAST(VSMR_LAST);
					carMaintain.setVSMR_MILEAGE(VSMR_MILEAGE);
					carMaintain.setVSMR_COST(VSMR_COST);
					carMaintain.setVSMR_4S(VSMR_4S);
					carMaintain.setVSMR_4S_CONTACT(VSMR_4S_CONTACT);
					carMaintain.setVSMR_PROJECT(VSMR_PROJECT);
					carMaintain.setVSMR_REMARK(VSMR_REMARK);

					// These setText calls fire the text watchers, so VSMR_MILEAGE, VSMR_COST and
					// VSMR_REMARK are set again from the widgets.
					addcar_year_maintain_date_et.setText(carMaintain.getVSMR_CYCLE());
					addcar_year_maintain_time_tv.setText(carMaintain.getVSMR_LAST());
					addcar_year_maintain_mileage_et.setText(carMaintain.getVSMR_MILEAGE());
					addcar_year_maintain_money_et.setText(carMaintain.getVSMR_COST());
					addcar_year_maintain_note_et.setText(carMaintain.getVSMR_REMARK());
		
					/*****   车店数据获取  ******/
					Log.e("uuyuuuyuuuyu", "^^^^^^^^^^^^^^^");
					ArrayList<HashMap<String, String>> carshopname_data = (ArrayList<HashMap<String, String>>) carshopname;
					Log.e("tytyty", "*********");
					// The list is cleared before filling so that a second load does not duplicate
					// shops.
					carShop_alist.clear();
					if (carshopname_data != null ) {
					for (int i = 0; i < carshopname_data.size(); i++) {
						CarShopContent carShopContent = new CarShopContent();
						HashMap<String, String> hashMap = carshopname_data.get(i);
						carShopContent.setVS4S_ID(StringHelper.convertToString(hashMap.get("VS4S_ID")));
						carShopContent.setBRAND_ID(StringHelper.convertToString(hashMap.get("BRAND_ID")));
						carShopContent.setBRAND_NAME(StringHelper.convertToString(hashMap.get("BRAND_NAME")));
						carShopContent.setVS4S_NAME(StringHelper.convertToString(hashMap.get("VS4S_NAME")));
						carShopContent.setVS4S_ADDR(StringHelper.convertToString(hashMap.get("VS4S_ADDR")));
						carShopContent.setVS4S_TEL(StringHelper.convertToString(hashMap.get("VS4S_TEL")));
						carShopContent.setVS4S_LNG(StringHelper.convertToString(hashMap.get("VS4S_LNG")));
						carShopContent.setVS4S_LAT(StringHelper.convertToString(hashMap.get("VS4S_LAT")));
						carShopContent.setCONTENT(StringHelper.convertToString(hashMap.get("CONTENT")));

						// The stored VSMR_4S is a shop ID; the matching shop's name and phone are
						// displayed, and VSMR_4S itself stays the ID.
						if(VSMR_4S.equals(carShopContent.getVS4S_ID())){
							addcar_year_maintain_4S_tv.setText(carShopContent.getVS4S_NAME());
							addcar_year_maintain_4Saddress_et.setText(carShopContent.getVS4S_TEL());
							Log.e("yyyuuuyy", VSMR_4S+"********");
						}
						
						carShop_alist.add(carShopContent);
					   }					
					}
					
					/*****   保养项目数据获取  ******/
					ArrayList<HashMap<String, String>> carcontent_data = (ArrayList<HashMap<String, String>>) carcontent;
					// Cleared before filling for the same reason as the shop list; this catalog is
					// what later name and ID lookups search.
					carMain_list.clear();
					
					Log.e("tytyty", "*********&&&&&");
					Log.e("tytyty", "*********"+(carcontent_data == null ? 0 : carcontent_data.size()));
					if (carcontent_data != null ) {
					for (int i = 0; i < carcontent_data.size(); i++) {
						MaintainContent maintainContent = new MaintainContent();
						HashMap<String, String> hash_carcontent = carcontent_data.get(i);
						maintainContent.setID(StringHelper.convertToString(hash_carcontent.get("ID")));
						maintainContent.setNAME(StringHelper.convertToString(hash_carcontent.get("NAME")));
						maintainContent.setDETAIL(StringHelper.convertToString(hash_carcontent.get("DETAIL")));
						maintainContent.setTYPE(StringHelper.convertToString(hash_carcontent.get("TYPE")));						
						carMain_list.add(maintainContent);
					}
					}
					
					// Maps the loaded item IDs to names so they can be shown as tags and used as
					// the preselection in the item picker.
					pro_string = getStringList(VSMR_PROJECT, carMain_list);
					
					Log.e("tytyty", "*********"+pro_string.size());
					// Shows the tags only if at least one loaded ID was found in the catalog;
					// otherwise the placeholder stays.
					if(pro_string.size() !=0){
						Log.e("tytyty", "*********^^^^^^^^^");
						taglistview_total.setVisibility(View.VISIBLE);
						project_tv.setVisibility(View.GONE);
						project_iView.setVisibility(View.GONE);
						
						
					for(int j=0;j<pro_string.size();j++){
						Tag tag = new Tag();
						tag.setId(j);
						tag.setChecked(false);
						tag.setTitle(pro_string.get(j));
						Log.e("qweruiop",pro_string.get(j)+"***********" );
						tag_alist.add(tag);
					   }
						taglistview_total.setTagViewBackgroundRes(R.drawable.traffic_add_send_btn_bg);
						taglistview_total.setTagViewTextColorRes(R.color.color_255_102_0);
						taglistview_total.addTags(tag_alist);
					}else {
						Log.e("tytyty", "*********$$$$$$$$$$$$$");
						taglistview_total.setVisibility(View.GONE);
						project_tv.setVisibility(View.VISIBLE);
						project_iView.setVisibility(View.VISIBLE);
					}
					
				} else {
					// A failed or empty load closes the screen with code 600 and the unchanged
					// remind value, so editing only happens after a successful load.
					Toast.makeText(getApplicationContext(), "亲，网络不好，请检查网络连接", Toast.LENGTH_SHORT).show();
					result_intent.putExtra("result", MAINTAIN_REMIND); // 于是开始装数据
					setResult(600, result_intent);
					finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
	
}
