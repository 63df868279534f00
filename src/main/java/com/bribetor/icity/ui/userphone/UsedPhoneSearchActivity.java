/*
 * Lists the phone entries from every category whose name contains a keyword. onCreate takes the
 * JSON string and the keyword passed in the Intent, and initViews ends by calling initSearchData.
 * That method parses the JSON, flattens all phone_info lists and keeps the matches in rightList.
 * It then shows either the list or the noData text. The search button reruns the same filter on
 * the same JSON with a new keyword, so this screen makes no network call.
 */
package com.bribetor.icity.ui.userphone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 常用电话关键字搜索结果
 *
 */
public class UsedPhoneSearchActivity extends BaseActivity {

	private BaseActivity context;
	private ListView rightLv;
	private RightAdapter rightAdapter;
	/**
	 * Matches for the current keyword. RightAdapter reads this field on each call, and
	 * initSearchData replaces it before binding.
	 */
	private List<Map<String,Object>> rightList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> temp = new ArrayList<Map<String,Object>>();
	private ProgressDialog pDialog;
	private EditText searchEdit;
	private RelativeLayout searchBtn;
	/**
	 * JSON as loaded by UsedPhoneActivity. A blank value means there is nothing to search.
	 */
	private String resultJson = "";
	private String keyWord = "";
	private TextView noData;
	private TextView shareButton;
	private TextView centerTitle;
	private Bundle bundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_used_phone_search);
		activity = this;
		context = this;
		bundle = getIntent().getExtras();
		// finish() does not return from onCreate, so initViews still runs. With resultJson left
		// empty, initSearchData then shows the no-data message.
		if(bundle == null){
			Toast.makeText(this, "未接收到要查询的关键字！", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			resultJson = (String) bundle.get("resultJson");
			keyWord = (String) bundle.get("keyWord");
		}
		initViews();
	}
	
	private void initViews(){
		rightLv = (ListView) findViewById(R.id.phoneLv);
		shareButton = (TextView)findViewById(R.id.shareButton);
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		noData = (TextView)findViewById(R.id.noData);
		searchEdit = (EditText)findViewById(R.id.searchEt);
		searchEdit.setText(keyWord);
		searchBtn = (RelativeLayout)findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(searchOnclick);

		shareButton.setVisibility(View.GONE);
		centerTitle.setText("常用电话查询");
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("数据加载中...请稍候...");
		pDialog.setCancelable(true);
		initSearchData();
	}

	// 在全部分类的电话中按名称筛选包含关键字的项
	private void initSearchData(){
		if(StringUtils.isNotBlank(resultJson)){
			temp = JSONUtil.readJsonListMapObject(resultJson);
			rightList = new ArrayList<Map<String,Object>>();
			List<Map<String,Object>> allPhone = new ArrayList<Map<String,Object>>();
			// Categories are concatenated in order, so an entry listed under two categories can
			// match twice.
			for(Map<String,Object> map:temp){
				List<Map<String,Object>> list = (List<Map<String, Object>>) map.get("phone_info");
				allPhone.addAll(list);
			}
			for(Map<String,Object> map:allPhone){
				// Matching is a case-sensitive substring test on phone_name. With the keyword
				// "Hosp", "City Hospital" matches but "hospital" does not.
				if(StringHelper.convertToString(map.get("phone_name")).contains(keyWord)){
					rightList.add(map);
				}
			}
			// Each outcome sets the visibility of both views because a new search may flip the
			// result from the other branch.
			if(rightList.size() > 0){
				if(pDialog!=null){
					pDialog.dismiss();
				}
				rightLv.setVisibility(View.VISIBLE);
				noData.setVisibility(View.GONE);
				rightAdapter = new RightAdapter();
				rightLv.setAdapter(rightAdapter);
			}else{
				if(pDialog!=null){
					pDialog.dismiss();
				}
				rightLv.setVisibility(View.GONE);
				noData.setVisibility(View.VISIBLE);
			}
		}else{
			if(pDialog!=null){
				pDialog.dismiss();
			}
			rightLv.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			noData.setText("未接收到有效数据");
		}	
	}
	
	private View.OnClickListener searchOnclick = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			UsedPhoneSearchActivity.hideSystemKeyBoard(activity, arg0);
			// The keyword is used untrimmed, so any surrounding spaces must also appear in
			// phone_name for a match.
			keyWord = searchEdit.getText().toString();
			if(StringUtils.isNotBlank(keyWord)){
				pDialog = new ProgressDialog(activity);
				pDialog.setMessage("数据加载中...请稍候...");
				pDialog.setCancelable(true);
				// Reruns the filter on the JSON received at start; resultJson is never reloaded
				// here.
				initSearchData();
			}else{
				Toast.makeText(activity,"请输入要查询的关键字", Toast.LENGTH_LONG).show();
			}
		}
	};

	//隐藏系统输入法
	public static void hideSystemKeyBoard(Context mcontext, View v) {
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}
	
	/**
	 * Binds one row per match, as on the category screen, with a tap that opens the dialer for
	 * that number.
	 */
	private class RightAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return rightList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String,Object> phoneMap = rightList.get(position);;
			View view = null;
			RightViewHolder holder = null;
			if(convertView == null){
				view = View.inflate(context, R.layout.item_phone_right, null);
				holder = new RightViewHolder();
				holder.imgView = (ImageView)view.findViewById(R.id.telPhoneImg);
				holder.phoneName = (TextView)view.findViewById(R.id.phoneNameTv);
				holder.phoneNum = (TextView)view.findViewById(R.id.phoneNumTv);
				holder.phoneTelLl = (LinearLayout)view.findViewById(R.id.phoneTelLl);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (RightViewHolder) view.getTag();
			}
			holder.phoneName.setText(StringHelper.convertToString(phoneMap.get("phone_name")));
			final String phoneNum = StringHelper.convertToString(phoneMap.get("phone_num"));
			holder.phoneNum.setText(phoneNum);
			// Replaced on every bind so that a recycled row dials the number it now shows.
			holder.phoneTelLl.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent phoneIntent =   new Intent("android.intent.action.DIAL", 
	                        Uri.parse("tel:"+phoneNum));  
					startActivity(phoneIntent);
				}
			});
			return view;
		}
		
	}

	private class RightViewHolder{
		private LinearLayout phoneTelLl;
		private TextView phoneName;
		private TextView phoneNum;
		private ImageView imgView;
	}
}
