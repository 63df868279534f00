/*
 * Shows the user's feedback conversation as a paged list and offers a web page for sending new
 * feedback. onCreate builds the views and, if a user id is present, starts AsyGetList. Each run
 * raises pagenum, fetches a page of 11 rows and appends them to the shared temp list that
 * FeedBackAdapter draws from. The locked flag, set after each page, decides whether scrolling to
 * the bottom fetches another page. On a failed response the list is hidden and a spinning reload
 * area is shown; clicking it resets paging and temp before fetching again.
 */
package com.bribetor.icity.ui.sys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FeedBackActivity extends BaseActivity{
	
	private BaseActivity context;
	private ListView listView;
	private LinearLayout list_footer;
	private LayoutInflater mInflater;
	/**
	 * true means more pages may exist. It starts true so the first bottom scroll can load, and it
	 * becomes false once a page returns fewer than 11 rows.
	 */
	private Boolean locked = true;
	private IcityDataApi api;
	/**
	 * Raised before each request, so the first request asks for page 1; the reload click sets it
	 * back to 0.
	 */
	private int pagenum = 0;
	private TextView noData;
	private TextView centerTitle,shareButton;
	private RelativeLayout reloadLayout;
	private ImageView reloadImage;
	private FeedBackAdapter adapter;
	/**
	 * Holds rows from every page loaded so far. The adapter reads it directly, so each change is
	 * followed by notifyDataSetChanged.
	 */
	List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this call
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_list);
		context = this;
		mInflater = getLayoutInflater();
		initView();
		// Without a user id no page is requested, and the list shows only its empty view.
		if(StringUtils.isNotBlank(getUserId_2())){
			new AsyGetList().execute();	
		}
	}
	
	private void initView(){
		shareButton = (TextView) findViewById(R.id.shareButton);
		centerTitle = (TextView) findViewById(R.id.centerTitle);
		listView = (ListView) findViewById(R.id.feedbacklist);
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setText("反馈问题");	
		centerTitle.setText("意见反馈");
		
		noData = (TextView) findViewById(R.id.empty);
		// noData is shown whenever the list has no adapter or the adapter reports no rows.
		listView.setEmptyView(noData);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The blank check uses context.getFeedBackUrl(), while the page opened comes from
				// Configuration.getFeedBackOtherUrl(). The activity finishes after launching it.
				if(StringHelper.isBlank(context.getFeedBackUrl())){
					Toast.makeText(context, "反馈问题地址为空", Toast.LENGTH_SHORT).show();
				}else{
					viewH5Url(context, Configuration.getFeedBackOtherUrl(), "意见反馈");
					finish();
				}
				
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Loads more only when scrolling stops, the last visible position reaches the last
				// item (footer included) and locked is true.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
			          if (view.getLastVisiblePosition() >= view.getCount() - 1) {
			        	 
			            if(locked){
							new AsyGetList().execute();
			        }
		          }
		       }
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		reloadLayout= (RelativeLayout) findViewById(R.id.reload_layout);
		reloadImage=(ImageView) findViewById(R.id.reload);
	}
	
	private class AsyGetList extends AsyncTask<String, Integer, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(String... arg0) {
			Map<String, Object> res = null;
			try { 
				pagenum += 1;
				if(null == api){
				    api = new IcityDataApi();
				}
				// The page size "11" must match the threshold in onPostExecute that decides
				// whether another page may follow.
				res = api.getFeedBackList(getUserId_2(), String.valueOf(pagenum), "11");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			try {
				// The footer is removed before each result is handled, so it comes back only when
				// a full page arrives.
				if (adapter != null) {
					if (listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(list_footer);
					}
				}
				
				// Success means res_code "0". A null result, which a thrown request produces, or
				// any other code switches to the reload view.
				if(result!=null&&"0".equals(result.get("res_code"))){
					reloadLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					List<Map<String, Object>> resultList = (List<Map<String, Object>>) result.get("feed_back_list");
					
					// An empty successful page leaves locked, temp and the adapter as they were.
					if (resultList != null && resultList.size() > 0) {
						// A page of 11 or more rows keeps paging open and shows the footer; a page
						// of 7 sets locked false, so further scrolls load nothing.
						if (resultList != null && resultList.size() >= Integer.parseInt("11")) {
							listView.addFooterView(list_footer);
							locked = true;
						} else {
							locked = false;
						}
						// 合并两个结果集合
						temp.addAll(resultList);
						if (adapter == null) {
							adapter = new FeedBackAdapter();
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} 
				}else{
					reloadLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					// Spins the reload icon around its own center, one full turn every 500 ms at
					// constant speed, until the view is replaced.
					RotateAnimation ra= new RotateAnimation(360f,0f,  
				      Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);  
				      ra.setRepeatCount(Animation.INFINITE);  //一直重复
				      ra.setDuration(500);  
				    LinearInterpolator lin = new LinearInterpolator();  //插值器
				      ra.setInterpolator(lin);  
				     reloadImage.startAnimation(ra);
					 // The click listener is set again on every failure, replacing the previous
					 // one.
					 reloadLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Resets paging so the next request asks for page 1. Rows already held
							// in temp are cleared.
							pagenum=0;
							temp.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
								new AsyGetList().execute("");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	private class FeedBackAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return temp.size();
		}

		@Override
		public Object getItem(int position) {
			return temp.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are read by position from temp. Recycled views reuse their ViewHolder so the
			// child lookups happen only once per inflated row.
			Map<String, Object> feedBackMap = temp.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.feedback_list_item_layout, null);
				holder = new ViewHolder();
				
				holder.msgTv 		= (TextView) convertView.findViewById(R.id.msg_content_tv);
				holder.msgTimeTv         = (TextView) convertView.findViewById(R.id.msg_time_tv);
				
				//把容器包含部件显示对象放在viewHolder
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String nick;
			// A row with a non-blank MOBILE value is shown as the user's own message; otherwise it
			// is shown as a staff reply. The label and the text color are chosen together.
			if(StringUtils.isNotBlank(StringHelper.toString(feedBackMap.get("MOBILE")))){
				nick = "我：";
				holder.msgTv.setTextColor(getResources().getColor(R.color.app_title_color));
			}else{
				nick = "客服回复：";
				holder.msgTv.setTextColor(getResources().getColor(R.color.nav_selected_color));
			}
			// The label chosen above is put in front of the message text, so the row reads as
			// label plus content.
			String content = StringHelper.convertToString(feedBackMap.get("BACK_CONTENT"));
			content = nick+content;
			holder.msgTimeTv.setText(StringHelper.convertToString(feedBackMap.get("BACK_TIME")));
			holder.msgTv.setText(content);
			
			return convertView;
		}
		
		private class ViewHolder {
			public TextView msgTv,msgTimeTv;
		}
	}
}
