/*
 * Shows the signed-in user's comments as a paged list. onCreateView fills the static emoji lists,
 * wires up the list view and starts GetTradeListAsync. Each request sends the CREATE_TIME of the
 * last loaded row as a cursor, appends the returned rows to commentList, and then creates
 * CommentAdapter or refreshes it. Scrolling to the end while loadFlag is true fetches the next
 * page. In each row, emoji codes become img tags, and Html.fromHtml turns those tags into drawable
 * resources through an ImageGetter.
 */
package com.bribetor.icity.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.model.IndexNewsNew;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

public class CommentsMyListFragment extends Fragment {
	private BaseActivity context;
	// 我的评论列表视图
	private ListView commentsListView;
	// 为空时显示视图
	private TextView emptyView;
	// 我的评论列表适配器
	private CommentAdapter adapter;
	/**
	 * Rows are kept in the order the server sent them. The adapter reads this list directly, and
	 * the last row's CREATE_TIME is the cursor for the next page, so rows must not be reordered or
	 * removed.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	// 底部加载动画视图
	private View footView;
	// 是否有更多数据标识
	private boolean loadFlag = true;

	/**
	 * A matching nickname has 11 digits and starts with 1, so the mask keeps its first three and
	 * last four, e.g. 13912345678 becomes 139****5678.
	 */
	private static final String REGEX = "^1[3|4|5|7|8][0-9]\\d{8}$";
	/**
	 * Static, so every instance shares it. initInputData clears and refills it each time a view is
	 * created, and msgConvert reads it to match both the old and the new emoji codes.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	public static List<Expression> expressionNewList  = new ArrayList<Expression>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_comments_list_layout,
				container, false);
		context = (BaseActivity) getActivity();
		initInputData();
		initView(view);
		// 获取我的评论列表
		new GetTradeListAsync().execute();
		return view;
	}


	/**
	 * The Cache lists are built once and reused. The static lists are cleared before they are
	 * refilled, so creating the fragment again does not duplicate entries; the fallback at the end
	 * rebuilds directly if both cached lists were empty.
	 */
	private void initInputData() {
		// 读取缓存的表情列表
		if (Cache.FACE_LIST == null) {
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		if(Cache.FACE_NEW_LIST==null){
			Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
		}
		expressionList.clear();
		expressionNewList.clear();
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);
		expressionNewList.addAll(Cache.FACE_NEW_LIST);
		if(expressionList==null||expressionList.size()==0){
			expressionList.addAll(InitExpression.initExpression());
			expressionList.addAll(InitNewExpression.initNewExpression());
		}
	}


