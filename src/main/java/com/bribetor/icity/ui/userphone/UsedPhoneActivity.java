/*
 * Shows a two-pane directory of common phone numbers, with a list of categories on the left and
 * the numbers of the selected category on the right. On creation DataAsyncTask fetches the list
 * through IcityDataApi, or falls back to a locally cached JSON string. It then caches the result,
 * parses it into temp and binds both adapters. LeftAdapter reads temp and oldPosition and
 * RightAdapter reads rightList, so a category tap only swaps rightList and refreshes. The search
 * button hands the raw JSON and the keyword to UsedPhoneSearchActivity, which filters them without
 * fetching again.
 */
package com.bribetor.icity.ui.userphone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 常用电话查询
 *
 */
public class UsedPhoneActivity extends BaseActivity {

	private BaseActivity context;
	private ListView leftLv;
	private ListView rightLv;
	private LeftAdapter leftAdapter;
	private RightAdapter rightAdapter;
	private View oldView;
	/**
	 * Index of the highlighted category. It starts at 0 because onPostExecute fills the right pane
	 * from the first category.
	 */
	private int oldPosition = 0;
	private boolean isFirst = true;
	private TextView shareButton;
	private TextView centerTitle;
	/**
	 * Entries of the selected category, each a map read for phone_name and phone_num. RightAdapter
	 * reads this field on every call, so replacing the list and notifying is enough to change the
	 * right pane.
	 */
	private List<Map<String,Object>> rightList = new ArrayList<Map<String,Object>>();
	/**
	 * Parsed categories, each a map with category_name and a phone_info list. It stays empty until
	 * the background task finishes, so LeftAdapter shows no rows before then.
	 */
	private List<Map<String,Object>> temp = new ArrayList<Map<String,Object>>();
	private ProgressDialog pDialog;
	private EditText searchEdit;
	private RelativeLayout searchBtn;
	/**
	 * Raw JSON of the last delivered load, passed unchanged to the search screen. It stays empty
	 * until the task returns a result.
	 */
	private String resultJson = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_used_phone);
		context = this;
		initViews();
	}
	
	private void initViews(){
		leftLv = (ListView) findViewById(R.id.typeLv);
		rightLv = (ListView) findViewById(R.id.phoneLv);
		shareButton = (TextView)findViewById(R.id.shareButton);
		centerTitle = (TextView)findViewById(R.id.centerTitle);
		searchEdit = (EditText)findViewById(R.id.searchEt);
		searchBtn = (RelativeLayout)findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(searchOnclick);

		shareButton.setVisibility(View.GONE);
		centerTitle.setText("常用电话查询");
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("数据加载中...请稍候...");
		pDialog.setCancelable(true);
		// Starts loading the data. onPreExecute shows pDialog, and onPostExecute dismisses it and
		// binds both lists on the UI thread.
		new  DataAsyncTask().execute();

		leftLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// oldPosition is updated before notifyDataSetChanged so that LeftAdapter.getView
				// redraws both the old and the new row with the right highlight.
				oldPosition = position;
				Map<String,Object> phoneType = temp.get(position);
				leftAdapter.notifyDataSetChanged();
				rightList = new ArrayList<Map<String,Object>>();
				rightList = (List<Map<String, Object>>) phoneType.get("phone_info");
				// The adapter is created here only when no load has set one yet. Otherwise
				// notifying makes it re-read the replaced rightList.
				if(rightAdapter == null){
					rightAdapter = new RightAdapter();
					rightLv.setAdapter(rightAdapter);
				}else{
					rightAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private View.OnClickListener searchOnclick = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// Hides the keyboard, then opens the search screen only if the keyword has a
			// non-whitespace character. The keyword is passed as typed, so " taxi" keeps its
			// leading space.
			UsedPhoneActivity.hideSystemKeyBoard(activity, arg0);
			String searchKey = searchEdit.getText().toString();
			if(StringUtils.isNotBlank(searchKey)){
				Intent intent = new Intent(context,UsedPhoneSearchActivity.class);
				Bundle bundle = new Bundle();
				// Passing the loaded JSON lets the search screen filter locally. Before the load
				// finishes this is the empty string, and the search screen then shows its no-data
				// text.
				bundle.putString("resultJson", resultJson);
				bundle.putString("keyWord", searchKey);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Toast.makeText(activity,"请输入要查询的关键字", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private class DataAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null only if the chosen branch's conversion yields null. In that case
			// onPostExecute leaves both the screen and the cache untouched.
			String tempStr = null;
			IcityDataApi icityDataApp = new IcityDataApi();
			try {
				// A res_code of "0" counts as success. Any other code falls back to the copy
				// cached under used_phone_list. An exception also falls back to that cached copy.
				Map<String,Object> result = icityDataApp.getPhoneList(getUserId_2(), getUserAccount());
				if(StringUtils.isNotBlank(StringHelper.convertToString(result.get("res_code")))
						&& "0".equals(StringHelper.convertToString(result.get("res_code")))){ //获取成功
					tempStr = StringHelper.convertToString(result.get("init_json"));
				}else{//获取失败，使用本地缓存
					tempStr = StringHelper.convertToString(getInitParams().get("used_phone_list"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				tempStr = StringHelper.convertToString(getInitParams().get("used_phone_list"));
			}
			return tempStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a non-null result reaches the screen and the cache.
			if (result != null) {
				if(pDialog!=null){
					pDialog.dismiss();
				}
				Map<String,String> maps = new HashMap<String,String>();
				maps.put("used_phone_list", result);
				// Storing the result under used_phone_list lets the fallback branches in
				// doInBackground reuse it when a later fetch fails.
				savaInitParams(maps);		//保存数据到本地
				resultJson = result;
				temp = JSONUtil.readJsonListMapObject(result);
				leftAdapter = new LeftAdapter();
				leftLv.setAdapter(leftAdapter);
				rightList = new ArrayList<Map<String,Object>>();
				// Shows the first category to match oldPosition 0. With no categories the
				// right pane stays empty.
				if(!temp.isEmpty()){
					rightList = (List<Map<String, Object>>) temp.get(0).get("phone_info");
				}
				// A fresh RightAdapter is bound on each load, so the first category's numbers show
				// without a tap.
				rightAdapter = new RightAdapter();
				rightLv.setAdapter(rightAdapter);
			}
		}
		
		//async task执行之前
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}
	}
	
	/**
	 * Binds one row per category in temp. getItem and getItemId return placeholders, and the click
	 * handler reads temp by position directly.
	 */
	private class LeftAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return temp.size();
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
			Map<String,Object> phoneType = temp.get(position);
			View view = null;
			LeftViewHolder holder = null;
			
		
			// Each row is inflated once and then recycled through the LeftViewHolder stored in its
			// tag.
			if(convertView == null){
				view = View.inflate(context, R.layout.item_phone_left, null);
				holder = new LeftViewHolder();
				holder.leftImg = (ImageView)view.findViewById(R.id.leftImg);
				holder.typeName = (TextView)view.findViewById(R.id.typeName);
				holder.botView = view.findViewById(R.id.botLine);
				holder.linerLy = (LinearLayout)view.findViewById(R.id.typeNameLy);
				holder.mainRy = (RelativeLayout)view.findViewById(R.id.leftRv);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (LeftViewHolder) view.getTag();
			}
			// 高亮当前选中的分类
			if(oldPosition ==position){
				holder.linerLy.setBackgroundColor(Color.WHITE);
				holder.botView.setVisibility(View.VISIBLE);
				holder.leftImg.setVisibility(View.VISIBLE);
			}else{
				holder.linerLy.setBackgroundColor(Color.TRANSPARENT);
				holder.botView.setVisibility(View.GONE);
				holder.leftImg.setVisibility(View.GONE);
			}
			holder.typeName.setText(StringHelper.convertToString(phoneType.get("category_name")));
			return view;
		}
		
	}
	
	/**
	 * Binds one row per entry in rightList, showing the name and the number and adding a tap
	 * target that opens the dialer.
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
			// The listener is replaced on every bind, so a recycled row dials its current number
			// and not the one it showed when it was first made.
			holder.phoneTelLl.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user. For example, phone_num "12345" gives the URI
					// tel:12345.
					Intent phoneIntent =   new Intent("android.intent.action.DIAL",
	                        Uri.parse("tel:"+phoneNum));  
					startActivity(phoneIntent);
				}
			});
			return view;
		}
		
	}

	/**
	 * Holds the views of a category row so that getView skips findViewById on recycled rows.
	 */
	public class LeftViewHolder{
		LinearLayout linerLy;
		ImageView leftImg;
		TextView typeName;
		View botView;
		RelativeLayout mainRy;
	}
	
	private class RightViewHolder{
		private LinearLayout phoneTelLl;
		private TextView phoneName;
		private TextView phoneNum;
		private ImageView imgView;
	}
	
	//隐藏系统输入法
	public static void hideSystemKeyBoard(Context mcontext, View v) {
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	}
}
