package com.bribetor.icity.ui.merchant;
import android.content.Context;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.bribetor.icity.widget.MerchantMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsMainCommentPopuWindow;
import com.bribetor.icity.widget.NewsSubComment2PopuWindow;
import com.bribetor.icity.widget.NewsSubComment3PopuWindow;
import com.bribetor.icity.widget.NewsSubComment4PopuWindow;
import com.bribetor.icity.widget.NewsSubCommentPopuWindow;
import com.bribetor.icity.widget.NoScrollListView;
import com.bribetor.icity.widget.TextViewExpandableAnimation;
import com.bribetor.icity.widget.drawableratingbar.DrawableRatingBar;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;

/**
 * 商户详情
 *
 */
public class MerchantDetailActivity extends BaseActivity {
	private String count;
	private CommentAdapter adapter;
	private Boolean isCommentEnable = true;
	private MerchantMainCommentPopuWindow mainCommPop;//一级评论弹出窗(回复，点赞)
	private int mainCommPosition;
	private NewsSubCommentPopuWindow subCommPop;//二级评论弹出窗(复制，删除)
	private NewsSubComment2PopuWindow subComm2Pop;//二级评论弹出窗(复制)
	private NewsSubComment3PopuWindow subComm3Pop;//二级评论弹出窗(管理员，已屏蔽的评论)
	private NewsSubComment4PopuWindow subComm4Pop;//二级评论弹出窗(管理员，未屏蔽的评论)
	private List<Map<String, Object>> commentList = new ArrayList<>();// 评论列表数据
	private BaseActivity context;
	/**
	 * Adapter for the main comments. Each entry holds a mainComment map, a subCommentList of
	 * replies and a praiseList.
	 */
	private class CommentAdapter extends BaseAdapter{
		/**
		 * Caches the child views of one comment row. subcommentNum keeps that row's reply count
		 * for the praise callback.
		 */
		private class ViewHolder{
			ImageView headView;//用户头像
			TextView nickName;//用户昵称
			TextView time;//评论时间
			TextView delTv;//删除评论
			TextViewExpandableAnimation content;//评论内容
			private ImageView goodCommImageView;//好评
			NoScrollListView subCommentList;//二级评论列表
			private ImageView main_comment_operate_btn;//一级评论操作按钮(回复，点赞)
			private TextView rating_value;//评价等级(数字)
			private DrawableRatingBar gradeRatingBar;//评价等级(星星)
			LinearLayout imageLL;//包含所有图片的布局
			ImageView image11;//图片容器
			ImageView image12;
			ImageView image13;
			TextView line;//底部分隔线
			TextView shieldTv;
			TextView lineMain;//主评论底部分隔线
			TextView praise_commnet_num;//点赞人数 和二级评论数量(1赞 · 3评论)
			private RelativeLayout subCommnetFrame;//二级评论最外层，控制其显示隐藏
			private RelativeLayout praiseNickFrame;//点赞最外层，控制其显示隐藏
			private int subcommentNum;
			private RelativeLayout commentHead;
		}

