/*
 * Shows the user's favourited merchants as a paged ListView. GetNewsListAsync loads pages of raw
 * maps into shopList, using the CREATE_TIME of the last map as the cursor and reading items from
 * "Collect_shop". The adapter asks for deletions through mHandler, and DeleteFavouriteAsync
 * removes the row once the server confirms. Tapping a row opens either a URL or the merchant
 * detail screen, depending on which fields its map carries. startEdit and endEdit switch the
 * adapter's edit flag and slide the visible rows 35dp right or back left.
 */
package com.bribetor.icity.ui.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.adapter.ShopsEditAdapter;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.merchant.MerchantDetailActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商家收藏列表界面
 */
public class ShopFavouriteFragment extends Fragment{
	
	/**
	 * Host activity, set in onCreateView before initView and the first load, because both the
	 * listeners and the tasks use it for the user identity, dialogs, toasts and navigation.
	 */
	private BaseActivity context;
	
	private ShopsEditAdapter adapter;
    private ListView newsListView;
    private View footView;
    private TextView emptyView;
	
    /**
     * Rows are kept as the raw maps from the server, shared with the adapter; getData appends to
     * this list and the delete task removes from it, each then notifying the adapter.
     */
    private List<Map<String,Object>> shopList = new ArrayList<Map<String,Object>>();
    
    //加载更多标志
    private boolean loadFlag = true;

