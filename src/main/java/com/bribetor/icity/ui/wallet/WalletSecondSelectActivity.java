/*
 * Shows a list of areas fetched from IcityDataApi and returns the tapped one to the caller. The
 * title and search hint come from the launching intent. The list loads on a background AsyncTask
 * while a loading dialog shows. When it finishes, the adapter is built once over the same
 * citysList that the click handler indexes into. A tap sends area_code and area_name back through
 * setResult and closes the screen.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.wallet.adapter.WalletSecondSelectCityAdapter;
import com.bribetor.icity.util.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区搜索
 */
public class WalletSecondSelectActivity extends BaseActivity {

    private RelativeLayout cityLocalLayout;//本地城市
    private EditText searchEdit;//搜索框
    private TextView cityName;//本地城市名称
    private ListView cityList;//城市list
    private List<Map<String, String>> citysList;//数据来源
    private WalletSecondSelectCityAdapter adapter;//适配器
    private ImageView citySelected;//选中的图标
    private BaseActivity context;
    private TextView centerTitle;//标题
    private TextView shareButton; //右边

    private String title;//标题
    private String hint;//搜索框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_select_wallet);
        context = this;
        // Either extra may be absent, in which case getStringExtra gives null.
        title = getIntent().getStringExtra("title");
        hint = getIntent().getStringExtra("hint");

        initView();
        // The dialog stays up until onPostExecute or onDestroy closes it.
        startLoadingDialog(context, null);
        // 获取城市下探list
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                IcityDataApi api = new IcityDataApi();
                try {
                    // Runs off the main thread. If the call throws, the trace is printed,
                    // citysList stays null, and the adapter is then built with null.
                    citysList = api.getCityCodes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread, so touching the ListView here is allowed.
                dismissLoadingDialog();
                if (adapter == null) {
                    adapter = new WalletSecondSelectCityAdapter(citysList, context);
                    cityList.setAdapter(adapter);
                }

            }
        }.execute();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        centerTitle = (TextView) findViewById(R.id.centerTitle);
        shareButton = (TextView) findViewById(R.id.shareButton);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint(hint);

        shareButton.setVisibility(View.INVISIBLE);
        centerTitle.setText(title);
        cityList = (ListView) findViewById(R.id.cityslist);

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes citysList directly, so the adapter must show rows in that
                // list's order.
                Map<String, String> map = citysList.get(position);
                Map<String, String> areaCode = new HashMap<String, String>();
                areaCode.put("area_code",map.get("AREA_CODE"));
                areaCode.put("area_name",map.get(""));
                Intent intent = new Intent();
                // Values are read from the AREA_CODE and AREA_NAME keys of the row map and passed
                // through StringHelper.convertToString before being returned.
                intent.putExtra("area_code",StringHelper.convertToString(map.get("AREA_CODE")));
                intent.putExtra("area_name",StringHelper.convertToString(map.get("AREA_NAME")));
                // Result code 0 has the same value as Activity.RESULT_CANCELED, so a caller that
                // only accepts RESULT_OK will not read this data.
                setResult(0,intent);
                finish();
            }
        });

    }


    @Override
    public void finish() {


        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the activity is destroyed before the fetch completes.
        stopLoadingDialog();
    }
}
