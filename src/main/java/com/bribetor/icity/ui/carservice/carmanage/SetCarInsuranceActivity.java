/*
 * Lets the user view and edit a vehicle's insurance reminder: compulsory traffic insurance (交强险)
 * handle date, reminder value and policy number, plus commercial insurance (商业险) dates, company,
 * premium and policy number. onCreate reads the vehicle ID and reminder status from the launching
 * intent and starts GetCarInsuranceAsyT, which loads the saved record and the insurance company
 * list into the string fields and views. Picker dialogs and the company selection screen write
 * into those same fields. The save handler validates them and runs SetCarYearReviewAsyT. Both the
 * back button and a successful save finish with result code 400 and the reminder status in the
 * "result" extra.
 */
package com.bribetor.icity.ui.carservice.carmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import java.util.Map;

/**
 * Activity screen whose String fields are the single source of truth sent on save; the views only
 * mirror them, except the four text inputs, which are read back into the fields when save is
 * pressed.
 */
public class SetCarInsuranceActivity  extends BaseActivity {
    private RelativeLayout car_insurance_business_remind_time;  // 商业险到期提醒RelativeLayout
    private RelativeLayout car_insurance_traffic_date;          // 交强险办理时间RelativeLayout
    private RelativeLayout car_insurance_traffic_remind_time;   // 交强险到期提醒RelativeLayout
    private RelativeLayout car_insurance_business_date;         // 商业险办理时间RelativeLayout
    private RelativeLayout car_insurance_business_company;      // 商业险公司RelativeLayout

    private TextView centerTitle;                               // 设置车险提醒title
    private TextView car_insurance_save_btn;                    // 保存按钮

    private TextView car_insurance_business_date_tv;            // 商业险办理时间
    private TextView car_insurance_business_remind_time_tv;     // 商业险到期提醒时间
    private TextView car_insurance_traffic_date_tv;             // 交强险办理时间
    private TextView car_insurance_traffic_remind_time_tv;      // 交强险到期提醒时间

    private TextView return_tv;                      //  返回键


    private EditText car_insurance_traffic_ordernumber_et;     // 交强险保单号
    private TextView car_insurance_business_company_et;        // 商用险公司
    private EditText car_insurance_business_money_et;          // 商用险保费
    private EditText car_insurance_business_ordernumber_et;    // 商用险保单号

    /**
     * Stays empty until the load task returns a non-empty value, and is sent with every save so
     * the server can match the existing record.
     */
    private String VSSR_ID = "";                         // VSSR ID
    private String VEHICLE_ID = "";                      // 车的ID
    private String USER_ID = "";                         // 用户的ID
    /**
     * All these fields start as "" so the save handler's equals("") checks work even if the load
     * never returns; handle times hold "yyyy-MM-dd" text from the date dialog or from the server.
     */
    private String JQX_HANDLE_TIME = "";                 // 交强险办理时间
    private String JQX_REMIND_TIME = "";                 // 交强险到期提醒
    private String JQX_NUMBER = "";                      // 交强险保单号
    private String SYCX_HANDLE_TIME = "";                // 商业险办理时间
    private String SYCX_REMIND_TIME = "";                // 商业险到期提醒
    /**
     * Holds the company ID, not the display name; it comes from the loaded record or from the
     * selection screen's "ID" extra and is the value sent on save.
     */
    private String SYCX_COP = "";                        // 商业险保险公司
    private String SYCX_PREMIUM = "";                    // 商业险保费
    private String SYCX_NUMBER = "";                     // 商业险保单号
    private String SYCX_COP_NAME = "";                   // 商业险保险公司name

    private Intent intent;
    /**
     * Read from the launching intent, returned unchanged on back and rewritten by a successful
     * save.
     */
    private String INSURANCE_REMIND;        // 车险提醒状态
    private Intent result_intent;           // 返回给上一页的数据


    /**
     * Filled by GetCarInsuranceAsyT and handed whole to the company selection screen.
     */
    private ArrayList<InsuranceCompany> arrayList_inCom;      // 保险公司list集合

