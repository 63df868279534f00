/*
 * Shows a two-pane browser of circles: a left list of categories and a right list of the circles
 * in the selected category. onCreate sets up the views, then loadClassData fetches the categories,
 * fills the left adapter and refreshes the right pane with the first category. Tapping a category
 * clears the right list and calls loadCircleListData with REFRESH. Scrolling near the end of the
 * right list calls it with LOAD. The shared fields pageNum, loading, loadFlag, loadclassId and
 * requestSeq coordinate paging, and requestSeq makes replies for a category the user has left get
 * dropped.
 */
package com.bribetor.icity.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.basic.icityrequest.IcityClient;
import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有圈子
 * 
 */
public class CircleAllActivity extends BaseActivity {

	/**
	 * classRv holds the categories on the left, circleRv the circles on the right; both are found
	 * in initRecyclerView before any data arrives.
	 */
	private RecyclerView classRv, circleRv;
	
	/** 搜索布局 */
	private RelativeLayout searchBtn;
	private ImageView searcchImg;
	private TextView center_title;
	
	/**
	 * The activity itself, used by the listeners and inner adapters to start activities and
	 * resolve colors.
	 */
	private BaseActivity context;
	
	/**
	 * Category rows from the server; the left adapter reads "NAME" for display and the click
	 * handler reads "CATEGORY_KEY" for the request.
	 */
	private List<Map<String, Object>> leftList = new ArrayList<>();
	/**
	 * Circle rows shared by reference with the right adapter, so clearing or appending here
	 * followed by notifyDataSetChanged is how the right pane changes.
	 */
	private List<Map<String, Object>> rightList = new ArrayList<>();
	
	/**左侧选中position*/
	private int oldLeftPosition = 0;
	
	/**
	 * With 20 rows loaded, a last visible position of 14 gives 20 < 20, which is false; position
	 * 15 gives 20 < 21, which starts a load.
	 */
	public static final int VISIBLE_THRESHOLD = 6;
	/**
	 * Set while a page request is in flight so the scroll listener does not send a second one.
	 */
	private Boolean loading = false;// 是否正在加载标志
	private boolean loadFlag = true;// 是否继续加载更多标志
	/**
	 * Next page to request; REFRESH resets it to 1 and only a successful reply advances it.
	 */
	private int pageNum=1;//分页请求页数，默认第一页
	/** Raised on each REFRESH so replies to requests for an earlier category are ignored. */
	private int requestSeq = 0;
	

	
	
	/**
	 * Created lazily on the first non-empty reply and afterwards only notified.
	 */
	private RightRecyclerAdapter rightRecyclerAdapter;
	private LeftRecyclerAdapter leftRecyclerAdapter;
	
	/** 刷新数据 */
	private static final String REFRESH = "1";
	/** 加载更多 */
	private static final String LOAD = "2";
	
