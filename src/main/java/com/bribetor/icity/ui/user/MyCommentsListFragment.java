/*
 * Shows the user's own comments in a ListView, fetched in pages by GetMyCommentAsync. The first
 * page loads on creation, and later pages load when the list is scrolled to its end while loadFlag
 * allows it. Each fetch sends the last loaded comment's CREATE_TIME, appends the returned rows to
 * commentList, and then creates or refreshes CommentAdapter, which renders from that shared list.
 * A loading footer is attached only while the last page was full. Emoji codes in comment text
 * become inline images through the combined expression list.
 */
package com.bribetor.icity.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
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

import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.InitExpression;
import com.bribetor.icity.util.InitNewExpression;
import com.bribetor.icity.util.StringHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 我的跟帖第二页：我发表的评论（icity_my_comment，method "getMyComment"，列表在 "my_comment"），
 * 每条显示评论内容和所评新闻的标题，按最后一条的 CREATE_TIME 向下翻页；点一条进入评论详情。
 */
public class MyCommentsListFragment extends Fragment {

	/**
	 * A page that returns at least this many rows is treated as possibly followed by more.
	 */
	private static final int PAGE_SIZE = 11;

	private BaseActivity context;
	private ListView commentsListView;
	private View footView;
	private CommentAdapter adapter;
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	private List<Expression> expressionList = new ArrayList<Expression>();
	// 是否还有更多数据
	private boolean loadFlag = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_comments_list_layout, container, false);
		context = (BaseActivity) getActivity();
		// The shared expression lists are built once and reused through Cache. Both are merged
		// here, old ones first, for toHtml.
		if (Cache.FACE_LIST == null) {
			Cache.FACE_LIST = InitExpression.initExpression();
		}
		if (Cache.FACE_NEW_LIST == null) {
			Cache.FACE_NEW_LIST = InitNewExpression.initNewExpression();
		}
		expressionList.addAll(Cache.FACE_LIST);
		expressionList.addAll(Cache.FACE_NEW_LIST);

		commentsListView = (ListView) view.findViewById(R.id.comment_list_view);
		commentsListView.setEmptyView(view.findViewById(R.id.empty));
		footView = inflater.inflate(R.layout.list_footer, null);
		commentsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so reaching it counts as the end. loadFlag is
				// false while a fetch runs, so repeated idle events start no second task.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
						&& loadFlag) {
					new GetMyCommentAsync().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The footer row sits at position commentList.size(), so taps on it are ignored.
				if (position >= commentList.size()) {
					return;
				}
				Intent intent = new Intent(context, MyCommentDetailActivity.class);
				intent.putExtra("comment_id", StringHelper.convertToString(commentList.get(position).get("INU_COMMENT_ID")));
				startActivity(intent);
			}
		});
		new GetMyCommentAsync().execute();
		return view;
	}

	/**
	 * 评论里的表情编码换成图片
	 */
	private CharSequence toHtml(String text) {
		// The comment is HTML-escaped first so its own markup shows as text, and newlines become
		// line breaks.
		String content = TextUtils.htmlEncode(text).replace("\n", "<br/>");
		for (Expression e : expressionList) {
			// Codes are escaped the same way so they match the escaped content. Each code becomes
			// an img tag whose src is the drawable id.
			content = content.replace(TextUtils.htmlEncode(e.code), "<img src=\"" + e.drableId + "\" />");
		}
		final int wh = (int) getResources().getDimension(R.dimen.chat_expression_wh);
		return Html.fromHtml(content, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Reads the drawable id back from src and sizes every emoji to the same square.
				Drawable drawable = getResources().getDrawable(Integer.parseInt(source));
				drawable.setBounds(0, 0, wh, wh);
				return drawable;
			}
		}, null);
	}

	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_my_comments_layout, null);
				holder = new ViewHolder();
				holder.headView = (ImageView) convertView.findViewById(R.id.user_head_img);
				holder.nickName = (TextView) convertView.findViewById(R.id.user_nick_tv);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time_tv);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content_tv);
				holder.newsInfo = (TextView) convertView.findViewById(R.id.my_comment_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> commentMap = commentList.get(position);
			String nick = StringHelper.convertToString(commentMap.get("USER_NAKE"));
			// A blank nick, like a blank head image below, falls back to the signed-in user's own,
			// since these are the user's comments.
			holder.nickName.setText(StringHelper.isNotBlank(nick) ? nick : context.getUserNick());
			holder.time.setText(StringHelper.convertToString(commentMap.get("CREATE_TIME")));
			holder.content.setText(toHtml(StringHelper.convertToString(commentMap.get("CONTENT"))));
			holder.newsInfo.setText(getString(R.string.screens_app_my_comment_news,
					StringHelper.convertToString(commentMap.get("NEWS_TITLE"))));
			String head = StringHelper.convertToString(commentMap.get("HEAD_IMG"));
			if (StringHelper.isBlank(head)) {
				head = context.getHeadImg();
			}
			Glide.with(context).load(head).placeholder(R.drawable.default_photo).error(R.drawable.default_photo)
					.bitmapTransform(new CropCircleTransformation(context)).into(holder.headView);
			return convertView;
		}

		private class ViewHolder {
			ImageView headView;
			TextView nickName;
			TextView time;
			TextView content;
			TextView newsInfo;
		}
	}

	// 获取我的评论列表
	private class GetMyCommentAsync extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			// Cleared before the request so that no second fetch starts until onPostExecute
			// decides.
			loadFlag = false;
			context.startLoadingDialog(context, null);
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// 翻页以最后一条的 CREATE_TIME 为界
			String maxDate = "";
			// The first page sends an empty maxDate; later pages send the last row's CREATE_TIME.
			if (commentList.size() > 0) {
				maxDate = StringHelper.convertToString(commentList.get(commentList.size() - 1).get("CREATE_TIME"));
			}
			try {
				return new IcityDataApi().getMyCommentList("" + PAGE_SIZE, context.getUserId_2(), context.getUserAccount(),
						maxDate, "getMyComment");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception yields null, which onPostExecute treats as a failure that can be
			// retried.
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// A detached fragment skips all updates.
			if (getActivity() == null) {
				return;
			}
			context.dismissLoadingDialog();
			// The footer is removed on every result and re-added only for a full page, so it never
			// doubles.
			if (commentsListView.getFooterViewsCount() > 0) {
				commentsListView.removeFooterView(footView);
			}
			if (result == null || result.isEmpty()) {
				// 出错时允许下次滑到底部重试
				loadFlag = true;
				return;
			}
			if (!"0".equals(StringHelper.convertToString(result.get("res_code")))) {
				Toast.makeText(context, StringHelper.convertToString(result.get("res_msg")), Toast.LENGTH_SHORT).show();
				return;
			}
			List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("my_comment");
			// For example, 11 rows add the footer and allow another fetch, while 5 rows end
			// paging.
			if (list != null && list.size() >= PAGE_SIZE) {
				commentsListView.addFooterView(footView);
				loadFlag = true;
			} else {
				loadFlag = false;
			}
			if (list != null) {
				commentList.addAll(list);
			}
			// The adapter is created on the first successful result, so the empty view shows until
			// then.
			if (adapter == null) {
				adapter = new CommentAdapter();
				commentsListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
