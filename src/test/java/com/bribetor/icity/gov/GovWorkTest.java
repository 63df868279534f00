/*
 * Tests the government-service app opened from the city tab. Most tests reach its home through
 * home(), which uses Gov.openApp, then walk to themes, departments, guides, questions and search.
 * Each step checks what the screen shows with shows() and what it sent with sent(). guide() skips
 * the tab and launches the guide screen directly, with the same JSON extra a matter row passes.
 * tallScreen runs before every test so lists lay out all their rows, which the text checks depend
 * on.
 */
package com.bribetor.icity.gov;

import static com.bribetor.icity.gov.Gov.sent;
import static com.bribetor.icity.gov.Gov.shows;
import static com.bribetor.icity.gov.Gov.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.BaseActivity;
import com.bribetor.icity.ui.LoginActivity;
import com.bribetor.icity.ui.app.VideoPlayActivity;
import com.bribetor.icity.ui.govWork.WorkAskQuestionActivity;
import com.bribetor.icity.ui.govWork.WorkGuideActivity;
import com.bribetor.icity.ui.govWork.WorkListActivity;
import com.bribetor.icity.ui.govWork.WorkMainActivity;
import com.bribetor.icity.ui.govWork.WorkMineQuestionActivity;
import com.bribetor.icity.ui.govWork.WorkQuestionDetailActivity;
import com.bribetor.icity.ui.govWork.WorkSearchActivity;
import com.bribetor.icity.ui.govWork.WrokAllDeptActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Government services from the city tab's app list: home, matters, guides, questions and answers, search. */
@RunWith(RobolectricTestRunner.class)
public class GovWorkTest {

	/** A tall screen, so that a list shows all of its few rows. */
	@org.junit.Before
	public void tallScreen() {
		// The + prefix adds the height to the current qualifiers instead of replacing them.
		org.robolectric.RuntimeEnvironment.setQualifiers("+h1200dp");
	}

	private static Activity home() {
		// openApp throws IllegalStateException naming the app when no column lists it.
		Activity work = Gov.openApp("政务服务");
		assertTrue(work instanceof WorkMainActivity);
		// The home's index reply arrives asynchronously, and the wait lets themes and departments
		// fill in.
		AppRun.run(1000);
		return work;
	}

	/** The guide of matter b01, opened the way a matter row opens it (WorkListActivity.setData). */
	private static Activity guide() {
		// The result is discarded; the call only obtains the server before the guide screen starts
		// sending.
		AppRun.server();
		Map<String, Object> intro = new HashMap<String, Object>();
		intro.put("BUSINESS_NAME", "新生儿入户");
		intro.put("BUSINESS_KEY", "b01");
		// The intro map is written as JSON into mapStr. The guide takes b01 from BUSINESS_KEY for
		// its requests, as checked in the tests that use guide().
		return AppRun.launch(WorkGuideActivity.class,
				new Intent().putExtra("mapStr", com.bribetor.icity.util.JSONUtil.writeMapJSON(intro)));
	}

