package com.bribetor.icity.ui.merchant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.picselected.Bimp;
import com.bribetor.icity.util.DisplayUtil;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NoFocusableTextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MerchantDetailActivity extends BaseActivity {
	/**
	 * This list is static, so every adapter in the process shares the same emoji codes.
	 */
	public static List<Expression> expressionList = new ArrayList<Expression>();
	private BaseActivity context;
	private String count;
	private int screenWidth;// 屏幕的宽高用于控制九宫格图片的大小。
	private GridAdapter gridAdapter;
	ArrayList<String> compressArrayList = new ArrayList<String>();
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	
	private String reUserId = "";
	private String reUserNick = "";
	
	private List<Map<String, String>> userLikeList = new ArrayList<Map<String,String>>();
	
	private int mainCommPosition;
	private String path = "";

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One extra cell for the add-picture tile is kept while fewer than 3 images exist; at
			// 3 images the count is exactly 3.
			int count = compressArrayList.size();
			if (count < 3) {
				count += 1;
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Three square cells share the screen width minus 19dp; with a 1080 px screen and 19dp
			// converting to 57 px, each cell is (1080 - 57) / 3 = 341 px.
			int width = (screenWidth - DisplayUtil.dip2px(activity, 19f)) / 3;
			ViewGroup.LayoutParams para1 = holder.image.getLayoutParams();
			para1.height = width;
			para1.width = width;
			holder.image.setLayoutParams(para1);
			if (position == compressArrayList.size()) {
				Glide.with(context).load(R.drawable.news_add_pic_icon).crossFade(500).into(holder.image);
				if (position == 3) {
					holder.image.setVisibility(View.GONE);
				}
			} else
				{
				Glide.with(context).load(compressArrayList.get(position)).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).crossFade(500).into(holder.image);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * A Handler built without a Looper uses the creating thread's looper, so
		 * notifyDataSetChanged runs on that thread rather than on the worker thread in loading().
		 */
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case 1:
						gridAdapter.notifyDataSetChanged();
						break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Bimp.max is the index of the next entry of Bimp.drr to process; the worker takes one
		 * image per pass, advances max and posts message 1, and stops once max equals the list
		 * size.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							if (Bimp.max < Bimp.drr.size()) {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								if (!path.contains(".gif") && !path.contains(".GIF")) {
									String times = TimeHelper.getCurrentCompactTimeToMillisecond();
									String fileName = "pub_msg_" + times + "-";
									String fileNames = fileName + Bimp.max + ".jpg";
									String tempStr = newCompressImage(path, fileNames);
									if (StringUtils.isNotBlank(tempStr)) {
										compressArrayList.add(newCompressImage(tempStr, fileNames));
									}
								} else {
									// GIF paths are added as they are, without going through
									// newCompressImage.
									compressArrayList.add(path);
								}

								Bimp.max++;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}
					}
				}
			}).start();
		}
	}

	public class MerchantSubCommentAdapter extends BaseAdapter {

		private List<Map<String, Object>> subComments;
		private Html.ImageGetter imageGetterResource;
		private int mainPosition = 0;

		public MerchantSubCommentAdapter(List<Map<String, Object>> subComments, Html.ImageGetter imageGetterResource, int mainPosition) {
			this.subComments = subComments;
			this.imageGetterResource = imageGetterResource;
			this.mainPosition = mainPosition;
		}

		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				rt = str.replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}

		/**
		 * 信息显示转换
		 *
		 * @param content 原消息
		 * @return 转换后的消息
		 */
		private String msgConvert(String content) {

			for (int i = 0; i < expressionList.size(); i++) {
				// The src holds a drawable resource id; imageGetterResource parses it back with
				// Integer.parseInt, so the src must stay a plain number.
				content = content.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
			}
			return content;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows; getItem and getView assume the list is not null.
			return subComments == null ? 0 : subComments.size();
		}

		@Override
		public Object getItem(int position) {
			return subComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> comment = subComments.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_news_sub_comment_layout, null);
				viewHolder.commentUserNickTv = (TextView) convertView.findViewById(R.id.comment_user_nick_tv);
				viewHolder.commentReplyTv = (TextView) convertView.findViewById(R.id.comment_reply_tv);
				viewHolder.reCommentUserNickTv = (TextView) convertView.findViewById(R.id.recomment_user_nick_tv);
				viewHolder.recommentContentTv = (NoFocusableTextView) convertView.findViewById(R.id.recomment_content_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//获取昵称
			String userNick = StringHelper.convertToString(comment.get("USER_NAKE"));
			String reUserNick = StringHelper.convertToString(comment.get("RE_USER_NAKE"));
			// Spaces and newlines are escaped before emoji codes become img tags, so the spaces
			// inside the inserted tags are not turned into &nbsp; and the tags stay readable by
			// Html.fromHtml.
			String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(comment.get("COMMENT_CONTENT"))));
			String commState = StringHelper.convertToString(comment.get("STATE"));

			//处理昵称显示
			if (StringHelper.isNotBlank(userNick)) {
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			if (StringHelper.isNotBlank(reUserNick)) {
				reUserNick = StringHelper.hideMobileNumber(reUserNick);
			}

			// A blank nickname or blank content falls back to fixed text; a blank reUserNick is
			// left empty, so its span covers zero characters.
			if (StringHelper.isBlank(userNick)) {
				userNick = "喵星人";
			}
			if (StringHelper.isBlank(content)) {
				content = "回复内容被喵星人吃了";
			}

			SpannableString ss = new SpannableString(userNick + " 回复 " + reUserNick + ": ");
			//为部分文字设置颜色
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), 0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The second nickname starts 4 characters after the first because " 回复 " is a space,
			// two characters and a space; for userNick "ab" (length 2) and reUserNick "cde" the
			// colored range is 6 to 9.
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_80_140_230)), userNick.length() + 4, userNick.length() + reUserNick.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//为部分文字设置点击事件
			ss.setSpan(new TextSpanClick(true, comment), 0, userNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextSpanClick(false, comment), userNick.length() + 4, userNick.length() + reUserNick.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			//为评论赋值
			Spanned result = Html.fromHtml(content, imageGetterResource, null);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(ss);
			ssb.append(result);
			viewHolder.recommentContentTv.setText(ssb);
			viewHolder.recommentContentTv.setMovementMethod(NoFocusableTextView.LocalLinkMovementMethod.getInstance());

			//设置内容文字的颜色
			if ("00C".equals(commState) && isAdmin()) {
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_277_3_31));
			} else {
				viewHolder.recommentContentTv.setTextColor(getResources().getColor(R.color.color_102_102_102));
			}
			return convertView;
		}

		private final class TextSpanClick extends ClickableSpan {
			private boolean status;
			private Map<String, Object> comment;

			public TextSpanClick(boolean status, Map<String, Object> comment) {
				this.status = status;
				this.comment = comment;
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				String userId = StringHelper.convertToString(comment.get("USER_ID"));
				String reUserId = StringHelper.convertToString(comment.get("RE_USER_ID"));
				// status true colors the replying user's name, false the replied-to user's name; a
				// user whose id equals the fixed id gets nav_selected_color_new.
				if (status) {
					if ("40280893491cea9701492b89aef50028".equals(userId)) {
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					} else {
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				} else {
					if ("40280893491cea9701492b89aef50028".equals(reUserId)) {
						ds.setColor(context.getResources().getColor(R.color.nav_selected_color_new));
					} else {
						ds.setColor(context.getResources().getColor(R.color.color_80_140_230));
					}
				}
			}

			@Override
			public void onClick(View v) {
				// The reply target is taken from the clicked name, and mainCommPosition records
				// which main comment this sub-comment list belongs to.
				if (status) {
					setCommentData(StringHelper.convertToString(comment.get("RECOMMENT_ID")), StringHelper.convertToString(comment.get("USER_ID")), StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
					mainCommPosition = mainPosition;
				} else {
					setCommentData(StringHelper.convertToString(comment.get("RECOMMENT_ID")), StringHelper.convertToString(comment.get("RE_USER_ID")), StringHelper.convertToString(comment.get("RE_USER_NAKE")), "00B");
					showCommentInput(StringHelper.convertToString(comment.get("RE_USER_NAKE")));
					mainCommPosition = mainPosition;
				}
			}
		}

		private class ViewHolder {
			//评论用户昵称
			public TextView commentUserNickTv;
			//评论回复提示语
			public TextView commentReplyTv;
			//评论回复用户昵称
			public TextView reCommentUserNickTv;
			//评论内容
			public NoFocusableTextView recommentContentTv;
		}
	}
	
	private class CommentAdapter extends BaseAdapter {
        public CommentAdapter () {
			this.expression_wh = (int) getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
		}

		/**
		 * 原字符串内换行和空格转HTML格式（换行空格不显示的问题）
		 *
		 * @param str 原字符串
		 * @return 转换后的字符串
		 */
		private String replaceSpaceToCode(String str) {
			String rt = "";
			if (StringUtils.isNotBlank(str)) {
				rt = str.replace(" ", "&nbsp;").replace("\n", "<br/>");
			}
			return rt;
		}

		/**
		 * A null praiseList gives false; UserID must not be null.
		 */
		private boolean isUserPraisedThisComment(String UserID, List<Map<String, Object>> praiseList) {
			if (praiseList != null) {
				for (int i = 0; i < praiseList.size(); i++) {
					String tempid = StringHelper.convertToString(praiseList.get(i).get("USER_ID"));
					if (UserID.equals(tempid)) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Matches commId against the COM_ID values in userLikeList.
		 */
		private boolean isUserPraisedThisComment (String commId) {
			if (userLikeList.size()== 0) {
				return false;
			} else {
				for (int i = 0; i< userLikeList.size(); i++) {
					if (commId.equals(StringHelper.convertToString(userLikeList.get(i).get("COM_ID")))) {
						return true;
					}
				}
			}
			
			return false;
		}

		/**
		 * 拼装点赞人昵称
		 *
		 * @param praiseList 点赞人列表
		 * @return 拼装后的昵称
		 */
		private String reorganizePraiseNick(List<Map<String, Object>> praiseList) {
			// At most 10 nicknames are joined with "、", and "..." is added when there are more; 12
			// praises give 10 names plus "...". A blank nickname shows as "oo".
			String result = "";
			if (praiseList != null && praiseList.size() > 0) {
				String tempNick = StringHelper.convertToString(praiseList.get(0).get("USER_NICK"));
				if (StringHelper.isNotBlank(tempNick)) {
					tempNick = StringHelper.hideMobileNumber(tempNick);
				} else {
					tempNick = "oo";
				}
				result = tempNick;
				for (int i = 1; i < praiseList.size(); i++) {
					if (i < 10) {
						tempNick = StringHelper.convertToString(praiseList.get(i).get("USER_NICK"));
						if (StringHelper.isNotBlank(tempNick)) {
							tempNick = StringHelper.hideMobileNumber(tempNick);
						} else {
							tempNick = "oo";
						}
						result += "、";
						result += tempNick;
					} else {
						continue;
					}
				}
				if (praiseList.size() > 10) {
					result += "...";
				}
			}
			return result;
		}

		/**
		 * This initializer runs before the constructor body, so the -1 is always replaced by the
		 * chat_expression_wh dimension.
		 */
		int expression_wh = -1;
		/**
		 * 信息显示转换
		 *
		 * @param content 原消息
		 * @return 转换后的消息
		 */
		private String msgConvert(String content) {

			for (int i = 0; i < expressionList.size(); i++) {
				content = content.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
			}
			return content;
		}

		/**
		 * 显示表情
		 */
		final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// 根据id从资源文件中获取图片对象  
				int rId;
				// A src that is not a number, or an id with no resource, yields null for that
				// image.
				try {
					rId = Integer.parseInt(source);
				} catch (NumberFormatException e) {
					return null;
				}
				Drawable drawable;
				try {
					drawable = getApplicationContext().getResources().getDrawable(rId);        //通过图片id，使用getResource.getDrawable方法获得图片对象
				} catch (Resources.NotFoundException e) {
					return null;
				}
				if (drawable == null) {
					return null;
				}
				// Emoji drawables are drawn as expression_wh by expression_wh squares.
				drawable.setBounds(0, 0, expression_wh, expression_wh);            //设置表情图片的显示大小
				return drawable;
			}
		};
        @Override
        public int getCount() {
            // Reports one row even when there are no comments, so a single row is still shown.
            return commentList == null || commentList.size() == 0 ? 1 : commentList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