	/** 圈子分类*/
	private String loadclassId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_all);
		// Turns off the base class's swipe-back gesture for this screen.
		getSwipeBackLayout().setEnableGesture(false);
		context = this;
		initView();
		// Runs after initView because its callbacks set adapters on classRv and circleRv.
		loadClassData();
		
	}

	private void initView() {
		
		initTopView();
		
		initSearchView();

		initRecyclerView();
		
	}

	private void initTopView() {
		// 标题设置
		center_title = (TextView) findViewById(R.id.center_title);
		center_title.setText("所有圈子");

	}

	/**
	 * 搜索view
	 */
	private void initSearchView() {
		searchBtn = (RelativeLayout) findViewById(R.id.search_btn);
		searcchImg = (ImageView) findViewById(R.id.searcch_img);
		// The search row opens CircleSearchActivity; nothing is passed in the Intent.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(context, CircleSearchActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * 初始化recyclerview list
	 */
	private void initRecyclerView() {

		initRightRecyclerView();
		initLeftRecyclerView();

	}
	
	private void initLeftRecyclerView() {
		classRv=(RecyclerView) findViewById(R.id.class_rv);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		classRv.setLayoutManager(linearLayoutManager);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
	}


	private void initRightRecyclerView() {
		circleRv=(RecyclerView) findViewById(R.id.circle_rv);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		circleRv.setLayoutManager(linearLayoutManager);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		// Paging trigger for the right list; it is re-evaluated on every scroll event, so the
		// flags below are what prevent repeated requests.
		circleRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx,
					int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
						.getLayoutManager();
				int totalItemCount = linearLayoutManager
						.getItemCount();
				int lastVisibleItem = linearLayoutManager
						.findLastVisibleItemPosition();
				// Requests the next page only when more pages may exist, no request is running and
				// the last visible row is within VISIBLE_THRESHOLD of the end.
				if (loadFlag
						&& !loading
						&& totalItemCount < lastVisibleItem
								+ VISIBLE_THRESHOLD) {
					// 正在装入
					loading = true;
					// Passes loadclassId, the category set by the last REFRESH, so further pages
					// stay in the same category.
					loadCircleListData(loadclassId, LOAD);
					Log.e("getAllRecommendCircle", "LOAD MORE");
				}
			}
		});
		
	}

	/**
	 * 圈子分类获取
	 */
	private void loadClassData() {
		// Fetches the categories once; an empty or missing "data" list leaves both panes empty and
		// sends no circle request.
		IcityClient.getInstance().getAllCommunityClass(getUserId_2(), getUserAccount(), getAreaCode(),
				new MapResponseCallBack() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Map resMap) {
						List<Map<String, Object>> list = (List<Map<String, Object>>) resMap
								.get("data");
						Log.e("getAllCommunityClass", String.valueOf(list));
						if (list != null && list.size() > 0) {
							//初始化recyclerview
							leftList.addAll(list);
							// addAll appends to leftList, so the adapter is built and wired only
							// the first time, and later replies just notify it.
							if (leftRecyclerAdapter == null) {
								leftRecyclerAdapter = new LeftRecyclerAdapter(
										context, leftList);
								leftRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(int position) {
										// notifyDataSetChanged only schedules a rebind, and by the
										// time it runs the row's click handler has stored the new
										// oldLeftPosition, so the highlight moves to the tapped
										// row.
										leftRecyclerAdapter.notifyDataSetChanged();
										// Empties the right pane at once so circles of the
										// previous category are not shown while the new page
										// loads.
										rightList.clear();
										if (rightRecyclerAdapter != null) {
											rightRecyclerAdapter.notifyDataSetChanged();
										}
										loadCircleListData(StringHelper.convertToString(leftList.get(position).get("CATEGORY_KEY")), REFRESH);
									}
								});
								classRv.setAdapter(leftRecyclerAdapter);

							} else {
								leftRecyclerAdapter.notifyDataSetChanged();
							}
							
							// oldLeftPosition starts at 0, so the first row is both highlighted
							// and the category that is loaded.
							loadCircleListData(StringHelper.convertToString(leftList.get(0).get("CATEGORY_KEY")), REFRESH);
						}
					}

					@Override
					public void onFail(String msg) {
						// Failure shows a toast and onError does nothing, so the category list
						// stays empty with no retry.
						Toast.makeText(activity,
								"数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(Throwable throwable) {

					}

					@Override
					public void onResponse(Map responseMap) {

					}
				});
		
	}
	
	/**
	 * 加载圈子列表
	 * 
	 * @param classId
	 * @param loadType
	 *            REFRESH 刷新数据; LOAD 加载更多
	 */
	private void loadCircleListData(String classId, String loadType) {
		
		// REFRESH starts a new category: page 1, paging enabled, any running load forgotten, and a
		// new sequence number so older replies are ignored.
		if (loadType.equals(REFRESH)) {
			pageNum=1;
			loadFlag = true;
			loading = false;
			loadclassId = classId;
			requestSeq++;
		}
		// The number captured here is compared in the callbacks with the current requestSeq; a
		// LOAD reuses the number of its category's REFRESH.
		final int seq = requestSeq;
		IcityClient.getInstance().getCommunityByClassId(getUserId_2(),
				getUserAccount(), getAreaCode(), loadclassId, pageNum + "",
				Configuration.getPageSize() + "", new MapResponseCallBack() {

					@Override
					public void onStart() {
						// Marks a request as running for the REFRESH path too, which does not set
						// the flag itself.
						loading = true;
					}

					@Override
					public void onSuccess(Map resMap) {
						// A reply from an earlier category is dropped without touching the list or
						// paging state.
						if (seq != requestSeq) {
							return;
						}
						List<Map<String, Object>> list = (List<Map<String, Object>>) resMap
								.get("data");
						Log.e("getCommunityByClassId", String.valueOf(list));
						if (list!=null && list.size()>0) {
							// Page 1 replaces the list, later pages append to it.
							if (pageNum==1) {
								rightList.clear();
							}
							rightList.addAll(list);
							if (rightRecyclerAdapter == null) {
								rightRecyclerAdapter = new RightRecyclerAdapter(context, rightList);
								circleRv.setAdapter(rightRecyclerAdapter);
							} else {
								rightRecyclerAdapter.notifyDataSetChanged();
							}
							
						}
						// A full page means more may follow: with a page size of 10, a reply of 10
						// rows keeps paging on, 7 rows or a null list turns it off.
						if (list!=null && list.size()>=Configuration.getPageSize()) {
							// 可以加载更多的时候
							loadFlag = true;
						} else {
							// 数据源长度不等于请求长度后，标记不可以加载更多
							loadFlag = false;
						}
						loading = false;
						// Advanced only on success, so after a failed LOAD the next scroll asks
						// for the same page again.
						pageNum++;//页码自增
					}

					@Override
					public void onFail(String msg) {
						// The toast is shown for any failed reply, but only the current category's
						// reply clears the loading flag.
						if (seq == requestSeq) {
							loading = false;
						}
						Toast.makeText(activity,
								"数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(Throwable throwable) {
						// Stale errors are ignored entirely; a current one clears loading so
						// scrolling can retry.
						if (seq != requestSeq) {
							return;
						}
						loading = false;
						Toast.makeText(activity,
								"数据获取失败，请联系管理员!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(Map responseMap) {

					}
				});

	}
	
	/**
	 * 填充左侧recyclerview数据
	 */
	private void fillLeftTestData() {

		// Builds seventeen category rows that carry only the "NAME" key and appends them to
		// leftList.
		Map<String, Object> map1 = new HashMap<>();
		map1.put("NAME", "分类1");

		Map<String, Object> map2 = new HashMap<>();
		map2.put("NAME", "分类2");

		Map<String, Object> map3 = new HashMap<>();
		map3.put("NAME", "分类3");

		Map<String, Object> map4 = new HashMap<>();
		map4.put("NAME", "分类4");

		Map<String, Object> map5 = new HashMap<>();
		map5.put("NAME", "分类5");

		Map<String, Object> map6 = new HashMap<>();
		map6.put("NAME", "分类6");

		Map<String, Object> map7 = new HashMap<>();
		map7.put("NAME", "分类7");

		Map<String, Object> map8 = new HashMap<>();
		map8.put("NAME", "分类8");

		Map<String, Object> map9 = new HashMap<>();
		map9.put("NAME", "分类9");

		Map<String, Object> map10 = new HashMap<>();
		map10.put("NAME", "分类10");

		Map<String, Object> map11 = new HashMap<>();
		map11.put("NAME", "分类11");

		Map<String, Object> map12 = new HashMap<>();
		map12.put("NAME", "分类12");

		Map<String, Object> map13 = new HashMap<>();
		map13.put("NAME", "分类3");

		Map<String, Object> map14 = new HashMap<>();
		map14.put("NAME", "分类14");

		Map<String, Object> map15 = new HashMap<>();
		map15.put("NAME", "分类15");

		Map<String, Object> map16 = new HashMap<>();
		map16.put("NAME", "分类16");

		Map<String, Object> map17 = new HashMap<>();
		map17.put("NAME", "分类17");

		leftList.add(map1);
		leftList.add(map2);
		leftList.add(map3);
		leftList.add(map4);
		leftList.add(map5);
		leftList.add(map6);
		leftList.add(map7);
		leftList.add(map8);
		leftList.add(map9);
		leftList.add(map10);
		leftList.add(map11);
		leftList.add(map12);
		leftList.add(map13);
		leftList.add(map14);
		leftList.add(map15);
		leftList.add(map16);
		leftList.add(map17);

	}

	/**
	 * 填充右侧recyclerview数据
	 */
	private void fillRightTestData() {

		// Builds eight circle rows and appends all of them three times, giving 24 rows that share
		// eight map objects.
		Map<String, Object> map1 = new HashMap<>();
		map1.put("COMMUNITY_NAME", "圈子1");
		map1.put("COMMUNITY_IMG",
				"http://img4.cache.netease.com/photo/0003/2017-05-18/CKMC9VT100AJ0003.jpg");
		map1.put("COMMUNITY_DESC", "圈子描述哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈啊哈");
		map1.put("ren", "120");
		map1.put("paper", "1200");

		Map<String, Object> map2 = new HashMap<>();
		map2.put("COMMUNITY_NAME", "圈子2");
		map2.put("COMMUNITY_IMG",
				"http://img2.cache.netease.com/photo/0001/2017-04-14/CI067A4019BR0001.jpg");
		map2.put("COMMUNITY_DESC", "圈子描述123456789");
		map2.put("ren", "220");
		map2.put("paper", "2200");

		Map<String, Object> map3 = new HashMap<>();
		map3.put("COMMUNITY_NAME", "圈子3");
		map3.put("COMMUNITY_IMG",
				"http://img6.cache.netease.com/photo/0001/2017-04-14/CI06741D19BR0001.jpg");
		map3.put("COMMUNITY_DESC",
				"圈子描述代缴费拉第三款冷风机阿斯兰的家乐福静安寺来得快冷风机啊试了雕刻机费拉就是两地分居拉升的六块腹肌爱神的箭发拉进来");
		map3.put("ren", "320");
		map3.put("paper", "3200");

		Map<String, Object> map4 = new HashMap<>();
		map4.put("COMMUNITY_NAME", "圈子4");
		map4.put("COMMUNITY_IMG",
				"http://img3.cache.netease.com/photo/0001/2017-04-14/CI067SKV19BR0001.jpg");
		map4.put("COMMUNITY_DESC", "圈子描述098765432");
		map4.put("ren", "420");
		map4.put("paper", "4200");

		Map<String, Object> map5 = new HashMap<>();
		map5.put("COMMUNITY_NAME", "圈子5");
		map5.put("COMMUNITY_IMG",
				"http://img6.cache.netease.com/photo/0001/2017-04-14/CI06781519BR0001.jpg");
		map5.put("COMMUNITY_DESC", "圈子描述哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈哈啊哈");
		map5.put("ren", "520");
		map5.put("paper", "5200");

		Map<String, Object> map6 = new HashMap<>();
		map6.put("COMMUNITY_NAME", "圈子6");
		map6.put("COMMUNITY_IMG",
				"http://img4.cache.netease.com/photo/0001/2017-04-14/CI066SSC19BR0001.jpg");
		map6.put("COMMUNITY_DESC", "圈子描述123456789");
		map6.put("ren", "620");
		map6.put("paper", "6200");

		Map<String, Object> map7 = new HashMap<>();
		map7.put("COMMUNITY_NAME", "圈子7");
		map7.put("COMMUNITY_IMG",
				"http://img3.cache.netease.com/photo/0001/2017-04-14/CI067J5A19BR0001.jpg");
		map7.put("COMMUNITY_DESC",
				"圈子描述代缴费拉第三款冷风机阿斯兰的家乐福静安寺来得快冷风机啊试了雕刻机费拉就是两地分居拉升的六块腹肌爱神的箭发拉进来");
		map7.put("ren", "720");
		map7.put("paper", "7200");

		Map<String, Object> map8 = new HashMap<>();
		map8.put("COMMUNITY_NAME", "圈子8");
		map8.put("COMMUNITY_IMG",
				"http://img3.cache.netease.com/photo/0001/2017-04-14/CI07UCI619BR0001.jpg");
		map8.put("COMMUNITY_DESC", "圈子描述098765432");
		map8.put("ren", "820");
		map8.put("paper", "8200");

		rightList.add(map1);
		rightList.add(map2);
		rightList.add(map3);
		rightList.add(map4);
		rightList.add(map5);
		rightList.add(map6);
		rightList.add(map7);
		rightList.add(map8);

		rightList.add(map1);
		rightList.add(map2);
		rightList.add(map3);
		rightList.add(map4);
		rightList.add(map5);
		rightList.add(map6);
		rightList.add(map7);
		rightList.add(map8);

		rightList.add(map1);
		rightList.add(map2);
		rightList.add(map3);
		rightList.add(map4);
		rightList.add(map5);
		rightList.add(map6);
		rightList.add(map7);
		rightList.add(map8);

	}

	/**
	 * 右侧adapter
	 */
	public class RightRecyclerAdapter extends
			RecyclerView.Adapter<RightRecyclerAdapter.MyViewHolder> {

		/**
		 * The list passed in is kept by reference, not copied, so the activity's changes to
		 * rightList show after a notify.
		 */
		private Context mContext;
		private LayoutInflater inflater;
		private List<Map<String, Object>> mDatas;

		public RightRecyclerAdapter(Context context,
				List<Map<String, Object>> datas) {
			this.mContext = context;
			mDatas = datas;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder,
				final int position) {

			final Map<String, Object> map = mDatas.get(position);
			holder.circleName.setText(StringHelper
					.convertToString(map.get("COMMUNITY_NAME")));
			
			String circleImg=StringHelper.convertToString(map
					.get("COMMUNITY_IMG"));
			// An empty image value falls back to the bundled default drawable; otherwise Glide
			// loads the value as given.
			if ("".equals(circleImg)) {
				Glide.with(mContext).load(R.drawable.default_image).into(holder.circleImg);
			}else {
				Glide.with(mContext).load(circleImg).into(holder.circleImg);
			}
			
			// Joins the two counts with fixed text, for example USER_COUNT 120 and ARTICLE_COUNT
			// 1200 give "120人·1200条内容".
			String desc=StringHelper
					.convertToString(map.get("USER_COUNT"))+"人·"+StringHelper
					.convertToString(map.get("ARTICLE_COUNT"))+"条内容";
			holder.circleDesc.setText(desc);

			// A tap opens CircleContentListActivity with the circle's COMMUNITY_INFO_KEY as "key"
			// and its name as "name".
			holder.frame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 按圈子信息key跳转文章列表
					Intent intent = new Intent();
					intent.setClass(context,
							CircleContentListActivity.class);
					intent.putExtra("key",
							StringHelper.convertToString(map.get("COMMUNITY_INFO_KEY")));
					intent.putExtra("name",
							StringHelper.convertToString(map.get("COMMUNITY_NAME")));
					startActivity(intent);
					
				}
			});

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// attachToRoot is false because RecyclerView attaches the row itself while still
			// applying the parent's layout params.
			View view = inflater.inflate(
					R.layout.item_circle_summary_list_layout, parent,
					false);
			MyViewHolder viewHolder = new MyViewHolder(view);
			return viewHolder;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout frame;
			ImageView circleImg;
			TextView circleName, circleDesc;

			public MyViewHolder(View view) {
				super(view);
				frame = (RelativeLayout) view.findViewById(R.id.frame);
				circleImg = (ImageView) view.findViewById(R.id.circle_img);
				circleName = (TextView) view.findViewById(R.id.circle_name);
				circleDesc = (TextView) view.findViewById(R.id.circle_desc);

			}
		}

	}
	
	/**
	 * 左侧adapter
	 */
	public class LeftRecyclerAdapter extends
			RecyclerView.Adapter<LeftRecyclerAdapter.MyViewHolder> {

		private Context mContext;
		private LayoutInflater inflater;
		private List<Map<String, Object>> mDatas;
		/**
		 * Set by the activity right after the adapter is constructed; rows call it when their text
		 * is tapped.
		 */
		private OnItemClickListener onItemClickListener;
		
		public LeftRecyclerAdapter(Context context,
				List<Map<String, Object>> datas) {
			this.mContext = context;
			mDatas = datas;
			inflater = LayoutInflater.from(mContext);
		}
		
		public void setOnItemClickListener(
				OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		@Override
		public int getItemCount() {
			return mDatas.size();
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder,
				final int position) {

			Map<String, Object> map = mDatas.get(position);
			holder.class_name_tv.setText(StringHelper
					.convertToString(map.get("NAME")));
			holder.class_name_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before oldLeftPosition is updated, and the rebind it
					// requests sees the new value.
					onItemClickListener.onItemClick(position);
					oldLeftPosition=position;
				}
			});
			
			// The selected row gets a white background and every other row a light gray one; each
			// bind sets one or the other, so recycled rows never keep a stale highlight.
			if (oldLeftPosition == position) {
	    		holder.class_name_tv.setBackgroundColor(context.getResources().getColor(R.color.white));
			}else {
				holder.class_name_tv.setBackgroundColor(context.getResources().getColor(R.color.color_247_247_247));
			}

		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = inflater.inflate(R.layout.item_class_layout,
					parent, false);
			MyViewHolder viewHolder = new MyViewHolder(view);
			view.setTag(viewHolder);
			return viewHolder;
		}

		class MyViewHolder extends RecyclerView.ViewHolder {

			TextView class_name_tv;

			public MyViewHolder(View view) {
				super(view);
				class_name_tv = (TextView) view
						.findViewById(R.id.class_name_tv);

			}
		}

	}

	/**
	 * 自定义监听
	 */
	public interface OnItemClickListener {
		/**
		 * Receives the adapter position of the tapped category row; the activity's implementation
		 * reloads the right pane with that category.
		 */
		void onItemClick(int position);
	}



}