		@Override
		public int getCount() {
			// An empty list still reports one row so the list can show the empty-comment
			// placeholder that getView inflates in that case.
			if (commentList.size() == 0)
				return 1;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(commentList == null || commentList.size() == 0){
				convertView = View.inflate(context, R.layout.merchant_empty_comment_view_layout, null);
				// The null tag marks this view as the placeholder. getView relies on it to avoid
				// reusing the view for a real comment.
				convertView.setTag(null);
				return convertView;
			}
			// A row recycled from the empty placeholder has a null tag and no ViewHolder, so it is
			// dropped here and a comment row is inflated instead. Without this, getTag() below
			// would give null.
			if(convertView != null && convertView.getTag() == null){
				convertView = null;
			}
			final Map<String, Object> commentMap = commentList.get(position);
			final Map<String, Object> mainComment = (Map<String, Object>) commentMap.get("mainComment");
			final List<Map<String,Object>> subComments = (List<Map<String, Object>>) commentMap.get("subCommentList");
			List commentImags = (List<Map<String,Object>>) commentMap.get("praiseList");
			final ViewHolder holder;
			// Standard ViewHolder reuse: views are looked up once per inflated row and cached in
			// the tag.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.merchant_comment_item_layout, null);
				holder = new ViewHolder();
				holder.headView = (ImageView)convertView.findViewById(R.id.user_head_img);
				holder.nickName = (TextView)convertView.findViewById(R.id.user_nick_tv);
				holder.time = (TextView)convertView.findViewById(R.id.comment_time_tv);
				holder.delTv = (TextView)convertView.findViewById(R.id.comment_del_tv);
				holder.content = (TextViewExpandableAnimation)convertView.findViewById(R.id.comment_content_tv);
				holder.praise_commnet_num = (TextView)convertView.findViewById(R.id.praise_commnet_num);
				holder.subCommentList = (NoScrollListView)convertView.findViewById(R.id.sub_comment_list);
				holder.imageLL = (LinearLayout) convertView.findViewById(R.id.image_line1);
				holder.image11 = (ImageView) convertView.findViewById(R.id.image11);
				holder.image12 = (ImageView) convertView.findViewById(R.id.image12);
				holder.image13 = (ImageView) convertView.findViewById(R.id.image13);
				holder.line = (TextView) convertView.findViewById(R.id.line);
				holder.lineMain = (TextView) convertView.findViewById(R.id.main_comment_line);
				holder.subCommnetFrame = (RelativeLayout) convertView.findViewById(R.id.sub_comment_frame);
				holder.praiseNickFrame = (RelativeLayout) convertView.findViewById(R.id.praise_nick_frame);
				holder.shieldTv = (TextView)convertView.findViewById(R.id.comment_shield_tv);
				holder.rating_value = (TextView) convertView.findViewById(R.id.rating_value);
				holder.goodCommImageView = (ImageView) convertView.findViewById(R.id.merchant_good_comment_img);
				holder.main_comment_operate_btn = (ImageView) convertView.findViewById(R.id.main_comment_operate_btn);//一级评论操作(回复、点赞)
				holder.gradeRatingBar = (DrawableRatingBar) convertView.findViewById(R.id.rating_bar);//评价等级(星星)
				holder.commentHead = (RelativeLayout) convertView.findViewById(R.id.comment_head);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The default background is reset on every bind, because a recycled view may still
			// hold the previous row's head.
			holder.headView.setBackgroundResource(R.drawable.head_default);
			holder.headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			String userId = StringHelper.convertToString(mainComment.get("USER_ID"));
			String commState = StringHelper.convertToString(mainComment.get("STATE"));// 00A:在用(显示)	00B:废除	00C:屏蔽(不显示)
			// Shield/unshield shows only for an admin who is logged in, and only on a comment that
			// carries a user id. The label is set only for 00A and 00C.
			if (StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2())
					&& isAdmin()){
				holder.shieldTv.setVisibility(View.VISIBLE);
				if ("00A".equals(commState)) {
					holder.shieldTv.setText("屏蔽");
				} else if ("00C".equals(commState)) {
					holder.shieldTv.setText("取消屏蔽");
				}
			}else{
				holder.shieldTv.setVisibility(View.GONE);
			}
			holder.shieldTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void cancle() {

						}

