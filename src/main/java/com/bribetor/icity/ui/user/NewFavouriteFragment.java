/*
 * Shows the user's favourited news as a paged ListView. Each GetNewsListAsync run asks for the
 * items that follow the last one already held and appends them to newsList through getData. It
 * shows a footer after a full page, and a scroll to the bottom starts the next load while loadFlag
 * is true. The adapter reports delete requests through mHandler, which starts DeleteFavouriteAsync
 * and drops the row on success. startEdit and endEdit switch the adapter's edit flag and slide the
 * visible rows 35dp right or back left.
 */
package com.bribetor.icity.ui.user;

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
import com.bribetor.icity.adapter.NewsEditAdapter;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新闻收藏列表界面
 */
public class NewFavouriteFragment extends Fragment{
	
	/**
	 * Host activity, set in onCreateView before initView and the first load, because both the
	 * listeners and the tasks use it for the user identity, dialogs, toasts and navigation.
	 */
	private BaseActivity context;
	
	private NewsEditAdapter adapter;
    private ListView newsListView;
    private View footView;
    private TextView emptyView;
	
    /**
     * Backing list shared with the adapter: getData appends to it and the delete task removes from
     * it, each then notifying the adapter; the time of its last item is the paging cursor for the
     * next request.
     */
    private List<IndexNewsNew> newsList = new ArrayList<IndexNewsNew>();
    
    //加载更多标志
    private boolean loadFlag = true;
    /**
     * Passed as the source argument to openNewsDescNew on every item click.
     */
    public static final String JUMP_FROM = "NewFavouriteFragment";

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
		View view = inflater.inflate(R.layout.fragment_new_favourite, container, false);
		context = (BaseActivity) getActivity();
		initView(view);
		// First page: newsList is still empty here, so the request goes out with an empty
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
					// included, is visible. Example: 11 news plus the footer give count 11, so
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
				// No header view is added, so the click position indexes newsList directly; the
				// footer row sits past its end.
				if(position >= newsList.size()){
					return;
				}
				IndexNewsNew news = newsList.get(position);
				context.openNewsDescNew(context, news, JUMP_FROM, "");
			}
			
		});
		
	}
	
	/**
	 * Converts each raw map to IndexNewsNew through the activity and appends it. The adapter is
	 * built on the first non-empty page and wraps newsList itself, so later pages only need
	 * notifyDataSetChanged. A null or empty page changes nothing.
	 */
	private void getData(List<Map<String,Object>> newsInfo){
        if(newsInfo != null && newsInfo.size()>0){
            
            //构造新闻list
            IndexNewsNew n;
            for(Map<String,Object> news:newsInfo){
            	n = context.mapObject2IndexNewsNew(news);
            	newsList.add(n);
            }
            if(adapter == null){
                adapter = new NewsEditAdapter(context,newsList,mHandler);
                newsListView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }

        }
    }
	
	/**
	 * 获取新闻列表异步类
	 *
	 */
	private class GetNewsListAsync extends AsyncTask<Void,Void,Map<String,Object>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the request so scroll events cannot start a second overlapping load;
			// onPostExecute decides whether to set it again.
			loadFlag = false;
			context.startLoadingDialog(context, null);
		}
        
		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			Map<String,Object> m = null;
			IcityDataApi api = new IcityDataApi();
			String timestamp = "";
			// Paging cursor: empty for the first page, otherwise the time of the last item already
			// in the list, so the server can continue from there.
			if(newsList != null && newsList.size() > 0){
				timestamp = StringHelper.convertToString(newsList.get(newsList.size()-1).getTime());
			}
			String type = "00A";
			try {
				// Asks for pages of 11 with type "00A"; ShopFavouriteFragment sends "00B" through
				// the same call. Any exception is only printed and leaves m null, which
				// onPostExecute treats as a failed load.
				m = api.getMyFavouriteList("11", context.getUserId_2(), context.getUserAccount(), timestamp, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return m;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			
			 context.dismissLoadingDialog();
			 // Drops the previous page's footer before deciding afresh; the adapter check skips
			 // this on the first result, when no footer has been added yet.
			 if(adapter!=null && newsListView.getFooterViewsCount() > 0)
				 newsListView.removeFooterView(footView);
			
			if(result != null && !result.isEmpty()){
				String code = StringHelper.convertToString(result.get("res_code"));
				String msg = StringHelper.convertToString(result.get("res_msg"));
				if("0".equals(code)){


					List<Map<String,Object>> listL = (List<Map<String, Object>>) result.get("Collect_news");
					int listSize = 0;
					if(listL != null)
						listSize = listL.size();
					// Matches the page size of "11" sent in the request. A full page adds the
					// footer and re-enables loading. A shorter one, say 7 items, means the end was
					// reached, so loadFlag stays false and scrolling requests nothing more.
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
		 * Stays -1 until doInBackground parses the real position, so an unset value fails the
		 * range check in onPostExecute.
		 */
		int position = -1;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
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
					if(position >= 0 && position < newsList.size()){
						newsList.remove(position);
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
			final NewsEditAdapter.Holder holder = (NewsEditAdapter.Holder) view.getTag();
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
						// fillAfter only moves the drawing, not the layout, so on end the
						// animation is cleared and the shift is made real with margins (0, 0,
						// -35dp, 0). Compared with the -35dp left margin that endEdit leaves, this
						// is the same 35dp to the right.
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
		final NewsEditAdapter.Holder holder = (NewsEditAdapter.Holder) view.getTag();
		if(holder!=null){
		
			// With isDelete the rows slide back 35dp left over 500ms; otherwise the left margin is
			// set to -35dp at once, with no animation.
			if (isDelete) {
				holder.contentContainer.startAnimation(animationOut);
				
			}else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
				lp.leftMargin = -DisplayUtil.dip2px(context, 35);
				lp.setMargins(-DisplayUtil.dip2px(context, 35), 0, 0, 0);
				holder.contentContainer.setLayoutParams(lp);
				
				
			}
			// The listener only fires when the animation was started, that is with isDelete. Its
			// end handler clears the animation and applies the same -35dp left margin that the
			// branch without animation sets.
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
