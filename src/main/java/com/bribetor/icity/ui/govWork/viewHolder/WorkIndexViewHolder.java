/*
 * Fills a question row from a map: question text, latest answer, answer count and answer time.
 * Each text is HTML-escaped and then has its emoticon codes swapped for img tags holding drawable
 * resource ids. Html.fromHtml then renders it and calls imageGetterResource for each tag, which
 * loads that resource as a square of side expression_wh. Without an "answer" map the answer views
 * are hidden and the count is forced to 0. Tapping the row opens WorkQuestionDetailActivity with
 * the question's key.
 */
package com.bribetor.icity.ui.govWork.viewHolder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.icity.R;
import com.bribetor.icity.model.Expression;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.govWork.WorkQuestionDetailActivity;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimerConversStrHelper;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WorkIndexViewHolder extends BaseViewHolder<Map<String, Object>> {

	private BaseActivity mContext;
	TextView askTitleTv;
	TextView answerTv;
	TextView answerCountTv;
	TextView answerTimeTv;
	LinearLayout askFrame;
	/**
	 * Stays -1 until setData reads the dimension; the image getter uses it as both width and
	 * height, so setData must run before any emoticon is drawn.
	 */
	private int expression_wh = -1;

	private int screenHeight;
	private int screenWidth;
	private List<Expression> expressionList;

	public WorkIndexViewHolder(ViewGroup parent, BaseActivity mContext, List<Expression> expressionList) {
		super(parent, R.layout.work_fragment_ask_item_layout);
		this.mContext = mContext;
		this.expressionList = expressionList;
		initView();
	}

	@Override
	public void setData(final Map<String, Object> data) {
		// Read before each Html.fromHtml call, because that call runs the image getter at once and
		// the getter needs the size.
		expression_wh = (int) mContext.getApplicationContext().getResources().getDimension(R.dimen.chat_expression_wh);
		// Spaces and newlines are escaped first, then the codes are swapped for img tags. In the
		// other order, the space inside "<img src" would become &nbsp; and break the tag. Blank
		// content becomes "".
		String contentAsk = msgConvert(replaceSpaceToCode(StringHelper.convertToString(data.get("CONTENT"))));
		Spanned result = Html.fromHtml(contentAsk, imageGetterResource, null);
		askTitleTv.setText(result);
		askTitleTv.getPaint().setFakeBoldText(true);
		String count = StringHelper.convertToString(data.get("ANSWER_COUNT"));

		// The "answer" entry must be a map or absent; any other type throws ClassCastException at
		// this cast.
		Map<String, Object> answerMap = (Map<String, Object>)data.get("answer");
		if(answerMap !=null && answerMap.size()>0) {
			answerTv.setVisibility(View.VISIBLE);
			answerTimeTv.setVisibility(View.VISIBLE);

			String contentAnswer = msgConvert(replaceSpaceToCode(StringHelper.convertToString(answerMap.get("CONTENT"))));
			Spanned resultAnswer = Html.fromHtml(contentAnswer, imageGetterResource, null);
			answerTv.setText(resultAnswer);
			String time = StringHelper.convertToString(answerMap.get("CREATE_TIME"));
			answerTimeTv.setText("最后回答:" + TimerConversStrHelper.getTimeStr(time));
		}else{
			answerTv.setVisibility(View.GONE);
			answerTimeTv.setVisibility(View.GONE);
			// A missing or empty answer map shows "0个回答" whatever ANSWER_COUNT holds.
			count = "0";
		}

		answerCountTv.setText(count+"个回答");

		askFrame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,WorkQuestionDetailActivity.class);
				// The detail screen reads the question's key from the extra named "key".
				intent.putExtra("key", StringHelper.convertToString(data.get("QUESTION_KEY")));
				mContext.startActivity(intent);
			}
		});

	}

	private void initView() {
		askFrame = (LinearLayout)$(R.id.ask_frame);
		askTitleTv = (TextView)$(R.id.ask_title_tv);
		answerTv = (TextView)$(R.id.answer_tv);
		answerCountTv = (TextView)$(R.id.answer_count_tv);
		answerTimeTv = (TextView)$(R.id.answer_time_tv);
	}

	private void getScreen(){
        // Stores the default display's size in pixels in screenHeight and screenWidth.
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕信息
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
	}

	/**
	 * 替换表情图片
	 */
	private String msgConvert(String msg) {
		// Codes are replaced in list order and each replacement covers every occurrence. If one
		// code is the start of a longer one and comes first, it also changes the text of the
		// longer code.
		for (int i = 0; i < expressionList.size(); i++) {
			msg = msg.replace(expressionList.get(i).code, "<img src=\"" + expressionList.get(i).drableId + "\" />");
		}

		return msg;
	}

	private String replaceSpaceToCode(String msg){
		String result = "";
		// Null or whitespace-only text gives "", so both msgConvert and Html.fromHtml always get a
		// non-null string.
		if(StringUtils.isNotBlank(msg)){
			// htmlEncode turns <, >, & and quotes into entities, so typed text cannot form tags.
			// Only the img tags that msgConvert adds afterwards become markup.
			result = TextUtils.htmlEncode(msg)
					  .replace(" ", "&nbsp;")
					  .replace("\n", "<br/>");
		}
		return result;
	}

	final Html.ImageGetter imageGetterResource = new Html.ImageGetter() {

		//重写getDrawable图片展示的方法
		//source 为Html图片中src对应的值也就是图片路径
		public Drawable getDrawable(String source) {

			// The src is the drawable id that msgConvert wrote as decimal text; a src that is not
			// a number would throw NumberFormatException.
			int rId = Integer.parseInt(source);

			Drawable drawable = mContext.getApplicationContext().getResources().getDrawable(rId);
			//设置图片显示的宽度和高度
			drawable.setBounds(0,0,expression_wh,expression_wh);
			return drawable;
		}

	};
}