						@Override
						public void confirm() {
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;
								String stateTemp = "";
								String targetState = "";
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// The state is read again when the task runs, not at bind
									// time, so the request always flips the current value: 00A
									// becomes 00C, and 00C becomes 00A. For any other state,
									// targetState stays empty and no loading dialog is started.
									stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
									if ("00A".equals(stateTemp)) {
										targetState = "00C";
										context.startLoadingDialog(context, "正在屏蔽,请稍候...");
									} else if ("00C".equals(stateTemp)) {
										targetState = "00A";
										context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
									}

								}
								@Override
								protected String doInBackground(Void... voids) {
									IcityDataApi api = new IcityDataApi();
									String res_code;
									try {
										map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
												getUserNick(), StringHelper.convertToString(mainComment.get("COMMENT_ID")),
												TimeHelper.getCurrentTime(), targetState);
										// A res_code of "0" means success. Any exception,
										// including a failed call, is turned into "1", so
										// onPostExecute takes the failure branch.
										res_code = StringHelper.toString(map.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
										res_code = "1";
									}
									return res_code;
								}
								@Override
								protected void onPostExecute(String result) {
									if ("0".equals(result)) {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										// On success the new state is written into the cached map
										// rather than refetched. notifyDataSetChanged then rebinds
										// the row, so the shield label, confirm text and admin
										// content color all follow it.
										stateTemp = StringHelper.convertToString(mainComment.get("STATE"));
										if ("00A".equals(stateTemp)) {
											((Map<String, Object>) commentList.get(position).get("mainComment")).put("STATE","00C");
										}else if ("00C".equals(stateTemp)) {
											((Map<String, Object>) commentList.get(position).get("mainComment")).put("STATE","00A");
										}
										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
									}
									// The loading dialog is dismissed on both success and failure.
									dismissLoadingDialog();
								}
							}.execute();

						}
					}, ("00A".equals(commState))?"确定要 屏蔽 该条评论吗":"确定要 取消屏蔽 该条评论吗");
				}
			});
			//评论者本人或管理员显示删除按钮(可以删除),否则不显示(不可删除)
			if ((StringHelper.isNotBlank(userId)
					&& StringHelper.isNotBlank(getUserId_2())
					&& userId.equals(getUserId_2())) || isAdmin()) {
				holder.delTv.setVisibility(View.VISIBLE);
			} else {
				holder.delTv.setVisibility(View.GONE);
			}
			holder.delTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					context.showConfirm(new ConfirmInterface() {
						@Override
						public void cancle() {
						}

						@Override
						public void confirm() {
							new AsyncTask<Void, Void, String>() {
								private Map<String, Object> map = null;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									context.startLoadingDialog(context, "正在删除,请稍候...");
								}

								@Override
								protected String doInBackground(Void... voids) {
									IcityDataApi api = new IcityDataApi();
									String res_code;
									try {
										map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
												getUserNick(), StringHelper.convertToString(mainComment.get("COMMENT_ID")),
												TimeHelper.getCurrentTime(), "00B");
										res_code = StringHelper.toString(map.get("res_code"));
									} catch (Exception e) {
										e.printStackTrace();
										res_code = "1";
									}
									return res_code;
								}

								@Override
								protected void onPostExecute(String result) {

									if ("0".equals(result)) {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										// On success the main comment is removed from the local
										// list rather than reloaded. notifyDataSetChanged redraws
										// the rows, and the empty placeholder appears if this was
										// the last comment.
										commentList.remove(position);
										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
									}
									dismissLoadingDialog();
								}
							}.execute();
						}
					}, "确定要删除该条评论吗?");
				}
			});
			// The last row hides its bottom separator. INVISIBLE keeps the row height the same as
			// the others.
			if(position == commentList.size()-1){
				holder.line.setVisibility(View.INVISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			// 评论用户的昵称(隐藏手机号)
			String userNick = StringHelper.convertToString(mainComment.get("USER_NAKE"));
			// The phone number is hidden only in a non-blank nickname. A blank one is shown as is.
			if(StringHelper.isNotBlank(userNick)){
				userNick = StringHelper.hideMobileNumber(userNick);
			}
			holder.nickName.setText(userNick);//设置用户昵称
			// The nickname is colored differently only when the comment's user id equals this
			// exact value.
			if("40280893491cea9701492b89aef50028".equals(userId)){
				holder.nickName.setTextColor(getResources().getColor(R.color.nav_selected_color_new));
			}else {
				holder.nickName.setTextColor(getResources().getColor(R.color.app_title_color));
			}
			String imageUrl = StringHelper.convertToString(mainComment.get("HEAD_IMG"));
			if (StringUtils.isNotBlank(imageUrl)) {
				Glide.with(context).load(imageUrl).placeholder(R.drawable.default_photo).error(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(holder.headView);
			} else {
				Glide.with(context).load(R.drawable.default_photo).bitmapTransform(new CropCircleTransformation(context)).crossFade(500).into(holder.headView);
			}

			String isGoodComm = StringHelper.convertToString(mainComment.get("IS_GOOD_COMMENT"));
			if("1".equals(isGoodComm)){
				holder.goodCommImageView.setVisibility(View.VISIBLE);
			}else {
				holder.goodCommImageView.setVisibility(View.GONE);
			}
			int commnetGrade = StringHelper.convertToInt(mainComment.get("COMMENT_GRADE"));
			holder.gradeRatingBar.setRating(commnetGrade);
			// Makes the stars display-only so tapping a row cannot change a rating.
			holder.gradeRatingBar.setManually(false);
			// The grade is an integer, so the number label always ends in ".0". A grade of 4 shows
			// "4.0", and the stars are set to 4.
			holder.rating_value.setText(commnetGrade + ".0");
			String time = StringHelper.convertToString(mainComment.get("CREATE_TIME"));
			time = TimerConversStrHelper.getTimeStr(time);
			holder.time.setText(time);//设置评论发表时间
			// replaceSpaceToCode runs first and msgConvert second. The result is parsed as HTML,
			// and imageGetterResource resolves any embedded images.
			String content = msgConvert(replaceSpaceToCode(StringHelper.convertToString(mainComment.get("COMMENT_CONTENT"))));
			Spanned result = Html.fromHtml(content, imageGetterResource, null);
			holder.content.setText(result);//设置评论内容
			// The shield-state content color is shown only to admins. Other users see every
			// comment in the normal color.
			if ("00C".equals(commState) && isAdmin()) {
				holder.content.setContentColor(getResources().getColor(R.color.color_277_3_31));
			}else{
				holder.content.setContentColor(getResources().getColor(R.color.color_102_102_102));
			}
			int praiseNumTemp = StringHelper.convertToInt(mainComment.get("PRAISE_NUM"));
			String praiseNumStr;
			// Praise label format: 5 gives " 5赞 ", padded on both sides to widen a single digit.
			// 42 gives "42 赞". Anything from 100 up gives "99+赞".
			if(praiseNumTemp > 99){
				praiseNumStr = "99+赞";
			}else if( praiseNumTemp < 10 ){//一位数时前后补空格
				praiseNumStr = " "+praiseNumTemp+"赞 ";
			}else {
				praiseNumStr = praiseNumTemp+" 赞";
			}
			// Reset because the holder is reused across rows. The praise callback reads
			// subcommentNum to rebuild the label, so it must match this row's reply count.
			holder.subcommentNum = 0;
			if(subComments != null){
				holder.subcommentNum = subComments.size();
			}
			//将[点赞人数赞]字符串+"·"+[评论数量评论]组装成一个串
			holder.praise_commnet_num.setText(praiseNumStr+"·"+holder.subcommentNum+"评论");
			// This final alias lets the async callbacks update the holder that was bound at this
			// moment.
			final ViewHolder boundHolder = holder;
			holder.main_comment_operate_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// mainCommPop is one shared popup. Its praise and reply listeners are replaced
					// on every open, so they always target the comment whose button was tapped.
					mainCommPop.setParentView(view);
					mainCommPop.showPopu();
					//点赞监听
					mainCommPop.setOnPraiseClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mainCommPop.dismiss();
							// Praising requires a logged-in user first and a network connection
							// second. Each failing check redirects and sends no request.
							if(StringHelper.isBlank(getUserId_2())){//未登录-去登录
								toLoginWithBack(context);
							}else if (!context.getNetWorkState()) {//无网络连接
								context.setNetConnection(context);
							}else{
								new AsyncTask<Void, Void, String>() {
									private Map<String, Object> map = null;

									@Override
									protected String doInBackground(Void... params) {
										IcityDataApi api = new IcityDataApi();
										String res_code;
										try {
											map = api.saveMerchantCommnetPraise(getUserId_2(), getUserAccount(), StringHelper.convertToString(mainComment.get("COMMENT_ID")),TimeHelper.getCurrentTime() );
											res_code = StringHelper.toString(map.get("res_code"));
										} catch (Exception e) {
											e.printStackTrace();
											res_code = "1";
										}
										return res_code;
									}

									@Override
									protected void onPostExecute(String result) {
										if ("0".equals(result)) {//点赞成功
											// The new count is PRAISE_NUM + 1, but only the label
											// changes. mainComment keeps its old PRAISE_NUM, so a
											// later rebind shows the stored value again.
											int count = StringHelper.convertToInt(mainComment.get("PRAISE_NUM"));
											count += 1;
											String praiseNumStr1;
											if(count > 99){
												praiseNumStr1  = "99+赞";
											}else if( count < 10 ){//一位数时前后补空格
												praiseNumStr1 = " "+count+"赞 ";
											}else {
												praiseNumStr1 = count+" 赞";
											}
											boundHolder.praise_commnet_num.setText(praiseNumStr1+"·"+boundHolder.subcommentNum+"评论");
											Toast.makeText(context, "点赞成功！", Toast.LENGTH_SHORT).show();
										} else {//点赞失败
											Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
										}
									}
								}.execute();
							}

						}
					});
					//回复点击监听
					mainCommPop.setOnReplyClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mainCommPop.dismiss();
							// Replies are blocked when isCommentEnable is false. Otherwise the
							// reply target is recorded before the input opens.
							if (isCommentEnable) {
								setCommentData(StringHelper.convertToString(mainComment.get("COMMENT_ID")), StringHelper.convertToString(mainComment.get("USER_ID")), StringHelper.convertToString(mainComment.get("USER_NAKE")), "00B");
								// Remembers which main comment row the pending reply belongs to.
								mainCommPosition = position;
								showCommentInput(StringHelper.convertToString(mainComment.get("USER_NAKE")));
							} else {
								Toast.makeText(context, "本新闻不能评论┗|｀O′|┛ 嗷~~", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});

			//一级评论长按弹窗监听
			holder.content.setCOnClickListener(new TextViewExpandableAnimation.COnClickListener() {

				@Override
				public boolean onLongClick(View view) {
					// The text is read from commentList when the press happens, not from the value
					// captured at bind time.
					final String contentTemp = StringHelper.convertToString(((Map<String, Object>) commentList.get(position).get("mainComment")).get("COMMENT_CONTENT"));
					final NewsMainCommentPopuWindow mainCommPopw = new NewsMainCommentPopuWindow(context, view);
					//复制监听
					mainCommPopw.setOnCopyClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mainCommPopw.dismiss();
							ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							cmb.setText(contentTemp);
						}
					});
					// Returning true consumes the long press, so it does not also fire a click.
					return true;
				}

				@Override
				public void onClick() {
				}

			});
			

			//评论图片
			String imgs = StringHelper.convertToString(mainComment.get("COMMENT_PIC"));
			String[] imgArray;
			// A blank COMMENT_PIC gives an empty array rather than splitting into a single empty
			// path.
			if(StringHelper.isBlank(imgs)){
				imgArray = new String[0];	
			}else{
				imgArray = imgs.split(",");
			}
			
			int length=imgArray.length;
			final ArrayList<String> imgList = new ArrayList<>();
			for(String imgPath:imgArray){
				// replaceAll takes a regex and replaces every "list", so ".../list/a.jpg" becomes
				// ".../small/a.jpg". Only imgList, which the large-image viewer receives, uses the
				// rewritten paths. The thumbnails below load the raw imgArray paths.
				imgPath = imgPath.replaceAll("list", "small");
				imgList.add(imgPath);
			}
			// Only one to three pictures are laid out. Unused slots are INVISIBLE rather than
			// GONE, so they keep their space and the shown pictures keep the same size and
			// position.
			if(length<=0){//没有图片
				holder.imageLL.setVisibility(View.GONE);
			}else if(length<=3){//有1、2、3张图片
				holder.imageLL.setVisibility(View.VISIBLE);
				if(length==1){//一张
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.INVISIBLE);
					holder.image13.setVisibility(View.INVISIBLE);
					Glide.with(context).load(imgArray[0]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image11);
				}else if(length==2){//两张
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.VISIBLE);
					holder.image13.setVisibility(View.INVISIBLE);
					Glide.with(context).load(imgArray[0]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image11);
					Glide.with(context).load(imgArray[1]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image12);
				}else if(length==3){//三张
					holder.image11.setVisibility(View.VISIBLE);
					holder.image12.setVisibility(View.VISIBLE);
					holder.image13.setVisibility(View.VISIBLE);
					Glide.with(context).load(imgArray[0]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image11);
					Glide.with(context).load(imgArray[1]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image12);
					Glide.with(context).load(imgArray[2]).placeholder(R.drawable.default_img2).error(R.drawable.default_img2).crossFade(500).into(holder.image13);
				}
			}
			// The string index passed here is the slot's position in imgList. It tells the viewer
			// which picture to open first.
			holder.image11.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context, boundHolder.image11, imgList,"0","topic");
				}
			});
			holder.image12.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context, boundHolder.image12, imgList,"1","topic");
				}
			});
			holder.image13.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLargeImageView(context, boundHolder.image13, imgList,"2","topic");
				}
			});

			//二级评论列表
			if (subComments != null && subComments.size() > 0) {
				holder.subCommnetFrame.setVisibility(View.VISIBLE);
				// A new inner adapter is built on each bind, because the row view may have shown
				// another comment's replies before.
				final MerchantSubCommentAdapter subAdapter = new MerchantSubCommentAdapter(subComments, imageGetterResource, position);
				holder.subCommentList.setAdapter(subAdapter);

				//二级评论单击监听(回复)
				holder.subCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int subPosition, long l) {
						if (isCommentEnable) {
							Map<String, Object> comment = subComments.get(subPosition);
							setCommentData(StringHelper.convertToString(comment.get("RECOMMENT_ID")), StringHelper.convertToString(comment.get("USER_ID")), StringHelper.convertToString(comment.get("USER_NAKE")), "00B");
							showCommentInput(StringHelper.convertToString(comment.get("USER_NAKE")));
							// The reply is filed under the main comment row, even though the
							// target is a reply within it.
							mainCommPosition = position;
						}
					}
				});


				//二级评论长按弹窗
				holder.subCommentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long l) {
						Log.e("onItemLongClick","========"+position);
						final Map<String, Object> longPressComment = subComments.get(position);
						String userId = StringHelper.convertToString(longPressComment.get("USER_ID"));
						String subCommState = StringHelper.convertToString(longPressComment.get("STATE"));// 00A:在用(显示)	00B:废除	00C:屏蔽(不显示)
						// 评论人本人和管理员都显示删除
						if((!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2()) && userId.equals(getUserId_2()) )
								|| (!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2())  &&isAdmin())){
							if(!StringHelper.isBlank(userId) && !StringHelper.isBlank(getUserId_2())  && isAdmin()){//如果是管理员则长按二级评论显示[屏蔽(或取消屏蔽)]与[删除]
								if ("00A".equals(subCommState)) {//复制，屏蔽，删除
									subComm4Pop.setParentView(view);
									subComm4Pop.showPopu();
									//复制监听
									subComm4Pop.setOnCopyClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm4Pop.dismiss();
											String contentTemp = StringHelper.convertToString(longPressComment.get("COMMENT_CONTENT"));
											ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(contentTemp);
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
										}
									});
									//屏蔽监听
									subComm4Pop.setOnShieldClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm4Pop.dismiss();
											context.showConfirm(new ConfirmInterface() {
												@Override
												public void cancle() {
												}

												@Override
												public void confirm() {
													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;
														String stateTemp = "";
														String targetState = "";

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															stateTemp = StringHelper.convertToString(longPressComment.get("STATE"));
															if ("00A".equals(stateTemp)) {
																targetState = "00C";
																context.startLoadingDialog(context, "正在屏蔽,请稍候...");
															} else if ("00C".equals(stateTemp)) {
																targetState = "00A";
																context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
															}

														}

														@Override
														protected String doInBackground(Void... voids) {
															IcityDataApi api = new IcityDataApi();
															String res_code;
															try {
																map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																		getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																		TimeHelper.getCurrentTime(), targetState);
																res_code = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
																res_code = "1";
															}
															return res_code;
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																stateTemp = StringHelper.convertToString(longPressComment.get("STATE"));
																if ("00A".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00C");
																} else if ("00C".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00A");
																}
																// Shielding a reply notifies the outer adapter. The
																// main row then rebinds and builds a fresh
																// MerchantSubCommentAdapter from the updated
																// subComments.
																adapter.notifyDataSetChanged();
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();

												}
											}, "确定要 屏蔽 该条评论吗");


										}
									});
									//删除监听
									subComm4Pop.setOnDelClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm4Pop.dismiss();
											context.showConfirm(new ConfirmInterface() {
												@Override
												public void cancle() {
												}

												@Override
												public void confirm() {

													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															context.startLoadingDialog(context, "正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... voids) {
															IcityDataApi api = new IcityDataApi();
															String res_code;
															try {
																map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																		getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																		TimeHelper.getCurrentTime(), "00B");
																res_code = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
																res_code = "1";
															}
															return res_code;
														}

														@Override
														protected void onPostExecute(String result) {

															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																// Deleting a reply only refreshes the inner adapter.
																// The holder captured at bind time is then adjusted
																// by hand, so the outer row is not rebound.
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																// When the last reply is gone, the reply frame is
																// hidden. The main separator is hidden only if the
																// praise frame is also hidden, because the separator
																// still divides the content from the praise block.
																if (subComments.size() <= 0) {
																	if(boundHolder.praiseNickFrame.getVisibility() == View.GONE){
																		boundHolder.lineMain.setVisibility(View.GONE);
																	}
																	boundHolder.subCommnetFrame.setVisibility(View.GONE);
																}
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();

												}
											}, "确定要删除该条评论吗?");
										}
									});
								} else if ("00C".equals(subCommState)) {//复制，取消屏蔽，删除
									subComm3Pop.setParentView(view);
									subComm3Pop.showPopu();
									//复制监听
									subComm3Pop.setOnCopyClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm3Pop.dismiss();
											String contentTemp = StringHelper.convertToString(longPressComment.get("COMMENT_CONTENT"));
											ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(contentTemp);
											Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
										}
									});
									//取消屏蔽监听
									subComm3Pop.setOnShieldClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm3Pop.dismiss();
											context.showConfirm(new ConfirmInterface() {
												@Override
												public void cancle() {
												}

												@Override
												public void confirm() {
													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;
														String stateTemp = "";
														String targetState = "";

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															stateTemp = StringHelper.convertToString(longPressComment.get("STATE"));
															if ("00A".equals(stateTemp)) {
																targetState = "00C";
																context.startLoadingDialog(context, "正在屏蔽,请稍候...");
															} else if ("00C".equals(stateTemp)) {
																targetState = "00A";
																context.startLoadingDialog(context, "正在取消屏蔽,请稍候...");
															}

														}

														@Override
														protected String doInBackground(Void... voids) {
															IcityDataApi api = new IcityDataApi();
															String res_code;
															try {
																map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																		getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																		TimeHelper.getCurrentTime(), targetState);
																res_code = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
																res_code = "1";
															}
															return res_code;
														}

														@Override
														protected void onPostExecute(String result) {
															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																stateTemp = StringHelper.convertToString(longPressComment.get("STATE"));
																if ("00A".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00C");
																} else if ("00C".equals(stateTemp)) {
																	subComments.get(position).put("STATE", "00A");
																}
																adapter.notifyDataSetChanged();
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();

												}
											}, "确定要 取消屏蔽 该条评论吗");


										}
									});
									//删除事件监听
									subComm3Pop.setOnDelClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											subComm3Pop.dismiss();
											context.showConfirm(new ConfirmInterface() {
												@Override
												public void cancle() {
													// 取消不执行删除操作
												}

												@Override
												public void confirm() {

													//评论删除
													new AsyncTask<Void, Void, String>() {
														private Map<String, Object> map = null;

														@Override
														protected void onPreExecute() {
															super.onPreExecute();
															context.startLoadingDialog(context, "正在删除,请稍候...");
														}

														@Override
														protected String doInBackground(Void... voids) {
															IcityDataApi api = new IcityDataApi();
															String res_code;
															try {
																map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																		getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																		TimeHelper.getCurrentTime(), "00B");
																res_code = StringHelper.toString(map.get("res_code"));
															} catch (Exception e) {
																e.printStackTrace();
																res_code = "1";
															}
															return res_code;
														}

														@Override
														protected void onPostExecute(String result) {

															if ("0".equals(result)) {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
																subComments.remove(position);
																subAdapter.notifyDataSetChanged();
																if (subComments.size() <= 0) {
																	if(boundHolder.praiseNickFrame.getVisibility() == View.GONE){
																		boundHolder.lineMain.setVisibility(View.GONE);
																	}
																	boundHolder.subCommnetFrame.setVisibility(View.GONE);
																}
															} else {
																Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															}
															dismissLoadingDialog();
														}
													}.execute();
												}
											}, "确定要删除该条评论吗?");
										}
									});

								}



							}else{//长按的是自己的评论(复制，删除)
								subCommPop.setParentView(view);
								subCommPop.showPopu();
								//复制监听
								subCommPop.setOnCopyClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										subCommPop.dismiss();
										String contentTemp = StringHelper.convertToString(longPressComment.get("COMMENT_CONTENT"));
										ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(contentTemp);
										Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
									}
								});
								//删除事件监听
								subCommPop.setOnDelClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										subCommPop.dismiss();
										context.showConfirm(new ConfirmInterface() {
											@Override
											public void cancle() {
												// 取消不执行删除操作
											}

											@Override
											public void confirm() {

												//评论删除
												new AsyncTask<Void, Void, String>() {
													private Map<String, Object> map = null;

													@Override
													protected void onPreExecute() {
														super.onPreExecute();
														context.startLoadingDialog(context, "正在删除,请稍候...");
													}

													@Override
													protected String doInBackground(Void... voids) {
														IcityDataApi api = new IcityDataApi();
														String res_code;
														try {
															map = api.setMerchantCommnetState(getUserId_2(), getUserAccount(),
																	getUserNick(), StringHelper.convertToString(longPressComment.get("COMMENT_ID")),
																	TimeHelper.getCurrentTime(), "00B");
															res_code = StringHelper.toString(map.get("res_code"));
														} catch (Exception e) {
															e.printStackTrace();
															res_code = "1";
														}
														return res_code;
													}

													@Override
													protected void onPostExecute(String result) {

														if ("0".equals(result)) {
															Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
															subComments.remove(position);
															subAdapter.notifyDataSetChanged();
															if (subComments.size() <= 0) {
																if(boundHolder.praiseNickFrame.getVisibility() == View.GONE){
																	boundHolder.lineMain.setVisibility(View.GONE);
																}
																boundHolder.subCommnetFrame.setVisibility(View.GONE);
															}
														} else {
															Toast.makeText(context, StringHelper.convertToString(map.get("res_msg")), Toast.LENGTH_SHORT).show();
														}
														dismissLoadingDialog();
													}
												}.execute();


											}
										}, "确定要删除该条评论吗?");
									}
								});

							}
						}else {
							subComm2Pop.setParentView(view);
							subComm2Pop.showPopu();
							//复制监听
							subComm2Pop.setOnCopyClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									subComm2Pop.dismiss();
									String contentTemp = StringHelper.convertToString(longPressComment.get("COMMENT_CONTENT"));
									ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(contentTemp);
									Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
								}
							});
						}

						return true;
					}
				});

			}else{
				// Comments without replies hide the whole reply frame.
				if(holder.lineMain.getVisibility() == View.GONE){
					holder.lineMain.setVisibility(View.GONE);
				}
				holder.subCommnetFrame.setVisibility(View.GONE);
			}



			return convertView;
		}
	}
}