    /**
     * Set by startEdit and cleared by endEdit; this class never reads it, so only outside callers
     * can use it.
     */
    public boolean isEdit = false;
    /**
     * Each row in startEdit/endEdit gets a freshly created animation, so these fields only keep
     * the one made last.
     */
    private TranslateAnimation animationIn;
	private TranslateAnimation animationOut;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the same layout as the news favourites list, so the list, empty view and footer ids
		// are the same.
		View view = inflater.inflate(R.layout.fragment_new_favourite, container, false);
		context = (BaseActivity) getActivity();
		initView(view);
		// First page: shopList is still empty here, so the request goes out with an empty
		// timestamp.
		new GetNewsListAsync().execute();
		return view;
	}
	
	private void initView(View view){
		newsListView = (ListView)view.findViewById(R.id.news_list_view);
		emptyView = (TextView)view.findViewById(R.id.empty);
		// Inflated once and reused by every load result, which removes it before deciding whether
		// to add it again.
		footView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
		newsListView.setEmptyView(emptyView);
		newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
					int lastItem = view.getLastVisiblePosition();
					int count = view.getCount() - 1;
					// getCount includes the footer, so this fires when the last row, footer
					// included, is visible. Example: 11 shops plus the footer give count 11, so
					// seeing position 11 loads the next page. loadFlag blocks overlapping loads
					// and loads after the final page.
					if(lastItem >= count && loadFlag){
						
						new GetNewsListAsync().execute();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header view is added, so position indexes shopList directly; the footer row
				// past its end is ignored.
				if(position < 0 || position >= shopList.size())
					return;
				Map<String,Object> map = shopList.get(position);
				String shopName = StringHelper.convertToString(map.get("MERCHANT_NAME"));
				String url = StringHelper.convertToString(map.get("MERCHANT_URL"));
				String merchantKey = StringHelper.convertToString(map.get("MERCHANT_KEY"));
					String serviceTypeName = StringHelper.convertToString(map.get("SERVICE_TYPE_NAME"));
					// A map with both a service type name and a URL opens the URL through
					// viewH5Url, titled with the merchant name. Otherwise a non-blank MERCHANT_KEY
					// opens MerchantDetailActivity with it as "merchantId". A map with neither
					// does nothing.
					if(StringHelper.isNotBlank(serviceTypeName) && StringHelper.isNotBlank(url)){
						context.viewH5Url(context, url, shopName);
					}else if(StringHelper.isNotBlank(merchantKey)){
                        Intent intent = new Intent();
						intent.putExtra("merchantId",merchantKey);
						intent.setClass(context, MerchantDetailActivity.class);
						startActivity(intent);
                    }
				
			}
			
		});
		
	}
	
	/**
	 * Appends the maps unchanged. The adapter is built on the first non-empty page and wraps
	 * shopList itself, so later pages only need notifyDataSetChanged. A null or empty page changes
	 * nothing.
	 */
	private void getData(List<Map<String,Object>> newsInfo){
        if(newsInfo != null && newsInfo.size()>0){
            
        	if(shopList == null)
            	shopList = new ArrayList<Map<String,Object>>();
            shopList.addAll(newsInfo);
            
            if(adapter == null){
                adapter = new ShopsEditAdapter(context,shopList,mHandler);
                newsListView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }

        }
    }
	
	/**
	 * 获取商家收藏列表异步类
	 *
	 */
	private class GetNewsListAsync extends AsyncTask<Void,Void,Map<String,Object>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the request so scroll events cannot start an overlapping load. Unlike
			// the news list, loading shows no dialog, so onPostExecute has none to dismiss.
			loadFlag = false;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			Map<String,Object> m = null;
			IcityDataApi api = new IcityDataApi();
			String timestamp = "";
			if(shopList != null && shopList.size() > 0){
				// Paging cursor: empty for the first page, otherwise the CREATE_TIME of the last
				// map already in the list.
				timestamp = StringHelper.convertToString(shopList.get(shopList.size()-1).get("CREATE_TIME"));
			}
			try {
				// Asks for pages of 11 with type "00B". Any exception is only printed and leaves m
				// null, which onPostExecute treats as a failed load.
				m = api.getMyFavouriteList("11", context.getUserId_2(), context.getUserAccount(), timestamp, "00B");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return m;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {

			// Drops the previous page's footer before deciding afresh; the adapter check skips
			// this on the first result, when no footer has been added yet.
			if(adapter!=null && newsListView.getFooterViewsCount() > 0)
				 newsListView.removeFooterView(footView);
			
			if(result != null && !result.isEmpty()){
				String code = StringHelper.convertToString(result.get("res_code"));
				String msg = StringHelper.convertToString(result.get("res_msg"));
				if("0".equals(code)){


					List<Map<String,Object>> listL = (List<Map<String, Object>>) result.get("Collect_shop");
					int listSize = 0;
					if(listL != null)
						listSize = listL.size();
					// Matches the page size of "11" sent in the request. A full page adds the
					// footer and re-enables loading. A shorter one, say 4 items, means the end was
					// reached, so loadFlag stays false.
					int pageSize = Integer.parseInt("11");
					if(listL != null && listSize >= pageSize){
						newsListView.addFooterView(footView);
                        loadFlag = true;
                    }else{
                    	loadFlag = false;
                    }
					getData(listL);
				}else{
                    // On a non-zero code the server's message is shown, and loadFlag stays false
                    // from onPreExecute, so scrolling does not retry.
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
				}

			}else{
				// A null or empty reply, including one caused by a caught exception, re-enables
				// loading so the next scroll to the bottom retries.
				loadFlag = true;
			}
			
		}
        
    }
	
	
	
	
	/**
	 * Passed to the adapter in getData. A message with what 1 carries the favourite id in obj and
	 * the row position in arg1; both are handed to DeleteFavouriteAsync as strings.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				String id = StringHelper.convertToString(msg.obj);
				int position = msg.arg1;
				new DeleteFavouriteAsync().execute(id,"" + position);
				break;

			default:
				break;
			}
			
		}
	};
	
	public class DeleteFavouriteAsync extends AsyncTask<String,String,Map<String,Object>>{
		
		/**
		 * onPostExecute only runs after doInBackground has parsed the real position into this
		 * field.
		 */
		int position = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike loading, deletion shows a dialog, which onPostExecute dismisses whatever the
			// outcome.
			context.startLoadingDialog(context, "正在删除,请稍后...");
		}

		@Override
		protected Map<String, Object> doInBackground(String... args) {
			IcityDataApi api = new IcityDataApi();
			String id = args[0];
			position = Integer.parseInt(args[1]);
			Map<String,Object> result = null;
			try {
				result = api.delMyFavouriteList(context.getUserId_2(), context.getUserAccount(), id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			 context.dismissLoadingDialog();
			if(result != null && !result.isEmpty()){
				String code = StringHelper.convertToString(result.get("res_code"));
				String msg = StringHelper.convertToString(result.get("res_msg"));
				if("0".equals(code)){
					Toast.makeText(context, "移除收藏成功!", Toast.LENGTH_SHORT).show();
					// The row is removed by index, so the range check skips removal when the
					// position no longer fits the list.
					if(position >= 0 && position < shopList.size()){
						shopList.remove(position);
						adapter.notifyDataSetChanged();
					}
				}else{
                    Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * 切换到编辑状态
	 */
	public void startEdit() {
		isEdit = true;
		if (adapter != null) {
			adapter.setisEdit(true);
		}
		
		// Only rows currently attached as children are animated; each gets its own 500ms slide of
		// 35dp to the right, held after the end by fillAfter.
		int childCount = newsListView.getChildCount();
		for (int i = 0;i<childCount;i++) {
			final View view = newsListView.getChildAt(i);
			animationIn = new TranslateAnimation(0, DisplayUtil.dip2px(context, 35), 0, 0);
			animationIn.setDuration(500);
			animationIn.setFillAfter(true);
			final ShopsEditAdapter.Holder holder = (ShopsEditAdapter.Holder) view.getTag();
			if (holder!=null) {
				// The row cannot be clicked during the slide; the end handler enables it again.
				view.setEnabled(false);
				animationIn.setAnimationListener(new Animation.AnimationListener() {
		
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view.setEnabled(true);
						// fillAfter only moves the drawing, so on end the animation is cleared and
						// the shift is made real with margins (0, 0, -35dp, 0), which is 35dp
						// right of the -35dp left margin that endEdit leaves.
						holder.contentContainer.clearAnimation();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();  
						lp.setMargins(0, 0, -DisplayUtil.dip2px(context, 35), 0);
						holder.contentContainer.setLayoutParams(lp);
					}
				});
				holder.contentContainer.startAnimation(animationIn);
			}
			
		}
	}

	/**
     * 切换到正常状态
     */
    public void endEdit(boolean isDelete) {
		isEdit = false;
		if (adapter!=null) {
			adapter.setisEdit(false);
		}
		
		int childCount = newsListView.getChildCount();
		for (int i = 0;i<childCount;i++) {
			final View view = newsListView.getChildAt(i);
			animationOut = new TranslateAnimation(0, -DisplayUtil.dip2px(context, 35), 0, 0);
			animationOut.setDuration(500);
			animationOut.setFillAfter(true);
			final ShopsEditAdapter.Holder holder = (ShopsEditAdapter.Holder) view.getTag();
			if(holder!=null){
			
				// With isDelete the rows slide back 35dp left over 500ms; otherwise the left
				// margin is set to -35dp at once, with no animation.
				if (isDelete) {
					holder.contentContainer.startAnimation(animationOut);
					
				}else {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
					lp.leftMargin = -DisplayUtil.dip2px(context, 35);
					lp.setMargins(-DisplayUtil.dip2px(context, 35), 0, 0, 0);
					holder.contentContainer.setLayoutParams(lp);
					
					
				}
				// The listener only fires when the animation was started, that is with isDelete.
				// Its end handler clears the animation and applies the same -35dp left margin as
				// the branch without animation.
				animationOut.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view.setEnabled(true);
						holder.contentContainer.clearAnimation();
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();  
						lp.setMargins(-DisplayUtil.dip2px(context, 35), 0, 0, 0);
						holder.contentContainer.setLayoutParams(lp);
						
					}
				});
			}
		}
	}
	
}