	/**
	 * 初始化视图上的控件
	 * 
	 * @param
	 * 
	 *            各视图对象
	 */
	private void initView(View view) {
		commentsListView = (ListView) view.findViewById(R.id.comment_list_view);
		// 初始化视图
		emptyView = (TextView) view.findViewById(R.id.empty);
		// 获取底部航布局
		footView = LayoutInflater.from(context).inflate(R.layout.list_footer,
				null);
		// 把显示为空视图控件添加到适配器视图
		commentsListView.setEmptyView(emptyView);
		// 为适配器视图添加滚动监听器
		commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is the idle state, so the end-of-list check runs only when scrolling stops.
				// getCount includes the footer, so with 11 rows plus the footer the count is 12,
				// and loading starts once position 11 is visible. loadFlag blocks a second request
				// while one is running.
				if (scrollState == 0) {
					// 得到最后一个可见的Item的位置
					int lastItemPosition = view.getLastVisiblePosition();
					// 所有item的数量
					int adapterCount = view.getCount() - 1;
					if (lastItemPosition >= adapterCount && loadFlag) {
						new GetTradeListAsync().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// 设置列表监听器
		commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				// Positions past the data rows belong to the footer view, which has no comment to
				// open.
				if (position >= commentList.size()) {
					return;
				}
				Intent intent = new Intent(context,
						MyCommentDetailActivity.class);
				// 将评论编号传递过去
				intent.putExtra(
						"comment_id",
						StringHelper.convertToString(commentList.get(position)
								.get("INU_COMMENT_ID")));
				startActivity(intent);
			}
		});
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads commentList by position itself, so nothing in this file uses getItem
			// or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows reuse the ViewHolder kept in the view's tag, which avoids repeated
			// findViewById calls.
			ViewHolder holder = null;
			View view = convertView;
			final Map<String, Object> commentMap = commentList.get(position);
			if (view == null) {
				view = View.inflate(context,
						R.layout.item_my_comments_layout, null);
				holder = new ViewHolder();
				holder.headView = (ImageView) view
						.findViewById(R.id.user_head_img);
				holder.nickName = (TextView) view.findViewById(R.id.user_nick_tv);
				holder.time = (TextView) view.findViewById(R.id.comment_time_tv);
				holder.content = (TextView) view.findViewById(R.id.comment_content_tv);
				holder.commentInfoTv = (TextView) view.findViewById(R.id.my_comment_info);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// 设置用户头像
			holder.headView.setBackgroundResource(R.drawable.head_default);
			String userNick =StringHelper.convertToString(commentMap.get("USER_NAKE"));
			// Only nicknames that match REGEX are masked; any other nickname is shown as it is.
			if(userNick!=null){
				// 昵称为手机号时隐藏中间四位
				boolean matches = Pattern.matches(REGEX, userNick);
				if(matches){
					userNick=userNick.substring(0, 3)+"****"+userNick.substring(userNick.length()-4);
				}
			}
			holder.nickName.setText(userNick);
			// 设置评论时间
			holder.time.setText(StringHelper.convertToString(commentMap
					.get("CREATE_TIME")));
			//文本中的表情
			String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(commentMap.get("CONTENT"))));
			Spanned result = Html.fromHtml(content, imageGetterResource, null);
			holder.content.setText(result);
			
			//我的评论文本表情
			String comment = msgConvert(replaceSpaceToCode(StringHelper.convertToString(commentMap.get("MY_COMMENT_CONTENT"))));
			// The string resource is formatted with the already-converted comment, and the result
			// is then parsed as HTML, so the emoji tags become images.
			String commentInfo = context.getResources().getString(
					R.string.my_comment_info_txt, comment);
			Spanned commentInfoResult = Html.fromHtml(commentInfo, imageGetterResource, null);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(commentInfoResult);
			holder.commentInfoTv.setText(ssb);
			
			// A blank URL loads the default photo instead, with the same circular crop, so each
			// row has the same look.
			String headUrls = StringHelper.convertToString(commentMap.get("HEAD_IMG"));
			if(StringUtils.isNotBlank(headUrls)){
				Glide.with(context)
				.load(headUrls)
				.placeholder(R.drawable.default_photo)
				.error(R.drawable.default_photo)
				.bitmapTransform(new CropCircleTransformation(context))
				.crossFade(500)
				.into(holder.headView);
			}else{
				Glide.with(context)
				.load(R.drawable.default_photo)
				.bitmapTransform(new CropCircleTransformation(context))
				.crossFade(500)
				.into(holder.headView);
			}
			

			return view;
		}
		
		/**
		 * The instance initializer runs when the adapter is built, which happens in onPostExecute
		 * after onCreateView has set context.
		 */
		private int expression_wh = -1;

		{
			expression_wh = (int) context.getResources().getDimension(R.dimen.chat_expression_wh);
		}
		
		final Html.ImageGetter   imageGetterResource = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				// source is the drawable id that msgConvert wrote into the img tag. Any
				// non-numeric source makes parseInt throw. The bounds give a square of
				// expression_wh pixels.
				int rId = Integer.parseInt(source);
				Drawable drawable = context.getResources().getDrawable(rId);
				drawable.setBounds(0, 0, expression_wh, expression_wh);
				return drawable;
			}
		};
		/**
		 * <p>
		 * 说明：将\n和空格转换为&lt;br/&gt;和&amp;nbsp;
		 * </p>
		 * 
		 * @param str
		 * @return
		 */
		private String replaceSpaceToCode(String str) {
			// Blank input returns an empty string, so msgConvert never receives null.
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				// Encoding must come before the &nbsp; and <br/> substitutions, otherwise those
				// would be escaped too. It also keeps user text from being read as tags by
				// Html.fromHtml.
				rt = TextUtils.htmlEncode(str).replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}
		// 将表情编码替换为图片标签
		private String msgConvert(String content){
			// Every occurrence of each code is replaced, in list order. A code that contains
			// another code must come earlier in the list, or the shorter code would be replaced
			// inside it first.
			for(int i=0;i<expressionList.size();i++){
				content=content.replace(
						TextUtils.htmlEncode(expressionList.get(i).code),
						"<img src=\"" + expressionList.get(i).drableId + "\" />"
				);
			}
			return content;
		}
		
		 /**
		  * Draws linked text in a fixed colour with no underline. A click builds an IndexNewsNew
		  * from the row's NEWS_ID and NEWS_TYPE and opens it through the hosting activity.
		  */
		 private final class TextSpanClick extends ClickableSpan{
		  	 
		        private boolean status;
		        private Map<String, Object> commentMap;
		        public TextSpanClick(boolean status,Map<String, Object> commentMap){
		        	this.status = status;
		        	this.commentMap = commentMap;
		             
		        }
		       
		               @Override
		        public void updateDrawState(TextPaint ds) {
		            super.updateDrawState(ds);
		            ds.setUnderlineText(false);
		            ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
		        }
		       
		        @Override
		        public void onClick(View v) {
		        	String newsId = StringHelper.convertToString(commentMap.get("NEWS_ID"));
					String newsType = StringHelper.convertToString(commentMap.get("NEWS_TYPE"));
					IndexNewsNew newsNew = new IndexNewsNew();
					newsNew.setNewsType(newsType);
					newsNew.setId(newsId);
		            context.openNewsDescNew(context, newsNew, "", "");
		        }
		 
		    }
		private class ViewHolder {
			ImageView headView;
			TextView nickName;
			TextView commentInfoTv;
			TextView time;
			TextView content;
		}
	}

	// 获取我的评论列表
	private class GetTradeListAsync extends
			AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing the flag here stops the scroll listener from starting another request
			// before this one finishes.
			loadFlag = false;

			// 开启初始进度条
			context.startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			IcityDataApi api = new IcityDataApi();
			// An empty maxDate asks for the first page. Otherwise the oldest loaded row's
			// CREATE_TIME continues from there.
			String maxDate = "";
			if(commentList!=null&&commentList.size()>0){
				maxDate = StringHelper.convertToString(commentList.get(
						commentList.size() - 1).get("CREATE_TIME"));
			}
			Map<String, Object> result = null;
			// Any exception leaves result null. onPostExecute treats null like an empty response
			// and turns loading back on.
			try {
				result = api.getMyCommentList(
						"11",
						context.getUserId_2(),
						context.getUserAccount(),
						maxDate,"getCommentMy");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			context.dismissLoadingDialog();
			// The footer is removed before each result is handled and added back only after a full
			// page, so the list has at most one footer.
			if (adapter != null) {
				// 在加载数据前移除底部航布局(如果没有添加，则不会移除)
				if (commentsListView.getFooterViewsCount() > 0) {
					commentsListView.removeFooterView(footView);
				}
			}
			if (result != null && !result.isEmpty()) {
				String code = StringHelper.convertToString(result
						.get("res_code"));
				String msg = StringHelper
						.convertToString(result.get("res_msg"));
				if ("0".equals(code)) {
					// 加载数据
					List<Map<String, Object>> listResult = (List<Map<String, Object>>) result
							.get("comment_my");
					// The page size matches the "11" sent in the request. Fewer rows mean the end
					// was reached, so the footer stays off and scrolling stops loading. On the
					// first load the footer is added before setAdapter.
					if (listResult != null && Integer.parseInt("11") <= listResult.size()) {
						commentsListView.addFooterView(footView);
						loadFlag = true;
					} else {
						loadFlag = false;
					}
					if (listResult != null && listResult.size() > 0) {
						commentList.addAll(listResult);
						if (adapter == null) {
							adapter = new CommentAdapter();
							commentsListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// If res_code is not "0", res_msg is shown. loadFlag stays false, so scrolling
					// loads no more pages.
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				// A null or empty response re-enables loading, so the next scroll to the end tries
				// the same cursor again.
				loadFlag = true;
			}
		}
	}
}
