/*
 * Reads the merchant and comment details from the intent, lets the user pick a star rating and
 * type the text, and submits them in PublishTask. publish checks for a login, non-blank text and a
 * rating of at least 1 before starting the task. On failure, onPostExecute shows the server's
 * message. On success it may report the comment task, returns the reply map to the caller and
 * finishes. star is shared by the rating bar listener, the score text and the request.
 */
package com.bribetor.icity.ui.merchant;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetor.icity.R;
import com.bribetor.icity.protocol.IcityDataApi;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.StringHelper;
import com.bribetor.icity.util.TimeHelper;
import com.bribetor.icity.widget.NewRatingBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 发表商户评价：extras "merchantId"、"merchantName"、"commentType"（"00A" 主评论）、
 * "consumeLogKey"（从消费记录评价时的记录编号，可无）、"star"（初始星级，文字）。
 * 评分和内容以 saveMerchantComment 提交；成功时以结果码 20004 返回，"ResultMap" 为服务器的回复，
 * 其 "data" 是新评论（MerchantDetailActivity 把它加到列表最前）。
 */
public class MerchantMainCommentPublishActivity extends BaseActivity {

	public static final int RESULT_COMMENT_OK = 20004;

	private BaseActivity context;
	private String merchantId;
	private String merchantName;
	private String commentType;
	private String consumeLogKey;
	/**
	 * The rating sent with the comment. It is 3 unless the intent's "star" parses as an integer.
	 */
	private int star = 3;

	private TextView gradeNumberTv;
	private EditText contentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_comment_publish);
		context = this;
		merchantId = getIntent().getStringExtra("merchantId");
		merchantName = getIntent().getStringExtra("merchantName");
		commentType = getIntent().getStringExtra("commentType");
		if (StringHelper.isBlank(commentType)) {
			// A blank or missing type falls back to "00A".
			commentType = "00A";
		}
		consumeLogKey = StringHelper.convertToString(getIntent().getStringExtra("consumeLogKey"));
		try {
			// A missing or non-integer value, such as "4.5", makes parseInt throw and leaves the
			// default of 3.
			star = Integer.parseInt(getIntent().getStringExtra("star"));
		} catch (Exception e) {
			star = 3;
		}

		((TextView) findViewById(R.id.centerTitle)).setText(StringHelper.isNotBlank(merchantName) ? merchantName : "发表评价");
		gradeNumberTv = (TextView) findViewById(R.id.grade_number_tv);
		contentEt = (EditText) findViewById(R.id.comment_content_et);
		NewRatingBar ratingBar = (NewRatingBar) findViewById(R.id.grade_rating_bar);
		ratingBar.setStar(star);
		gradeNumberTv.setText(star + "分");
		ratingBar.setOnRatingChangeListener(new NewRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(float RatingCount) {
				// The bar's float rating is truncated, so 3.5 becomes 3.
				star = (int) RatingCount;
				gradeNumberTv.setText(star + "分");
			}
		});
		findViewById(R.id.toBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	private void publish() {
		// Without a user id the user is sent to log in and nothing is posted.
		if (StringHelper.isBlank(getUserId_2())) {
			toLogin(context);
			return;
		}
		String content = contentEt.getText().toString().trim();
		if (StringHelper.isBlank(content)) {
			Toast.makeText(context, "请输入评价内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// An intent "star" of "0", or a bar value under 1, is stopped here.
		if (star < 1) {
			Toast.makeText(context, "请为商户评分", Toast.LENGTH_SHORT).show();
			return;
		}
		new PublishTask().execute(content);
	}

	private class PublishTask extends AsyncTask<String, Void, Map<String, Object>> {
		/**
		 * Saved in doInBackground so that onPostExecute can check its length.
		 */
		private String content;

		@Override
		protected void onPreExecute() {
			startLoadingDialog(context, "正在发布,请稍候...");
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			content = params[0];
			try {
				// The cached longitude and latitude are sent as text, and so is the rating.
				return new IcityDataApi().saveMerchantComment(getUserId_2(), getUserAccount(), TimeHelper.getCurrentTime(),
						content, merchantId, merchantName, getUserNick(), "", "", commentType, "",
						Cache.LOCATION_LONGITUDE + "", Cache.LOCATION_LATITUDE + "", "", "" + star, consumeLogKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Object> map) {
			dismissLoadingDialog();
			// A thrown exception gives null and takes the same branch as a res_code other than
			// "0". The server's res_msg is shown when present; otherwise a generic failure text is
			// shown.
			if (map == null || !"0".equals(StringHelper.convertToString(map.get("res_code")))) {
				String msg = map == null ? "" : StringHelper.convertToString(map.get("res_msg"));
				Toast.makeText(context, StringHelper.isBlank(msg) ? "发布失败!" : msg, Toast.LENGTH_SHORT).show();
				return;
			}
			// 五个字以上的评论算作评论任务
			if (content.length() >= 5) {
				// The task report runs on threadPool, so its result or failure does not hold up
				// the return to the caller.
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							sendTaskComplate(1, "620020");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
			Bundle bundle = new Bundle();
			// The reply is copied into a HashMap because putSerializable needs a Serializable,
			// which the Map type does not guarantee.
			bundle.putSerializable("ResultMap", new HashMap<String, Object>(map));
			Intent data = new Intent();
			data.putExtras(bundle);
			// Setting the result before finish is what delivers it. The caller checks for
			// RESULT_COMMENT_OK.
			setResult(RESULT_COMMENT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadingDialog();
	}
}
