/*
 * Walks the user through five questions fetched from WalletClient, one at a time, listing the
 * current question's answers and highlighting the chosen one. `temp` is the index of the question
 * on screen. Tapping an answer stores it in that question's slot and moves forward. The bottom
 * button either steps back, leaves at index 0, or at index 4 builds one answer string and opens
 * OpenWalletThirdActivity with the received extras plus that string. initFristView indexes
 * questionList directly, so it relies on onSuccess having filled that list first. answerList and
 * mCurrentPos are shared with InfoAdapter, which reads them on every refresh.
 */
package com.bribetor.icity.ui.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.wallet.WalletClient;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.smartbus.custom.MyListView;
import com.bribetor.icity.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpenWalletAskQuestionActivity extends BaseActivity {
	private TextView centerTitle;
	private Bundle data;
	private BaseActivity context;
	private MyListView list;
	private TextView nextTv;
	/**
	 * Row in answerList that the adapter paints pink; -1 matches no row, so nothing is
	 * highlighted.
	 */
	private int mCurrentPos = -1;
	private List<Map<String, Object>> questionList = new ArrayList<Map<String, Object>>();

	private TextView tv_left_num;
	private TextView tv_right_num;
	private TextView tv_question;

	private List<Map<String, Object>> answerList = new ArrayList<Map<String, Object>>();
	/**
	 * Index of the question on screen, kept between 0 and 4; it picks which answer slot a tap
	 * writes and which issGuid initFristView records.
	 */
	private int temp = 0;

	/** 题目id */
	private String queGuid;
	/** 题目 */
	private String queTitle;
	/** 答案1 */
	private String oneIssGuid;
	private String oneAnsGuid;
	private String oneContent;
	private String oneScore;
	/** 答案2 */
	private String twoIssGuid;
	private String twoAnsGuid;
	private String twoContent;
	private String twoScore;
	/** 答案3*/
	private String threeIssGuid;
	private String threeAnsGuid;
	private String threeContent;
	private String threeScore;
	/** 答案4*/
	private String fourIssGuid;
	private String fourAnsGuid;
	private String fourContent;
	private String fourScore;
	/** 答案5*/
	private String fiveIssGuid;
	private String fiveAnsGuid;
	private String fiveContent;
	private String fiveScore;

	/** 问题明细内容 */
	private String detailContent;

	/**
	 * Remembered row per question, copied back into mCurrentPos by initFristView, so returning to
	 * an answered question shows its earlier choice again.
	 */
	private int onemCurrentPos = -1;
	private int twomCurrentPos = -1;
	private int threemCurrentPos = -1;
	private int fourmCurrentPos = -1;
	private int fivemCurrentPos = -1;

	private InfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_wallet_ask_question_name);
		context = this;
		data = getIntent().getExtras();
		initTopView();
		initView();
	}

	private void initTopView() {
		centerTitle = (TextView) this.findViewById(R.id.center_title);
		centerTitle.setText("");
	}

	private void initView() {
		tv_left_num = (TextView) this.findViewById(R.id.tv_left_num);
		tv_right_num = (TextView) this.findViewById(R.id.tv_right_num);
		tv_question = (TextView) this.findViewById(R.id.tv_question);
		nextTv = (TextView) this.findViewById(R.id.next_tv);
		list = (MyListView) this.findViewById(R.id.listview);
		nextTv = (TextView) findViewById(R.id.next_tv);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
				// On questions 0 to 3 the list is swapped for the next question's answers right
				// after this, so the highlight only stays visible on the last question.
				mCurrentPos = position;
				adapter.notifyDataSetChanged();
				if (temp == 0) {
					oneContent = StringHelper.convertToString(answerList.get(position).get("ansContent"));
					oneScore = StringHelper.convertToString(answerList.get(position).get("ansScore"));
					oneAnsGuid = StringHelper.convertToString(answerList.get(position).get("ansGuid"));
					onemCurrentPos = position;
				} else if (temp == 1) {
					twoContent = StringHelper.convertToString(answerList.get(position).get("ansContent"));
					twoScore = StringHelper.convertToString(answerList.get(position).get("ansScore"));
					twoAnsGuid = StringHelper.convertToString(answerList.get(position).get("ansGuid"));
					twomCurrentPos = position;
				} else if (temp == 2) {
					threeContent = StringHelper.convertToString(answerList.get(position).get("ansContent"));
					threeScore = StringHelper.convertToString(answerList.get(position).get("ansScore"));
					threeAnsGuid = StringHelper.convertToString(answerList.get(position).get("ansGuid"));
					threemCurrentPos = position;
				} else if (temp == 3) {
					fourContent = StringHelper.convertToString(answerList.get(position).get("ansContent"));
					fourScore = StringHelper.convertToString(answerList.get(position).get("ansScore"));
					fourAnsGuid = StringHelper.convertToString(answerList.get(position).get("ansGuid"));
					fourmCurrentPos = position;
				} else if (temp == 4) {
					fiveContent = StringHelper.convertToString(answerList.get(position).get("ansContent"));
					fiveScore = StringHelper.convertToString(answerList.get(position).get("ansScore"));
					fiveAnsGuid = StringHelper.convertToString(answerList.get(position).get("ansGuid"));
					fivemCurrentPos = position;
				}
				// Move forward only below the last index; on index 4 a tap just replaces the
				// chosen answer. Example: answering index 2 sets temp to 3, loads that question
				// and keeps the back label; reaching 4 shows the finish label.
				if (temp != 4) {
					temp += 1;
					initFristView(temp);
					if (temp == 4) {
						nextTv.setText("完成");
					} else {
						nextTv.setText("上一步");
					}
				}

			}
		});
		nextTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At index 0 the button closes the screen; initFristView(0) is called first only
				// when questions were loaded.
				if (temp == 0) {
					if (!questionList.isEmpty()) {
						initFristView(0);
					}
					finish();
				} else if (temp == 4) {
					// If no answer was tapped on the last question, the first listed answer is
					// used; only the fifth slot gets this default.
					if(StringHelper.isEmpty(fiveAnsGuid)){
						fiveAnsGuid = StringHelper.convertToString(answerList.get(0).get("ansGuid"));
					}
					// Format is QueGuid, a colon, then five issGuid|ansGuid pairs joined by
					// commas, e.g. "Q:a|x,b|y,c|z,d|w,e|v".
					String perInfoAnswer = queGuid + ":"+
								oneIssGuid+"|"+oneAnsGuid+","+
								twoIssGuid+"|"+twoAnsGuid+","+
								threeIssGuid+"|"+threeAnsGuid+","+
								fourIssGuid+"|"+fourAnsGuid+","+
								fiveIssGuid+"|"+fiveAnsGuid;
					data.putString("perInfoAnswer", perInfoAnswer);
					context.viewClick(context,"Event3_ACSQB_QA_Click");//埋点
					// Registers this screen in the shared Constants.activityList, which
					// OpenWalletFailActivity clears before returning to WalletIndexActivity.
					Constants.activityList.add(context);
					Intent intent = new Intent();
					intent.putExtras(data);
					intent.setClass(context, OpenWalletThirdActivity.class);
					startActivity(intent);
				} else {
					// Indexes 1 to 3 step back one question and restore its saved selection.
					temp -= 1;
					initFristView(temp);
				}
			}
		});

		getProInfoQuestion();
	}

	private void getProInfoQuestion() {
		WalletClient
				.getInstance()
				.getProInfoQuestion(
						getUserId_2(),
						new MapResponseCallBack() {
							@Override
							public void onStart() {
								super.onStart();
								startLoadingDialog(context, "正在加载数据.......");
							}

							@Override
							public void onSuccess(Map resMap) {
								// This local `data` shadows the Bundle field; the response's
								// "data" map carries List, QueGuid and QueTitle.
								Map<String, Object> data = (Map<String, Object>) resMap
										.get("data");
								questionList = (List<Map<String, Object>>) data
										.get("List");
								queGuid = StringHelper.convertToString(data
										.get("QueGuid"));

								queTitle = StringHelper.convertToString(data
										.get("QueTitle"));
								if (StringHelper.isEmpty(queTitle)) {
									queTitle = "个人信息问题补充查询";
								}
								centerTitle.setText(queTitle);
								// temp is 0 on the first load, so the first question is shown.
								initFristView(temp);
								dismissLoadingDialog();
							}

							// On error or failure only the dialog is dismissed; questionList stays
							// empty and no question is shown.
							@Override
							public void onError(Throwable throwable) {
								super.onError(throwable);
								dismissLoadingDialog();
							}

							@Override
							public void onFail(String msg) {
								super.onFail(msg);
								dismissLoadingDialog();
							}
						});
	}

	/**
	 * Sets mCurrentPos and the issGuid for question i, then loads its answers; i must be within
	 * questionList.
	 */
	private void initFristView(int i) {
		if (i == 0) {
			mCurrentPos = onemCurrentPos;
			oneIssGuid = StringHelper.convertToString(questionList.get(i).get("issGuid"));
		} else if (i == 1) {
			mCurrentPos = twomCurrentPos;
			twoIssGuid = StringHelper.convertToString(questionList.get(i).get("issGuid"));
		} else if (i == 2) {
			mCurrentPos = threemCurrentPos;
			threeIssGuid = StringHelper.convertToString(questionList.get(i).get("issGuid"));
		} else if (i == 3) {
			mCurrentPos = fourmCurrentPos;
			fourIssGuid = StringHelper.convertToString(questionList.get(i).get("issGuid"));
		} else if (i == 4) {
			mCurrentPos = fivemCurrentPos;
			fiveIssGuid = StringHelper.convertToString(questionList.get(i).get("issGuid"));
		}
		// The adapter reads this field, so replacing it takes effect only after the refresh in
		// initViewValue.
		answerList = (List<Map<String, Object>>) questionList.get(i).get("answerList");

		initViewValue(i);
	}

	private void initViewValue(int i) {
		// The adapter is created and bound on the first call; later calls only ask it to redraw
		// with the new answerList.
		if (adapter == null) {
			adapter = new InfoAdapter();
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Shown number is issDisplayOrder plus one, e.g. order 0 with five questions reads "1" and
		// " /5".
		int num = StringHelper.convertToInt(questionList.get(i).get("issDisplayOrder"))+1;
		tv_left_num.setText(num+"");
		tv_right_num.setText(" /"+questionList.size());
		tv_question.setText(StringHelper.convertToString(questionList.get(i).get("issTitle")));			
	}

	/**
	 * Lists the current answerList rows and marks the row at mCurrentPos.
	 */
	private class InfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null or empty answerList yields no rows, so getView is never asked for a row.
			return (answerList == null || answerList.size() == 0) ? 0
					: answerList.size();
		}

		@Override
		public Object getItem(int position) {
			return (answerList == null || answerList.size() == 0) ? null
					: answerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, Object> map = answerList.get(position);
			InfoHolder holder;
			// A new row is inflated only when none is recycled; its views are cached in an
			// InfoHolder tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.open_wallet_ask_question_item_layout, null);
				holder = new InfoHolder();
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.ll_background = (LinearLayout) convertView.findViewById(R.id.ll_background);

				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}
			holder.tv_content.setText(StringHelper.convertToString(map.get("ansContent")));

			// Each bound row gets an explicit colour, because recycled rows may still carry the
			// pink of an earlier position.
			if (mCurrentPos == position) {
				holder.tv_content.setBackgroundColor(Color.rgb(255,228,225));//背景色--粉红色
			} else {
				holder.tv_content.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
	}

	class InfoHolder {
		private LinearLayout ll_background;
		private TextView tv_content;
	}
}
