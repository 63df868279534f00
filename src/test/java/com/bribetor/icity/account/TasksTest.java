package com.bribetor.icity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bribetor.icity.AppRun;
import com.bribetor.icity.R;
import com.bribetor.icity.ui.app.H5ViewActivity;
import com.bribetor.icity.ui.app.TaskInfoActivity;
import com.bribetor.icity.ui.sys.InviteActivity;
import com.bribetor.icity.ui.sys.TaskListActivity;
import com.bribetor.icity.ui.user.MyInviteAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Orange tasks (from the sign-in page) and inviting friends with its record. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	@Test
	public void fromTheSignInPageToTasksInvitesAndTheirRecord() {
		Activity main = Steps.mineTab(true);
		Steps.tap(main, "签到领");
		H5ViewActivity sign = (H5ViewActivity) Steps.next(main);
		// the sign-in page's script asks for the task list
		sign.toTaskList();
		Activity tasks = Steps.next(sign);
		assertTrue(tasks instanceof TaskListActivity);
		AppRun.run(1000);
		assertEquals("u1001", AppRun.sent("/icce/ic_task_list").get("user_id"));
		Steps.shows(tasks, "今日任务（1）", "邀请好友", "+50", "已完成（1）", "完善个人信息");

		Steps.tap(tasks, "邀请好友");
		Activity task = Steps.next(tasks);
		assertTrue(task instanceof TaskInfoActivity);
		assertTrue(task.getIntent().getStringExtra("httpurl").endsWith("?taskCode=620021&finish=1"));
		// a link to another site opens in the browser, not in the task page
		WebView page = (WebView) task.findViewById(R.id.web_view);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.invite.example/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(task).getNextStartedActivity().getAction());
		// the task page's button runs the task
		((TaskInfoActivity) task).toDoTask("620021");
		Activity invite = Steps.next(task);
		assertTrue(invite instanceof InviteActivity);
		AppRun.run(1000);
		Steps.shows(invite, "邀请好友，得50橙币");

		Steps.tap(invite, "已获得奖励");
		Activity record = Steps.next(invite);
		assertTrue(record instanceof MyInviteAcitvity);
		Steps.shows(record, "已邀请2人，成功1人", "139****0005", "50橙币");
	}
}