	@Test
	public void theHomeListsThemesDepartmentsAndQuestionsAndAThemeLeadsToItsGuide() {
		Activity work = home();
		Map<String, String> asked = sent("/icce5/icity_zw_index");
		assertEquals("931", asked.get("area_code"));
		assertTrue(shows(work, "户籍办理", "社保医保", "市公安局", "市住房公积金管理中心"));
		// The list is wrapped in a SpringRecyclerView. getRecyclerView returns the inner list,
		// which is the one that scrolls.
		RecyclerView list = ((com.jude.easyrecyclerview.SpringRecyclerView) work.findViewById(R.id.work_index_rv)).getRecyclerView();
		// Scrolling 2000 px down brings the question rows into view and reaches the end of the
		// list, which asks for the next page.
		list.scrollBy(0, 2000);
		AppRun.run(800);
		assertTrue(AppRun.texts(work).toString(), shows(work, "新生儿落户需要什么材料？", "2个回答", "出生医学证明和父母户口本", "公积金可以提取几次？", "0个回答"));
		// the next page is asked for after the last question held
		assertEquals("2018-02-28 10:00:00", sent("/icce5/icity_zw_index").get("end_time"));

		// Scrolling back up brings 户籍办理 into view again, since tap finds only laid-out views.
		list.scrollBy(0, -2000);
		AppRun.run(300);
		tap(work, "户籍办理");
		Activity matters = AppRun.follow(work);
		assertTrue(matters instanceof WorkListActivity);
		AppRun.run(800);
		asked = sent("/icce5/icity_zw_list");
		// A theme asks for matters with type 00A and the theme key th01. A department, in the next
		// test, uses 00B.
		assertEquals("00A", asked.get("type"));
		assertEquals("th01", asked.get("key"));
		assertTrue(shows(matters, "户籍办理", "新生儿入户", "市公安局 | 5个工作日", "户口迁移"));

		tap(matters, "新生儿入户");
		// The matter list sends the intro request itself before the guide opens, so it is checked
		// before follow.
		assertEquals("b01", sent("/icce5/icity_zw_business_intro").get("business_key"));
		Activity guide = AppRun.follow(matters);
		assertTrue(guide instanceof WorkGuideActivity);
		AppRun.run(800);
		assertTrue(AppRun.texts(guide).toString(),
				shows(guide, "介绍", "流程", "问答", "新生儿入户", "个人", "城关区户籍大厅", "5工作日", "20工作日", "免费"));

		// the flow tab shows the matter's steps; a video link in them plays in the app
		WebView flow = null;
		// The flow WebView lives in a guide fragment. The loop keeps the last WorkFlowFragment
		// found, and flow stays null if none is attached.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) guide).getSupportFragmentManager().getFragments()) {
			if (f instanceof com.bribetor.icity.ui.govWork.WorkFlowFragment) {
				flow = (WebView) f.getView().findViewById(R.id.web_view);
			}
		}
		assertTrue(shadowOf(flow).getLastLoadDataWithBaseURL().data.contains("2. 窗口受理"));
		// Calling the WebViewClient directly does what a tapped link would. The address then
		// reaches VideoPlayActivity as LiveUrl.
		shadowOf(flow).getWebViewClient().shouldOverrideUrlLoading(flow, "http://127.0.0.1:18080/video/zw_flow.mp4");
		Activity video = AppRun.follow(guide);
		assertTrue(video instanceof VideoPlayActivity);
		assertEquals("http://127.0.0.1:18080/video/zw_flow.mp4", video.getIntent().getStringExtra("LiveUrl"));
	}

	@Test
	public void allDepartmentsOpenADepartmentsMatters() {
		Activity work = home();
		View more = work.findViewById(R.id.more_department_btn2);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Activity all = AppRun.follow(work);
		assertTrue(all instanceof WrokAllDeptActivity);
		AppRun.run(800);
		assertEquals("931", sent("/icce5/icity_zw_dept").get("area_code"));
		assertTrue(shows(all, "全部部门", "市公安局", "市民政局", "市住房公积金管理中心"));

		tap(all, "市住房公积金管理中心");
		Activity matters = AppRun.follow(all);
		assertTrue(matters instanceof WorkListActivity);
		AppRun.run(800);
		assertEquals("00B", sent("/icce5/icity_zw_list").get("type"));
		assertTrue(shows(matters, "市住房公积金管理中心", "公积金提取", "市住房公积金管理中心 | 3个工作日"));

		// a department without matters shows the empty page
		tap(all, "市民政局");
		// The department list is still open under the first matters screen, so the second tap
		// starts another WorkListActivity.
		Activity none = AppRun.follow(all);
		AppRun.run(800);
		// With no matters in the reply, black_frame is shown in place of the refresh list.
		assertEquals(View.VISIBLE, none.findViewById(R.id.black_frame).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.swiperefreshlayout).getVisibility());
	}

	@Test
	public void aGuidesQuestionOpensItsAnswersAndTakesANewOne() {
		Activity guide = guide();
		AppRun.run(800);
		// The Q&A tab asks for the guide's questions by buss_key, the guide's b01.
		assertEquals("b01", sent("/icce5/icity_zw_question_list").get("buss_key"));
		assertTrue(AppRun.texts(guide).toString(), shows(guide, "新生儿落户需要什么材料？"));
		tap(guide, "新生儿落户需要什么材料？");
		Activity detail = AppRun.follow(guide);
		assertTrue(detail instanceof WorkQuestionDetailActivity);
		AppRun.run(800);
		assertEquals("q01", sent("/icce5/icity_zw_question_info").get("question_key"));
		assertTrue(AppRun.texts(detail).toString(), shows(detail, "问答详情", "新生儿落户需要什么材料？", "出生医学证明和父母户口本",
				"来自: 官方", "还要带上结婚证", "来自: 139****5678"));

		// answering needs a signed-in user
		((EditText) detail.findViewById(R.id.commentContent)).setText("派出所窗口可以办理");
		// While signed out, sending opens LoginActivity instead of posting. The typed text stays,
		// so the tap after signIn posts it.
		detail.findViewById(R.id.btn_send).performClick();
		assertTrue(AppRun.follow(detail) instanceof LoginActivity);
		AppRun.signIn((BaseActivity) detail);
		detail.findViewById(R.id.btn_send).performClick();
		AppRun.run(800);
		Map<String, String> answer = sent("/icce5/icity_zw_add_answer");
		assertEquals("q01", answer.get("question_key"));
		assertEquals("b01", answer.get("business_key"));
		assertEquals("派出所窗口可以办理", answer.get("content"));
		// The answer carries the signed-in user's id, and after 回答成功 the new answer shows under
		// the user's name.
		assertEquals(AppRun.USER_ID, answer.get("user_id"));
		assertEquals("回答成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRun.texts(detail).toString(), shows(detail, "来自: 测试用户"));

		// the Q&A tab's ask button asks about this matter
		tap(guide, "提问");
		// The guide is still alive under the detail screen, so its 提问 can be tapped, and the ask
		// screen receives the guide's business_key.
		Activity ask = AppRun.follow(guide);
		assertTrue(ask instanceof WorkAskQuestionActivity);
		assertEquals("b01", ask.getIntent().getStringExtra("business_key"));
	}

	@Test
	public void askingSuggestsAskedQuestionsAndPostsTheNewOne() {
		Activity work = home();
		AppRun.signIn((BaseActivity) work);
		work.findViewById(R.id.ask_aciton_tv).performClick();
		Activity ask = AppRun.follow(work);
		assertTrue(ask instanceof WorkAskQuestionActivity);
		EditText input = (EditText) ask.findViewById(R.id.question_input_ed);
		input.setText("落户");
		// Changing the text sends a search for asked questions, and the wait lets the suggestions
		// fill in.
		AppRun.run(800);
		assertEquals("落户", sent("/icce5/icity_zw_search_question_list").get("words_key"));
		assertTrue(AppRun.texts(ask).toString(), shows(ask, "新生儿落户需要什么材料？", "2个回答"));
		// Two characters are below the six-character minimum, so the toast appears instead of a
		// request.
		ask.findViewById(R.id.id_send).performClick();
		AppRun.run(300);
		assertEquals("问题最少六个字~~", ShadowToast.getTextOfLatestToast());

		input.setText("落户可以在网上办理吗");
		ask.findViewById(R.id.id_send).performClick();
		AppRun.run(800);
		Map<String, String> question = sent("/icce5/icity_zw_add_question");
		assertEquals("落户可以在网上办理吗", question.get("content"));
		// A question asked from the home has no matter, so business_key is sent empty.
		assertEquals("", question.get("business_key"));
		assertEquals(AppRun.USER_ACCOUNT, question.get("user_account"));
		// On success the screen finishes, its loading dialog is closed, and a task-completion
		// request with op_code 620020 follows.
		assertTrue(ask.isFinishing());
		assertFalse(((BaseActivity) ask).loadingDialog.isShowing());
		assertEquals("620020", sent("/icce/ic_task_complate").get("op_code"));
	}

	@Test
	public void aRefusedQuestionLeavesTheAskScreenUsable() {
		// This question text gets a failure reply. The screen must then close its loading dialog
		// and stay open for another try.
		Activity work = home();
		AppRun.signIn((BaseActivity) work);
		work.findViewById(R.id.ask_aciton_tv).performClick();
		Activity ask = AppRun.follow(work);
		((EditText) ask.findViewById(R.id.question_input_ed)).setText("落户要排队多久才能办好");
		ask.findViewById(R.id.id_send).performClick();
		AppRun.run(800);
		assertEquals("提问失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());
		assertFalse(((BaseActivity) ask).loadingDialog.isShowing());
	}

	@Test
	public void myQuestionsNeedASignIn() {
		Activity work = home();
		// While signed out, my questions opens login instead of the list.
		work.findViewById(R.id.my_question_rl).performClick();
		assertTrue(AppRun.follow(work) instanceof LoginActivity);

		AppRun.signIn((BaseActivity) work);
		work.findViewById(R.id.my_question_rl).performClick();
		Activity mine = AppRun.follow(work);
		assertTrue(mine instanceof WorkMineQuestionActivity);
		AppRun.run(800);
		assertEquals(AppRun.USER_ID, sent("/icce5/icity_zw_my_question_list").get("user_id"));
		assertTrue(AppRun.texts(mine).toString(), shows(mine, "落户可以委托他人办理吗？", "0个回答"));
		tap(mine, "落户可以委托他人办理吗？");
		Activity detail = AppRun.follow(mine);
		assertTrue(detail instanceof WorkQuestionDetailActivity);
		// The detail screen gets the tapped question's key, q03, in the key extra.
		assertEquals("q03", detail.getIntent().getStringExtra("key"));
	}

	@Test
	public void searchShowsHotWordsAndResultsAndKeepsTheWords() {
		Activity work = home();
		work.findViewById(R.id.work_search_rl).performClick();
		Activity search = AppRun.follow(work);
		assertTrue(search instanceof WorkSearchActivity);
		AppRun.run(800);
		// Hot words come from the search screen's first reply and are shown as tappable words.
		assertTrue(AppRun.texts(search).toString(), shows(search, "落户", "公积金"));
		// Tapping a hot word runs its search at once, with the word sent as key_words.
		tap(search, "落户");
		AppRun.run(800);
		assertEquals("落户", sent("/icce5/icity_zw_search_new").get("key_words"));
		assertTrue(AppRun.texts(search).toString(), shows(search, "办事事项", "新生儿入户", "办事问答", "新生儿落户需要什么材料？"));
		tap(search, "新生儿入户");
		assertTrue(AppRun.follow(search) instanceof WorkGuideActivity);

		// a search that finds nothing says so
		EditText box = (EditText) search.findViewById(R.id.work_search_edit);
		box.setText("驾照");
		// IME_ACTION_SEARCH acts as the keyboard's search key and runs a search for the box's
		// text.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.run(800);
		assertEquals("搜索结果为空~~~~", ShadowToast.getTextOfLatestToast());

		// the words searched come back as history next time
		search.finish();
		// Opening search again shows history_rl with 驾照, the word searched last time, and keeps
		// the empty frame hidden.
		work.findViewById(R.id.work_search_rl).performClick();
		Activity again = AppRun.follow(work);
		AppRun.run(800);
		assertEquals(View.VISIBLE, again.findViewById(R.id.history_rl).getVisibility());
		assertTrue(AppRun.texts(again).toString(), shows(again, "驾照"));
		assertFalse(again.findViewById(R.id.black_frame).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aChangedAreaReloadsTheHome() {
		Activity work = home();
		Map<String, Object> area = new HashMap<String, Object>();
		area.put("area_code", "943");
		((BaseActivity) work).savaInitParams(area);
		work.sendBroadcast(new Intent("action_area_code_refreshed"));
		AppRun.run(800);
		assertEquals("943", sent("/icce5/icity_zw_index").get("area_code"));
	}

	@Test
	public void theGuidesArrowOpensAndClosesTheLegalBasis() {
		Activity guide = guide();
		AppRun.run(800);
		View info = null;
		// The info fragment holds the legal-basis block: sdyj is the short form and sdyj_all the
		// full one.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) guide).getSupportFragmentManager().getFragments()) {
			if (f instanceof com.bribetor.icity.ui.govWork.WorkInfoFragment) {
				info = f.getView();
			}
		}
		assertEquals(View.GONE, info.findViewById(R.id.sdyj_all).getVisibility());
		// Each tap on sdyj_showmore swaps which of the two forms is visible, so two taps restore
		// the starting state.
		info.findViewById(R.id.sdyj_showmore).performClick();
		assertEquals(View.VISIBLE, info.findViewById(R.id.sdyj_all).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.sdyj).getVisibility());
		info.findViewById(R.id.sdyj_showmore).performClick();
		assertEquals(View.GONE, info.findViewById(R.id.sdyj_all).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.sdyj).getVisibility());
	}
}
