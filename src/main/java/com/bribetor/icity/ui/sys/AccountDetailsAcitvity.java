/*
 * Shows the user's account transactions as a list that loads page by page. GetTradeListAsync
 * fetches the first page on create, then another page whenever scrolling stops with the last row
 * visible and loadFlag is true. Each request passes the CREATE_TIME of the last loaded row as its
 * start time, and each result is appended to list. The adapter is created on the first non-empty
 * page. A page of at least 11 rows shows the footer and keeps loading on; a shorter page turns it
 * off. Each row shows a name, a time and a signed amount divided by 100.
 */
package com.bribetor.icity.ui.sys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.StringHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountDetailsAcitvity extends BaseActivity {

	private TextView shareButton;
    private TextView centerTitle;
    private LayoutInflater mInflater;
    private ListView detailsListView;
    private AccountDetailsAdapter adapter;
    /**
     * The activity itself, used for the loading dialog and the toasts.
     */
    private BaseActivity context;
    private View footView;
    /**
     * Every row loaded so far, in arrival order. The adapter reads it directly, and its last row's
     * CREATE_TIME tells the server where the next page starts.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private View empty;
    /**
     * Starts true and changes only on a successful response. A failed request leaves it unchanged,
     * so the next scroll to the bottom tries again.
     */
    private boolean loadFlag=true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_account_details_layout);
    	context=this;
    	 mInflater = context.getLayoutInflater();
    	initView();
    	// The list is still empty, so this first request sends an empty start time.
    	GetTradeListAsync getTradeListAsync=new GetTradeListAsync();
        getTradeListAsync.execute();
    }
    
    /**
     * 初始化
     */
    private void initView(){
    	detailsListView = (ListView) findViewById(R.id.detail_list_view);
    	centerTitle = (TextView)findViewById(R.id.centerTitle);
    	shareButton = (TextView)findViewById(R.id.shareButton);
    	// Inflated once and then removed or re-added around each page load.
    	footView =LayoutInflater.from(this).inflate(R.layout.list_footer, null);
    	empty=this.findViewById(R.id.empty);
    	// ListView shows this view while the adapter is null or empty, that is, until the first
    	// non-empty page arrives.
    	detailsListView.setEmptyView(empty);
    	detailsListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					int lastPosition=view.getLastVisiblePosition();
					int count=view.getCount()-1;
					// getCount includes the footer. With 11 rows plus the footer, count is 11, and
					// the footer becoming visible at position 11 triggers the next load.
					if(lastPosition>=count){
						if(loadFlag){
							GetTradeListAsync getTradeListAsync=new GetTradeListAsync();
						    getTradeListAsync.execute();
						}
					}
				}				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}});
    	shareButton.setVisibility(View.GONE);
    	centerTitle.setText("账户明细");
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	this.stopLoadingDialog();
    }
   
    
    /**
     * 账户明细适配器
     */
    class AccountDetailsAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			public TextView tradeTitle;
			private TextView tradeNumber;
			private TextView tradeTime;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each row is a map keyed by the server's field names.
			Map<String, Object> map = list.get(position);
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_account_details_layout, null);
				vh.tradeTitle = (TextView) convertView.findViewById(R.id.trade_title);
				vh.tradeNumber = (TextView) convertView.findViewById(R.id.trade_number_tv);
				vh.tradeTime = (TextView) convertView.findViewById(R.id.trade_time);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tradeTitle.setText(StringHelper.convertToString(map.get("BILL_NAME")));
			String type=StringHelper.convertToString(map.get("IN_OR_OUT"));
			String billMoney= StringHelper.convertToString(map.get("BILL_MONEY"));
			// BILL_MONEY is divided by 100 to two places: "1250" shows 12.50 and "5" shows 0.05.
			// Rounding matters only for fractional input: "12345.5" gives 123.455, which becomes
			// 123.46. A non-numeric value makes the BigDecimal constructor throw
			// NumberFormatException.
			BigDecimal a2= new BigDecimal("100");
			BigDecimal a1 = new BigDecimal(billMoney);
			a1 = a1.divide(a2, 2, BigDecimal.ROUND_HALF_EVEN);
			// Only "00A" counts as money in, shown with a plus and the green color. Any other
			// value, including empty, shows a minus.
			if("00A".equals(type)){
				vh.tradeNumber.setText("+"+a1.toString());
				vh.tradeNumber.setTextColor(getResources().getColor(R.color.color_101_158_36));
			}else{
				vh.tradeNumber.setText("-"+a1.toString());
				vh.tradeNumber.setTextColor(getResources().getColor(R.color.nav_selected_color));
			}
			
			vh.tradeTime.setText(StringHelper.convertToString(map.get("CREATE_TIME")));
			return convertView;
		}

		
	}
    
    /**
	 * 查询账户明细
	 */
	private class GetTradeListAsync extends AsyncTask<Void,Void,Map<String, Object>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog appears for every page, including those loaded on scroll.
			AccountDetailsAcitvity.this.startLoadingDialog(AccountDetailsAcitvity.this.context,
					null);
		}
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			IcityDataApi api=new IcityDataApi();
			String startTime="";
	    	// The time of the last loaded row serves as the cursor for the next page.
	    	if(list!= null &&list.size()>0){
	    		startTime=StringHelper.convertToString(list.get(list.size()-1).get("CREATE_TIME"));
	    	}
			Map<String, Object> result=null;
			try {
				// "11" is the page size, and it must match the full-page check in onPostExecute.
				// Any exception leaves result null, which onPostExecute reports with a toast.
				result=api.getAccountTradeList(AccountDetailsAcitvity.this.getUserId_2(),AccountDetailsAcitvity.this.getUserAccount(),startTime,"11");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			AccountDetailsAcitvity.this.dismissLoadingDialog();
			// The footer is removed first, so it comes back only if this page turns out to be
			// full. On the first page, the footer is added before setAdapter, the order older
			// Android versions require.
			if(adapter!= null &&detailsListView.getFooterViewsCount()>0)
				detailsListView.removeFooterView(footView);
			// A null result means the call failed and shows a toast. An empty map returns without
			// a message. In both cases loadFlag and the list stay as they were.
			if(result==null||result.isEmpty()){
				if(result==null)
					Toast.makeText(AccountDetailsAcitvity.this.context, "加载失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
				return;
			}
			String code=StringHelper.convertToString(result.get("res_code"));
	    	String msg=StringHelper.convertToString(result.get("res_msg"));
	    	// Only res_code "0" counts as success; any other code shows res_msg as a toast.
	    	if("0".equals(code)){
	    		List<Map<String, Object>> listL = (List<Map<String, Object>>) result.get("userBillist");
	    		// For example, 11 rows add the footer and allow another load, while 7 rows end
	    		// paging.
	    		if(listL!= null&&listL.size()>=Integer.parseInt("11"))
	    		{
	    			detailsListView.addFooterView(footView);
	    			loadFlag = true;
	    		}
	    		else
	    			loadFlag = false;
	    			
				// An empty page changes nothing apart from loadFlag.
				if(listL!= null && listL.size()>0){
					list.addAll(listL);
					if(adapter == null){
						adapter = new AccountDetailsAdapter();
						detailsListView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
				}
	    	}else{
				Toast.makeText(AccountDetailsAcitvity.this.context, msg,
						Toast.LENGTH_SHORT).show();
			}
	    }
	}
}
