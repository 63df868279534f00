/*
 * Shows the stored list of unused electronic coupons, or an empty-state view when there is none.
 * onCreateView inflates the layout and captures the host activity and its inflater, then initView
 * looks up the views and calls getDataFromNetwork. That method reads a cached JSON string from
 * local shared preferences, takes the "useful_electronic_coupons_list" array from its "data"
 * object and hands it to ElectronicAdapter. Each row shows a coupon's introduction, name and end
 * time, and has a copy button that puts the introduction text on the clipboard. context and
 * mInflater must be set before initView runs, because loading the list and building rows both use
 * them.
 */
package com.bribetor.icity.ui.JointCard;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 联名卡兑券中心，未使用电子券列表页面
 */
@SuppressLint("HandlerLeak")
public class NoUseElectronicFragment extends Fragment {
	//基础信息
	private BaseActivity context;//接入activity的上下文对象
	private View view;//fragment界面的view对象
	/**
	 * Taken from the host activity in onCreateView and used by ElectronicAdapter.getView to
	 * inflate each row.
	 */
	private LayoutInflater mInflater;

	//界面组件
	private ListView listView;//列表组件
	private RelativeLayout emptyView;//空列表提示页面
	private RelativeLayout rl_use_rule;//优惠券使用规则

	//列表底部
	private LinearLayout footView;//底部加载组件


	//数据适配器
	private ElectronicAdapter preferentialAdapter;//列表适配器
	//数据
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();//列表数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		//绑定当前fragment界面的view对象
		view = inflater.inflate(R.layout.fragment_no_use_electronic, null);
		//获取使用该fragment界面的activity的上下文
		context = (BaseActivity)getActivity();
		//获取当前的layoutinflate
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//初始化界面组件
		initView();

		return view;
	}

	private void initView() {

		listView = (ListView) view.findViewById(R.id.active_list_view);
		emptyView = (RelativeLayout) view.findViewById(R.id.empty);
		rl_use_rule = (RelativeLayout) view.findViewById(R.id.rl_use_rule);
		footView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.list_footer, null);

		getDataFromNetwork();
	}


	private void getDataFromNetwork() {

		// The same preference file and "data" key are read by NoUsePreferentialFragment, which
		// takes a different list out of the same JSON.
		SharedPreferences sp = context.getSharedPreferences("preferential_electronic_data", Context.MODE_PRIVATE);
		// Null when nothing has been stored; list then keeps its previous value (an empty
		// ArrayList on first load), so the empty view is shown.
		String info = sp.getString("data", null);
		if (info != null) {
			//形成mapjson数据
			Map<String,Object> result = JSONUtil.readJsonMapObject(info);
			//获取数据的主体部分
			Map<String,Object> map = (Map<String, Object>) result.get("data");
			// This empties the previous list object in place, which the adapter may still
			// reference until it is given the new one below.
			if (list != null) {
				list.clear();
			}
			//更新数据展示列表
			list = (List<Map<String, Object>>) map.get("useful_electronic_coupons_list");
		}

		// Null and size 0 are treated alike: for example, a stored JSON without the coupon key
		// shows only the empty hint.
		if(list==null||list.size()==0){
			//隐藏listview页面并展示空提示页面
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// The usage-rule block stays hidden in both branches.
			rl_use_rule.setVisibility(View.GONE);
		}else{
			//展示列表隐藏空提示页面
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rl_use_rule.setVisibility(View.GONE);
		}

		// The adapter is created only once. Later calls give it the current list, attach it to the
		// current ListView and notify it.
		if(preferentialAdapter==null){
			preferentialAdapter = new ElectronicAdapter(list);
			listView.setAdapter(preferentialAdapter);
		}else{
			preferentialAdapter.list = list;
			listView.setAdapter(preferentialAdapter);
			preferentialAdapter.notifyDataSetChanged();
		}
	}


	private class ElectronicAdapter extends BaseAdapter{

		/**
		 * Replaced by the fragment on refresh, so getCount, getItem and getView always read the
		 * list last assigned here.
		 */
		List<Map<String, Object>> list;

		private ElectronicAdapter(List<Map<String, Object>> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so a missing key renders no rows instead of failing.
			return list==null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list==null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, so ids are not stable if the list contents
			// change.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Map<String, Object> map = list.get(position);

			final ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, avoiding repeated
			// findViewById calls.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.item_electronic_layout, null);
				holder = new ViewHolder();

				holder.tv_top =(TextView)convertView.findViewById(R.id.tv_top);
				holder.tv_bottom =(TextView)convertView.findViewById(R.id.tv_bottom);
				holder.tv_content_message =(TextView)convertView.findViewById(R.id.tv_content_message);
				holder.tv_content =(TextView)convertView.findViewById(R.id.tv_content);
				holder.tv_data_time =(TextView)convertView.findViewById(R.id.tv_data_time);
				holder.btn_copy =(TextView)convertView.findViewById(R.id.btn_copy);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			String coupon_extension_code = StringHelper.convertToString(map.get("COUPON_INTRODUCTION"));
			// Any empty or missing introduction is shown as an empty string.
			if(!StringHelper.isNotEmpty(coupon_extension_code)){
				coupon_extension_code ="";
			}
			holder.tv_content.setText(coupon_extension_code);
			holder.tv_content_message.setText(StringHelper.convertToString(map.get("COUPON_NAME")));
			holder.tv_data_time.setText(StringHelper.convertToString(map.get("COUPON_USE_END_TIME")));
			// The listener is replaced on every bind, so a recycled row copies the text of the
			// coupon it now shows, read from the holder's TextView at click time.
			holder.btn_copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
					// 复制券码（tv_content），不是券名
					cmb.setText(holder.tv_content.getText());
					Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				}
			});

			return convertView;
		}


		private class ViewHolder{
			public TextView tv_top, tv_bottom,tv_content_message,tv_content,tv_data_time,btn_copy;
		}
	}



	@Override
	public void onResume() {
		super.onResume();	
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
