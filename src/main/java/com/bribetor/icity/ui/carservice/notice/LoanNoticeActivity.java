/*
 * Shows a car-loan repayment reminder for the vehicle whose id arrives in the "ve_id" extra.
 * onCreate stores that id and calls initView, which binds the shared notice layout, hides the rows
 * this screen does not use, keeps both panels and the edit button out of sight, and starts
 * DataAsyncTask. The task asks for the reminder with type "00A" on a background thread. When the
 * result code is "0", onPostExecute saves the parsed response in map and calls initViewValue to
 * fill in and reveal the panels. Every resume after the first fetches again, so changes made on
 * the edit screen show on return.
 */
package com.bribetor.icity.ui.carservice.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.carservice.carmanage.SetCarLoanRemindActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;

import java.util.Map;

/**
 * 贷款还款通知
 */
public class LoanNoticeActivity extends BaseActivity {
    /**
     * Holds this activity as a BaseActivity so the inner task and listeners can reach its loading
     * dialog, user id and account helpers.
     */
    private BaseActivity context;
    TextView notice_num, notice_time_unit, notice_subtitle, notice_date, notice_countname,
            notice_num2, notice_time_unit2, notice_subtitle2, notice_date2, notice_countname2;
    TextView shareButton;
    TextView inqery_button;
    TextView centerTitle;
    TextView notice_count;
    TextView notice_count2;
    View line;
    View line2;
    /**
     * Last successful response, set only when res_code is "0"; the edit button reads "remindMap"
     * from it and forwards it as JSON.
     */
    Map<String, Object> map;
    String ve_id;
    LinearLayout content;
    LinearLayout content2;
    /**
     * Starts true and is cleared by the first onResume, which comes right after onCreate has
     * already started a fetch; every later resume reloads the reminder.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carservice_notice);
        context = this;
        ve_id = getIntent().getStringExtra("ve_id");
        initView();
    }

    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        shareButton.setText("编辑");
        // Kept hidden until initViewValue runs, because the click handler needs map to be loaded.
        shareButton.setVisibility(View.INVISIBLE);
        centerTitle.setText("车贷提醒");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetCarLoanRemindActivity.class);
                // VEHICLE_ID is taken from the server's remindMap, not from ve_id, and the whole
                // response travels on as the "info" extra.
                intent.putExtra("VEHICLE_ID", StringHelper.convertToString(((Map) map.get("remindMap")).get("VEHICLE_ID")));
                intent.putExtra("LOAN_REMIND", StringHelper.convertToString("00A"));
                String manniu = JSONUtil.writeMapJSON(map);
                intent.putExtra("info", manniu);
                startActivity(intent);
            }
        });

        content = (LinearLayout) findViewById(R.id.content);
        notice_num = (TextView) findViewById(R.id.notice_num);
        notice_time_unit = (TextView) findViewById(R.id.notice_time_unit);
        notice_time_unit.setText("");
        notice_subtitle = (TextView) findViewById(R.id.notice_subtitle);
        notice_subtitle.setText("距下次还贷");
        notice_date = (TextView) findViewById(R.id.notice_date);
        line = findViewById(R.id.line);
        notice_countname = (TextView) findViewById(R.id.notice_countname);
        notice_count = (TextView) findViewById(R.id.notice_count);

        content2 = (LinearLayout) findViewById(R.id.content2);
        notice_num2 = (TextView) findViewById(R.id.notice_num2);
        notice_time_unit2 = (TextView) findViewById(R.id.notice_time_unit2);
        notice_time_unit2.setText("");
        notice_subtitle2 = (TextView) findViewById(R.id.notice_subtitle2);
        notice_subtitle2.setText("还款金额");
        notice_date2 = (TextView) findViewById(R.id.notice_date2);
        line2 = findViewById(R.id.line2);
        notice_countname2 = (TextView) findViewById(R.id.notice_countname2);
        notice_count2 = (TextView) findViewById(R.id.notice_count2);
        inqery_button = (TextView) findViewById(R.id.inqery_button);

        // The loan screen uses only the number and subtitle of each panel, so the count rows,
        // divider lines, second date and query button stay gone.
        line.setVisibility(View.GONE);
        notice_countname.setVisibility(View.GONE);
        notice_count.setVisibility(View.GONE);

        line2.setVisibility(View.GONE);
        notice_countname2.setVisibility(View.GONE);
        notice_count2.setVisibility(View.GONE);

        notice_date2.setVisibility(View.GONE);

        inqery_button.setVisibility(View.GONE);

        // Both panels stay INVISIBLE, so they keep their space but show no empty placeholders
        // until data arrives.
        content.setVisibility(View.INVISIBLE);

        content2.setVisibility(View.INVISIBLE);

        new DataAsyncTask().execute();
    }

    /**
     * Fills the panels from a successful response: remindDay becomes a day or month count, nextDay
     * the date line, and remindMap.SELR_AMOUNT the repayment amount.
     */
    private void initViewValue(Map map) {
        String num = StringHelper.convertToString(map.get("remindDay"));
        Log.e("**num", num);
        Boolean numType = num.matches("\\d+");//判断是否纯数字
        int time = 0;
        if (numType) {//如果是纯数字走这
            time = Integer.parseInt(StringHelper.convertToString(map.get("remindDay")));
            notice_time_unit.setVisibility(View.VISIBLE);
            // Under 30 days shows days; from 30 up shows months, rounded up only when more than 20
            // days are left over, e.g. 45 gives 1 个月 (remainder 15), 52 gives 2 个月 (remainder 22),
            // 12 gives 12 天.
            int yushu = time / 30;//满30天显示月，否则显示天
            if (yushu > 0) {
                if ((time % 30) > 20) {//30天以上如果余数大于20天算作1个月
                    notice_num.setText(StringHelper.convertToString(time / 30 + 1));
                } else {
                    notice_num.setText(StringHelper.convertToString(time / 30));
                }
                notice_time_unit.setText("个月");
            } else {//小于30天显示天
                notice_num.setText(StringHelper.convertToString(time));
                notice_time_unit.setText("天");
            }
        } else {//不是纯数字时直接显示原值，隐藏单位
            // Text such as "-3" or an empty value fails the \d+ test and lands here.
            notice_num.setText(StringHelper.convertToString(map.get("remindDay")));
            notice_time_unit.setVisibility(View.GONE);
        }
        notice_date.setText("下次还贷时间:" + StringHelper.convertToString(map.get("nextDay")));
        notice_num2.setText(StringHelper.convertToString(((Map) map.get("remindMap")).get("SELR_AMOUNT")));
        // map has been set by now, so the edit button can be shown safely for its click handler.
        shareButton.setVisibility(View.VISIBLE);

        content.setVisibility(View.VISIBLE);

        content2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            new DataAsyncTask().execute();
        }
    }

    /**
     * Fetches the loan reminder off the UI thread, then fills the view on success, shows res_msg
     * on a server error, or closes the screen when no reply came.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is closed at the start of onPostExecute, whatever the outcome.
            context.startLoadingDialog(context, "");

        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null when ve_id is blank or the request throws. onPostExecute then shows a
            // message and finishes the activity.
            String result = null;
            try {
                IcityDataApi icityDataApi = new IcityDataApi();
                if (StringHelper.isNotBlank(ve_id)) {
                    // Type code "00A" selects the loan reminder; the maintenance screen sends
                    // "00C".
                    result = icityDataApi.getRemindNotice(context.getUserId_2(), context.getUserAccount(), TimeHelper.getCurrentTime(),
                            ve_id, "00A");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            context.dismissLoadingDialog();
            if (StringHelper.isNotBlank(s)) {
                Map<String, Object> map = JSONUtil.readJsonMapObject(s);
                String res_code = StringHelper.convertToString(map.get("res_code"));
                String res_msg = StringHelper.convertToString(map.get("res_msg"));
                // Only "0" counts as success; any other code keeps the previous map and display
                // and shows the server's message while the screen stays open.
                if ("0".equals(res_code)) {
                    LoanNoticeActivity.this.map = map;
                    initViewValue(map);
                } else {
                    Toast.makeText(context, res_msg, Toast.LENGTH_SHORT).show();
                }
            } else if (StringHelper.isNotBlank(ve_id)) {
                Toast.makeText(context, "亲！网络不太好……", Toast.LENGTH_SHORT).show();
                context.finish();
            } else {
                Toast.makeText(context, "车辆id,不能为空", Toast.LENGTH_SHORT).show();
                context.finish();
            }
        }
    }
}