    /**
     * Kept so the save task's onPostExecute can call viewClick to record the save event.
     */
    private BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_insurance);
        context=this;
        initView();
        centerTitle.setText("设置车险提醒");

        // Must exist before the load task's onPostExecute runs, because that method appends to it
        // without creating it.
        arrayList_inCom = new ArrayList<InsuranceCompany>();

        initIntent();                                                    // 获取传递过来的车的ID
        // Created once here so both the back handler and the save task put their "result" extra on
        // the same intent.
        result_intent = new Intent();

        // Runs asynchronously; when it finishes it overwrites the fields and views, so values
        // picked before it returns can be replaced.
        new GetCarInsuranceAsyT().execute();                // 获取已经保存的车险提醒的信息

        car_insurance_business_remind_time.setOnClickListener(new View.OnClickListener() {      // 商业险到期提醒的selceteView
            @Override
            public void onClick(final View v) {
                showDialog_time(v);
            }
        });

        car_insurance_business_date.setOnClickListener(new View.OnClickListener() {              // 商业险办理时间的selceteView
            public void onClick(View v) {
                showDialog_date(v);
            }
        });

        car_insurance_traffic_remind_time.setOnClickListener(new View.OnClickListener() {      // 交强险到期提醒的selceteView
            @Override
            public void onClick(final View v) {
                showDialog_time(v);
            }
        });


        car_insurance_save_btn.setOnClickListener(new View.OnClickListener() {  // 点击保存的时候.
            @Override
            public void onClick(View v) {
                // Inputs are read only at click time, so text typed after the load overrides the
                // loaded values.
                JQX_NUMBER=StringHelper.convertToString(car_insurance_traffic_ordernumber_et.getText()).trim();                       // 获取输入框的内容
                SYCX_COP=StringHelper.convertToString(car_insurance_business_company_et.getText()).trim();                           // 获取保险权公司
                SYCX_PREMIUM=StringHelper.convertToString(car_insurance_business_money_et.getText()).trim();                         // 获取保费
                SYCX_NUMBER=StringHelper.convertToString(car_insurance_business_ordernumber_et.getText()).trim();                    // 获取保单号



                // Checks run in order and stop at the first failure: traffic handle time and
                // reminder are required, then a non-empty traffic policy number must be letters or
                // digits. After that the commercial rules apply: its dates are all-or-nothing, and
                // they become required once company, premium or number is filled.
                if (JQX_HANDLE_TIME.equals("")){
                    Toast.makeText(getApplicationContext(), "交强险的办理时间不能为空", Toast.LENGTH_SHORT).show();
                }else if(JQX_REMIND_TIME.equals("")){
                    Toast.makeText(getApplicationContext(), "交强险的提醒时间不能为空", Toast.LENGTH_SHORT).show();
                }else if(!JQX_NUMBER.equals("")){
                    // 保单号中只能含有数字或字母
                    boolean msg=JQX_NUMBER.matches(".*[^a-zA-Z0-9]+.*");
                     if(msg){
                            Toast.makeText(getApplicationContext(), "交强险的保单号中只能含有数字或字母", Toast.LENGTH_SHORT).show();
                            return;
                      }else{

                    // Commercial handle time and reminder must be set together; either one alone
                    // is rejected.
                    if (!SYCX_HANDLE_TIME.equals("") && SYCX_REMIND_TIME.equals("")){
                        Toast.makeText(getApplicationContext(), "商业险保险提醒时间不能为空", Toast.LENGTH_SHORT).show();
                    }else if(SYCX_HANDLE_TIME.equals("") && !SYCX_REMIND_TIME.equals("")){
                        Toast.makeText(getApplicationContext(), "商业险保险提醒时间不能为空", Toast.LENGTH_SHORT).show();
                    }else if (SYCX_COP.equals("") && SYCX_PREMIUM.equals("") && SYCX_NUMBER.equals("")) { // 如果输入框都为空.则请求数据
                        new SetCarYearReviewAsyT().execute();                                                 // 请求保险提醒
                    }else if (SYCX_HANDLE_TIME.equals("")){  // 判断商业险办理时间是否为空..
                        Toast.makeText(getApplicationContext(), "商业险保险办理时间不能为空", Toast.LENGTH_SHORT).show();
                    }else if (SYCX_REMIND_TIME.equals("")){
                        Toast.makeText(getApplicationContext(), "商业险保险办理提醒不能为空", Toast.LENGTH_SHORT).show();
                    }else if(!SYCX_NUMBER.equals("")){
                        // 保单号中只能含有数字或字母
                        boolean msg2=SYCX_NUMBER.matches(".*[^a-zA-Z0-9]+.*");
                        if(msg2){
                            Toast.makeText(getApplicationContext(), "商业险的保单号中只能含有数字或字母", Toast.LENGTH_SHORT).show();
                        }else{
                            new SetCarYearReviewAsyT().execute();                                                 // 请求保险提醒
                        }
                    }else {
                        new SetCarYearReviewAsyT().execute();                                                 // 请求保险提醒
                    }
                }
               }else if (!SYCX_HANDLE_TIME.equals("") && SYCX_REMIND_TIME.equals("")){
                    Toast.makeText(getApplicationContext(), "商业险保险提醒时间不能为空", Toast.LENGTH_SHORT).show();
                }else if(SYCX_HANDLE_TIME.equals("") && !SYCX_REMIND_TIME.equals("")){
                    Toast.makeText(getApplicationContext(), "商业险保险提醒时间不能为空", Toast.LENGTH_SHORT).show();
                }else if (SYCX_COP.equals("") && SYCX_PREMIUM.equals("") && SYCX_NUMBER.equals("")) {   // 如果输入框都为空.则请求数据
                    new SetCarYearReviewAsyT().execute();
                }else if (SYCX_HANDLE_TIME.equals("")) {
                    Toast.makeText(getApplicationContext(), "商业险保险办理时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (SYCX_REMIND_TIME.equals("")) {
                    Toast.makeText(getApplicationContext(), "商业险保险办理提醒不能为空", Toast.LENGTH_SHORT).show();
                }else if(!SYCX_NUMBER.equals("")){
                      // 保单号中只能含有数字或字母
                      boolean msg2=SYCX_NUMBER.matches(".*[^a-zA-Z0-9]+.*");
                      if(msg2){
                          Toast.makeText(getApplicationContext(), "商业险的保单号中只能含有数字或字母", Toast.LENGTH_SHORT).show();
                      }else{
                          new SetCarYearReviewAsyT().execute();                                                 // 请求保险提醒
                      }
                } else {
                    new SetCarYearReviewAsyT().execute();                                                 // 请求保险提醒

                }
            }
        });

        car_insurance_business_company.setOnClickListener(new View.OnClickListener() {            // 保险公司的onClick事件..
                          @Override
                          public void onClick(View v) {
                              // After a failed load the list is still empty, and the selection
                              // screen is opened with no companies.
                              if(arrayList_inCom == null){
                                  Toast.makeText(getApplicationContext(), "保险公司列表为空", Toast.LENGTH_SHORT).show();
                              }else{
                                  Intent carCom_intent=new Intent(getApplicationContext(), CarInsuranceCompanySelectActivtity.class); // 跳转到公司列表选择页
                                  carCom_intent.putParcelableArrayListExtra("data",arrayList_inCom);           // 存入数组
                                  // Request code 100 is the one onActivityResult matches to apply
                                  // the chosen company.
                                  startActivityForResult(carCom_intent,100);                                  // 如果有就做跳转
                              }

                          }
        });

        car_insurance_traffic_date.setOnClickListener(new View.OnClickListener() {                 // 交强险办理时间的selceteView
                          public void onClick(View v) {
                              showDialog_date(v);
                          }
        });

        return_tv.setOnClickListener(new View.OnClickListener() {                                  // 返回事件
                          @Override
                          public void onClick(View v) {
                              // Back returns the status exactly as received, with the same result
                              // code 400 used by a successful save.
                              result_intent.putExtra("result",INSURANCE_REMIND);
                              setResult(400,result_intent); // 默认值
                              finish();
                          }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // resultCode is not checked, so any returned data with request code 100 is applied.
        if (requestCode == 100 && data != null) {                              //保险公司列表选中值回显
            // The ID is stored for saving, while the name is only displayed.
            SYCX_COP = StringHelper.convertToString(data.getStringExtra("ID"));
            SYCX_COP_NAME = StringHelper.convertToString(data.getStringExtra("NAME"));
            car_insurance_business_company_et.setText(SYCX_COP_NAME);
        }
    }


    public void initView(){
        car_insurance_business_remind_time = (RelativeLayout) findViewById(R.id.car_insurance_business_remind_time);
        car_insurance_traffic_date = (RelativeLayout) findViewById(R.id.car_insurance_traffic_date);
        car_insurance_traffic_remind_time = (RelativeLayout) findViewById(R.id.car_insurance_traffic_remind_time);
        car_insurance_business_date = (RelativeLayout) findViewById(R.id.car_insurance_business_date);
        car_insurance_business_remind_time = (RelativeLayout) findViewById(R.id.car_insurance_business_remind_time);
        car_insurance_business_company = (RelativeLayout) findViewById(R.id.car_insurance_business_company);
        centerTitle= (TextView) findViewById(R.id.centerTitle);
        car_insurance_save_btn= (TextView) findViewById(R.id.car_insurance_save_btn);
        car_insurance_business_date_tv= (TextView) findViewById(R.id.car_insurance_business_date_tv);
        car_insurance_business_remind_time_tv= (TextView) findViewById(R.id.car_insurance_business_remind_time_tv);
        car_insurance_traffic_date_tv= (TextView) findViewById(R.id.car_insurance_traffic_date_tv);
        car_insurance_traffic_remind_time_tv= (TextView) findViewById(R.id.car_insurance_traffic_remind_time_tv);
        return_tv= (TextView) findViewById(R.id.return_tv);

        car_insurance_traffic_ordernumber_et= (EditText) findViewById(R.id.car_insurance_traffic_ordernumber_et);      // 交强险保单号
        car_insurance_business_company_et= (TextView) findViewById(R.id.car_insurance_business_company_et);            // 商用险公司
        car_insurance_business_money_et= (EditText) findViewById(R.id.car_insurance_business_money_et);                // 商用险保费
        car_insurance_business_ordernumber_et= (EditText) findViewById(R.id.car_insurance_business_ordernumber_et);    // 商用险保单号

    }
    // 获取INTENT
    public void initIntent(){
        // VEHICLE_ID from the intent is what the load request uses; the load may later replace it
        // with the server's value.
        intent = getIntent();   //  获取上个Activity传递过来的车ID.才可以请求car-Insurance
        VEHICLE_ID =  StringHelper.convertToString(intent.getStringExtra("VEHICLE_ID"));      // 获取车的ID
        INSURANCE_REMIND =  StringHelper.convertToString(intent.getStringExtra("INSURANCE_REMIND"));      // 获取车险提醒状态
    }

    // 时间日期选择的dialog
    private void showDialog_date(View view){
        // Bottom sheet with year, month and day pickers; the clicked view's ID decides whether it
        // edits the commercial or the traffic handle time.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.year_month_day_pick, null);
        final PickerView pick_date_year= (PickerView) v.findViewById(R.id.pick_date_year);
        final PickerView pick_date_month= (PickerView) v.findViewById(R.id.pick_date_month);
        final PickerView pick_date_day= (PickerView) v.findViewById(R.id.pick_date_day);
        // Today's [year, month, day] is the upper limit checked on confirm.
        String[] time_now = getTimeArray();
        String[] time_array ;
        // Any view other than the commercial date row is treated as the traffic date row.
        if(view.getId() == R.id.car_insurance_business_date){
            if (!SYCX_HANDLE_TIME.equals("")){
                // The stored value must split into at least three parts, because indexes 0 to 2
                // are read below.
                time_array = SYCX_HANDLE_TIME.split("-");
            }else{
                time_array = getTimeArray();
            }
        }else{
            if (!JQX_HANDLE_TIME.equals("")){
                time_array = JQX_HANDLE_TIME.split("-");
            }else{
                time_array = getTimeArray();
            }
        }
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirm= (TextView) v.findViewById(R.id.confirm);
        // Rebuilds the day list whenever the month changes; for example, month "02" in a leap year
        // gives 29 entries, "01" to "29".
        pick_date_month.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                Calendar cal = Calendar.getInstance();
                // The day is set to 1 first so the later MONTH change cannot roll over, for
                // example from day 31 into a 30-day month.
                cal.set(Calendar.DAY_OF_MONTH,1);
                cal.set(Calendar.YEAR,Integer.valueOf(pick_date_year.getCurrentData()));
                cal.set(Calendar.MONTH,Integer.valueOf(text)-1);
                int maxDate = cal.getActualMaximum(Calendar.DATE);
                pick_date_day.deleteData();
                ArrayList<String> day = new ArrayList<String>();
                for (int i = 1;i < maxDate+1;i++){
                    DecimalFormat df = new DecimalFormat("00");
                    String str = df.format(Integer.parseInt(""+i));
                    day.add(str);
                }
                pick_date_day.setData(day);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                    // Only a date in the current year can pass today: a later
                                    // month, or the same month with a later day, is rejected.
                                    // Years after the current one are never offered.
                                    if (Integer.parseInt(pick_date_year.getCurrentData()) == Integer.parseInt(time_now[0]) ){
                                        if (Integer.parseInt(pick_date_month.getCurrentData()) > Integer.parseInt(time_now[1])){
                                            Toast.makeText(getApplicationContext(), "时间最多只能选择到今天", Toast.LENGTH_SHORT).show();
                                            return ;
                                        }else if (Integer.parseInt(pick_date_month.getCurrentData()) == Integer.parseInt(time_now[1]) ){
                                            if (Integer.parseInt(pick_date_day.getCurrentData()) > Integer.parseInt(time_now[2])){
                                                Toast.makeText(getApplicationContext(), "时间最多只能选择到今天", Toast.LENGTH_SHORT).show();
                                                return ;
                                            }
                                        }
                                    }
                                    // The year picker has no listener, so switching from a leap
                                    // year to a non-leap year can leave day 29 under month 02;
                                    // this check rejects such a day.
                                    Calendar pick_cal = Calendar.getInstance();
                                    pick_cal.clear();
                                    pick_cal.set(Integer.parseInt(pick_date_year.getCurrentData()), Integer.parseInt(pick_date_month.getCurrentData()) - 1, 1);
                                    if (Integer.parseInt(pick_date_day.getCurrentData()) > pick_cal.getActualMaximum(Calendar.DATE)){
                                        Toast.makeText(getApplicationContext(), "所选日期不存在，请重新选择", Toast.LENGTH_SHORT).show();
                                        return ;
                                    }

                                    // Month and day come from "00"-formatted picker entries, so
                                    // the stored text keeps two-digit parts.
                                    if (view.getId() == R.id.car_insurance_business_date){
                                        SYCX_HANDLE_TIME = ""+pick_date_year.getCurrentData()+"-"+pick_date_month.getCurrentData()+"-"+pick_date_day.getCurrentData();    // 设置商业险办理时间
                                        car_insurance_business_date_tv.setText(SYCX_HANDLE_TIME);
                                        // Once a commercial date is chosen, the commercial
                                        // reminder is marked as required to match the save rule.
                                        car_insurance_business_remind_time_tv.setHint("必填");
                                    }else{
                                        JQX_HANDLE_TIME = ""+pick_date_year.getCurrentData()+"-"+pick_date_month.getCurrentData()+"-"+pick_date_day.getCurrentData();      // 设置交强险办理时间
                                        car_insurance_traffic_date_tv.setText(JQX_HANDLE_TIME);
                                    }
                                    dialog.dismiss();
                               }
         });



        ArrayList<String> year = new ArrayList<String>();
        // Years run from ten before the preselected year up to the current year; for example, a
        // saved year three years back gives thirteen years ago through this year.
        for (int i = Integer.parseInt(time_array[0])-10;i < Integer.parseInt(time_now[0])+1;i++){
            year.add(""+i);
        }
        pick_date_year.setData(year);

        ArrayList<String> month = new ArrayList<String>();
        for (int i = 1;i < 13;i++){
            DecimalFormat df = new DecimalFormat("00");
            String str = df.format(Integer.parseInt(""+i));
            month.add(str);
        }
        pick_date_month.setData(month);

        ArrayList<String> day = new ArrayList<String>();
        // All 31 days are offered at first; the month listener or the confirm check limits them to
        // the month's real length.
        for (int i = 1;i < 32;i++){
            DecimalFormat df = new DecimalFormat("00");
            String str = df.format(Integer.parseInt(""+i));
            day.add(str);
        }
        pick_date_day.setData(day);

        // Preselects the saved date, or today when none is stored.
        pick_date_year.setSelected(time_array[0]);
        pick_date_month.setSelected(time_array[1]);
        pick_date_day.setSelected(time_array[2]);
        Log.e("timedate",time_array[0]+"....."+time_array[1]+"****"+time_array[2]);
        dialog.setContentView(v);
        Window dialogWindow = dialog.getWindow();
        // Shown at the bottom of the screen and stretched to the full display width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }


    // 提醒时间选择的dialog
     private void showDialog_time(View view){
         final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
         View v = LayoutInflater.from(this).inflate(R.layout.car_time_pick, null);
         final PickerView accidient_pickview= (PickerView) v.findViewById(R.id.accidient_pickview);
         TextView cancel = (TextView) v.findViewById(R.id.cancel);
         cancel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dialog.dismiss();
             }
         });
         TextView confirm= (TextView) v.findViewById(R.id.confirm);
         confirm.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The traffic reminder row writes JQX_REMIND_TIME; any other view writes the
                 // commercial reminder.
                 if (view.getId() == R.id.car_insurance_traffic_remind_time){
                     JQX_REMIND_TIME = accidient_pickview.getCurrentData();
                     car_insurance_traffic_remind_time_tv.setText(accidient_pickview.getCurrentData());
                 } else{
                     SYCX_REMIND_TIME = accidient_pickview.getCurrentData();
                     car_insurance_business_remind_time_tv.setText(accidient_pickview.getCurrentData());
                 }
                 dialog.dismiss();
             }
         });

         ArrayList<String> reason = new ArrayList<String>();
         // Offers the strings "1" to "10"; the chosen string is stored and sent as is.
         for (int i = 1;i < 11;i++){
             reason.add(""+i);
         }
         accidient_pickview.setData(reason);

         dialog.setContentView(v);
         Window dialogWindow = dialog.getWindow();
         dialogWindow.setGravity(Gravity.BOTTOM);
         WindowManager windowManager = getWindowManager();
         Display display = windowManager.getDefaultDisplay();
         WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
         lp.width = display.getWidth(); //设置宽度
         dialog.getWindow().setAttributes(lp);
         dialogWindow.setAttributes(lp);
         dialog.show();
     }

    // 获取当前时间
    public static String[] getTimeArray(){
        // Uses the device clock and the default time zone.
        long times = System.currentTimeMillis();
        Date date = new Date(times);
        // Two-digit month and day match the picker entries, and both are compared as integers on
        // confirm.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println(dateFormat.format(date));

        String time[] = dateFormat.format(date).split("-");
        return time;
    }

    //  查看车险信息请求
    private class GetCarInsuranceAsyT extends AsyncTask<String, Integer, String> {
        private Object source;
        private Map<String, Object> initResInfo;
        private String resCode;
        private String res;
        private Object list_insurance;

        @Override
        protected String doInBackground(String... params) {

            try {
                // The token is the operation name, time, account and user ID joined with ":",
                // MD5-hashed and uppercased; the save task builds it the same way.
                String oper = "icity-verchileService";
                String user = getUserAccount();
                String time = TimeHelper.getCurrentTime();
                String userId = getUserId_2();
                String ve_id = VEHICLE_ID;
                String _token = oper + time + ":" + user + ":" + userId;
                IcityDataApi api = new IcityDataApi();
                // The response map carries "res_code", "res_msg", the "Insurance" record and the
                // "InsuCompList" company list.
                initResInfo = api.getCarInsurance(user,time, userId, MD5Util.toMD5(_token).toUpperCase(),ve_id);    //请求车险信息
                resCode = StringHelper.convertToString(initResInfo.get("res_code"));
                res = StringHelper.convertToString(initResInfo.get("res_msg"));
                source = initResInfo.get("Insurance");                   // 接受数据
                list_insurance= initResInfo.get("InsuCompList");         // 保险公司的list
            } catch (Exception e) {
                // Any failure during the request becomes code "1", which sends onPostExecute to
                // the failure toast.
                resCode = "1";
                e.printStackTrace();
            }
            return resCode;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Only code "0" with a non-empty response fills the screen.
                if (result.equals("0") && initResInfo != null
                        && !initResInfo.isEmpty() && !"null".equals(initResInfo)) {
                     Map<String, String> value = (HashMap)source;
                    // The three IDs are overwritten only with non-empty values, so the intent's
                    // VEHICLE_ID survives a missing field.
                    if (!StringHelper.convertToString(value.get("VSSR_ID")).equals("")){
                        VSSR_ID = StringHelper.convertToString(value.get("VSSR_ID"));
                    }

                    if (!StringHelper.convertToString(value.get("VEHICLE_ID")).equals("")){
                        VEHICLE_ID = StringHelper.convertToString(value.get("VEHICLE_ID"));
                    }

                    if (!StringHelper.convertToString(value.get("USER_ID")).equals("")){
                        USER_ID = StringHelper.convertToString(value.get("USER_ID"));
                    }

                    // These fields are always overwritten and become empty when the record lacks
                    // them.
                    JQX_HANDLE_TIME = StringHelper.convertToString(value.get("JQX_HANDLE_TIME"));
                    JQX_REMIND_TIME = StringHelper.convertToString(value.get("JQX_REMIND_TIME"));
                    JQX_NUMBER = StringHelper.convertToString(value.get("JQX_NUMBER"));
                    SYCX_HANDLE_TIME = StringHelper.convertToString(value.get("SYCX_HANDLE_TIME"));
                    SYCX_REMIND_TIME = StringHelper.convertToString(value.get("SYCX_REMIND_TIME"));
                    SYCX_COP = StringHelper.convertToString(value.get("SYCX_COP"));
                    SYCX_PREMIUM = StringHelper.convertToString(value.get("SYCX_PREMIUM"));
                    SYCX_NUMBER = StringHelper.convertToString(value.get("SYCX_NUMBER"));

                    // 修改按钮上面显示信息
                    if (JQX_HANDLE_TIME != ""){                                                              // 交强险办理时间
                        car_insurance_traffic_date_tv.setText(JQX_HANDLE_TIME);
                    }else{
                        car_insurance_traffic_date_tv.setHint("必填");
                    }

                    if (JQX_REMIND_TIME != ""){                                                              // 交强险办理提醒
                        car_insurance_traffic_remind_time_tv.setText(JQX_REMIND_TIME);
                    }else{
                        car_insurance_traffic_remind_time_tv.setHint("必填");
                    }

                    if (JQX_NUMBER != ""){                                                                    // 交强险保单号
                      car_insurance_traffic_ordernumber_et.setText(JQX_NUMBER);
                    }else{
                        car_insurance_traffic_ordernumber_et.setHint("选填");
                    }

                    if (SYCX_HANDLE_TIME != ""){                                                              // 商业险办理时间
                        car_insurance_business_date_tv.setText(SYCX_HANDLE_TIME);
                    }else{
                        car_insurance_business_date_tv.setHint("选填");
                    }

                    if (SYCX_REMIND_TIME != ""){                                                               // 商业险办理提醒
                        car_insurance_business_remind_time_tv.setText(SYCX_REMIND_TIME);
                    }else{
                        car_insurance_business_remind_time_tv.setHint("选填");
                    }

                    if (SYCX_COP != ""){                                                                      // 商业险保险公司
                        car_insurance_business_company_et.setText(SYCX_COP);
                    }else{
                        car_insurance_business_company_et.setHint("选填");
                    }

                    if (SYCX_PREMIUM != ""){                                                                  // 商业险保费
                        car_insurance_business_money_et.setText(SYCX_PREMIUM);
                    }else{
                        car_insurance_business_money_et.setHint("选填");
                    }

                    if (SYCX_NUMBER != ""){                                                                   // 商用险保单号
                        car_insurance_business_ordernumber_et.setText(SYCX_NUMBER);
                    }else{
                        car_insurance_business_ordernumber_et.setHint("选填");
                    }

                    // Each entry becomes an InsuranceCompany in arrayList_inCom; the entry whose
                    // ID equals the saved SYCX_COP supplies SYCX_COP_NAME.
                    ArrayList<Map<String, String>> ar_list = (ArrayList)list_insurance;
                    for(int i = 0; i < ar_list.size(); i++){
                        Map<String, String> item = ar_list.get(i);
                        if (SYCX_COP.equals(item.get("ID"))){
                            SYCX_COP_NAME = item.get("NAME");
                        }
                        InsuranceCompany insuranceCompany = new InsuranceCompany();
                        insuranceCompany.setID(item.get("ID"));
                        insuranceCompany.setNAME(item.get("NAME"));
                        arrayList_inCom.add(insuranceCompany);
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "加载已经保存的车险提醒失败,请连接网络", Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //  保存车险信息请求
    private class SetCarYearReviewAsyT extends AsyncTask<String, Integer, String> {
        private Object source;
        private Map<String, Object> initResInfo;
        private String resCode;
        private String res;

        @Override
        protected String doInBackground(String... params) {
            try {
                String oper = "icity-verchileService";
                String time = TimeHelper.getCurrentTime();
                // Field values are read when the task runs, after the save handler has validated
                // them.
                String ve_id = VEHICLE_ID;
                String user = getUserAccount();
                String userId = getUserId_2();
                String _token = oper + time + ":" + user + ":" + userId;
                IcityDataApi api = new IcityDataApi();
                // Every field is sent; commercial fields the user left empty go as empty strings.
                initResInfo = api.setCarInsurance(user,time, userId, MD5Util.toMD5(_token).toUpperCase(), ve_id,VSSR_ID,JQX_HANDLE_TIME,JQX_REMIND_TIME,JQX_NUMBER,SYCX_HANDLE_TIME,SYCX_REMIND_TIME,SYCX_COP,SYCX_PREMIUM,SYCX_NUMBER);
                resCode = StringHelper.convertToString(initResInfo.get("res_code"));
                res = StringHelper.convertToString(initResInfo.get("res_msg"));

            } catch (Exception e) {
                // Any failure becomes code "1", which shows the save-failed toast and keeps the
                // screen open.
                resCode = "1";
                e.printStackTrace();
            }
            return resCode;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("0") && initResInfo != null && !initResInfo.isEmpty() && !"null".equals(initResInfo)) {
                    // After a successful save, any status other than "00C" becomes "00A".
                    if (!INSURANCE_REMIND.equals("00C")){                      // 除00C外都置为00A
                        INSURANCE_REMIND = "00A";
                    }
                    result_intent.putExtra("result",INSURANCE_REMIND);
                    // Records the save event before returning the result to the caller.
                    context.viewClick(context,"Event_CS_Insurance_Create");
                    setResult(400,result_intent);
                    finish();
                }else{
                    // A failed save keeps the screen and its fields, so the user can retry.
                    Toast.makeText(getApplicationContext(), "保存失败，请连接网络重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
